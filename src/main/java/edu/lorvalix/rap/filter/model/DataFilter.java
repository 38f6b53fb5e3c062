package edu.lorvalix.rap.filter.model;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A list of DataFilterRules that data values must pass: all of them for filter type "all", at
 * least one for "any". It is written to and read from XML in which each rule names its class.
 */
public class DataFilter
{
  public static final String ALL = "all";
  public static final String ANY = "any";

  private static final String FILTER_ELEMENT = "DataFilter";
  private static final String RULE_ELEMENT = "Rule";
  private static final String FILTER_TYPE_ATTR = "filterType";
  private static final String CLASS_NAME_ATTR = "className";
  private static final String FIELD_NAME_ATTR = "fieldName";
  private static final String OPERATION_ATTR = "operation";
  private static final String VALUE_ATTR = "value";
  private static final String DISPLAY_NAME_ATTR = "displayName";

  private Vector<DataFilterRule> _rules = new Vector<DataFilterRule>();
  private String _filterType = ALL;

  public void addRule(DataFilterRule rule)
  {
    _rules.addElement(rule);
  }

  public void setFilterType(String filterType)
  {
    _filterType = filterType;
  }

  /**
   * Tests the field values, keyed by field name, against the rules.
   */
  public boolean testValue(Map<String, Object> fieldToValueMap)
  {
    boolean any = ANY.equals(_filterType);
    for (DataFilterRule rule : _rules) {
      boolean passed = rule.testValue(fieldToValueMap.get(rule.getFieldName()));
      if (any && passed) {
        return true;
      }
      if (!any && !passed) {
        return false;
      }
    }
    return !any;
  }

  public String toXMLString()
  {
    Element filterElement = new Element(FILTER_ELEMENT);
    filterElement.setAttribute(FILTER_TYPE_ATTR, _filterType);
    for (DataFilterRule rule : _rules) {
      Element ruleElement = new Element(RULE_ELEMENT);
      ruleElement.setAttribute(CLASS_NAME_ATTR, rule.getClass().getName());
      ruleElement.setAttribute(FIELD_NAME_ATTR, rule.getFieldName());
      ruleElement.setAttribute(OPERATION_ATTR, rule.getOperation());
      ruleElement.setAttribute(VALUE_ATTR, String.valueOf(rule.getValue()));
      ruleElement.setAttribute(DISPLAY_NAME_ATTR, rule.getDisplayName());
      filterElement.addContent(ruleElement);
    }
    return new XMLOutputter(Format.getCompactFormat()).outputString(filterElement);
  }

  /**
   * Reads a DataFilter written by toXMLString. Each rule class needs a public constructor taking
   * field name, operation, value text and display name.
   */
  public static DataFilter fromXML(String xml) throws Exception
  {
    Document doc = new SAXBuilder(false).build(new StringReader(xml));
    Element filterElement = doc.getRootElement();
    DataFilter filter = new DataFilter();
    filter.setFilterType(filterElement.getAttributeValue(FILTER_TYPE_ATTR));
    List ruleElements = filterElement.getChildren(RULE_ELEMENT);
    for (Iterator i = ruleElements.iterator(); i.hasNext(); ) {
      Element ruleElement = (Element) i.next();
      Class ruleClass = Class.forName(ruleElement.getAttributeValue(CLASS_NAME_ATTR));
      Constructor constructor =
          ruleClass.getConstructor(String.class, String.class, String.class, String.class);
      filter.addRule((DataFilterRule) constructor.newInstance(
          ruleElement.getAttributeValue(FIELD_NAME_ATTR),
          ruleElement.getAttributeValue(OPERATION_ATTR),
          ruleElement.getAttributeValue(VALUE_ATTR),
          ruleElement.getAttributeValue(DISPLAY_NAME_ATTR)));
    }
    return filter;
  }
}
