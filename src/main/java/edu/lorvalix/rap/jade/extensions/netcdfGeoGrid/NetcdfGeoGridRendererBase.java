/*
 * Abstract base for the NetCDF grid renderers that gives each renderer a config-setting group with
 * one "View Units" list setting, built when it is first needed. getCSGroup asks the superclass for
 * its group; if there is none, it builds the inner group, caches its state and stores it with
 * setCSGroup, then returns what the superclass holds. The inner group copies itself through its
 * copy constructor when cloned.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;

import java.util.logging.Logger;

public abstract class NetcdfGeoGridRendererBase extends DataLayerRenderer
{
    private static final Logger _log = Logger.getLogger(NetcdfGeoGridRendererBase.class.getName());

    public static final String CSGROUP_CS_ID =
        "cs_group_netcdf";
    public static final String VIEW_UNITS_SYMBOL_CS_ID =
        "cs_netcdf_view_units_symbol";

    /**
     * Subclasses set this after logging that data or view units could not be found, so later
     * renders skip that message.
     */
    protected boolean unitsWarningLogged = false;

    public CSGroup getCSGroup()
    {
        CSGroup parentGroup = super.getCSGroup();

        if (null == parentGroup)
        {
            try
            {
                CSGroup ourGroup = new NetcdfGeoGridCSGroup();
                ourGroup.cacheState();
                setCSGroup(ourGroup);
                parentGroup = ourGroup;
            }
            catch (ConfigException ce)
            {
                // On failure no group is stored, so this method returns what the superclass still
                // holds and the next call tries to build the group again.
                _log.warning(this.getClass().getName() +
                    ": getCSGroup(): " +
                    "Cannot create NetcdfGeoGridCSGroup:\n" + ce);
            }
        }

        return super.getCSGroup();
    }

    private class NetcdfGeoGridCSGroup extends CSGroup
    {
        public NetcdfGeoGridCSGroup()
            throws ConfigException
        {
            setName(CSGROUP_CS_ID);

            // The list begins with empty label and value arrays and allows a single selection, so
            // a choice exists only after values are added.
            ConfigSetting viewUnitCS = new ListConfigSetting(
                new String[0], new String[0],
                new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT,
                    true)
            );

            viewUnitCS.setLabel("View Units");
            viewUnitCS.setId(VIEW_UNITS_SYMBOL_CS_ID);
            viewUnitCS.setSelectedValue(null);

            addConfigSetting(viewUnitCS);
        }

        public NetcdfGeoGridCSGroup(NetcdfGeoGridCSGroup other)
            throws ConfigException
        {
            super(other);
        }

        public Object clone()
        {
            NetcdfGeoGridCSGroup clonedGroupGrid = null;
            try
            {
                clonedGroupGrid = new NetcdfGeoGridCSGroup(this);
            }
            catch (ConfigException ce)
            {
                // If the copy constructor throws, clone returns null.
                ce.printStackTrace();
            }
            return clonedGroupGrid;
        }
    }
}
