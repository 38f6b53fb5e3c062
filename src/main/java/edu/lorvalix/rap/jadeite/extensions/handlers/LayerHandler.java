package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.ComponentDLVGrpControl;
import edu.lorvalix.rap.jade.view.DLVGroupControl;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Handles the XML expressed for layers defined in the XML elements. Each Layer element is passed on to the
 * handler registered for its layer type.
 *
 * Extension developers should create subclasses of this class and override handleElement(). This will allow the 
 * helper methods of this class to be used by those subclasses.
 */
public class LayerHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler
{
 
  // finals
  private static final String HELP_TEXT =  "<Layer> element (optional, any number of \"type\" definitions allowed, as described below).\n\n" +
    "  Required attributes:\n" +
    "   vis        = whether the layer should be on or off when the application starts\n" +
    "   type       = the datatype of this layer (e.g., MDV, MDVWIND, MDVTOPO, CIDDMAP, SYMPROD)\n" +
    "                This determines which other configuration attributes are valid, as documented below.\n" +
    "   name       = the name shown in the display\n\n " +
    "Optional attributes:\n" +
    "   menuGroup        = the name of a group to add this layer to, defining where the layer shows up in the menus. By default\n" +
    "                      layers are added to a default group based on their type (example: MDV layers are added to GRIDS_MENU).\n" +
    "                      Specifying a different membership or menuGroup=\"none\" overrides the default behavior.\n" +
    "   menuName         = the name shown in the menu.  By default, the display name is used.\n" +
    "   visibilityGroups = the name of a group or groups that will control the visibility of the layer. By default layers may be added to\n" +
    "                      a group based on their type (example: MDV layers are added to the exclusive GRIDS_EXCLUSIVE visibility group\n" +
    "                      that maintains a maximum of one visible layer within the group). Layers are not required to be in a\n" +
    "                      visibility group. Multiple visibility groups may be specified by separating the list of names with commas.\n" +
    "   opacity          = the level of opacity (0.0 to 1.0) for the layer. (defaults to 1.0 - completely opaque)\n\n" +
    " Notes:\n" +
    "  - Layers are rendered in the same order in which they are defined. First layer is on bottom, last layer on top";
  public static final Logger _log = Logger.getLogger(LayerHandler.class.getName());
  public static final String LAYER_ELEMENT = "Layer";
  public static final String LAYER_TYPE_ATTR = "type";
  
  
  //member variables
  private static List<String> _handledElementNames = new ArrayList();
  
  // contains mapping of layer type to the handler that will handle a layer of that type
  private Map<String, JadeiteHandler> _layerTypeToHandlerMap = new LinkedHashMap();
  
  // protected static so they are shared by all layer handlers
  protected static JadeiteConfig _config;
  /**
   * Shared by all LayerHandler instances and set only after a delegated handleElement succeeds.
   * getCommonXml reads _config, so at least one Layer element must have been handled before state
   * XML is built.
   */
  protected static JAM _jam;
  
