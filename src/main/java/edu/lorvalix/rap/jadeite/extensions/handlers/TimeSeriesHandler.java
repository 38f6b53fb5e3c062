/*
 * Builds the time-series plotting tool from a TimeSeries configuration element and writes the
 * tool's live state back out in the same element form. resolveXMLObjectRefs first fetches the
 * TimeSeriesJFrame from the JAM. handleElement then collects the eligible MDV layer views and
 * gives each a color, line style and join shape. It emits a DataLayerViews XML document that a
 * DataLayerViewFactoryXMLImpl later uses to create the plot views, and it also builds a slave time
 * controller, the axis container view for the plot window, a hidden named-location layer on the
 * main view and the toolbar button. getStateXml reads the tool, frame and views to produce a
 * TimeSeries element that handleElement can parse again.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.color.NormalVisionPaletteGenerator;
import edu.lorvalix.rap.color.Palette;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.dsserver.DsUrlDataDescImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDescFinder;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvSelectedTimeFinderImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalDataDescFinderServerImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTopoDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.controller.visitor.ChangePlotMinMaxTimeVisitor;
import edu.lorvalix.rap.jade.extensions.plot.model.AxisDLContainer;
import edu.lorvalix.rap.jade.extensions.plot.model.AxisDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.model.TimeAxisDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.model.TimePlotDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.model.mdv.MdvTimePlotRetriever;
import edu.lorvalix.rap.jade.extensions.plot.view.AxisDLContainerView;
import edu.lorvalix.rap.jade.extensions.plot.view.AxisRenderer;
import edu.lorvalix.rap.jade.extensions.plot.view.PlotKeyPostRenderer;
import edu.lorvalix.rap.jade.extensions.plot.view.TimeAxisRenderer;
import edu.lorvalix.rap.jade.extensions.plot.view.TimeSeriesJFrame;
import edu.lorvalix.rap.jade.extensions.plot.view.TimeSeriesRenderer;
import edu.lorvalix.rap.jade.extensions.plot.view.tool.TimeSeriesTool;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayerImpl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderImpl;
import edu.lorvalix.rap.jade.model.dataaccess.Field;
import edu.lorvalix.rap.jade.model.dataaccess.FinderLoadingState;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescFinder;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewFactory;
import edu.lorvalix.rap.jade.view.DataLayerViewFactoryImpl;
import edu.lorvalix.rap.jade.view.DataLayerViewFactoryXMLImpl;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRendererFactory;
import edu.lorvalix.rap.jade.view.renderer.NamedLocationRenderer;
import edu.lorvalix.rap.jade.view.tool.MouseToolToggleButton;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoRenderStrategyOverlapVector;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.VscUtil;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.jadeite.util.TimeParser;
import edu.lorvalix.rap.util.dataWrapper.LinearSearch;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.graphics.ColorParser;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.validation.Validate;
import edu.lorvalix.rap.util.validation.ValidationException;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.PlotCSGroup;
import edu.lorvalix.rap.util.viewConfig.PolyLineCSGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractButton;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Serves one TimeSeries element per JAM; resolveXMLObjectRefs and handleElement fill its fields,
 * and getStateXml and the getters read them later.
 */
public class TimeSeriesHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler
{
   /**
    * Returned by getHelpText; the element and attribute names it lists are the constants below,
    * which handleElement reads and getStateXml writes.
    */
   private static final String HELP_TEXT =
       " <TimeSeries> element (optional, only one of these allowed. If this element is missing, then TimeSeries tool will be disabled.)\n" +
       "\n" +
       "   period                  = required.  The default time period for the time series\n" +
       "   background              = optional.  The background color for the time series graph\n" +
       "   windowSize              = optional.  The width and height of the window, separated by a comma.  Example: \"800,630\"\n" +
       "   windowLocation          = optional.  The x,y screen coordinate where the window should be displayed.\n" +
       "   visible                 = Optional.  If true, the window is displayed on start-up. Default is false.\n" +
       "\n" +
       " Layer                     = optional element, zero to many allowed.  If Layer elements are missing, default colors and styling are applied\n" +
       "   name                    = required. The name of the Layer being configured.  Must be a valid layer name\n" +
       "   color                   = optional.  The color used when graphing this layer's time series.  When the color is unspecified, a pre-defined\n" +
       "                               color will be provided for each layer\n" +
       "   lineStyle               = optional.  The line style to use when rendering the time series for this layer.  Either 'solid' (solid line),\n" +
       "                             'dashed' (dashed line), 'dashed-small' (smaller dashed line), or 'dashed-large' (larger dashed line)\n" +
       "   join                    = optional.  The join type to use for joining line segments while graphing the time series for this layer.\n" +
       "                               Either 'square', 'triangle', or 'circle'.\n" +
       "\n" +
       " ExcludedLayers            = optional element, zero or one allowed.  Comma-separated list of layers that are not shown in the TimeSeries. \n" +
       "                               Example: \"Terrain,Background\"\n" +
       "\n" +
       " Series                    = optional element, zero to many allowed.  Time series at a specific location.\n" +
       "   lat                     = required. The latitude of the location being displayed in the series.\n" +
       "   lon                     = required. The longitude of the location being displayed in the series.\n" +
       "   visibleLayers           = optional. A comma-separated list of layers that are enabled in this Series.\n" +
       "\n" +
       " Use nested form:\n" +
       "\n" +
       "  <TimeSeries period=\"1hr\">\n" +
       "    <Layer name=\"Radar 2D\" />\n" +
       "    <Layer name=\"Humidity\" />\n" +
       "    <ExcludedLayers>Radar 3D,Temperature,Freezing Level</ExcludedLayers>\n" +
       "    <Series lat=\"35.2\" lon=\"10.0\" visibleLayers=\"Radar 2D,Humidity\">\n" +
       "    <Series lat=\"26.0\" lon=\"20.5\" visibleLayers=\"Humidity\">\n" +
       "  </TimeSeries>\n";


   private static final Logger _log =
      Logger.getLogger(TimeSeriesHandler.class.getName());

   // Id that will be used to find this object
   public static final String TIME_SERIES_TOOL_ID = "TimeSeries";

   // Reference with this id to be used for the TimeSeriesJFrame
   public static final String TIME_SERIES_FRAME_ID_ATTR =
      "timeSeriesJFrameId";

   /**
    * Child element and attribute names of the TimeSeries element; getStateXml writes these same
    * names so that handleElement can read its output back.
    */
   private static final String LAYER_ELEM = "Layer";
   private static final String EXCLUDED_LAYERS_ELEM = "ExcludedLayers";
   private static final String TIME_PERIOD_ATTR = "period";
   private static final String BACKGROUND_COLOR_ATTR = "background";
   private static final String WINDOW_SIZE_ATTR = "windowSize";
   private static final String VISIBLE_ATTR = "visible";
   private static final String WINDOW_POSITION_ATTR = "windowLocation";

   private static final String SERIES_ELEM = "Series";
   private static final String LAT_ATTR = "lat";
   private static final String LON_ATTR = "lon";
   private static final String VISIBLE_LAYERS_ATTR = "visibleLayers";

   /**
    * Used only when windowSize is absent; a configured size skips these and is instead checked
    * against the minimums in handleElement.
    */
   private static final int DEFAULT_WINDOW_WIDTH = 800;
   private static final int DEFAULT_WINDOW_HEIGHT = 630;

   /**
    * Config keys for the shape drawn at each sample; translateJoinType turns each into its display
    * label, e.g. square into Square.
    */
   private static final String SQUARE = "square";
   private static final String TRIANGLE = "triangle";
   private static final String CIRCLE = "circle";
   /**
    * The order fixes the join index in usedConfigurations and the search order in
    * configureTimeSeriesLayerStyle, so square is the first join tried for a layer without a
    * configured one.
    */
   private static String[] VALID_JOIN_TYPES = {SQUARE, TRIANGLE, CIRCLE};

