package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbRetrieverImpl;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbTemporalFinderServer;
import edu.lorvalix.rap.jade.extensions.spdb.model.symprod.SpdbSymprodRetriever;
import edu.lorvalix.rap.jade.extensions.spdb.model.symprod.SymprodDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.TimeSelectionStrategy;
import edu.lorvalix.rap.jade.model.dataaccess.ContinuousUrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.jadeite.util.TimeParser;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * <pre>
 * Handler for &lt;SymprodLayer&gt; elements.  Extends {@link LayerHandler} to do most of the work.  It can be extended for speciailtized uses.
 *
 * &lt;SymprodLayer location="spdbp::lightning" request="interval" before="1hrs" after="1mins" margin="2hrs" textOff ="0.0"
 *    dataType="3" dataType2="4" pruneDuplicates="true" uniqueMode="latest"
 *    menuGroup="myGroup" visible="false" opacity="0.7"/&gt;
 *
 * The following attributes are necessary:
 *  - location is the Url that the symprod layer should use (must be in the form &quot;spdbp::&quot;)
 *  - request is the type of request the layer will make
 *
 * The following attributes are optional:
 *   - menuGroup    (menu the layer is added to [defaults to FEATURES_MENU])
 *   - name         (name of the layer [used in layer control gui and on clicks in the view])
 *   - opacity      (transparency of the layer)
 *   - visible     (set to &quot;true&quot; or &quot;false&quot; to set the layer to visible or not visible)
 *   - before      (time before the selected time to look for products [required for &quot;interval&quot; requests])
 *   - after       (time after the selected time to look for products [required for &quot;interval&quot; requests])
 *   - margin      (margin around the request time in which to search for data)
 *   - dataType    (numeric data type id used in datasets)
 *   - dataType2   (optional second data type used in some datasets)
 *   - pruneDuplicates (if true the client will filter out duplicate Symprod data set after it was returned by the server [defaults to false])
 *   - textOff     (the spacing factor past which to stop rendering text labels [defaults to 0])
 *   - uniqueMode  (server side filtering of products by data type: &quot;off&quot;, &quot;latest&quot; or &quot;earliest&quot;)
 * </pre>
 */
public class SymprodLayerHandler extends LayerHandler implements StateAwareJadeiteHandler
{
   private static final String HELP_TEXT =
            "   \"SYMPROD\":\n"
            + "     This is the layer type to use for SPDB data that is being rendered using a Symprod server.\n\n"
            + "     Attributes:\n"
            + "       location        = must be in the form \"spdbp::\". (required)\n"
            + "       request         = the methodology to use for requesting the data (\"closest\", \"interval\", \"latest\", \"valid\" or \"firstBefore\"). (required)\n"
            + "       before          = the amount of time before the currently selected time to look for products (e.g. \"75mins\" or \"1hrs\").\n"
            + "                         (required for \"interval\" requests)\n"
            + "       after           = the amount of time after the currently selected time to look for products (can be \"\" or \"now\" to indicate zero offset).\n"
            + "                         (required for \"interval\" requests)\n"
            + "       margin          = the margin around the request time in which to search for data.\n"
            + "                         Used with \"closest\", \"latest\", and \"firstBefore\" requests (optional, defaults to 60 minutes)\n"
            + "       textOff         = the spacing factor past which to stop rendering text labels.  (Optional, defaults to 0.0.)\n"
            + "       dataType        = A numeric data type identifier used with some datasets (optional)\n"
            + "       dataType2       = A second numeric data type identifier used with some datasets (optional, ignored unless dataType is also set)\n"
            + "       pruneDuplicates = If true, filter out duplicate Symprod data after it was returned by the server (optional, defaults to false)\n"
            + "       uniqeMode       = The mode to use for filtering Symprod products by data type (performed by the server).  Either \"latest\",\n"
            + "                             \"earliest\", or \"off\". (optional, default is \"off\")\n"
            + "     Default menu group is FEATURES_MENU.\n";



   /** Logger for this class. */
   public static final Logger _log = Logger.getLogger(SymprodLayerHandler.class.getName());

