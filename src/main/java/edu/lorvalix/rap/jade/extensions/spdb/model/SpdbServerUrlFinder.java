package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.model.dataaccess.ContinuousUrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;
import edu.lorvalix.rap.jade.model.dataaccess.ServerDataDescFinder;
import edu.lorvalix.rap.jade.util.VariableUnitTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Finds all the URLs for a server that Jade will use as input for a layer of SPDB data.
 */
public class SpdbServerUrlFinder extends DataDescFinder
                                 implements
                                   TimeControllerListener,
                                   ServerDataDescFinder {
  /*----------------------- Variables and Constants -----------------------*/

  private static final Logger _log = 
    Logger.getLogger(SpdbServerUrlFinder.class.getName());

  public static final String URL_STRING_XML_ATTRIBUTE = "urlString";
  public static final String TIME_CONTROLLER_ID_XML_ATTRIBUTE = 
    "timeControllerId";
  public static final String PERIOD_BEFORE_SELECTED_TIME_ATTR =
    "periodBeforeSelectedTimeId";
  public static final String PERIOD_AFTER_SELECTED_TIME_ATTR =
    "periodAfterSelectedTimeId";
  
  private VariableUnitTime _periodBeforeSelectedTime;
  /**
   * This default is kept when the XML names no after-period, because that reference is optional
   * while the before-period is required.
   */
  private VariableUnitTime _periodAfterSelectedTime =
    new VariableUnitTime(0L, VariableUnitTime.MINUTES_UNITS);
  private TimeController _timeController;
  private List<DsUrl> _urls = new ArrayList<DsUrl>();

  /*----------------------------- Constructors ----------------------------*/

  /** Creates a new instance of SpdbServerUrlFinder. */
  public SpdbServerUrlFinder() {}
  
  /**
   * Creates a new instance of SpdbServerUrlFinder that searches the specified
   * time range relative to the selected time for the specified server.
   * 
   * @param periodBeforeSelectedTime  period before the selected
   *  time at which to start searching for data
   * @param periodAfterSelectedTime  period after the selected
   *  time at which to end searching for data
   * @param tc  TimeController after which these URLs are modeled
   * @param url  URL used to describe the address of the DSS server to connect
   *     to and retrieve data from.
   */
  public SpdbServerUrlFinder(VariableUnitTime periodBeforeSelectedTime,
                             VariableUnitTime periodAfterSelectedTime,
                             TimeController tc,
                             DsUrl url) {

    // Each setter below revalidates, and setTimeController dereferences tc, so tc must not be
    // null. addUrl does not revalidate, so a final revalidation follows it.
    setPeriodBeforeSelectedTime(periodBeforeSelectedTime);
    setPeriodAfterSelectedTime(periodAfterSelectedTime);
    setTimeController(tc);
    addUrl(url);
    revalidateAvailDataDescs();
  }

  /*------------------------------- Accessors -----------------------------*/

  public VariableUnitTime getPeriodBeforeSelectedTime() {

    return(_periodBeforeSelectedTime);
  }

  public VariableUnitTime getPeriodAfterSelectedTime() {

    return(_periodAfterSelectedTime);
  }

  public void setPeriodBeforeSelectedTime(VariableUnitTime periodBeforeSelectedTime) {

    _periodBeforeSelectedTime = periodBeforeSelectedTime;
    // Every change triggers revalidation. During XML loading the ignore-load flag holds this back
    // until all fields are set.
    revalidateAvailDataDescs();
  }

  public void setPeriodAfterSelectedTime(VariableUnitTime periodAfterSelectedTime) {

    _periodAfterSelectedTime = periodAfterSelectedTime;
    revalidateAvailDataDescs();
  }

  /*-------------------------- Overrides/Implements -----------------------*/

  protected Class getCompatibleDataDescClass() { return(ContinuousUrlDataDesc.class); }

  /**
   * A new helper is returned on every call; it reads the finder's fields in its initialize().
   */
  public DataDescFinderHelperIF getFinderHelper() { return(new SpdbServerUrlFinderHelper(this)); }
  
  public TimeController getTimeController() { return _timeController; }
  
  public void setTimeController(TimeController tc) {

    // Detach from the previous controller first, so this finder keeps at most one registration and
    // stops hearing from a replaced controller.
    if (null != _timeController)
      _timeController.removeTimeControllerListener(this);
    _timeController = tc;
    _timeController.addTimeControllerListener(this);
    revalidateAvailDataDescs();
  }

  public List<DsUrl> getUrls() { return(_urls); }
  
  /**
   * Appends without revalidating and without checking for duplicates.
   */
  public void addUrl(DsUrl url) { _urls.add(url); }

  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {

    // NOTE: setIgnoreLoad() prevents revalidation of the URLs into data descs
    //       until all the fields of the finder have been set. The loading
    //       state has to be reverted on every exit path.

    // This call will load the Id.
    super.resolveXMLObjectRefs(element, bucket);

    setIgnoreLoad(true);
    
    // URL
    try {
      Attribute urlStringAttr =
                JadeXMLUtils.getReqdAttribute(element, URL_STRING_XML_ATTRIBUTE);
      // The attribute is a comma-separated list. StringTokenizer skips empty tokens, so "a,,b"
      // yields two URLs. Parsed URLs are appended to any already in the list.
      StringTokenizer urlTokenizer = new StringTokenizer(urlStringAttr.getValue(), ",");
      while (urlTokenizer.hasMoreTokens())
        addUrl(new DsUrl(urlTokenizer.nextToken()));
    } catch (Exception ex) {
      revertLoadingState();
      throw ex;
    }

    VariableUnitTime periodBeforeSelectedTime =
      (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(element,
                                                          PERIOD_BEFORE_SELECTED_TIME_ATTR, bucket);

    // The before-period is required; the after-period below is optional.
    if (null == periodBeforeSelectedTime) {
      revertLoadingState();
      throw new InvalidXMLException("No period before selected time available for SpdbServerUrlFinder " + getId());
    }
    
    setPeriodBeforeSelectedTime(periodBeforeSelectedTime);
    
    
    VariableUnitTime periodAfterSelectedTime =
      (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(element,
                                                          PERIOD_AFTER_SELECTED_TIME_ATTR, bucket);

    if (null != periodAfterSelectedTime) 
      setPeriodAfterSelectedTime(periodAfterSelectedTime);

    // TIME CONTROLLER
    TimeController timeController =
      (TimeController)ReferencedObjectUtils.resolveReferencedObject(element,
                                                          TIME_CONTROLLER_ID_XML_ATTRIBUTE, bucket);
    // The time controller is required; without it loading fails.
    if (null == timeController) {
      revertLoadingState();
      throw new InvalidXMLException("No TimeController available for SpdbServerUrlFinder " + getId());
    }
    setTimeController(timeController);

    revertLoadingState();
  }

  public Element toXML(Map bucket) {

    Element elem = super.toXML(bucket);
    if (null == elem) return(null);

    // URL
    StringBuffer urlString = new StringBuffer();
    // Joins the URLs with commas, the reverse of the tokenizing in resolveXMLObjectRefs: two URLs
    // a and b give "a,b".
    for (DsUrl url : getUrls()) {
      urlString.append(url.toString());
      urlString.append(',');
    }
    // With no URLs nothing was appended, so an empty urlString attribute is written.
    if (urlString.length() > 0) {
      urlString.deleteCharAt(urlString.length() - 1);
    }
    elem.setAttribute(URL_STRING_XML_ATTRIBUTE, urlString.toString());
    
    VariableUnitTime periodBeforeSelectedTime = getPeriodBeforeSelectedTime();
    Element periodBeforeSelectedTimeElem = periodBeforeSelectedTime.toXML(bucket);
    // When the period produces no element, only its existing id is written as the reference.
    // Otherwise the element is embedded and its id attribute is used. The before-period attribute
    // is always written.
    String id = periodBeforeSelectedTime.getId();
    if (null != periodBeforeSelectedTimeElem) {
      elem.addContent(periodBeforeSelectedTimeElem);
      id = periodBeforeSelectedTimeElem.getAttribute("id").getValue();
    }
    elem.setAttribute(PERIOD_BEFORE_SELECTED_TIME_ATTR, id);
    
    
    VariableUnitTime periodAfterSelectedTime = getPeriodAfterSelectedTime();
    Element periodAfterSelectedTimeElem = periodAfterSelectedTime.toXML(bucket);
    // Unlike the before-period, this attribute is written only when an element was produced.
    if (null != periodAfterSelectedTimeElem) {
      elem.addContent(periodAfterSelectedTimeElem);
      id = periodAfterSelectedTimeElem.getAttribute("id").getValue();
      elem.setAttribute(PERIOD_AFTER_SELECTED_TIME_ATTR, id);
    }
    
    // Requires a time controller to be set.
    elem.setAttribute(TIME_CONTROLLER_ID_XML_ATTRIBUTE, 
                      getTimeController().getId());

    return(elem);
  }

  /*------------------- Implementation of TimeControllerListener ----------*/

  public void currentTimeRangeChanged(ControllerEvent e) {
    
    // Both time-range events change the window being searched, so the data descs are revalidated.
    // Mode and time zone changes are ignored.
    revalidateAvailDataDescs();
  }

  public void minMaxTimeRangeChanged(ControllerEvent e) {

    revalidateAvailDataDescs();
  }

  public void modeChanged(ControllerEvent e) { /* do nothing */ }
  public void displayTimeZoneChanged(ControllerEvent e) { /* do nothing */ }
}
