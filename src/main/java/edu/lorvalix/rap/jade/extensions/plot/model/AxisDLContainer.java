/*
 * Holds two kinds of data layers, N-dimensional plotted layers and axis layers, and keeps each
 * N-dimensional layer attached to the axis layers that can plot it. Adding an N-dimensional layer
 * routes it to every matching axis and, if none of them is vertical, creates a vertical axis by
 * reflection from a configurable class name. When data retrieval ends, syncAxesMSCs pools the
 * ranges of all horizontal axes and of all vertical axes, then pushes each pooled range into the
 * coordinators of the axes of the other orientation. Deleting an N-dimensional layer detaches it
 * from the axes and deletes vertical axes that are left with nothing to plot.
 */
package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.util.misc.UniqueIDGenerator;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class AxisDLContainer
        extends DLContainer {

    private static final Logger _log = Logger.getLogger(AxisDLContainer.class.
            getName());

    // XML
    public static final String AXIS_LAYER_CLASS_NAME = "axisLayerClassName";

    /**
     * Prefix for the ids of vertical axes created in addNDimDataLayer; the rest of the id comes
     * from idGenerator.
     */
    public static final String AXIS_LAYER_PREFIX = "Axis";
    private UniqueIDGenerator idGenerator = new UniqueIDGenerator();

    /**
     * Template coordinator for axis layers added without one: world space is 1 by 1, and model and
     * grid share one 100 by 100 space.
     */
    private static final ModelSpaceCoordinator DEFAULT_MSC;
    private static final String DEFAULT_AXIS_LAYER_CLASSNAME;

    static {
        Space worldSpace = new Space();
        worldSpace.setType(SpaceType.WORLD);
        worldSpace.setYExtent(1);
        worldSpace.setXExtent(1);

        Space modelSpace = new Space();
        modelSpace.setType(SpaceType.MODEL);
        modelSpace.setXExtent(100);
        modelSpace.setYExtent(100);

        DEFAULT_MSC = new ModelSpaceCoordinator();
        DEFAULT_MSC.setSpace(worldSpace, SpaceType.WORLD);
        DEFAULT_MSC.setSpace(modelSpace, SpaceType.MODEL);
        // GRID and MODEL are given the same Space instance, so the template's grid and model
        // extents always match.
        DEFAULT_MSC.setSpace(modelSpace, SpaceType.GRID);

        // Default vertical axis class; toXML also compares against it to decide whether to write
        // the attribute.
        DEFAULT_AXIS_LAYER_CLASSNAME = FieldAxisDataLayer.class.getName();
    }

    private ModelSpaceCoordinator getDefaultMSC() {
        return DEFAULT_MSC;
    }

    // the Y axis is the vertical axis
    private String _verticalAxisLayerClassName = DEFAULT_AXIS_LAYER_CLASSNAME;

    public AxisDLContainer() {
    }

    /**
     * Visits the container first, then all N-dimensional layers, then all axis layers, each group
     * in getDataLayers order.
     */
    public void acceptVisitor(Visitor visitor) {
        visitor.visitDLContainer(this);
        for (Iterator iter = getNDimDataLayers().iterator(); iter.hasNext(); ) {
            DataLayer layer = (DataLayer)iter.next();
            layer.acceptVisitor(visitor);
        }
        for (Iterator iter = getAxisDataLayers().iterator(); iter.hasNext(); ) {
            DataLayer layer = (DataLayer)iter.next();
            layer.acceptVisitor(visitor);
        }
    }

    /**
     * Anything that is neither an axis nor an N-dimensional layer is rejected with a
     * RuntimeException. An N-dimensional layer is wired to the axes before the superclass stores
     * it.
     */
    public void addDataLayer(DataLayer layer) {
        if ( ! (layer instanceof AxisDataLayer) &&
             ! (layer instanceof NDimDataLayer)) {
            throw new RuntimeException( "AxisDLContainer.addDataLayer: " +
                    "expected an AxisDataLayer or NDimDataLayer; received a " +
                                        layer.getClass().getName());
        }
        if (layer instanceof NDimDataLayer) {
            addNDimDataLayer((NDimDataLayer) layer);
        }
        else { // must be axis
            // The axis gets a clone of the template rather than the shared template itself,
            // because syncAxesMSCs later calls setSpace on each axis's own coordinator.
            if (null == layer.getModelSpaceCoordinator()) {
                layer.setModelSpaceCoordinator((ModelSpaceCoordinator)getDefaultMSC().clone());
            }
        }
        super.addDataLayer(layer);
    }

    /**
     * Axis layers added here get no default coordinator. Each N-dimensional layer is wired while
     * the list's earlier layers are not yet stored, so one listed before its axis gets a newly
     * created vertical axis. A bad layer throws only after the N-dimensional layers before it have
     * been routed.
     */
    public void addDataLayers(List layers) {
        Iterator layerIter = layers.iterator();
        DataLayer layer = null;
        while (layerIter.hasNext()) {
            layer = (DataLayer)layerIter.next();
            if ( ! (layer instanceof AxisDataLayer) &&
                 ! (layer instanceof NDimDataLayer)) {
                throw new RuntimeException( "AxisDLContainer.addDataLayer: " +
                        "expected an AxisDataLayer or NDimDataLayer; received a " +
                                            layer.getClass().getName());
            }
            if (layer instanceof NDimDataLayer) {
                addNDimDataLayer((NDimDataLayer) layer);
            }
        }
        super.addDataLayers(layers);
    }

    /**
     * Null is ignored. The layer is added to every axis whose canPlot accepts it, not only the
     * first one.
     */
    public void addNDimDataLayer(NDimDataLayer nDimLayer) {
        if (nDimLayer == null) {
            return;
        }
        boolean foundVertAxis = false;
        for (DataLayer thisLayer : getDataLayers()) {
            if (! (thisLayer instanceof AxisDataLayer)) {
                continue;
            }
            AxisDataLayer axisLayer = (AxisDataLayer)thisLayer;
            if (axisLayer.canPlot(nDimLayer)) {
                // Once a vertical axis has accepted the layer, later horizontal axes cannot reset
                // the flag to false.
                if ( ! foundVertAxis) {
                    foundVertAxis = ! axisLayer.isHorizontal();
                }
                axisLayer.addPlottedDataLayer(nDimLayer);
            }
        }
        // When no vertical axis accepts the layer, a new one is built, given an id of "Axis" plus
        // the next generated id, and added through addDataLayer so that it gets the default
        // coordinator if it has none.
        if ( ! foundVertAxis) {
            try {
                AxisDataLayer axisLayer = createVerticalAxisLayer();
                axisLayer.setId(AXIS_LAYER_PREFIX +
                                idGenerator.getNextUniqueId(
                    JAMLocator.getJAMLocator().getJAM(getJAMId()).getBucket()));
                addDataLayer(axisLayer);
                axisLayer.addPlottedDataLayer(nDimLayer);
            }
            catch (Exception exc) {
                _log.severe("AxisDLContainer.addNDimDataLayer: could not " +
                            "create AxisDataLayer of class " +
                            _verticalAxisLayerClassName);
                exc.printStackTrace();
            }
        }
    }

    /**
     * Runs in two passes. Example: horizontal axes with ranges [0,10] and [-5,4] pool to -5..10,
     * so each vertical axis then gets recalcSpace("HORIZONTAL", -5, 15).
     */
    public void syncAxesMSCs() {
        List<AxisDataLayer> axes = getAxisDataLayers();
        double absoluteHorizMin = Double.NaN;
        double absoluteHorizMax = Double.NaN;
        double absoluteVertMin = Double.NaN;
        double absoluteVertMax = Double.NaN;
        double currentMin = Double.NaN;
        double currentMax = Double.NaN;

        AxisDataLayer thisAxis = null;
        boolean minMaxChanged = false;
        for (AxisDataLayer axe : axes) {
            thisAxis = axe;
            double thisAxisMin = thisAxis.getMin();
            double thisAxisMax = thisAxis.getMax();
            // An axis with a NaN bound is recalculated once; a bound that is still NaN does not
            // contribute to the pool.
            if (Double.isNaN(thisAxisMin) || Double.isNaN(thisAxisMax)) {
                thisAxis.recalcMinMax();
                thisAxisMin = thisAxis.getMin();
                thisAxisMax = thisAxis.getMax();
            }
            // Loads the running pool for this axis's orientation so that the comparisons below
            // serve both orientations.
            if (thisAxis.isHorizontal()) {
                currentMin = absoluteHorizMin;
                currentMax = absoluteHorizMax;
            }
            else {
                currentMin = absoluteVertMin;
                currentMax = absoluteVertMax;
            }

            // Update Min/Max
            if (!Double.isNaN(thisAxisMin) &&
                (Double.isNaN(currentMin) || thisAxisMin < currentMin)) {
                currentMin = thisAxisMin;
                minMaxChanged = true;
            }
            if (!Double.isNaN(thisAxisMax) &&
                (Double.isNaN(currentMax) || thisAxisMax > currentMax)) {
                currentMax = thisAxisMax;
                minMaxChanged = true;
            }

            // Reset absolute Min/Max
            if (thisAxis.isHorizontal()) {
                absoluteHorizMin = currentMin;
                absoluteHorizMax = currentMax;
            }
            else {
                absoluteVertMin = currentMin;
                absoluteVertMax = currentMax;
            }
        }

        // return if min/max didn't change
        if (! minMaxChanged) {
            return;
        }

        // get new spaces and reset MSCs
        ModelSpaceCoordinator msc = null;
        Space newSpace = null;
        for (AxisDataLayer axe : axes) {
            thisAxis = axe;
            // If there are no vertical axes, the vertical pool is still NaN and is passed to
            // recalcSpace as it is.
            if (thisAxis.isHorizontal()) {
                // horizontal axis takes the vertical extent
                newSpace = thisAxis.recalcSpace("VERTICAL",
                                         absoluteVertMin,
                                         Math.abs(absoluteVertMax -
                                                  absoluteVertMin));
            }
            else {
                // vertical axis takes the horizontal extent
                newSpace = thisAxis.recalcSpace("HORIZONTAL",
                                         absoluteHorizMin,
                                         Math.abs(absoluteHorizMax -
                                                  absoluteHorizMin));
            }

            // A null result from recalcSpace leaves that axis unchanged. Listeners are muted while
            // grid and model are set, then notified once after both hold the new space.
            if (null != newSpace) {
                msc = thisAxis.getModelSpaceCoordinator();
                msc.disableNotifyListeners();
                msc.setSpace(newSpace, SpaceType.GRID);
                msc.setSpace(newSpace, SpaceType.MODEL);
                msc.enableNotifyListeners();
                msc.notifySpaceCoordinatorListeners();
            }
        }
    }

    /**
     * The named class needs a public no-argument constructor, and an instance that is not an
     * AxisDataLayer fails the cast; addNDimDataLayer catches and logs both.
     */
    private AxisDataLayer createVerticalAxisLayer()
           throws Exception {
        return (AxisDataLayer)Class.
            forName(_verticalAxisLayerClassName).newInstance();
    }

    /**
     * Builds a new filtered list on each call, so changing the list does not add or remove layers
     * in the container.
     */
    public List<AxisDataLayer> getAxisDataLayers() {
        List<AxisDataLayer> ret = new ArrayList<AxisDataLayer>();
        for (DataLayer thisLayer : getDataLayers()) {
            if (! (thisLayer instanceof AxisDataLayer)) {
                continue;
            }
            ret.add((AxisDataLayer)thisLayer);
        }
        return ret;
    }


    public List<DataLayer> getDataLayers() {
        return super.getDataLayers();
    }

    public List<NDimDataLayer> getNDimDataLayers() {
        List<NDimDataLayer> ret = new ArrayList<NDimDataLayer>();
        for (DataLayer thisLayer : getDataLayers()) {
            if (! (thisLayer instanceof NDimDataLayer)) {
                continue;
            }
            ret.add((NDimDataLayer)thisLayer);
        }
        return ret;
    }

    /**
     * The axes are synced before the event is passed on to the superclass.
     */
    public void dataRetrievalEnded(DataLayerEvent e) {
        syncAxesMSCs();
        super.dataRetrievalEnded(e);
    }

    /**
     * The superclass handles the deletion first, then the deleted N-dimensional layer is removed
     * from the axes.
     */
    public void objectDeleted(DeleteableEvent e) {
        super.objectDeleted(e);
        if (e.getDeleteable() instanceof NDimDataLayer) {
            cleanUpAxisLayer((NDimDataLayer)e.getDeleteable());
        }
    }

    /**
     * Loops over a copy so that the loop does not depend on changes to the container's list, such
     * as those delete may cause. Horizontal axes are kept even when empty.
     */
    private void cleanUpAxisLayer(NDimDataLayer nDimLayer) {

        List<DataLayer> layersCopy = new ArrayList<DataLayer>(getDataLayers());
        for (DataLayer layer : layersCopy) {
            if ( !(layer instanceof AxisDataLayer)) {
                continue;
            }
            AxisDataLayer axisLayer = (AxisDataLayer)layer;
            axisLayer.removePlottedDataLayer(nDimLayer);
            if (axisLayer.getPlottedLayers().isEmpty() &&
                !axisLayer.isHorizontal()) {
                axisLayer.delete();
            }
        }

    }

    /**
     * When the attribute is absent, the current class name, by default FieldAxisDataLayer, stays
     * in use.
     */
    public void resolveXMLObjectRefs(Element element, Map bucket)
           throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        Attribute axisLayerClassNameAttrib = element.getAttribute(
            AXIS_LAYER_CLASS_NAME);
        if (null != axisLayerClassNameAttrib) {
            _verticalAxisLayerClassName = axisLayerClassNameAttrib.getValue();
        }
    }

    /**
     * A null element from the superclass is passed through. The attribute is written only when the
     * name differs from the default, which resolveXMLObjectRefs restores when the attribute is
     * absent.
     */
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element) {
            return null;
        }

        if ( !_verticalAxisLayerClassName.
             equals(DEFAULT_AXIS_LAYER_CLASSNAME)) {
            element.setAttribute(AXIS_LAYER_CLASS_NAME,
                                 _verticalAxisLayerClassName);
        }

        return element;
    }
}