   // static fields
   /** Attribute name for specifying the name of a SpdbSymprodRetriever class that this layer should use */
   public static final String RETRIEVER_CLASS_NAME_ATTR          = "retrieverClassName";
   /** Attribute name for the Url the layer should use */
   public static final String LOCATION_ATTR                          = "location";
   /** Attribute for the type of data request that the layer should use */
   public static final String REQUEST_ATTR                             = "request";
   /** Attribute for the amount of time before the selected time to get data for when the &quot;request&quot; mode is set to &quot;interval&quot; */
   public static final String BEFORE_ATTR                                 = "before";
   /** Attribute for the amount of time after the selected time to get data for when the &quot;request&quot; mode is set to &quot;interval&quot; */
   public static final String AFTER_ATTR                                   = "after";
   /** Attribute for the spacing factor past which to stop rendering text labels */
   public static final String TEXT_OFF_THRESHOLD_ATTR      = "textOff";
   /** Attribute for cpecifying the data type identifier to be used with datasets that can filter by data type */
   public static final String DATA_TYPE_ATTR                          = "dataType";
   /** Attribute for cpecifying the second data type identifier to be used with some datasets */
   public static final String DATA_TYPE2_ATTR                        = "dataType2";
   /** A flag indicating whether redundant data from a Symprod dataset should be removed by the client */
   public static final String PRUNE_DUPLICATES_ATTR           = "pruneDuplicates";
   /** The margin around the request time for which to search for data */
   public static final String MARGIN_ATTR                                  = "margin";
   /** The mode to use for filtering Symprod products by data type (performed by the server.) */
   public static final String UNIQUE_MODE_ATTR                       = "uniqueMode";

   private static final String REQUEST_CLOSEST                            = "closest";
   private static final String REQUEST_INTERVAL                           = "interval";
   private static final String REQUEST_LATEST                             = "latest";
   private static final String REQUEST_VALID                              = "valid";
   private static final String REQUEST_FIRST_BEFORE            = "firstBefore";


   // fields
   private Class _retrieverClass = SpdbSymprodRetriever.class;

   /** The list of layers added by this handler */
   private List<SymprodDataLayer> _layers = new ArrayList<SymprodDataLayer>();


   /**
    * Get a description of the usage of this handler for the user manual.
    * @return the help text
    */
   public String getHelpText()
   {
      return HELP_TEXT;
   }


