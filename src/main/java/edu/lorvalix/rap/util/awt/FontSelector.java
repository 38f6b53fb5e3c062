/*
 * Presents a modal Swing dialog with a font family list, a style combo box, a size spinner and a
 * live preview. The controls are seeded from a font read from user preferences, or from a plain
 * Arial 14 default. Each control change rebuilds _selectedFont from all three controls and applies
 * it to the preview text area. OK or Cancel records the button text and hides the dialog, which
 * ends the modal setVisible(true) call. Only OK writes the font back to preferences, and only when
 * a preference class was given; callers then read getButtonPressed() and getSelectedFont().
 */
package edu.lorvalix.rap.util.awt;

import edu.lorvalix.rap.util.log.Log;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog for choosing a font, optionally persisted in user preferences.
 */
public class FontSelector extends JDialog {
    
    public static final String OK_BUTTON = "OK";
    public static final String CANCEL_BUTTON = "Cancel";
    
    private static final String SAMPLE_TEXT = "The quick brown fox jumped over the lazy dog.";
    
    private Font _selectedFont = null;

    private Class _preferenceClass = null;

    private JPanel _mainPanel = new JPanel();

    private JPanel _fontFamilyPanel = new JPanel(new GridLayout(1, 1));

    private JPanel _fontStylePanel = new JPanel(new GridLayout(1, 1));

    private JPanel _sizePanel = new JPanel(new GridLayout(1, 1));

    private JPanel _previewPanel = new JPanel(new GridLayout(1, 1));

    private JPanel _buttonPanel = new JPanel(new GridLayout(1, 2));

    private JList _fontFamilyList = new JList();

    private JScrollPane _fontFamilyScrollPane = new JScrollPane(_fontFamilyList);

    private DefaultListModel _fontFamilyListModel = new DefaultListModel();

    private JComboBox _fontStyleComboBox = new JComboBox();

    private DefaultComboBoxModel _fontStyleModel = new DefaultComboBoxModel();

    private JSpinner _sizeSpinner = new JSpinner();

    /**
     * Sizes range from 1 to 50 in steps of 1, starting at 14; initView then replaces the start
     * value with the stored font's size.
     */
    private SpinnerNumberModel _sizeSpinnerModel = new SpinnerNumberModel(14, 1, 50, 1);

    private JTextArea _previewTA = new JTextArea(SAMPLE_TEXT, 1, SAMPLE_TEXT.length());

    private JButton _okButton = new JButton("OK");

    private JButton _cancelButton = new JButton("Cancel");

    /**
     * Holds the text of the button that closed the dialog. It stays null if the dialog is hidden
     * any other way, such as from the title bar.
     */
    private String _buttonPressed;

    private static String PLAIN = "Plain";

    private static String BOLD = "Bold";

    private static String ITALIC = "Italic";

    /**
     * Translates the style labels shown in the combo box into Font style constants when the
     * selection changes.
     */
    private static Map<String,Integer> _styleStringToIntegerMap = new HashMap<String,Integer>();

    static {
        _styleStringToIntegerMap.put(PLAIN, Font.PLAIN);
        _styleStringToIntegerMap.put(BOLD, Font.BOLD);
        _styleStringToIntegerMap.put(ITALIC, Font.ITALIC);
    }

    /**
     * @param parent 
     */
    public FontSelector(Frame parent) {
        // With no preference class, OK saves nothing. The preference lookup in the other
        // constructor throws for a null class, the error is logged, and the Arial default is used.
        this(parent, null);
    }

    /**
     * @param parent 
     * @param preferenceClass class whose package node stores the font preference
     */
    public FontSelector(Frame parent, Class preferenceClass) {
        super(parent, "Font Selection", true);
        _preferenceClass = preferenceClass;

        try {
            // Values are kept in the user node for the class's package under fontName, fontStyle
            // and fontSize, with string defaults Arial, 0 and 14. Any error here, such as a
            // non-numeric stored size, is logged and leaves _selectedFont null.
            Preferences p = Preferences.userNodeForPackage(_preferenceClass);
            String fontName = p.get("fontName", "Arial");
            String fontStyle = p.get("fontStyle", "0");
            String fontSize = p.get("fontSize", "14");
            _selectedFont = new Font(fontName, Integer.parseInt(fontStyle), Integer.parseInt(fontSize));
        } catch(Throwable t) {
            Log.warning("Unable to build font from system preferences.", t);
        }
        // Falls back to plain Arial 14 whenever the preference read did not produce a font.
        if(_selectedFont==null) {
            _selectedFont = new Font("Arial", Font.PLAIN, 14);
        }

        initView();
    }