  // attribute names used when handling Layer elements
  public static final String VIS_ATTR = "vis";  
  public static final String NAME_ATTR = "name";
  public static final String MENU_GROUP_ATTR = "menuGroup";
  public static final String MENU_NAME_ATTR = "menuName";
  public static final String VISIBILITY_GROUPS_ATTR = "visibilityGroups";
  public static final String SPECIAL_GROUPS_ATTR = "specialGroups";
  public static final String OPACITY_ATTR = "opacity";
  public static final String MULTIPLE_GROUPS_DELIM = ", ";
  
  
  static
  {
    _handledElementNames.add(LAYER_ELEMENT);    
  }

  
  public List<String> getHandledElementNames() {
    return _handledElementNames;
  }

  
  public String getHelpText() {
    
    StringBuffer helpText = new StringBuffer(HELP_TEXT);
    helpText.append("\n\nAllowable values of the \"" + LAYER_TYPE_ATTR + "\" attribute and associated additional attributes:\n--------------\n");
    // Appends each registered type handler's help in registration order. An empty help string
    // still adds a line separator.
    for (JadeiteHandler layerHandler : _layerTypeToHandlerMap.values()) {
      helpText.append(System.lineSeparator());
      helpText.append(layerHandler.getHelpText());
    }
    return helpText.toString();
    
  }

  
  public String getXMLElementName() {
    return "Handler";
  }

  
  public void handleElement(Element element, JAM jam, JadeiteConfig config) throws HandlerException
  {  
    Attribute layerTypeAttr = element.getAttribute(LAYER_TYPE_ATTR);
    if (null == layerTypeAttr) {
      throw new HandlerException("<" + LAYER_ELEMENT + "> element requires a \"" + LAYER_TYPE_ATTR + "\" attribute." + 
    		                         " Its value must be one of the following: " +
                                  Arrays.toString(_layerTypeToHandlerMap.keySet().toArray()));
    }
   
    // Lookup is exact and case-sensitive against the type values registered in initFromXML.
    JadeiteHandler handler = _layerTypeToHandlerMap.get(layerTypeAttr.getValue());
    if (null == handler) {
      throw new HandlerException("<" + LAYER_ELEMENT +"> element requires a " + 
          LAYER_TYPE_ATTR + " attribute value of one of the following: " + 
          Arrays.toString(_layerTypeToHandlerMap.keySet().toArray()) + ". The invalid value found was \"" + layerTypeAttr.getValue() + "\".");
    }
    
    // turn over work to the handler registered for this layer type
    try
    {
      handler.handleElement(element, jam, config);
    }
    catch (HandlerException he)
    {
      // Only the delegated exception's message is carried into the new HandlerException.
      throw new HandlerException("<" + LAYER_ELEMENT  + "> element received an Exception because: \n" + he.getMessage());
    }

    // capture the config
    _config = config;
    _jam = jam;

  }
  
  
  /**
   * Looks for a "vis" attribute whose value is either "true" or "on" (ignores differentiating case).
   * If neither is true, we assume the value should be false.
   *
   * @param view the view to act on
   * @param layerElement the element to parse
   */
  protected void setVisibility(DataLayerView view, Element layerElement) throws HandlerException
  {
    if (null == view)
    {
        return;
    }
    
    String visString = layerElement.getAttributeValue(VIS_ATTR);
    if (visString == null)
    {
        // Any value other than "true" or "on" (ignoring case), such as "off", "false" or "yes",
        // makes the view invisible. Only a missing attribute is an error.
        throw new HandlerException("vis attribute required for Layer named '" + layerElement.getAttribute(NAME_ATTR).getValue() + "'");
    }
    
    boolean vis = (visString != null &&
                  (visString.equalsIgnoreCase("true") ||
                   visString.equalsIgnoreCase("on")));
    view.setVisible(vis);
  }

  
  /**
   * Reads an opacity attribute off the layer element.  Sets it on the view, if present.
   *
   * @param view the view to act on
   * @param layerElement the element to parse
   */
  protected void setOpacity(DataLayerView view, Element layerElement) throws HandlerException
  {
    if (null == view)
    {
        return;
    }

    String opacityStr = HandlerUtils.getDoubleAttributeString(layerElement, OPACITY_ATTR, false);
    // A null string means no opacity attribute was given, and the view's current alpha is left
    // unchanged.
    if (null == opacityStr) {
      return;
    }
    
    float opacity = Float.parseFloat(opacityStr);
    // The bounds are inclusive: 0.0 and 1.0 are accepted, 1.01 is rejected.
    if (opacity < 0.0 || opacity > 1.0)
    {
        throw new HandlerException("Attribute " + OPACITY_ATTR + " must be >= 0.0 and <= 1.0. Found '" + opacity + "' in Layer named '" + layerElement.getAttribute(NAME_ATTR).getValue() + "'");
    }
    view.setAlpha(opacity);
  }

  
  /**
   * Adds the view to its menu group, its visibility groups, and special groups (if configured).
   *
   * @param view data layer view
   * @param layerElement layer element
   * @param bucket properties bucket
   * @param config jade config
   * @param defaultMenuGroup default menu group
   * @param defaultVisibilityGroup default visibility group
   */
  protected void manageGroups(
                               DataLayerView view,
                               Element layerElement,
                               Map bucket,
                               JadeiteConfig config,
                               String defaultMenuGroup,
                               String defaultVisibilityGroup) throws HandlerException
  {
    if (null == view)
    {
        return;
    }

    // The menu group is resolved first because visibility-group handling may copy a control onto
    // it. A null menu group disables that copy.
    DataLayerViewGroup menuGroup = manageMenuGroup(view, layerElement, bucket, config, defaultMenuGroup);
    manageVisibilityGroups(view, layerElement, bucket, config, defaultVisibilityGroup, menuGroup);
    manageSpecialGroups(view, layerElement, bucket, config);
  }

  
  /**
   * Adds the view to a menu group, if configured. If not, the default is used.
   *
   * @param view data layer view
   * @param layerElement layer element
   * @param bucket job properties bucket
   * @param config jade config
   * @param defaultMenuGroup default menu group
   */
  private DataLayerViewGroup manageMenuGroup(DataLayerView view, Element layerElement, Map bucket, JadeiteConfig config, String defaultMenuGroup) throws HandlerException
  {
      String groupString = layerElement.getAttributeValue(MENU_GROUP_ATTR);
      // An absent menuGroup attribute uses the type's default menu group and also marks the data
      // layer selectable. An explicit group does not set selectable.
      if (groupString == null)
      {
          config.addViewToDefaultMenuGroup(view, defaultMenuGroup);
          view.getDataLayer().setSelectable(true);
          return null;
      }
      // "none" skips menu membership entirely and returns null.
      if (groupString.equals("none")) //sentinel value for this handler
      {
          return null;
      }
      // The group name must already be bound in the bucket to a DataLayerViewGroup. Anything else,
      // including a missing name, is an error.
      Object obj = bucket.get( groupString );
      if ( obj instanceof DataLayerViewGroup )
      {
          DataLayerViewGroup dlvg = (DataLayerViewGroup)obj;
          dlvg.addDataLayerView(view);
          return dlvg;
      }
      else
      {
          throw new HandlerException("<" + LAYER_ELEMENT + "> element: " +layerElement.toString() + " specifies an invalid group with name: \"" + groupString + "\" .");
      }
  }

