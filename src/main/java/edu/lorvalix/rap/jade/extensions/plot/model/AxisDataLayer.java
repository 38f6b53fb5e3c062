package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.viewConfig.AxisCSGroup;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.MarginCSGroup;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An abstract class for use in creating dependent data layers that represent axes. For example, 
 * in a SkewT view, the left, right, and top axes could each be represented by a discrete AxisDataLayer. Each 
 * axis will be mapped according to it's orientation. If the axis is vertical, it will operate only on the
 * vertical extent of the data coordinate space, and vice versa if the axis is horizontal. For example
 * a vertical axis might exist simply to map Y axis of the data coordinate space to the range of some
 * unit quantity such as pressure in millibars or height in kilometers. Possible operations for an 
 * AxisDataLayer include autoscaling and minmaxscaling.
 * 
 * @see edu.lorvalix.rap.util.unit.Unit Unit
 */
public abstract class AxisDataLayer extends DataLayer implements DataLayerListener, SpaceCoordinatorListener, Copyable {

    private static final Logger _log = Logger.getLogger(AxisDataLayer.class.getName());
    
    protected final static AxisDataLayer[] EMPTY_ARRAY = new AxisDataLayer[0];

    public static final String AXIS_DATALAYER_ELEMENT = "AxisDataLayer";

    public static final String ORIENTATION_ATTRIB = "orientation";

    public static final String IS_AUTOSCALING_ATTRIB = "isAutoscaling";

    public static final String USER_DEFINED_MIN_ATTRIB = "min";

    public static final String USER_DEFINED_MAX_ATTRIB = "max";

    public static final String HORIZONTAL = "HORIZONTAL";

    public static final String VERTICAL = "VERTICAL";

    private String _orientation = VERTICAL;

    protected final static String COMMA = ", ";

    protected boolean _isAutoscaling = true;

    /**
     * _min is always in current units.
     */
    protected double _min = Double.NaN;

    /**
     * _max is always in current units.
     */
    protected double _max = Double.NaN;

    /**
     * _plottedLayers is the list of layers that contribute min/max to
     * autoscaling. Any data layer that will contribute to autoscaling will be
     * in this list. All entries in this list are DataLayers as well.
     */
    protected List<NDimDataLayer> _plottedLayers = Collections.synchronizedList(new ArrayList<NDimDataLayer>());

    /**
     * Creates a new AxisDataLayer.
     */
    public AxisDataLayer() {
        // An axis is never selectable as an ordinary layer.
        setSelectable(false);
    }

    /**
     * Makes a deep copy of the AxisDataLayer passed in.
     * 
     * @param axis
     * @param settings
     * @throws Exception
     */
    protected AxisDataLayer(AxisDataLayer axis, CopySettings settings) throws Exception {
        super(axis, settings);
        setOrientation(axis.getOrientation());
        setIsAutoscaling(axis.isAutoscaling());
        // A synchronized list must be locked by hand while it is iterated; without this a
        // concurrent add or remove on the source axis can break the loop.
        synchronized (axis._plottedLayers) {
            for (NDimDataLayer layer : axis._plottedLayers) {
                // Each plotted layer is deep-copied with the same settings. The copy goes through
                // addPlottedDataLayer, so its listeners and coordinator attach to this copy rather
                // than to the source axis.
                NDimDataLayer layerCopy = (NDimDataLayer) ((DataLayer) layer).copy(settings);
                addPlottedDataLayer(layerCopy);
            }
        }
    }