    public void initView() {
        // Layout the widgets.
        GridBagLayout gbl = new GridBagLayout();
        // The family list spans columns 0 to 3 and rows 0 to 3 with triple horizontal weight.
        // Style and size stack in column 4 with two rows each, and the buttons and preview span
        // six columns on rows 4 and 5.
        gbl.setConstraints(_fontFamilyPanel, new GridBagConstraints(0, 0, 4, 4, 3.0, 1.0,
                               GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        gbl.setConstraints(_fontStylePanel, new GridBagConstraints(4, 0, 1, 2, 0.5, 1.0,
                               GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        gbl.setConstraints(_sizePanel, new GridBagConstraints(4, 2, 1, 2, 0.5, 1.0,
                               GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        gbl.setConstraints(_buttonPanel, new GridBagConstraints(0, 4, 6, 1, 1.0, 1.0,
                               GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        gbl.setConstraints(_previewPanel, new GridBagConstraints(0, 5, 6, 1, 1.0, 1.0,
                               GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        _mainPanel.setLayout(gbl);

        _mainPanel.add(_fontFamilyPanel);
        _mainPanel.add(_fontStylePanel);
        _mainPanel.add(_sizePanel);
        _mainPanel.add(_previewPanel);
        _mainPanel.add(_buttonPanel);

        _fontFamilyPanel.setBorder(new TitledBorder("Font"));
        _fontStylePanel.setBorder(new TitledBorder("Style"));
        _sizePanel.setBorder(new TitledBorder("Size"));
        _previewPanel.setBorder(new TitledBorder("Preview"));

        // Configure the font family panel.
        _fontFamilyPanel.add(_fontFamilyScrollPane);
        String[] names = getAvailableFontFamilyNames();
        for(int i=0; i<names.length; i++) {
            _fontFamilyListModel.add(i, names[i]);
        }
        _fontFamilyList.setModel(_fontFamilyListModel);
        _fontFamilyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);  // maybe we want multiple selection?

        // Configure the font style panel.
        _fontStylePanel.add(_fontStyleComboBox);
        // These labels must stay in this order, because initView selects the style by index from
        // Font.getStyle().
        _fontStyleModel.addElement(PLAIN);
        _fontStyleModel.addElement(BOLD);
        _fontStyleModel.addElement(ITALIC);
        _fontStyleComboBox.setModel(_fontStyleModel);

        // Configure the size panel.
        _sizePanel.add(_sizeSpinner);
        _sizeSpinner.setModel(_sizeSpinnerModel);

        // Configure the button panel.
        _buttonPanel.add(_okButton);
        _buttonPanel.add(_cancelButton);

        // Configure the preview panel.
        _previewPanel.add(_previewTA);

        setContentPane(_mainPanel);
        // inefficient; called more than once
        setSize(this.getPreferredSize().width + 70, this.getPreferredSize().height + 20);

        // Set the preview state.
        _fontFamilyList.setSelectedValue(_selectedFont.getName(), true);  // second arg = "should scroll"
        // The index equals the style constant: plain is 0, bold 1 and italic 2. For example, a
        // stored bold font selects the second entry.
        _fontStyleComboBox.setSelectedIndex(_selectedFont.getStyle());
        _sizeSpinner.setValue(new Integer(_selectedFont.getSize()));
        drawPreview();

        // Listeners are attached only after the controls hold the initial font, so seeding them
        // does not trigger selectionChanged.
        _fontFamilyList.addListSelectionListener(new SelectionChangedListener());
        _fontStyleComboBox.addActionListener(new SelectionChangedListener());
        _sizeSpinner.addChangeListener(new SelectionChangedListener());
        _okButton.addActionListener(new ButtonListener());
        _cancelButton.addActionListener(new ButtonListener());
    }

    private String[] getAvailableFontFamilyNames() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    private void selectionChanged() {

        // Create the preview/selected Font.
        Object selectedFamily = _fontFamilyList.getSelectedValue();
        // With no family selected, for example when the stored name is not among the installed
        // families, the current font's name is kept.
        String fontName = (selectedFamily != null) ? selectedFamily.toString() : _selectedFont.getName();
        // The combo box holds only the three mapped labels, so this lookup always finds an entry.
        int fontStyle = _styleStringToIntegerMap.get((String)_fontStyleComboBox.getSelectedItem()).intValue();
        int fontSize = ((Integer)_sizeSpinnerModel.getValue()).intValue();
        // A new Font is built on every change from all three controls, so the preview and
        // getSelectedFont() always match the controls.
        _selectedFont = new Font(fontName, fontStyle, fontSize);

        // Draw the new preview font.
        drawPreview();
    }

    private void drawPreview() {
        _previewTA.setFont(_selectedFont);
    }

    /**
     * @return the text of the button that closed the dialog
     */
    public String getButtonPressed() {
        return _buttonPressed;
    }

    public Font getSelectedFont() {
        return _selectedFont;
    }

    private void updateFontPreference() {
        // Without a preference class the choice is not saved. sync() pushes the three values to
        // the backing store, and any failure is logged without keeping the dialog open.
        if(_preferenceClass==null) return;
        try {
            Preferences p = Preferences.userNodeForPackage(_preferenceClass);
            p.put("fontName", _selectedFont.getName());
            p.put("fontStyle", "" + _selectedFont.getStyle());
            p.put("fontSize", "" + _selectedFont.getSize());
            p.sync();
        } catch(Throwable t) {
            Log.warning("Unable to save font to system preferences.", t);
        }
    }

    class SelectionChangedListener implements ListSelectionListener, ActionListener, ChangeListener {
        public void valueChanged(ListSelectionEvent e) {
            selectionChanged();
        }
        public void actionPerformed(ActionEvent e) {
            selectionChanged();
        }
        public void stateChanged(ChangeEvent e) {
            selectionChanged();
        }
    }

    class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            // Both buttons share this listener and are told apart by their text, so OK_BUTTON must
            // match the OK button's label.
            if(!(source instanceof JButton)) return;
            JButton button = (JButton)source;
            _buttonPressed = button.getText();
            if(_buttonPressed.equals(OK_BUTTON)) {
                updateFontPreference();
            }
            // Hiding the dialog returns control from the modal setVisible(true) call, after which
            // the caller can read the result.
            setVisible(false);
        }
    }

    public static void main(String[] args) {
        // Runs with no owner and no preference class, so nothing is saved, and the printed result
        // is the button text or null.
        FontSelector fs = new FontSelector(null);
        fs.setVisible(true);
        System.out.println("Button pressed: " + fs.getButtonPressed());
    }
}