    /**
     * Adds the view to every visibility group it is configured to be a member of. Note that views may be members of multiple
     * visibility groups. If no visibility group is configured for the view, it is added to the default group.
     *
     * @param view data layer view
     * @param layerElement layer element
     * @param bucket job properties bucket
     * @param config jade config
     * @param defaultVisibilityGroup default visibility group
     * @param menuGroup the control in the menu group may be set
     */
    private void manageVisibilityGroups(DataLayerView view, Element layerElement, Map bucket, JadeiteConfig config, String defaultVisibilityGroup, DataLayerViewGroup menuGroup) throws HandlerException
    {
        String groupsString = layerElement.getAttributeValue(VISIBILITY_GROUPS_ATTR);
        if (groupsString == null)
        {
            // An absent attribute puts the view in the type's default visibility group. "none"
            // inside the list, by contrast, just skips that token.
            config.addViewToDefaultVisibilityGroup(view, defaultVisibilityGroup);
            return;
        }

        // StringTokenizer treats each character of ", " as a separate delimiter and collapses runs
        // of them. For example, "A, B,C D" yields A, B, C and D, so group names cannot contain
        // spaces or commas.
        StringTokenizer groupsTokenizer = new StringTokenizer(groupsString, MULTIPLE_GROUPS_DELIM);
        while (groupsTokenizer.hasMoreTokens())
        {
            String thisGroupString = groupsTokenizer.nextToken();
            if (thisGroupString.equals("none")) //sentinel value for this handler
            {
                continue;
            }
            Object obj = bucket.get(thisGroupString);
            if (!(obj instanceof DataLayerViewGroup))
            {
                throw new HandlerException("<" + LAYER_ELEMENT + "> element: " +layerElement.toString() + " specifies an invalid visibility group with name: \"" + thisGroupString + "\" .");
            }

            DataLayerViewGroup dlvg = (DataLayerViewGroup) obj;
            dlvg.addDataLayerView(view);

            // this is hacked to set the menu group default control to the same as the visibility group could use a refactoring someday
            DLVGroupControl control = dlvg.getControl();
            // If several listed groups carry a ComponentDLVGrpControl, the menu group ends up with
            // the control of the last one.
            if (control != null &&
                control instanceof ComponentDLVGrpControl &&
                menuGroup != null)
            {
                menuGroup.setControl( control );
            }

        }
    }

    
    /**
     * Adds the view to any special groups for it.
     *
     * @param view data layer view
     * @param layerElement layer element
     * @param bucket job bucket
     * @param config jade config
     */
    private void manageSpecialGroups(DataLayerView view, Element layerElement, Map bucket, JadeiteConfig config) throws HandlerException
    {
        String groupsString = layerElement.getAttributeValue(SPECIAL_GROUPS_ATTR);
        // Unlike menu and visibility groups, a missing attribute adds no default membership.
        if (groupsString == null)
        {
            return;
        }

        //do not consider default special groups, even if there are any

        StringTokenizer groupsTokenizer = new StringTokenizer(groupsString, MULTIPLE_GROUPS_DELIM);
        while (groupsTokenizer.hasMoreTokens())
        {
            String thisGroupString = groupsTokenizer.nextToken();
            if (thisGroupString.equals("none")) //sentinel value for this handler
            {
                continue;
            }
            Object obj = bucket.get(thisGroupString);
            if (!(obj instanceof DataLayerViewGroup))
            {
                throw new HandlerException("<" + LAYER_ELEMENT + "> element: " +layerElement.toString() + " specifies an invalid special group with name: \"" + thisGroupString + "\" .");
            }
            
            DataLayerViewGroup dlvg = (DataLayerViewGroup)obj;
            dlvg.addDataLayerView(view);
        }
    }

  
  /**
   * Reads the name attribute off the layer element.
   *
   * @param layerElement layer element
   */
  protected String parseName(Element layerElement) throws HandlerException
  {
      String name = layerElement.getAttributeValue(NAME_ATTR);
      if (name == null)
      {
          throw new HandlerException("name attribute required for element: "+layerElement.toString());
      }
      return name;
  }
  

