package edu.lorvalix.rap.jade.util.viewConfig;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanel;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanelFactory;
import edu.lorvalix.rap.jade.view.legend.ColorScaleConfigPanel;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Utility methods and constants for reading and writing frequently-used
 * configuration queries and XML elements associated with DataLayerViews.
 * <p>
 * This isn't an adapter:  it's just a collection of utilities for reading
 * and writing XML configurations and opening configuration panels associated
 * with data layer views.
 * <p>
 * Note:  openDataLayerViewConfiguration builds its UI with Swing components.
 */
public class ViewConfigUtil
{

	private static final Logger	_log = Logger.getLogger(ViewConfigUtil.class.getName());
	
	/** The name of a boolean attribute used to set View visibility. */
	public static final String VISIBILITY_ATTR = "visible";
	
	/** The name of an element containing a view ID prefix. */
	public static final String VIEW_ID_PREFIX_ELMT = "ViewIdPrefix";
	
	/** The name of an element containing an arbitrary ID used to group 
	 *  other elements into a cross-DataLayerGroup ID Group. */
	public static final String GLOBAL_GROUP_ELMT = "GlobalGroup";
	
	/** The name of an elements containing config settings for 
	 *  view cell renderers and view sub-objects, associated with
	 *  more than one view in an XML configuration document.
	 */
	public static final String GLOBAL_CONFIG_SETTING_ELMT = "GlobalConfigSetting";
	
	/** The name of an element containing a visibility setting
	 *  for a list of DataLayerViews.
	 */
	public static final String VISIBILITY_SETTING_ELEM = "VisibilitySetting";
	
	/** A comma, for splitting comma-separated lists... */
	public static final String COMMA = ",";

	
	/**
   *  Utility for opening a JFrame containing a configuration panel and a DataLayerView's ColorScaleConfigPanel.
	 * 
	 * @param view The DataLayerView for which a configuration panel should be opened.
	 * @param dlConfigPanelFactory A factory for generating configuration panels.
	 * @param configBox A Box container for configuration panels.
	 * @param configFrame A JFrame, or null iff a JFrame should be created (otherwise, existing frame with content removed.)
	 * @param configFrameTitle Window title
	 * @return JFrame containing the configuration panel.
	 */
	public static JFrame openDataLayerViewConfiguration(DataLayerView view, 
														DataLayerConfigPanelFactory dlConfigPanelFactory, Box configBox, JFrame configFrame, String configFrameTitle)
    {
		// With no view, the supplied frame comes back unchanged, and it may be null. The box and
		// the frame are left untouched.
		if (view == null)
			return configFrame;
		
        // The box is reused across calls, so its old panels are cleared first. Without this, each
        // opening would stack another factory panel under the previous ones.
        configBox.removeAll();

		JPanel layerConfigTab = new JPanel();
		layerConfigTab.setName("Layer Configuration");
		layerConfigTab.setLayout(new FlowLayout());
        
        // The configuration box is added directly, without a scroll pane.
        
        configBox.setAlignmentX(0.0f);
        // The box goes into the tab while still empty. The factory panel is added to it only at
        // the end, after the frame is assembled.
        layerConfigTab.add(configBox);
        
        // Note that Factories will always get createDataLayerConfigPanel messages, regardless of whether the DLV has a layer.
        // It's up to the Factory to return a valid panel (or null).
        
        ColorScaleConfigPanel colorScaleConfigPanel = new ColorScaleConfigPanel(view);
        // JTabbedPane.add(Component) takes the tab title from the component's name, so these
        // setName calls set the tab labels.
        colorScaleConfigPanel.setName("Color Scale");
        
        JTabbedPane tabs = new JTabbedPane (SwingConstants.TOP);
		tabs.add(layerConfigTab);
        
        // The color scale tab appears only when the panel reports itself enabled. The layer tab is
        // always present.
        if (colorScaleConfigPanel.isEnabled())
        	tabs.add(colorScaleConfigPanel);

        // An existing frame is reused with its content cleared, so only the new tabs show. This
        // method never packs the frame or makes it visible.
        if (configFrame != null)
        {
        	if (configFrame.getContentPane() != null)
        		configFrame.getContentPane().removeAll();
        }
        else
        	configFrame = new JFrame();
        
        configFrame.getContentPane().add(tabs);
        // The display name goes into the title only when the view has a data layer.
        if (view.getDataLayer() != null)
        	configFrame.setTitle(configFrameTitle + " for " + view.getDisplayName());
        else
        	// A DataLayerView may have a null DataLayer.
        	configFrame.setTitle(configFrameTitle);
        
        // With no factory, or a factory that returns null, the layer tab holds just the empty box.
        if (dlConfigPanelFactory != null)
        {
        	DataLayerConfigPanel dlConfigPanel = dlConfigPanelFactory.createDataLayerConfigPanel(view);
        	if (dlConfigPanel != null)
        	{
        		dlConfigPanel.setAlignmentX(0.0f);	// 0 = align to left; 1 = align to right.
        		configBox.add(dlConfigPanel);
        	}
        }
        return configFrame;
    }

