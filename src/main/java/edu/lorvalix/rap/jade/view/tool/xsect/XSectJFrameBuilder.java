package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectDLContainer;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.tool.DefaultExclusiveToolListener;
import edu.lorvalix.rap.jade.view.tool.MouseToolToggleButton;
import edu.lorvalix.rap.jade.view.tool.zoom.NextZoomToolbarButton;
import edu.lorvalix.rap.jade.view.tool.zoom.PanTool;
import edu.lorvalix.rap.jade.view.tool.zoom.PreviousZoomToolbarButton;
import edu.lorvalix.rap.jade.view.tool.zoom.ZoomTool;
import edu.lorvalix.rap.jade.view.tool.zoom.ZoomToolFreeform;
import edu.lorvalix.rap.jade.view.util.ImageDictionary;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.VscUtil;
import edu.lorvalix.rap.util.awt.CursorUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.viewConfig.CSGroup;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An ABSTRACT utility class that builds a cross-section JFrame from a parent DLContainerView.
 */
public abstract class XSectJFrameBuilder extends JadeXMLizableImpl implements DLContainerViewListener {

    private static final Logger _log = Logger.getLogger(XSectJFrameBuilder.class.getName());

    //tags for xml (de)serialization
    public static final String XSECT_JFRAME_BUILDER_ELEM = "XSectJFrameBuilder";

    public static final String XSECT_DLCV_ID = "xsectDLContainerViewId";
    public static final String XSECT_FACTORY_ID = "xsectFactoryId";
    
    //id given to the XSect DLC View created when none has been supplied
    private static final String DUMMY_DLCV_ID = "DUMMY_DLCV_ID";

    private String _jamId = null;
    private String _id = null;

    /**
     * Defaults used only until init or setInitialFrameSize replaces them.
     */
    protected int _initWidth = 500;
    protected int _initHeight = 300;

    //the XSectFactory that can create the XSectDataLayer, XSectDataLayerViews
    protected XSectFactory _xsectFactory = null;

    //the 'parent' DLContainerView that we need to generate a cross section container/view
    protected DLContainerView _parentContainerView = null;
    //the 'cross section' DLContainer view we create or obtain
    protected DLContainerView _xsectContainerView = null;
    //the cross-section JFrame
    protected XSectJFrame _xsectFrame = null;
    //the Controller for this Frame
    protected XSectController _xsectController = null;
    //the AltiudeController for this frame
    protected AltitudeController _altController = null;
    //the TimeController
    protected TimeController _timeController = null;
    /**
     * <code>true</code> if this instance has been configured enough to configure the frame, <code>false</code> if not.
     * Set once configureFrame() has added the container as a target of _xsectController.
     */
    protected boolean _configurationComplete = false;
    
    /**
     * NONE is the starting state; setZoomStyle can leave it only once.
     */
    public enum ZoomStyle {
        NONE,
        DOUBLE_CLICK,
        RUBBER_BAND
    };
    
    /**
     * The style to be used in zooming for cross-sections.
     */
    protected ZoomStyle _zoomStyle = ZoomStyle.NONE;
    
    /**
     * Whether or not the vertical grid lines are to be shown on the cross-section.
     */
    private boolean _showGridLines = false;
    
    /**
     * Default (no-initialization) Constructor.
     */
    public XSectJFrameBuilder() {
    }
    
    /**
     * Constructor to build an XSectJFrameBuilder from a parentContainerView, or use a default XSect.
     *
     * @param parentContainerView the DLContainerView from which to use DataLayers to build the
     *        additional XSect dataLayers.
     *
     * @param initJFrameWidth the initial Width of the JFrame
     *
     * @param initJFrameHeight the initial height of the JFrame
     */
    public XSectJFrameBuilder(
            DLContainerView parentContainerView,
            int initJFrameWidth,
            int initJFrameHeight,
            String jamId) {

        if (parentContainerView == null) {
            // Checked before setJAMId; init checks again for callers of the other constructors.
            throw new NullPointerException("Cannot create XSectJFrameBuilder " +
                "with a null parentContainerView. ");
        }

        setJAMId(jamId);
        init(parentContainerView, initJFrameWidth, initJFrameHeight, jamId);
    }
    
