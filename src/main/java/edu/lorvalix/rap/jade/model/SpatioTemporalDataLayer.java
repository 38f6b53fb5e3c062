package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.visitable.AltitudeRangeVisitable;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * DataLayers that receive the spatial bounds as ZoomWorldVisitables and the
 * altitude range as AltitudeRangeVisitables, and pass them on as constraints
 * for retrieving data.  They require TemporalDataDescs.
 */

public class SpatioTemporalDataLayer extends DataLayer
    implements Copyable, AltitudeRangeVisitable, ZoomWorldVisitable
{
    /**
     * Default display name set by the no-argument constructor.
     */
    public static final String DEFAULT_DISPLAY_NAME = "Layer";

    /**
     * List of UnitTypes that can be visited via this interface (the altitude category)
     */
    public static final List ALT_UNIT_TYPES =
        Arrays.asList( UnitCategory.ALTITUDE.getTypes() );


    /**
     * Used for invalid altitude units and for failures during revalidation after a zoom.
     */
    private static final Logger _log =
        Logger.getLogger( SpatioTemporalDataLayer.class.getName() );


    // -----------------------------------------------------------
    // private fields

    /**
     * The altitude range of this DataLayer
     */
    private DoubleRange _altitudeRange = null;

    /**
     * The units in which the altitude range is measured
     */
    private Unit _altitudeUnits = new Unit( AtomicUnit.METER );

    /**
     * The area selected by the user as a Polygon in lon-lat coordinates
     */
    private OrientedLonLatArea _currentLonLatArea;


    // -----------------------------------------------------------
    // constructors

    public SpatioTemporalDataLayer()
    {
        // A copy made through the copy constructor does not get this name.
        setDisplayName( DEFAULT_DISPLAY_NAME );
    }

    /**
     * Constructs a copy
     */
    protected SpatioTemporalDataLayer( SpatioTemporalDataLayer layer, CopySettings settings )
        throws Exception
    {
        // The altitude range, units and lon-lat area are not copied here, so a copy starts with no
        // area, no range and meter units.
        super( layer, settings );
    }


    // -----------------------------------------------------------
    // implementation of the Copyable interface

    public Object copy( CopySettings settings ) throws TransferException
    {
        // Declared outside the try block so the copy can be assigned and returned inside it.
        SpatioTemporalDataLayer copy = null;
        try
        {
            // JAMId handling depends on the "key_GenerateJamId" setting below.
            copy = new SpatioTemporalDataLayer( this, settings );
            // generate a new JAMId in the bucket only when the
            // settings tell us to do so; otherwise the copy keeps its JAMId
            if ( null != settings &&
                 settings.isValueTrue( "key_GenerateJamId" ) )
                JadeXMLUtils.initInBucket( copy, getJAMId() );
            // With null settings no new JAMId is generated.
            return copy;
        }
        catch ( Exception e )
        {
            // Any failure is wrapped so callers only deal with TransferException.
            throw new
                TransferException( "SpatioTemporalDataLayer " + getId() +
                " could not be copied: " + e );
        }
    }


    // -----------------------------------------------------------
    // public methods

    /**
     * Get the constraints that determine which data is retrieved and which
     * data is included in the ValueObject.
     * <p>
     * @return A Map of names (as Strings) of constraints to Objects
     *     specifying the actual constraints, e.g. "MINLON" as a key with the
     *     value Double(32.4).
     */
    protected Map getConstraints()
    {
        // A new map is built on each call, so the constraints always reflect the current area and
        // altitude.
        Map constraints = new HashMap();

        // Add the relevant spatial constraints only if they have been
        // constrained at all, so no null entries end up in the Map.
        if ( getCurrentLonLatArea() != null )
        {
            // The bounding rectangle is used, so an area that is not axis-aligned is widened to
            // its enclosing box.
            Rectangle2D.Double bnds = getCurrentLonLatArea().getBounds();

            constraints.put( "MINLON", bnds.getX() );

            constraints.put( "MINLAT", bnds.getY() );

            // For example, x=-105 and width=2 give MINLON -105 and MAXLON -103.
            constraints.put( "MAXLON", bnds.getX() + bnds.getWidth() );

            // For example, y=39 and height=1 give MINLAT 39 and MAXLAT 40.
            constraints.put( "MAXLAT", bnds.getY() + bnds.getHeight() );

        }
        // Add the relevant altitude constraints if they have been
        // defined.
        if ( getAltitudeRange() != null && getAltitudeUnits() != null )
        {
            // The range and units are always put in the map together.
            constraints.put( "ALTITUDE_RANGE", getAltitudeRange() );
            // The units say how to read the numbers in ALTITUDE_RANGE.
            constraints.put( "ALTITUDE_UNITS", getAltitudeUnits() );

            //if the min and max vals of the altitude range
            //are the same, then the altitude is not being selected
            //as a range, but as a particular slice
            // (beware of rounding errors...)
            if ( getAltitudeRange().getMinValue() == getAltitudeRange().getMaxValue() )
                constraints.put( "ALTITUDE", getAltitudeRange().getMinValue() );
        }

        // Empty when neither an area nor an altitude range is set.
        return constraints;
    }


    /**
     * Implmentation of AltitudeRangeVisitable
     *
     * @return _altitudeRange the altitude range of this DataLayer.
     * @see AltitudeRangeVisitable#getAltitudeRange
     */
    public DoubleRange getAltitudeRange()
    {
        // Null until a non-2D layer gets an altitude range with valid units.
        return _altitudeRange;
    }

    /**
     * Implmentation of AltitudeRangeVisitable
     * <p>
     * @param altitudeRange The altitude range to set.
     * @param units The units of the altitude range
     * @see AltitudeRangeVisitable#setAltitudeRange
     * @see #is2D
     */
    public void setAltitudeRange( DoubleRange altitudeRange, Unit units )
    {
        // A SpatioTemporalDataLayer can be filtered by altitude only when it is
        // not 2D.
        if ( is2D() )
            return; // discard when is actually 2D data

        // Check validity of unit type
        if ( ! ALT_UNIT_TYPES.contains( units.getUnitType() ) )
        {
            _log.severe( "SpatioTemporalDataLayer " + getId() +
                " cannot setAltitude because it got an invalid unit of " + units );
            return;
        }

        // The range is compared by reference, so an equal but distinct DoubleRange still counts as
        // a change and fires an event.
        if ( _altitudeRange == altitudeRange && _altitudeUnits.equals( units ) )
            return;
        // Reached only with valid altitude units. A null units argument throws
        // NullPointerException at the unit-type check above.
        _altitudeUnits = units;
        _altitudeRange = altitudeRange;

        // let this DataLayer's Views know about the newly selected
        // altitude range, in case they need to update themselves
        fireDataChangedEvent( new DataLayerEvent( this ) );
    }

    /**
     * Implmentation of AltitudeRangeVisitable
     *
     * @return The units of the altitude in the altitude range.
     * @see AltitudeRangeVisitable#getAltitudeUnits
     */
    public Unit getAltitudeUnits()
    {
        // Meters until setAltitudeRange accepts other units.
        return _altitudeUnits;
    }

    /**
     * Gets the area which has been most recently set by
     * {@link #setCurrentZoom}.
     * @return An area in lon-lat space with the bounding edges; or
     * null if no area has been set.
     */
    public OrientedLonLatArea getCurrentLonLatArea()
    {
        // Null until setCurrentZoom is called with an area.
        return _currentLonLatArea;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.controller.ZoomWorldVisitable#setCurrentZoom(edu.lorvalix.rap.util.geo.OrientedLonLatArea)
     */
    public void setCurrentZoom( OrientedLonLatArea poly )
    {
        // An unchanged area skips revalidation and any reload.
        if ( EqualsUtil.nullEquals( poly, _currentLonLatArea ) )
            return;
        // Stored before revalidation so the new constraints from getConstraints use this area.
        _currentLonLatArea = poly;

        // update values as if user changed the time - tell ValueObject that it has been
        // modified along some dimension that we have control over
        try
        {
            // Lets the ValueObject reload for the new spatial constraints.
            revalidateValueObject();
        }
        catch ( Exception e )
        {
            // Failures are logged and swallowed, so the new area stays set even if the data could
            // not be reloaded.
            LoggerUtils.logStackTrace( _log, e );
        }
    }

    // -----------------------------------------------------------
    // overridden protected methods

    /**
     * <b>Override:</b><br>
     * Validates that a data descriptor is correct and contains the needed
     * fields, in this case requires <code>desc</code> to be a
     * TemporalDataDesc.
     *
     * @param desc The data descriptor
     * @return true if the data name was validated
     * @exception InvalidDataDescException if the data descriptor is not valid
     */
    protected boolean validateDataDesc( DataDesc desc )
        throws InvalidDataDescException, NullPointerException
    {
        // The result of the superclass check is ignored; only its exceptions count.
        super.validateDataDesc( desc );
        // A null desc fails this test and then throws NullPointerException at desc.getClass().
        if ( ! ( desc instanceof TemporalDataDesc ) )
        {
            throw new InvalidDataDescException( TemporalDataDesc.class, desc.getClass() );
        }
        // Returns true on every path that does not throw.
        return true;
    }
}
