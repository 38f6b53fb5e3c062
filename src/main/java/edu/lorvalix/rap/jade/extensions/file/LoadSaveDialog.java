package edu.lorvalix.rap.jade.extensions.file;

import edu.lorvalix.rap.util.io.SimpleFileFilter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A dialog that asks for a configuration URL to load or save and shows progress while that
 * happens. getURLforAction() returns the chosen URL.
 */
public class LoadSaveDialog extends JDialog implements ActionListener, FileMgrListener {

    // Possible states the dialog can be in...
    public static final String ASK_LOAD = "ASK_LOAD";
    public static final String ASK_SAVE = "ASK_SAVE";
    public static final String DATA_LOADING = "DATA_LOADING";
    public static final String DATA_SAVING = "DATA_SAVING";
    
    public static final String CANCEL = "CANCEL";

    private final static Logger _log = Logger.getLogger(LoadSaveDialog.class.getName());
    
    private static final String OTHER_URL_STRING = "Other...";

    private FileMgr _fileMgr;
    private JPanel _customizablePanel;
    private JPanel _statePanel;

    private CardLayout _statePanelLayout;
    private JButton _askLoadButton;
    
    private JComboBox _loadFilesComboBox;
    private JComboBox _saveFilesComboBox;

    private DefaultComboBoxModel _loadComboBoxModel =
        new DefaultComboBoxModel();

    private DefaultComboBoxModel _saveComboBoxModel =
        new DefaultComboBoxModel();

    private boolean _autoShowFileChooser = false;

    private boolean _updatingComboBoxes = false;

    private JToggleButton _loadDefaultConfigWithoutPromptButton;
    private JToggleButton _currentConfigIsDefaultConfigButton;

    private URL _selectedUrl;

    private String _currentState;

    private boolean _hasAskLoadedAtLeastOnce = false;

    private JPanel _showThisDialogPanel;


