package edu.lorvalix.rap.jade.extensions.mdv.controller;

import edu.lorvalix.rap.jade.controller.AltitudeControllerIntervalImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvUnit;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectVO;
import edu.lorvalix.rap.jade.model.DLContainerEvent;
import edu.lorvalix.rap.jade.model.DLContainerListener;
import edu.lorvalix.rap.jade.model.DataDriveable;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.mdv.exts.msg.MdvPrint;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class is decorator, which ought to wrap around a AltitudeController (namely, an 
 * AltitudeController that presumably did not wrap around a AltitudeController).
 * 
 * It takes a AltitudeController and wraps it so that the AltitudeController's state is driven
 * by the MDV data that is used as input to this controller's underlying Jade view.
 */
public class AltitudeControllerMdvDataDrivenDecorator extends AltitudeControllerIntervalImpl {

    /**
     * Will hold the AltitudeController that this class wraps around
     */
    private AltitudeControllerIntervalImpl _altitudeController;

    /**
     * Listener added to all the View classes
     */
    private MyDataLayerViewListener _dlvListener = new MyDataLayerViewListener();

    /**
     * Listener added to all the Model classes
     */
    private MyDataLayerListener _dlListener = new MyDataLayerListener();

    /**
     * Listeners for a view container, which let us hook on to new layers if they get added
     * and take off those that get removed
     */
    private MyDLCViewListener _dlcvListener = new MyDLCViewListener();

    /**
     * Listeners for a data layer container, which let us hook on to new layers if they get added
     * and take off those that get removed
     */
    private MyDLCListener _dlcListener = new MyDLCListener();

    /**
     * A logger for this class
     */
    private static final Logger _log = Logger.getLogger(AltitudeControllerMdvDataDrivenDecorator.class.getName());

    /**
     * Constructor takes a AltitudeController and :
     * 
     * 1) wraps the given AltitudeController so that this altitude controller's state is driven
     * by the MDV data that is used as input to this controller's underlying Jade view.
     * 
     * 
     * @param altitudeController
     */
    public AltitudeControllerMdvDataDrivenDecorator(AltitudeControllerIntervalImpl altitudeController, DLContainerView dlcv) {
        // Both arguments are checked before any listener is attached, so a rejected argument
        // leaves no layer holding a listener to this decorator.
        if (altitudeController == null)
            throw new IllegalArgumentException("AltitudeController is null.");

        // All unit and interval updates made by this decorator go to this wrapped controller, not
        // to the state this class inherits.
        this._altitudeController = altitudeController;

        if (dlcv == null)
            throw new IllegalArgumentException("DLContainerView is null.");

        // Listen to the data layers of all existing views and mark
        // data-driveable layers as data driven
        List<DataLayerView> dataLayerViews = dlcv.getDataLayerViews();
        // Only layers that already have a view at construction are hooked here; layers added later
        // are picked up by the container listener registered below.
        for (DataLayerView dlView : dataLayerViews) {
            dlView.addDataLayerViewListener(this._dlvListener);
            dlView.getDataLayer().addDataLayerListener(this._dlListener);
            if (dlView.getDataLayer() instanceof DataDriveable)
                ((DataDriveable) dlView.getDataLayer()).setDataDriven(true);
        }

        // Listener for when data layers are added to or removed from the container
        dlcv.getDLContainer().addDLContainerListener(this._dlcListener);

        // Listener for when data layer views are added to or removed from the view container
        dlcv.addDLCViewListener(this._dlcvListener);
    }

