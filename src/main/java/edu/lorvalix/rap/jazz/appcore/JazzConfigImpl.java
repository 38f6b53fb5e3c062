package edu.lorvalix.rap.jazz.appcore;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jadeite.appcore.ImageGenerator;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteToolConfigImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
* This class
* contains all
* of the data from
* the Jadeite file.
* In particular, contains
* the AltitudeController
* and TimeController.
*/
public class JazzConfigImpl extends JadeXMLizableImpl implements JadeiteConfig
{
	public static final Logger _log = Logger.getLogger(JazzConfigImpl.class.getName());
										
	// xml config attributes
	private static final String ALT_CONTROLLER_ID_ATTR= "altitudeControllerId";
	private static final String TIME_CONTROLLER_ID_ATTR= "timeControllerId";
	private static final String DLCONTAINERVIEW_ID_ATTR= "dlContainerViewId";
	private static final String GRIDDED_MENU_DLVG_ID_ATTR = "griddedMenuDataLayerViewGroupId";
	private static final String GRIDDED_EXCLUSIVE_DLVG_ID_ATTR = "griddedExclusiveDataLayerViewGroupId";
	private static final String FEATURE_MENU_DLVG_ID_ATTR = "featureMenuDataLayerViewGroupId";
	private static final String MAP_MENU_DLVG_ID_ATTR = "mapMenuDataLayerViewGroupId";
	private static final String XSECT_FEATURE_DLVG_ID_ATTR = "xsectFeatureDataLayerViewGroupId";
	
	/**
	 * These names are the keys of _defaultGroups and are also put into the bucket during XML
	 * resolution. Layer handlers pass them to choose a default group.
	 */
	public static final String GRIDS_MENU_GROUP_NAME = "GRIDS_MENU";
	public static final String GRIDS_EXCLUSIVE_GROUP_NAME = "GRIDS_EXCLUSIVE";
	public static final String FEATURES_MENU_GROUP_NAME = "FEATURES_MENU";
	public static final String MAPS_MENU_GROUP_NAME = "MAPS_MENU";
	public static final String XSECT_FEATURES_GROUP_NAME = "XSECT_FEATURES";
	/**
	 * Only addViewToDefaultVisibilityGroup checks for this value. If it is passed as a menu group
	 * name, that call logs a warning instead.
	 */
	public static final String NO_GROUP = "none";

	private DLContainerView _dlcv;
	private TimeController _timeController;

	private AltitudeController _altController;
	private DataLayerViewGroup _griddedDLVG;
	private DataLayerViewGroup _featureDLVG;
	private DataLayerViewGroup _mapDLVG;
	private DataLayerViewGroup _xsectFeatureDLVG;

	// graphical parts
	private boolean _isDashboardEnabled = false;
	/**
	 * This is the only feature flag that starts enabled.
	 */
	private boolean _isAvailableDatasetsDialogEnabled = true;
	private boolean _isSkewTEnabled = false;
	private boolean _isMeteorogramEnabled = false;
	private boolean _isSwapFieldsToolEnabled = false;
	private boolean _isTimeAndAnimationToolEnabled = false;
	/**
	 * Never null, because setBackgroundColor ignores null.
	 */
	private Color _backgroundColor = Color.white;

	// tools
	private JadeiteToolConfigImpl _toolConfig = new JadeiteToolConfigImpl();

	// startup
	private List<ImageGenerator> _generators = new ArrayList<ImageGenerator>();
	private Point2D.Double _startupClickPoint = null;

	// default data layer view groups
	private Map<String,DataLayerViewGroup> _defaultGroups = new HashMap<String,DataLayerViewGroup>();

	// view groups for menu gui operations
	private Map<DataLayerViewGroup,String> _menuGroups = new HashMap<DataLayerViewGroup,String>();

	// view groups for show/hide gui operations
	private Map<DataLayerViewGroup,String> _visibilityGroups = new HashMap<DataLayerViewGroup,String>();

	/**
	 * Gets the XML element name.
	 *
	 * @return the XML element name
	 */
	@Override
	public String getXMLElementName()
	{
		return "JadeiteConfig";
	}

	/**
	 * Gets the time controller.
	 *
	 * @return the time controller
	 */
	@Override
	public TimeController getTimeController()
	{
		return _timeController;
	}

	/**
	 * Sets the time controller.
	 *
	 * @param timeController the new time controller
	 */
	@Override
	public void setTimeController(TimeController timeController)
	{
		_timeController = timeController;
	}