   /**
    * Handle the Jadeite config Element SymprodLayer elements.
    * @param element the &lt;SymprodLayer&gt; element
    * @param jam the JAM
    * @param config the JadeiteConfig
    * @throws HandlerException
    */
   public void handleElement(Element element, JAM jam, JadeiteConfig config)
         throws HandlerException
   {
      // Missing location or request attributes make HandlerUtils throw HandlerException before any
      // finder, retriever or layer is built.
      final String location = HandlerUtils.getRequiredAttributeString(element, LOCATION_ATTR);


      // Only interval requests override this, so the other request types get a window that starts
      // exactly at the selected time.
      VariableUnitTime beforeSelectedTime = TimeParser.parseTime("0mins");
      // Null is passed on to CurrentTimeSelectionStrategy, which keeps its own zero-length after
      // period.
      VariableUnitTime afterSelectedTime = null; /* assume time controller start */
      String request = HandlerUtils.getRequiredAttributeString(element, REQUEST_ATTR);

      String name = parseName(element);

      //--- finder
      SpdbTemporalFinderServer finder = new SpdbTemporalFinderServer();
      DsUrl url = null;
      try {
         // A location that DsUrl rejects becomes a HandlerException naming the layer, so a config
         // error points at the element that caused it.
         url = new DsUrl(location);
      }
      catch (DsUrlInvalidException e) {
         System.err.println("ERROR -- Could not create DsUrl from string: " + location);
         throw new HandlerException("Layer named '" + name + "' has location: " + location + ". This location cannot be used to create a DsUrl");
      }
      finder.setURL(url);
      // Ids are generated against the JAM bucket so two layers with the same name still get
      // distinct finder, retriever and layer ids.
      finder.setId( TwoPassXMLUtils.generateUniqueId(name + " Finder ", "", jam.getBucket()) );

      //--- retriever
      SpdbSymprodRetriever retriever;
      try {
         // _retrieverClass may have been replaced by initFromXML; it needs an accessible
         // no-argument constructor and must be a SpdbSymprodRetriever.
         retriever = (SpdbSymprodRetriever) _retrieverClass.newInstance();
      } catch (InstantiationException e) {
         LoggerUtils.logStackTrace(_log, e);
         throw new HandlerException("Could not instantiate Symprod retriever class: " + _retrieverClass.getName());
      } catch (IllegalAccessException e) {
         LoggerUtils.logStackTrace(_log, e);
         throw new HandlerException("Could not instantiate Symprod retriever class: " + _retrieverClass.getName());
      }
       retriever.setId( TwoPassXMLUtils.generateUniqueId(name + " Retriever ", "", jam.getBucket()) );

      // request type codes: 1 = closest, 2 = interval, 3 = latest, 4 = valid, 7 = first before
      boolean requireStartAndEndTimes = false;
      // Matching ignores case. The numeric codes set here must stay in step with the reverse
      // mapping in getXmlForLayers, or saved layers come back with the wrong request.
      if ( request.equalsIgnoreCase(REQUEST_CLOSEST))
      {
         retriever.setRequestType(1);
      }
      else if ( request.equalsIgnoreCase(REQUEST_INTERVAL))
      {
         // Only interval requires before and after; for other modes those attributes are never
         // read.
         requireStartAndEndTimes = true;
         retriever.setRequestType(2);
      }
      else if ( request.equalsIgnoreCase(REQUEST_LATEST))
      {
         retriever.setRequestType(3);
      }
      else if ( request.equalsIgnoreCase(REQUEST_VALID))
      {
         retriever.setRequestType(4);
      }
      else if ( request.equalsIgnoreCase(REQUEST_FIRST_BEFORE))
      {
         retriever.setRequestType(7);
      }
      else
      {
         // The whole element is printed so the bad value can be found in a large config.
         throw new HandlerException(  "Unrecognized value for \"" + REQUEST_ATTR + "\" attribute in Jadeite element: \n\n"
                                      + (new XMLOutputter()).outputString(element)
                                      + "\n\nShould be one of "
                                      + REQUEST_CLOSEST + ", " + REQUEST_INTERVAL + ", " + REQUEST_LATEST + ", " + REQUEST_VALID + ", or "
                                      + REQUEST_FIRST_BEFORE);

      }

      String marginStr = HandlerUtils.getOptionalAttributeString(element, MARGIN_ATTR);
      if ( marginStr != null)
      {
         // Margin is truncated to whole minutes; for example "2hrs" gives 120, and "90secs" would
         // give 1.
         int marginMins = (int) TimeParser.parseTime(marginStr).getMinutesValue();
         retriever.setTimeMarginMins(marginMins);
      }

      String uniqueModeStr = HandlerUtils.getOptionalAttributeString(element, UNIQUE_MODE_ATTR);
      if (uniqueModeStr != null)
      {
         try
         {
            // The retriever validates the mode text; its ParseException is turned into a
            // HandlerException listing the accepted values.
            retriever.setGetUniqueMode(uniqueModeStr);
         }
         catch (ParseException e)
         {
            LoggerUtils.logStackTrace(_log, e);
            throw new HandlerException("Layer named '" + name + "' had invalid " + UNIQUE_MODE_ATTR +
                  ".  Expecting either: 'off', 'latest', or 'earliest'");
         }
      }

      if ( requireStartAndEndTimes )
      {
         try
         {
            String beforeStr = HandlerUtils.getRequiredAttributeString(element, BEFORE_ATTR);

            // For example before="1hrs" and after="1mins" with 12:00 selected gives an 11:00 to
            // 12:01 window.
            beforeSelectedTime = TimeParser.parseTime(beforeStr);

            String afterStr = HandlerUtils.getRequiredAttributeString(element, AFTER_ATTR);

            afterSelectedTime = null;

            // An empty or "now" value leaves the after period null, which the strategy treats as
            // zero offset.
            if ( !afterStr.trim().equals("") && !afterStr.equalsIgnoreCase("now") )
               afterSelectedTime = TimeParser.parseTime(afterStr);
         }
         catch (HandlerException e)
         {
            // Rethrown so the message also says which attributes this request mode requires.
            throw new HandlerException(e.getMessage() + "\n" +
                  BEFORE_ATTR + " and " +
                  AFTER_ATTR + " attributes required for "
                  + request + " request mode.\n");
         }
      }

      // dataType2 is read only when dataType is present; on its own it is ignored.
      String dataType = HandlerUtils.getIntegerAttributeString(element, DATA_TYPE_ATTR, false);
      if ( dataType != null )
      {
         retriever.setDataTypes(new int[] { Integer.parseInt(dataType) });
         // Zero stands for "no second type"; getXmlForLayers omits a zero value, so the setting
         // round-trips.
         int dt2 = 0;
         String dataType2 = HandlerUtils.getIntegerAttributeString(element, DATA_TYPE2_ATTR, false);
         if (dataType2 != null)
            dt2 = Integer.parseInt(dataType2);

         retriever.setDataTypes2(new int[] { dt2 });
      }

      String pruneStr = HandlerUtils.getBooleanAttributeString(element, PRUNE_DUPLICATES_ATTR, false);
      if ( pruneStr != null )
      {
         // Any text other than "true", in any case, gives false.
         boolean prune = Boolean.parseBoolean(pruneStr);
         retriever.setPruneDuplicateText(prune);
      }


      //--- layer
      SymprodDataLayer layer;
      // Any failure while building or naming the layer is wrapped with the element text so the
      // config entry can be identified.
      try {
         layer = new SymprodDataLayer(finder, retriever);

         // set the display name
         layer.setDisplayName(name);

         // the timeStrategy
         CurrentTimeSelectionStrategy timeStrategy = new CurrentTimeSelectionStrategy(beforeSelectedTime, afterSelectedTime, location);
         layer.setTimeSelectionStrategy(timeStrategy);

         // id
         layer.setId( TwoPassXMLUtils.generateUniqueId(name + " DataLayer ", "", jam.getBucket()) );

         // add the layer to the list of layers added by this handler
         _layers.add(layer);
      }
      catch (Exception e) {
         LoggerUtils.logStackTrace(_log, e);
         throw new HandlerException("Could not create Symprod Layer from element: \n\n" + (new XMLOutputter()).outputString(element) + "\n\ndue to " + e.getMessage());
      }

      // The layer must be in the container before its view is looked up below.
      config.getDLContainerView().getDLContainer().addDataLayer(layer);

      // now, handle the optional view elements
      DataLayerView view = config.getDLContainerView().getDataLayerView(layer);
      CSGroup csg = view.getCSGroup();
      view.setDisplayWarningMsg(false);


      // Stored in the view's config settings, where getXmlForLayers reads it back as the textOff
      // attribute.
      String textOffThreshold = HandlerUtils.getDoubleAttributeString(element, TEXT_OFF_THRESHOLD_ATTR, false);
      if (textOffThreshold != null)
         HandlerUtils.updateConfigSetting("cs_textRenderingThreshold", new String[] {textOffThreshold}, csg);


      //--- manage the groups
      manageGroups(view, element, jam.getBucket(), config, "FEATURES_MENU", "none");

      //initialize visibility and opacity
      setVisibility(view, element);
      setOpacity(view, element);
   }


