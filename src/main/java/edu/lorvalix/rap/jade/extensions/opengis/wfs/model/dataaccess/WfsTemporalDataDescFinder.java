package edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.extensions.opengis.model.OgcTemporalDataDescFinderIF;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Data desc finder wfs temporal data.
 *
 */
public class WfsTemporalDataDescFinder
    extends WfsDataDescFinder
    implements OgcTemporalDataDescFinderIF, TimeControllerListener {

  /** Default period to scan before the current time for data. */
  private static long DEFAULT_SECONDS_BEFORE_NOW = (long) 60 * 60;

  /** Default period to scan after the current time for data. */
  private static long DEFAULT_SECONDS_AFTER_NOW = (long) 60 * 60;

  /** XML attribute for reference object which has time controller. */
  public static final String TIME_CONTROLLER_ID_XML_ATTRIBUTE = "timeControllerId";

  /** The period before selected time attr. */
  public static final String PERIOD_BEFORE_SELECTED_TIME_ATTR = "periodBeforeSelectedTimeId";

  /** The period after selected time attr. */
  public static final String PERIOD_AFTER_SELECTED_TIME_ATTR = "periodAfterSelectedTimeId";


  /**
   * The start-time property name is a required attribute; the end-time one is optional.
   */
  private static final String START_TIME_FILTER_PROPERTY_NAME = "startTimeFilterPropertyName";
  private static final String END_TIME_FILTER_PROPERTY_NAME = "endTimeFilterPropertyName";  
  

  /**
   * The period before the current time that defines the temporal data descs
   * for which we look.
   */
  private VariableUnitTime _periodBeforeSelectedTime;

  /**
   * The period after the current time that defines the temporal data descs
   * for which we look.
   */
  private VariableUnitTime _periodAfterSelectedTime =
      new VariableUnitTime(0L, VariableUnitTime.MINUTES_UNITS);

   
  private String _startTimeFilterPropertyName;
  
  /**
   * Stays null when the XML has no end-time attribute.
   */
  private String _endTimeFilterPropertyName;
  
  /**
   * The time controller for this data desc finder.
   */
  private TimeController _timeController;

  /**
   * The time range for this finder.
   */
  private JadeTimeRange _timeRange =  makeDefaultTimeRange();

  /**
   * Constructor.
   */
  public WfsTemporalDataDescFinder() {
    super();
    // Force the valid flag to be set.
    validateAvailDataDescs();
    // Remove error messages transmitted to base class.
    getStatus().clear();
    // After the clear, the status holds exactly one OK message, so a new finder reports no errors
    // from the validation above.
    getStatus().addStatusMessage(
                                 new StatusMessage(
                                                   ResourcePool.STATIC_DATA,
                                                   "",
                                                   "",
                                                   StatusCode.OK));
  } 

  /**
   * @see edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder#copy
   */
  public Object copy( CopySettings settings ) throws Exception {
    // Adds nothing to the superclass copy.
    return super.copy( settings );
  }

  /**
   * @see edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder#getFinderHelper
   */
  public DataDescFinderHelperIF getFinderHelper() {
    // Overrides the parent so that the helper matches this temporal finder.
    return new WfsTemporalDataDescFinderHelper(this);
  }

  /**
   * Get the end time filter property name.
   * @return end time filter property name.
   */
  public String getEndTimeFilterPropertyName() {
    return _endTimeFilterPropertyName;
  }

  /**
   * Get the start time filter property name.
   * @return start time filter property name.
   */
  public String getStartTimeFilterPropertyName() {
    return _startTimeFilterPropertyName;
  }

  /**
   * Get value associated with period before selected time id.
   * @return period before selected time.
   */
  public VariableUnitTime getPeriodBeforeSelectedTime() {
    return _periodBeforeSelectedTime;
  }

  /**
   * Get value associated with period after selected time.
   * @return period after selected time.
   */
  public VariableUnitTime getPeriodAfterSelectedTime() {
    return _periodAfterSelectedTime;
  }

  /**
   * Get selected time finder's time controller.
   * @return time controller.
   */
  public TimeController getTimeController() {
    return _timeController;
  }

  /**
   * Set the end time filter property name.
   * @param endTimePropertyName the end time filter property name.
   */
  public void setEndTimeFilterPropertyName(String endTimePropertyName) {
    _endTimeFilterPropertyName = endTimePropertyName;
  }

  /**
   * Set the start time filter property name.
   * @param startTimePropertyName the start time filter property name.
   */
  public void setStartTimeFilterPropertyName(String startTimePropertyName) {
    _startTimeFilterPropertyName = startTimePropertyName;
  }

  /**
   * Set selected time finder's time controller.
   * @param timeController time controller.
   */
  public void setTimeController(TimeController timeController) {
    _timeController = timeController;
  }

  /**
   * Set the value associated with period before selected time id.
   * @param periodBeforeSelectedTime period before selected time.
   */
  public void setPeriodBeforeSelectedTime(VariableUnitTime periodBeforeSelectedTime) {
    // Revalidates on every call, even when the value is unchanged; unlike setTimeRange, there is
    // no equality check.
    _periodBeforeSelectedTime = periodBeforeSelectedTime;

    // Revalidate available data descs to provide listeners with
    // notification that data has changed.
    revalidateAvailDataDescs();
  }

  /**
   * Set the value associated with period after selected time id.
   * @param periodAfterSelectedTime period after selected time.
   */
  public void setPeriodAfterSelectedTime(VariableUnitTime periodAfterSelectedTime) {
    _periodAfterSelectedTime = periodAfterSelectedTime;

    // Revalidate available data descs to provide listeners with
    // notification that data has changed.
    revalidateAvailDataDescs();
  }

  /**
   * Initialize objects from XML elements.
   * @param element Top level element for this object.
   * @param objectBuilderBucket XML object building container where external/foreign references
   *                            to objects are resolved and  stored for future reference.
   * @throws Exception
   */
  public void resolveXMLObjectRefs(Element element, Map objectBuilderBucket) throws Exception
  {
   
    
    super.resolveXMLObjectRefs(element, objectBuilderBucket);
    // The superclass call ends with revertLoadingState, so loading is marked ignored again for
    // this class's own attributes.
    setIgnoreLoad(true);
      // Required; the end-time name below is optional.
      Attribute startTimeFilterPropertyNameAttr = JadeXMLUtils.getReqdAttribute(element, START_TIME_FILTER_PROPERTY_NAME);
    setStartTimeFilterPropertyName(startTimeFilterPropertyNameAttr.getValue());
    
    Attribute endTimeFilterPropertyNameAttr = element.getAttribute(END_TIME_FILTER_PROPERTY_NAME);
    if (endTimeFilterPropertyNameAttr != null) {
      setEndTimeFilterPropertyName(endTimeFilterPropertyNameAttr.getValue());
      }

    // Get time controller.
    TimeController timeController = (TimeController) ReferencedObjectUtils.resolveReferencedObject(
        element, TIME_CONTROLLER_ID_XML_ATTRIBUTE, objectBuilderBucket);
    if ( null == timeController ) {
      // Loading state is reverted before each throw, so a failed load does not leave loading
      // marked ignored. Attributes already applied above stay set.
      revertLoadingState();
      throw new InvalidXMLException(
          "No TimeController available for SelectedTimeFinderImpl " + getId());
    }
    // Only stores the reference; no listener registration with the controller happens here.
    setTimeController(timeController);

    // Get period before selected time.
    VariableUnitTime periodBeforeSelectedTime =
        (VariableUnitTime) ReferencedObjectUtils.resolveReferencedObject(
        element, PERIOD_BEFORE_SELECTED_TIME_ATTR,objectBuilderBucket);
    // Required, like the time controller; a missing one aborts the load.
    if (null == periodBeforeSelectedTime) {
      revertLoadingState();
      throw new InvalidXMLException(
          "No period before selected time available for SelectedTimeFinderImpl " + getId());
    }
    setPeriodBeforeSelectedTime(periodBeforeSelectedTime);

    // Get period after selected time.
    VariableUnitTime periodAfterSelectedTime = (VariableUnitTime) ReferencedObjectUtils.
        resolveReferencedObject(element, PERIOD_AFTER_SELECTED_TIME_ATTR,objectBuilderBucket);
    // Optional; when absent, the field keeps its initial value new VariableUnitTime(0L, VariableUnitTime.MINUTES_UNITS).
    if (null != periodAfterSelectedTime) {
      setPeriodAfterSelectedTime(periodAfterSelectedTime);
    }

    revertLoadingState();
  }

  /**
   * @see WfsDataDescFinder#getCompatibleDataDescClass
   */
  protected Class getCompatibleDataDescClass() {
    return WfsTemporalDataDesc.class;
  }

  /**
   * @see DataDescFinder#loadAvailDataDescs()
   */
  @Override
  protected List loadAvailDataDescs() {

    // Adds nothing to the superclass load.
    return super.loadAvailDataDescs();
  }
  
  /**
   * Method set time range for desired data.
   * @param timeRange a time range
   */
  public void setTimeRange( JadeTimeRange timeRange )
  {
    // Check the passed-in time range.
    if ( timeRange != null &&
         timeRange.equals( getTimeRange() ) ) {
      // Only an equal non-null range returns early without revalidating. A null range is always
      // stored and always revalidates, even if the current range is already null.
      return;
    }

    // Set the model field.
    _timeRange = timeRange;

    // Revalidate available data descs to provide listeners with
    // notification that a time range is now available.
    revalidateAvailDataDescs();
  }

  /**
   * Method to get the time range for this temporal fields finder.
   * @return a time range
   */
  public JadeTimeRange getTimeRange()      { return _timeRange; }

  /**
   * Method to generate a default time range.
   *
   * @return a time range
   */
  protected static JadeTimeRange makeDefaultTimeRange() {
    // Covers one hour either side of the current time (3600 s * 1000 = 3,600,000 ms each way). For
    // example, a finder created at 12:00 gets 11:00 to 13:00. As a field initializer it runs for
    // each instance, centred on that instance's construction time.
    Date now = new Date();
    return new JadeTimeRange(
                             new Date( now.getTime() - ( DEFAULT_SECONDS_BEFORE_NOW * 1000 ) ),
                             new Date( now.getTime() + ( DEFAULT_SECONDS_AFTER_NOW * 1000 ) )
                             );
  }

  // Implement TimeControllerListener interface.
  public void currentTimeRangeChanged(ControllerEvent e) {
    // Time controller changed.
    revalidateAvailDataDescs();
  }

/**
   * A controller has modified it's range of acceptable time.
   */
  public void minMaxTimeRangeChanged(ControllerEvent e) {

    // Time controller changed.
    revalidateAvailDataDescs();
  }

  /**
   * A controller has changed it's display time zone.
   */
  public void displayTimeZoneChanged(ControllerEvent event) {
    // Current-range, min/max and time-zone changes all revalidate; only modeChanged does nothing.
    revalidateAvailDataDescs();
  }

  /**
   * The mode of the controller changed.
   */
  public void modeChanged(ControllerEvent event) {
    // empty
  }
}