    /**
     * Constructor to build an XSectJFrameBuilder from a parentContainerView and a non-null xsectContainer.
     *
     * @param parentContainerView the DLContainerView from which to use DataLayers to build the
     *        additional XSect dataLayers.  Must be non-null.
     *
     * @param xsectContainer - the DLContainer to which to add layer
     *
     * @param initJFrameWidth the initial Width of the JFrame
     *
     * @param initJFrameHeight the initial height of the JFrame
     *
     * @param jamId the Id of the JAM for this XSectJFrameBuilder.
     *
     */
    public XSectJFrameBuilder(
        DLContainerView parentContainerView,
        DLContainer xsectContainer,
        int initJFrameWidth,
        int initJFrameHeight,
        String jamId) {

        // init first attaches a new XSectDLContainer; the supplied container then replaces it.
        init(parentContainerView, initJFrameWidth, initJFrameHeight, jamId);

        if (xsectContainer == null) {
            throw new NullPointerException("Cannot create XSectJFrameBuilder " +
                "with a null xsectContainer"); }

        xsectContainer.setJAMId(_parentContainerView.getJAMId());
        _xsectContainerView.setDLContainer(xsectContainer);
    }

    /**
     * Constructor for this xSect builder that allows the passage of a (possibly existing)
     * xSect DLCV.
     *
     * @param parentContainerView
     *
     * @param xsectContainerView
     *
     * @param initJFrameWidth
     *
     * @param initJFrameHeight
     */
    public XSectJFrameBuilder(
        DLContainerView parentContainerView,
        DLContainerView xsectContainerView,
        int initJFrameWidth,
        int initJFrameHeight,
        String jamId) {

        // The supplied view is set first so that init keeps its container and sets up its
        // tooltip strategies and view spaces.
        _xsectContainerView = xsectContainerView;
        init(parentContainerView, initJFrameWidth, initJFrameHeight, jamId);

        if (xsectContainerView == null) {
            throw new NullPointerException("Cannot create XSectJFrameBuilder " +
                "with a null xsectContainerView"); }

        _xsectContainerView = xsectContainerView;
    }

    /**
     * Sets up the parent view and the cross-section container view.
     */
    public void init(
        DLContainerView parentContainerView,
        int initJFrameWidth,
        int initJFrameHeight,
        String jamId) {

        if (parentContainerView == null) {
            throw new NullPointerException("Cannot create XSectJFrameBuilder " +
                "with a null parentContainerView. ");
        }

        setJAMId(jamId);

        _initWidth = initJFrameWidth;
        _initHeight = initJFrameHeight;

        // Must come before the lines below, which read _parentContainerView.
        setParentDLCView(parentContainerView);

        DLContainer xsectContainer = null;

        // A view already present, such as one resolved from XSECT_DLCV_ID in resolveXMLObjectRefs,
        // keeps its container; a fresh XSectDLContainer is made only when there is none.
        if (_xsectContainerView != null) {
            xsectContainer = _xsectContainerView.getDLContainer();
        }

        if (xsectContainer == null) {
            xsectContainer = new XSectDLContainer();
        }

        // need to construct a xsectContainerView if one is not set.

        if (_xsectContainerView == null) {
            _xsectContainerView = new DLContainerView(
                initJFrameWidth,
                initJFrameHeight);
            _xsectContainerView.setId(DUMMY_DLCV_ID);
            _xsectContainerView.setDataLayerRendererFactory(
                parentContainerView.getDataLayerRendererFactory());
        }

        // Relies on setParentDLCView having run above; the container takes the parent's JAM id,
        // not the jamId argument.
        xsectContainer.setJAMId(_parentContainerView.getJAMId());
        _xsectContainerView.setDLContainer(xsectContainer);

        // This ends in reinitXSectContainerViewSpaces, which calls configureFrame; that call
        // returns at once until both controllers are set.
        setXSectDLContainerView(_xsectContainerView);

    }