  /**
   * Reads the menu name attribute off the layer element.
   *
   * @param layerElement layer element
   */
  protected String parseMenuName(Element layerElement) throws HandlerException
  {
      String menu_name = layerElement.getAttributeValue(MENU_NAME_ATTR);
      // May be null. Callers keep the display name as the menu name in that case.
      return menu_name;
  }
  
  
  /**
   * Initializes from the element, then stores each child element that has a type attribute
   * as the handler for that layer type.
   * 
   * @param element the XML element to process
   * @param bucket the bucket
   */
  public void initFromXML( Element element, Map bucket ) throws Exception
  {
    super.initFromXML(element, bucket);

    // Only children with a type attribute become layer-type handlers. A repeated type replaces the
    // earlier handler but keeps its original position in the map.
    List<Element> childElements = element.getChildren();
    
    for (Element child : childElements) {
      String value = child.getAttributeValue(LAYER_TYPE_ATTR);
      if (null != value ) {
        JadeiteHandler handler = (JadeiteHandler) JadeXMLUtils.getObjectOfClass(child, bucket, JadeiteHandler.class, element);
        if (null != handler) {
          _layerTypeToHandlerMap.put(value, handler);
        }
      }
    }

  }
  
  
  /**
   * Returns the state of this element.
   * @return the state of this element
   */
  public String getStateXml() {
    StringBuilder builder = new StringBuilder();
    for (String type: _layerTypeToHandlerMap.keySet()) {
      // Every registered type handler must be a LayerHandler, or this cast throws
      // ClassCastException.
      LayerHandler handler = (LayerHandler) _layerTypeToHandlerMap.get(type);
      builder.append(handler.getXmlForLayers(type));
    }
    return builder.toString();
  }  