    /**
     * How to synchronize the state of the AltitudeControllerIntervalImpl with the
     * vertical levels of the given layer
     * 
     * @param layer
     */
    private void syncAltitudeControllerStateToDataLayerVlevels(MdvDataLayer layer) {

        // If we get a layer that does not affect the AltitudeController state, then return.
        if (!layer.affectsAltitudeController()) {
            // Returning here leaves the wrapped controller's units and intervals unchanged.
            return;
        }

        // A value object that is not an MdvVO throws a ClassCastException here, before the null
        // checks below run.
        MdvVO vo = (MdvVO) layer.getValueObject();

        // Some precondition checking
        if (vo != null && vo.getDataDesc() != null && vo.getDataDesc() instanceof MdvDataDesc
        ) {
            // Missing headers skip the sync without logging, unlike the cases below, which log a
            // warning.
            if (((MdvDataDesc) vo.getDataDesc()).getDataHdrs() == null) {
                return;
            }

            ReadAllHdrsReplyMsg dataHdrs = ((MdvDataDesc) vo.getDataDesc()).getDataHdrs();

            FieldHdr fieldHdr = null;
            VlevelHdr vlevelHdr = null;

            // When true, the levels are taken from the Y axis of the field header (Ny values
            // starting at GridMinY, spaced GridDy) instead of from the vlevel parameters.
            boolean getVLevelsFromY = false;

            // handle 1) normal data 2) vertical cross-sections differently
            if (!(layer instanceof MdvXSectDataLayer && vo instanceof MdvXSectVO)) {
                // Field header for the current field
                Vector fieldHdrs = dataHdrs.getFileFieldHdrs();
                if (fieldHdrs == null) {
                    _log.warning(getClass().getName() + " could not sync the layer (id = " + layer.getId() + ") to the altitude "
                            + "controller because we don't have the file field header for "
                            + "some reason");
                    return;
                }
                // Get the index of the field (field index) from the currently 
                // displayed field's index
                String fieldName = ((MdvDataDesc) vo.getDataDesc()).getMdvFieldNames()[0];

                // Only the first field name of the data description is matched, by exact name; if
                // names repeat, the first match wins.
                int fieldIndex = -1;
                for (int i = 0; i < fieldHdrs.size(); i++) {
                    if (((FieldHdr) fieldHdrs.get(i)).getFieldName().equals(fieldName)) {
                        fieldIndex = i;
                        break;
                    }
                }
                if (fieldIndex == -1) {
                    _log.warning(getClass().getName() + " could not sync the layer (id = " + layer.getId() + ") to the altitude "
                            + "controller because we can't find the current field (" + fieldName + ")"
                            + " in the file's field header!");
                    return;
                }

                fieldHdr = (FieldHdr) fieldHdrs.get(fieldIndex);

                // Vlevel header for the current field
                Vector fileVlevelHdrs = dataHdrs.getFileVlevelHdrs();
                // The vlevel header list is indexed with the field index, so it must hold one
                // entry per field in the same order as the field headers.
                if (fileVlevelHdrs == null) {
                    _log.warning(getClass().getName() + " could not sync the layer (id = " + layer.getId() + ") to the altitude "
                            + "controller because we don't have the file vlevel header for "
                            + "some reason");
                    return;
                }
                // Index into vlevel headers array is from the current field index
                vlevelHdr = (VlevelHdr) fileVlevelHdrs.get(fieldIndex);

            } else // MdvXSectDataLayer && MdvXSectVO
            {
                // A cross-section takes both its vlevel header and its field header from its first
                // field only.
                vlevelHdr = ((MdvXSectVO) vo).getMdvVsect().getField(0).getVlevelHeader();
                fieldHdr = ((MdvXSectVO) vo).getMdvVsect().getField(0).getFieldHeader();

                // This is a kluge. This condition (vlevel type 17) is that we don't have a 4D volume
                // but just a Y vertical cross-section resulting from reading a perhaps 4D
                // data file.
                // Then, we get the y values from the field header to populate
                // the altitude controller instead of the vertical level values from the
                // vlevel header.
                if (fieldHdr.getVlevelType() == Mdv.VERT_TYPE_AZ &&
                        fieldHdr.getNz() == 1 &&
                        fieldHdr.getNy() > 1) {
                    getVLevelsFromY = true;
                }
            }

            // Only the first vlevel type is used for every level; in Y mode it is replaced by the
            // field header's own vlevel type.
            int vlevelType = vlevelHdr.getVlevelTypes()[0];
            if (getVLevelsFromY) {
                vlevelType = fieldHdr.getVlevelType();
            }

            // Try to get the corresponding unit for the vertical level type.
            // If we can't find a unit of corresponding vlevel type, return.
            Unit newAltUnit = MdvUnit.getVertUnit(vlevelType);
            // An unknown vlevel type leaves the controller untouched, because this return comes
            // before both the units and the intervals are set.
            if (newAltUnit == null) {
                _log.warning(getClass().getName() + " could not sync the layer (id = " + layer.getId() + ") to the altitude "
                        + "controller because the file vlevel hdr has an unknown "
                        + "vlevel type ( " + vlevelType + ", " + MdvPrint.vertTypeZUnits(vlevelType) + " ).");
                return;
            }

            // Set the altitude units
            this._altitudeController.setUnits(newAltUnit);

            // Set the altitudes
            int num_levels = fieldHdr.getNz();
            // Example in Y mode: with GridMinY 10, GridDy 2.5 and Ny 4, the intervals become 10,
            // 12.5, 15 and 17.5.
            if (getVLevelsFromY) {
                num_levels = fieldHdr.getNy();
            }
            float[] vlevelParams = vlevelHdr.getVlevelParams();
            // A level count of 0 produces an empty intervals array, which is still passed to the
            // controller.
            double[] finalIntervals = new double[num_levels];

            for (int i = 0; i < num_levels; i++) {
                if (getVLevelsFromY) {
                    finalIntervals[i] = fieldHdr.getGridMinY() + i * fieldHdr.getGridDy();
                } else {
                    // The float vlevel parameters are widened to double, one per level, in the
                    // order they appear in the header.
                    finalIntervals[i] = vlevelParams[i];
                }
            }

            // This replaces the controller's intervals as a whole; it does not merge them with
            // intervals from other layers.
            this._altitudeController.setIntervals(finalIntervals);

        }
    }

