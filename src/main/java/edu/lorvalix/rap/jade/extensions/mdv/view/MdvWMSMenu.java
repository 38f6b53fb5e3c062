package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.SubLayersCapable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.SubLayersListener;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.widget.DataLayerViewVisibilityCheckBoxMenuItem;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class holds information about the MDV WMS view menu.  It reconstructs a <code>JMenu</code> with each
 * menu item corresponding to a selectable capabilities layers for the WMS dataLayers so that the user
 * can select the capabilities layers/sub-layers to be displayed from the menu
 *
 */
public class MdvWMSMenu extends JadeXMLizableImpl  implements SubLayersListener {
    private static final Logger _log = Logger.getLogger(MdvWMSMenu.class.getName());
    
    /** id of the JAM this selector belongs to */
    private String _jamId = null;
    /** id of this view */
    private String _id = "";
    private boolean _createOnLoad = true;
    
    /** Item listener for WMS menu items*/
    private WMSItemListener _myWmsItemListener = new WMSItemListener();
    /** JMenu created from input XML */
    private JMenu _menu = new JMenu();
    // XML attributes and elements
    /** The element name which begins the WMS part of the viewList */
    public static final String WMS_MENU_ELEMENT = "WMSMenu";
    public static final String WMS_MENU_ITEM_ELEMENT = "WMSMenuItem";
    public static final String WMS_MENU_TITLE_ELEMENT = "WMSMenuTitle";
    public static final String WMS_SEPARATOR = "WMSSeparator";
    public static final String WMS_CAPABILITIES_LIST_ATTR = "wmsCapabilitiesLayersName";
    public static final String WMS_LAYER_ID_ATTR = "wmsLayerId";
    public static final String WMS_MENU_ITEM_DISPLAY_NAME_ATTR = "displayName";
    public static final String WMS_MENU_ITEM_DATA_LAYER_VIEW_ID_ATTR = "dataLayerViewId";
    /**
     * Keyed by menu item display name. The item listener looks entries up by the checkbox text, so
     * two WMS items with the same display name share, and overwrite, one entry.
     */
    public Map<String, LayerInfo> _layersMap = new HashMap<String, LayerInfo>();
    /**
     * Data layer id mapped to every checkbox that controls sublayers of that layer, in XML order.
     */
    private Map<String, List<JCheckBoxMenuItem>> _layerIdToMenuItems = new HashMap<String, List<JCheckBoxMenuItem>>();
    // maps a data layer id to its capabilities layer names:
    public Map<String, ArrayList<String>> _dlviewToMenu = new HashMap<String, ArrayList<String>>();
    
    
    public Map<String, LayerInfo> getLayersMap(){
        return _layersMap;
    }
    