  /**
   * Gets the state of the layer for this type of handler. Subclasses should override for this
   * to do something
   * 
   * @return the state XML for the layer for this type of handler
   */
  public String getXmlForLayers (String type) {
    _log.warning("State XML for layer type '" + type + "' not yet implemented.");
    return "";
  }
  
  
  
  /**
   * Builds the XML that is in common for all layer types
   * 
   * @param layer the DataLayer
   * @return the common XML
   */
  protected String getCommonXml(String type, DataLayer layer, DataLayerView view) {
    StringBuilder builder = new StringBuilder();
    
    builder.append("<" + LAYER_ELEMENT + " ");
    builder.append(LAYER_TYPE_ATTR + "=\"" + type + "\" ");
    builder.append(NAME_ATTR + "=\"" +  escapeAttr(layer.getDisplayName()) + "\" ");
    // Visibility is written as "on" or "off", which setVisibility reads back as visible or hidden.
    builder.append(VIS_ATTR + "=\"" + (view.isVisible() ? "on" : "off") + "\" ");
    
    // A view in no menu group is written as "none", which manageMenuGroup reads back as no menu
    // membership rather than the default group.
    List<String> menuGroups = getGroups (view, _config.getMenuGroups());
    if (menuGroups.size() != 0) {
      builder.append(MENU_GROUP_ATTR + "=\"");
      for (int i=0; i < menuGroups.size(); i++) {
        builder.append(menuGroups.get(i));
        if (i < menuGroups.size() - 1)
          builder.append(MULTIPLE_GROUPS_DELIM);
      }
      builder.append("\" ");
    }
    else {
      builder.append(MENU_GROUP_ATTR + "=\"none\" ");
    }
    
    List<String> visibilityGroups = getGroups (view, _config.getVisibilityGroups());
    if (visibilityGroups.size() != 0) {
      builder.append(VISIBILITY_GROUPS_ATTR + "=\"");
      for (int i=0; i < visibilityGroups.size(); i++) {
        builder.append(visibilityGroups.get(i));
        if (i < visibilityGroups.size() - 1)
          builder.append(MULTIPLE_GROUPS_DELIM);
      }
      builder.append("\" ");
    }
    else {
      builder.append(VISIBILITY_GROUPS_ATTR + "=\"none\" ");
    }
    
    return builder.toString();
  }
  
  
  /**
   * Collects the names of every group in the map that contains the view. Order follows the map's
   * iteration order.
   */
  private List<String> getGroups(DataLayerView view, Map<DataLayerViewGroup, String> groupMap) {
    List<String> groups = new ArrayList();
    for (DataLayerViewGroup dlvg : groupMap.keySet()) {
      if (dlvg.contains(view)) {
        groups.add(groupMap.get(dlvg));
      } 
    }
    return groups;
  }

  /**
   * Escapes only the double quote, which would end the attribute value: configs are read through
   * XMLUtils.replaceQuotedCharsWithEntityReferences, which escapes the other special characters itself.
   */
  private static String escapeAttr(String s) {
    if (s == null) {
      return null;
    }
    return s.replace("\"", "&quot;");
  }

}