    /* **************************************************************** */
    /* Private inner classes                                            */
    /* **************************************************************** */
    /**
     * Listen for when the underlying DataLayer model has changes
     */
    private class MyDataLayerListener implements DataLayerListener {

        @Override
        public void availDataDescsChanged(DataLayerEvent e) {/* not needed for now */ }

        @Override
        public void currentDataDescChanged(DataLayerEvent e) {/* not needed for now */ }

        @Override
        public void dataChanged(DataLayerEvent e) {

            // Only data changes on MDV layers cause a resync from the model side; every other
            // model event is ignored.
            if (e.getDataLayer() != null && e.getDataLayer() instanceof MdvDataLayer) {
                AltitudeControllerMdvDataDrivenDecorator.this.syncAltitudeControllerStateToDataLayerVlevels(
                        (MdvDataLayer) e.getDataLayer());
            }

        }

        @Override
        public void statusChanged(DataLayerEvent e) {/* not needed for now */ }

        public void dataLayerVisibilityChanged(DataLayerEvent dle) {
            // not needed for now
        }
    }

    /**
     * Listen for when the underlying DataLayer views have changes
     */
    private class MyDataLayerViewListener implements DataLayerViewListener {

        /**
         * Only a view that becomes visible triggers a resync, so hiding a layer leaves the
         * controller as the last synced layer set it.
         */
        public void dataLayerViewVisibilityChanged(DataLayerViewEvent dle) {
            if (dle.getDataLayerView() != null &&
                    dle.getDataLayerView().getDataLayer() != null &&
                    dle.getDataLayerView().getDataLayer() instanceof MdvDataLayer) {
                if (dle.getDataLayerView().isVisible()) {
                    AltitudeControllerMdvDataDrivenDecorator.this.syncAltitudeControllerStateToDataLayerVlevels(
                            (MdvDataLayer) dle.getDataLayerView().getDataLayer());
                }
            }
        }