   /**
    * Initializes this handler from XML, optionally replacing the retriever class with the one named by the
    * retrieverClassName attribute.
    */
   public void initFromXML(Element element, Map bucket) throws Exception
   {
      // The parent is initialised first; a retrieverClassName only affects layers handled after
      // this call.
      super.initFromXML(element, bucket);

      Attribute retrieverClassNameAttr =  element.getAttribute(RETRIEVER_CLASS_NAME_ATTR);
      if (retrieverClassNameAttr != null) {
         String retrieverClassName = retrieverClassNameAttr.getValue();
         // An unknown class name fails here with ClassNotFoundException, not later in
         // handleElement.
         _retrieverClass = Class.forName(retrieverClassName);
      }
   }


   /**
    * A strategy for determining the period of time for which data have been requested.  This is used for re-creating Symprod layers as Jadeite elements.
    * Only works for relative time rather than for absolute times.
    */
   private class CurrentTimeSelectionStrategy implements TimeSelectionStrategy
   {
      private VariableUnitTime _periodBeforeSelectedTime;
      private VariableUnitTime _periodAfterSelectedTime = new VariableUnitTime(0L, VariableUnitTime.MINUTES_UNITS);
      private String _url;

      /**
       * Before is stored as given; a null after keeps the zero default.
       */
      private CurrentTimeSelectionStrategy(VariableUnitTime beforeSelectedTime, VariableUnitTime afterSelectedTime, String url)
      {
         _periodBeforeSelectedTime = beforeSelectedTime;

         if ( afterSelectedTime != null )
         {
            _periodAfterSelectedTime = afterSelectedTime;
         }

         _url = url;
      }

      /**
       * Selects the time for the current time span (based on the TimeController's current span) and creates an appropriate DataDesc and returns it.
       *
       * @param currentTimeRange
       * @param layer the DataLayer
       * @return an appropriate DataDesc
       */
      public DataDesc selectTime(TimeRange currentTimeRange, DataLayer layer) throws IllegalArgumentException
      {
         DataDesc desc = createDataDesc(currentTimeRange, layer);
         // The desc is recorded as current on the layer's finder before it is returned, so the
         // finder and caller see the same request.
         layer.getDataDescFinder().setCurrentDataDesc(desc);
         return desc;
      }


