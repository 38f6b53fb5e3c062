/*
 * Holds the parsed Jadeite configuration: the container view, the time and altitude controllers,
 * named default view groups, on/off flags for tools, the background colour, the startup click
 * point and the image generators. resolveXMLObjectRefs fills most of it from an XML element by
 * looking up each id attribute in the shared bucket of already-built objects. The container view
 * and altitude controller attributes are required, and the group attributes are optional. Each
 * group found is stored in _defaultGroups under a fixed name, put into the bucket under that same
 * name, and, for all but the cross-section group, registered as a menu or visibility group.
 * Callers later read the groups through the getters and add layer views to them by name.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jadeite.appcore.ImageGenerator;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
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
 *
 * Concrete implementation of JadeiteConfig interface which extends JadeXMLizableImpl.
 * Provides simple passive representation of the RAMaddE Jadeite configuration
 * values
 */
public class JadeiteConfigImpl
    extends JadeXMLizableImpl implements JadeiteConfig
{
    /** Logging */
    public static final Logger _log =
        Logger.getLogger(JadeiteConfigImpl.class.getName());

    /** XML attritubes */
    public static final String ALT_CONTROLLER_ID_ATTR  = "altitudeControllerId";
    public static final String DLCONTAINERVIEW_ID_ATTR = "dlContainerViewId";
    public static final String GRIDDED_MENU_DLVG_ID_ATTR   =
        "griddedMenuDataLayerViewGroupId";
        public static final String GRIDDED_EXCLUSIVE_DLVG_ID_ATTR =
            "griddedExclusiveDataLayerViewGroupId";
    public static final String FEATURE_MENU_DLVG_ID_ATTR = "featureMenuDataLayerViewGroupId";
    public static final String MAP_MENU_DLVG_ID_ATTR = "mapMenuDataLayerViewGroupId";
    public static final String XSECT_FEATURE_DLVG_ID_ATTR = "xsectFeatureDataLayerViewGroupId";
    public static final String TIME_CONTROLLER_ID_ATTR = "timeControllerId";

    /**
     * Keys under which resolved groups are stored in _defaultGroups and published in the bucket;
     * callers of addViewToDefaultMenuGroup and addViewToDefaultVisibilityGroup have to pass one of
     * these for the view to be added.
     */
    public static final String GRIDS_MENU_GROUP_NAME = "GRIDS_MENU";
    public static final String GRIDS_EXCLUSIVE_GROUP_NAME = "GRIDS_EXCLUSIVE";
    public static final String FEATURES_MENU_GROUP_NAME = "FEATURES_MENU";
    public static final String MAPS_MENU_GROUP_NAME = "MAPS_MENU";
    public static final String XSECT_FEATURES_GROUP_NAME = "XSECT_FEATURES";

    /**
     * Passing this as the visibility group name means the view joins no group; it is checked
     * before the map lookup, so no warning is logged for it.
     */
    public static final String NO_GROUP = "none";

    /** Instance variables */
    private DLContainerView _dlcv;
    private TimeController  _timeController;
    private AltitudeController _altController;
    private DataLayerViewGroup _griddedDLVG;
    private DataLayerViewGroup _featureDLVG;
    private DataLayerViewGroup _mapDLVG;
    private DataLayerViewGroup _xsectFeatureDLVG;
    /**
     * Created eagerly, so getToolConfig never returns null.
     */
    private JadeiteToolConfigImpl _toolConfig         = new
        JadeiteToolConfigImpl();
    /**
     * Every tool flag starts off and changes only through its setter.
     */
    private boolean         _isXSectEnabled           = false;
    private boolean         _isDashboardEnabled       = false;
    private boolean         _isSkewTEnabled           = false;
    private boolean         _isMeteorogramEnabled     = false;
    private boolean         _isSwapFieldsToolEnabled  = false;
    private boolean         _isTimeAndAnimationToolEnabled = false;
    /**
     * Starts as white, and because setBackgroundColor ignores null, this never becomes null.
     */
    private Color           _backgroundColor          = Color.white;
    /**
     * Stays null until setStartupClickPoint is called.
     */
    private Point2D.Double  _startupClickPoint        = null;
    private List<ImageGenerator> _generators = new ArrayList<ImageGenerator>();

    /**
     * Filled only by resolveXMLObjectRefs, so a missing key means the matching attribute was
     * absent and the group getters return null for it.
     */
    private Map<String,DataLayerViewGroup> _defaultGroups = new HashMap<String,DataLayerViewGroup>();

    /**
     * Keyed by the group object with its name as the value, so adding the same group twice keeps
     * only the last name.
     */
    private Map<DataLayerViewGroup,String> _menuGroups = new HashMap<DataLayerViewGroup,String>();
    /**
     * Same layout as _menuGroups; only the gridded exclusive group is added here during XML
     * resolution.
     */
    private Map<DataLayerViewGroup,String> _visibilityGroups = new HashMap<DataLayerViewGroup,String>();

    /**
     * No-args constructor
     */
    public JadeiteConfigImpl()
    {
    }


    /**
     * @see JadeXMLizable#getXMLElementName()
     * @return the XML element name
     */
    @Override public String getXMLElementName()
    {
        // Name of the XML element this object is read from.
        return ("JadeiteConfig");
    }


    /** Accessor method */
    @Override public TimeController getTimeController()
    {
        return _timeController;
    }


    /** Accessor method */
    @Override public void setTimeController(TimeController timeController)
    {
        _timeController = timeController;
    }


    /** Accessor method */
    @Override public AltitudeController getAltitudeController()
    {
        return _altController;
    }


    /** Accessor method */
    @Override public void
        setAltitudeController(AltitudeController altController)
    {
        _altController = altController;
    }


    /** Accessor method */
    @Override public void addImageGenerator(ImageGenerator img)
    {
        // Appends in call order and keeps duplicates; null is not rejected.
        _generators.add(img);
    }


    /** Accessor method */
    @Override
    public List<ImageGenerator> getImageGenerators()
    {
        // Returns the list itself, so a caller that changes it changes this config's generators.
        return _generators;
    }


    /** Accessor method */
    @Override
    public void clearImageGenerators()
    {
        _generators.clear();
    }


    /** Accessor method */
    @Override public DLContainerView getDLContainerView()
    {
        return (_dlcv);
    }


    /** Accessor method */
    @Override public void setDLContainerView(String                    id,
                                             DLContainerView viewContainer)
    {
        _dlcv = viewContainer;
    }

    /**
     * Null when the griddedMenuDataLayerViewGroupId attribute was absent; the other four group
     * getters behave the same for their own attributes.
     */
    @Override public DataLayerViewGroup getGriddedMenuGroup() {
        return _defaultGroups.get(GRIDS_MENU_GROUP_NAME);
    }


    @Override public DataLayerViewGroup getGriddedExclusiveGroup() {
        return _defaultGroups.get(GRIDS_EXCLUSIVE_GROUP_NAME);
    }


    @Override public DataLayerViewGroup getFeatureMenuGroup() {
        return _defaultGroups.get(FEATURES_MENU_GROUP_NAME);
    }


    @Override public DataLayerViewGroup getMapMenuGroup() {
        return _defaultGroups.get(MAPS_MENU_GROUP_NAME);
    }


    @Override public DataLayerViewGroup getXsectFeatureGroup() {
        return _defaultGroups.get(XSECT_FEATURES_GROUP_NAME);
    }

    @Override public void
        addViewToDefaultMenuGroup(DataLayerView view,
                                  String defaultMenuGroupName)
    {
        // The name is looked up as given, so it must match a key such as GRIDS_MENU exactly.
        DataLayerViewGroup group = _defaultGroups.get(defaultMenuGroupName);

        // An unknown or unresolved name does not throw: a warning is logged and the view is simply
        // not added.
        if (group == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "LayerHandler provided invalid default menu group name (\""
                     + defaultMenuGroupName + "\") when adding layer "
                     + view.getDataLayer().getDisplayName()
                     + " to default group.");

            return;
        }

        group.addDataLayerView(view);
    }


    @Override public void addViewToDefaultVisibilityGroup(DataLayerView view,
                                                         String defaultVisibilityGroupName)
    {
        // Returns before any lookup, so "none" never produces the invalid-name warning below.
        if (defaultVisibilityGroupName.equals(NO_GROUP))
            return;

        DataLayerViewGroup group =
            _defaultGroups.get(defaultVisibilityGroupName);

        if (group == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "LayerHandler provided invalid default visibility group name (\""
                     + defaultVisibilityGroupName
                     + "\") when adding layer "
                     + view.getDataLayer().getDisplayName()
                     + " to default group.");

            return;
        }

        group.addDataLayerView(view);
    }


    /**
     * True only for a group key that was resolved; for example, "GRIDS_MENU" after the gridded
     * menu attribute was present gives true, while the attribute name
     * "griddedMenuDataLayerViewGroupId" gives false.
     */
    @Override public boolean isDefaultGroupId(String id) {
        if (_defaultGroups.get(id) != null)
            return true;
        return false;
    }


    @Override public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        // Required
        Attribute dlcvID          = JadeXMLUtils.getReqdAttribute(element, DLCONTAINERVIEW_ID_ATTR);
        Attribute altControllerID = JadeXMLUtils.getReqdAttribute(element, ALT_CONTROLLER_ID_ATTR);

        // These attributes are optional; JDOM's getAttribute returns null when one is absent,
        // which the branches below test.
        Attribute gridMenuDLVGID     = element.getAttribute(GRIDDED_MENU_DLVG_ID_ATTR);

        Attribute gridExclusiveDLVGID = element.getAttribute(GRIDDED_EXCLUSIVE_DLVG_ID_ATTR);
        Attribute featureMenuDLVGID = element.getAttribute(FEATURE_MENU_DLVG_ID_ATTR);
        Attribute mapMenuDLVGID = element.getAttribute(MAP_MENU_DLVG_ID_ATTR);
        Attribute x_fDLVGID = element.getAttribute(XSECT_FEATURE_DLVG_ID_ATTR);
        Attribute timeControllerID = element.getAttribute(TIME_CONTROLLER_ID_ATTR);

        // Get objects
        _dlcv = (DLContainerView) JadeXMLUtils.getObjectOfClass(
            dlcvID, bucket, DLContainerView.class, element);

          _altController = (AltitudeController)JadeXMLUtils.getObjectOfClass(
             altControllerID, bucket, AltitudeController.class, element);

          _timeController = (TimeController)JadeXMLUtils.getObjectOfClass(
             timeControllerID, bucket, TimeController.class, element);

          // For each optional group, the same three steps run when the attribute is present: store
          // it under the fixed name, put it in the bucket under that name so anything reading the
          // bucket afterwards finds it, and register it. When the attribute is absent, a warning
          // is logged and resolution goes on.
          if (gridMenuDLVGID != null)
          {
              DataLayerViewGroup griddedDLVG = (DataLayerViewGroup)
                      JadeXMLUtils.getObjectOfClass(
                      gridMenuDLVGID, bucket, DataLayerViewGroup.class, element);
              _defaultGroups.put(GRIDS_MENU_GROUP_NAME, griddedDLVG);
              bucket.put(GRIDS_MENU_GROUP_NAME,griddedDLVG );
              addMenuGroup(GRIDS_MENU_GROUP_NAME, griddedDLVG);
          } else
          {
              _log.warning(getClass().getName() + " does not have a valid " +
                           GRIDDED_MENU_DLVG_ID_ATTR + " attribute.  Ignoring.");
          }

          if (gridExclusiveDLVGID != null)
          {
              DataLayerViewGroup griddedDLVG = (DataLayerViewGroup)
                      JadeXMLUtils.getObjectOfClass(
                      gridExclusiveDLVGID, bucket, DataLayerViewGroup.class, element);
              _defaultGroups.put(GRIDS_EXCLUSIVE_GROUP_NAME, griddedDLVG);
              bucket.put(GRIDS_EXCLUSIVE_GROUP_NAME,griddedDLVG );
              // The exclusive group is registered as a visibility group, not as a menu group.
              addVisibilityGroup(GRIDS_EXCLUSIVE_GROUP_NAME, griddedDLVG);

          }
          else
          {
              _log.warning(getClass().getName() + " does not have a valid " +
                           GRIDDED_EXCLUSIVE_DLVG_ID_ATTR + " attribute.  Ignoring.");
          }

          if (featureMenuDLVGID != null)
          {
              DataLayerViewGroup featureDLVG = (DataLayerViewGroup)
                      JadeXMLUtils.getObjectOfClass(
                      featureMenuDLVGID, bucket, DataLayerViewGroup.class, element);
              _defaultGroups.put(FEATURES_MENU_GROUP_NAME, featureDLVG);
              bucket.put(FEATURES_MENU_GROUP_NAME,featureDLVG );
              addMenuGroup(FEATURES_MENU_GROUP_NAME, featureDLVG);

          } else
          {
              _log.warning(getClass().getName() + " does not have a valid " +
                           FEATURE_MENU_DLVG_ID_ATTR + " attribute.  Ignoring.");
          }

          if (mapMenuDLVGID != null)
          {
              DataLayerViewGroup mapDLVG = (DataLayerViewGroup)
                      JadeXMLUtils.getObjectOfClass(
                      mapMenuDLVGID, bucket, DataLayerViewGroup.class, element);
              _defaultGroups.put(MAPS_MENU_GROUP_NAME, mapDLVG);
              bucket.put(MAPS_MENU_GROUP_NAME, mapDLVG);
              addMenuGroup(MAPS_MENU_GROUP_NAME, mapDLVG);

          } else
          {
              _log.warning(getClass().getName() + " does not have a valid " +
                           MAP_MENU_DLVG_ID_ATTR + " attribute.  Ignoring.");
          }

          if (x_fDLVGID != null)
          {
              DataLayerViewGroup xsectFeatureDLVG = (DataLayerViewGroup)
                      JadeXMLUtils.getObjectOfClass(
                      x_fDLVGID, bucket, DataLayerViewGroup.class, element);
              // The cross-section group is only stored and published in the bucket; it is
              // registered as neither a menu nor a visibility group.
              _defaultGroups.put(XSECT_FEATURES_GROUP_NAME, xsectFeatureDLVG);
              bucket.put(XSECT_FEATURES_GROUP_NAME, xsectFeatureDLVG);

          } else
          {
              _log.warning(getClass().getName() + " does not have a valid " +
                           XSECT_FEATURE_DLVG_ID_ATTR + " attribute.  Ignoring.");
          }
    }


    @Override public JadeiteToolConfigImpl getToolConfig()
    {
        return (_toolConfig);
    }


    @Override public boolean isXSectEnabled()
    {
        return (_isXSectEnabled);
    }


    @Override public void setXSectEnabled(boolean isEnabled)
    {
        _isXSectEnabled = isEnabled;
    }


    @Override public void setDashboardEnabled(boolean isEnabled)
    {
        _isDashboardEnabled = isEnabled;
    }


    @Override public boolean isDashboardEnabled()
    {
        return (_isDashboardEnabled);
    }


    @Override public boolean isMeteorogramEnabled()
    {
        return (_isMeteorogramEnabled);
    }


    @Override public void setMeteorogramEnabled(boolean isEnabled)
    {
        _isMeteorogramEnabled = isEnabled;
    }


    @Override public boolean isSkewTEnabled()
    {
        return (_isSkewTEnabled);
    }


    @Override public void setSkewTEnabled(boolean isEnabled)
    {
        _isSkewTEnabled = isEnabled;
    }


    @Override public void setSwapFieldsToolEnabled(boolean isEnabled)
    {
        _isSwapFieldsToolEnabled = isEnabled;
    }


    @Override public boolean isSwapFieldsToolEnabled()
    {
        return (_isSwapFieldsToolEnabled);
    }


    @Override public void setTimeAndAnimationToolEnabled(boolean isEnabled)
    {
        _isTimeAndAnimationToolEnabled = isEnabled;
    }


    @Override public boolean isTimeAndAnimationToolEnabled()
    {
        return (_isTimeAndAnimationToolEnabled);
    }


    @Override public void setBackgroundColor(Color color)
    {
        // Null is ignored and the current colour is kept.
        if (color != null)
        {
            _backgroundColor = color;
        }
    }


    @Override public Color getBackgroundColor()
    {
        return (_backgroundColor);
    }


    /** Accessor method */
    @Override public Point2D.Double getStartupClickPoint()
    {
        return (_startupClickPoint);
    }


    /** Accessor method */
    @Override public void setStartupClickPoint(Point2D.Double clickpoint)
    {
        // Accepts null, which clears any earlier point.
        _startupClickPoint = clickpoint;
    }


    @Override
    public Map<DataLayerViewGroup, String> getVisibilityGroups() {
        // Returns the live map, keyed by group, with the registered name as the value.
        return _visibilityGroups;
    }

    @Override
    public void addVisibilityGroup(String name, DataLayerViewGroup group) {
        // The group is the key, so registering one group again replaces its name.
        _visibilityGroups.put(group,name);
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
