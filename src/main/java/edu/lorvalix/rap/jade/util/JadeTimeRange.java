package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.time.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class is first and formost a TimeRange object
 * that implements the JadeXMLizable interface.
 * When unpacking an XML element, instead of setting
 * the start and end Dates to specific times,
 * we can set them to a certain number of hours before
 * and after the current time.
 * 
 * But at one point the current time will not be known
 * since XML files can be loaded over an extended period
 * of time. So we have two conceptual processes: first,
 * unpack the XML, then second, set the actual Dates
 * once the current time is known.
 */
public class JadeTimeRange extends TimeRange implements JadeXMLizable
{
   /**
    * These names are read by setDatesFromElement and written by toXML, so renaming one breaks
    * files written with the other.
    */
   public static final String JADE_TIMERANGE_ELEMENT= "JadeTimeRange";
   public static final String START_TIME_ELEMENT= "StartTime";
   public static final String END_TIME_ELEMENT= "EndTime";
   public static final String BEFORE_NOW_HOURS_ATTRIBUTE= "beforeNowHours";
   public static final String AFTER_NOW_HOURS_ATTRIBUTE= "afterNowHours";
   public static final String TIME_ATTRIBUTE= "time";
   public static final String NOW_ATTRIBUTE_VALUE= "now";

   /**
    * The id starts as "" and is never null, because setId maps null to "".
    */
   private String _id= "";
   private String _jamId= null;
   private boolean _createOnLoad= true;

   /**
    * Creates an empty JadeTimeRange object.
    */
   public JadeTimeRange()
   {
      super( );
   }

   /**
    * Creates a JadeTimeRange object using a start Date
    * and end Date.
    * @param start
    * @param end
    */
   public JadeTimeRange( Date start, Date end )
   {
      // The order check runs only after the superclass has stored both dates. Equal start and end
      // pass. A null start or end fails with a NullPointerException at getTime.
      super( start, end );
      // confirm end Date is after start Date
      if ( start.getTime() > end.getTime() )
      {
	 throw new IllegalArgumentException(
	    "Cannot create time range where start time is after end time" );
      }
   }

   /**
    * Creates a JadeTimeRange object using relative times.
    * @param numHoursBeforeNow The number of hours before
    * the current time that is the start time.
    * @param numHoursAfterNow The number of hours after
    * the current time that is the end time.
    */
   public JadeTimeRange( float numHoursBeforeNow, float numHoursAfterNow )
   {
      /* Must be >= 0, 0-hour time range == "real-time data". */
      if ( numHoursBeforeNow < 0 || numHoursAfterNow < 0 )
      {
	 // Only negative values are rejected. Fractional hours are accepted.
	 throw new IllegalArgumentException(
	    "numHoursBeforeNow and numHoursAfterNow must be positive integers" );
      }

      // Now comes from the owning JAM's time manager, not from the system clock.
      Date now= JAMLocator.getJAMLocator().
	 getJAM( getJAMId() ).getTimeManager().getDate();
	 
      // There are 3600000 ms per hour, and the cast truncates toward zero. For example, 1.5 hours
      // gives 5400000 ms, so start is 90 minutes before now. A float product keeps about seven
      // significant digits, so large hour counts lose milliseconds.
      Date beforeNow= new Date( now.getTime() -
	 ( long ) ( TimeUtils.ONE_HOUR_IN_MS * numHoursBeforeNow ) );
      Date afterNow= new Date( now.getTime() +
	 ( long ) ( TimeUtils.ONE_HOUR_IN_MS * numHoursAfterNow ) );

      setStartTime( beforeNow );
      setEndTime( afterNow );
   }

   /**
    * Creates a JadeTimeRange object using relative times
    * in a named time zone.
    * @param numHoursBeforeNow The number of hours before
    * the current time that is the start time.
    * @param numHoursAfterNow The number of hours after
    * the current time that is the end time.
    * @param timeZoneName The name of the time zone used
    * to determine the current time.
    */
   public JadeTimeRange( float numHoursBeforeNow,
                         float numHoursAfterNow,
			 String timeZoneName )
   {
      if ( numHoursBeforeNow < 0 || numHoursAfterNow < 0 )
      {
	 // The rules and arithmetic match the two-argument constructor; only the source of the current
	 // time differs.
	 throw new IllegalArgumentException(
	    "numHoursBeforeNow and numHoursAfterNow must be positive integers" );
      }

      Date timeZonedNow= DateUtils.createDate( timeZoneName );
      Date beforeNow= new Date( timeZonedNow.getTime() -
	 ( long ) ( TimeUtils.ONE_HOUR_IN_MS * numHoursBeforeNow ) );
      Date afterNow= new Date( timeZonedNow.getTime() +
	 ( long ) ( TimeUtils.ONE_HOUR_IN_MS * numHoursAfterNow ) );

      setStartTime( beforeNow );
      setEndTime( afterNow );
   }

