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
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;

import java.util.logging.Logger;

/**
 * Vertical axis layer for altitude. It carries no data of its own: its range comes from
 * setAltitudeIntervals, and every data source setter refuses a non-null value.
 */
public class AltAxisDataLayer
        extends DimAxisDataLayer
        implements AltitudeVisitable {

    private static final Logger _log = Logger.getLogger(AltAxisDataLayer.class.
            getName());
    private static final AxisDataLayer[] EMPTY_ARRAY = new AxisDataLayer[0];

    private static final Dimension PLOTTED_ALT_DIM = new Dimension(
            UnitCategory.ALTITUDE.getName(),
            edu.lorvalix.rap.util.unit.Unit.MILLIBARS_UNIT, 0);

    // the current level
    //
    private double _currentAltitude;

    // units of the altitude values
    //
    private Unit _altUnits = Unit.MILLIBARS_UNIT;

    /**
     * Autoscaling is off, so the range changes only through setAltitudeIntervals. The plotted
     * dimension starts as altitude in millibars.
     */
    public AltAxisDataLayer() {
        setIsAutoscaling(false);
        setOrientation("VERTICAL");
        setPlottedDimension(PLOTTED_ALT_DIM);
    }

    /**
     * Always throws. This layer's dimension is fixed to altitude by the no-argument constructor.
     */
    public AltAxisDataLayer(final Dimension dim) {
        throw new RuntimeException("AltAxisDataLayer cannot be constructed with a Dimension.");
    }

    /**
     * copy constructor
     *
     * @param layer the object to copy
     * @param settings the copy settings
     */
    protected AltAxisDataLayer(final AltAxisDataLayer layer, CopySettings settings) throws Exception {
        super(layer, settings);
    }

    protected String generateDisplayName() {
        return getPlottedDimension().getName();
    }

    /**
     * The value object is ignored. The range comes from the altitude intervals, not from data.
     */
    protected double getMin(final NDimVO vo) {
        return getMin();
    }

    protected double getMax(final NDimVO vo) {
        return getMax();
    }

    public void setCurrentAltitude(double altitude, Unit units) {
        _currentAltitude = altitude;
        _altUnits = units;
    }

    /**
     * Only the first and last entries are read, in array order. For example, {1000, 850, 500}
     * gives start 1000 and end 500. An empty array throws ArrayIndexOutOfBoundsException.
     */
    public void setAltitudeIntervals(final double[] intervals, final Unit units) {
        _altUnits = units;
        DoubleRange minMaxRange = new DoubleRange(intervals[0],
                intervals[intervals.length - 1]);
        setMinMax(minMaxRange.getStart(), minMaxRange.getEnd());
    }

    public double getCurrentAltitude() {
        return _currentAltitude;
    }

    /**
     * Returns a new two-element array {min, max} on each call.
     */
    public double[] getMinMaxAltitude() {
        return new double[]{_min, _max};
    }

    public edu.lorvalix.rap.util.unit.Unit getAltitudeUnits() {
        return _altUnits;
    }

    /**
     * A dimension whose unit is not an altitude type is logged and ignored, so the previous
     * dimension stays.
     */
    public void setPlottedDimension(final edu.lorvalix.rap.util.data.Dimension dim) {
        if (!ALT_UNIT_TYPES.contains(dim.getUnit().getUnitType())) {
            _log.severe(
                    "AltAxisDataLayer.setPlottedDimension expected an Altitude Dimension; received Dimension " +
                            dim.getName());
            return;
        }
        super.setPlottedDimension(dim);
    }

    /**
     * A non-altitude unit is logged and ignored, so the current unit is kept.
     */
    public void setUnit(Unit newUnit) {
        if (!ALT_UNIT_TYPES.contains(newUnit.getUnitType())) {
            _log.severe(
                    "AltAxisDataLayer.setUnit: cannot set this unit on a AltAxisDataLayer: " +
                            newUnit);
            return;
        }
        super.setUnit(newUnit);
    }

    /**
     * A JAM id is assigned only when settings is non-null and has key_GenerateJamId set. Any
     * failure comes back as a TransferException.
     */
    public Object copy(CopySettings settings)
            throws TransferException {

        AltAxisDataLayer copy = null;

        try {
            copy = new AltAxisDataLayer(this,
                    settings);
            if (null != settings &&
                    settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, this.getJAMId());
            }
            return copy;
        } catch (Exception e) {
            throw new TransferException("AltAxisDataLayer " + getId() +
                    " could not be copied: " + e);
        }
    }

    protected void loadValueObject(DataDesc desc) {
    }

    /**
     * A non-null desc is refused with false. Null is accepted and returns true, and nothing is
     * stored either way.
     */
    public boolean setCurrentDataDesc(DataDesc desc) throws RetrieverException, NullPointerException {
        if (desc != null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Since the layer " + getDisplayName() + " with id " +
                            getId() + " is a AltAxisDataLayer, it cannot have DataDescs," +
                            " in AltAxisDataLayer.setCurrentDataDesc(). ");
            return false;
        }
        return true;
    }

    /**
     * Nothing is stored: a non-null finder only logs a warning, and null is a no-op.
     */
    public void setDataDescFinder(DataDescFinder finder) {
        if (finder != null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Since the layer " + getDisplayName() + " with id " +
                            getId() + " is a AltAxisDataLayer, it cannot have a DataDescFinder," +
                            " in AltAxisDataLayer.setDataDescFinder(). ");
            return;
        }
    }

    public void setRetriever(Retriever retriever) {
        if (retriever != null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Since the layer " + getDisplayName() + " with id " +
                            getId() + " is a AltAxisDataLayer, it cannot have a Retriever," +
                            " in AltAxisDataLayer.setRetriever(). ");
            return;
        }
    }

    public void setValueObject(ValueObject o) {
        if (o != null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Since the layer " + getDisplayName() + " with id " +
                            getId() + " is a AltAxisDataLayer, it cannot have a ValueObject," +
                            " in AltAxisDataLayer.setValueObject(). ");
            return;
        }
    }

    /**
     * There is no value object to rebuild, so this only notifies listeners that the data changed.
     */
    protected void updateValueObject() {
        fireDataChangedEvent(new DataLayerEvent(this));
    }
}