	/**
	 * Resolve GlobalGroup elements' data into groupIdsToViewIdPrefixes.  (The view Id Lists represented by the group IDs 
	 * may be those string representations of view Id prefix group names referenced in the XMLeElement argument.)
	 * 
	 * @param element XMLElement for configuration tree of which a GlobalGroup element is a part of.
	 * @param groupIdsToViewIdPrefixes Map of GlobalGroup element IDs (Object String) vs. a list of view Id prefixes (Object String List).
	 */
	public static void resolveGlobalGroups(Element element, Map<String, List<String>> groupIdsToViewIdPrefixes)
	{
		List<Element> globalGroupsElems = element.getChildren(GLOBAL_GROUP_ELMT);
		for (Element globalGroupsElem: globalGroupsElems)
		{
			// Each GlobalGroup needs an "id" attribute. Without one, getAttribute returns null and
			// this line throws a NullPointerException.
			String globalGroupId = globalGroupsElem.getAttribute("id").getValue(); 
			List viewIdPrefixElmts = globalGroupsElem.getChildren(VIEW_ID_PREFIX_ELMT);
			for (Object viewIdPrefixElmt: viewIdPrefixElmts)
			{
				String viewIdPrefix = ((Element) viewIdPrefixElmt).getText();
				// Prefixes are appended in document order to any list already in the map. Repeated
				// group IDs merge into one list, and duplicate prefixes are kept.
				List<String> prefixList = groupIdsToViewIdPrefixes.get(globalGroupId);
				if (null == prefixList)
					prefixList = new ArrayList<String>();
				prefixList.add(viewIdPrefix);
				groupIdsToViewIdPrefixes.put(globalGroupId, prefixList);
		    }		
		}
	}

	/**
	 * Write out a Map of GroupIDs vs. lists of ViewId prefixes as a set of GlobalGroup Elements.
	 * 
	 * @param element Element in an XML document to receive write-out of a set of GlobalGroup element(s).
	 * @param groupIdsToViewIdPrefixes Map of GroupIDs vs. lists of ViewId prefixes that should be written to XML as a set of GlobalGroup Elements.
	 */
	public static void toXMLGlobalGroups(Element element, Map<String, List<String>> groupIdsToViewIdPrefixes)
	{
		// Each map entry becomes one GlobalGroup holding its prefixes in list order, which is the
		// shape resolveGlobalGroups reads back. Group order follows the map's iteration order.
		for (Map.Entry<String, List<String>> entry : groupIdsToViewIdPrefixes.entrySet())
		{
		    Map.Entry mapEntry = (Map.Entry) entry;
		    String groupId = (String) mapEntry.getKey();
			List prefixList = (List) mapEntry.getValue();
			Element globalGroupElmt = new Element(ViewConfigUtil.GLOBAL_GROUP_ELMT);
			globalGroupElmt.setAttribute("id", groupId);
			for (Object prefix: prefixList)
			{
				Element prefixElmt = new Element(ViewConfigUtil.VIEW_ID_PREFIX_ELMT);
				prefixElmt.setText((String) prefix);
				globalGroupElmt.addContent(prefixElmt);
			}
			element.addContent(globalGroupElmt);
		}
	}

	/**
	 * Utility for resolving GlobalConfigSettings from config XML.
	 * 
	 * @param element XMLElement for the documentElement of a configuration tree that will be searched 
	 * for GlobalConfigSetting XMLElements.
	 * @param viewIds2CSelmts Map of view IDs vs. Custom Configuration Settings elements, that will receive a new set of 
	 * Custom Configuration Settings elements initialized from the supplied by the supplied root XMLElement.
	 * @throws InvalidXMLException if GlobalConfigSetting XML doesn't meet requirements or is ambiguous
	 */
	public static void resolveGlobalConfigSettings(Element element, Map<String, List<Element>> viewIds2CSelmts) 
	throws InvalidXMLException
	{
		List<Element> globalCSElmts = element.getChildren(GLOBAL_CONFIG_SETTING_ELMT);
		for (Element globalCSElmt: globalCSElmts)
		{
			Element customCSElmt = JadeXMLUtils.getReqdChildElement(globalCSElmt, "CustomConfigSettings");
			Element viewsListElmt = JadeXMLUtils.getReqdChildElement(globalCSElmt, "DataLayerViews");
			String commaSeparatedViewsList = viewsListElmt.getText().trim();
			// Spaces around the commas are dropped by the trim below. For example, "a, b" yields
			// the IDs "a" and "b".
			String[] viewIds = commaSeparatedViewsList.split(ViewConfigUtil.COMMA);

		    for (String viewId: viewIds)
			{
		    	String thisViewId = viewId.trim();
				List<Element> customCSElmtList;
				if (viewIds2CSelmts.containsKey(thisViewId))
					customCSElmtList = viewIds2CSelmts.get(thisViewId);
				else
				{
					customCSElmtList = new ArrayList<Element>();
				}
				// The same CustomConfigSettings element object is shared by every view ID in the
				// list. A view listed in several settings collects them in document order.
				customCSElmtList.add(customCSElmt);
				viewIds2CSelmts.put(thisViewId, customCSElmtList);
			}
		}
	}