	/**
	 * Gets the altitude controller.
	 *
	 * @return the altitude controller
	 */
	@Override
	public AltitudeController getAltitudeController()
	{
		return _altController;
	}
	
	@Override
	public void setAltitudeController(AltitudeController altController) {
		_altController = altController;
	}

	/**
	 * Adds the image generator.
	 *
	 * @param img the img
	 */
	@Override
	public void addImageGenerator(ImageGenerator img)
	{
		_generators.add(img);
	}

	@Override
	public List<ImageGenerator> getImageGenerators()
	{
		// Returns the live list, so changes made by callers change this config.
		return _generators;
	}

	@Override
	public void clearImageGenerators()
	{
		_generators.clear();
	}

	@Override
	public Point2D.Double getStartupClickPoint()
	{
		return _startupClickPoint;
	}

	@Override
	public void setStartupClickPoint(Point2D.Double clickpoint)
	{
		_startupClickPoint = clickpoint;
	}


	/**
	 * Gets the data layer container view.
	 * 
	 * @return 		the data layer container view.
	 */
	@Override
	public DLContainerView getDLContainerView()
	{
		return _dlcv;
	}
	
	@Override
	public void setDLContainerView(String id, DLContainerView viewContainer) {
		// The id argument is ignored; only the view is kept.
		_dlcv = viewContainer;
	}
	
	/**
	 * Returns all gridded data layers that should 
	 * be added to the Grid Data Layer menu by default.
	 * 
	 * @return gridded data layer view group
	 */
	@Override
	public DataLayerViewGroup getGriddedMenuGroup()
	{
		// Null if the JadeiteConfig element had no griddedMenuDataLayerViewGroupId attribute.
		return _defaultGroups.get(GRIDS_MENU_GROUP_NAME);
	}

	/**
	 * Returns all exclusive gridded data layers.
	 * 
	 * @return gridded data layer view group
	 */
	@Override
	public DataLayerViewGroup getGriddedExclusiveGroup()
	{
		return _defaultGroups.get(GRIDS_EXCLUSIVE_GROUP_NAME);
	}

	/**
	 * Returns all feature data layers that should 
	 * be added to the Feature Data Layer menu list by default.
	 * 
	 * @return feature data layer view group
	 */
	@Override
	public DataLayerViewGroup getFeatureMenuGroup()
	{
		return _defaultGroups.get(FEATURES_MENU_GROUP_NAME);
	}
	
	/**
	 * Returns all map layers that should 
	 * be added to the map Data Layer menu by default.
	 * 
	 * @return map data layer view group
	 */
	@Override
	public DataLayerViewGroup getMapMenuGroup()
	{
		return _defaultGroups.get(MAPS_MENU_GROUP_NAME);
	}

	@Override
	public DataLayerViewGroup getXsectFeatureGroup()
	{
		return _defaultGroups.get(XSECT_FEATURES_GROUP_NAME);
	}
			
	/**
	 * Adds the view to named default group for the menu.
	 *
	 * @param view the view to be added
	 * @param defaultMenuGroupName the name of the default menu group
	 */
	@Override
	public void addViewToDefaultMenuGroup(DataLayerView view, String defaultMenuGroupName)
	{
		// An unknown name only logs a warning, and the view is not added to any group. The warning
		// reads the view's data layer name, so the view must have a data layer.
		DataLayerViewGroup group = _defaultGroups.get(defaultMenuGroupName);
		
		if(group == null)
		{
			_log.log(RapLogLevel.DVLPR_WARNING, "LayerHandler provided invalid default menu group name (\""+defaultMenuGroupName+"\") when adding layer "+ view.getDataLayer().getDisplayName() +" to default group.");
		}
		else
		{
			group.addDataLayerView(view);
		}
	}