    /**
     * Adds a dataLayer to the list of Layers that map to this axis. Checks if
     * it can be plotted, registers for notification and then calls recalcMinMax().
     * 
     * @param plottedLayer
     * @return true if successful.
     */
    public boolean addPlottedDataLayer(NDimDataLayer plottedLayer) {
        // Duplicates are refused, so a layer is never registered or listened to twice.
        if (_plottedLayers.contains(plottedLayer)) {
            return false;
        }
        if (!canPlot(plottedLayer)) {
            DataLayer layer = (DataLayer) plottedLayer;
            _log.warning("AxisDataLayer.addPlottedDataLayer: cannot plot " + layer.getDisplayName()
                    + " layer '" + layer.getId() + "'");
            return false;
        }
        _plottedLayers.add(plottedLayer);
        DataLayer layer = (DataLayer) plottedLayer;
        layer.addDataLayerListener(this);
        layer.addDeleteableListener(this);
        ((NDimDataLayer) layer).setModelSpaceCoordinator(getModelSpaceCoordinator(), true);
        // The name is regenerated here so it includes the new layer's field name before the range
        // is recalculated.
        setDisplayName(generateDisplayName());
        recalcMinMax();
        return true;
    }

    /**
     * Sets the graphic space so that the entire extent of the axis's
     * DataLayers can be seen
     */
    public void autoscale() {
        if (!isAutoscaling()) {
            return;
        }

        // If no plotted layer supplied data, the space is left untouched.
        if (!recalcMinMax()) {
            return;
        }

        Space alteredSpace = recalcSpace();
        if (null != alteredSpace) {
            ModelSpaceCoordinator msc = getModelSpaceCoordinator();
            // GRID is set while notifications are off, so listeners react only to the following
            // MODEL update, when both spaces already match.
            msc.disableNotifyListeners();
            msc.setSpace(alteredSpace, SpaceType.GRID);
            msc.enableNotifyListeners();
            msc.setSpace(alteredSpace, SpaceType.MODEL);
        }
    }

    /**
     * Rebuilds _min/_max from the layers that currently have view clients and returns true if any
     * of them contributed. In manual mode with both bounds set, the user's range is kept and false
     * is returned.
     */
    public boolean recalcMinMax() {

        double currentMin = getMin();
        double currentMax = getMax();

        /* Don't recalc if not autoscaling and both values are already set */
        if (!isAutoscaling() && !Double.isNaN(currentMin) && !Double.isNaN(currentMax)) {
            return false;
        }

        // Both bounds are cleared so adjustMinMax builds a fresh range instead of only widening
        // the old one.
        _min = Double.NaN;
        _max = Double.NaN;

        /** Iterate over the plotted layers and recalculate. */
        boolean recalculated = false;
        synchronized (_plottedLayers) {
            for (NDimDataLayer nDimLayer : _plottedLayers) {
                // Layers with no view clients do not count toward the range.
                if (isCurrentlyPlotted(nDimLayer)) {
                    if (adjustMinMax(nDimLayer))
                        recalculated = true;
                }
            }
        }

        // When no layer contributed, the previous bounds are restored, so a moment without data
        // does not wipe out the range.
        if (!recalculated) {
            /* If no data, reset min/max to what they originally were */
            _min = currentMin;
            _max = currentMax;
        } else if (_min == _max) {
            if (_min == 0.0) {
                _min = -1.0;
                _max = 1.0;
            } else {
                _min = _min - Math.abs(_min / 10);
                _max = _max + Math.abs(_max / 10);
            }
        }
        return recalculated;
    }

    /**
     * Widens the current min/max of this axis to include the min/max of the
     * data of the layer passed in.
     * 
     * @param layer the <code>NDimDataLayer</code> whose data is taken into account
     * @return boolean true if the min or max was adjusted (indicating that fields using min/max will have to be set) 
     */
    protected boolean adjustMinMax(NDimDataLayer layer) {

        // This only ever widens the range. NaN bounds from the layer's data are ignored, and NaN
        // current bounds count as unset.
        double currentMin = getMin();
        double currentMax = getMax();
        boolean adoptedNewMinMax = false;

        NDimVO vo = layer.getNDimVO();
        if (null == vo) {
            return false;
        }

        double newMin = getMin(vo);
        double newMax = getMax(vo);

        // The first non-NaN value is adopted as-is; after that a value replaces the bound only if
        // it extends the range.
        if (!Double.isNaN(newMin) && (Double.isNaN(currentMin) || newMin < currentMin)) {
            currentMin = newMin;
            adoptedNewMinMax = true;
        }
        if (!Double.isNaN(newMax) && (Double.isNaN(currentMax) || newMax > currentMax)) {
            currentMax = newMax;
            adoptedNewMinMax = true;
        }

        if (!adoptedNewMinMax) {
            return false;
        }

        // Fall back to the stored values for a bound that is still unset
        if (Double.isNaN(currentMin)) {
            currentMin = getMin();
        }
        if (Double.isNaN(currentMax)) {
            currentMax = getMax();
        }
        // updateMinMax ignores the pair while either bound is still NaN, so a half-known range is
        // never stored.
        updateMinMax(currentMin, currentMax);
        return true;
    }