   private static final String DASHED = "dashed";
   private static final String DASHED_LARGE = "dashed-large";
   private static final String DASHED_SMALL = "dashed-small";
   private static final String SOLID = "solid";
   /**
    * The order fixes the line style index in usedConfigurations; solid comes first, so unstyled
    * layers get solid lines until every palette color has been used with solid and the current
    * join.
    */
   private static String[] VALID_LINE_STYLES = {SOLID, DASHED, DASHED_LARGE, DASHED_SMALL};

   /**
    * Hidden named-location view that handleElement adds to the main container view; getStateXml
    * reads its locations to recover each series' latitude and longitude.
    */
   private DataLayerView _namedLocationDLV;

   private static final String NAME_ATTR = "name";
   private static final String COLOR_ATTR = "color";
   private static final String JOIN_ATTR = "join";
   private static final String LINE_STYLE_ATTR = "lineStyle";

   /**
    * Plot window looked up by id in resolveXMLObjectRefs; handleElement wires it up, and
    * getStateXml reads its size, position and visibility.
    */
   private TimeSeriesJFrame _timeSeriesJFrame;

   /**
    * Set only as the last step of handleElement, so getStateXml returns null until a TimeSeries
    * element has been handled completely.
    */
   private TimeSeriesTool _timeSeriesTool;

   /**
    * Taken from the visible attribute; stays false when that attribute is absent.
    */
   private boolean _isVisibleOnLoad = false;

   /**
    * Counter appended to each id prefix in buildDLVTimeSeriesXML; it only grows, so two layers
    * with the same display name still get distinct ids.
    */
   private long _currentId = 0;



   /**
    * Only the TimeSeries element is routed to this handler.
    */
   @Override
   public List<String> getHandledElementNames()
   {
      return Arrays.asList(new String[]{"TimeSeries"});
   }


   @Override
   public String getHelpText()
   {
      return HELP_TEXT;
   }


   /**
    * Adds no parsing of its own; the frame reference is resolved in resolveXMLObjectRefs instead.
    */
   @Override
   public void initFromXML(Element element, Map bucket)
      throws Exception
   {
      super.initFromXML(element, bucket);
   }


   /**
    * Runs the inherited resolution, then requires the timeSeriesJFrameId attribute and fetches the
    * object with that id, as a TimeSeriesJFrame, from this handler's JAM; handleElement later
    * works on the frame stored here.
    */
   @Override
   public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception
   {
      super.resolveXMLObjectRefs(element, bucket);

      // Associate with the TimeSeriesJFrame
      Attribute timeSeriesFrameIdAttr =
         JadeXMLUtils.getReqdAttribute(element, TIME_SERIES_FRAME_ID_ATTR);

      JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
      _timeSeriesJFrame =
         jam.getReqdObject(timeSeriesFrameIdAttr.getValue(), TimeSeriesJFrame.class);
   }


