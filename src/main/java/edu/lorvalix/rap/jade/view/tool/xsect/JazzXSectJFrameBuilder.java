/*
 * Builds a JazzXSectJFrame for a cross section view and couples its altitude controller with the
 * map's altitude controller, which the JAM holds under "altitude_controller".
 * setAltitudeController does four things in order: it installs the controller on the frame, adds
 * the container as a target, removes any listener pair left from an earlier call, and, when the
 * map controller is a different AltitudeControllerImpl, adds a listener to each side. Each
 * listener converts the changed range into the other controller's units and copies it across. A
 * copy is skipped when both bounds already lie within 5% of the other side's. The controller is
 * saved to XML and read back under the name "AltitudeController", and getXSectFrame builds the
 * frame only once.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerImpl;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * A subclass of XSectJFrameBuilder that builds a JazzXSectJFrame and keeps
 * its altitude controller in sync with the map's altitude controller.
 */

public class JazzXSectJFrameBuilder extends XSectJFrameBuilder implements DLContainerViewListener {
    private static final Logger _log = Logger.getLogger(JazzXSectJFrameBuilder.class.getName());

    // Controllers linked by the last call and their listeners, removed before a new link is made.
    private AltitudeController _linkedAltController;
    private AltitudeControllerListener _linkedAltListener;
    /**
     * This field is set and cleared together with _linkedAltController, so the null check on that
     * one field guards both listener removals.
     */
    private AltitudeControllerImpl _linkedMapAltCtl;
    private AltitudeControllerListener _linkedMapListener;

    public JazzXSectJFrameBuilder(){ super();}

    public JazzXSectJFrameBuilder(DLContainerView parent_container_view, int frame_width, int frame_height, String jam_id){
        super(parent_container_view, frame_width, frame_height, jam_id);
    }

    public JazzXSectJFrameBuilder(DLContainerView parent_container_view, DLContainer xsect_container, int frame_width, int frame_height, String jam_id){
        super(parent_container_view, xsect_container, frame_width, frame_height, jam_id);
    }

    public JazzXSectJFrameBuilder(DLContainerView parent_container_view, DLContainerView xsect_container_view, int frame_width, int frame_height, String jam_id){
        super(parent_container_view, xsect_container_view, frame_width, frame_height, jam_id);
    }

    /**
     * @param parent_container_view the parent view used when building the frame
     * @param time_controller the time controller given to the frame
     * @param frame_width the width of the XSectJFrame in pixels
     * @param frame_height the height of the XSectJFrame in pixels
     * @param jam_id Name of the JavaApplicationManager running the JADE application.
     */
    public JazzXSectJFrameBuilder(DLContainerView parent_container_view, TimeController time_controller, int frame_width, int frame_height, String jam_id){
        super(parent_container_view, frame_width, frame_height, jam_id);
        // The time controller is kept for setFrameControllers, which hands it to the frame only
        // when it is non-null.
        _timeController = time_controller;
    }

    public JazzXSectJFrameBuilder(DLContainerView parent_container_view, DLContainer xsect_container, TimeController time_controller, int frame_width, int frame_height, String jam_id){
        super(parent_container_view, xsect_container, frame_width, frame_height, jam_id);
        _timeController = time_controller;
    }

    public JazzXSectJFrameBuilder(DLContainerView parent_container_view, DLContainerView xsect_container_view, TimeController time_controller, int frame_width, int frame_height, String jam_id){
        super(parent_container_view, xsect_container_view, frame_width, frame_height, jam_id);
        _timeController = time_controller;
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#toXML(Map)
     */
    @Override
    public Element toXML(Map bucket) {
        // The subclass adds only the altitude controller to the element; a null from the
        // superclass is passed back unchanged.
        Element element = super.toXML(bucket);
        if (element == null) {
            return null;
        }

        // The controller is stored under the name AltitudeController, the same name
        // resolveXMLObjectRefs resolves on load.
        element = JadeXMLUtils.setAttributeOrContent( element, getAltitudeController(), "AltitudeController", getJAMId());
        return element;
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#resolveXMLObjectRefs(Element, Map)
     */
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);
        // The reference is resolved through the bucket. If it does not resolve, loading fails with
        // InvalidXMLException rather than leaving the builder without a controller.
        AltitudeController alt_controller = (AltitudeController) ReferencedObjectUtils.resolveReferencedObject(element, "AltitudeController", bucket);
        if (alt_controller == null) {
            throw new InvalidXMLException("XsectJFrameBuilder requires a " +
                                          "single altitude controller");
        }
        // Going through the setter rather than the field also targets the container and links the
        // controller to the map's controller.
        setAltitudeController(alt_controller);
    }

