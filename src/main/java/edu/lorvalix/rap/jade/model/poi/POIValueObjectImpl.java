package edu.lorvalix.rap.jade.model.poi;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * An implementation of a value object which can give access to
 * a collection of POIs.
 */
public abstract class POIValueObjectImpl extends ValueObjectImpl implements POIValueObject
{
    /**
     * Default priority
     */
    public static final int POI_PRIORITY_0 = 0;
    /**
     * Priorities run from 0 to 9, but setPOIPriority does not check the range, so any int can be
     * stored.
     */
    public static final int POI_PRIORITY_1 = 1;
    public static final int POI_PRIORITY_2 = 2;
    public static final int POI_PRIORITY_3 = 3;
    public static final int POI_PRIORITY_4 = 4;
    public static final int POI_PRIORITY_5 = 5;
    public static final int POI_PRIORITY_6 = 6;
    public static final int POI_PRIORITY_7 = 7;
    public static final int POI_PRIORITY_8 = 8;
    public static final int POI_PRIORITY_9 = 9;
    
    /**
     * Every instance starts at POI_PRIORITY_0 until setPOIPriority is called.
     */
    private int _poiPriority = POI_PRIORITY_0;
    
    /**
     * Basic constructor.
     *
     * @param  desc The data descriptor object that describes the type of 
     *                value this object represents.
     * @param dataLoadedTime  The time at which this value object was created.
     */
    public POIValueObjectImpl( Date dataLoadedTime, DataDesc desc )
    {
        super( dataLoadedTime, desc );
    } 
    
    /**
     * Constructor that uses the current time as the load time.
     *
     * @param  desc The data descriptor object that describes the 
     *              type of value this object represents.
     */
    public POIValueObjectImpl( DataDesc desc )
    {
        super( desc );
    }
    
    /**
     * Implementation from POIValueObject
     */
    public abstract List getValuesList();
    
    /**
     * Get the POI closest to the input coordinates.
     * @return  The POI closest to the input coordinates, or null if there is none.
     */
    public abstract POI getPOI( double lat, double lon, double alt );
    
    public abstract Collection getPOIs( );
    
    public int getPOIPriority( ) { return _poiPriority; }
    public void setPOIPriority( int priority ) { _poiPriority = priority; }
    
}