	/**
	 * Assign Custom Configuration Settings elements to views.
	 * 
	 * @param view DataLayerView that should be updated with Custom Configuration Settings from
	 * a source Map.
	 * @param viewIds2CSelmts a Map of view IDs vs. Custom Configuration Settings elements.
	 * @param onlyUpdateCSGroup Whether only the CustomConfigSettings used for this kind of view
	 * should be updated.  Passed to DataLayerView.resolveCustomXmlCSGroup to set this behavior.
	 */
	public static void assignConfigSettings(DataLayerView view, Map<String, List<Element>> viewIds2CSelmts, boolean onlyUpdateCSGroup)
	{
        if (viewIds2CSelmts.isEmpty())
        	return;

        // remove consumes the entry, so a view's settings are applied at most once. Entries left
        // in the map afterward belong to IDs that matched no view.
        List customCSElmts = viewIds2CSelmts.remove(view.getId());
		if ((customCSElmts == null) || customCSElmts.isEmpty())
			return;
		
		for (Object customCSElmt: customCSElmts)
		{
			// Each element is tried on its own, so one failing setting is logged and the rest are
			// still applied.
			try
			{
	    		view.resolveCustomXmlCSGroup((Element) customCSElmt, onlyUpdateCSGroup);
			}
			catch (Exception exc)
			{
				LoggerUtils.logStackTrace(_log, exc);
			}
		}
	}

	/**
	 * Serialize a set of Custom Configuration Settings as a GlobalConfigSetting element.
	 * 
	 * @param element Element in an XML document to receive write-out of the GlobalConfigSetting element.
	 * @param viewIds2CSelmts Map of view IDs vs. Custom Configuration Settings elements that should be 
	 * written to XML as a GlobalConfigSetting Element.
	 */
	public static void toXMLGlobalConfigSettings(Element element, Map<String, List<Element>> viewIds2CSelmts)
	{
		// An empty map writes no GlobalConfigSetting element at all.
		if (viewIds2CSelmts.entrySet().isEmpty())
			return;	// Nothing to write

		// Each settings element of each entry gets its own GlobalConfigSetting, holding that
		// settings element followed by a DataLayerViews element naming that single view ID.
		for (Map.Entry<String, List<Element>> entry : viewIds2CSelmts.entrySet())
		{
		    Map.Entry mapEntry = (Map.Entry) entry;
		    String dlvId = (String) mapEntry.getKey();
			List<Element> csList = (List<Element>) mapEntry.getValue();
			for (Element csElem: csList)
			{
				// A copy is added, since one settings element may be shared by several view IDs and
				// JDOM will not add an element that already has a parent.
				Element globalCSElem = new Element(GLOBAL_CONFIG_SETTING_ELMT);
				globalCSElem.addContent((Element) csElem.clone());
				Element dlvIdElem = new Element("DataLayerViews");
				dlvIdElem.setText(dlvId);
				globalCSElem.addContent(dlvIdElem);
				element.addContent(globalCSElem);
			}
		}
	}

	/**
	 * Resolve ViewVisibilitySetting elements from a configuration file.
	 * 
	 * @param element Root element in the tree that will be searched.
	 * @param viewIds2Visibility Map of view Ids vs. visibility — updated
	 * from element content. 
	 * @throws Exception if visibility setting is seen twice for a View, or
	 * if required XMLElements or their required content is missing.
	 */
	public static void resolveViewVisibilitySettings(Element element, 
			Map<String, Boolean> viewIds2Visibility) throws Exception
	{
		List<Element> visibilityElmts = element.getChildren(VISIBILITY_SETTING_ELEM);
		for (Element visibilityElmt: visibilityElmts)
		{
			Attribute visAttr = JadeXMLUtils.getReqdAttribute(visibilityElmt, VISIBILITY_ATTR);
			// A value JDOM cannot read as a boolean throws here.
			boolean visibilitySetting = visAttr.getBooleanValue();

			Element viewsListElmt = JadeXMLUtils.getReqdChildElement(visibilityElmt, "DataLayerViews");
			String commaSeparatedViewsList = viewsListElmt.getText().trim();
			
			String[] viewIds = commaSeparatedViewsList.split(ViewConfigUtil.COMMA);
					
			for (String viewId: viewIds)
			{
				String thisViewId = viewId.trim();
				// An ID may appear only once across all VisibilitySetting elements. IDs already in
				// the map from earlier calls count as well.
				if (viewIds2Visibility.containsKey(thisViewId))
					throw new edu.lorvalix.rap.jade.appcore.InvalidXMLException("View with id " + thisViewId + " may only have a single visibility setting");
				viewIds2Visibility.put(thisViewId, visibilitySetting);
			}
		}
	}

}