    /**
     * Indicates if this layer contains the data layer passed in.
     * 
     * @param layer
     *            a data layer.
     * @return true if this axis contains the data layer passed in.
     */
    public boolean contains(NDimDataLayer layer) {
        return getPlottedLayers().contains(layer);
    }

    /**
     * Generates the dynamic default display name based on the display names of
     * any previously added plotted layers.
     * 
     * @return a new default display name.
     */
    protected String generateDisplayName() {

        // Names are deduplicated ignoring case, and the first spelling seen is kept. For example
        // "Temp", "temp", "Dewpoint" gives "Temp, Dewpoint". With no layers the result is "".
        StringBuilder buf = new StringBuilder();
        Set<String> existingNames = new HashSet<String>();

        for (NDimDataLayer nDimDataLayer : getPlottedLayers()) {
            String thisName = nDimDataLayer.getPrimaryField().getDisplayName();
            if (existingNames.add(thisName.toLowerCase())) {
                buf.append(thisName).append(COMMA);
            }
        }

        if (buf.length() > 0) {
            // This removes the trailing COMMA, which is two characters long.
            buf.delete(buf.length() - 2, buf.length());
        }

        return buf.toString();
    }

    public boolean isAutoscaling() {
        return _isAutoscaling;
    }

    /**
     * Returns true if this AxisDataLayer represents a horizontal axis.
     * 
     * @return true if this AxisDataLayer represents a horizontal axis.
     */
    public boolean isHorizontal() {
        // The orientation is only ever HORIZONTAL or VERTICAL: it defaults to VERTICAL and
        // setOrientation rejects anything else.
        return getOrientation().equals(HORIZONTAL);
    }

    /**
     * Checks if an NDimDataLayer is currently plotted in any view, that is, if it has view clients.
     * @param layer an NDimDataLayer of the dimension appropriate for this axis class.
     * @return true if the NDimDataLayer is currently plotted.
     */
    protected boolean isCurrentlyPlotted(NDimDataLayer layer) {
        return ((DataLayer)layer).hasViewClients();
    }

    /**
     * Checks if an NDimDataLayer can be plotted on this axis.
     * 
     * @param layer an NDimDataLayer, must be 1d, 2d, or 3d depending on the instance of this class.
     * @return true if the NDimDataLayer can be plotted on this axis.
     */
    public abstract boolean canPlot(NDimDataLayer layer);

    protected abstract double getMax(NDimVO vo);

    public double getMax() {
        return _max;
    }

    public String getMaxString() {
        // An unset bound is shown as an empty string rather than "NaN".
        return Double.isNaN(_max) ? "" : String.valueOf(_max);
    }

    protected abstract double getMin(NDimVO vo);

    public double getMin() {
        return _min;
    }

    public String getMinString() {
        return Double.isNaN(_min) ? "" : String.valueOf(_min);
    }

    public String getOrientation() {
        return _orientation;
    }

    public List<NDimDataLayer> getPlottedLayers() {
        return _plottedLayers;
    }

    /**
     * Returns the Unit for this Axis.
     * @return the Unit for this Axis.
     */
    public abstract Unit getUnit();

    /**
     * @see edu.lorvalix.rap.util.transfer.Deleteable#delete()
     */
    @Override
    public boolean delete() {
        // If the superclass refuses deletion, the axis keeps its listeners and layers.
        if (!super.delete())
            return false;

        if (getModelSpaceCoordinator() != null)
            getModelSpaceCoordinator().removeSpaceCoordinatorListener(this);
        if (_plottedLayers != null) {
            for (NDimDataLayer layer : _plottedLayers) {
                DataLayer plottedLayer = (DataLayer) layer;
                plottedLayer.removeDataLayerListener(this);
                plottedLayer.removeDeleteableListener(this);
            }
        }
        // After deletion getPlottedLayers returns null, so the axis must not be used again.
        _plottedLayers = null;
        return true;
    }

