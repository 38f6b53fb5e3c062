package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * A special plot time axis data layer.
 *
 * @see DimAxisDataLayer
 * @see AxisDataLayer
 */
public class TimeAxisDataLayer extends DimAxisDataLayer
{
    /**
     * The _log.
     */
    private static final Logger _log = Logger.getLogger(TimeAxisDataLayer.class.getName());
    /**
     * The Constant EMPTY_ARRAY.
     */
    private static final AxisDataLayer[] EMPTY_ARRAY = new AxisDataLayer[0];
    /**
     * The Constant SECONDS_UNIT.
     */
    private static final Unit SECONDS_UNIT = new Unit(AtomicUnit.SECOND);
    /**
     * The Constant PLOTTED_TIME_DIM.
     */
    private static final Dimension PLOTTED_TIME_DIM =
            new Dimension("Time", SECONDS_UNIT, 0);
    /**
     * The _current time range.
     */
    private JadeTimeRange _currentTimeRange;
    /**
     * The _minor tick interval length.
     */
    private long _minorTickIntervalLength = 60 * 15 * 1000;      // milliseconds
    /**
     * The _minor tick intervals.
     */
    private List _minorTickIntervals = new ArrayList();
    /**
     * The _major tick interval length.
     */
    private long _majorTickIntervalLength = 60 * 60 * 1000 * 1;  // milliseconds
    /**
     * The _major tick intervals.
     */
    private List _majorTickIntervals = new ArrayList();
    /**
     * The _min max range.
     */
    private JadeTimeRange _minMaxRange = new JadeTimeRange();

    /**
     * Constructor for the time axis data layer.
     */
    public TimeAxisDataLayer()
    {
        // Set before the plotted dimension; a horizontal time axis is the default for every layer
        // built this way.
        setOrientation("HORIZONTAL");
        // PLOTTED_TIME_DIM is in seconds, so it passes the unit-type check in the overridden
        // setPlottedDimension below.
        setPlottedDimension(PLOTTED_TIME_DIM);
    }

    /**
     * Always fails; a time axis data layer cannot be built from a Dimension.
     *
     * @param dim the dim
     */
    public TimeAxisDataLayer(Dimension dim)
    {
        // Always throws, whatever the argument; build a time axis with the no-argument
        // constructor, which fixes the dimension to seconds.
        throw new RuntimeException("TimeAxisDataLayer cannot be constructed with a Dimension.");
    }

    /**
     * Protected Copy data layer constructor.
     *
     * @param layer    layer
     * @param settings settings
     * @throws Exception
     * @no.precondition layer is a valid TimeAxisDataLayer
     * @no.postcondition A TimeAxisDataLayer is returned which is
     * a copy of the passed in TimeAxisDataLayer.
     */
    protected TimeAxisDataLayer(TimeAxisDataLayer layer, CopySettings settings) throws Exception
    {
        // Only the superclass copies state; this class's own fields start at their declared
        // defaults (15-minute minor ticks, 1-hour major ticks, empty interval lists, no current
        // time range).
        super(layer, settings);
    }


    /**
     * Generate default display name.
     *
     * @return TimeAxis DataLayer display name, the name of the plotted dimension
     */
    @Override
    protected String generateDisplayName()
    {
        return getPlottedDimension().getName();
    }


    /**
     * Gets the min.
     *
     * @return the min
     */
    @Override
    public double getMin()
    {
        // Division is done in double, so fractional seconds are kept: a
        // start of 90,500 ms gives 90.5.
        return getMinMaxRange().getStartTime().getTime() / 1000.0;
    }

    /**
     * Gets the max.
     *
     * @return the max
     */
    @Override
    public double getMax()
    {
        return getMinMaxRange().getEndTime().getTime() / 1000.0;
    }

    /* (non-Javadoc)
     * @see AxisDataLayer#getMin(NDimVO)
     */
    @Override
    protected double getMin(NDimVO vo)
    {
        // The value object is ignored; the bounds come only from the range the time controller
        // supplied.
        return getMin();
    }

    /* (non-Javadoc)
     * @see AxisDataLayer#getMax(NDimVO)
     */
    @Override
    protected double getMax(NDimVO vo)
    {
        return getMax();
    }