    /**
     * When this dialog pops up, it <strong>must</strong> pop up centered
     * on the screen.  Since the user is prompted to (possibly) pick a 
     * configuration file from which to load data, there is currently
     * no way to find out where in the world the frame will be popping up.
     * So we go ahead and center it, even though that might be suboptimal
     * when dealing with multiple displays.
     *
     **/
    public LoadSaveDialog(FileMgr fileMgr) throws HeadlessException {
        
        super();

        this.setModal(true);
        
        _fileMgr = fileMgr;
        // Registering as a listener makes fileMgrChanged() rebuild both lists whenever the file
        // manager's URLs change.
        _fileMgr.addFileMgrListener(this);

        Container contentPane = this.getContentPane();

        _customizablePanel = new JPanel();
        _customizablePanel.setLayout(new BorderLayout());
        _customizablePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        contentPane.add(_customizablePanel, BorderLayout.NORTH);

        _statePanel = new JPanel();
        _statePanelLayout = new CardLayout();
        _statePanel.setLayout(_statePanelLayout);

        contentPane.add(_statePanel, BorderLayout.CENTER);
        
        
        
        
        // Set up the load config portion of the dialog
        JPanel askLoadPanel = new JPanel();
        
        GridBagLayout askLoadLayout = new GridBagLayout();
        GridBagConstraints askLoadConstraints = new GridBagConstraints();
        askLoadPanel.setLayout(askLoadLayout);
        
        askLoadConstraints.anchor = GridBagConstraints.CENTER;
        askLoadConstraints.fill = GridBagConstraints.NONE;
        askLoadConstraints.insets = new Insets(5, 5, 5, 5);

        //
        // Row 0
        JLabel askLoadHeading = new JLabel("Select a Configuration File from which to load:");

        askLoadConstraints.gridx = 0;
        askLoadConstraints.gridy = 0;
        askLoadConstraints.anchor = GridBagConstraints.WEST;

        askLoadLayout.setConstraints(askLoadHeading, askLoadConstraints);
        askLoadPanel.add(askLoadHeading);

        //
        // Row 1

        _loadFilesComboBox = new JComboBox();
        _loadFilesComboBox.setModel(_loadComboBoxModel);        
        _loadFilesComboBox.setMaximumRowCount(7);
        
        _loadFilesComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
                JComboBox cb = (JComboBox)event.getSource();

                // The reference comparison holds because updateComboBoxes() adds the
                // OTHER_URL_STRING constant itself to the model. Picking "Other..." runs the same
                // path as pressing Load, which opens the file chooser.
                if (!_updatingComboBoxes && (cb.getSelectedItem() == OTHER_URL_STRING)) {
                    cb.setPopupVisible(false);
                    LoadSaveDialog.this.actionPerformed(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED, ASK_LOAD));
                }
            }
        });

        // This must follow creation of _loadFilesComboBox, which updateComboBoxes() reads. It runs
        // again below once the save box is attached to its model.
        updateComboBoxes();
        
        askLoadConstraints.gridx = 0;
        askLoadConstraints.gridy = 1;
        askLoadConstraints.anchor = GridBagConstraints.CENTER;

        askLoadLayout.setConstraints(_loadFilesComboBox, askLoadConstraints);
        askLoadPanel.add(_loadFilesComboBox);

        // Row 2
        _askLoadButton = new JButton("Load");
        _askLoadButton.setActionCommand(ASK_LOAD);
        _askLoadButton.addActionListener(this);

        JButton askCancelButton = new JButton("Cancel");
        askCancelButton.setActionCommand(CANCEL);
        askCancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        buttonPanel.add(_askLoadButton);
        buttonPanel.add(askCancelButton);

        askLoadConstraints.gridx = 0;
        askLoadConstraints.gridy = 2;

        askLoadLayout.setConstraints(buttonPanel, askLoadConstraints);
        askLoadPanel.add(buttonPanel);

        //
        // Row 3
        
        _showThisDialogPanel = new JPanel();
        _showThisDialogPanel.setLayout(new BorderLayout());
        _showThisDialogPanel.add(new JSeparator(SwingConstants.HORIZONTAL),
                                 BorderLayout.NORTH);
        
        final JCheckBox dontShowThisDialogCheckbox = 
            new JCheckBox("Don't show this dialog again. Load the selected configuration on startup");

        dontShowThisDialogCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checkbox is the inverse of promptUser(): checking it turns prompting off.
                _fileMgr.setPromptUser(!(((JCheckBox)e.getSource()).isSelected()));                
            }
        });

        // The initial check state mirrors the file manager, so reopening the dialog keeps the
        // user's earlier choice.
        dontShowThisDialogCheckbox.setSelected(!fileMgr.promptUser());
        _showThisDialogPanel.add(dontShowThisDialogCheckbox,
                                 BorderLayout.CENTER);
        
        askLoadConstraints.gridx = 0;
        askLoadConstraints.gridy = 3;
        askLoadLayout.setConstraints(_showThisDialogPanel, askLoadConstraints);
        askLoadPanel.add(_showThisDialogPanel);
        
        _statePanel.add(ASK_LOAD, askLoadPanel);

        

        

        
        
        
        // Set up the save config portion of the dialog
        JPanel askSavePanel = new JPanel();

        GridBagLayout askSaveLayout = new GridBagLayout();
        GridBagConstraints askSaveConstraints = new GridBagConstraints();
        askSavePanel.setLayout(askSaveLayout);
        
        askSaveConstraints.anchor = GridBagConstraints.CENTER;
        askSaveConstraints.fill = GridBagConstraints.NONE;
        askSaveConstraints.insets = new Insets(5, 5, 5, 5);

        // Row 0
        JLabel askSaveHeading = new JLabel("Select a Configuration File to which to save:");

        askSaveConstraints.gridx = 0;
        askSaveConstraints.gridy = 0;
        askSaveConstraints.anchor = GridBagConstraints.WEST;

        askSaveLayout.setConstraints(askSaveHeading, askSaveConstraints);
        askSavePanel.add(askSaveHeading);

        // Row 1
        _saveFilesComboBox = new JComboBox();
        _saveFilesComboBox.setModel(_saveComboBoxModel);
        _saveFilesComboBox.setMaximumRowCount(6);
        _saveFilesComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
                JComboBox cb = (JComboBox)event.getSource();

                /*
                 * We want to throw up the file manager if we're auto showing it,
                 * OR if the user selects Other...
                 *
                 * But we don't want to do anything if the user selects a file that's in the default location.
                 *
                 * Thus, we need a rather convoluted logic to handle this...
                 */
                if (_autoShowFileChooser ||
                    ((cb.getItemCount() > 1) && (cb.getSelectedItem() == OTHER_URL_STRING))) {
                    // The flag is cleared before dispatching, so the chooser opens automatically
                    // at most once per setState(ASK_SAVE).
                    _autoShowFileChooser = false;
                    cb.setPopupVisible(false);
                    LoadSaveDialog.this.actionPerformed(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED, ASK_SAVE));
                }
            }
        });
        updateComboBoxes();

        askSaveConstraints.gridx = 0;
        askSaveConstraints.gridy = 1;
        askSaveConstraints.anchor = GridBagConstraints.CENTER;

        askSaveLayout.setConstraints(_saveFilesComboBox, askSaveConstraints);
        askSavePanel.add(_saveFilesComboBox);

        // Row 2
        JButton askSaveButton = new JButton("Save");
        askSaveButton.setActionCommand(ASK_SAVE);
        askSaveButton.addActionListener(this);

        askCancelButton = new JButton("Cancel");
        askCancelButton.setActionCommand(CANCEL);
        askCancelButton.addActionListener(this);

        buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        buttonPanel.add(askSaveButton);
        buttonPanel.add(askCancelButton);

        askSaveConstraints.gridx = 0;
        askSaveConstraints.gridy = 2;

        askSaveLayout.setConstraints(buttonPanel, askSaveConstraints);
        askSavePanel.add(buttonPanel);

        _statePanel.add(ASK_SAVE, askSavePanel);
        



        
        
        
        
        // Set up the data loading portion of the dialog
        JPanel dataLoadingPanel = new JPanel();
        dataLoadingPanel.setLayout(new BorderLayout());

        dataLoadingPanel.add(new JLabel("Loading...", SwingConstants.CENTER),
                             BorderLayout.CENTER);
        
        _statePanel.add(DATA_LOADING, dataLoadingPanel);
        
        

        
        
        // Set up the data saving portion of the dialog
        JPanel dataSavingPanel = new JPanel();
        dataSavingPanel.setLayout(new BorderLayout());

        dataSavingPanel.add(new JLabel("Saving...", SwingConstants.CENTER),
                            BorderLayout.CENTER);
        
        _statePanel.add(DATA_SAVING, dataSavingPanel);
        
        
        // Now pack ourselves up nice and neat
        this.pack();
        // A null component centers the dialog on the screen.
        this.setLocationRelativeTo(null);
    }



    /** Sets the component drawn in the top portion of the panel.
     *
     * @param customComponent the component to paint up there
     *
     **/
    public void setCustomPanel(JComponent customComponent) {
        _customizablePanel.removeAll();

        // A null component just clears the top area.
        if (null != customComponent) {
            _customizablePanel.add(customComponent, BorderLayout.CENTER);
        }

        this.pack(); 
    }


    
    /** Sets the component drawn in the top portion of the panel.
     *
     * @param customComponent the component to paint up there
     *
     * @param dim the size that the custom panel should be.  Pass null
     * to use zero width and the preferred height of the customComponent.
     *
     **/
    public void setCustomPanel(JComponent customComponent, Dimension dim) {

        _customizablePanel.removeAll();

        // With a null dim the component must still be non-null. For example, a preferred height of
        // 40 gives a 0x40 size, so width comes from the rest of the dialog.
        if (null == dim) {
            dim = new Dimension(0, customComponent.getPreferredSize().height);
        }
        
        customComponent.setPreferredSize(dim);
        customComponent.setMinimumSize(dim);

        _customizablePanel.add(customComponent, BorderLayout.CENTER);

        _customizablePanel.setPreferredSize(dim);
        _customizablePanel.setMinimumSize(dim);

        this.invalidate();
        this.pack();
    }


    /** 
     * "Do not show this dialog" checkbox should be visible if allowDisable
     * is true.  Otherwise it is hidden.
     *
     **/
    public void setAllowDisablePromptUser(boolean allowDisable) {
        _showThisDialogPanel.setVisible(allowDisable);
    }


    /** Sets the load button to the specified enabled state.
     *
     * @param enabled enabled passes through to JButton.setEnabled
     *
     **/
    public void setLoadButtonEnabled(boolean enabled) {
        _askLoadButton.setEnabled(enabled); 
    }

    
    /** Sets the current state of the loadsave dialog.
     * 
     * @param state one of ASK_LOAD, ASK_SAVE, DATA_LOADING, DATA_SAVING.
     *
     **/
    public void setState(String state) {
        // States are compared by reference, so callers must pass the constants themselves. An
        // equal string built at runtime is logged here and ignored, leaving the previous state in
        // place.
        if ((state != ASK_LOAD) &&
            (state != ASK_SAVE) &&
            (state != DATA_LOADING) &&
            (state != DATA_SAVING)) {
            _log.warning("Attempting to set LoadSaveDialog state to " +
                         "invalid state: " + state + ". " +
                         "Valid actions are LoadSaveDialog.ASK_LOAD, " +
                         "LoadSaveDialog.ASK_SAVE, " +
                         "LoadSaveDialog.DATA_LOADING, and " +
                         "LoadSaveDialog.DATA_SAVING.");
            
            return;
        }


        // The ask states block the caller and show the default cursor. Loading and saving are
        // non-modal with a wait cursor, so show() returns while the work proceeds.
        if ((state == ASK_LOAD) || (state == ASK_SAVE)) {
            this.setModal(true);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        } else {
            this.setModal(false);
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        
        
        // Card names equal the state constants, so the valid state picks its panel directly.
        _statePanelLayout.show(_statePanel, state);


        
        // Automatically open the file manager this time around
        if ((state == ASK_SAVE) && (_saveFilesComboBox.getItemCount() == 1) &&
            (_saveFilesComboBox.getSelectedItem() == OTHER_URL_STRING)) {
            _autoShowFileChooser = true;
        } else {
            _autoShowFileChooser = false;
        }
            
        // This is reached only for one of the four valid states.
        _currentState = state;
    }


    /** Overrides JDialog.show() with our own copy.
     *
     **/
    public void show() {
        // A modal show() would block until the dialog is hidden, so the chooser could not open
        // alongside it. The dialog is shown non-modal, the chooser runs inside actionPerformed(),
        // and modality is restored afterwards.
        if (_autoShowFileChooser) {
            // A bit of hackery to show the file manager and dialog at the same time.
            this.setModal(false);
            super.show();
            this.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ASK_SAVE));
            this.setModal(true);            
        } else {
            super.show();
        }
    }


    /** Bit of a hack.  Since the LoadSaveDialog itself is acting as a
     * sort of menu, we need to make it easy to pass the data around.
     * Once we ask the configuration loader/saver to load/save the 
     * configuration, we want to be able to pass the selected url 
     * which caused the save/load off to one of our listeners.
     *
     * @return the URL of the file upon which to take action, or null
     * if the dialog was for some reason cancelled
     *
     **/
    public URL getURLforAction() {


        boolean isSelectedUrlValid = true;

        // Only URLs whose protocol contains "file" are probed by opening a stream. Any other URL,
        // or a null one, counts as valid here.
        if ((null != _selectedUrl) && (_selectedUrl.getProtocol().contains("file"))) {
        
            // Check to make sure that the url hasn't somehow been rendered invalid
            // by having its file moved to some other place
            try {
                InputStream tmpStream = _selectedUrl.openStream();
                tmpStream.close();                                
            } catch (IOException e) {
                isSelectedUrlValid = false;
            }
        }


        // See if we need to throw up a dialog
        if ((!_hasAskLoadedAtLeastOnce) && (_currentState == ASK_LOAD)  &&
             (!_fileMgr.promptUser()) && (isSelectedUrlValid)) {
            _hasAskLoadedAtLeastOnce = true;
            return _selectedUrl;
        } else {
            
            // After the first ASK_LOAD, every later call shows the dialog, even when prompting is
            // off.
            if (_currentState == ASK_LOAD) {
                _hasAskLoadedAtLeastOnce = true;
            }

            // Throw up a dialog and don't finish until the dialog finishes.

            // Repack the dialog to fit its current contents.
            this.setResizable(true);
            this.pack();
            this.setResizable(false);

            // Now show ourselves
            this.show();

            // This runs after every shown dialog, including a cancelled one, so the checkbox's
            // prompt setting is written out either way.
            _fileMgr.saveToFile();
        
            // This is null after Cancel, a cancelled chooser, or an unmatched entry, because
            // actionPerformed() clears it first.
            return _selectedUrl;
        }
    }


    /**
     * Rebuilds the load and save combo box lists from the file manager's URLs.
     *
     **/
    private void updateComboBoxes() {
        // The list order is: current URL, unnamed recent URLs, URL names, then "Other..." last.
        // The save list never holds named URLs, and a named current URL appears only in the load
        // list.
        _updatingComboBoxes = true;
        _loadComboBoxModel.removeAllElements();
        _saveComboBoxModel.removeAllElements();

        URL currentURL = _fileMgr.getCurrentURL();
        _selectedUrl = currentURL;

        // If there is a currently-selected URL, add it and make it selected
        if (null != currentURL) {
            if (_fileMgr.hasNamedUrl(currentURL)) {
                _loadComboBoxModel.addElement(_fileMgr.getNameForNamedUrl(currentURL));
            } else {
                _loadComboBoxModel.addElement(currentURL.toString());
                _saveComboBoxModel.addElement(currentURL.toString());
            }
        }

        // Then go through and add all the other URLs that are available
        // for loading.
        List recentURLs = _fileMgr.getRecentURLs();
        for (Iterator iter = recentURLs.iterator(); iter.hasNext(); ) {
            URL url = (URL) iter.next();
            if ((!url.equals(currentURL)) && (!_fileMgr.hasNamedUrl(url))) {
                _loadComboBoxModel.addElement(url.toString());
                _saveComboBoxModel.addElement(url.toString());
            }
        }

        // Skip the name already listed first as the current URL
        String currUrlName = (String)_loadFilesComboBox.getItemAt(0);
        List namedURLs = _fileMgr.getNamedUrlNames();
        for (Iterator iter = namedURLs.iterator(); iter.hasNext(); ) {
            String name = (String) iter.next();
            if (!name.equals(currUrlName)) {
                _loadComboBoxModel.addElement(name);
            }
        }

        // Finally, add "other" url for loading and saving
        _loadComboBoxModel.addElement(OTHER_URL_STRING);
        _saveComboBoxModel.addElement(OTHER_URL_STRING);
        _updatingComboBoxes = false;
    }


    public void fileMgrChanged(FileMgrEvent event) {
        this.updateComboBoxes();
        // After the rebuild, each box rechecks its selected item against the new model.
        _loadFilesComboBox.contentsChanged(null);
        _saveFilesComboBox.contentsChanged(null);
    }



    /**
     * Resolves the chosen list entry, or the file chooser's result, into _selectedUrl, then hides
     * the dialog.
     */
    public void actionPerformed(ActionEvent event) {

        // By default we should not take any action when the user hits enter
        _selectedUrl = null;

        // First handle the simple case of the user canceling out of
        // the load save dialog
        if (event.getActionCommand() == CANCEL) {
            this.hide();
            return;
        }


        // Now, depending on which button the user pressed, see if
        // he's specified a URL (or a name for a URL)
        String selectedItem = null;
        
        if (event.getActionCommand() == ASK_LOAD) {
            // Every model element is a String, either a URL's toString() or a name, so these casts
            // hold.
            selectedItem = (String) _loadFilesComboBox.getSelectedItem();
        } else if (event.getActionCommand() == ASK_SAVE) {
            selectedItem = (String) _saveFilesComboBox.getSelectedItem();
        } else {            
            _log.severe("LoadSaveDialog.actionPerformed() while dialog " +
                        "is in a state which doesn't allow any action!?");
        }

        // We only want to reach a URL.  Either it's already part of this
        // list (in which case all we want to do is set _selectedUrl to 
        // the url the list represents) or it's an "other" url, in which case
        // we want to pop up a dialog asking for the selected location.
        if (_fileMgr.hasNamedUrl(selectedItem)) {
            // If the user selected a name of a given file, use
            // his selection to lookup the url and store it.
            
            _selectedUrl = _fileMgr.getNamedUrlForName(selectedItem);

        } else if (!selectedItem.equals(OTHER_URL_STRING)) {

            // If the user didn't select other url (ie he selected a
            // recently-selected url) then all we need to do is look
            // through the recent urls and see which one corresponds
            // with the item that he selected.
            List recentURLs = _fileMgr.getRecentURLs();
            // Recent URLs are matched by their toString() text. If none matches, the selection
            // stays null.
            for (Iterator iter = recentURLs.iterator(); iter.hasNext(); ) {
                URL url = (URL) iter.next();
                if (selectedItem.equals(url.toString())) {
                    _selectedUrl = url;
                    break;
                }
            }
        } else {
            // Use the file chooser to allow the user to make a
            // selection of an "other" url

            // Don't open the file chooser while the Load button is disabled
            if (!_askLoadButton.isEnabled()) {
                return;
            }

            
            JFileChooser fileChooser = new JFileChooser();

            // The chooser starts at the current file only when that URL has no name.
            if (null != _fileMgr.getCurrentURL()) {
                if (!_fileMgr.hasNamedUrl(_fileMgr.getCurrentURL())) {
                    fileChooser.setSelectedFile(new File(_fileMgr.getCurrentURL().getFile()));
                }
            }

            String[] jadeExtensions = {"jcf", "xml"};
            fileChooser.setFileFilter(new SimpleFileFilter(jadeExtensions,
                "Jade Configuration Files (*.jcf or *.xml)"));

            // Any command other than ASK_LOAD or ASK_SAVE keeps ERROR_OPTION and returns below.
            int returnVal = JFileChooser.ERROR_OPTION;

            if (event.getActionCommand() == ASK_LOAD) {
                returnVal = fileChooser.showOpenDialog(this);
            } else if (event.getActionCommand() == ASK_SAVE) {
                returnVal = fileChooser.showSaveDialog(this);
            }

            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            try {

                // Add the jcf extension if the user didn't specify one
                File selectedFile = fileChooser.getSelectedFile();
                String selectedFileName = selectedFile.getAbsoluteFile().toString();

                // The extension is added only for a file that does not exist yet and lacks one.
                // The check ignores case. For example, "settings" becomes "settings.jcf", while
                // "settings.XML" is kept as it is.
                if (!selectedFile.exists() &&
                    !selectedFileName.toLowerCase().endsWith(".jcf") &&
                    !selectedFileName.toLowerCase().endsWith(".xml")) {
                    selectedFile = new File(selectedFileName + ".jcf");
                }

                _selectedUrl = selectedFile.toURL();

                // The chosen file becomes the file manager's current URL before the dialog hides.
                _fileMgr.setCurrentURL(_selectedUrl);
                
            } catch (MalformedURLException mue) {
                _log.warning("Selected file: " + fileChooser.getSelectedFile() + " is invalid!");
                _selectedUrl = null;
            }
            
        }


        // Hide ourselves permanently since we've reached a clear decision
        this.hide();
    }


}