    /**
     * Indicates if this axis has any plotted data. This is true if any of its
     * NDimDataLayers have view clients.
     * 
     * @return true if this axis has plotted data.
     */
    public boolean hasPlottedData() {
        boolean hasPlottedData = false;

        for (NDimDataLayer nDimDataLayer : getPlottedLayers()) {
            DataLayer plottedLayer = (DataLayer) nDimDataLayer;
            if (plottedLayer.hasViewClients()) {
                hasPlottedData = true;
                break;
            }
        }

        return hasPlottedData;
    }

    /**
     * Moves the plotted layers of the other axis into this AxisDataLayer if
     * both axes have units of the same type.
     * 
     * @param otherAxis
     * @return true if the merge was successful.
     */
    public boolean merge(AxisDataLayer otherAxis) {

        // Check to see if the axes have identical unit types (e.g. temperature)
        if (!otherAxis.getUnit().equalTypes(getUnit()))
            return false;

        // Layers move only between axes whose unit types match. On a mismatch neither axis is
        // changed.
        List<NDimDataLayer> otherLayers = otherAxis.getPlottedLayers();

        synchronized (otherLayers) {
            // This iterates over a snapshot, because removePlottedDataLayer shrinks otherLayers
            // during the loop.
            for (NDimDataLayer otherLayer : new ArrayList<NDimDataLayer>(otherLayers)) {
                NDimDataLayer thisLayer = otherLayer;

                // Each layer is removed from the other axis before it is added here, so it never
                // listens to both axes.
                otherAxis.removePlottedDataLayer(thisLayer); // includes removing
                // listener
                addPlottedDataLayer(thisLayer);// includes adding listener and
                // recalculating display
                // name.
            }
        }

        setDisplayName(generateDisplayName());
        return true;
    }

    /**
     * Calculates the new space with the current min and max,
     * without actually setting that space.
     */
    public Space recalcSpace() {
        // The origin is the min and the extent is max - min. For example min 100 and max 1000 give
        // origin 100 and extent 900.
        return recalcSpace(getOrientation(), getMin(), getMax() - getMin());

    }

    /**
     * Changes only the dimension matching the orientation and returns the altered MODEL space, or
     * null if nothing changed. NaN arguments leave their property as it was.
     */
    protected Space recalcSpace(String orientation, double newOriginValue, double newExtent) {
        /** Get the space we will be modifying */
        ModelSpaceCoordinator msc = getModelSpaceCoordinator();
        Space space = msc.getSpace(SpaceType.MODEL);
        Point2D.Double origin = space.getOrigin();
        boolean spaceChanged = false;

        /* Based on our orientation, change the right space properties */
        if (orientation.equals(HORIZONTAL)) {
            if (!Double.isNaN(newExtent) && space.getXExtent() != newExtent) {
                space.setXExtent(newExtent);
                spaceChanged = true;
            }
            if (!Double.isNaN(newOriginValue) && origin.getX() != newOriginValue) {
                origin.setLocation(newOriginValue, origin.getY());
                spaceChanged = true;
            }
        } else { /* VERTICAL */

            if (!Double.isNaN(newExtent) && space.getYExtent() != newExtent) {
                space.setYExtent(newExtent);
                spaceChanged = true;
            }
            if (!Double.isNaN(newOriginValue) && origin.getY() != newOriginValue) {
                origin.setLocation(origin.getX(), newOriginValue);
                spaceChanged = true;
            }
        }
        if (!spaceChanged) {
            return null;
        } else {
            // The origin is written back with setOrigin, so the change applies whether or not
            // getOrigin returned the live point.
            space.setOrigin(origin);
            return space;
        }
    }

