/*
 * Handles the <TimeHeightTool> element by building a time-height tool with its own sub-view and
 * wiring it into the application. resolveXMLObjectRefs must run first, because it supplies the
 * data layer view factory that handleElement passes to the tool. handleElement registers the tool
 * in the JAM bucket, gives it a separate container view with altitude and status post renderers
 * over a unit-square area, and adds a named-location layer to the main container. It then
 * registers a toolbar button and applies the optional visible and windowLocation attributes.
 * getStateXml returns null until handleElement has finished, and afterwards writes the frame's
 * current visibility and position using the same attribute names.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.extensions.timeheight.TimeHeightStatusPostRenderer;
import edu.lorvalix.rap.jade.extensions.timeheight.TimeHeightTool;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayerImpl;
import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DynamicDataLayerViewFactory;
import edu.lorvalix.rap.jade.view.renderer.AltitudePostRenderer;
import edu.lorvalix.rap.jade.view.renderer.NamedLocationRenderer;
import edu.lorvalix.rap.jade.view.tool.FrameVisibilityButton;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoRenderStrategyOverlapVector;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import org.jdom.Element;

public class TimeHeightHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler
{
    private static final Logger _log = Logger.getLogger(TimeHeightHandler.class.getName());

    /**
     * Serves as the element name, the bucket key, the tool's id and the key under which the tool
     * config stores the tool and its button.
     */
    public static final String TIME_HEIGHT_TOOL_ID = "TimeHeightTool";
    private static final String VISIBLE_ATTR = "visible";
    private static final String WINDOW_POSITION_ATTR = "windowLocation";

    private static final String HELP_TEXT =
        "<" + TIME_HEIGHT_TOOL_ID + "> element (optional, only one allowed)\n\n" +

        "   " + VISIBLE_ATTR + "          = Optional.  If true, the window is displayed on start-up. Default is false\n" +
        "   " + WINDOW_POSITION_ATTR + "   = Optional.  The x,y screen coordinate where the window should be displayed";


    /**
     * The frame goes to the (0,0) screen position when no windowLocation is given.
     */
    private static final int DEFAULT_WINDOW_X_LOCATION = 0;
    private static final int DEFAULT_WINDOW_Y_LOCATION = 0;

    /**
     * Set by resolveXMLObjectRefs and passed to the tool in handleElement.
     */
    private DynamicDataLayerViewFactory _dlvFactory;
    /**
     * Created in handleElement and exposed through getNamedLocationDataLayerView.
     */
    private DataLayerView _namedLocationDLV;
    /**
     * Only the visible attribute changes this flag, and callers read it through isVisibleOnLoad;
     * handleElement does not show the frame itself.
     */
    private boolean _isVisibleOnLoad = false;
    /**
     * Assigned as the last step of handleElement, so it stays null if any earlier step throws, and
     * getStateXml then returns null.
     */
    private TimeHeightTool _timeHeightTool;






    ////////////////////////////////////////////////////////////////
    //
    // JadeiteHandlerExtension overrides
    //
    ////////////////////////////////////////////////////////////////
    @Override
    public List<String> getHandledElementNames() {

        // Arrays.asList returns a fixed-size list holding the one element name.
        return Arrays.asList(TIME_HEIGHT_TOOL_ID);
    }

    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }


    ////////////////////////////////////////////////////////////////
    //
    // SubViewJadeXMLizable overrides
    //
    ////////////////////////////////////////////////////////////////


    @Override
    public void initFromXML(Element jadeXMLElementData, Map idToObject) throws Exception
    {
        super.initFromXML(jadeXMLElementData, idToObject);
    }
    /**
     * resolveXMLObjectRefs - Requires a DynamicDataLayerViewFactory
     * in the bucket, referenced from this handler's element.
     *
     * @param jadeXMLElementData The element for this handler.
     *
     * @param idToObject The Object to use as a bucket.
     *
     */
    @Override
    public void resolveXMLObjectRefs(Element jadeXMLElementData, Map idToObject)
       throws Exception
    {
        super.resolveXMLObjectRefs(jadeXMLElementData, idToObject);

        // The reference is looked up under the simple class name "DynamicDataLayerViewFactory"; a
        // missing reference produces the InvalidXMLException below.
        _dlvFactory = (DynamicDataLayerViewFactory)
        ReferencedObjectUtils.resolveReferencedObject(jadeXMLElementData, DynamicDataLayerViewFactory.class.getSimpleName(), idToObject);

        if (_dlvFactory == null)
        {
            throw new InvalidXMLException("A " + DynamicDataLayerViewFactory.class.getName() +
                                  " must be specified as a child of the parent " + jadeXMLElementData.getName());
        }
    }



    @Override
    public void handleElement(Element jadeiteElement, JAM jam, JadeiteConfig config) throws HandlerException
    {
        TimeHeightTool tool = new TimeHeightTool();

        Map bucket = jam.getBucket();
        // Only one tool may exist per JAM bucket. A second element throws here, before the new
        // tool is registered or anything else is changed.
        if (bucket.get(TIME_HEIGHT_TOOL_ID) != null)
        {
            throw new HandlerException("Cannot create new " + TIME_HEIGHT_TOOL_ID + " because an object with that id already exists!");
        }

        tool.setId(TIME_HEIGHT_TOOL_ID);
        bucket.put(tool.getId(), tool);

        // The tool is attached to the main container view and follows both the altitude and time
        // controllers.
        tool.addParentView(config.getDLContainerView());
        tool.addController(config.getAltitudeController());
        tool.addController(config.getTimeController());
        tool.setDLVFactory(_dlvFactory);

        // The tool draws into its own 870 by 630 container view with an empty container, separate
        // from the main view.
        DLContainerView dlcv = new DLContainerView(870,630,new DLContainer());
        dlcv.setToolTipRenderStrategy(new ToolTipInfoRenderStrategyOverlapVector());

        AltitudePostRenderer altitudePostRenderer = new AltitudePostRenderer();
        altitudePostRenderer.setAltitudeController(config.getAltitudeController());
        dlcv.addPostRenderer(altitudePostRenderer);


                // The status renderer is bound to this sub-view and is added after the altitude
                // renderer.
                TimeHeightStatusPostRenderer thsp = new TimeHeightStatusPostRenderer(dlcv);
                dlcv.addPostRenderer(thsp);

        // 999 = no resize
        ViewSpaceCoordinator timeHeightVSC = new ViewSpaceCoordinator();
        timeHeightVSC.setZoomHistoryResizeMode(AreaOfInterest.RESCALE_MODE);
        timeHeightVSC.setSpace(new Space(SpaceType.VIEW), SpaceType.VIEW);

        ScreenSpace screenSpace = new ScreenSpace();
        screenSpace.setMargins(0.0, 0.0, 45.0, 40.0);
        timeHeightVSC.setSpace(screenSpace, SpaceType.SCREEN);

        Point2D.Double pts[] ;

        // The corners of the unit square; the same array is passed as both arguments of the area.
        pts = new Point2D.Double[]{
            new Point2D.Double(0.0,0.0),
            new Point2D.Double(0.0,1.0),
            new Point2D.Double(1.0,1.0),
            new Point2D.Double(1.0,0.0)
        };

        timeHeightVSC.setDefaultAOISpace(new JadeOrientedLonLatArea(pts,pts));



        timeHeightVSC.setSpace(new Space(SpaceType.WORLD), SpaceType.WORLD);

        // Don't allow the user to change the view area
        timeHeightVSC.setUserAOIResizeMode(AreaOfInterest.RESCALE_MODE);
        timeHeightVSC.setZoomHistoryResizeMode(AreaOfInterest.RESCALE_MODE);
        timeHeightVSC.setDefaultAOISpace(timeHeightVSC.getDefaultWorldPolygon(), AreaOfInterest.RESCALE_MODE);
        // The coordinator is attached only after all of its spaces and areas have been set, and
        // the finished view is then handed to the tool.
        dlcv.setViewSpaceCoordinator(timeHeightVSC);
        tool.setSubDLContainerView(dlcv);

        NamedLocationDataLayerImpl namedLocationDataLayer = new NamedLocationDataLayerImpl();
        namedLocationDataLayer.setDisplayName("Time/Height Named Locations");
        // The named-location layer and its view are added to the main container, not to the tool's
        // sub-view, and the tool is given the same layer.
        config.getDLContainerView().getDLContainer().addDataLayer(namedLocationDataLayer);

        _namedLocationDLV = new DataLayerView(namedLocationDataLayer, getJAMId());
        _namedLocationDLV.setDataLayerRenderer(new NamedLocationRenderer());
        config.getDLContainerView().addDataLayerView(_namedLocationDLV);
        _namedLocationDLV.setVisible(true);

        tool.setMultipleSoundingsAtOnce(false);
        tool.setNamedLocationDataLayer(namedLocationDataLayer);
        tool.setNamedLocationPrefix("Time Height");

        Image img = jam.getImageDictionary().getImage("TimeHeightTool_image");

        // The button toggles the visibility of the tool's frame, using the image looked up above
        // as its icon.
        AbstractButton button = new FrameVisibilityButton(
                                null,
                                tool.getFrame(),
                                new ImageIcon(img),
                                "Time Height Tool");

        // The tool and button are registered before the margin is set; the margin is derived from
        // the image's width and height.
        config.getToolConfig().setToolInfo(TIME_HEIGHT_TOOL_ID, tool, button);
        button.setMargin(HandlerUtils.getMargin(img.getWidth(null), img.getHeight(null), 30));

        // Activate the tool.
        tool.setActive(true);

        /*
         * Handle configuration attributes
         */
        String isVisibleStr = HandlerUtils.getBooleanAttributeString(jadeiteElement, VISIBLE_ATTR, false);
        // The helper is given a default of false; the flag changes only when a string is returned.
        if (isVisibleStr  != null) {
            _isVisibleOnLoad = Boolean.parseBoolean(isVisibleStr);
        }

        String positionStr = HandlerUtils.getOptionalAttributeString(jadeiteElement, WINDOW_POSITION_ATTR);
        if (positionStr != null) {
            // The "x,y" text is split into two integers; for example, "100,250" places the frame
            // at x 100, y 250, the same form that getStateXml writes.
            int[] position = HandlerUtils.getOrderedPairInt(positionStr);
            tool.getFrame().setLocation(position[0], position[1]);
        } else {
            tool.getFrame().setLocation(DEFAULT_WINDOW_X_LOCATION, DEFAULT_WINDOW_Y_LOCATION);
        }

        _timeHeightTool = tool;
    }




    public boolean isVisibleOnLoad() {
        return _isVisibleOnLoad;
    }




    @Override
    public String getXMLElementName()
    {
        return "Handler";
    }

    
    public DataLayerView getNamedLocationDataLayerView()
    {
        return _namedLocationDLV;
    }




    ////////////////////////////////////////////////////////////////
    //
    // StateXMLizable Interface impl
    //
    ////////////////////////////////////////////////////////////////
    @Override
    public String getStateXml()
    {
        // Returns null before handleElement has run or if it failed before storing the tool.
        if (_timeHeightTool == null)
        {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<" + TIME_HEIGHT_TOOL_ID + " ");
        // Reads the frame's live state, so a user's moves are saved. For example, a visible frame
        // at (100,250) gives <TimeHeightTool visible="true" windowLocation="100,250" />.
        String visible = _timeHeightTool.getFrame().isVisible() ? "true" : "false";
        String position = _timeHeightTool.getFrame().getX() + "," + _timeHeightTool.getFrame().getY();
        builder.append(VISIBLE_ATTR + "=\"" + visible + "\" ");
        builder.append(WINDOW_POSITION_ATTR + "=\"" + position + "\" ");
        builder.append("/>\n");


        return builder.toString();
    }


}