      private DataDesc createDataDesc(TimeRange currentTimeRange, DataLayer layer)
      {
         String url = _url;

         // Algorithm:
         //   Determine the descMinMaxTimeRange (maximum range of values)
         //   Determine the  descCurTimeRange (current selected range - from the period before to the period after the selected time)
         //   Create a default CurrentDataDesc
         if (currentTimeRange.getStartTime().getTime() != currentTimeRange.getEndTime().getTime())
            throw new IllegalStateException("TimeController's start and end time for the current time range must be the same");

         // Now is captured once so both clamps below compare against the same instant.
         Date now = new Date();

         // For example a 12:00 selection with 1hrs before and 1mins after gives start 11:00 and
         // end 12:01; the end is not clamped.
         Date startTime = new Date(currentTimeRange.getTimeCentroid().getTime() - _periodBeforeSelectedTime.getMillisecondsValue());
         Date endTime = new Date(currentTimeRange.getTimeCentroid().getTime() + _periodAfterSelectedTime.getMillisecondsValue());

         // the start time never lies after the selected time, clamped to now
         Date tcSelectedTime = currentTimeRange.getTimeCentroid();
         // A selection in the future is clamped to now, so the start below never passes the
         // current time.
         if (tcSelectedTime.after(now))
            tcSelectedTime = now;

         // For example, with the selection 1 hour ahead of now and 30mins before, the start would
         // be 30 minutes ahead; it is pulled back to now.
         if (startTime.after(tcSelectedTime))
            startTime = new Date(tcSelectedTime.getTime());

         // The full range runs from the epoch to the request end, so any earlier time counts as
         // available.
         JadeTimeRange descMinMaxTimeRange = new JadeTimeRange(new Date(0), endTime);
         JadeTimeRange descCurTimeRange = new JadeTimeRange(startTime, endTime);

         return makeDataDesc( descMinMaxTimeRange, descCurTimeRange, url );
      }


      /**
       * Used to generate DataDesc when a new time span is selected.
       *
       * @param minMaxTimeRange the possible range of times
       * @param currentTimeRange the current range of time of the time selector (not the same as the current time range returned by the Retriever
       * @param url the url for the data for this DataDesc
       * @return an appropriate DataDesc
       */
      protected ContinuousUrlDataDesc makeDataDesc(JadeTimeRange minMaxTimeRange, JadeTimeRange currentTimeRange, String url)
      {
         return new ContinuousUrlDataDesc( minMaxTimeRange, currentTimeRange, url);
      }

      //---------------------------------
      // Implementation of JadeXMLizable

      /**
       * Gets the id of this JadeXMLizable
       */
      public String getJAMId()
      {
         return null;
      }

      /**
       * Sets the id on this JadeXMLizable
       */
      public void setJAMId(String id)
      {
      }

      public boolean canCreateOnLoad()
      {
        return false;
      }

      public void setCreateOnLoad(boolean createOnLoad)
      {
      }

      public String getId()
      {
         return null;
      }


      public void setId(String id)
      {
      }


      /**
       * Gets the name of the XML element for this JadeXMLizable
       */
      public String getXMLElementName()
      {
         return null;
      }

      /**
       * Counterpart to toXML.  Initializes this JadeXMLizable from the input XML element.
       * The parameter bucket is used in case we need to recursively initialize complex JadeXMLizables
       * that have inner complex objects. We put a hook for the inner objects into the bucket and use
       * that here.
       */
      public void initFromXML(Element element, Map bucket) throws Exception
      {
      }

      /**
       * Resolves the id references in the passed-in XML element.
       * @param rootElement the element to be read
       * @param bucket a bucket that contains all the ids and objects that were initially parsed from the XML file
       * @throws Exception for any error
       */
      public void resolveXMLObjectRefs( Element rootElement, Map bucket ) throws Exception
      {
      }

      /**
       * Returns an XML representation of this JadeXMLizable in the form of a JDOM element
       */
      public Element toXML(Map bucket)
      {
         return null;
      }

      // end implemenation of JadeXMLizable
      //---------------------------------

      public String getUrl()
      {
         return _url;
      }

      public VariableUnitTime getTimePeriodBefore()
      {
         return _periodBeforeSelectedTime;
      }

      public VariableUnitTime getTimePeriodAfter()
      {
         return _periodAfterSelectedTime;
      }
   }