    /**
     * Removes a plotted data layer from this axis.
     * 
     * @param plottedLayer
     * @return true if the plotted layer was removed.
     */
    public boolean removePlottedDataLayer(NDimDataLayer plottedLayer) {
        // Listeners are removed only for a layer that was actually in the list.
        boolean removed = _plottedLayers.remove(plottedLayer);
        if (removed) {
            ((DataLayer) plottedLayer).removeDataLayerListener(this);
            ((DataLayer) plottedLayer).removeDeleteableListener(this);
        }
        return removed;
    }

    /**
     * @see edu.lorvalix.rap.util.transfer.Inflatable#resolveXMLObjectRefs(Element, Map)
     */
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        Attribute orientationAttrib = element.getAttribute(ORIENTATION_ATTRIB);
        if (null != orientationAttrib) {
            setOrientation(orientationAttrib.getValue());
        }

        // The autoscaling flag must be applied before min/max, because setMinMax ignores its input
        // while autoscaling.
        Attribute isAutoscalingAttrib = element.getAttribute(IS_AUTOSCALING_ATTRIB);
        if (null != isAutoscalingAttrib) {
            setIsAutoscaling(isAutoscalingAttrib.getBooleanValue());
        }

        Attribute userMin = element.getAttribute(USER_DEFINED_MIN_ATTRIB);
        Attribute userMax = element.getAttribute(USER_DEFINED_MAX_ATTRIB);