   /**
    * Copy constructor from a TimeRange.
    * IMPORTANT! Remember that we cannot guarantee
    * the validity of a TimeRange object.
    * @param copy
    */
   public JadeTimeRange( TimeRange copy )
   {
      // This goes through the checking constructor, so a TimeRange whose start is after its end
      // throws IllegalArgumentException here.
      this( copy.getStartTime(), copy.getEndTime() );
   }

   /**
    * Copy constructor.
    * @param copy
    */
   public JadeTimeRange( JadeTimeRange copy )
   {
      // There is no order check here. Id, JAM id and createOnLoad are not copied, so the copy
      // starts with "", null and true.
      super( copy );
   }

   /**
    * Whether to create on load from XML.
    * @return
    */
   @Override
   public boolean canCreateOnLoad()
   {
      return _createOnLoad;
   }

   /**
    * Set whether this JadeTimeRange is to be created on load.
    * @param createOnLoad
    */
   @Override
   public void setCreateOnLoad( boolean createOnLoad )
   {
      _createOnLoad= createOnLoad;
   }

   /**
    * Create a new JadeTimeRange; a copy of this one.
    */
   @Override
   public Object clone()
   {
      // The copy constructor is used instead of super.clone(), so the clone has the default id, no
      // JAM id, and createOnLoad true.
      return new JadeTimeRange( this );
   }

   /**
    * This takes a "StartTime" or "EndTime" Element and sets
    * this JadeTimeRange object's start or end time
    * to the specified Date, current Date (now),
    * or a Date relative to the current Date (now). This
    * method throws an InvalidXMLException if the Element
    * does not contain valid contents with respect to the
    * semantics of this class.
    * @param element The "StartTime" or "EndTime" Element
    * read in from an XML file; it may contain a "time"
    * attribute of format "MM/dd/yyyy HH:mm zzz"; if it
    * contains a "beforeNowHours" attribute then its
    * contents are a number that represent the number
    * of hours before the current Date (now); if it
    * contains a "afterNowHours" attribute then its
    * contents are a number that represent the number
    * of hours after the current Date (now).
    * @param isStartTime If true, this method sets
    * this object's start time to the parsed
    * Date; else it sets this object's end time
    * to the parsed Date.
    * @param nowToUse The current Date (now) to be used
    * if necessary.
    */
   public void setDatesFromElement( Element element, boolean isStartTime,
      Date nowToUse) throws Exception
   {
      Date theDate;

      // get the attributes
      Attribute timeAttr= element.getAttribute( TIME_ATTRIBUTE );
      Attribute beforeNowHoursAttr= 
	 element.getAttribute( BEFORE_NOW_HOURS_ATTRIBUTE );
      Attribute afterNowHoursAttr=  
	 element.getAttribute( AFTER_NOW_HOURS_ATTRIBUTE );
         
      // throw exception if attributes empty or wrong
      if ( timeAttr == null && beforeNowHoursAttr == null &&
         afterNowHoursAttr == null )
      {
	 // Exactly one of time, beforeNowHours or afterNowHours must be present. Each of the three
	 // checks below rejects one other combination.
	 throw new InvalidXMLException( "<" + element.getName() + "> element requires either a time, beforeNowHours, or afterNowHours attribute. " );
      }
      if ( timeAttr != null && ( beforeNowHoursAttr != null ||
         afterNowHoursAttr != null) )
      {
	 throw new InvalidXMLException( "<" + element.getName() + "> cannot have both time AND before/afterNowHours attributes. " );
      }
      if ( beforeNowHoursAttr != null && afterNowHoursAttr != null )
      {
	 throw new InvalidXMLException( "<" + element.getName() + "> cannot have both beforeNowHours and afterNowHours attributes. " );
      }
      
      // The default is the supplied now, which is what time="now" must yield. The other branches
      // overwrite it.
      theDate= nowToUse;

      // read the time attribute
      if ( timeAttr != null )
      {
         // if time="now", do nothing because theDate is already the current date,
         // else generate a Date from the MM/dd/yyyy HH:mm zzz
	 if ( ! timeAttr.getValue().toLowerCase().equals( NOW_ATTRIBUTE_VALUE ) )
	 {
	    // Any casing of "now" skips this branch. Any other text must match the pattern, or parse
	    // throws ParseException. A new formatter per call avoids sharing a SimpleDateFormat, which
	    // is not thread-safe.
	    SimpleDateFormat formatter=
	       new SimpleDateFormat( "MM/dd/yyyy HH:mm zzz" );
	    theDate= formatter.parse( timeAttr.getValue() );
	 } 
      }
      else // read the beforeNowHours or afterNowHours attribute
      {
	 // The attribute must match the side. StartTime needs beforeNowHours and EndTime needs
	 // afterNowHours; the opposite one alone is still an error.
	 if ( beforeNowHoursAttr == null && isStartTime )
	 {
	    throw new InvalidXMLException( "This <" + element.getName() + "> element must have a " +
	       BEFORE_NOW_HOURS_ATTRIBUTE + " attribute. " );
	 }
	 else if ( afterNowHoursAttr == null && !isStartTime )
	 {
	    throw new InvalidXMLException( "This <" + element.getName() + "> element must have an " +
	       AFTER_NOW_HOURS_ATTRIBUTE + " attribute. " );
	 }

         // floats convert to millisecond long
         if ( isStartTime )
         {
            // getFloatValue throws for non-numeric text. There is no sign check, so a negative
            // value puts the date on the other side of now. For example, 2.5 hours gives 9000000
            // ms.
            theDate= new Date( nowToUse.getTime() - ( long ) ( TimeUtils.ONE_HOUR_IN_MS *
	       beforeNowHoursAttr.getFloatValue() ) );
         }
         else
         {
            theDate= new Date( nowToUse.getTime() + ( long ) ( TimeUtils.ONE_HOUR_IN_MS *
	       afterNowHoursAttr.getFloatValue() ) );
         }
      }

      // set either the start or end date
      if ( isStartTime )
      {
	 // Only one end is set per call; no check against the other end is made here.
	 setStartTime( theDate );
      }
      else
      {
         setEndTime( theDate );
      }
   }

