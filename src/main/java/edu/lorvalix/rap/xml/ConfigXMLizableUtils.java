/*
 * Converts configuration groups, their settings and the settings' restrictions to and from JDOM
 * elements. On the write side, toXmlCSGroup recurses through settings and child groups,
 * toXmlConfigSetting and toXmlConfigRestriction emit each level, and toXmlCustomize appends
 * subtype-specific children. On the read side, resolveXmlCSGroup, resolveXmlConfigSetting and
 * resolveXmlConfigRestriction instantiate the class named in each className attribute through
 * loadXmlClass and then populate it, with resolveXmlCustomize mirroring toXmlCustomize. A separate
 * differential path pairs toXmlCustomCSGroup, which writes only settings that differ from their
 * initial state, with resolveCustomXmlCSGroup, which applies such an element to a clone of a
 * template group. The only shared state is the logger.
 */
package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.TextConfigRestriction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class ConfigXMLizableUtils {
  /**
   * Used only by resolveCustomXmlCSGroup, to report custom entries it skips or cannot commit.
   */
  private final static Logger _log =
    Logger.getLogger(ConfigXMLizableUtils.class.getName());

  /** the name of the class attribute. */
  public static final String CLASS_NAME_ATTRIBUTE = "className";
  /** the name of the ConfigSetting type attribute. */
  public static final String CS_TYPE_ATTRIBUTE = "type";
  /** the name of the label attribute. */
  public static final String LABEL_ATTRIBUTE = "label";
  /** the name of the name attribute. */
  public static final String NAME_ATTRIBUTE = "name";
  /** the name of the object-id attribute. */
  public static final String OBJECT_ID_ATTRIBUTE = "objectId";
  /** the name of the ConfigRestriction-specific RestrictionMessage element. */
  public static final String RESTRICTION_MESSAGE_ELEMENT = "RestrictionMessage";
  /** the name of the ConfigSetting's restriction type attribute. */
  public static final String RESTRICTION_TYPE_ATTRIBUTE = "restrictionType";
  /** the name of the value id attribute. */
  public static final String VALUE_ID_ATTRIBUTE = "valueId";
  /** the name of the value-required attribute.*/
  public static final String VALUE_REQUIRED_ATTRIBUTE = "valueRequired";
  /** the name of the visibility attribute. */
  public static final String VISIBILITY_ATTRIBUTE = "isVisible";


  /** the name of the CSGroup element. */
  public static final String CSGROUP_ELEMENT = "CSGroup";
  /** the name of the CSGroups element. */
  public static final String CSGROUPS_ELEMENT = "CSGroups";
  /** the name of the ConfigSetting element. */
  public static final String CONFIG_SETTING_ELEMENT = "ConfigSetting";
  /** the name of the ConfigSettings element. */
  public static final String CONFIG_SETTINGS_ELEMENT = "ConfigSettings";
  /** the name of the CustomConfigSetting element. */
  public static final String CUSTOM_CONFIG_SETTING_ELEMENT = "CustomConfigSetting";
  /** the name of the CustomConfigSettings element. */
  public static final String CUSTOM_CONFIG_SETTINGS_ELEMENT = "CustomConfigSettings";
  /** the name of the ConfigRestriction element. */
  public static final String CONFIG_RESTRICTION_ELEMENT = "ConfigRestriction";
  /** the name of the AllowedValues element.*/
  public static final String ALLOWED_VALUES_ELEMENT = "AllowedValues";
  /** the name of the AllowedValue element.*/
  public static final String ALLOWED_VALUE_ELEMENT = "AllowedValue";
  /** the name of the DisplayedValues element.*/
  public static final String DISPLAYED_VALUES_ELEMENT = "DisplayedValues";
  /** the name of the DisplayedValue element.*/
  public static final String DISPLAYED_VALUE_ELEMENT = "DisplayedValue";
  /** the name of the SelectedValues element. */
  public static final String SELECTED_VALUES_ELEMENT = "SelectedValues";
  /** the name of the SelectedValue element.  */
  public static final String SELECTED_VALUE_ELEMENT = "SelectedValue";
  /** the name of the selection-restriction-type element.  */
  public static final String LIST_RESTRICTION_TYPE_ELEMENT = "ListRestrictionType";
  /** the name of the TextConfigSetting's regular expression element. */
  public static final String REGEXP_ELEMENT = "RegularExpression";


	/**
	 * Calculates a differential CustomConfigSettings Element from the
	 * given CSGroup. A setting is written only if its selected values
	 * differ from the initial ones, it is hidden, or it has help text;
	 * only those differing properties are added.
	 *
	 * @param csGroup
	 * @return the Element representation
	 */
	public static Element toXmlCustomCSGroup(CSGroup csGroup) {
		// One CustomConfigSetting child is added per differing setting; if none differ, an empty
		// CustomConfigSettings element is returned.
		Element parentElmt = new Element(CUSTOM_CONFIG_SETTINGS_ELEMENT);
		ConfigSetting thisSetting = null;
		String[] selValues = null;
		Element settingElmt = null;
		Element selValuesElmt = null;
		Iterator i = csGroup.getConfigSettings(true).iterator();
		while (i.hasNext()) {
			thisSetting = (ConfigSetting) i.next();
			// A setting is omitted only when all three hold: its selection is still the initial
			// one, it is visible, and it has no help string. For example, a visible setting with a
			// changed selection and no help is written with only objectId and SelectedValues.
			boolean hasInitialSelValues = thisSetting.hasInitialSelectedValues();
			if (hasInitialSelValues && thisSetting.isVisible()
					&& null == thisSetting.getHelpString()) {
				continue;
			}
			settingElmt = new Element(CUSTOM_CONFIG_SETTING_ELEMENT);
			settingElmt.setAttribute(OBJECT_ID_ATTRIBUTE, thisSetting.getId());
			// The attribute is written only for hidden settings, so its value here is always
			// FALSE; resolveCustomXmlCSGroup leaves visibility unchanged when the attribute is
			// absent.
			if (!thisSetting.isVisible()) {
				settingElmt.setAttribute(VISIBILITY_ATTRIBUTE, thisSetting
						.isVisible() ? BooleanConfigRestriction.TRUE : BooleanConfigRestriction.FALSE);
			}
			// Selected values are written only when they differ from the initial ones. An empty
			// selection yields a SelectedValues element with no children, and
			// resolveCustomXmlCSGroup skips a setting in that state entirely.
			if (!hasInitialSelValues) {
				selValues = thisSetting.getSelectedValues();
				selValuesElmt = new Element(SELECTED_VALUES_ELEMENT);

				for (int j = 0; j < selValues.length; j++) {
					Element selValueElmt = new Element(SELECTED_VALUE_ELEMENT);
					selValueElmt.setText(selValues[j]);
					selValuesElmt.addContent(selValueElmt);
				}

				settingElmt.addContent(selValuesElmt);
			}
			// Help is written whenever present, even if nothing else changed, with helpType as an
			// attribute; resolveCustomXmlCSGroup reads both back.
			if (null != thisSetting.getHelpString()) {
				Element helpElmt = new Element("Help");
				helpElmt.setText(thisSetting.getHelpString());
				helpElmt.setAttribute("helpType", thisSetting
						.getHelpType());
				settingElmt.addContent(helpElmt);
			}
			parentElmt.addContent(settingElmt);
		}

		return parentElmt;
	}

  /**
   * Full serialization of a group. The className attribute records the runtime class so
   * resolveXmlCSGroup can instantiate the same subtype. The ConfigSettings and CSGroups wrappers
   * are left out when their lists are empty, and child groups are written by recursion.
   */
  public static Element toXmlCSGroup(CSGroup csGroup) {
    Element element = new Element(CSGROUP_ELEMENT);
    element.setAttribute(CLASS_NAME_ATTRIBUTE, csGroup.getClass().getName());
    element.setAttribute(OBJECT_ID_ATTRIBUTE, csGroup.getId());
    element.setAttribute(NAME_ATTRIBUTE, csGroup.getName());
    element.setAttribute(LABEL_ATTRIBUTE, csGroup.getLabel());
    List configSettings = csGroup.getConfigSettings();
    if (!configSettings.isEmpty()) {
      Element settingsElmt = new Element(CONFIG_SETTINGS_ELEMENT);
      for (Iterator i = configSettings.iterator(); i.hasNext(); ) {
        settingsElmt.addContent(
          toXmlConfigSetting((ConfigSetting) i.next()));
      }
      element.addContent(settingsElmt);
    }
    List childGroups = csGroup.getCSGroups();
    if (!childGroups.isEmpty()) {
      Element childGroupsElmt = new Element(CSGROUPS_ELEMENT);
      for (Iterator i = childGroups.iterator(); i.hasNext(); ) {
        childGroupsElmt.addContent(
          toXmlCSGroup((CSGroup) i.next()));
      }
      element.addContent(childGroupsElmt);
    }
    // toXmlCustomize only appends children for ListConfigRestriction or TextConfigRestriction
    // instances; any other object comes back unchanged.
    return toXmlCustomize(element, csGroup);
  }


	/**
	 * Resolves a customized xml CSGroup against a clone of the template.
	 *
	 * @param customConfigSettingsElement
	 * @param templateCSG
	 * @return the resolved CSGroup instance if any CustomConfigSettings could
	 *         be resolved; else returns null.
	 */
	public static CSGroup resolveCustomXmlCSGroup(Element customConfigSettingsElement, CSGroup templateCSG) {
		// clone, configure, cache settings and return the template
		CSGroup templateCsgClone = (CSGroup) templateCSG.clone();
		// Set once at least one commit succeeds; it decides whether the clone or null is returned.
		boolean csReplaced = false;
		// Iterate through the xml's CustomConfigSetting entries.
		List customCsElements = customConfigSettingsElement.getChildren(CUSTOM_CONFIG_SETTING_ELEMENT);
		for (Iterator i = customCsElements.iterator(); i.hasNext();) {
			Element thisCustomCsElmt = (Element) i.next();
			// extract each custom setting's Attrs
			String csId = thisCustomCsElmt.getAttributeValue(OBJECT_ID_ATTRIBUTE);
			// An entry without objectId cannot be matched to a setting, so it is logged (the
			// message shows 'null') and skipped.
			if (null == csId) {
				_log.log(RapLogLevel.DVLPR_WARNING, "ConfigXMLizableUtils.resolveCustomXmlCSGroup: "
						+ CUSTOM_CONFIG_SETTING_ELEMENT + " '" + csId + "' requires a '"
						+ OBJECT_ID_ATTRIBUTE + "' attribute");
				continue;
				// skip custom setting
			}
			// Lookups and changes go through the clone, never through templateCSG directly.
			ConfigSetting existingConfigSetting = templateCsgClone.getConfigSetting(csId);
			if (null != existingConfigSetting) {
				Element selValuesElmt = thisCustomCsElmt.getChild(SELECTED_VALUES_ELEMENT);
				if (selValuesElmt != null) {
					List selValueElmts = selValuesElmt.getChildren(SELECTED_VALUE_ELEMENT);
					// A SelectedValues element with no SelectedValue children skips the whole
					// entry, including its visibility and help, before any commit. If
					// SelectedValues is absent altogether, the current selection is kept.
					if (selValueElmts.isEmpty()) {
						_log.log(RapLogLevel.DVLPR_WARNING, "ConfigXMLizableUtils.resolveCustomXmlCSGroup: " + CUSTOM_CONFIG_SETTING_ELEMENT + " '" + csId + "' requires '" + SELECTED_VALUE_ELEMENT + "' child element(s)");
						continue;
						// skip custom setting
					}
					String[] xmlSelectedValues = new String[selValueElmts.size()];
					for (int j = 0; j < selValueElmts.size(); j++) {
						// Values are trimmed but not checked against the allowed values here; any
						// validation is left to commit.
						xmlSelectedValues[j] = ((Element) selValueElmts.get(j)).getText().trim();
					}
					existingConfigSetting.setSelectedValues(xmlSelectedValues);
				}

				// Only a value exactly equal to BooleanConfigRestriction.TRUE makes the setting
				// visible; any other value hides it.
				Attribute isVisibleAttrib = thisCustomCsElmt.getAttribute(VISIBILITY_ATTRIBUTE);
				// set setting's visibility
				if (isVisibleAttrib != null)
					existingConfigSetting.setVisibility(isVisibleAttrib.getValue().equals(BooleanConfigRestriction.TRUE));

				// set setting's description
				Element helpElmt = thisCustomCsElmt.getChild("Help");
				// helpType is overwritten only when the attribute is present, but the help string
				// is always replaced with the element's text.
				if (helpElmt != null) {
					String helpType = helpElmt.getAttributeValue("helpType");
					if (helpType != null) {
						existingConfigSetting.setHelpType(helpType);
					}
					existingConfigSetting.setHelpString(helpElmt.getText());
				}

				// Each setting is committed on its own. A ConfigException is logged and does not
				// set csReplaced, and the loop moves on to the next entry.
				try {
				  templateCsgClone.commit(csId);
				  csReplaced = true;
				} catch (ConfigException ce) {
					_log.log(RapLogLevel.DVLPR_WARNING,
							"ConfigXMLizableUtils.resolveCustomXmlCSGroup: invalid "
									+ CUSTOM_CONFIG_SETTING_ELEMENT + " '" + csId + "': " + ce);
				}
			} else {
				_log.log(RapLogLevel.DVLPR_WARNING,
						"ConfigXMLizableUtils.resolveCustomXmlCSGroup: " + CUSTOM_CONFIG_SETTING_ELEMENT + " '"
								+ csId + "' is not associated with an existing " + CONFIG_SETTING_ELEMENT);
			}
		}
		// Example: with three entries, two with unknown ids and one whose commit fails, nothing
		// was committed, so null is returned. If any one commit succeeds, the clone is returned.
		return csReplaced ? templateCsgClone : null;
	}

  /**
   * Precondition: the element must be named CSGroup and carry className, objectId, name and label
   * attributes. A missing attribute makes getAttribute return null, and the following getValue
   * call throws NullPointerException.
   */
  public static CSGroup resolveXmlCSGroup(Element csgElement) throws Exception {
    if (!csgElement.getName().equals(CSGROUP_ELEMENT)) {
      throw new Exception(
              "ConfigXMLizableUtils" +
                      ".resolveXmlCSGroup: expected <" + CSGROUP_ELEMENT + "> element; received <" +
                      csgElement.getName() + "> element.");
    }
    // The class is checked to be a CSGroup subtype before newInstance, which needs an accessible
    // no-argument constructor.
    Class csgClass = loadXmlClass(csgElement.getAttribute(CLASS_NAME_ATTRIBUTE).getValue(), CSGroup.class);
    CSGroup csg = (CSGroup) csgClass.newInstance();

    csg.clear();
    csg.setId(csgElement.getAttribute(OBJECT_ID_ATTRIBUTE).getValue());
    csg.setName(csgElement.getAttribute(NAME_ATTRIBUTE).getValue());
    csg.setLabel(csgElement.getAttribute(LABEL_ATTRIBUTE).getValue());

    Element configSettingsElmt = csgElement.getChild(CONFIG_SETTINGS_ELEMENT);
    if (null != configSettingsElmt) {
      List configSettings = configSettingsElmt.getChildren(CONFIG_SETTING_ELEMENT);
      for (Iterator i = configSettings.iterator(); i.hasNext(); ) {
        // Settings are resolved in document order, and each must itself be a ConfigSetting element
        // with its own className.
        csg.addConfigSetting(resolveXmlConfigSetting((Element) i.next()));
      }
    }

    Element childGroupsElmt = csgElement.getChild(CSGROUPS_ELEMENT);
    if (null != childGroupsElmt) {
      List childGroups = childGroupsElmt.getChildren(CSGROUP_ELEMENT);
      for (Iterator i = childGroups.iterator(); i.hasNext(); ) {
        // Nested groups are resolved by recursion, mirroring the CSGroups wrapper written by
        // toXmlCSGroup.
        csg.addCSGroup(resolveXmlCSGroup((Element) i.next()));
      }
    }

    // cacheState is called last, after every setting and child group has been added.
    csg.cacheState();

    return csg;
  }



  /**
   * Writes every property unconditionally except DisplayedValues and Help, which appear only when
   * they carry information.
   */
  private static Element toXmlConfigSetting(ConfigSetting configSetting) {
    Element element = new Element(CONFIG_SETTING_ELEMENT);
    element.setAttribute(CLASS_NAME_ATTRIBUTE, configSetting.getClass().getName());
    element.setAttribute(OBJECT_ID_ATTRIBUTE, configSetting.getId());
    element.setAttribute(CS_TYPE_ATTRIBUTE, configSetting.getType());
    element.setAttribute(VISIBILITY_ATTRIBUTE, configSetting.isVisible() ? BooleanConfigRestriction.TRUE : BooleanConfigRestriction.FALSE);
    element.setAttribute(LABEL_ATTRIBUTE, configSetting.getLabel());
    element.addContent(toXmlConfigRestriction(configSetting.getRestriction()));

    Element allowedValues = new Element(ALLOWED_VALUES_ELEMENT);
    String[] allowedValueIds = configSetting.getAllowedValues();
    String[] allowedValueLabels = configSetting.getAllowedValueLabels();
    // Ids and labels are paired by index, so getAllowedValueLabels must return at least as many
    // entries as getAllowedValues.
    for (int i = 0; i < allowedValueIds.length; i++) {
      Element allowedValue = new Element(ALLOWED_VALUE_ELEMENT);
      allowedValue.setAttribute(VALUE_ID_ATTRIBUTE, allowedValueIds[i]);
      allowedValue.setText(allowedValueLabels[i]);
      allowedValues.addContent(allowedValue);
    }
    element.addContent(allowedValues);

    String[] displayedValueIds = configSetting.getDisplayedValues();
    // DisplayedValues is written only when the displayed ids differ from the allowed ids in
    // content or order. For allowed [a,b,c], displayed [a,c] writes it and displayed [a,b,c] omits
    // it; on reading, an absent element means all allowed values are displayed.
    if (!(Arrays.asList(allowedValueIds).equals(Arrays.asList(displayedValueIds)))) {
      Element displayedValues = new Element(DISPLAYED_VALUES_ELEMENT);
      for (int i = 0; i < displayedValueIds.length; i++) {
        Element displayedValue = new Element(DISPLAYED_VALUE_ELEMENT);
        displayedValue.setText(displayedValueIds[i]);
        displayedValues.addContent(displayedValue);
      }
      element.addContent(displayedValues);
    }

    // SelectedValues is always written, even when the selection is empty.
    Element selectedValues = new Element(SELECTED_VALUES_ELEMENT);
    String[] selectedValueIds = configSetting.getSelectedValues();
    for (int i = 0; i < selectedValueIds.length; i++) {
      Element selectedValue = new Element(SELECTED_VALUE_ELEMENT);
      selectedValue.setText(selectedValueIds[i]);
      selectedValues.addContent(selectedValue);
    }
    element.addContent(selectedValues);

		String helpString = configSetting.getHelpString();
		if (null != helpString) {
			Element helpElmt = new Element("Help");
			helpElmt.setText(helpString);
			helpElmt.setAttribute("helpType", configSetting.getHelpType());
			element.addContent(helpElmt);
		}
    return toXmlCustomize(element, configSetting);
  }

  /**
   * Writes restrictionType, valueRequired as Boolean.toString text, and a RestrictionMessage
   * child, which resolveXmlConfigRestriction requires.
   */
  private static Element toXmlConfigRestriction(ConfigRestriction configRestriction) {
    Element element = new Element(CONFIG_RESTRICTION_ELEMENT);
    element.setAttribute(CLASS_NAME_ATTRIBUTE, configRestriction.getClass().getName());
    element.setAttribute(RESTRICTION_TYPE_ATTRIBUTE, configRestriction.getRestrictionType());
    element.setAttribute(VALUE_REQUIRED_ATTRIBUTE, Boolean.toString(configRestriction.valueRequired()));
    Element restrictionMsgElmt = new Element(RESTRICTION_MESSAGE_ELEMENT);
    restrictionMsgElmt.setText(configRestriction.getRestrictionMessage());
    element.addContent(restrictionMsgElmt);
    // Appends ListRestrictionType or RegularExpression for those restriction subtypes.
    return toXmlCustomize(element, configRestriction);
  }

  /**
   * ListConfigRestriction is checked first, so an object of both types gets only
   * ListRestrictionType; resolveXmlCustomize uses the same order.
   */
  private static Element toXmlCustomize(Element element, Object obj) {
    if (obj instanceof ListConfigRestriction) {
      Element listRestrictionTypeElmt = new Element(LIST_RESTRICTION_TYPE_ELEMENT);
      listRestrictionTypeElmt.setText(((ListConfigRestriction) obj).getSelectionRestriction());
      element.addContent(listRestrictionTypeElmt);
    } else if (obj instanceof TextConfigRestriction) {
      Element regExpElmt = new Element(REGEXP_ELEMENT);
      regExpElmt.setText(((TextConfigRestriction) obj).getRegularExpression());
      element.addContent(regExpElmt);
    }
    return element;
  }

	/**
	 * Acquires an instance of the given ConfigSetting class populated with the
	 * XML data using reflection
	 * 
	 * @return ConfigSetting subtype
	 * @param csElement
	 *            the ConfigSetting XML Element
	 */
	public static ConfigSetting resolveXmlConfigSetting(Element csElement) throws Exception {
		if (!csElement.getName().equals(CONFIG_SETTING_ELEMENT)) {
			throw new Exception("ConfigXMLizableUtils"
					+ ".resolveXmlConfigSetting: expected <" + CONFIG_SETTING_ELEMENT
					+ "> element; received <" + csElement.getName() + "> element.");
		}
		// The class must be a ConfigSetting subtype with an accessible no-argument constructor.
		Class csClass = loadXmlClass(csElement.getAttribute(CLASS_NAME_ATTRIBUTE).getValue(), ConfigSetting.class);
		ConfigSetting cs = (ConfigSetting) csClass.newInstance();

		cs.setId(csElement.getAttribute(OBJECT_ID_ATTRIBUTE).getValue());
		cs.setType(csElement.getAttribute(CS_TYPE_ATTRIBUTE).getValue());
		// Unlike the custom path, the isVisible attribute is required here; if it is absent,
		// getValue throws NullPointerException.
		String isVisible = csElement.getAttribute(VISIBILITY_ATTRIBUTE).getValue();
		cs.setVisibility(isVisible.equals(BooleanConfigRestriction.TRUE));
		cs.setLabel(csElement.getAttribute(LABEL_ATTRIBUTE).getValue());

		// safely restrict
		ConfigRestriction restriction = resolveXmlConfigRestriction(csElement
				.getChild(CONFIG_RESTRICTION_ELEMENT));
		// The restriction is set before the value lists are applied.
		cs.setRestriction(restriction);

		// safely allowed values
		Map allowedValuesMap = new HashMap();
    // Allowed values are applied before displayed and selected values, because both later filters
    // test membership in cs.getAllowedValues().
    Element allowedValuesElmt = csElement.getChild(ALLOWED_VALUES_ELEMENT);
    if (null != allowedValuesElmt) {
      List valueIds = new ArrayList();
      List valueStrings = new ArrayList();
      // handle key/value pairs
      List allowedValues = allowedValuesElmt.getChildren(ALLOWED_VALUE_ELEMENT);
      for (Iterator i = allowedValues.iterator(); i.hasNext(); ) {
        Element thisAllowedValue = (Element) i.next();
        String valueId = thisAllowedValue.getAttributeValue(VALUE_ID_ATTRIBUTE);
        String valueString = thisAllowedValue.getText();
        // Entries with a missing or blank valueId are dropped; ids are trimmed but labels are kept
        // as is. For example, ids " x ", "" and "y" yield ids [x,y] with their two labels.
        if (null != valueId && valueId.trim().length() > 0) {
          valueIds.add(valueId.trim());
          valueStrings.add(valueString);
        }
      }

      if (!valueIds.isEmpty()) {
        // The map holds a single entry that maps the id array to the label array.
        // setAllowedValuesMap is called only if at least one id survived.
        allowedValuesMap.put(valueIds.toArray(new String[0]), valueStrings.toArray(new String[0]));
        cs.setAllowedValuesMap(allowedValuesMap);
      }
    }
		// safely delimit displayed values
		if (!allowedValuesMap.isEmpty()) {
			// Runs only when allowed values were set. Displayed ids not among the allowed ones are
			// dropped, and if none survive the setting's displayed values are left untouched. When
			// the element is absent, every allowed value is displayed.
			Element displayedValuesElmt = csElement.getChild(DISPLAYED_VALUES_ELEMENT);
			if (null != displayedValuesElmt) {
				List displayedValueIds = new ArrayList();
				List displayedValues = displayedValuesElmt
						.getChildren(DISPLAYED_VALUE_ELEMENT);
				for (Iterator i = displayedValues.iterator(); i.hasNext();) {
					String valueId = ((Element) i.next()).getTextTrim();
					if (null != valueId
							&& Arrays.asList(cs.getAllowedValues()).contains(
									valueId)) {
						displayedValueIds.add(valueId);
					}
				}
				if (!displayedValueIds.isEmpty())
					cs.setDisplayedValues((String[]) displayedValueIds
							.toArray(new String[0]));
			} else {
				// if no displayed values are provided, show them all
				cs.setDisplayedValues(cs.getAllowedValues());
			}
		}

		// safely select values
		if (!allowedValuesMap.isEmpty()) {
			// The selection is filtered the same way. With allowed [a,b], selected [b,z] becomes
			// [b]; if no id survives or the element is absent, the selection is left as it was.
			Element selectedValuesElmt = csElement.getChild(SELECTED_VALUES_ELEMENT);
			if (null != selectedValuesElmt) {
				List selectedValueIds = new ArrayList();
				List selectedValues = selectedValuesElmt.getChildren(SELECTED_VALUE_ELEMENT);
				for (Iterator i = selectedValues.iterator(); i.hasNext();) {
					String valueId = ((Element) i.next()).getTextTrim();
					if (null != valueId && Arrays.asList(cs.getAllowedValues()).contains(valueId)) {
						selectedValueIds.add(valueId);
					}
				}
				if (!selectedValueIds.isEmpty())
					cs.setSelectedValues((String[]) selectedValueIds
							.toArray(new String[0]));
			}
		}

		// get help
		Element helpElmt = csElement.getChild("Help");
		// The help type is kept unless the attribute is present; the help text is always set from
		// the element.
		if (helpElmt != null) {
			String helpType = helpElmt.getAttributeValue("helpType");
			if (helpType != null) {
				cs.setHelpType(helpType);
			}
			cs.setHelpString(helpElmt.getText());
		}
		return cs;
	}

  /**
   * Precondition: a ConfigRestriction element with className and a RestrictionMessage child; a
   * missing message child throws NullPointerException. valueRequired defaults to FALSE when its
   * attribute is absent.
   */
  private static ConfigRestriction resolveXmlConfigRestriction(Element crElement) throws Exception {
    if (!crElement.getName().equals(CONFIG_RESTRICTION_ELEMENT)) {
      throw new Exception("ConfigXMLizableUtils" +
              ".resolveXmlConfigRestriction: expected <" + CONFIG_RESTRICTION_ELEMENT +
              "> element; received <" + crElement.getName() + "> element.");
    }

    Class crClass = loadXmlClass(crElement.getAttribute(CLASS_NAME_ATTRIBUTE).getValue(), ConfigRestriction.class);
    ConfigRestriction cr = (ConfigRestriction) crClass.newInstance();
    cr.setRestrictionMessage(crElement.getChild(RESTRICTION_MESSAGE_ELEMENT).getText());
    String valueRequired = (null == crElement.getAttribute(VALUE_REQUIRED_ATTRIBUTE) ?
         BooleanConfigRestriction.FALSE : crElement.getAttribute(VALUE_REQUIRED_ATTRIBUTE).getValue());
    cr.setValueRequired(valueRequired.equals(BooleanConfigRestriction.TRUE));

    return (ConfigRestriction) resolveXmlCustomize(crElement, cr);
  }

  /**
   * Class.forName is called with initialize set to false and this class's loader. An unknown name
   * throws ClassNotFoundException, and a class that is not a subtype of baseType throws a plain
   * Exception, for example java.lang.String with base ConfigSetting.
   */
  private static Class loadXmlClass(String className, Class baseType) throws Exception {
    Class cls = Class.forName(className, false, ConfigXMLizableUtils.class.getClassLoader());
    if (!baseType.isAssignableFrom(cls)) {
      throw new Exception("ConfigXMLizableUtils.loadXmlClass: class " + className +
              " is not a " + baseType.getName());
    }
    return cls;
  }

  /**
   * A list restriction needs a ListRestrictionType child and a text restriction a
   * RegularExpression child, or NullPointerException follows. The regular expression is set
   * together with the restriction message, which resolveXmlConfigRestriction assigns before
   * calling this method.
   */
  private static Object resolveXmlCustomize(Element element, Object obj) throws Exception {
    if (obj instanceof ListConfigRestriction) {
      ((ListConfigRestriction) obj).setSelectionRestriction(element.getChild("ListRestrictionType").getText());
    } else if (obj instanceof TextConfigRestriction) {
      TextConfigRestriction tcr = (TextConfigRestriction) obj;
      tcr.setRegularExpression(element.getChild(REGEXP_ELEMENT).getText(),
                               tcr.getRestrictionMessage());
      obj = tcr;
    }
    return obj;
  }

}