        public void dataLayerViewAlphaChanged(DataLayerViewEvent dle) {
            // not needed for now
        }

        /**
         * Image changes resync only while the view is visible, so hidden layers never drive the
         * controller.
         */
        public void dataLayerViewImageChanged(DataLayerViewEvent dle) {

            if (dle.getDataLayerView() != null &&
                    dle.getDataLayerView().getDataLayer() != null &&
                    dle.getDataLayerView().getDataLayer() instanceof MdvDataLayer) {
                if (dle.getDataLayerView().isVisible()) {
                    AltitudeControllerMdvDataDrivenDecorator.this.syncAltitudeControllerStateToDataLayerVlevels(
                            (MdvDataLayer) dle.getDataLayerView().getDataLayer());
                }
            }

        }

        public void displayNameChanged(DataLayerViewEvent dle) {
            // not needed for now
        }

        public void menuNameChanged(DataLayerViewEvent dle) {
            // not needed for now
        }

        public void optionChanged(DataLayerViewEvent dle) {
            // not needed for now
        }

        public void currentColorScaleChanged(DataLayerViewEvent dle) {
            // not needed for now
        }
    }

    /**
     * Listen for additions and removals in a DLCView
     */
    private class MyDLCViewListener implements DLContainerViewListener {

        /**
         * The layer may already carry this listener from the constructor loop or from
         * dataLayerAdded.
         */
        public void dataLayerViewAdded(DLContainerViewEvent dlcvEvent) {
            // take off first because we don't want to accidentally listen to it twice
            dlcvEvent.getDataLayerView().getDataLayer().removeDataLayerListener(
                    AltitudeControllerMdvDataDrivenDecorator.this._dlListener);
            dlcvEvent.getDataLayerView().getDataLayer().addDataLayerListener(
                    AltitudeControllerMdvDataDrivenDecorator.this._dlListener);
            dlcvEvent.getDataLayerView().removeDataLayerViewListener(
                    AltitudeControllerMdvDataDrivenDecorator.this._dlvListener);
            dlcvEvent.getDataLayerView().addDataLayerViewListener(
                    AltitudeControllerMdvDataDrivenDecorator.this._dlvListener);
        }

        /**
         * Removing stops this layer's data changes from resyncing the controller.
         */
        public void dataLayerViewRemoved(DLContainerViewEvent dlcvEvent) {
            dlcvEvent.getDataLayerView().getDataLayer().removeDataLayerListener(
                    AltitudeControllerMdvDataDrivenDecorator.this._dlListener);
            dlcvEvent.getDataLayerView().removeDataLayerViewListener(
                    AltitudeControllerMdvDataDrivenDecorator.this._dlvListener);
        }

        public void dataLayerViewsReorganized(DLContainerViewEvent dlcvEvent) {/* not needed for now */ }

        public void groupChanged(DLContainerViewEvent e) {/* not needed for now */ }

        public void groupAdded(DLContainerViewEvent e) {/* not needed for now */ }

        public void groupsReorganized(DLContainerViewEvent e) {/* not needed for now */ }

        public void groupRemoved(DLContainerViewEvent e) {/* not needed for time being */ }
    }

    /**
     * Listen for additions and deletions to a data layer container
     */
    private class MyDLCListener implements DLContainerListener {

        /**
         * The same layer can arrive here after the constructor has already hooked it.
         */
        public void dataLayerAdded(DLContainerEvent dlce) {

            // take off first because we don't want to accidentally listen to it twice
            dlce.getDataLayer().removeDataLayerListener(
                    AltitudeControllerMdvDataDrivenDecorator.this._dlListener);
            dlce.getDataLayer().addDataLayerListener(
                    AltitudeControllerMdvDataDrivenDecorator.this._dlListener);
        }

        public void dataLayerRemoved(DLContainerEvent dlce) {

            dlce.getDataLayer().removeDataLayerListener(
                    AltitudeControllerMdvDataDrivenDecorator.this._dlListener);
        }
    }
}