    /**
     * Gets the interval length millis.
     *
     * @return the interval length millis
     */
    public long getIntervalLengthMillis()
    {
        return _minorTickIntervalLength;
    }

    /**
     * Gets the min max range.
     *
     * @return the min max range
     */
    public JadeTimeRange getMinMaxRange()
    {
        return _minMaxRange;
    }

    /**
     * Gets the major tick interval length millis.
     *
     * @return the major tick interval length millis
     */
    public long getMajorTickIntervalLengthMillis()
    {
        return _majorTickIntervalLength;
    }

    /**
     * Gets the intervals.
     *
     * @return the intervals
     */
    public List getIntervals()
    {
        // A read-only view, but of the list passed to setTimeControllerAttributes; later changes
        // to that list still show through.
        return Collections.unmodifiableList(_minorTickIntervals);
    }

    /**
     * Gets the major tick intervals.
     *
     * @return the major tick intervals
     */
    public List getMajorTickIntervals()
    {
        return Collections.unmodifiableList(_majorTickIntervals);
    }

    /**
     * Checks for plotted data.
     *
     * @return true, if successful
     */
    @Override
    public boolean hasPlottedData()
    {
        // True until a null range is set, because the field starts as an empty JadeTimeRange
        // rather than null.
        return getMinMaxRange() != null;
    }

    /**
     * Sets the time displayed by this TimeAxisDataLayer;
     * called by time controller when it's broadcasting a time change.
     *
     * @param currentTimeRange time range
     * @throws RetrieverException
     */
    public void setCurrentTime(JadeTimeRange currentTimeRange) throws RetrieverException
    {
        // An unchanged range returns early, so no revalidation and no data-change event follow.
        if (EqualsUtil.nullEquals(_currentTimeRange, currentTimeRange))
        {
            return;
        }

        _currentTimeRange = currentTimeRange;
        // The new range must be stored first so the revalidation sees it.
        revalidateValueObject();
    }

    /**
     * Sets the attributes from the time controller; broadcast
     * by time controller when it receives a PlotData message.
     *
     * @param minorIntervalLength minor interval length
     * @param majorIntervalLength major interval length
     * @param minorIntervals      the minor intervals
     * @param majorIntervals      the major intervals - sub set of minor intervals
     * @param minMaxRange         minimum/maximum range
     * @throws RetrieverException
     */
    public void setTimeControllerAttributes(
            long minorIntervalLength,
            long majorIntervalLength,
            List minorIntervals,
            List majorIntervals,
            JadeTimeRange minMaxRange) throws RetrieverException
    {
        // Interval lists are compared without regard to order, so the same intervals in a
        // different order count as no change.
        if (_minorTickIntervalLength == minorIntervalLength &&
                _majorTickIntervalLength == majorIntervalLength &&
                            EqualsUtil.unorderedEquals(_minorTickIntervals, minorIntervals) &&
                                EqualsUtil.unorderedEquals(_majorTickIntervals, majorIntervals) &&
                            EqualsUtil.nullEquals(_minMaxRange, minMaxRange))
        {
            return;
        }

        _minorTickIntervalLength = minorIntervalLength;
        _majorTickIntervalLength = majorIntervalLength;
        // The caller's lists are stored by reference, not copied.
        _minorTickIntervals = minorIntervals;
        _majorTickIntervals = majorIntervals;
        _minMaxRange = minMaxRange;

        // Runs only after every field is assigned, so revalidation sees one consistent set of
        // controller attributes.
        revalidateValueObject();
    }

    /**
     * Sets the given dimension for plotting. The dimension
     * needs to be time type.
     *
     * @param dim dimension
     * @no.precondition None.
     * @no.postcondition sets an appropriate Dimension.
     */
    @Override
    public void setPlottedDimension(Dimension dim)
    {
        // dim must not be null. A non-time dimension is logged and ignored, and the layer keeps
        // its previous dimension.
        if (!dim.getUnit().equalTypes(SECONDS_UNIT))
        {
            _log.severe("TimeAxisDataLayer.setPlottedDimension expected a Time Dimension; received Dimension " + dim.getName());
            return;
        }

        super.setPlottedDimension(dim);
    }