   /**
    * Rebuilds one element per handled layer from its live retriever, strategy and view state, so
    * changes made at run time are captured.
    */
   public String getXmlForLayers(String type)
   {
     StringBuilder layerBuilder = new StringBuilder();
     for (SymprodDataLayer layer : _layers)
     {
        try
        {
           StringBuilder builder = new StringBuilder();
           DataLayerView view = _config.getDLContainerView().getDataLayerView(layer);
           CSGroup csg = view.getCSGroup();

           builder.append(getCommonXml(type, layer, view));

           // Each layer in _layers was given a CurrentTimeSelectionStrategy in handleElement,
           // which this cast relies on.
           String url = ((CurrentTimeSelectionStrategy) layer.getTimeSelectionStrategy()).getUrl();

           builder.append( LOCATION_ATTR + "=\"" + url + "\" ");

           String requestStr = "";
           String margin = null;
           SpdbSymprodRetriever retriever = (SpdbSymprodRetriever) layer.getRetriever();
           // The codes mirror the mapping in handleElement; margin is written only for closest,
           // latest and firstBefore.
           if ( retriever.getRequestType() == 1)
           {
              requestStr = REQUEST_CLOSEST;
              margin = "" + (int) retriever.getTimeMarginMins();
           }
           else if ( retriever.getRequestType() == 2)
           {
              requestStr = REQUEST_INTERVAL;
              // Only interval layers write before and after, matching the modes that read them.
              VariableUnitTime before = ((CurrentTimeSelectionStrategy) layer.getTimeSelectionStrategy()).getTimePeriodBefore();
              VariableUnitTime after = ((CurrentTimeSelectionStrategy) layer.getTimeSelectionStrategy()).getTimePeriodAfter();

              String beforeStr = TimeParser.getRelativeTimeString(before);
              String afterStr = TimeParser.getRelativeTimeString(after);

              builder.append( BEFORE_ATTR + "=\"" + beforeStr + "\" ");
              builder.append( AFTER_ATTR + "=\"" + afterStr + "\" ");
           }
           else if ( retriever.getRequestType() == 3)
           {
              requestStr = REQUEST_LATEST;
              margin = "" + (int) retriever.getTimeMarginMins();
           }
           else if ( retriever.getRequestType() == 4)
           {
              requestStr = REQUEST_VALID;
           }
           else if ( retriever.getRequestType() == 7)
           {
              requestStr = REQUEST_FIRST_BEFORE;
              margin = "" + (int) retriever.getTimeMarginMins();
           }

           builder.append( REQUEST_ATTR + "=\"" + requestStr + "\" ");

           if (margin != null)
           {
              // The margin is written as a whole-minute count followed by a unit suffix so it can
              // be read back through the margin attribute.
              builder.append( MARGIN_ATTR + "=\"" + margin + TimeParser.getTimeUnits(VariableUnitTime.MINUTES_UNITS) + "\" ");
           }

           ConfigSetting textOffConfig = csg.getConfigSetting("cs_textRenderingThreshold");
           if ( textOffConfig != null )
           {
              builder.append( TEXT_OFF_THRESHOLD_ATTR + "=\"" + textOffConfig.getSelectedValue() + "\" ");
           }

           // A zero first data type counts as unset; dataType2 is written only alongside dataType,
           // as it is only read that way.
           if ( retriever.getDataTypes().length > 0 && retriever.getDataTypes()[0] != 0 )
           {
              builder.append( DATA_TYPE_ATTR + "=\"" + retriever.getDataTypes()[0] + "\" ");

              if ( retriever.getDataTypes2().length > 0 && retriever.getDataTypes2()[0] != 0 )
                 builder.append( DATA_TYPE2_ATTR + "=\"" + retriever.getDataTypes2()[0] + "\" ");
           }
           // Only true is written, because false is the default when the attribute is absent.
           if (retriever.getPruneDuplicateText())
              builder.append( PRUNE_DUPLICATES_ATTR + "=\"true\" ");

           String uniqueMode = retriever.getUniqueModeString();
           // Off is the default, so it is left out.
           if (!uniqueMode.equals(SpdbRetrieverImpl.GetUniqueMode.GET_UNIQUE_OFF.getText()))
              builder.append(UNIQUE_MODE_ATTR + "=\"" + uniqueMode + "\" ");

           builder.append("/>\n\n");

           layerBuilder.append(builder.toString());
        } catch (ConfigException e)
        {
           // A ConfigException skips only this layer; the remaining layers are still written.
           _log.warning("Unable to capture current state of Layer named '" + layer.getDisplayName() + "': " + e);
        }
     }

     return layerBuilder.toString();
   }

}
