package edu.lorvalix.rap.jade.view.config;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingComponentIF;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Base for the configuration panel of one DataLayerView. This class supplies the Apply, OK and
 * Cancel buttons and writes the values of every registered widget into the view's CSGroup. It also
 * listens for deletion of the view and empties itself when that happens.
 */
public abstract class DataLayerConfigPanel extends JPanel implements
        DeleteableListener {
    private static final Logger _log = Logger
            .getLogger(DataLayerConfigPanel.class.getName());

    /**
     * The URL of the question mark icon used in the context sensitive help.
     */
    private static final String Q_MARK_URL = "edu/lorvalix/rap/jade/view/config/question_mark.jpg";

    /**
     * The DataLayerView that this ConfigPanel is configuring. Taken from the
     * DataLayerConfigPanelFactory which creates this ConfigPanel with the
     * proper DataLayerView.
     */
    private DataLayerView _dlView = null;

    /**
     * Selects the JAM that the locator returns for commands and managers.
     * DataLayerConfigPanelFactory sets it right after building the panel.
     */
    private String _jamId = null;

    /**
     * The ConfigurationSetting group for this component.
     */
    private CSGroup _csGroup;

    /**
     * An int to hold the value of the position to use in the GridBagLayout or
     * similar
     */
    protected int _yPosition = 0;

    /**
     * The List to hold all of the ConfigSettingComponent object that are in
     * this panel.
     */
    private List _csComponents = new ArrayList();

    /**
     * Constructs a DataLayerConfigPanel for the given view, using the view's
     * CSGroup.
     * 
     * @param dlView
     *            the DataLayerView that will be getting configured in this
     *            ConfigPanel.
     */
    @SuppressWarnings("serial")
    public DataLayerConfigPanel(DataLayerView dlView) {
        /* Set the data layer view shown in this panel and add this as a */
        /* DeletableListener on thw view */
        setDataLayerView(dlView);

        /* Use the CSGroup of the view */
        setCSGroup(getDataLayerView().getCSGroup());

        /* Add the buttons to this panel */
        setLayout(new BorderLayout(0, 10));
        // The view must already be set at this point, because the CSGroup is read from it and
        // setDataLayerView registers this panel as its DeleteableListener. The buttons take the
        // SOUTH region, which leaves the other BorderLayout regions free.
        add(createButtonPanel(), BorderLayout.SOUTH);

        // Registering with the JAM's state and cursor managers is best effort. Any failure is
        // logged and the panel is still built.
        try {
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getStateManager()
                    .addManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getCursorManager()
                    .addManagedComponent(this);
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
        }
    }

    /**
     * Creates a JPanel that has Apply, OK and Cancel buttons, ready to be added
     * to this component.
     * 
     * @return The button panel created
     */
    @SuppressWarnings({ "serial", "rawtypes" })
    private JPanel createButtonPanel() {
        // The FlowLayout centres the box, and the box lays the buttons out in one row with
        // 10-pixel struts between them.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        Box buttonBox = Box.createHorizontalBox();
        panel.add(buttonBox);

        /* Add Apply button */
        JButton applyButton = new JButton("Apply");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Apply commits and sends the changes but leaves the window open.
                commitAndSendCommands();
            }
        });
        buttonBox.add(applyButton);
        buttonBox.add(Box.createHorizontalStrut(10));

        /* Add OK button */
        JButton okButton = new JButton("OK");
        // OK assumes the panel sits in a Window's root pane. The window is disposed even when the
        // commit failed, and in that case the edits stay uncommitted.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                /* Commit any changes and apply the configuration */
                commitAndSendCommands();
                /* Remove the frame from the screen */
                ((Window) DataLayerConfigPanel.this.getRootPane().getParent())
                        .dispose();
            }
        });
        buttonBox.add(okButton);
        buttonBox.add(Box.createHorizontalStrut(10));

        /* Add Cancel button */
        JButton cancelButton = new JButton("Cancel");
        // After Cancel the component list is empty. A later commitComponents on this panel then
        // commits the group without reading any widget values.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                /* Destroy any changes to the CS's */
                DataLayerConfigPanel.this.getCSGroup().revert();
                /* Empty the list of components */
                DataLayerConfigPanel.this.clearComponents();
                /* Remove the frame from the screen */
                ((Window) DataLayerConfigPanel.this.getRootPane().getParent())
                        .dispose();
            }
        });
        buttonBox.add(cancelButton);
        return panel;
    }

    /**
     * Empties the list of components in the _csComponents <code>List</code> by
     * calling <code>clear()</code> on it.
     */
    public void clearComponents() {
        _csComponents.clear();
    }

    /**
     * Creates a ConfigurationCommand passing the dataLayerView as the target of
     * the command, and executes it wrapped in an HourGlassCommand.
     */
    public void sendConfigCommand() {
        // The view is null after objectDeleted, so Apply and OK do nothing past this point.
        if (null == getDataLayerView()) {
            return;
        }
        JadeCommand command = new ConfigurationCommand(getDataLayerView());
        
        // A failure to find the JAM is printed and swallowed, and the configuration is not
        // applied.
        try {
        	JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
                    new HourGlassCommand(command));

        } catch (Exception ex) {
        	System.out.println("Exception when trying to get JAM from JAMLocator:" + ex);
        	ex.printStackTrace();
        }
    }

    /**
     * Updates the CSGroup for the given component with changes made in the GUI
     * of the component, and then calls <code>CSGroup.commit()</code> for the
     * component's id.
     * 
     * @param comp
     *            the component that changes have been made to
     * @return a boolean that is true if all commits and updates were successful
     *         and false if anything failed.
     */
    @SuppressWarnings("rawtypes")
    public boolean commitComponent(ConfigSettingComponentIF comp) {
        // An update failure skips the commit for that id. Either kind of failure shows an error
        // dialog and yields false.
        boolean ret = true;
        try {
            updateComponent(comp);
            getCSGroup().commit(comp.getId());
        } catch (ConfigException ce) {
            SwingConfigSettingUtils.showErrorDialog(ce);
            ret = false;
        }
        return ret;
    }

    /**
     * Updates the CSGroup for each of the components in the _csComponents List
     * with the changes makde in the GUI of the component, and then calls
     * <code>CSGroup.commit()</code>.
     * 
     * @return a boolean that is true if all commits and updates were successful
     *         and false if anything failed.
     */
    @SuppressWarnings("rawtypes")
    public boolean commitComponents() {
        boolean ret = true;
        // Components are updated in registration order. The first ConfigException stops the loop,
        // leaves the later components unread and skips the commit.
        try {
            updateComponents();
            getCSGroup().commit();
        } catch (ConfigException ce) {
            SwingConfigSettingUtils.showErrorDialog(ce);
            ret = false;
        }
        return ret;
    }

    /**
     * Adds the component as a registered component so that it is updated when
     * the commitComponents method is called.
     * 
     * @param component
     *            the component to add to the list
     */
    public void registerComponent(ConfigSettingComponentIF component) {
        // Registration order is the order in which updateComponents writes the values. A component
        // added twice is updated twice.
        _csComponents.add(component);
    }

    /**
     * Updates the CSGroup for the given component with changes made in the GUI
     * of the component by calling
     * <code>CSGroup.updateSetting(String id, <br>
	 *    	                        Object value [] )</code>
     * In this method, the id used for
     * <code>CSGroup.updateSetting</code> is taken from the component's
     * <code>getId()</code> method and the <code>Object[]</code> array is taken
     * from the component's <code>getSelValues()</code> method.
     */
    public void updateComponent(ConfigSettingComponentIF component)
            throws ConfigException {
        getCSGroup().updateSetting(component.getId(),
                component.getSelValues());
    }

    /**
     * Updates the CSGroup for each of the components in the _csComponents List
     * with the changes made in the GUI of the component by calling the
     * updateComponent() method.
     * 
     */
    public void updateComponents() throws ConfigException {
        Iterator i = _csComponents.iterator();
        while (i.hasNext()) {
            updateComponent((ConfigSettingComponentIF) i.next());
        }
    }

    /**
     * Commits the changes to the CSGroup, and then calls the
     * sendConfigCommand() method to apply those changes if the commitComponents
     * method completed successfully.
     */
    protected void commitAndSendCommands() {
        // Commands are sent only when every update and the commit succeeded. On failure the user
        // has already seen the error dialog.
        if (commitComponents()) {
            sendConfigCommand();
        }
    }

    /**
     * Set the DataLayerView that is displayed in this GUI.
     * 
     * @param dlView
     *            the view to be displayed.
     * @throws NullPointerException
     *             if the view is null.
     */
    public void setDataLayerView(DataLayerView dlView) {
        // The panel detaches from the previous view first, so that only the current view's
        // deletion empties it.
        if (_dlView != null) {
            _dlView.removeDeleteableListener(this);
        }
        _dlView = dlView;
        // A null view throws NullPointerException here, after _dlView has already been set to
        // null.
        _dlView.addDeleteableListener(this);
    }

    /**
     * Returns the view that is displayed in this GUI.
     * 
     * @return the DataLayerView that is configured in this GUI.
     */
    public DataLayerView getDataLayerView() {
        return _dlView;
    }

    /**
     * Sets the CSGroup for the given view.
     * 
     * @param csGroup
     *            the CSGroup that corresponds to the given dlView.
     */
    public void setCSGroup(CSGroup csGroup) {
        _csGroup = csGroup;
    }

    /**
     * Returns the CSGroup associated with the given view.
     * 
     * @return the CSGroup that corresponds to the given dlView.
     */
    public CSGroup getCSGroup() {
        return _csGroup;
    }

    public String getJAMId() {
        return _jamId;
    }

    public void setJAMId(String id) {
        _jamId = id;
        try {
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getStateManager()
                    .addManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getCursorManager()
                    .addManagedComponent(this);
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
        }
    }

    /**
     * Increments _yPosition by <b>4</b> and returns it to be used in creating
     * a new GridBagConstraint, so that there is space for other components to
     * be added.
     * 
     * @return the new _yPosition.
     */
    protected int newYPosition() {
        // The step of 4 matches the default grid height of 4 used by createGridBagConstraints(int,
        // int). Starting from 0, successive calls return 4, 8, 12.
        _yPosition = _yPosition + 4;
        return _yPosition;
    }

    /**
     * Creates a GridBagConstraint with Insets of
     * <code>new java.awt.Insets(0,1,0,1)</code> A created gridbag will have a
     * relative width and height of 4 so that there will be grid spaces for
     * components that will be place under this one. The fill is set at
     * <code>GridBagConstraints.HORIZONTAL</code> so that the component will
     * take up most, if not the entire, width of its containing panel.
     * 
     * @param gridX
     *            the x position in the GridBagLayout for this component to
     *            begin at.
     * @param gridY
     *            the y position in the GridBagLayout for this component to
     *            begin at.
     * @return the GridBagConstraint once created.
     */
    public static GridBagConstraints createGridBagConstraints(int gridX,
            int gridY) {
        // A width and height of 4 cells leave room for finer placement below and beside this
        // component.
        return createGridBagConstraints(gridX, gridY, 4, 4);
    }

    /**
     * Creates a GridBagConstraint with Insets of
     * <code>new java.awt.Insets(0,1,0,1)</code> A created gridbag will have the
     * given relative width and height. The fill is set at
     * <code>GridBagConstraints.HORIZONTAL</code> so that the component will
     * take up most, if not the entire, width of its containing panel.
     * 
     * @param gridX
     *            the x position in the GridBagLayout for this component to
     *            begin at.
     * @param gridY
     *            the y position in the GridBagLayout for this component to
     *            begin at.
     * @param relWidth
     *            the width in relative terms for this component to take up.
     * @param relHeight
     *            the height in relative terms for this component to take up.
     * @return the GridBagConstraint once created.
     */
    public static GridBagConstraints createGridBagConstraints(int gridX,
            int gridY, int relWidth, int relHeight) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = gridX;
        constraints.gridy = gridY;
        constraints.gridwidth = relWidth;
        constraints.gridheight = relHeight;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // This gives 1 pixel of padding on the left and right, and none on the top and bottom.
        constraints.insets = new Insets(0, 1, 0, 1);
        return constraints;
    }

    /**
     * This method is called right before the the DataLayerView that is
     * associated with this config panel is about to be deleted. It destroys the
     * components in this panel and sets all member variables to <b>null</b> so
     * that they too can be garbage collected.
     */
    public void objectDeleted(DeleteableEvent e) {
        /* The object for which this panel is configuring is preparing to be */
        /* deleted, so empty this panel. */
        removeAll();
        // With the components and the view cleared, sendConfigCommand returns at once from now on.
        clearComponents();
        _dlView = null;
        _csGroup = null;
        try {
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getStateManager()
                    .removeManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getCursorManager()
                    .removeManagedComponent(this);
        } catch (Exception ex) {
            LoggerUtils.logStackTrace(_log, ex);
        }
        _jamId = null;
        // The panel is hidden and disabled rather than removed from its container.
        setVisible(false);
        setEnabled(false);
    }

    /**
     * Get a button for popping up a help information frame, if the given
     * ConfigSetting has a help string.
     * 
     * @param cs
     *            the ConfigSetting for which to create a Help button..
     * @return the created Help JButton, or <b>null</b> if, for whatever reason,
     *         the button could not be created.
     */
    @SuppressWarnings("serial")
    public JButton getHelpButton(ConfigSetting cs) {
        JButton helpButton = null;
        // No button is made without a ConfigSetting and a help string, so callers must handle a
        // null return.
        if ((cs != null) && (cs.getHelpString() != null)) {
            try {
                // The help frame is built once, before the button. If the help content cannot be
                // read, this method logs a warning and returns null. Each click repacks and shows
                // this same frame.
                final HelpJFrame helpFrame = new HelpJFrame(cs);

                // Create a Help icon to add to the panel.
                URL infoUrl = URLUtils.getURL(Q_MARK_URL);
                ImageIcon icon = new ImageIcon(infoUrl);
                helpButton = new JButton(icon);
                // The icon's own size sets the button's preferred size.
                helpButton.setPreferredSize(new Dimension(icon
                        .getIconWidth(), icon.getIconHeight()));
                helpButton.setToolTipText("What is '" + cs.getLabel() + "'?");

                // Only mouseClicked does anything; MouseListener requires the other methods.
                helpButton.addMouseListener(new MouseListener() {
                    public void mouseClicked(MouseEvent e) {
                        helpFrame.pack();
                        helpFrame.show();
                    }

                    public void mousePressed(MouseEvent e) {
                    }

                    public void mouseReleased(MouseEvent e) {
                    }

                    public void mouseEntered(MouseEvent e) {
                    }

                    public void mouseExited(MouseEvent e) {
                    }
                });
            } catch (Exception ioe) {
                _log.warning("DataLayerConfigPanel.getHelpButton "
                        + "could not create Help button for '"
                        + cs.getLabel() + "': " + ioe);
            }
        }
        return helpButton;
    }

    /**
     * A JFrame to display the given ConfigSetting's help information, either
     * loaded from a URL or shown as plain text.
     */
    @SuppressWarnings("serial")
	private class HelpJFrame extends JFrame {

        /**
         * Creates the help frame, ready to be packed and shown.
         */
        public HelpJFrame(ConfigSetting cs) throws ConfigException {
            Container cp = getContentPane();
            cp.setLayout(new BorderLayout());

            JEditorPane helpPane = null;
            String helpString = cs.getHelpString();
            try {
                // The help type "URL" means the help string is a location to load. Any other type
                // shows the string itself as plain text in a 400 x 400 pane.
                if (cs.getHelpType().equals("URL")) {
                    URL helpUrl = URLUtils.getURL(helpString);
                    helpPane = new JEditorPane(helpUrl);
                } else {

                    helpPane = new JEditorPane(
                            "text/plain", helpString);
                    helpPane.setPreferredSize(new Dimension(400, 400));
                }
                cp.add(helpPane);
            } catch (IOException ioe) {
                // A read failure is rethrown as ConfigException, which getHelpButton catches and
                // turns into a null button.
                throw new ConfigException(
                        "DataLayerConfigPanel.HelpJFrame could not create help pane: "
                                + ioe);
            }
        }
    } /*
       * End of HelpJFrame class
       */

} /* End of DataLayerConfigPanel class */