	/**
	 * Adds the view to named default group for visibility.
	 *
	 * @param view the view to be added
	 * @param defaultVisibilityGroupName the name of the default visibility group
	 */
	@Override
	public void addViewToDefaultVisibilityGroup(DataLayerView view, String defaultVisibilityGroupName)
	{
		// The name must be non-null because equals is called on it. "none" means the layer joins
		// no visibility group and nothing is logged.
		if (defaultVisibilityGroupName.equals(JazzConfigImpl.NO_GROUP)) return;
		
		DataLayerViewGroup group = _defaultGroups.get(defaultVisibilityGroupName);
		if(group == null)
		{
			_log.log(RapLogLevel.DVLPR_WARNING, "LayerHandler provided invalid default visibility group name (\""+defaultVisibilityGroupName+"\") when adding layer "+ view.getDataLayer().getDisplayName() +" to default group.");
		}
		else
		{
			group.addDataLayerView(view);
		}
	}
	
	
	@Override
	public boolean isDefaultGroupId(String id) {
		// Takes a group name such as GRIDS_MENU, not an XML id. It returns true only for groups
		// resolved from this element's attributes.
		if(_defaultGroups.get(id) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates and parses the objects that
	 * should go into this object's Jadeite
	 * XML element.
	 *
	 * @param element the element
	 * @param bucket the bucket
	 *
	 * @throws Exception the exception
	 */
	@Override
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
	{
		// The superclass resolves its own references first. This method then reads only attribute
		// ids that point at objects already in the bucket.
		super.resolveXMLObjectRefs(element, bucket);

		// The container view and both controllers are read through getReqdAttribute. The five
		// group ids below are optional, and each missing one only logs a warning.
		Attribute dlcv_id_attr = JadeXMLUtils.getReqdAttribute(element, DLCONTAINERVIEW_ID_ATTR);
		_dlcv = (DLContainerView)JadeXMLUtils.getObjectOfClass(dlcv_id_attr, bucket, DLContainerView.class, element);
		
		Attribute alt_controller_id_attr = JadeXMLUtils.getReqdAttribute(element, ALT_CONTROLLER_ID_ATTR);
		_altController = (AltitudeController)JadeXMLUtils.getObjectOfClass(alt_controller_id_attr, 
			bucket, AltitudeController.class, element);
		
		Attribute time_controller_id_attr = JadeXMLUtils.getReqdAttribute(element, TIME_CONTROLLER_ID_ATTR);
		_timeController = (TimeController)JadeXMLUtils.getObjectOfClass(time_controller_id_attr, 
				bucket, TimeController.class, element);
		
		Attribute grid_menu_dlvg_attr = element.getAttribute(GRIDDED_MENU_DLVG_ID_ATTR);
		if (grid_menu_dlvg_attr != null)
		{
			DataLayerViewGroup gridded_dlvg = (DataLayerViewGroup)
				JadeXMLUtils.getObjectOfClass(grid_menu_dlvg_attr,
					bucket, DataLayerViewGroup.class, element);
			_defaultGroups.put(GRIDS_MENU_GROUP_NAME, gridded_dlvg);
			// Registers the group under its fixed name as well as its XML id, so later lookups in
			// the bucket can find it by GRIDS_MENU.
			bucket.put(GRIDS_MENU_GROUP_NAME, gridded_dlvg);
		}
		else
		{
			_log.warning(getClass().getName() + " does not have a valid " +
				GRIDDED_MENU_DLVG_ID_ATTR + " attribute.  Ignoring.");
		}
		
		Attribute grid_exclusive_dlvg_attr = element.getAttribute(GRIDDED_EXCLUSIVE_DLVG_ID_ATTR);
		if (grid_exclusive_dlvg_attr != null)
		{
			DataLayerViewGroup gridded_dlvg = (DataLayerViewGroup)
				JadeXMLUtils.getObjectOfClass(grid_exclusive_dlvg_attr,
					bucket, DataLayerViewGroup.class, element);
			_defaultGroups.put(GRIDS_EXCLUSIVE_GROUP_NAME, gridded_dlvg);
			bucket.put(GRIDS_EXCLUSIVE_GROUP_NAME, gridded_dlvg);
		}
		else
		{
			_log.warning(getClass().getName() + " does not have a valid " +
				GRIDDED_EXCLUSIVE_DLVG_ID_ATTR + " attribute.  Ignoring.");
		}
		
		
		Attribute feature_menu_dlvg_attr = element.getAttribute(FEATURE_MENU_DLVG_ID_ATTR);
		if (feature_menu_dlvg_attr != null)
		{
			DataLayerViewGroup feature_dlvg = (DataLayerViewGroup)
				JadeXMLUtils.getObjectOfClass(feature_menu_dlvg_attr,
					bucket, DataLayerViewGroup.class, element);
			_defaultGroups.put(FEATURES_MENU_GROUP_NAME, feature_dlvg);
			bucket.put(FEATURES_MENU_GROUP_NAME, feature_dlvg);
		}
		else
		{
			_log.warning(getClass().getName() + " does not have a valid " +
				FEATURE_MENU_DLVG_ID_ATTR + " attribute.  Ignoring.");
		}
		
		Attribute map_menu_dlvg_attr = element.getAttribute(MAP_MENU_DLVG_ID_ATTR);
		if (map_menu_dlvg_attr != null)
		{
			DataLayerViewGroup map_dlvg = (DataLayerViewGroup)
				JadeXMLUtils.getObjectOfClass(map_menu_dlvg_attr,
					bucket, DataLayerViewGroup.class, element);
			_defaultGroups.put(MAPS_MENU_GROUP_NAME, map_dlvg);
			bucket.put(MAPS_MENU_GROUP_NAME, map_dlvg);
		}
		else
		{
			_log.warning(getClass().getName() + " does not have a valid " +
				MAP_MENU_DLVG_ID_ATTR + " attribute.  Ignoring.");
		}
		
		Attribute xsect_feat_dlvg_attr = element.getAttribute(XSECT_FEATURE_DLVG_ID_ATTR);
		if (xsect_feat_dlvg_attr != null)
		{
			DataLayerViewGroup xsect_feat_dlvg = (DataLayerViewGroup)
				JadeXMLUtils.getObjectOfClass(xsect_feat_dlvg_attr,
					bucket, DataLayerViewGroup.class, element);
			_defaultGroups.put(XSECT_FEATURES_GROUP_NAME, xsect_feat_dlvg);
			bucket.put(XSECT_FEATURES_GROUP_NAME, xsect_feat_dlvg);
		}
		else
		{
			_log.warning(getClass().getName() + " does not have a valid " +
				XSECT_FEATURE_DLVG_ID_ATTR + " attribute.  Ignoring.");
		}
	}

	/**
	 * Gets the tool config.
	 *
	 * @return the tool config
	 */
	@Override
	public JadeiteToolConfigImpl getToolConfig()
	{
		return _toolConfig;
	}
	
	/**
	 * Always false, whatever tool class is passed.
	 */
	public boolean isEnabled(Class mouseTool)
	{
		return false;
	}

	@Override
	public void setDashboardEnabled(boolean is_enabled)
	{
		_isDashboardEnabled = is_enabled;
	}
	
	@Override
	public boolean isDashboardEnabled()
	{
		return _isDashboardEnabled;
	}
	
	public void setAvailableDatasetsDialogEnabled(boolean is_enabled)
	{
		_isAvailableDatasetsDialogEnabled = is_enabled;
	}
	
	public boolean isAvailableDatasetsDialogEnabled()
	{
		return _isAvailableDatasetsDialogEnabled;
	}
	
	@Override
	public void setMeteorogramEnabled(boolean is_enabled)
	{
		_isMeteorogramEnabled = is_enabled;
	}
	
	@Override
	public boolean isMeteorogramEnabled()
	{
		return _isMeteorogramEnabled;
	}
		
	@Override
	public void setSwapFieldsToolEnabled(boolean is_enabled)
	{
		_isSwapFieldsToolEnabled = is_enabled;
	}
	
	
	@Override
	public boolean isSwapFieldsToolEnabled()
	{
		return _isSwapFieldsToolEnabled;
	}

	@Override
	public void setTimeAndAnimationToolEnabled(boolean is_enabled)
	{
		_isTimeAndAnimationToolEnabled = is_enabled;
	}
	
	
	@Override
	public boolean isTimeAndAnimationToolEnabled()
	{
		return _isTimeAndAnimationToolEnabled;
	}

	@Override
	public void setBackgroundColor(Color color)
	{
		// Null leaves the current color unchanged.
		if(color != null)
		{
			_backgroundColor = color;
		}
	}
	
	
	@Override
	public Color getBackgroundColor()
	{
		return _backgroundColor;
	}

	@Override
	public boolean isXSectEnabled() {
		// Cross-section is always reported enabled, and setXSectEnabled has no effect.
		return true;
	}
	
	@Override
	public void setXSectEnabled(boolean is_enabled) {
		//do nothing
	}

	@Override
	public boolean isSkewTEnabled() {
		return _isSkewTEnabled;
	}

	@Override
	public void setSkewTEnabled(boolean isEnabled) {
		_isSkewTEnabled = isEnabled;
	}

	@Override
	public Map<DataLayerViewGroup, String> getVisibilityGroups() {
		return _visibilityGroups;
	}

	@Override
	public void addVisibilityGroup(String name, DataLayerViewGroup group) {
		// Keyed by group: one group keeps only the last name given to it.
		_visibilityGroups.put(group, name);
	}

	@Override
	public Map<DataLayerViewGroup, String> getMenuGroups() {
		return _menuGroups;
	}

	@Override
	public void addMenuGroup(String name, DataLayerViewGroup group) {
		_menuGroups.put(group, name);
	}	
}