   /**
    * Every JadeXMLizable object must have an id.
    * @return The id used to uniquely identify this
    * object apart from all other JadeXMLizables or
    * a zero-length string, never null.
    */
   @Override
   public String getId()
   {
      return _id;
   }

   /**
    * Sets the id of this object, which serves to uniquely
    * identify this object apart from all other jade
    * objects. If id is null, "" will be used.
    * @param id Id string to assign to, could be null.
    */
   @Override
   public void setId( String id )
   {
      if ( id == null )
	 _id= "";
      else
	 _id= id;
   }

   /**
    * Gets the JadeAppManager.JAMId string identifying the
    * owner of this JadeXMLizable or null if unset.
    * @return The JAMId or null if unset.
    */
   @Override
   public String getJAMId()
   {
      return _jamId;
   }

   /**
    * Set the JadeAppManager.JAMId string identifying the JAM
    * that owns this object. Can be set to null to clear the
    * value.
    * @param  id The id of the owning JAM.
    */
   @Override
   public void setJAMId( String id )
   {
      _jamId= id;
   }

   /**
    * The XML element name that can be used to uniqely identify
    * this JadeXMLizable class family apart from all other
    * JadeXMLizables.
    * @return The element name for use in an XML stream, never null.
    */
   @Override
   public String getXMLElementName()
   {
      return JadeTimeRange.JADE_TIMERANGE_ELEMENT;
   }

   /**
    * Reinitialize all data members in the receiver based on the
    * data read from the xml element provided. Sets this object's
    * id and initializes all child objects.
    * @param rootElement Element from which to initialize.
    * @param xmlIdObjectMap Map containing Jade element ids to
    * Jade object  bindings.
    * @throws Exception.
    */
   @Override
   public void initFromXML( Element rootElement, Map xmlIdObjectMap )
      throws Exception
   {
      /* Set my id, exception not fatal here. */
      try
      {
	 // Only InvalidXMLException is swallowed, so a missing id leaves the default "". Other
	 // exceptions propagate.
	 JadeXMLUtils.doIdInitializationForMe( this, rootElement, xmlIdObjectMap );
      }
      catch ( InvalidXMLException e )
      {
      }

      /* Initialize all my children. */
      JadeXMLUtils.initChildObjects( rootElement, xmlIdObjectMap );
   }