    /**
     * Sets the unit.
     *
     * @param newUnit the new unit
     */
    @Override
    public void setUnit(Unit newUnit)
    {
        // A unit of another type is logged and ignored, and the current unit stays in place.
        if (!newUnit.equalTypes(SECONDS_UNIT))
        {
            _log.severe("TimeAxisDataLayer.setUnit: cannot set this unit on a TimeAxisDataLayer: " + newUnit);

            return;
        }

        super.setUnit(newUnit);
    }

    /**
     * Copy data layer method
     *
     * @param settings settings
     * @return copy of this TimeAxisDataLayer.
     */
    @Override
    public Object copy(CopySettings settings) throws TransferException
    {
        TimeAxisDataLayer timeAxisLayer = null;
        try
        {
            timeAxisLayer = new TimeAxisDataLayer(this, settings);
            // A null settings object is allowed; the copy then keeps no JAM id.
            if (null != settings
                    && settings.isValueTrue("key_GenerateJamId"))
            {
                JadeXMLUtils.initInBucket(timeAxisLayer, getJAMId());
            }
        } catch (Exception e)
        {
            // Every failure, including one from the copy constructor, is rethrown as a
            // TransferException whose message holds the cause's text.
            throw new TransferException("TimeAxisDataLayer " + getId() + " could not be copied: " + e);
        }
        return timeAxisLayer;
    }

    /* (non-Javadoc)
     * @see AxisDataLayer#loadValueObject(DataDesc)
     */
    @Override
    protected void loadValueObject(DataDesc desc)
    {
        /* this class has no data in it */
    }


    /**
     * A TimeAxisDataLayer does not handle its own computation of max and min range;
     * it relies upon the time controller to give it this information.
     * This method should not be invoked with a non-null descriptor.
     *
     * @param desc
     * @return false if a descriptor was given, true otherwise
     * @throws RetrieverException
     * @throws java.lang.NullPointerException
     */
    @Override
    public boolean setCurrentDataDesc(DataDesc desc) throws RetrieverException, NullPointerException
    {
        // Only a null descriptor is accepted; a non-null one is never stored.
        if (desc != null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                            "Since the layer " + getDisplayName()
                            + " with id " + getId()
                            + " is a TimeAxisDataLayer, it cannot have DataDescs, in TimeAxisDataLayer.setCurrentDataDesc(). ");
            return false;
        }
        return true;
    }

    /**
     * Not used by TimeAxisDataLayer; logs a warning if a finder is given.
     *
     * @param finder to return data descriptors
     */
    @Override
    public void setDataDescFinder(DataDescFinder finder)
    {
        // A non-null finder only produces a warning and is never stored; a null one does nothing.
        if (finder != null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                            "Since the layer " + getDisplayName()
                            + " with id " + getId()
                            + " is a TimeAxisDataLayer, it cannot have a DataDescFinder, in TimeAxisDataLayer.setDataDescFinder(). ");
            return;
        }
    }

    /**
     * Not used by TimeAxisDataLayer; logs a warning if a retriever is given.
     *
     * @param retriever retriever
     */
    @Override
    public void setRetriever(Retriever retriever)
    {
        // A non-null retriever only produces a warning and is never stored.
        if (retriever != null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                            "Since the layer " + getDisplayName()
                            + " with id " + getId()
                            + " is a TimeAxisDataLayer, it cannot have a Retriever, in TimeAxisDataLayer.setRetriever(). ");
            return;
        }
    }

    /**
     * Not used by TimeAxisDataLayer; logs a warning if a value object is given.
     *
     * @param o value object
     */
    @Override
    public void setValueObject(ValueObject o)
    {
        // A non-null value object only produces a warning and is never stored; this layer holds no
        // data of its own.
        if (o != null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                            "Since the layer " + getDisplayName()
                            + " with id " + getId()
                            + " is a TimeAxisDataLayer, it cannot have a ValueObject, in TimeAxisDataLayer.setValueObject(). ");
            return;
        }
    }

    /**
     * The default instance relies on the time controller to set its value object,
     * so this method fires a DataChangeEvent but does nothing more.
     */
    @Override
    protected void updateValueObject()
    {
        // Nothing is loaded here; listeners are only told to re-read the controller-supplied
        // bounds.
        fireDataChangedEvent(new DataLayerEvent(this));
    }
}
