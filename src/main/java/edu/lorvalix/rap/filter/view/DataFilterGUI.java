/*
 * Builds a modal dialog in which the user assembles rows of field, operation and value boxes and
 * chooses whether all or any rules must match. Callers first register fields with addFieldOption,
 * which fills the shared maps that every row reads when it builds its boxes. Model rules can be
 * preloaded with addRule before showing. Once setVisible(true) returns, the caller checks
 * getButtonPressed and then calls getDataFilter, which turns each row into a rule object by
 * reflection.
 */
package edu.lorvalix.rap.filter.view;

import edu.lorvalix.rap.filter.model.BooleanDataFilterRule;
import edu.lorvalix.rap.filter.model.DataFilter;
import edu.lorvalix.rap.filter.model.DataFilterRule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DataFilterGUI extends JDialog
{
  public static final String OK_BUTTON = "OK";
  public static final String CANCEL_BUTTON = "Cancel";
  
  /**
   * Set just before the dialog hides; closing the window another way leaves the earlier value, so
   * main resets it to null before each showing.
   */
  private String _buttonPressed = null;
  
  /**
   * Keeps registration order, which fixes the order of entries in each field box; the maps below
   * are keyed by these names.
   */
  private Vector<String> _fieldNames = new Vector<String>();
  private Map<String, String> _fieldNameToDisplayName = new HashMap<String, String>();
  private Map<String, String[]> _fieldNameToOperations = new HashMap<String, String[]>();
  private Map<String, String[]> _fieldNameToValues = new HashMap<String, String[]>();
  /**
   * Each class needs a public constructor taking four Strings (field name, operation, value,
   * display name), since getDataFilterRule looks it up by that signature.
   */
  private Map<String, Class> _fieldNameToRuleClass = new HashMap<String, Class>();
  
  private Vector<DataFilterRuleGUI> _rules = null;
  
  private JPanel _mainPanel = new JPanel(new BorderLayout());
  
  /**
   * The grid is replaced with one of _rules.size() rows on every add or remove, so this two-row
   * layout lasts only until the first rule is added.
   */
  private JPanel _rulesPanel = new JPanel(new GridLayout(2, 1));
  private JPanel _matchTypePanel = new JPanel();
  private JPanel _buttonPanel = new JPanel();
  
  private JScrollPane _rulesScrollPane = new JScrollPane(_rulesPanel);

  private JLabel _matchType1of2Label = new JLabel("Match");
  private JLabel _matchType2of2Label = new JLabel("of the following rules:");

  private JButton _okButton = new JButton(OK_BUTTON);
  private JButton _cancelButton = new JButton(CANCEL_BUTTON);
  
  private JComboBox _matchTypeCB = new JComboBox(new String[] { "all", "any" });
  
  
  public DataFilterGUI(JFrame parent, String title)
  {
    // Being modal, setVisible(true) blocks the caller until OK or Cancel hides the dialog.
    super(parent, title, true /* modal */);
    initView();
  }
  
  
  /**
   * After storing the field, every existing row is rebuilt so its field box lists the new entry;
   * the rebuild resets those rows to blank choices and a text value box.
   */
  public void addFieldOption(String fieldName, String displayName, String[] operations, String[] values, Class ruleClass)
  {
    _fieldNames.addElement(fieldName);
    _fieldNameToDisplayName.put(fieldName, displayName);
    _fieldNameToOperations.put(fieldName, operations);
    _fieldNameToValues.put(fieldName, values);
    _fieldNameToRuleClass.put(fieldName, ruleClass);
    
    for (DataFilterRuleGUI rule : _rules) {
      rule.initView();
    }
  }
  
  
  private void initView()
  {
    this.getContentPane().add(_mainPanel);
    
    _mainPanel.add(_matchTypePanel, BorderLayout.NORTH);
    _mainPanel.add(_rulesScrollPane, BorderLayout.CENTER);
    _mainPanel.add(_buttonPanel, BorderLayout.SOUTH);
    
    _matchTypePanel.add(_matchType1of2Label);
    _matchTypePanel.add(_matchTypeCB);
    _matchTypePanel.add(_matchType2of2Label);
    _rulesPanel.setBorder(new TitledBorder("Rules"));
    
    _rules = new Vector<DataFilterRuleGUI>();
    
    // The _rulesPanel layout will get redone as new rules are added or removed.
    
    _buttonPanel.add(_okButton);
    _buttonPanel.add(_cancelButton);
    
    _okButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Recorded before hiding, because hiding is what releases the caller's blocked
        // setVisible(true).
        _buttonPressed = OK_BUTTON;
        DataFilterGUI.this.setVisible(false);
      }
    });

    _cancelButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        _buttonPressed = CANCEL_BUTTON;
        DataFilterGUI.this.setVisible(false);
      }
    });

    autoResize();
  }


  public String getButtonPressed()
  {
    return _buttonPressed;
  }
  
  
  @Override
  public void setVisible(boolean visible)
  {
    // Ensures at least one blank row on show; rows added earlier by addRule are kept.
    if (visible && _rules.size() == 0) {
      addRule(new DataFilterRuleGUI());
    }
    super.setVisible(visible);
  }
  
  
  public void setMatchType(String matchType)
  {
    // Any other value, including one in a different case, is ignored and the current choice kept.
    if (matchType.equals("all") || matchType.equals("any")) {
      _matchTypeCB.setSelectedItem(matchType);
    }
  }
  
  
  public String getMatchType()
  {
    return _matchTypeCB.getSelectedItem().toString();
  }
  
  
  public void addRule(DataFilterRule rule)
  {
    DataFilterRuleGUI guiRule = new DataFilterRuleGUI(rule);
    addRule(guiRule);
  }
  
  
  private void addRule(DataFilterRuleGUI rule)
  {
    _rules.addElement(rule);
    // One grid row per rule, e.g. adding the third rule gives GridLayout(3, 1); revalidate then
    // lays the panel out again.
    _rulesPanel.setLayout(new GridLayout(_rules.size(), 1));
    _rulesPanel.add(rule);
    _rulesPanel.revalidate();  // This seems to refresh things
    
    autoResize();
  }
  
  
  private void removeRule(DataFilterRuleGUI rule)
  {
    _rules.removeElement(rule);
    _rulesPanel.setLayout(new GridLayout(_rules.size(), 1));
    _rulesPanel.remove(rule);
    _rulesPanel.revalidate();  // This seems to refresh things

    autoResize();
  }
  
  
  private void autoResize()
  {
    // Width is the preferred width plus 20; height is the preferred height plus 50, capped at 400
    // so long lists scroll. For example, a preferred size of 300 by 500 gives 320 by 400.
    setSize(((int) getPreferredSize().getWidth()) + 20, Math.min(((int) getPreferredSize().getHeight()) + 50, 400));
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centring: a 1920 by 1080 screen and a 320 by 400 dialog give (800, 340).
    int xPosition = screenSize.width / 2 - this.getWidth() / 2;
    int yPosition = screenSize.height / 2 - this.getHeight() / 2;
    // Moves only while hidden, so a shown dialog changes size without jumping.
    if (! isVisible()) {
      this.setLocation(xPosition, yPosition);
    }
  }

  
  /**
   * Builds a fresh filter from the rows' current boxes, in row order; a row whose field box is
   * still blank makes getSelectedFieldName throw a RuntimeException.
   */
  public DataFilter getDataFilter() throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
  {
    DataFilter dataFilter = new DataFilter();
    
    for (DataFilterRuleGUI rule : _rules) {
      dataFilter.addRule(rule.getDataFilterRule());
    }
    
    dataFilter.setFilterType(_matchTypeCB.getSelectedItem().toString());
    
    return dataFilter;
  }
  
  
  /**
   * Demo driver: registers six boolean fields, preloads three rules and shows the dialog again
   * after each OK, exiting on anything else.
   */
  public static void main(String[] args) throws Throwable
  {
    DataFilterGUI dfg = new DataFilterGUI(null, "Plume polygon filter rules");
    
    dfg.addFieldOption("hard_target", "Hard target flag", new String[] { "is equal to", "is not equal to" }, new String[] { "True", "False" }, BooleanDataFilterRule.class);
    dfg.addFieldOption("routine_source", "Routine source flag", new String[] { "is equal to", "is not equal to" }, new String[] { "True", "False" }, BooleanDataFilterRule.class);
    dfg.addFieldOption("threat1", "Within Pentagon Threat Zone", new String[] { "is equal to", "is not equal to" }, new String[] { "True", "False" }, BooleanDataFilterRule.class);
    dfg.addFieldOption("threat2", "Within White House Threat Zone", new String[] { "is equal to", "is not equal to" }, new String[] { "True", "False" }, BooleanDataFilterRule.class);
    dfg.addFieldOption("threat3", "Within Crystal Plaza 5 Threat Zone", new String[] { "is equal to", "is not equal to" }, new String[] { "True", "False" }, BooleanDataFilterRule.class);
    dfg.addFieldOption("threat4", "Within Rosslyn Plaza North Threat Zone", new String[] { "is equal to", "is not equal to" }, new String[] { "True", "False" }, BooleanDataFilterRule.class);
    
    // Pre-load the GUI with existing rules.
    dfg.addRule(new BooleanDataFilterRule("routine_source", "is equal to", Boolean.FALSE, "Routine source flag"));
    dfg.addRule(new BooleanDataFilterRule("hard_target", "is equal to", Boolean.FALSE, "Hard target flag"));
    dfg.addRule(new BooleanDataFilterRule("threat1", "is equal to", Boolean.TRUE, "Within Pentagon Threat Zone"));
    
    dfg.setMatchType("any");

    while (true) {  // Just here so that the GUI will keep coming back after displaying the XML and test results...

      // Cleared so that closing the window without a button counts as not OK and ends the loop.
      dfg._buttonPressed = null;
      dfg.setVisible(true);

      if (! OK_BUTTON.equals(dfg.getButtonPressed())) {
        System.exit(0);
      }

      // Round-trip XML conversion test
      DataFilter df = dfg.getDataFilter();
      String xml1 = df.toXMLString();
      // Serialises, parses back and serialises again; equal strings mean the filter came through
      // the XML round trip unchanged as far as its XML shows.
      String xml2 = DataFilter.fromXML(xml1).toXMLString();
      if (xml1.equals(xml2)) {
        System.out.println("DataFilter: " + df.toXMLString());
      } else {
        System.out.println("XML Strings do not match:\n" + xml1 + "\n" + xml2);
      }


      // This is how you would use the DataFilter to test your data values
      // against the rules you established.
      Map<String, Object> fieldToValueMap = new HashMap<String, Object>();
      fieldToValueMap.put("hard_target", Boolean.TRUE);
      fieldToValueMap.put("routine_source", Boolean.TRUE);
      fieldToValueMap.put("threat1", Boolean.TRUE);
      fieldToValueMap.put("threat2", Boolean.TRUE);
      fieldToValueMap.put("threat3", Boolean.TRUE);
      fieldToValueMap.put("threat4", Boolean.TRUE);

      // Every field is true, so the printed result depends only on the rules and match type
      // chosen.
      System.out.println("Result: " + df.testValue(fieldToValueMap));

    }
  }
  
  
  /**
   * One rule row; being an inner class, it reads the dialog's field maps and calls its addRule,
   * removeRule and autoResize.
   */
  class DataFilterRuleGUI extends JPanel {
    
    /**
     * Both boxes and the value component are replaced on each initView, so outside references to
     * them go stale after addFieldOption.
     */
    private JComboBox _fieldNameCB = null;
    private JComboBox _operationCB = null;
    /**
     * A JTextField until a field is chosen, then a JComboBox of that field's values.
     */
    private Component _valueComponent = null;
    
    private JButton _addButton = new JButton("+");
    private JButton _removeButton = new JButton("-");
    
    
    public DataFilterRuleGUI()
    {
      initView();
    }


    public DataFilterRuleGUI(DataFilterRule rule)
    {
      // Populates the boxes with the known fields, among other things.
      initView();
      
      // JComboBox.setSelectedItem fires an action event, so FieldActionListener runs here and
      // loads this field's operations and values before the operation is selected next.
      _fieldNameCB.setSelectedItem(_fieldNameToDisplayName.get(rule.getFieldName()));
      
      _operationCB.setSelectedItem(rule.getOperation());
      
      // Boolean rules get a fresh True/False box set from the rule's Boolean value; other rules
      // keep the value box FieldActionListener built, with its first entry selected.
      if (rule instanceof BooleanDataFilterRule) {
        _valueComponent = new JComboBox(new String[] { "True", "False" });
        if (((Boolean) rule.getValue()).booleanValue()) {
          ((JComboBox) _valueComponent).setSelectedItem("True");
        } else {
          ((JComboBox) _valueComponent).setSelectedItem("False");
        }
      }
      
      // Needed because _valueComponent may have been swapped after initView laid out the row.
      redoLayout();
    }
    
    
    
    private void initView()
    {
      // Clears old boxes so repeated calls from addFieldOption leave no duplicates in the row.
      this.removeAll();
      
      _fieldNameCB = new JComboBox();
      // Blank placeholder, selected by default, so a new row starts with no field chosen.
      _fieldNameCB.addItem("");
      for (String fieldName : _fieldNames)
      {
        _fieldNameCB.addItem(_fieldNameToDisplayName.get(fieldName));
      }
      
      _operationCB = new JComboBox();
      _operationCB.addItem("");
      _operationCB.addItem("is equal to");
      _operationCB.addItem("is not equal to");
      _operationCB.addItem("greater than");
      _operationCB.addItem("less than");

      _valueComponent = new JTextField(10);
      
      // Prevents adding the listeners twice when this method is called again.
      if (_fieldNameCB.getActionListeners().length == 0) {
        _fieldNameCB.addActionListener(new FieldActionListener());
      }
      
      if (_addButton.getActionListeners().length == 0) {
        _addButton.addActionListener(new AddRuleListener());
      }
      
      if (_removeButton.getActionListeners().length == 0) {
        _removeButton.addActionListener(new RemoveRuleListener(this));
      }

      redoLayout();
    }
    
    
    private void redoLayout()
    {
      // Clear first so that the layout may be redone more than once.
      this.removeAll();

      this.add(_fieldNameCB);
      this.add(_operationCB);
      this.add(_valueComponent);
      this.add(_addButton);
      this.add(_removeButton);
      
      autoResize();
    }
    
    
    private DataFilterRule getDataFilterRule() throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
    {
      // The value is the value box's text, e.g. "True", and is passed to the rule constructor as a
      // String.
      String fieldName = getSelectedFieldName();
      String displayName = _fieldNameCB.getSelectedItem().toString();
      String operation = _operationCB.getSelectedItem().toString();
      String value = getSelectedValue();
      
      Class ruleClass = _fieldNameToRuleClass.get(fieldName);
      // Throws NoSuchMethodException if the registered class lacks a public (String, String,
      // String, String) constructor.
      Constructor constructor = ruleClass.getConstructor(String.class, String.class, String.class, String.class);

      DataFilterRule rule = (DataFilterRule) constructor.newInstance(fieldName, operation, value, displayName);
      
      return rule;
    }

    
    private String getSelectedFieldName()
    {
      // Linear reverse lookup by display name; if two fields share a display name, whichever one
      // the HashMap iteration reaches first is returned.
      String selectedDisplayName = (String) _fieldNameCB.getSelectedItem();
      
      Iterator fieldNames = _fieldNameToDisplayName.keySet().iterator();
      String selectedFieldName = null;
      while (fieldNames.hasNext()) {
        selectedFieldName = (String) fieldNames.next();
        if (selectedDisplayName.equals(_fieldNameToDisplayName.get(selectedFieldName))) {
          break;
        }
        // Reset so that a loop with no match ends with null rather than the last key.
        selectedFieldName = null;
      }
      
      // Reached when the blank placeholder or an unregistered name is selected.
      if (selectedFieldName == null) {
        throw new RuntimeException("Could not find selected field name: " + selectedDisplayName);
      }
      
      return selectedFieldName;
    }
    
    
    private String getSelectedValue()
    {
      // A combo box gives its selected item's text and a text field its raw text; any other
      // component gives null.
      if (_valueComponent instanceof JComboBox) {
        return ((JComboBox) _valueComponent).getSelectedItem().toString();
      }
      
      if (_valueComponent instanceof JTextField) {
        return ((JTextField) _valueComponent).getText();
      }
      
      return null;
    }
    
    
    class FieldActionListener implements ActionListener
    {
      @Override
      public void actionPerformed(ActionEvent e) {

        // Runs on every field selection, including the programmatic one in the rule constructor.
        String selectedFieldName = getSelectedFieldName();
        
        // The empty entry is only a placeholder; drop it once a field is chosen.
        _fieldNameCB.removeItem("");
        _operationCB.removeAllItems();
        
        for (String operation : _fieldNameToOperations.get(selectedFieldName)) {
          _operationCB.addItem(operation);
        }

        // A new value box replaces the old one, even a text field, so the row must be laid out
        // again below.
        JComboBox valueComponent = new JComboBox();
        for (String value : _fieldNameToValues.get(selectedFieldName)) {
          valueComponent.addItem(value);
        }
        _valueComponent = valueComponent;
        
        redoLayout();
      }
    }
    
    
    class AddRuleListener implements ActionListener
    {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Appends a blank row at the end of the list, not after the row whose button was pressed.
        DataFilterRuleGUI rule = new DataFilterRuleGUI();
        DataFilterGUI.this.addRule(rule);
      }
    }
    
    
    class RemoveRuleListener implements ActionListener
    {
      private DataFilterRuleGUI _rule = null;
      
      public RemoveRuleListener(DataFilterRuleGUI rule)
      {
        _rule = rule;
      }
      
      @Override
      public void actionPerformed(ActionEvent e) {
        DataFilterGUI.this.removeRule(_rule);
      }
    }
  }
}