    public void setMenuTitle(String title){
        _menu.setText(title);
    }
    /**
     * @return menu
     */
    public JMenu getMenu(){
        return _menu;
    }
    /**
     * Get the WMS Menu Items for a given DataLayer id
     * @param id the DataLayer id
     * @return the list of menu items for the associated menu
     */
    public List<JCheckBoxMenuItem> getMenuItems(String id){
        // Returns null for an id that has no WMS menu items.
        return _layerIdToMenuItems.get(id);
    }
    /**
     * Returns the name of this element during xml file parsing.
     * 
     * @return  WMS_MENU_ELEMENT ie "WMSMenu"
     */
    public String getXMLElementName() {
        return WMS_MENU_ELEMENT;
    }
    /**
     * Validates that referenced elements exist.
     * 
     * @param       rootElem  The root element (within the WMSMenu (MdvWMSMenu) tag) to be resolved.  
     *              It also holds a list of the final children and other data.
     * @param       bucket    A map object passed by a TwoPassXMLUtils object.  It has a reference to the data layer.
     * @throws      Exception When bucket object and record not found.
     */
    public void resolveXMLObjectRefs(Element rootElem, Map bucket) throws Exception {        
        // Children are added to the menu in document order, so the XML order is the menu order.
        List<Element> menuItems = rootElem.getChildren();
        // dlId and layerNames live outside the loop. A child that does not set them, such as a
        // title or a separator, leaves the previous values in place, and they are stored again at
        // the end of that iteration.
        String dlId = "";
        ArrayList<String> layerNames = new ArrayList<String>();
        for(Element elem:menuItems){
            // validate that the references are resolved -- would like a better way to verify
            // each item...seems I have to know the element/childnode type in order to get a
            // legitimate reference and validate
            // maybe we just assume that each WMS [Menu] Item has a 'dataLayerViewId' was [e]valid XML
            if(elem.getName().equalsIgnoreCase(WMS_MENU_TITLE_ELEMENT)){
                Attribute att = elem.getAttribute(WMS_MENU_ITEM_DISPLAY_NAME_ATTR);
                String menuTitle = att.getValue();
                JMenuItem title = new JMenuItem();
                title.setRolloverEnabled(false);
                title.setText(menuTitle);
                _menu.add(title);
            }else if(elem.getName().equalsIgnoreCase(WMS_SEPARATOR)){
                JSeparator separator = new JSeparator();
                _menu.add(separator);
            }else if(elem.getName().equalsIgnoreCase(WMS_MENU_ITEM_ELEMENT)){
                // Both references are resolved for every item. The type of item is decided by
                // which of the two is non-null.
                Object dataLayerView = TwoPassXMLUtils.resolveReferencedObject(elem, WMS_MENU_ITEM_DATA_LAYER_VIEW_ID_ATTR, bucket);
                Object wmsDataLayer = TwoPassXMLUtils.resolveReferencedObject(elem, WMS_LAYER_ID_ATTR, bucket);
                
                // the objects cannot both be null
                if((dataLayerView == null) && (wmsDataLayer == null)){
                    _log.warning("Validation failed: resolved reference object is null and should either be a WMSDataLayer or DataLayerView");
                    continue;
                }
                // dataLayerView first as it is null for WMS overlays
                if(dataLayerView != null) {
                    DataLayerViewVisibilityCheckBoxMenuItem viewMenuItem 
                    	= new DataLayerViewVisibilityCheckBoxMenuItem((DataLayerView)dataLayerView);
                    // The checkbox starts in the same state as the view's current visibility.
                    viewMenuItem.setState(((DataLayerView)dataLayerView).isVisible());
                    _menu.add(viewMenuItem);
                    // TODO_RM: maybe keep track, for anything to that needs this info, how/what each dlv item maps to???
                } else {
                    // The display name is both the checkbox text and the key into _layersMap, and
                    // the listener relies on the two being equal.
                    String displayNameString = elem.getAttribute(WMS_MENU_ITEM_DISPLAY_NAME_ATTR).getValue();
                    if((wmsDataLayer != null) && (wmsDataLayer instanceof WMSDataLayer)){
                        SubLayersCapable wmsdl = null;
                        if(wmsDataLayer instanceof SubLayersCapable){
                            wmsdl = (SubLayersCapable)wmsDataLayer;
                            ((SubLayersCapable)wmsDataLayer).addSubLayerListener(this);
                            dlId = ((SubLayersCapable)wmsDataLayer).getId();
                        }//if
                        
                        // The attribute is a comma-separated list, with each name trimmed. For
                        // example, "a, b" yields ["a","b"].
                        String capabilitiesNameString = elem.getAttribute(WMS_CAPABILITIES_LIST_ATTR).getValue();
                        //we can have a comma separated list of layer names...
                        java.util.StringTokenizer tokenizer = new StringTokenizer(capabilitiesNameString, ",");
                        // keep track of wheter the layer is visible or not
                        boolean allLayersVisible = true;
                        layerNames = new ArrayList<String>();
                        while(tokenizer.hasMoreElements()){
                            String layerName = tokenizer.nextElement().toString().trim();
                            //check to make sure layer is valid
                            if((wmsdl != null) && (wmsdl.isValidLayer(layerName))){
                                layerNames.add(layerName);
                                // turn off when any layer is off
                                if(wmsdl != null && !(wmsdl.isVisibleLayer(layerName))) allLayersVisible = false;
                            }//if
                        }//while
                        // Only SubLayersCapable layers get a LayerInfo entry, so the listener
                        // finds nothing for other items.
                        if(wmsdl != null) _layersMap.put(displayNameString, new LayerInfo(layerNames, wmsdl));
                        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(displayNameString);
                        // make sure it looks as the data before menu creation
                        menuItem.setSelected(allLayersVisible);
                        menuItem.addItemListener(_myWmsItemListener);
                        _menu.add(menuItem);
                        
                        // mark this item as one which controls the jade data layer when it comes on [and off]
                        List<JCheckBoxMenuItem> menuItemsForLayer = _layerIdToMenuItems.get(dlId);
                        if(menuItemsForLayer == null) {
                            menuItemsForLayer = new ArrayList<JCheckBoxMenuItem>();
                            _layerIdToMenuItems.put(dlId, menuItemsForLayer);
                        }//if
                        menuItemsForLayer.add(menuItem);
                    }else{
                        _log.warning("Validation failed: resolved reference object is not a WMSDataLayer (as expected):"+wmsDataLayer);
                        continue;
                    }//if
                }//if                
            }
            // keep track of what this jade layer should do when the underlying data change:
            if(dlId != "") {
                _dlviewToMenu.put(dlId, layerNames);
            }
        }//for
    }
    /**
     * A structure contain the data layer and a list of capabilities layer names.
     *
     */
    private class LayerInfo {
        /**
         * Holds the capability layer names one menu item toggles, together with the layer that
         * owns them.
         */
        public ArrayList<String> _capabilitiesLayerNames = new ArrayList<String>();
        public SubLayersCapable _layer = null;
        /**
         * Constructor
         * @param layers
         * @param dataLayer
         */
        public LayerInfo(ArrayList<String> layers, SubLayersCapable dataLayer){
            // check that this is a SubLayersCapable layer and if so get that data layer for control
        	if(dataLayer instanceof SubLayersCapable) _layer = dataLayer;
            _capabilitiesLayerNames = layers;
        }
        /**
         * Returns the SubLayersCapable for this jade data layer
         * @return
         */
        public SubLayersCapable getJadeLayer(){
            return _layer;
        }
        /**
         * Returns a list of the capabilities layer name associated with a jade data layer
         * @return
         */
        public ArrayList<String> getCapabilitiesLayerName(){
            return _capabilitiesLayerNames;
        }
    }
    
