package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Like {@link TimePlotDataLayer}, except the constraint maps returned by
 * {@link #getConstraints} also contain the altitude range, and altitude
 * changes are handled as range changes.
 */
public class TimeHeightDataLayer extends TimePlotDataLayer
{
    /**
     * The _log.
     */
    private static final Logger _log = Logger.getLogger(TimeHeightDataLayer.class.getName());

    /**
     * Instantiates a new time height data layer.
     */
    public TimeHeightDataLayer()
    {
    }

    /**
     * Instantiates a new time height data layer.
     *
     * @param layer the layer
     * @param settings the settings
     * @throws Exception the exception
     */
    protected TimeHeightDataLayer(TimeHeightDataLayer layer, CopySettings settings) throws Exception
    {
        super(layer, settings);
    }

    /**
     * Returns a map of Strings to data that this data layer is constrained to.
     * TimeHeightDataLayers add altitude range to this map.
     *
     * @return map that has the data constraints.
     */
    @Override
    protected Map getConstraints()
    {
        // The superclass map is changed in place and then returned with the altitude entry added.
        Map constraints = super.getConstraints();
        // A new two-element array holds min then max, so it does not share storage with the array
        // getMinMaxAltitude returns.
        constraints.put("ALTITUDE_RANGE", new double[]{getMinMaxAltitude()[0], getMinMaxAltitude()[1]});
        return constraints;
    }

    /* (non-Javadoc)
     * @see TimePlotDataLayer#setCurrentAltitude(double, Unit)
     */
    @Override
    public void setCurrentAltitude(double altitude, Unit units)
    {
        // Replaces the superclass behaviour with setCurrentAltitudeNoop for the single-altitude
        // case.
        setCurrentAltitudeNoop(altitude, units);
    }

    /* (non-Javadoc)
     * @see TimePlotDataLayer#setAltitudeRangeNoop(double, double, Unit)
     */
    @Override
    protected boolean setAltitudeRangeNoop(double minAltitude, double maxAltitude, Unit newUnits)
    {
        // An altitude range change becomes a range change; the result is whatever setNewRange
        // returns.
        return setNewRange(minAltitude, maxAltitude, newUnits);
    }

    /**
     * Copy data layer method
     *
     * @param settings
     * @return copy of this TimeHeightDataLayer.
     */
    @Override
    public Object copy(CopySettings settings) throws TransferException
    {
        TimeHeightDataLayer timeHeightLayer = null;
        try
        {
            timeHeightLayer = new TimeHeightDataLayer(this, settings);
            // A null settings object is allowed; the copy then keeps no JAM id.
            if (null != settings
                    && settings.isValueTrue("key_GenerateJamId"))
            {
                JadeXMLUtils.initInBucket(timeHeightLayer, getJAMId());
            }
        } catch (Exception e)
        {
            // Any failure during the copy is rethrown as a TransferException carrying the layer id
            // and the cause's text.
            throw new TransferException("TimeHeightDataLayer " + getId() + " could not be copied: " + e);
        }
        return timeHeightLayer;
    }
}