    public void setId(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    //****************** XMLizable implementation ***************************
    /**
     * {@inheritDoc}
     */
    public Element toXML(Map elementBucket) {
        Element element = super.toXML(elementBucket);
        if (element == null) {
            return null;
        }

        element = JadeXMLUtils.setAttributeOrContent(element,
            getParentDLCView(),
            "DLContainerView",
            getJAMId());

        element = JadeXMLUtils.setAttributeOrContent(element,
            getXSectController(),
            "XSectController",
            getJAMId());

        element = element.setAttribute("width", Integer.toString(_initWidth));
        element = element.setAttribute("height", Integer.toString(_initHeight));

        // resolveXMLObjectRefs reads this attribute when it is present.
        if (_xsectFactory != null) {
            element.setAttribute(XSECT_FACTORY_ID, _xsectFactory.getId());
        }

        // A view tagged DUMMY_DLCV_ID was built by init and is not saved by id; loading then
        // builds a new one.
        if (_xsectContainerView != null &&
            !_xsectContainerView.getId().equals(DUMMY_DLCV_ID)) {
            element.setAttribute(XSECT_DLCV_ID, _xsectContainerView.getId());
        }

        element = JadeXMLUtils.setAttributeOrContent(element,
            _xsectFrame,
            "XSectJFrame",
            getJAMId());
        return element;
    }

    /**
     * {@inheritDoc}
     */
    public void resolveXMLObjectRefs(Element element, Map objectBucket) throws Exception {
        super.resolveXMLObjectRefs(element, objectBucket);

        DLContainerView parentView = (DLContainerView) ReferencedObjectUtils.
            resolveReferencedObject(element,"DLContainerView", objectBucket);
        if (parentView == null) {
            throw new InvalidXMLException("No DLContainer Parent View available for " +
            "XSectJFrameBuilder ");
        }

       Attribute xsectDLCVIdAttr = element.getAttribute(XSECT_DLCV_ID);

       // Resolved before init so that init reuses this view's container instead of making a new
       // one.
       if (xsectDLCVIdAttr != null) {
          _xsectContainerView = (DLContainerView)
          JadeXMLUtils.getObjectOfClass(xsectDLCVIdAttr,
             objectBucket,
             DLContainerView.class,
             element);

          // init reuses this container as the cross-section container, so it must be an
          // XSectDLContainer.
          if (!(_xsectContainerView.getDLContainer() instanceof XSectDLContainer)) {
             throw new InvalidXMLException("XSect DLCV with id " +
                 _xsectContainerView.getId() +
                 " must have a XSectDLContainer as its container");
          }
       }
       
       // Optional here, as toXML writes it only when a factory is set.
       Attribute xsectFactoryIdAttr = element.getAttribute(XSECT_FACTORY_ID);

       if (xsectFactoryIdAttr != null) {
       _xsectFactory = (XSectFactory)
          JadeXMLUtils.getObjectOfClass(xsectFactoryIdAttr,
             objectBucket,
             XSectFactory.class,
             element);
       }

        XSectController xControl = (XSectController) ReferencedObjectUtils.
            resolveReferencedObject(element,"XSectController", objectBucket);
        if (xControl == null) {
            throw new InvalidXMLException("No XSectController available for " +
            "StationXSectTool ");
        }

       Attribute widthAttr = JadeXMLUtils.getReqdAttribute(element, "width");
       Attribute heightAttr = JadeXMLUtils.getReqdAttribute(element, "height");

       int width = Integer.parseInt(widthAttr.getValue());
       int height = Integer.parseInt(heightAttr.getValue());

       // Width and height are the values toXML wrote, so the rebuilt view spaces get the saved
       // frame size.
       this.init(parentView, width, height, this.getJAMId());

       // Setting the controller may trigger configureFrame; the controller also gets a back
       // reference to this builder.
       this.setXSectController(xControl);
       xControl.setXSectJFrameBuilder(this);
 
       _xsectFrame = (XSectJFrame)
          ReferencedObjectUtils.resolveReferencedObject(element, "XSectJFrame", objectBucket);

       if (_xsectFrame == null) {
          throw new InvalidXMLException("XsectJFrameBuilder _xsectFrame can't be set");
       }
    }

    /**
     * {@inheritDoc}
     */
    public String getXMLElementName() {
       return XSECT_JFRAME_BUILDER_ELEM;
    }
    
    public String getJAMId() {
        return _jamId;
    }
    
    public void setJAMId(String id) {
        _jamId = id;
    }
          
    /*
     *************************DLContainer Views methods ***********************
     */
    /**
     * Sets the parent DLContainerView for this xsect container and registers this
     * as a DataLayerViewListener.
     *
     * @param parentContainerView the parent DLContainerView
     */
    protected void setParentDLCView(DLContainerView parentContainerView) {

        // Registers as a listener only when the parent changes, so repeated init calls with the
        // same parent do not register this builder again.
        if ((null == _parentContainerView) ||
                (_parentContainerView != parentContainerView)) {
            _parentContainerView = parentContainerView;
            _parentContainerView.addDLCViewListener(this);
        }
    }

    public void setXSectFactory(XSectFactory factory) {
        _xsectFactory = factory;
    }

    public void setXSectDLContainerView(DLContainerView view) {
        if (view == null) {
            throw new NullPointerException();
        }

        _xsectContainerView = view;
        // Needs _parentContainerView set first; the JAM id and both tooltip strategies are taken
        // from the parent.
        _xsectContainerView.setJAMId(_parentContainerView.getJAMId());
        // Replace the default tooltip search and render strategies on the new DLContainerView
        //  with those of the parent.
        _xsectContainerView.setToolTipSearchStrategy(_parentContainerView.getToolTipInfoSearchStrategy());
        _xsectContainerView.setToolTipRenderStrategy(_parentContainerView.getToolTipInfoRenderStrategy());
        // Replaces the view's space coordinator and then tries configureFrame.
        reinitXSectContainerViewSpaces(_xsectContainerView);
    }

    /**
     * Adds an XSect layer to the xsect container for each non-2D layer of the parent
     * that does not have one yet, then sorts the views by view order.
     *
     * @param parentContainerView
     * @param xsectContainerView
     */
    protected void addAdditionalXSectLayersToContainer(
        DLContainerView parentContainerView,
        DLContainerView xsectContainerView) {

        List<DataLayerView> parentViews = parentContainerView.getDataLayerViews();

        // A failure on one parent layer is logged and the rest are still processed.
        for  (DataLayerView parentView: parentViews) {
            try {
                // Parent layers that are 2D never get a cross-section layer.
                if (! parentView.getDataLayer().is2D() ) {
                    
                    addXSectLayerToContainer(parentView, xsectContainerView);
                }
            }
            catch (Exception e) {
                LoggerUtils.logStackTrace(_log, e);
            }
        }

        // Sorts once after all additions, not after each layer.
        xsectContainerView.sortByViewOrder();
    }

    /**
     * Returns null when the parent view has no layer, the layer is 2D, a cross-section child
     * already exists, or the factory returns no view.
     */
    private DataLayerView addXSectLayerToContainer(DataLayerView parentView, DLContainerView xsectContainerView) throws Exception {
        
        DataLayer parentLayer = parentView.getDataLayer();

        if (parentLayer != null) {
            
            if (! parentLayer.is2D() && ! containsXSectChildOf(xsectContainerView.getDLContainer(), parentLayer)) {
            
                XSectDataLayerView xsectDLView = _xsectFactory.createXSectDataLayerView(parentView);
            
                if (null != xsectDLView) {
                
                    DataLayer xsectLayer = xsectDLView.getDataLayer();
                
                    // The new layer starts with the parent's current color scale, registered both
                    // as the container default and on the view.
                    String colorScaleId = parentView.getCurrentColorScaleId();
                    xsectContainerView.addDefaultColorScale(xsectLayer.getId(), colorScaleId);
                    xsectDLView.setCurrentColorScaleId(colorScaleId);
                
                    DataLayerRenderer renderer =
                        xsectDLView.getDataLayerRenderer();
                
                    // A renderer from the factory is kept; the container's renderer factory is
                    // used only when none was supplied.
                    if (renderer == null) {
                        renderer = xsectContainerView.getDataLayerRendererFactory().createDataLayerRenderer(xsectLayer);
                        xsectDLView.setDataLayerRenderer(renderer);
                    }
                
                    xsectDLView.setParentDataLayerView(parentView);
                    // Copies the parent's CS group before the view is added to the container.
                    syncCSGroup(xsectDLView);
                    xsectContainerView.addDataLayerView(xsectDLView);
                    xsectContainerView.getDLContainer().addDataLayer(xsectLayer);
                    // Both the model and the view space coordinators of the new layer follow
                    // altitude changes.
                    this.getXSectFrame().getAltControlView().getAltitudeController()
                        .addAltitudeControllerListener(xsectLayer.getModelSpaceCoordinator());
                    this.getXSectFrame().getAltControlView().getAltitudeController()
                        .addAltitudeControllerListener(xsectDLView.getViewSpaceCoordinator());
                    return(xsectDLView);
                }
            
                else {
                    return(null);
                }
            }
            else {
                return(null);
            }
        }
        else {
            return(null);
        }
    }
    
    /**
     * Searches the xsectContainer to determine if an associated XSectDataLayer
     * already exists.
     *
     * @param xsectContainer - the DLContainer to search
     *
     * @param parentLayer - the DataLayer to identify an XSectDataLayer
     *
     * @return <code>true</code> if an XSectDataLayer is found, <code>false</code>
     *   if not.
     */
    private boolean containsXSectChildOf(
        DLContainer xsectContainer,
        DataLayer parentLayer) {

        if (xsectContainer == null || parentLayer == null) {
            return false;
        }

        Iterator<?> dataLayerIterator = xsectContainer.getDataLayers().iterator();

        while (dataLayerIterator.hasNext()) {
            Object layerObject = dataLayerIterator.next();
            if (layerObject instanceof XSectDataLayer) {
                XSectDataLayer xsectLayer = (XSectDataLayer) layerObject;
                // Matches by identity, not equals; layers that are not XSectDataLayer are skipped.
                if (xsectLayer.getParentDataLayer() == parentLayer) {
                    // then we have found an XSectDataLayer that matches parentLayer
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Gets the underlying xsectDLContainer
     * @return DLContainer
     */
    public DLContainer getDLContainer() {
        return _xsectContainerView.getDLContainer();}

    /**
     * Gets the underlying xsectDLContainerView
     * @return DLContianerView
     */
    public DLContainerView getDLContainerView() {
        return _xsectContainerView;
    }

    /**
     * Gets the underlying parent DLContainerView
     * @return DLContianerView
     */
    public DLContainerView getParentDLCView() {
        return _parentContainerView;
    }

    /**
     * Gets the underlying XSectController
     * @return XSectController
    */
    public XSectController getXSectController() {
        return _xsectController;
    }

    public abstract AltitudeController getAltitudeController();

    /**
     *  Returns the JFrame
     * @return Jframe
     */
    public abstract XSectJFrame getXSectFrame();
    /**
     * Configures the frame once, as soon as the XSect and altitude controllers and the frame are set.
     */
    public void configureFrame() {

        // Runs its body at most once; calls before both controllers and the frame are set return
        // without effect and can be repeated.
        if (_configurationComplete) {
            return;
        }
        if (null == _xsectController || null == _altController || null == _xsectFrame) {
            return;
        }
        addAdditionalXSectLayersToContainer(_parentContainerView, _xsectContainerView);
        
        // Hide the visible layers while the frame controllers are set, then show them again.
        List<DataLayerView> visibleViews = new ArrayList<DataLayerView>();
        for (Object o : _xsectContainerView.getDataLayerViews()) {
            DataLayerView view = (DataLayerView) o;
            if (view.isVisible()) {
                visibleViews.add(view);
                view.setVisible(false);
            }
        }
        setFrameControllers();
        for (DataLayerView view : visibleViews) {
            view.setVisible(true);
        }

        DLContainer dlc = _xsectContainerView.getDLContainer();
        // The container is registered with the XSect controller, and both controllers listen to
        // it.
        _xsectController.addTarget(dlc);
        dlc.addVisitableListener(_xsectController);
        dlc.addVisitableListener(_altController);
        
        // The configuration is complete to the point where the frame may be configured.
        _configurationComplete = true;
    }

    /**
     * Enables zooming with a particular style.
     * @param zoomStyle - the type of zoom style.
     */
    public void setZoomStyle(ZoomStyle zoomStyle)  {
        // If the state is changing to that which is already set, nothing is done.
        if (zoomStyle == _zoomStyle) {
            _log.fine("Ignoring attempt to set " + this.getClass().getName() + ".setZoomStyle() to the existing state.");
            return;
        }

        // Cannot switch styles except for one-way.
        if (_zoomStyle != ZoomStyle.NONE) {
            _log.warning("Ignoring attempt to set " + this.getClass().getName() + ".setZoomStyle() to " + zoomStyle +
                ", as it is already set to " + _zoomStyle + " and cannot be reversed.");
            return;
        }

        _zoomStyle = zoomStyle;

        if (_zoomStyle == ZoomStyle.NONE || _zoomStyle == null) {
            // Nothing is done.
        } else if (_zoomStyle == ZoomStyle.RUBBER_BAND) {

            // Get the map of images/icons/etc...
            ImageDictionary imageDictionary = JAMLocator.getJAMLocator().getJAM(getJAMId()).getImageDictionary();
    
            // manages the zoom and pan tools exclusively
            DefaultExclusiveToolListener persistentZoomManager = new DefaultExclusiveToolListener();

            // ZoomToolFreeForm - free-form zooming
            ZoomTool zoomTool = new ZoomToolFreeform(_xsectContainerView, getJAMId());
            // The zoom tool starts active and is the default tool that the exclusive manager falls
            // back to.
            zoomTool.setActive(true);
            persistentZoomManager.add(zoomTool);
            persistentZoomManager.setDefaultTool(zoomTool);

            //  pan
            PanTool panTool = new PanTool(_xsectContainerView, getJAMId());
            // The pan tool is sticky.
            panTool.setSticky(true);
            persistentZoomManager.add(panTool);
            Image pan_cursor = imageDictionary.getImage("pan_cursor");
            // Point(10, 9) is the cursor hotspot inside the pan image.
            panTool.setActiveCursor(CursorUtils.getCustomCursor(getXSectFrame(), pan_cursor,
                new Point(10, 9), "Pan Cursor"));

            // toolbar image for zoom tool
            Image zoom_in_image = imageDictionary.getImage("zoom_in_image");
            MouseToolToggleButton zoom_in_button = new MouseToolToggleButton(zoomTool, zoom_in_image, "Zoom - Drag in Cross Section to Select");
            getXSectFrame().addToolButton(null, zoom_in_button);

            // toolbar image for undo zoom tool
            Image zoom_out_image = imageDictionary.getImage("prev_zoom_image");
            PreviousZoomToolbarButton zoom_out_button = new PreviousZoomToolbarButton(zoomTool, zoom_out_image, "Back to Previous Zoom");
            getXSectFrame().addToolButton(null, zoom_out_button);

            // toolbar image for redo zoom tool
            Image next_zoom_image = imageDictionary.getImage("next_zoom_image");
            NextZoomToolbarButton next_zoom_button = new NextZoomToolbarButton(zoomTool, next_zoom_image,
                "Forward to Next Zoom");
            getXSectFrame().addToolButton(null, next_zoom_button);

            // toolbar image for Pan Tool
            Image pan_image = imageDictionary.getImage("pan_image");
            MouseToolToggleButton pan_button = new MouseToolToggleButton(panTool, pan_image, "Pan");
            getXSectFrame().addToolButton(null, pan_button);

        } else if (_zoomStyle == ZoomStyle.DOUBLE_CLICK) {
            // Nothing to set up for double-click zooming.
        } else { // Invalid zoom style specified.
            _log.warning("Unrecognized zoomStyle specified in " + this.getClass().getName() + ".setZoomStyle()");
        }
    }

    /**
     * Specify whether or not to show grid lines.
     * @param showGridLines If <code>true</code>, shows the vertical grid lines.  Else, does not show the grid.
     */
    public void setShowGridLines(boolean showGridLines) {
        // Each call with true adds another post-renderer; passing false removes none that were
        // already added.
        if (showGridLines) {
            _xsectContainerView.addPostRenderer(
                            new GridLinesPostRenderer(getXSectFrame().getAltControlView(),
                                                      _xsectController));
        }
        _showGridLines = showGridLines;
    }

    /**
     * Sets the JFrame controllers for this builder.
     */
    protected void setFrameControllers() {

        // Needs _xsectFrame to be set.
        _xsectFrame.setDLContainerView(_xsectContainerView);
        _xsectFrame.setXSectController(_xsectController);
    }

    /**
     * Sets the XSect Frame
     * @param frame XSectJframe
     */
    public void setXSectFrame ( XSectJFrame frame) {
        _xsectFrame = frame;
    }

    protected void syncCSGroup(DataLayerView xsectView) {

        if ((null != _parentContainerView) &&
                (null != xsectView) && (null != xsectView.getDataLayer())) {

            // Get the parent
            DataLayer parentLayer =
                ((XSectDataLayer) xsectView.getDataLayer()).getParentDataLayer();
            DataLayerView parentView = _parentContainerView.getDataLayerView(parentLayer);

            // No copy is made when the parent layer has no view in the parent container.
            if (null == parentView) {
                return;
            }
            if ( parentView.getCSGroup() == null ){
               int i = 101;
            }
            // A clone, so changes to the cross-section view's CS group do not reach the parent's.
            CSGroup parentCSGroupCopy = (CSGroup) parentView.getCSGroup().clone();
            xsectView.setCSGroup(parentCSGroupCopy);
            // Global settings are applied after the copy, on top of the parent's values.
            _xsectFactory.getDataLayerViewFactory().assignGlobalConfigSettings(xsectView);
        }
    }

    protected void reinitXSectContainerViewSpaces(DLContainerView xsectDLCView)  {

        if (xsectDLCView == null) {
            return;
        }

        ViewSpaceCoordinator vsc = new ViewSpaceCoordinator();

        // The world space is a 1.0 by 1.0 square.
        Space worldSpace = new Space();
        worldSpace.setType(SpaceType.WORLD);
        worldSpace.setYExtent(1.0);
        worldSpace.setXExtent(1.0);
        vsc.setUserAOIResizeMode(AreaOfInterest.RESCALE_MODE);
        vsc.setZoomHistoryResizeMode(AreaOfInterest.RESCALE_MODE);

        // The view space is the same object as the world space, not a copy.
        Space viewSpace = worldSpace;
        ScreenSpace screenSpace = new ScreenSpace();
        screenSpace.setType(SpaceType.SCREEN);

        vsc.setSpace(worldSpace, SpaceType.WORLD);
        vsc.setSpace(viewSpace, SpaceType.VIEW);
        vsc.setSpace(screenSpace, SpaceType.SCREEN);

       //convert this to an OrientedRectangle
        JadeOrientedLonLatArea worldPoly = VscUtil.createOrientedAreaFromSpace(worldSpace);

        vsc.setDefaultAOISpace(worldPoly, AreaOfInterest.RESCALE_MODE);
        // Uses the sizes held at this call; setInitialFrameSize later does not resize this
        // coordinator.
        vsc.resize(_initWidth, _initHeight);

        // The altitude controller is added as a listener only if the subclass already returns one.
        if (this.getAltitudeController() != null) {
            vsc.addListener(this.getAltitudeController());
        }

        xsectDLCView.setViewSpaceCoordinator(vsc);

        // After the view is set, the JFrame needs to be configured with the views ..
        configureFrame();
    }

    /**
     * This method clears this xsect
     */
    public void clear() {
        // Needs _xsectFrame to be set.
        _xsectFrame.clear();
    }

    /**
     * Sets the controller
     * @param controller the XSectController
     */
    public void setXSectController(XSectController controller) {

        // The frame is updated only if it already exists; setFrameControllers passes the
        // controller on later otherwise.
        if (_xsectFrame != null) {
            _xsectFrame.setXSectController(controller);
        }

        _xsectController = controller;
        // Setting the controller may complete the configuration.
        configureFrame();
    }

    /**
     * {@inheritDoc}
     */
    public void dataLayerViewAdded(DLContainerViewEvent e) {

        // Only acts on events from this builder's own parent view, and only once both containers
        // are set.
        if ((null != _xsectContainerView) &&
            (null != _xsectContainerView.getDLContainer()) &&
            (null != _parentContainerView) &&
            (null != e.getDataLayerView()) &&
            (null != e.getDLContainerView()) &&
            (e.getDLContainerView() == _parentContainerView)) {
                
            DataLayerView xsectView = null;
            
            try {
                xsectView = addXSectLayerToContainer(
                    e.getDataLayerView(),
                    _xsectContainerView);
            }
            
            catch (Exception e1) {
                // A failure while adding is logged and the event is dropped.
                LoggerUtils.logStackTrace(_log, e1);
            }
                
            if (null == xsectView) {
                return;
            }
                
            syncCSGroup(xsectView);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void dataLayerViewRemoved(DLContainerViewEvent e) {

        if ((null != _xsectContainerView) &&
            (null != _xsectContainerView.getDLContainer()) &&
            (null != _parentContainerView) &&
            (null != e.getDataLayerView()) &&
            (null != e.getDLContainerView()) &&
            (e.getDLContainerView() == _parentContainerView)) {

            DataLayer xsectLayer = null;

            // Stops at the first cross-section layer whose parent is the removed layer; xsectLayer
            // is reset after each mismatch, so it stays non-null only on a match.
            for (Object o : _xsectContainerView.getDataLayerViews()) {
                xsectLayer = ((DataLayerView) o).getDataLayer();

                // Every layer in the cross-section container is cast to XSectDataLayer.
                if (((XSectDataLayer) xsectLayer).getParentDataLayer() ==
                    e.getDataLayerView().getDataLayer()) {
                    break;
                }
                xsectLayer = null;
            }
            if (null != xsectLayer) {
                // Only the layer is removed from the container here; no view removal call is made.
                _xsectContainerView.getDLContainer().removeDataLayer(xsectLayer);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void dataLayerViewsReorganized(DLContainerViewEvent e){
    }

    /**
     * {@inheritDoc}
     */
    public void groupChanged(DLContainerViewEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    public void groupAdded(DLContainerViewEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    public void groupsReorganized(DLContainerViewEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    public void groupRemoved(DLContainerViewEvent e) {
    }

    /**
     * Set the size of the initial frame on screen.
     * @param width width
     * @param height height
    */
    public void setInitialFrameSize(int width, int height) {
        // Affects later space setups and toXML, not coordinators that already exist.
        _initWidth = width;
        _initHeight = height;

    }

    /**
     * Gets the size of the initial frame size as a Dimension.
     * @return a non-null Dimension object of the current frame size.
     */
    public Dimension getInitialFrameSize() {
        // A new Dimension each call; changing it does not change this builder.
        return new Dimension(_initWidth, _initHeight);
    }
    
}