    /**
     * Class to control behavior of menu item associated with a datalayer.  When the user
     * clicks on the item, the correct layers will become visible and the correct layers will
     * be made invisible in order to make an exclusive selection [of the capabilities layers]. 
     */
    private class WMSItemListener implements ItemListener {
        /**
         * Several items can share capability names on one layer. Names still covered by another
         * checked item of the same layer are collected first, so that unchecking this item hides
         * only the names no checked item still needs. Example: A={x,y} and B={y,z} are both
         * checked. Unchecking A hides x and keeps y. Checking an item shows all of its names.
         */
        public void itemStateChanged(ItemEvent e) {
            JMenuItem jm = (JMenuItem)e.getSource();
            int stateChanged = e.getStateChange();
            String displayName = jm.getText();
            LayerInfo layerInfo = _layersMap.get(displayName);
            SubLayersCapable layer = layerInfo.getJadeLayer();
            List<String> _visibilitiesDueToOtherMenuItems = new ArrayList<String>();
            for(JCheckBoxMenuItem item:_layerIdToMenuItems.get(layer.getId()))
            {
                if(item == jm) continue;
                else if(!item.isSelected()) continue;
                // manufacture a list of all of the layers which are going to be visible:
                LayerInfo otherLayerInfo = _layersMap.get(item.getText());
                for(String capability:otherLayerInfo.getCapabilitiesLayerName()){
                    _visibilitiesDueToOtherMenuItems.add(capability);
                }
            }
            ArrayList<String> capLayerNames = layerInfo.getCapabilitiesLayerName();
            
            if(stateChanged == ItemEvent.DESELECTED){
                for(String capLayerName:capLayerNames){
                	// check that this is a valid jade layer and turn off only those layers which only this
                	// menu item controls
                    if(layer != null && !_visibilitiesDueToOtherMenuItems.contains(capLayerName)) layer.setSubLayerVisible(capLayerName, false);
                }
            }else{
                if(stateChanged == ItemEvent.SELECTED){
                    for(String capLayerName:capLayerNames){
                        if(layer != null) layer.setSubLayerVisible(capLayerName, true);
                    }
                }
            }
        }
    }
    /** implementation of <code>SubLayersListener</code> interface.  This way we can get notified when the
     * datalayer changes [its sublayers] and we can then adjust the menu items associated with the 
     * datalayer to reflect the changes or lack thereof
     * {@inheritDoc} */
    public void subLayersVisibilityChanged(DataLayerEvent e) {
        // Brings the checkboxes in line with the layer: an item is checked exactly when all of its
        // capability names are visible, and an item with no names always ends up checked.
        // The item listener is detached while a checkbox is set, so the layer is not changed again.
        DataLayer dataLayer = e.getDataLayer();
        String dataLayerId = "";

        if(!(dataLayer instanceof SubLayersCapable))
        {
            _log.warning("Validation failed: resolved reference object is not a SubLayersCapable (as expected):"+dataLayer);
            return;
        }
        
        String visibleSubLayers = null;
        // get the capabilities layer ids from the jade layer
        if(dataLayer instanceof SubLayersCapable){
            SubLayersCapable subLayer = (SubLayersCapable)dataLayer;
            visibleSubLayers = subLayer.getVisibleSubLayersString();
            dataLayerId = dataLayer.getId();
        }
        
        // now discover [the list of visible capabaities layer names] which is missing or extra
        // create a tokenizer this array (of strings) so it is easer to work with [have a data structure of layers] 
        StringTokenizer visLayers = new StringTokenizer(visibleSubLayers, ",");
        ArrayList<String> visSubLayersList = new ArrayList<String>();
        while(visLayers.hasMoreTokens()) {
            visSubLayersList.add((String)visLayers.nextElement());
        }   
        
        // use the jade layer id to get display names from capabilities layer names
        ArrayList<String> dlvDisplayNamesList = _dlviewToMenu.get(dataLayerId);
        // determine whether each menu item should be on/off
        for(JCheckBoxMenuItem menuItem:_layerIdToMenuItems.get(dataLayerId)){
            LayerInfo layerInfo = _layersMap.get(menuItem.getText());
            ArrayList<String> capLayerNames = layerInfo.getCapabilitiesLayerName();
            boolean selectedInLayer = true;
            for(String capability:capLayerNames){
                // One missing name is enough to leave the item unchecked.
                if(visSubLayersList.contains(capability)) continue;
                selectedInLayer = false;
                break;
            }//for
            boolean buttonSelected = menuItem.isSelected();
            menuItem.removeItemListener(_myWmsItemListener);
            // buttonSelected and otherLayersVisible:
            if(buttonSelected && (!selectedInLayer)){
                // turn off
                menuItem.setSelected(false);
            }//if
            if((!buttonSelected) && (selectedInLayer)){
                // turn on the checkbox
                menuItem.setSelected(true);
            }//if
            menuItem.addItemListener(_myWmsItemListener);
        }//for
    }//subLayersVisibilityChanged
}
