package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.time.TimeUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * DefaultTemporalDataDescFinder
 *
 * Temporal DataDescFinder configured by a time range, an interval and
 * a time period length, all in minutes.
 */
public class DefaultTemporalDataDescFinderImpl extends DataDescFinder
  implements TemporalDataDescFinder
{
  /**
   * Constants
   */
  private static final Logger _log = 
    Logger.getLogger(DefaultTemporalDataDescFinderImpl.class.getName());
  public static final String TIMERANGE_ID_ATTRIBUTE = "timeRangeId";
  public static final String INTERVAL_XML_ATTRIBUTE = "intervalInMins";
  public static final String TIME_PERIOD_LENGTH_MINS_ATTR = "timePeriodLengthInMins";
  public static final String NAME_XML_ATTRIBUTE = "name";  
  public static final String GENERATION_MODE_ATTRIBUTE = "generationMode";
  public static final String NOW_GENERATION_MODE_MINUTES_BEFORE_NOW_ATTRIBUTE = "nowGenerationModeMinutesBeforeNow";
  public static final String NOW_GENERATION_MODE = "Now";
  public static final String SPECIFIED_GENERATION_MODE = "Specified";
  public static final String SPECIFIED_GENERATION_ATTR = "specifiedTime";
  /**
   * One pattern (month/day/year, 24-hour time, zone name) both writes and parses specifiedTime.
   */
  public static final SimpleDateFormat _dateFormat = 
    new SimpleDateFormat("MM/dd/yyyy HH:mm zzz");  
  
  /**
   * Member vars
   */
  private JadeTimeRange _timeRange = makeDefaultTimeRange();
  private int           _intervalInMins  = 15;
  private int           _timePeriodLengthInMins  = 60;
  private String        _generationMode = NOW_GENERATION_MODE;
  private int           _nowGenerationModeMinutesBeforeNow = 0;
  private Date          _specifiedGenTime = null;
  
 /**
  * Default Constructor
  */
  public DefaultTemporalDataDescFinderImpl()
  {
    super();
  }
                                                                                
 /**
  * Constructor
  * @param timeRange to create descs from
  * @param intervalInMinutes size of a single interval
  * @param timePeriodLengthInMins length of each time period
  */
  public DefaultTemporalDataDescFinderImpl(JadeTimeRange timeRange, 
                                           int intervalInMinutes,
                                           int timePeriodLengthInMins)
  {
    super();
    
    _timeRange = timeRange;
    // The constructor requires an interval of at least one minute. It assigns fields directly,
    // without revalidating.
    if (intervalInMinutes < 1)
    {
      throw new IllegalArgumentException("Cannot have an interval of less " +
                                         "than one minute");
    }
    _intervalInMins = intervalInMinutes;
    _timePeriodLengthInMins = timePeriodLengthInMins;
  }
  
 /**
  * Return a new instance copy of the DataDescFinder
  * @param settings to use in copy
  * @return copy of class
  * @see DataDescFinderIF#copy(CopySettings)
  */
  public Object copy(CopySettings settings)
    throws Exception
  {
    DefaultTemporalDataDescFinderImpl copy = 
      (DefaultTemporalDataDescFinderImpl)super.copy(settings);
    // disable load requests while setting properties
    copy.setIgnoreLoad(true);
    // The copy shares the same JadeTimeRange and Date objects as this finder.
    copy._timeRange  = this._timeRange;
    copy._intervalInMins = this._intervalInMins;
    copy.setTimePeriodLengthInMins(this.getTimePeriodLengthInMins());
    copy._generationMode = this._generationMode;
    copy._nowGenerationModeMinutesBeforeNow = this._nowGenerationModeMinutesBeforeNow;
    copy._specifiedGenTime = this._specifiedGenTime;
    // reset load request delay
    copy.setIgnoreLoad(isIgnoringLoading());    
    return copy;
  }
  

 /**
  * getCompatibleDataDescClass
  * @return Class of DataDesc   
  */
  protected Class getCompatibleDataDescClass()
  {
    return TemporalDataDesc.class;
  }

 /**
  * getFinderHelper
  * @return helper for use in updating the finder
  */
  public DataDescFinderHelperIF getFinderHelper()
  {
    // A new helper is made on every call, so no retrieved list carries over from one call to the
    // next.
    return new DefaultTemporalDataDescFinderImplHelper(this);
  }
  
  public int getIntervalInMins()
  {
    return _intervalInMins;
  }

  public int getTimePeriodLengthInMins()
  {
    return _timePeriodLengthInMins;
  }
  
  public String getGenerationMode()
  {
    return _generationMode;
  }

  public JadeTimeRange getTimeRange()
  {
    return _timeRange;
  }
  
  public Date getSpecifiedGenerationTime()
  {
    return _specifiedGenTime;
  }
  
 /**
  * isFinderAttributesValid
  * @return boolean
  */
  protected boolean isFinderAttributesValid()
  {
    // no finder attributes can make it invalid
    return true;
  }
  
 /**
  * Resolve this object's settings and references from its XML element
  * @param element the element to read attributes from
  * @param bucket the bucket which contains previously added references to be found
  * @throws Exception if some error occurs.
  */
  public void resolveXMLObjectRefs(Element element, Map bucket) 
    throws Exception
  {
    super.resolveXMLObjectRefs(element,bucket);
    // turn off all loading so when we set properties that
    // induce recalcs, we don't swamp the system
    setIgnoreLoad(true);
    try
    {
    
    // get generation mode information
    Attribute genModeAttr = element.getAttribute(GENERATION_MODE_ATTRIBUTE);
    // Optional. Any value other than Now or Specified makes setGenerationMode throw.
    if (genModeAttr != null)
      setGenerationMode(genModeAttr.getValue());
    
    // get minutes before now for the now generation mode
    Attribute nowGenModeMinutesBeforeNow = element.getAttribute(NOW_GENERATION_MODE_MINUTES_BEFORE_NOW_ATTRIBUTE);
    if (nowGenModeMinutesBeforeNow != null)
      setNowGenerationModeMinutesBeforeNow(nowGenModeMinutesBeforeNow.getIntValue());

    if (_generationMode.equals(SPECIFIED_GENERATION_MODE))
    {
      Attribute specifiedGenTimeAttr = 
        JadeXMLUtils.getReqdAttribute(element,SPECIFIED_GENERATION_ATTR);
      Date time = _dateFormat.parse(specifiedGenTimeAttr.getValue());
      // Set before the interval and length setters revalidate, so they see the specified time.
      // Parse failures propagate.
      setSpecifiedGenerationTime(time);
    }
    
    // try to get the interval setting
    Attribute intervalAttr = 
      JadeXMLUtils.getReqdAttribute(element,
                                    INTERVAL_XML_ATTRIBUTE);
    // Required. Negative values are rejected by the setter.
    setIntervalInMins(intervalAttr.getIntValue());
    
    // try to get the timePeriod length setting
    Attribute intervalLengthAttr = 
      JadeXMLUtils.getReqdAttribute(element,TIME_PERIOD_LENGTH_MINS_ATTR);
    setTimePeriodLengthInMins(intervalLengthAttr.getIntValue());
    }
    catch (Exception e)
    {
      revertLoadingState();
      throw e;
    }
    
    // try to get timerange
    JadeTimeRange timeRange = 
      (JadeTimeRange)ReferencedObjectUtils.resolveReferencedObject(element,
                                                                   
                                                 TIMERANGE_ID_ATTRIBUTE,
                                                                   
                                                 bucket);
    if (null == timeRange)
    {
      // Reverted before throwing so the finder is not left ignoring loads.
      revertLoadingState();
      throw new InvalidXMLException("No TimeRange available for " +
                                    "DefaultTemporalDataDescFinderImpl " + 
                                    getId());
    }
    setTimeRange(timeRange);      
    // revert to the old state of things
    revertLoadingState();
  }
  
 /**
  * Create the XML representation of this object
  * @return The object's XML representation.
  */
  public Element toXML(Map bucket)
  {
    // get super's and set tag attribs
    Element element = super.toXML(bucket);
    
    if (null == element)
      return null;

    // put generation mode info in 
    element.setAttribute(GENERATION_MODE_ATTRIBUTE, _generationMode);
    
    // put interval and then timerange into the element
    element.setAttribute(INTERVAL_XML_ATTRIBUTE,
                         Integer.toString(getIntervalInMins()));

    element.setAttribute(TIME_PERIOD_LENGTH_MINS_ATTR,
                         Integer.toString(getTimePeriodLengthInMins()));

    // Always written, even in Specified mode.
    element.setAttribute(NOW_GENERATION_MODE_MINUTES_BEFORE_NOW_ATTRIBUTE,
                         Integer.toString(_nowGenerationModeMinutesBeforeNow));

    // the specified time is required when reading the specified mode back
    if (null != _specifiedGenTime)
      element.setAttribute(SPECIFIED_GENERATION_ATTR,
                           _dateFormat.format(_specifiedGenTime));
    
    if (null != getTimeRange())
      element = JadeXMLUtils.setAttributeOrContent(element, getTimeRange(), 
                                                   TIMERANGE_ID_ATTRIBUTE, 
                                                   getJAMId());
    return element;
  }
  
 /**
  * Set the interval to use in minutes.
  * @param  intervalInMins in which data descriptors should be made.
  */
  public void setIntervalInMins(int intervalInMins)
  {
    // Zero is accepted here, but anything below zero is rejected.
    if (intervalInMins < 0)
    {
      throw new IllegalArgumentException("Cannot have an interval of less " +
                                         "than zero minutes");
    }
    _intervalInMins = intervalInMins;
    // sync avail data descs
    revalidateAvailDataDescs();
  }
  
  public void setNowGenerationModeMinutesBeforeNow(int mins)
  {
    _nowGenerationModeMinutesBeforeNow = mins;
    revalidateAvailDataDescs();
  }
  
  public int getNowGenerationModeMinutesBeforeNow()
  {
    return _nowGenerationModeMinutesBeforeNow;
  }
  
  /**
   * A null mode throws NullPointerException. Matching is case-sensitive.
   */
  public void setGenerationMode(String generationMode)
  {
    // check input
    if (!generationMode.equals(NOW_GENERATION_MODE) && 
        !generationMode.equals(SPECIFIED_GENERATION_MODE))
    {
      throw new IllegalArgumentException("Expecting " + 
                                         NOW_GENERATION_MODE + 
                                         " or " + 
                                         SPECIFIED_GENERATION_MODE);
    }
    _generationMode = generationMode;
    // sync avail data descs
    revalidateAvailDataDescs();
  }

  public void setSpecifiedGenerationTime(Date time)
  {
    // Does not revalidate, unlike the other setters.
    _specifiedGenTime = time;
  }

 /**
  * Set the length of the time period in mins used to make each TemporalDataDesc
  * @param mins
  */
  public void setTimePeriodLengthInMins(int mins)
  {
    // No range check is made; any int is stored.
    _timePeriodLengthInMins = mins;
    // sync avail data descs
    revalidateAvailDataDescs();
  }

 /**
  * Set the timeRange to use in generating dataDescs.
  * @param timeRange
  */
  public void setTimeRange(JadeTimeRange timeRange)
  {
    if (timeRange == null)
    {
      throw new NullPointerException("Cannot pass null to " +
                                     "in DefaultTemporalDataDescFinderImpl.setTimeRange()");
    }
    _timeRange = timeRange;
    // sync avail data descs
    revalidateAvailDataDescs();
  }
  
 /**
  * Make a default time range: take the current ui time and return
  * a time range which is +/-60 mins from that time.
  */
  protected static JadeTimeRange makeDefaultTimeRange()
  {
    // get now time from jam TimeManager
    Date now = JAMLocator.getJAMLocator().getJAM(null).getTimeManager().getDate();
    // The range runs from one hour before now to one hour after, 120 minutes in all.
    return new JadeTimeRange(new Date(now.getTime() - TimeUtils.ONE_HOUR_IN_MS),
                             new Date(now.getTime() + TimeUtils.ONE_HOUR_IN_MS));
  }
}