    @Override
    public AltitudeController getAltitudeController(){return _altController;}
    /**
     * Creates and configures the JazzXSectJFrame if it does not exist yet, then returns it.
     * @see XSectJFrameBuilder#getXSectFrame() for more information
     */
    @Override
    public XSectJFrame getXSectFrame(){
        // The frame is created and configured once. Every later call returns the same instance
        // without configuring it again.
        if (_xsectFrame == null) {
            _xsectFrame = new JazzXSectJFrame(getJAMId());
            configureFrame();
        }
        return _xsectFrame;
    }

    @Override
    protected void setFrameControllers() {
        super.setFrameControllers();
        // The cast holds for frames stored by this class, since getXSectFrame creates and
        // setXSectFrame accepts only JazzXSectJFrame instances.
        JazzXSectJFrame frame = (JazzXSectJFrame) _xsectFrame;
        if (_timeController != null){
            frame.setTimeController(_timeController);
        }

        // Unlike the time controller, the altitude controller is passed on even when it is null.
        frame.setAltitudeController(_altController);
    }

    /**
     * Sets and configures this instance's frame; the frame must be a JazzXSectJFrame.
     */
    @Override
    public void setXSectFrame(XSectJFrame frame){
        // A null frame also fails this check, because null is not an instance of anything. The
        // field is left unchanged whenever the check fails.
        if (!(frame instanceof JazzXSectJFrame)){
            throw new NullPointerException("JazzXSectJFrameBuilder must use a JazzXSectJFrame for its frame.");
        }

        _xsectFrame = frame;
        configureFrame();
    }

