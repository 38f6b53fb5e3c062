/*
 * Describes the state that Jadeite configuration builds up and later serializes, since the type
 * extends JadeXMLizable. It holds the time and altitude controllers, the data layer container
 * view, tool settings, feature switches, a background color and a startup click point. It also
 * holds image generators and named groups of layer views. Configuration steps fill these through
 * the setters and add methods, and other code reads them back, for example HandlerUtils, which
 * looks up layers and views through getDLContainerView.
 */
package edu.lorvalix.rap.jadeite.appcore;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

public interface JadeiteConfig extends JadeXMLizable
{
    /**
     * Name of the root element for a JadeiteConfig instance
     */
    public static final String JADEITE_CONFIG_ELEM = "JadeiteConfig";

    public TimeController  getTimeController();
    public void            setTimeController( TimeController timeController );

    public AltitudeController getAltitudeController();
    public void            setAltitudeController( AltitudeController altitudeController );

    public DLContainerView getDLContainerView();
    /**
     * The view is registered together with its id, yet getDLContainerView takes no id, so callers
     * reach only the one current view.
     */
    public void            setDLContainerView( String dataLayerContainerViewId, DLContainerView dataLayerContainerView );

    /**
     * These getters return the built-in groups that the default-group add methods place views
     * into.
     */
    public DataLayerViewGroup getGriddedMenuGroup();
    public DataLayerViewGroup getGriddedExclusiveGroup();
    public DataLayerViewGroup getFeatureMenuGroup();
    public DataLayerViewGroup getMapMenuGroup();
    public DataLayerViewGroup getXsectFeatureGroup();
    
    /**
     * groupId picks which default group receives the view; isDefaultGroupId tells callers whether
     * an id names one of those groups.
     */
    public void            addViewToDefaultMenuGroup( DataLayerView view, String groupId );
    public void            addViewToDefaultVisibilityGroup( DataLayerView view, String groupId);
    public boolean         isDefaultGroupId( String groupId );


    public JadeiteToolConfig  getToolConfig();

    public boolean            isXSectEnabled();
    public void               setXSectEnabled( boolean enabled );

    public boolean            isDashboardEnabled();
    public void               setDashboardEnabled( boolean enabled );

    public boolean            isMeteorogramEnabled();
    public void               setMeteorogramEnabled( boolean enabled );

    public boolean            isSkewTEnabled();
    public void               setSkewTEnabled( boolean enabled );

    public void               setSwapFieldsToolEnabled( boolean enabled );
    public boolean            isSwapFieldsToolEnabled();

    public void               setTimeAndAnimationToolEnabled( boolean enabled );
    public boolean            isTimeAndAnimationToolEnabled();

    public void               setBackgroundColor( Color col );
    public Color              getBackgroundColor();

    /**
     * A geographic point, as the setter's parameter name shows, rather than a screen position.
     */
    public Point2D.Double     getStartupClickPoint();
    public void               setStartupClickPoint( Point2D.Double geoPt );

    /**
     * Generators accumulate until clearImageGenerators is called, so repeated configuration
     * without clearing adds more.
     */
    public void               addImageGenerator( ImageGenerator imgGen );
    public List<ImageGenerator>getImageGenerators();
    public void               clearImageGenerators();

    /**
     * Keyed by group with the id as the value, which is the reverse of the argument order in
     * addVisibilityGroup.
     */
    public Map<DataLayerViewGroup, String> getVisibilityGroups();

    public void addVisibilityGroup( String visibilityId, DataLayerViewGroup group );

    /**
     * Also keyed by group, with the menu string as the value, reversing the arguments of
     * addMenuGroup.
     */
    public Map<DataLayerViewGroup, String> getMenuGroups();

    public void addMenuGroup( String menuString, DataLayerViewGroup menuGroup );
}