        // A stored range is applied only when both bounds are present. Missing attributes keep the
        // defaults.
        if (null != userMin && null != userMax) {
            setMinMax(userMin.getDoubleValue(), userMax.getDoubleValue());
        }
    }

    public void setIsAutoscaling(boolean isAutoscaling) {
        // This is a no-op if the value is unchanged. Switching autoscaling on rescales
        // immediately; switching it off keeps the current range, since autoscale returns at once.
        if (isAutoscaling == _isAutoscaling)
            return;

        _isAutoscaling = isAutoscaling;
        autoscale();
    }

    /**
     * Registers this layer as a listener of the given coordinator, replacing
     * any previous one, and notifies listeners of a data change.
     */
    @Override
    public void setModelSpaceCoordinator(ModelSpaceCoordinator coord) {

        // Listening to the old coordinator stops here, so its events no longer reach this axis.
        // coord must not be null.
        if (getModelSpaceCoordinator() != null)
            getModelSpaceCoordinator().removeSpaceCoordinatorListener(this);

        coord.addSpaceCoordinatorListener(this);
        super.setModelSpaceCoordinator(coord);
        fireDataChangedEvent(new DataLayerEvent(this));
    }

    /**
     * @see edu.lorvalix.rap.util.transfer.Transferable#toXML(Map)
     */
    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element)
            return null;

        element.setAttribute(ORIENTATION_ATTRIB, getOrientation());

        // The range is written only in manual mode; an autoscaled range is rebuilt from data after
        // loading.
        if (!isAutoscaling()) {
            element.setAttribute(IS_AUTOSCALING_ATTRIB, Boolean.toString(isAutoscaling()));
            element.setAttribute(USER_DEFINED_MIN_ATTRIB, Double.toString(getMin()));
            element.setAttribute(USER_DEFINED_MAX_ATTRIB, Double.toString(getMax()));
        }

        return element;
    }

    /**
     * Private method to set _min and _max and do NaN and change checking
     * 
     * @param min
     *            the minimum data value in the current units
     * @param max
     *            the maximum data value in the current units
     * @return true if set or false if it was not changed.
     */
    private boolean updateMinMax(double min, double max) {
        // NaN in either bound is rejected.
        if (Double.isNaN(min) || Double.isNaN(max))
            return false;

        /** Avoid setting values if unchanged */
        if (!Double.isNaN(_min) && !Double.isNaN(_max)) {
            // An identical pair returns false, so callers skip rescaling the space.
            if (min == _min && max == _max) {
                return false;
            }
        }

        _min = min;
        _max = max;
        return true;
    }

    public void setOrientation(String o) {
        // Invalid values are logged and ignored, and the orientation stays as it was. A null
        // argument throws.
        if (!o.equals(HORIZONTAL) && !o.equals(VERTICAL)) {
            _log.warning("AxisDataLayer.setOrientation: " + o + " is not a valid orientation.");
            return;
        }
        _orientation = o;
    }

    public void setMinMax(double min, double max) {
        // Explicit ranges apply only in manual mode. While autoscaling the call is ignored.
        if (isAutoscaling())
            return;

        if (!updateMinMax(min, max))
            return;

        Space alteredSpace = recalcSpace();
        if (null != alteredSpace) {
            ModelSpaceCoordinator msc = getModelSpaceCoordinator();
            // This is the same GRID-then-MODEL sequence as autoscale, so listeners react once both
            // spaces agree.
            msc.disableNotifyListeners();
            msc.setSpace(alteredSpace, SpaceType.GRID);
            msc.enableNotifyListeners();
            msc.setSpace(alteredSpace, SpaceType.MODEL);
        }
    }

    /**
     * Splits this AxisDataLayer into multiple ones, each of which has the same axis display 
     * properties as this one. Must be abstracted to implement the type of split performed. The
     * AxisDataLayer of the same type as this one will be returned with new Ids, same orientations, etc. 
     * 
     * @return a <code>AxisDataLayer</code> array of split axes.
     */
    public abstract AxisDataLayer[] split();

    /**
     * Convenience method to set this unit for this Axis
     * @param unit a unit of the type that this class manages. 
     */
    public abstract void setUnit(Unit unit);

    /**
     * @see edu.lorvalix.rap.jade.model.DataLayer#initCSGroup(CSGroup)
     */
    @Override
    public CSGroup initCSGroup(CSGroup csg) {

        // The group is filled only once. Later calls return csg unchanged.
        if (isCSGroupInitialized())
            return csg;

        if (null != csg) {
            AxisCSGroup axisCSG = (AxisCSGroup) csg.getCSGroup("csg_axis");
            if (null != axisCSG) {
                TextConfigSetting axisLabelCS = (TextConfigSetting) axisCSG.getConfigSetting("cs_axisLabel");
                // The label is the display name plus the unit symbol in parentheses, e.g.
                // "Temperature (C)".
                axisLabelCS.setSelectedValue(getDisplayName() + " (" + getUnit().getSymbol() + ")");
                ListConfigSetting axisMarginCS = (ListConfigSetting) axisCSG.getConfigSetting("cs_marginId");
                // Horizontal axes go to the bottom margin and vertical axes to the left.
                if (isHorizontal()) {
                    axisMarginCS.setSelectedValue(MarginCSGroup.BOTTOM_MARGIN_STR);
                } else {
                    axisMarginCS.setSelectedValue(MarginCSGroup.LEFT_MARGIN_STR);
                }
            }
        }

        return csg;
    }
      
    /**
     * @see edu.lorvalix.rap.jade.model.DataLayer#validateDataDesc(DataDesc)
     */
    @Override
    protected boolean validateDataDesc(DataDesc desc) throws InvalidDataDescException, NullPointerException {
        return true;
    }
    
    /**
     * @see edu.lorvalix.rap.jade.model.DataLayer#loadValueObject(DataDesc)
     */
    @Override
    protected void loadValueObject(DataDesc desc) {
        // NO-OP
    }

    
    /**
     * AxisDataLayers can't have DataDesc's
     * @see edu.lorvalix.rap.jade.model.DataLayer#setCurrentDataDesc(edu.lorvalix.rap.jade.model.dataaccess.DataDesc)
     */
    @Override
    public boolean setCurrentDataDesc(DataDesc desc) throws RetrieverException, NullPointerException {
        // Null is accepted and returns true; any non-null descriptor is refused with false.
        if (desc != null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Since the layer " + getDisplayName() + " with id " + getId() + " is a AxisDataLayer, " +
                            "it cannot have DataDescs, in AxisDataLayer.setCurrentDataDesc(). ");
            return false;
        }
        return true;
    }
    
    /**
     * AxisDataLayers can't have DataDescFinders
     * @see edu.lorvalix.rap.jade.model.DataLayer#setDataDescFinder(DataDescFinder)
     */
    public void setDataDescFinder(DataDescFinder finder){
        // A non-null finder is only logged; nothing is stored.
        if (finder != null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Since the layer " + getDisplayName() + " with id " + getId() + " is a AxisDataLayer, " +
                            "it cannot have a DataDescFinder, in AxisDataLayer.setDataDescFinder(). ");
        }
    }
    
    /**
     * AxisDataLayers can't have Retrievers
     * @see edu.lorvalix.rap.jade.model.DataLayer#setRetriever(edu.lorvalix.rap.jade.model.dataaccess.Retriever)
     */
    @Override
    public void setRetriever(Retriever retriever) {
        // A non-null retriever is only logged; nothing is stored.
        if (retriever != null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Since the layer " + getDisplayName() + " with id " + getId() + " is a AxisDataLayer, " +
                            "it cannot have a Retriever, in AxisDataLayer.setRetriever(). ");
        }
    }
    
    /**
     * AxisDataLayers can't have ValueObjects
     * @see edu.lorvalix.rap.jade.model.DataLayer#setValueObject(ValueObject)
     */
    @Override
    public void setValueObject(ValueObject o) {
        // A non-null value object is only logged; nothing is stored.
        if (o != null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Since the layer " + getDisplayName() + " with id " + getId() + " is a AxisDataLayer, " +
                            "it cannot have a ValueObject, in AxisDataLayer.setValueObject(). ");
        }
    }
    
    /**
     * AxisDataLayers don't use ValueObjects, so updateValueObject() just fires a DataLayerEvent
     * @see edu.lorvalix.rap.jade.model.DataLayer#updateValueObject()
     */
    @Override
    protected void updateValueObject() {
        fireDataChangedEvent(new DataLayerEvent(this));
    }

    /**
     * @see edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener#spaceCoordinatorSizeChanged(SpaceCoordinatorEvent)
     */
    @Override
    public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e) {
    }

    /**
     * Notifies listeners of a data change whenever the space coordinator changes.
     */
    @Override
    public void spaceCoordinatorChanged(SpaceCoordinatorEvent e) {
        // Views redraw the axis on any coordinator change.
        fireDataChangedEvent(new DataLayerEvent(this));
    }

    /**
     * @see edu.lorvalix.rap.util.transfer.DeleteableListener#objectDeleted(DeleteableEvent)
     */
    @Override
    public void objectDeleted(DeleteableEvent e) {
        // A deleted plotted layer is dropped before the superclass handles the event.
        if (e.getDeleteable() instanceof NDimDataLayer) {
            removePlottedDataLayer((NDimDataLayer) e.getDeleteable());
        }
        super.objectDeleted(e);
    }

    /**
     * Only interested in events from NDimDataLayers.
     * 
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#dataChanged(DataLayerEvent)
     */
    @Override
    public void dataChanged(DataLayerEvent e) {
        // Events from other layer types, including other axes, never trigger a rescale.
        if (!(e.getDataLayer() instanceof NDimDataLayer)) {
            return;
        }
        autoscale();
    }

    /**
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#dataLayerVisibilityChanged(DataLayerEvent)
     */
    @Override
    public void dataLayerVisibilityChanged(DataLayerEvent e) {
        // Any visibility change triggers a rescale.
        autoscale();
    }

    /**
     * This method is just relevant for non-AxisDataLayer DataLayers 
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#availDataDescsChanged(DataLayerEvent)
     */
    @Override
    public void availDataDescsChanged(DataLayerEvent e) {
        // NO-OP
    }

    /**
     * This method is just relevant for non-AxisDataLayer DataLayers 
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#currentDataDescChanged(DataLayerEvent)
     */
    @Override
    public void currentDataDescChanged(DataLayerEvent e) {
        // NO-OP
    }

    /**
     * This method is just relevant for non-AxisDataLayer DataLayers 
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#statusChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    @Override
    public void statusChanged(DataLayerEvent e) {
        // NO-OP
    }
}