    /**
     * Installs the controller on the frame, if it is already configured, and targets the container. When the JAM
     * holds a different map altitude controller, it then links the two so a range change in either
     * is copied to the other.
     */
    public void setAltitudeController(AltitudeController controller) {
        // Before configuration is complete the frame is not touched here; the frame receives
        // _altController through setFrameControllers instead.
        if (_xsectFrame != null && _configurationComplete) {
            JazzXSectJFrame frame = (JazzXSectJFrame) _xsectFrame;
            frame.setAltitudeController(controller);
        }

        _altController = controller;
        // The container becomes a target only when both it and the controller exist. A null
        // controller only clears the field.
        if (controller != null && getDLContainer() != null) {
            _altController.addTarget(getDLContainer());
        }

        // The map controller is read from the JAM on every call, so a link always follows the
        // object stored there at that moment.
        Object mapAltCtlObj = JAMLocator.getJAMLocator().getJAM(getJAMId()).get("altitude_controller");

        // The previous link is undone first so repeated calls do not pile listeners onto old
        // controllers. This also runs when the new controller is null, which leaves the two
        // controllers unlinked.
        if (_linkedAltController != null) {
            _linkedAltController.removeAltitudeControllerListener(_linkedAltListener);
            _linkedMapAltCtl.removeAltitudeControllerListener(_linkedMapListener);
            _linkedAltController = null;
            _linkedMapAltCtl = null;
        }

        // A link is made only when the map's controller is an AltitudeControllerImpl and is not
        // equal to this controller.
        if ( (_altController != null) && (!_altController.equals(mapAltCtlObj)) &&
            (mapAltCtlObj instanceof AltitudeControllerImpl)) {

            final AltitudeControllerImpl mapAltCtl = (AltitudeControllerImpl) mapAltCtlObj;
            _altController.setSnapping(false);

            // This listener sits on the cross section controller and pushes its range into the map
            // controller, converted from this controller's units into the map's units.
            _altController.addAltitudeControllerListener(_linkedAltListener = new AltitudeControllerListener() {
                @Override
                public void currentAltitudeRangeChanged(ControllerEvent e) {
                    try {
                        UnitConverter converter = UnitConverter.createConverter(_altController.getUnits(), mapAltCtl.getUnits());

                        // Without a converter between the two unit systems, the map controller
                        // keeps its range.
                        if (converter == null) {
                            return;
                        }

                        double maxVal = converter.convert(_altController.getCurrentAltitudeRange().getMaxValue());
                        double minVal = converter.convert(_altController.getCurrentAltitudeRange().getMinValue());

                        // This is the relative gap between the map's bound and the converted
                        // bound; a converted bound of 0 divides by 1, which makes it an absolute
                        // gap. For example, a converted min of 1000 against a map min of 1030
                        // gives 0.03, which is inside the margin, whereas 1100 gives 0.1 and the
                        // range is copied.
                        double minPerc = Math.abs( (mapAltCtl.getCurrentAltitudeRange().getMinValue() - minVal) / (minVal == 0.0 ? 1 : minVal));
                        double maxPerc = Math.abs( (mapAltCtl.getCurrentAltitudeRange().getMaxValue() - maxVal) / (maxVal == 0.0 ? 1 : maxVal));

                        // ranges within a 5% margin are treated as identical
                        if ( minPerc < 0.05 && maxPerc < 0.05 ) {
                            _log.finest("Assuming identical altitudes range when comparing mins:"+mapAltCtl.getCurrentAltitudeRange().getMinValue()+" - "+minVal+" and maxs:"+mapAltCtl.getCurrentAltitudeRange().getMaxValue()+" - "+maxVal);
                        } else {
                            // Both bounds are replaced even when only one of them falls outside
                            // the margin.
                            mapAltCtl.setCurrentAltitudeRange(new DoubleRange(minVal, maxVal));
                        }
                    }
                    catch (ConversionException e1) {
                        // A failed conversion is only logged, and the map keeps its current range.
                        _log.finer("Could not sync AltitudeController "+mapAltCtl.getId()+" "+
                                    "to the current altitude range in AltitudeController "+_altController+
                                    " due to "+e1.getMessage());
                    }
                }

                @Override
                public void altitudeIntervalsChanged(ControllerEvent e) {
                    // Interval changes copy no range. They enable this controller when its units
                    // can be converted to the map's, and disable it when no converter exists or
                    // the conversion throws.
                    try {
                        UnitConverter converter = UnitConverter.createConverter(_altController.getUnits(), mapAltCtl.getUnits());

                        if (converter == null) {
                            _altController.setEnabled(false);
                        } else {
                            _altController.setEnabled(true);
                        }
                    }
                    catch (ConversionException e1) {
                        _altController.setEnabled(false);
                    }
                }
            });

            // This mirror listener sits on the map controller. It converts the map's range into
            // this controller's units and applies it here, using the same 5% check, so a range
            // copied back near its own value is not set again.
            mapAltCtl.addAltitudeControllerListener(_linkedMapListener = new AltitudeControllerListener() {
                @Override
                public void currentAltitudeRangeChanged(ControllerEvent e) {
                    try {
                        UnitConverter converter = UnitConverter.createConverter(mapAltCtl.getUnits(), _altController.getUnits());

                        if (converter == null) {
                            return;
                        }

                        double maxVal = converter.convert(mapAltCtl.getCurrentAltitudeRange().getMaxValue());
                        double minVal = converter.convert(mapAltCtl.getCurrentAltitudeRange().getMinValue());

                        double minPerc = Math.abs( (_altController.getCurrentAltitudeRange().getMinValue() - minVal) / (minVal == 0.0 ? 1 : minVal));
                        double maxPerc = Math.abs( (_altController.getCurrentAltitudeRange().getMaxValue() - maxVal) / (maxVal == 0.0 ? 1 : maxVal));

                        // ranges within a 5% margin are treated as identical
                        if ( minPerc < 0.05 && maxPerc < 0.05 ) {
                            _log.finest("Assuming identical altitudes range when comparing mins:"+_altController.getCurrentAltitudeRange().getMinValue()+" - "+minVal+" and maxs:"+_altController.getCurrentAltitudeRange().getMaxValue()+" - "+maxVal);
                        } else {
                            _altController.setCurrentAltitudeRange(new DoubleRange(minVal, maxVal));
                        }
                    }
                    catch (ConversionException e1) {
                        _log.finer("Could not sync AltitudeController "+_altController.getId()+" "+
                                    "to the current altitude range in AltitudeController "+mapAltCtl+
                                    " due to "+e1.getMessage());
                    }
                }

                @Override
                public void altitudeIntervalsChanged(ControllerEvent e) {
                    try {
                        // As in the other interval listener, only this controller's enabled state
                        // changes; neither listener disables the map controller.
                        UnitConverter converter = UnitConverter.createConverter(mapAltCtl.getUnits(), _altController.getUnits());

                        if (converter == null) {
                            _altController.setEnabled(false);
                        } else {
                            _altController.setEnabled(true);
                        }
                    }
                    catch (ConversionException e1) {
                        _altController.setEnabled(false);
                    }
                }
            });
            // Both controllers are remembered so the next call can remove exactly these two
            // listeners.
            _linkedAltController = _altController;
            _linkedMapAltCtl = mapAltCtl;
        }

        // This runs on every call, whether or not a link was made.
        reinitXSectContainerViewSpaces(getDLContainerView());
    }

    /**
     * When a DataLayerView is added to the Plan View DLContainerView, additional code is
     * needed to ensure that the XSect container view doesn't get out of sync with the
     * plan view.
     */
    @Override
    public void dataLayerViewAdded(DLContainerViewEvent e){
        super.dataLayerViewAdded(e);

        // Make sure the target of our altitude controller contains the current
        // DLContainer.
        if (_xsectContainerView != null
            && _xsectContainerView.getDLContainer() != null
            && _parentContainerView != null
            && e.getDataLayerView() != null
            && e.getDLContainerView() != null
            && e.getDLContainerView() == _parentContainerView) {
            if (_altController != null) {
                // The controller's target is re-synchronized with the cross section container
                // after the plan view gains a layer.
                _altController.syncTarget(_xsectContainerView.getDLContainer());
            }
        }
    }
}