   /**
    * Builds the tool in a fixed order: register it in the bucket, collect eligible views, build
    * the time controller and plot container, add the hidden named-location layer, pick styles and
    * generate the view XML, then wire up the frame, button, window geometry and initial series.
    * Any configuration error stops with a HandlerException before _timeSeriesTool is set.
    */
   @Override
   public void handleElement(Element jadeiteElement, JAM jam, JadeiteConfig config)
      throws HandlerException
   {
      // Instantiation of a TimeSeriesTool, which creates and controls the TimeSeriesJFrame
      TimeSeriesTool tool = new TimeSeriesTool();

      tool.setParentView(config.getDLContainerView());

      // Add object to the bucket
      Map bucket = jam.getBucket();
      // The tool is stored under the fixed key TimeSeries, so a second TimeSeries element in the
      // same JAM, or any other object already using that key, fails here.
      if(bucket.get(TIME_SERIES_TOOL_ID) != null)
      {
         throw new HandlerException("Cannot create new TimeSeries because an object with that id already exists!");
      }
      tool.setId(TIME_SERIES_TOOL_ID);
      bucket.put(tool.getId(), tool);

      // Assign the main LayerGroupView to the TimeSeriesTool
      tool.setParentView(config.getDLContainerView());

      Attribute bgColorAttr = jadeiteElement.getAttribute(BACKGROUND_COLOR_ATTR);
      // White unless the background attribute parses to a color; an unparsable value aborts the
      // handler rather than falling back to white.
      Color bgColor = Color.WHITE;
      try
      {
         if (bgColorAttr != null)
         {
            bgColor = ColorParser.parseColor(bgColorAttr.getValue());
         }
      }
      catch (ParseException e)
      {
         throw new HandlerException("Could not parse color named: " + bgColorAttr.getValue());
      }

      // Find the layers that should not be visible in the MDVTimePlotChooser
      List<DataLayer> excludedLayers = new ArrayList<DataLayer>();
      Element excludedViewsElem = jadeiteElement.getChild(EXCLUDED_LAYERS_ELEM);
      if (excludedViewsElem != null)
      {
         // Names are split on commas only and are not trimmed, so in "Terrain, Background" the
         // second lookup is for " Background". An unknown name is logged and skipped instead of
         // aborting.
         String[] layerNames = excludedViewsElem.getValue().split(",");
         for (String layerName : layerNames)
         {
            DataLayer layer = config.getDLContainerView().getDLContainer().getDataLayer(layerName);
            if (layer == null)
            {
               _log.severe("TimeSeries is configured to exclude a layer that does not exist!" +
                           " Unknown name: '" + layerName + "'.  This layer is configured in the " +
                           EXCLUDED_LAYERS_ELEM + " element");
            }
            else
            {
               excludedLayers.add(layer);
            }
         }
      }

      // Find the MdvDataLayerView and MDVSlaveDataLayerView that will go into the TimeSeriesChooser
      List<DataLayerView> views = config.getDLContainerView().getDataLayerViews();
      List<DataLayerView> mdvViews = new ArrayList<DataLayerView>();
      // Keeps only views whose layer passes isTimeSeriesLayer and is not excluded; these
      // candidates each get a plot view, with either a configured style or chosen defaults.
      for (DataLayerView view : views)
      {
         DataLayer layer = view.getDataLayer();
         if (isTimeSeriesLayer(layer))
         {
            if (!excludedLayers.contains(layer))
               mdvViews.add(view);
         }
      }

      // The period for the TimeSeriesController is specified in the Jadeite xml
      Attribute timePeriodAttr;
      try
      {
         // getReqdAttribute throws when period is missing, and that is reported as a
         // HandlerException naming the attribute.
         timePeriodAttr = JadeXMLUtils.getReqdAttribute(jadeiteElement, TIME_PERIOD_ATTR);
      }
      catch (InvalidXMLException e)
      {
         throw new HandlerException("TimeSeries element requires a " + TIME_PERIOD_ATTR + " attribute");
      }
      VariableUnitTime period = TimeParser.parseTime(timePeriodAttr.getValue());

      // Build the time controller for the time series
      long now = System.currentTimeMillis();
      // The initial range ends at the current clock time and reaches back by the period: a period
      // of one hour gives [now - 3,600,000 ms, now]. The slave controller is limited to a span of
      // 14 days.
      TimeRange timeRange = new TimeRange(new Date(now - period.getMillisecondsValue()), new Date(now));
      TimeController timeSeriesTimeController =
         buildTimeController(config.getTimeController(), timeRange,
                             new VariableUnitTime(14L, VariableUnitTime.DAYS_UNITS));

      // Build the altitude controller for the time series
      AltitudeController timeSeriesAltitudeController = buildAltitudeController(config.getAltitudeController());

      // Build the view for the data layer views for the TimeSeriesTool's view
      DataLayerViewFactoryXMLImpl dataLayerViewFactory = new DataLayerViewFactoryXMLImpl();
      // The factory starts empty and receives the generated DataLayerViews element near the end of
      // this method, after the XML for every view has been appended.
      tool.setDataLayerViewFactory(dataLayerViewFactory);

      // The altitude controller passed in is the main view's own, because buildAltitudeController
      // returns its argument; adding the plot container as its target lets altitude changes reach
      // the plot.
      AxisDLContainerView timeSeriesDLCV = buildTimeSeriesDLCV(jam, timeSeriesAltitudeController);

      // The altitude controller needs to be informed when the container view has changed
      timeSeriesAltitudeController.addTarget(timeSeriesDLCV.getDLContainer());
      // The tool gets the slave controller, not the main one, so its time range can differ from
      // the main view's while staying linked to it as master.
      tool.setTimeController(timeSeriesTimeController);

      // Add the NamedLocationDataLayer too
      NamedLocationDataLayerImpl namedLocationDataLayer = new NamedLocationDataLayerImpl();
      // The layer goes into the main container, not the plot container; it starts hidden below and
      // is handed to the tool, which decides when it is shown.
      namedLocationDataLayer.setDisplayName("Time/Series Named Locations");
      config.getDLContainerView().getDLContainer().addDataLayer(namedLocationDataLayer);

      _namedLocationDLV = new DataLayerView(namedLocationDataLayer, getJAMId());
      _namedLocationDLV.setDataLayerRenderer(new NamedLocationRenderer());

      // Add the named location view to the main view, initially hidden
      config.getDLContainerView().addDataLayerView(_namedLocationDLV);
      _namedLocationDLV.setVisible(false);
      tool.setNamedLocationsView(_namedLocationDLV);

      // Build the colors for the DataLayerViewGroup
      List<Element> layerConfigElems = jadeiteElement.getChildren(LAYER_ELEM);

      // Default color set
      Set<Color> hues = new LinkedHashSet<Color>();
      // A LinkedHashSet keeps the default colors first and in order and ignores repeats, so a
      // configured color equal to a default adds no second entry.
      hues.addAll(Arrays.asList(TimeSeriesTool.DEFAULT_COLORS));

      // Add any hues in the original configuration
      for (Element elem : layerConfigElems)
      {
         // Establish the color for the DLV's renderer
         Attribute colorAttr = elem.getAttribute(COLOR_ATTR);
         Color lineColor = null;
         if (colorAttr != null)
         {
            try
            {
               // This first pass only gathers configured colors so the palette can take them into
               // account; the second pass below parses each color again to style its layer.
               lineColor = ColorParser.parseColor(colorAttr.getValue());
               if (!hues.contains(lineColor))
                  hues.add(lineColor);
            }
            catch (ParseException e)
            {
               throw new HandlerException("Color named '" + colorAttr.getValue() + "' not found");
            }
         }
      }

      // generate the palette
      NormalVisionPaletteGenerator paletteGenerator = new NormalVisionPaletteGenerator();
      // Palette size is a quarter of the candidate views, raised to the number of hues when that
      // is larger: with 20 views and 8 hues, 20 / 4 = 5 is raised to 8; with 40 views and 8 hues
      // it stays 10. Fewer than 4 views gives 0, which is then raised to the hue count.
      int numColors = mdvViews.size() / 4;
      if (numColors < hues.size())
         numColors = hues.size();
      // The generator gets the background, the hues and the count; the resulting palette, not the
      // hues set, is what configureTimeSeriesLayerStyle chooses colors from.
      Palette availablePalette = paletteGenerator.generatePalette(bgColor, hues, numColors);

      // usedConfigurations is indexed [color][line style][join] in palette order and in the order
      // of the two VALID_ arrays; a new Boolean array holds null in every cell, and null means
      // that combination is still free.
      DataLayerViewGroup timeSeriesViewGroup = new DataLayerViewGroup();
      timeSeriesViewGroup.setName("To Be Replaced By TimeSeriesTool");

      // 3D table of booleans to keep track of the configurations used so far, so we don't use the same color / line style / join type
      // combination twice when possible
      Boolean usedConfigurations[][][] = new Boolean[availablePalette.getColors().size()]
                                                    [VALID_LINE_STYLES.length]
                                                    [VALID_JOIN_TYPES.length];

      // build the XML of the DataLayerViews that will be added to the TimeSeriesChooser
      StringBuilder xml = new StringBuilder();
      // The generated document is one DataLayerViews root holding one group, whose DLContainerView
      // attribute is the plot container's string form; each view's XML is appended inside that
      // group.
      xml.append("<DataLayerViews>\n");
      xml.append("<DataLayerViewGroup id=\"timeSeries_group_*\" " +
                 "className=\"edu.lorvalix.rap.jade.view.DataLayerViewGroup\" name=\"To Be Replaced By TimeSeriesTool\" "+
                 "DLContainerView=\"" + timeSeriesDLCV + "\" createOnLoad=\"false\">\n");

      // Second pass: configured Layer elements are validated and styled first, so they claim their
      // combinations before the unstyled candidates below take what is left. Any of color, join
      // and line style left null is chosen by configureTimeSeriesLayerStyle.
      for (Element elem : layerConfigElems)
      {
         DataLayerView view;
         try
         {
            String layerId = JadeXMLUtils.getReqdAttribute(elem, NAME_ATTR).getValue();
            // The name must resolve to a view in the main configuration; getRequiredView receives
            // the message to report when it does not.
            view = HandlerUtils.getRequiredView(layerId,
                                                config,
                                                "TimeSeries Layer element has an invalid layer name: \"" + layerId + "\"");
         }
         catch (InvalidXMLException e)
         {
            throw new HandlerException("name attribute required on TimeSeries Layer element");
         }

         // Establish the color for the DLV's renderer
         Attribute colorAttr = elem.getAttribute(COLOR_ATTR);
         Color lineColor = null;
         if (colorAttr != null)
         {
            try
            {
               lineColor = ColorParser.parseColor(colorAttr.getValue());
            }
            catch (ParseException e)
            {
               throw new HandlerException("Color named '" + colorAttr.getValue() + "' not found");
            }
         }

         // Establish the join type for the DLV's renderer
         String joinType = null;
         Attribute joinTypeAttr = elem.getAttribute(JOIN_ATTR);
         if (joinTypeAttr != null)
         {
            // The value is lowercased before validation, so "Square" is accepted as square; an
            // unknown value aborts with the list of valid options.
            joinType = joinTypeAttr.getValue().toLowerCase();
            if (LinearSearch.findString(VALID_JOIN_TYPES, joinType) == -1)
            {
               String options = "";
               for (String validJoinType : VALID_JOIN_TYPES)
               {
                  options += "'" + validJoinType + "', ";
               }
               throw new HandlerException("Value for " + JOIN_ATTR +
                                          " not valid: '" + joinType + "'.  Expecting one of: " + options);
            }
         }

         // Establish the line style for the DLV's renderer
         Attribute lineStyleAttr = elem.getAttribute(LINE_STYLE_ATTR);
         String lineStyle = null;
         if (lineStyleAttr != null)
         {
            lineStyle = lineStyleAttr.getValue().toLowerCase();
            if (LinearSearch.findString(VALID_LINE_STYLES, lineStyle) == -1)
            {
               String options = "";
               for (String validLineStyle : VALID_LINE_STYLES)
               {
                  options += "'" + validLineStyle + "', ";
               }
               throw new HandlerException("Value for " + LINE_STYLE_ATTR +
                                          " not valid: '" + lineStyle + "'.  Expecting one of: " + options);
            }
         }

         // Add the DataLayerView to the DLVFactory
         xml.append(configureTimeSeriesLayerStyle(jam, usedConfigurations, dataLayerViewFactory, timeSeriesViewGroup,
                 availablePalette, view, lineColor, joinType, lineStyle));
         xml.append("\n");

         // Information for this DataLayerView will be put into the DataLayerViewFactory.  The view
         // should not be in the TimeSeriesChooser.
         boolean removed = mdvViews.remove(view);
         // A configured view must still be in mdvViews, so naming an excluded layer, a layer that
         // fails isTimeSeriesLayer, or the same layer in two Layer elements aborts here. Removing
         // it keeps the default loop from styling that view a second time.
         if (!removed)
            throw new HandlerException("Internal Error: DLV should have been removed from the list of MDV views");
      }

      // Add remaining MDVViews to DLV factory with defaults colors, join types, and line styles
      for (DataLayerView view : mdvViews)
      {
         // Remaining candidates get all three style values chosen for them, in the order the main
         // container view lists them.
         xml.append(configureTimeSeriesLayerStyle(jam, usedConfigurations, dataLayerViewFactory, timeSeriesViewGroup,
                 availablePalette, view, null, null, null));
         xml.append("\n");
      }

      xml.append("</DataLayerViewGroup>\n");
      xml.append("</DataLayerViews>\n");

      // set the XML for the DataLayerViewFactory
      SAXBuilder builder = new SAXBuilder();
      Element dataLayerViewsElement = null;
      try
      {
         // The text is parsed back into a JDOM document so the factory receives an Element;
         // display names, ids, units and URLs went through escapeXml so their special characters
         // do not break the parse.
         Document doc = builder.build(new StringReader(xml.toString()));
         dataLayerViewsElement = doc.getRootElement();
      }
      catch (JDOMException e)
      {
         e.printStackTrace();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      dataLayerViewFactory.setDataLayerViewsElement(dataLayerViewsElement);

      // Configure the JFrame
      configureTimeSeriesJFrame(_timeSeriesJFrame, jam, timeSeriesDLCV, timeSeriesTimeController, timeSeriesAltitudeController);
      // The background is applied to the plot container after configureTimeSeriesJFrame has
      // installed that container in the frame.
      timeSeriesDLCV.setBackground(bgColor);
      tool.setJFrame(_timeSeriesJFrame);
      tool.setTimeSeriesDlcView(timeSeriesDLCV);

      // Wire up the button and tool
      Image img = jam.getImageDictionary().getImage("TimeSeries_image");
      // The image is looked up under TimeSeries_image, and the button and tool are then registered
      // together under the TimeSeries tool name.
      AbstractButton button =
         new MouseToolToggleButton(tool, img, "Virtual Time Series Tool");

      button.setMargin(HandlerUtils.getMargin(img.getWidth(null),
                                              img.getHeight(null),
                                              30));

      config.getToolConfig().setToolInfo("TimeSeries", tool, button);

      // Defaults to 800x630; a windowSize value such as "1024,768" replaces it and must pass both
      // minimum checks, otherwise the handler fails with the validation error attached.
      int[] size = new int[] {DEFAULT_WINDOW_WIDTH, DEFAULT_WINDOW_HEIGHT};
      String windowSizeStr = HandlerUtils.getOptionalAttributeString(jadeiteElement, WINDOW_SIZE_ATTR);
      if (windowSizeStr != null)
      {
         size = HandlerUtils.getOrderedPairInt(windowSizeStr);
         int minWidth = 400;
         int minHeight = 350;
         try
         {
            Validate.greaterThan(size[0], minWidth);
            Validate.greaterThan(size[1], minHeight);
         }
         catch (ValidationException e)
         {
            throw new HandlerException("Invalid value for TimeSeries " + WINDOW_SIZE_ATTR +
                               ".  Width must be greater than " + minWidth + ", height must be greater than " + minHeight, e);
         }
      }
      tool.getFrame().setSize(size[0], size[1]);

      // The position is applied only when windowLocation is present; otherwise the frame keeps
      // whatever location it already has.
      String positionStr = HandlerUtils.getOptionalAttributeString(jadeiteElement, WINDOW_POSITION_ATTR);
      if (positionStr != null)
      {
         int[] position = HandlerUtils.getOrderedPairInt(positionStr);
         tool.getFrame().setLocation(position[0], position[1]);
      }

      // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text
      // leaves the window hidden on load.
      String isVisibleStr = HandlerUtils.getBooleanAttributeString(jadeiteElement, VISIBLE_ATTR, false);
       if (isVisibleStr != null)
       {
           _isVisibleOnLoad = Boolean.parseBoolean(isVisibleStr);
       }

      // Establish the initial time series group
      List<Element> timeSeriesGroupElems = jadeiteElement.getChildren(SERIES_ELEM);
      // Each Series element adds one location group. visibleLayers is split on commas plus any
      // following whitespace, so "Radar 2D, Humidity" gives Radar 2D and Humidity.
      for (Element timeSeriesGroupElem : timeSeriesGroupElems)
      {
         String latStr = HandlerUtils.getDoubleAttributeString(timeSeriesGroupElem, LAT_ATTR, true);
         String lonStr = HandlerUtils.getDoubleAttributeString(timeSeriesGroupElem, LON_ATTR, true);

         String visibleLayersStr = HandlerUtils.getOptionalAttributeString(timeSeriesGroupElem, VISIBLE_LAYERS_ATTR);

         double lat = Double.parseDouble(latStr);
         double lon = Double.parseDouble(lonStr);

         String[] layers = null;
         if (visibleLayersStr != null)
            layers = visibleLayersStr.split(",\\s*");

         // Without visibleLayers a null list leaves the views' visibility as it is.
         tool.addTimeSeriesGroup(lat, lon, layers == null ? null : Arrays.asList(layers));
      }

      // Assigned last, so getStateXml produces output only after every step above has succeeded.
      _timeSeriesTool = tool;
   }

    /**
     * Determines if the TimeSeries window is visible or not
     *
     * @return true when shown, false when hidden
     */
    public boolean isVisibleOnLoad()
    {
        return _isVisibleOnLoad;
    }


   /**
    * Picks the style for one view and returns that view's XML. Each of color, line style and join
    * supplied by the caller is pinned to its own index; the others range over all values, and the
    * first combination whose usedConfigurations cell is null is taken. The chosen combination is
    * then marked as used.
    */
   private String configureTimeSeriesLayerStyle(JAM jam, Boolean usedConfigurations[][][], DataLayerViewFactory dataLayerViewFactory,
         DataLayerViewGroup timeSeriesViewGroup, Palette availablePalette, DataLayerView view, Color lineColor, String joinType,
         String lineStyle) throws HandlerException
   {

      // The palette colors are copied into an array once, so the index loops and indexOf share the
      // order that the first dimension of usedConfigurations uses.
      Color[] availColors = availablePalette.getColors().toArray(new Color[availablePalette.getColors().size()]);

      // if a default configuration is to be used, choose one from the list
      if (lineColor == null || lineStyle == null || joinType == null)
      {
         // These are the initial indices of the colors, join types, and line styles
         int minCIndex = 0;
         // With no preference every color index is open; a given color narrows the range to its
         // own index, so a color at index 3 gives the range [3, 4).
         int maxCIndex = availColors.length;

         // establish ranges
         if (lineColor != null)
         {
            // A configured color that is absent from the generated palette is reported as an
            // internal error.
            int index = LinearSearch.indexOf(availColors, lineColor);
            if (index == -1)
               throw new HandlerException("Internal Error: could not find specified color in list of available colors");
            minCIndex = index;
            maxCIndex = index + 1;
         }

         int minLIndex = 0;
         int maxLIndex = VALID_LINE_STYLES.length;
         if (lineStyle != null)
         {
            int index = LinearSearch.indexOf(VALID_LINE_STYLES, lineStyle);
            if (index == -1)
               throw new HandlerException("Internal Error: could not find specified line style in list of available line styles");
            minLIndex = index;
            maxLIndex = index + 1;
         }

         int minJIndex = 0;
         int maxJIndex = VALID_JOIN_TYPES.length;
         if (joinType != null)
         {
            int index = LinearSearch.indexOf(VALID_JOIN_TYPES, joinType);
            if (index == -1)
               throw new HandlerException("Internal Error: could not find specified join type in list of available join types");
            minJIndex = index;
            maxJIndex = index + 1;
         }

         // Join is the outer loop and color the inner one, so colors change fastest: from an empty
         // table with at least three palette colors, three unstyled views get colors 0, 1 and 2,
         // all solid with square joins. Only after every color has been used with solid and square
         // does a view get a dashed line. If every combination in the range is taken, nothing is
         // assigned.
         outerloop:
         for (int jIndex = minJIndex; jIndex < maxJIndex; jIndex++)
         {
            for (int lIndex = minLIndex; lIndex < maxLIndex; lIndex++)
            {
               for (int cIndex = minCIndex; cIndex < maxCIndex; cIndex++)
               {
                  if (usedConfigurations[cIndex][lIndex][jIndex] == null)
                  {
                     lineColor = availColors[cIndex];
                     lineStyle = VALID_LINE_STYLES[lIndex];
                     joinType = VALID_JOIN_TYPES[jIndex];
                     break outerloop;
                  }
               }
            }
         }
      }

      // The indexes are looked up again because a caller supplying all three values skips the
      // search above; the cell is marked only when the color is found in the palette.
      int cIndex = LinearSearch.indexOf(availColors, lineColor);
      int lIndex = LinearSearch.indexOf(VALID_LINE_STYLES, lineStyle);
      int jIndex = LinearSearch.indexOf(VALID_JOIN_TYPES, joinType);
      if (cIndex != -1)
         usedConfigurations[cIndex][lIndex][jIndex] = Boolean.TRUE;

      String dlvXML = buildDLVTimeSeriesXML(view, jam.getUnitManager(), lineColor, joinType, lineStyle);

      return dlvXML;
   }

   /**
    * Builds the same kind of plot view as buildDLVTimeSeriesXML, but as live objects, and
    * registers it directly in a DataLayerViewFactoryImpl under the new layer's id and in the given
    * group. The new view and layer ids are the originals' ids with _timeSeries appended.
    */
   private void addTimeSeriesDataLayerView(JAM jam, DataLayerViewFactoryImpl dlvFactory,
         DataLayerView origView, DataLayerViewGroup timeSeriesViewGroup, Color lineColor, String lineStyle, String joinType)
         throws HandlerException
   {
      // The view must hold an MdvDataLayer whose finder is an MdvDataDescFinder, or these casts
      // throw ClassCastException.
      MdvDataLayer origLayer = (MdvDataLayer) origView.getDataLayer();
      MdvDataDescFinder origFinder = (MdvDataDescFinder) origLayer.getDataDescFinder();
      MdvDataDesc origDesc = (MdvDataDesc) origFinder.getCurrentDataDesc();

      DsUrl url = null;
      String[] fieldNames = null;

      // If the layer doesn't have a data desc, the finder is different, and creates a data desc on the fly.  Use those values instead
      if (origDesc == null)
      {
         // Without a current desc, only the two finder types handled here supply a URL; any other
         // type leaves url null and ends in the HandlerException below. The server finder's field
         // names are used only when the array is non-empty.
         if (origFinder instanceof MdvSelectedTimeFinderImpl)
         {
            MdvSelectedTimeFinderImpl theFinder = (MdvSelectedTimeFinderImpl)origFinder;
            url = theFinder.getURL();
            fieldNames = theFinder.getMdvFieldNames();
         }
         else if (origFinder instanceof MdvTemporalDataDescFinderServerImpl)
         {
            MdvTemporalDataDescFinderServerImpl theFinder = (MdvTemporalDataDescFinderServerImpl)origFinder;
            url = theFinder.getURL();
            if (theFinder.getMdvFieldNames() != null && theFinder.getMdvFieldNames().length > 0)
               fieldNames = theFinder.getMdvFieldNames();
         }
      }
      else
      {
      url = origDesc.getURL();
      fieldNames = origDesc.getMdvFieldNames();
      }

      // Only the first field name is used; when there is none, the Field gets no data field id.
      String fieldName = null;
      if (fieldNames != null && fieldNames.length > 0)
      {
         fieldName = fieldNames[0];
      }

      if (url == null)
         throw new HandlerException("Could not find a URL for TimeSeries access for layer named '" + origLayer.getDisplayName());

      // Now create the TimeSeries DataLayerView
      DataLayerView view = new DataLayerView();
      view.setId(origView.getId() + "_timeSeries");
      view.setDataLayerRenderer(new TimeSeriesRenderer());

      // The style groups are fetched by the keys csg_polyline and csg_plot; style keys are
      // converted to display labels first, e.g. dashed-large to "Dashed, large".
      PolyLineCSGroup polyLineCSGroup = (PolyLineCSGroup) view.getCSGroup().getCSGroup("csg_polyline");
      polyLineCSGroup.setLineColor(lineColor);
      polyLineCSGroup.setLinePattern(translateLineStyle(lineStyle));
      polyLineCSGroup.setLineThickness(2.0f);
      PlotCSGroup plotCSGroup = (PlotCSGroup) view.getCSGroup().getCSGroup("csg_plot");
      plotCSGroup.setIconShape(translateJoinType(joinType));

      TimePlotDataLayer dataLayer = new TimePlotDataLayer();
      dataLayer.setId(origLayer.getId() + "_timeSeries");
      dataLayer.setDisplayName(origLayer.getDisplayName());
      dataLayer.setAffiliatedLayerId(origLayer.getId());

      UnitManager unitMgr = jam.getUnitManager();

      // Now create the Field structures
      Field field = new Field();
      if (fieldName != null)
         field.setDataFieldId(fieldName);
      field.setDisplayName(origLayer.getDisplayName());

      // The unit is looked up by the color scale's unit label. An unknown label gets a new
      // unitless Unit named and symbolised by that label and registered with the UnitManager, so
      // later lookups of the same label find it.
      ColorScale origColorScale = origView.getCurrentColorScale();
      Unit unit = null;
      String unitName = origColorScale.getUnitLabel();
      if (origColorScale != null)
         unit = unitMgr.getUnit(unitName);

      // In case our unit isn't found, just create a default and add
      // it to the UnitManager.
      if (unit == null)
      {
         _log.info("Unit name for TimeSeries field type not recognized for layer named " + origLayer.getDisplayName());
         unit = new Unit(AtomicUnit.UNITLESS);
         unit.setName(unitName);
         unit.setSymbol(unitName);
         unitMgr.addUnit(unit);
      }
      field.setUnit(unit);
      // The field type is the unit's type in string form, so a new unitless unit gives the
      // unitless type.
      field.setType(unit.getUnitType().toString());

      List<Field> fields = new ArrayList<Field>();
      fields.add(field);

      try
      {
         MdvTimePlotRetriever retriever = new MdvTimePlotRetriever();
         dataLayer.setRetriever(retriever);
         dataLayer.setFields(fields);

         DataDescFinderImpl finder = new DataDescFinderImpl();

         // The loading state's default is set to ignore loads and then reverted to that default,
         // and the finder itself also ignores loads; the DsUrlDataDescImpl built from the URL is
         // added as an available desc and made the current one.
         FinderLoadingState loadingState = new FinderLoadingState();
         loadingState.setDefaultIgnoreLoad(true);
         loadingState.revert();
         finder.setLoadingState(loadingState);
         finder.setIgnoreLoad(true);
         DsUrlDataDescImpl desc = new DsUrlDataDescImpl(url);

         dataLayer.setDataDescFinder(finder);
         finder.addAvailDataDesc(desc);
         finder.setCurrentDataDesc(desc);
         finder.validateAvailDataDescs();
         finder.setId(origFinder.getId() + "_time_series");
         finder.revertLoadingState();

         view.setDataLayer(dataLayer);
      }
      catch (InvalidRetrieverException e)
      {
         // Each setter failure is wrapped in an internal-error HandlerException that keeps the
         // original cause.
         throw new HandlerException("Internal Error: could not set Retriever", e);
      }
      catch (InvalidFinderException e)
      {
         throw new HandlerException("Internal Error: could not set Finder", e);

      }
      catch (RetrieverException e)
      {
         throw new HandlerException("Internal Error: could not set Field", e);
      }

      // Add the TimeSeries DataLayerView to the DLV factory
      dlvFactory.addDataLayerView(view.getDataLayer().getId(), view, new DataLayerViewGroup[] {timeSeriesViewGroup});
   }

   
   
   
   /**
    * Produces the XML for one plot view: a DataLayerView with a TimeSeriesRenderer, a
    * TimePlotDataLayer tied to the original layer by affiliatedLayerId, one Field, a finder
    * holding a DsUrlDataDescImpl for the layer's URL, an MdvTimePlotRetriever, and settings for
    * color, point shape, line pattern and thickness. URL and field lookup follow the same rules as
    * addTimeSeriesDataLayerView.
    */
   private String buildDLVTimeSeriesXML(DataLayerView origView, UnitManager unitManager, Color lineColor, String joinType, String lineStyle) throws HandlerException
   {
      // creates a unique id for the generated objects that won't conflict with objects in the XML creating the TimeSeriesChooser
      MdvDataLayer origLayer = (MdvDataLayer) origView.getDataLayer();
      // The prefix is the escaped display name plus the counter, so with the counter at 0 a layer
      // named Humidity gets Humidity0 and the next layer built gets suffix 1.
      String idPrefix = escapeXml(origLayer.getDisplayName()) + _currentId++;

      MdvDataDescFinder origFinder = (MdvDataDescFinder) origLayer.getDataDescFinder();
      MdvDataDesc origDesc = (MdvDataDesc) origFinder.getCurrentDataDesc();

      DsUrl url = null;
      String[] fieldNames = null;

      // If the layer doesn't have a data desc, the finder is different, and creates a data desc on the fly.  Use those values instead
      if (origDesc == null)
      {
         if (origFinder instanceof MdvSelectedTimeFinderImpl)
         {
            MdvSelectedTimeFinderImpl theFinder = (MdvSelectedTimeFinderImpl)origFinder;
            url = theFinder.getURL();
            fieldNames = theFinder.getMdvFieldNames();
         }
         else if (origFinder instanceof MdvTemporalDataDescFinderServerImpl)
         {
            MdvTemporalDataDescFinderServerImpl theFinder = (MdvTemporalDataDescFinderServerImpl)origFinder;
            url = theFinder.getURL();
            if (theFinder.getMdvFieldNames() != null && theFinder.getMdvFieldNames().length > 0)
               fieldNames = theFinder.getMdvFieldNames();
         }
      }
      else
      {
         url = origDesc.getURL();
         fieldNames = origDesc.getMdvFieldNames();
      }

      // With no field names, fieldName stays null and escapeXml writes the text "null" as
      // dataFieldId.
      String fieldName = null;
      if (fieldNames != null && fieldNames.length > 0)
      {
         fieldName = fieldNames[0];
      }

      if (url == null)
         throw new HandlerException("Could not find a URL for TimeSeries access for layer named '" + origLayer.getDisplayName());

      // Find unit name and for units label
      ColorScale origColorScale = origView.getCurrentColorScale();
      // With no color scale, or with a label the UnitManager does not know, the symbol falls back
      // to "unitless"; the name falls back only when there is no scale. The name is written as
      // fieldType.
      String unitName = null;
      String unitSymbol = null;
      if (origColorScale != null)
      {
         unitName = origColorScale.getUnitLabel();
         Unit unit = unitManager.getUnit(unitName);
         if (unit != null)
         {
            unitSymbol = unit.getSymbol();
         }
      }
      if (unitName == null)
         unitName = "unitless";
      if (unitSymbol == null)
         unitSymbol = "unitless";
      
      // Config keys become display labels, so the settings carry values such as "Dashed, small"
      // and "Circle"; getStateXml reverses the line style mapping when saving.
      lineStyle = translateLineStyle(lineStyle);
      joinType = translateJoinType(joinType);
      float lineThickness = 2.0f;

      // The color is written as its red, green and blue components, e.g. 255,0,0 for pure red, and
      // the thickness prints as 2.0. Each object's id is idPrefix followed by a suffix for its
      // type.
      String xml = "\n" +
         "    <DataLayerView id=\"" + idPrefix +"_tp_view_*\" className=\"edu.lorvalix.rap.jade.view.DataLayerView\">\n" +
         "      <DataLayerRenderer id=\"" + idPrefix + "_tp_render_*\" className=\"edu.lorvalix.rap.jade.extensions.plot.view.TimeSeriesRenderer\" />\n" +
         "      <DataLayer id=\"" + idPrefix + "_tp_layer_*\" className=\"edu.lorvalix.rap.jade.extensions.plot.model.TimePlotDataLayer\" isCopyable=\"false\" isDeleteable=\"true\" isLockable=\"true\" affiliatedLayerId=\"" +
         escapeXml(origLayer.getId()) + "\">\n" +
         "        <Field id=\"" + idPrefix +"_tp_*\" className=\"edu.lorvalix.rap.jade.model.dataaccess.Field\" fieldType=\"" + escapeXml(unitName) +"\" dataFieldId=\"" + escapeXml(fieldName) + "\" displayName=\"" + escapeXml(origLayer.getDisplayName()) +"" +
         "\" unitSymbol=\"" + escapeXml(unitSymbol) + "\" isCopyable=\"false\" isDeleteable=\"true\" />\n" +
         "        <DataDescFinder id=\"" + idPrefix +"_tp_finder_*\" className=\"edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderImpl\" statusKey=\"GENERAL\" FinderLoadingState=\"alternate_finderLoadingState\">\n" +
         "          <DataDesc id=\"" + idPrefix +"_tp_desc_*\" className=\"edu.lorvalix.rap.jade.extensions.dsserver.DsUrlDataDescImpl\" url=\"" + escapeXml(url) + "\" />\n" +
         "        </DataDescFinder>\n" +
         "        <Retriever id=\"" + idPrefix +"_tp_retriever_*\" className=\"edu.lorvalix.rap.jade.extensions.plot.model.mdv.MdvTimePlotRetriever\" />\n" +
         "      </DataLayer>\n" +
         "      <CustomConfigSettings isCSGroupInitialized=\"true\">\n" +
         "        <CustomConfigSetting objectId=\"cs_polylineColor\">\n" +
         "          <SelectedValues><SelectedValue>"+lineColor.getRed()+","+lineColor.getGreen()+","+lineColor.getBlue()+"</SelectedValue></SelectedValues>\n" +
         "        </CustomConfigSetting>\n" +
         "        <CustomConfigSetting objectId=\"cs_plotPointShape\">\n" +
         "          <SelectedValues><SelectedValue>"+joinType+"</SelectedValue></SelectedValues>\n" +
         "        </CustomConfigSetting>\n" +
         "        <CustomConfigSetting objectId=\"cs_polylinePattern\">\n" +
         "          <SelectedValues><SelectedValue>"+lineStyle+"</SelectedValue></SelectedValues>\n" +
         "        </CustomConfigSetting>\n" +
         "        <CustomConfigSetting objectId=\"cs_polylineThickness\">\n" +
         "          <SelectedValues><SelectedValue>"+lineThickness+"</SelectedValue></SelectedValues>\n" +
         "        </CustomConfigSetting>\n" +
         "      </CustomConfigSettings>\n" +
         "    </DataLayerView>\n";
      return xml;
   }


   /**
    * Installs the plot container, slave time controller and shared altitude controller in the
    * frame, then reinitialises it. Returns false without touching the frame when the container is
    * null; an exception during setup is only logged, and the result is still true.
    */
   private boolean configureTimeSeriesJFrame(TimeSeriesJFrame timeSeriesJFrame, JAM jam,
         DLContainerView axisDLCV, TimeController timeController, AltitudeController altitudeController)
   {

       if (null != axisDLCV) {
           // set these into the JFrame
           try
         {
             timeSeriesJFrame.setDLContainerView(axisDLCV);

             timeSeriesJFrame.setTimeController(timeController);
             timeSeriesJFrame.getAltControllerGUI().setAltitudeController(altitudeController);

             // Copies the units of the passed controller onto the controller that the GUI now
             // reports.
             timeSeriesJFrame.getAltControllerGUI().getAltitudeController().setUnits(altitudeController.getUnits());


             // set up the renderers, trace deltas, etc. for all the data
           // layers in the data layer container
           timeSeriesJFrame.reinit();
         }
         catch(Exception e)
         {
             LoggerUtils.logStackTrace(_log, e);
         }

         return true;
       }

       return false;
   }

   /**
    * Maps config keys to the labels stored in a view's line pattern setting; any other value,
    * including a label that has already been translated, yields null.
    */
   private String translateLineStyle(String lineStyle)
   {
      if (lineStyle.equals(SOLID))
         return "Solid";
      else if (lineStyle.equals(DASHED))
         return "Dashed";
      else if (lineStyle.equals(DASHED_LARGE))
         return "Dashed, large";
      else if (lineStyle.equals(DASHED_SMALL))
         return "Dashed, small";
      return null;
   }

   /**
    * Maps join keys to the labels stored in a view's point shape setting; any other value yields
    * null.
    */
   private String translateJoinType(String joinType)
   {
      if (joinType.equals(SQUARE))
         return "Square";
      else if (joinType.equals(TRIANGLE))
         return "Triangle";
      else if (joinType.equals(CIRCLE))
         return "Circle";
      return null;
   }


   /**
    * Creates a non-realtime controller linked to the main one as master and marked as a slave,
    * with snapping on, the given min/max range, a span limit, a current range built from 0.0f and
    * 0.0f, and a visitor for min/max changes. Any exception during setup is logged and reported as
    * a HandlerException.
    */
   private TimeController buildTimeController(TimeController timeController, TimeRange timeRange, VariableUnitTime maxAllowedRange)
      throws HandlerException
   {
      try
      {
         TimeController slaveTC =
            new TimeController(/* master = */ timeController);

         slaveTC.setMaxAllowedTimeRange(maxAllowedRange);
         slaveTC.setSnapping(true);

         slaveTC.setMinMaxRange(new JadeTimeRange(timeRange));

         slaveTC.setRealtimeMode(false);
         slaveTC.setCurrentTimeRange(new JadeTimeRange(0.0f, 0.0f));

         slaveTC.setMaster(timeController);
         slaveTC.setIsSlave(true);

         slaveTC.setChangeMinMaxTimeVisitor(new ChangePlotMinMaxTimeVisitor());

         return slaveTC;
      }
      catch (Exception e)
      {
         LoggerUtils.logStackTrace(_log, e);
         throw new HandlerException("Internal error: could not copy TimeSeries TimeController");
      }

   }

   /**
    * Returns the main altitude controller itself; no separate controller is created for the plot.
    */
   private AltitudeController buildAltitudeController(AltitudeController altitudeController)
      throws HandlerException
   {
      return altitudeController;
   }

   /**
    * Creates a DLCV to be used in the time/series view that is marked as a
    * DLCV that is used for time plotting.
    *
    * @return the created DLCV
    */
   private AxisDLContainerView buildTimeSeriesDLCV(JAM jam, AltitudeController timeSeriesAltCtrlr)
   {
      // Create it
      AxisDLContainerView dlcv = new AxisDLContainerView();

      // Fixed initial size of 780 by 370 for the plot container.
      dlcv.setSize(new Dimension(780, 370));

      dlcv.setDLContainer(new AxisDLContainer());

      // Create the time axis layer
      TimeAxisDataLayer timeAxisDataLayer =
         new TimeAxisDataLayer();
      // The horizontal axis plots the Time dimension in the unit manager's "s" unit; the axis
      // layer is added both as a visible view and to the container.
      timeAxisDataLayer.setId("time_axis_dl");
      timeAxisDataLayer.setDisplayName("Time Axis");
      timeAxisDataLayer.setOrientation("HORIZONTAL");
      Unit unit = jam.getUnitManager().getUnit("s");
      timeAxisDataLayer.setPlottedDimension(new edu.lorvalix.rap.util.data.Dimension("Time", unit,
                                                                       0));
      DataLayerView timeAxisView = new DataLayerView();
      timeAxisView.setId("time_axis_view");
      timeAxisView.setDataLayerRenderer(new TimeAxisRenderer());
      timeAxisView.setDataLayer(timeAxisDataLayer);
        timeAxisView.setVisible(true);
      dlcv.addDataLayerView(timeAxisView);
      dlcv.getDLContainer().addDataLayer(timeAxisDataLayer);
      dlcv.setToolTipRenderStrategy(new ToolTipInfoRenderStrategyOverlapVector());

      dlcv.addPostRenderer(new PlotKeyPostRenderer());

      // Set a specific data layer renderer factory on it
      DataLayerRendererFactory dataLayerRendererFactory =
         new DataLayerRendererFactory();

      // Layers of these two classes added to this container get a renderer from the class mapping:
      // AxisDataLayer gets AxisRenderer and TimePlotDataLayer gets TimeSeriesRenderer.
      dataLayerRendererFactory.addDataLayerClassMapping(
            AxisDataLayer.class,
            AxisRenderer.class);

      dataLayerRendererFactory.addDataLayerClassMapping(
           TimePlotDataLayer.class,
           TimeSeriesRenderer.class);

      dlcv.setDataLayerRendererFactory(dataLayerRendererFactory);

      // The user AOI and the zoom history both use RESCALE_MODE when the space is resized.
      ViewSpaceCoordinator vsc = new ViewSpaceCoordinator();


      // Override the space resize modes of the UserAOI and ZoomHistory.
      vsc.setUserAOIResizeMode(AreaOfInterest.RESCALE_MODE);
      vsc.setZoomHistoryResizeMode(AreaOfInterest.RESCALE_MODE);

      // The view space is a 1 by 1 square at the origin, matching the world space set below.
      vsc.setSpace(new Space(
         new Point2D.Double(0, 0),
         1.0,
         1.0),
         SpaceType.VIEW);

      // Reconfigure the Screen Space
      ScreenSpace screenSpace = new ScreenSpace();

      // Add padding to accomodate the axes
      screenSpace.setMinMargins(50, 75, 60, 15);
      screenSpace.setMargins(50, 75, 60, 15);
      vsc.setSpace(screenSpace, SpaceType.SCREEN);

      // Set up the default AOI and the world space
      Space defaultAOISpace =
         new Space(new Point2D.Double(0,0), 0, 0);
      // The default AOI comes from a zero-size space at the origin; it is installed with
      // RESCALE_MODE and made the current AOI.
      OrientedLonLatArea defaultAOIPoly =
         VscUtil.createOrientedAreaFromSpace(defaultAOISpace);
      vsc.setSpace(new Space(new Point2D.Double(0,0), 1.0, 1.0), SpaceType.WORLD);
      vsc.setDefaultAOISpace(defaultAOIPoly, AreaOfInterest.RESCALE_MODE);
      vsc.setCurrentAOI(vsc.getDefaultAOI());


      dlcv.setViewSpaceCoordinator(vsc);

      return dlcv;

   }

   /**
    * Determines if the passed in data layer is a time series layer to be shown in the MDVTimePlotChooser.
    *
    * Checks to see if the passed in DataLayer is an MdvDataLayer and if
    * MdvDataLayer's DataDescFinder is a TemporalDataDescFinder or MdvSelectedTimeFinderImpl.
    *
    * @param layer the layer to consider
    *
    * @return true if the layer is suitable for including as a layer in
    * the time/series view; false otherwise.
    */
   private boolean isTimeSeriesLayer(DataLayer layer)
   {

      // First, check if the interface is an MDV interface
      // If not, return false.
      if (!(layer instanceof MdvDataLayer))
      {
         return false;
      }

      // Now, check to see if it is an MDV topographic data layer.
      // If it is, return false.
      if (layer instanceof MdvTopoDataLayer)
      {
         return false;
      }

      // Now, check the DataDescFinder to make sure it is a
      // TemporalDataDescFinder.  If not, return false.
      DataDescFinderIF finder = layer.getDataDescFinder();
      // An MdvSelectedTimeFinderImpl is accepted as well, alongside any TemporalDataDescFinder.
      if (!((finder instanceof TemporalDataDescFinder) || (finder instanceof MdvSelectedTimeFinderImpl)))
      {
         return false;
      }

      return true;
   }


   /**
    * Handlers are serialised under the generic Handler element name, not under TimeSeries.
    */
   @Override
   public String getXMLElementName()
   {
      return "Handler";
   }

   /**
    * Null until handleElement has created the named-location view.
    */
   public DataLayerView getNamedLocationDataLayerView()
   {
      return _namedLocationDLV;
   }


   /**
    * Rebuilds a TimeSeries element from live state: attributes from the slave time controller and
    * the frame, one Layer per styled plot layer, one Series per location group with a matching
    * named location, and an ExcludedLayers list. Returns null before handleElement completes or
    * when a layer's settings cannot be read.
    */
   @Override
   public String getStateXml()
   {
      if (_timeSeriesTool == null)
      {
         return null;
      }

      StringBuilder builder = new StringBuilder();
      builder.append("<TimeSeries ");

      // Save the relative time value, based on the "Now" of the moment
      TimeRange timeRange = _timeSeriesTool.getTimeController().getMinMaxTimeRange();
      // The period is the duration of the slave controller's min/max range in milliseconds, so a
      // one-hour range is saved as the relative string for 3,600,000 ms; on reload that period is
      // measured back from the new current time.
      String period = TimeParser.getRelativeTimeString(new VariableUnitTime(timeRange.getDuration(), VariableUnitTime.MS_UNITS));

      String bkColor = ColorParser.getColorString(_timeSeriesJFrame.getBackground());
      // Size and position are saved as comma-separated pairs, the same form as the windowSize
      // example "800,630".
      String size = "" + _timeSeriesJFrame.getWidth() + "," + _timeSeriesJFrame.getHeight();
      String visible = _timeSeriesJFrame.isVisible() ? "true" : "false";
      String position = _timeSeriesJFrame.getX() + "," + _timeSeriesJFrame.getY();

      builder.append(TIME_PERIOD_ATTR + "=\"" + period + "\" ");
      builder.append(BACKGROUND_COLOR_ATTR + "=\"" + bkColor + "\" ");
      builder.append(WINDOW_SIZE_ATTR + "=\"" + size + "\" ");
      builder.append(VISIBLE_ATTR + "=\"" + visible + "\" ");
      builder.append(WINDOW_POSITION_ATTR + "=\"" + position + "\" ");
      builder.append(">\n");

      // Display name as the name of the layer to be displayed
      List<String> configuredLayers = new ArrayList<>();

      // Use this list to determine if a layer should be excluded
      List<String> timeSeriesLayers = new ArrayList<>();

      // timeSeriesLayers collects every display name in the plot container and later decides the
      // exclusions. configuredLayers makes each display name produce at most one Layer element,
      // and only layers with view clients qualify.
      for (DataLayer layer : _timeSeriesTool.getDLContainerView().getDLContainer().getDataLayers())
      {
         if (!timeSeriesLayers.contains(layer.getDisplayName()))
            timeSeriesLayers.add(layer.getDisplayName());

         if (layer.hasViewClients() && !configuredLayers.contains(layer.getDisplayName()))
         {
            configuredLayers.add(layer.getDisplayName());

            DataLayerView view = _timeSeriesTool.getDLContainerView().getDataLayerView(layer);

            PolyLineCSGroup polyLineCSGroup = null;
            PlotCSGroup plotCSGroup = null;
            // The style groups are found as a PlotCSGroup with exactly one child, and that child
            // is taken as the polyline group; a view without such a group writes no Layer element.
            for (CSGroup group : view.getCSGroup().getCSGroups())
            {
               if (group instanceof PlotCSGroup && group.getCSGroups().size() == 1)
               {
                  plotCSGroup = (PlotCSGroup) group;
                  polyLineCSGroup = (PolyLineCSGroup) group.getCSGroups().get(0);
                  break;
               }
            }

            if (polyLineCSGroup != null)
            {
               StringBuilder layerBuilder = new StringBuilder();
               layerBuilder.append("  <" + LAYER_ELEM + " ");

               try
               {
                  String name = view.getDisplayName();
                  String color = polyLineCSGroup.getConfigSetting("cs_polylineColor").getSelectedValue();
                  String linestyle = polyLineCSGroup.getConfigSetting("cs_polylinePattern").getSelectedValue();
                  // Reverses translateLineStyle, so "Dashed, large" becomes dashed-large. The join
                  // label such as Square is written as it is, and handleElement lowercases it when
                  // reading.
                  for (String style : VALID_LINE_STYLES)
                  {
                     if (translateLineStyle(style).equals(linestyle))
                        linestyle = style;
                  }
                  String join = plotCSGroup.getConfigSetting("cs_plotPointShape").getSelectedValue();

                  layerBuilder.append(NAME_ATTR + "=\"" + escapeXml(name) + "\" ");
                  layerBuilder.append(COLOR_ATTR + "=\"" + color + "\" ");
                  layerBuilder.append(LINE_STYLE_ATTR + "=\"" + linestyle + "\" ");
                  layerBuilder.append(JOIN_ATTR + "=\"" + join + "\" ");

               }
               catch (ConfigException e)
               {
                  _log.warning("Unable to create State XML for TimeSeries tool because of: " + e);
                  // One unreadable setting abandons the whole state, not just this layer.
                  return null;
               }
               layerBuilder.append("/>\n");
               builder.append(layerBuilder);
            }
         }
      }

      // Save the time series locations
      List<DataLayerViewGroup> locationGroups = _timeSeriesTool.getLocationGroups();
      for (DataLayerViewGroup dlvg : locationGroups)
      {
         StringBuilder seriesBuilder = new StringBuilder();

         // The DataLayerViewGroup refers to it in #refLabel
         NamedLocationDataLayerImpl locations = (NamedLocationDataLayerImpl) _namedLocationDLV.getDataLayer();
         NamedLocation location = null;
         for (NamedLocation loc : locations.getLocations())
         {
            if (loc.getRefLabel().equals(dlvg.getName()))
            {
               location = loc;
               break;
            }
         }

         if (location != null)
         {
            String lat = "" + location.getLatitude();
            String lon = "" + location.getLongitude();

            List<String> visibleLayers = new ArrayList<>();
            for (DataLayerView view : dlvg.getDataLayerViews())
            {
               if (view.isVisible())
                  visibleLayers.add(view.getDataLayer().getDisplayName());
            }

            seriesBuilder.append("  <" + SERIES_ELEM + " ");

            seriesBuilder.append(LAT_ATTR + "=\"" + lat + "\" ");
            seriesBuilder.append(LON_ATTR + "=\"" + lon + "\" ");
            // Visible layers are joined with commas, so Radar 2D and Humidity give "Radar
            // 2D,Humidity". With none visible the attribute is left out, which on reload passes a
            // null list to addTimeSeriesGroup.
            if (visibleLayers.size() > 0)
            {
               StringBuilder visLayersBuilder = new StringBuilder();
               for (int i = 0; i < visibleLayers.size() - 1; i++)
               {
                  visLayersBuilder.append(visibleLayers.get(i) + ",");
               }
               visLayersBuilder.append(visibleLayers.get(visibleLayers.size() - 1));
               seriesBuilder.append(VISIBLE_LAYERS_ATTR + "=\"" + escapeXml(visLayersBuilder.toString()) + "\" ");
            }
            seriesBuilder.append("/>\n");
            builder.append(seriesBuilder.toString());
         }
      }

      // Find all layer names that are mdv but aren't time series layers
      List<String> excludedLayers = new ArrayList<>();
      // Excluded layers are the MDV, non-topographic layers of the main view whose display names
      // do not appear in the plot container; on reload these names are split on commas only.
      for (DataLayer layer : _timeSeriesTool.getParentView().getDLContainer().getDataLayers())
      {
         if ((layer instanceof MdvDataLayer) &&
             !(layer instanceof MdvTopoDataLayer))
         {
            if (!excludedLayers.contains(layer.getDisplayName()) && !timeSeriesLayers.contains(layer.getDisplayName()))
               excludedLayers.add(layer.getDisplayName());
         }
      }

      // Written only when non-empty; the names are joined with commas and escaped as one string.
      if (excludedLayers.size() > 0)
      {
         StringBuilder excludedLayersBuilder = new StringBuilder();
         for (int i = 0; i < excludedLayers.size() - 1; i++)
         {
            excludedLayersBuilder.append(excludedLayers.get(i) + ",");
         }
         excludedLayersBuilder.append(excludedLayers.get(excludedLayers.size() - 1));
         builder.append("  <" + EXCLUDED_LAYERS_ELEM + ">" + escapeXml(excludedLayersBuilder.toString()) + "</" + EXCLUDED_LAYERS_ELEM + ">\n");
      }

      builder.append("</TimeSeries>\n");

      return builder.toString();
   }

   /**
    * Escapes the XML special characters of a value's string form so it can be
    * placed inside an attribute or element text.
    */
   private static String escapeXml(Object value)
   {
      // Ampersands are replaced first so the entities added afterwards are not escaped again: a<b
      // becomes a&lt;b, not a&amp;lt;b. A null value becomes the text "null".
      String s = String.valueOf(value);
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }

}
