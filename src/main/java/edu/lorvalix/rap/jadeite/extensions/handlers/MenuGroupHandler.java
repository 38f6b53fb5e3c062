/*
 * Builds menu groups from <MenuGroup> elements and can write them back out as XML. handleElement
 * checks for name, label and parentGroup, and resolves the parent from the JAM bucket unless it is
 * "none". It then attaches a new DataLayerViewGroup to that parent and registers the group by name
 * in the bucket and in the config. Each group is remembered with its parent's name in insertion
 * order, so getStateXml writes one self-closing MenuGroup element per group in the order handled.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class is a JadeiteHandler that can handle MenuGroup elements
 * thus allowing a user to provide their own menu to put custom layer groups
 * under
 */
public class MenuGroupHandler extends GroupHandler implements StateAwareJadeiteHandler{
	
	private final static String HELP_TEXT = 
		"<MenuGroup> element (optional, any number of these allowed.)\n\n" +
		"  Required attributes:\n\n" +
		"   name        = the name of the group (has to be unique)\n" +
		"   label       = the label to be used on the sub-menu in the GUI.\n" +
		"   parentGroup = the name of a menu group to act as the parent of this group. Use one of the default groups (GRIDS_MENU, FEATURES_MENU, or MAPS_MENU),\n" +
		"                 another MenuGroup defined here, or reference a special group that is used to build special menus in the application code.";
	
	// logger:
	public final static Logger _log = Logger.getLogger( MenuGroupHandler.class.getName() );
	//handled element names
	public final static String MENU_GROUP_ELEMENT = "MenuGroup";
	public final static String PARENT_NONE="none";
	/**
	 * Static, so every instance shares it; the static block below puts in the only entry,
	 * "MenuGroup".
	 */
	private static List<String> _handledElementNames = new ArrayList<String>();
	private Map<String, JadeiteHandler> _layerTypeToHandlerMap = new HashMap<String, JadeiteHandler>();
	static {
		_handledElementNames.add(MENU_GROUP_ELEMENT);
	}
	// handler attributes:
	public final static String GROUP_NAME_ATTR = "name";
	public final static String GROUP_LABEL_ATTR = "label";
	public final static String GROUP_PARENT_ATTR = "parentGroup";
	
	
	//For keeping track of all menus, for state-storing purposes
	private Map<DataLayerViewGroup, String> _menus = new LinkedHashMap<DataLayerViewGroup, String>();
	
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#getHandledElementNames()
	 */
	@Override
	public List<String> getHandledElementNames() {
		return _handledElementNames;
	}

    // jadeite handler interface impl:
    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#getXMLElementName()
	 */
	@Override
	public String getXMLElementName() {
		return "Handler";
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#handleElement(org.jdom.Element, edu.lorvalix.rap.jade.appcore.JAM, edu.lorvalix.rap.jadeite.appcore.JadeiteConfig)
	 */
	@Override
	public void handleElement(Element element, JAM jam, JadeiteConfig config)
			throws HandlerException {
		
		// Each missing attribute gets its own error; an empty value passes these checks.
		Attribute groupNameAttr = element.getAttribute(GROUP_NAME_ATTR);
		if (groupNameAttr == null) {
			throw new HandlerException("<MenuGroup> element requires a \"name\" attribute.");
		}
		
		String name = groupNameAttr.getValue();
		
		Attribute groupLabelAttr = element.getAttribute(GROUP_LABEL_ATTR);
		if (groupLabelAttr == null) {
			throw new HandlerException("<MenuGroup> element requires a \"label\" attribute.");
		}
		
		String label = groupLabelAttr.getValue();
		
		// stays null when the parent is "none"
		DataLayerViewGroup parent = null;
		
		Attribute groupParentAttr = element.getAttribute(GROUP_PARENT_ATTR);
		if (groupParentAttr == null) {
			throw new HandlerException("<MenuGroup> element requires a \"parentGroup\" attribute.");
		}
		
		String groupParentName = groupParentAttr.getValue();
		
		// The comparison is exact and case-sensitive, so "None" is treated as a group name to
		// resolve.
		if (!groupParentName.equals(PARENT_NONE)) {
		
			try {
				// The parent is resolved through the bucket; an InvalidXMLException and a null
				// result give the same error, while a referenced object that is not a
				// DataLayerViewGroup throws ClassCastException here.
				parent = (DataLayerViewGroup) ReferencedObjectUtils.resolveReferencedObject(element, GROUP_PARENT_ATTR, 
						jam.getBucket());
			} catch (InvalidXMLException e) {
				throw new HandlerException("<MenuGroup> element with name " + name + " specifies an invalid parent with name: \"" + groupParentName + "\" .");
			}
			
			if (parent == null) {
				throw new HandlerException("<MenuGroup> element with name " + name + " specifies an invalid parent with name: \"" + groupParentName + "\" .");
			}
		}
		
		DataLayerViewGroup dlvg = new DataLayerViewGroup();
		dlvg.setName(name);
		dlvg.setSubmenuLabel(label);
		// With parent "none" the group is attached nowhere and is only registered below.
		if (parent != null) {
			parent.addDataLayerViewGroup(dlvg);
		}
			
		// add to the jam's bucket
		jam.getBucket().put(name, dlvg);
		// The bucket entry replaces any earlier one under the same name, but _menus is keyed by
		// the group object, so both groups are still written by getStateXml.
		config.addMenuGroup(name, dlvg);
		
		
		//For state-storing purposes
		_menus.put(dlvg, groupParentName);
	}

	
	// Only the quote is escaped: configs are read through XMLUtils.replaceQuotedCharsWithEntityReferences, which escapes &, <, > and ' itself.
	private static String escapeAttr(String value) {
		// String.valueOf turns null into "null"; only double quotes are escaped, so a label such
		// as Say "hi" becomes Say &quot;hi&quot;.
		return String.valueOf(value).replace("\"", "&quot;");
	}

	@Override
	public String getStateXml() {
		
		StringBuilder menuBuilder = new StringBuilder();
		for (DataLayerViewGroup group : _menus.keySet()) {
			
			StringBuilder builder = new StringBuilder();
			
			builder.append("<MenuGroup ");
			
			builder.append(GROUP_NAME_ATTR + "=\"" + escapeAttr(group.getName()) + "\" ");
			builder.append(GROUP_LABEL_ATTR + "=\"" + escapeAttr(group.getSubmenuLabel()) + "\" ");
			// The parent is written as the original attribute text, including "none", rather than
			// taken from the resolved group.
			builder.append(GROUP_PARENT_ATTR + "=\"" + escapeAttr(_menus.get(group)) + "\" ");
			
			menuBuilder.append(builder.toString() + "/>\n");
		}
		// Empty string when no MenuGroup has been handled.
		return menuBuilder.toString();
		
	}




	
}