   /**
    * Resolve all object references, then set the start and end
    * dates from the StartTime and EndTime child elements.
    * @param rootElement The JadeTimeRange Element.
    * @param xmlIdObjectMap Jade ID to Jade object binding map.
    * @throws Exception if the element contains an unrecognized
    * id, or if no necessary object equivalent was found.
    */
   @Override
   public void resolveXMLObjectRefs( Element rootElement, Map xmlIdObjectMap )
      throws Exception
   {
      /* Resolve any references to objects with the Id's contained in element.
         Exceptions get propagated. */
      JadeXMLUtils.resolveXMLObjectRefs( rootElement, xmlIdObjectMap );

      // set this JadeTimeRange object's start and end dates
      Date now= JAMLocator.getJAMLocator().
	 getJAM( getJAMId() ).getTimeManager().getDate();

      // StartTime element
      Element startTimeElem=
	 JadeXMLUtils.getReqdChildElement( rootElement, JadeTimeRange.START_TIME_ELEMENT );
      // One now is shared by both calls, so relative start and end are measured from the same
      // instant.
      setDatesFromElement( startTimeElem, true, now );

      // EndTime element
      Element endTimeElem=
	 JadeXMLUtils.getReqdChildElement( rootElement, JadeTimeRange.END_TIME_ELEMENT );
      setDatesFromElement( endTimeElem, false, now );
   }

   /**
    * Get a document Element that describes my contents.
    * @param xmlIdObjectMap Map of Jade ID strings assoc'd with
    * JadeXMLizable Java objects.
    * @return Element describing the contents of this object or
    * null if this object cannot be created dynamically.
    */
   @Override
   public Element toXML( Map xmlIdObjectMap )
   {
      /* Get the basic element. Element will be null if that is illegal. */
      Element element= JadeXMLUtils.toXML( this, getXMLElementName(), getClass().getName(),
	 getId(), getJAMId() );
      // A null basic element means this object is not written at all.
      if ( null == element )
	 return null;
      
      // create the 2 subelements:  StartTime and EndTime
      Element startTimeChild= new Element( JadeTimeRange.START_TIME_ELEMENT );
      Element endTimeChild= new Element( JadeTimeRange.END_TIME_ELEMENT );

      // set the child attributes
      Date startDate= getStartTime();
      Date endDate= getEndTime();
      Date now= JAMLocator.getJAMLocator().
         getJAM( getJAMId() ).getTimeManager().getDate();
         
      // determine whether to create a time= or before/afterNowHours= attribute
      if ( startDate.getTime() <= now.getTime() &&
	 endDate.getTime() >= now.getTime() )
      {
	 // A range that contains now, ends included, is written as relative hours, fractional where
	 // needed. For example, a start 90 minutes back gives 1.5, so reloading yields 1.5 hours. On
	 // reload the range is measured from the new now.
	 String startTimeStr= Double.toString(
	    ( now.getTime() - startDate.getTime() )/3600000.0 );
	 String endTimeStr= Double.toString(
	    ( endDate.getTime() - now.getTime() )/3600000.0 );
	    
	 startTimeChild.setAttribute( JadeTimeRange.BEFORE_NOW_HOURS_ATTRIBUTE, startTimeStr );
	 endTimeChild.setAttribute( JadeTimeRange.AFTER_NOW_HOURS_ATTRIBUTE, endTimeStr );
      }
      else // set time attributes
      {
	 // Otherwise absolute times are written in the same pattern setDatesFromElement parses.
	 // Seconds and milliseconds are dropped. The zone name is included, so parsing recovers the
	 // instant.
	 SimpleDateFormat formatter=
	    new SimpleDateFormat( "MM/dd/yyyy HH:mm zzz" );
	 String startTimeStr= formatter.format( startDate );
	 String endTimeStr= formatter.format( endDate );
	    
	 startTimeChild.setAttribute( JadeTimeRange.TIME_ATTRIBUTE, startTimeStr );
	 endTimeChild.setAttribute( JadeTimeRange.TIME_ATTRIBUTE, endTimeStr );
      }

      // now attach the element to the main element
      element.addContent( startTimeChild );
      element.addContent( endTimeChild );

      // done
      return element;
   }

   /**
    * This delegates like equals does, so equal objects hash alike.
    */
   @Override
   public int hashCode() { return super.hashCode(); }

   /**
    * Objects must evaluate to true or false depending
    * upon whether another object is "equal" to them.
    * TimeRanges are equal if their start time
    * and end times are equal.
    * @return true if the content of this class and the
    * object passed in are considered to be equivalent.
    */
   @Override
   public boolean equals( Object other )
   {
      // Only a JadeTimeRange can be equal here. A plain TimeRange with the same times is not.
      if ( ! ( other instanceof JadeTimeRange ) )
      {
	 return false;
      }

      return super.equals( other );
   }
}
