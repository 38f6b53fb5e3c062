/*
 * Adds a float altitude to NamedLocation and exposes the point as POI coordinates, with longitude
 * as X, latitude as Y and altitude as Z. When no altitude is given the value is NaN, and every
 * instance reports its altitude in meters.
 */
package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.Altitude;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

/**
 * An item representing a particular fixed lon/lat location with altitude
 * (e.g., an aircraft)
 */
public class NamedLocationPOI extends NamedLocation implements POI, Altitude
{
    /**
     * NaN until a constructor supplies an altitude; a double given to a constructor is narrowed to
     * float.
     */
    private float _alt = Float.NaN;
    /**
     * Static, so all instances share one meter unit object.
     */
    private static Unit _altUnit = new Unit( AtomicUnit.METER );

    public NamedLocationPOI()
    {
        super();
    }
    
    public NamedLocationPOI(double lon, double lat)
    {
        super(lon, lat);
    }

    public NamedLocationPOI(double lon, double lat, double alt)
    {
        super(lon, lat);
        _alt = (float)alt;
    }

    public NamedLocationPOI(double lon, double lat, String refLabel)
    {
        super(lon, lat, refLabel);
    }

    public NamedLocationPOI(double lon, double lat, double alt, 
			    String refLabel)
    {
        super(lon, lat, refLabel);
        _alt = (float)alt;
    }

    /** copy constructor */
    protected NamedLocationPOI(
        final NamedLocationPOI location,
        final CopySettings settings )
            throws Exception
    {
        super( location, settings );
        // Reads through getAltitude, so a NaN altitude is copied as NaN.
        _alt = location.getAltitude().floatValue();
    }


    public Object copy ( final CopySettings settings ) throws Exception
    {
        NamedLocationPOI copy =
            new NamedLocationPOI( this, settings );
        if ((null != settings) &&
            (settings.isValueTrue("key_GenerateJamId")))
        {
            JadeXMLUtils.initInBucket(copy, getJAMId() );
        }
        return copy;
    }

    public double getX()
    {
        return getLongitude();
    }

    public double getY()
    {
        return getLatitude();
    }

    public double getZ()
    {
        // Widens the stored float, so the result carries float precision; a NaN altitude gives
        // NaN.
        return getAltitude().floatValue();
    }

    public Float getAltitude()
    {
        return _alt;
    }

    public Unit getAltitudeUnit()
    {
        return _altUnit;
    }

}
