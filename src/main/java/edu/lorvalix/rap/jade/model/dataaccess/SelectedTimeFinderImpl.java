package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.util.VariableUnitTime;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This finder supports retrieving a URL at different times based on the time
 * controller's selected time.  The URL is the same for all of the time steps.
 *
 */
public class SelectedTimeFinderImpl extends DataDescFinder
                  implements TimeControllerListener, ServerDataDescFinder
{
   /** Logger for this class. */
   private static final Logger _log = Logger.getLogger( SelectedTimeFinderImpl.class.getName() );
    /** String for the url attribute xml element */
    public static final String URL_STRING_XML_ATTRIBUTE = "urlString";

    /** String for the time controller id attribute xml element */
    public static final String TIME_CONTROLLER_ID_XML_ATTRIBUTE = "timeControllerId";

    /** Element tag for period before selected time */
    public  static final String PERIOD_BEFORE_SELECTED_TIME_ATTR = "periodBeforeSelectedTimeId";
  
    /** Element tag for period after selected time */
    public  static final String PERIOD_AFTER_SELECTED_TIME_ATTR = "periodAfterSelectedTimeId";
    
   private VariableUnitTime _periodBeforeSelectedTime;
   /**
    * The before period has no default and is required in XML. The after period keeps this default
    * when the XML omits it.
    */
   private VariableUnitTime _periodAfterSelectedTime = new VariableUnitTime( 0, VariableUnitTime.MINUTES_UNITS );
   private TimeController   _timeController;
   private String           _url;  
   
   
   public SelectedTimeFinderImpl()
   {
   }
   /**
    * Constructor for the SelectedTimeFinderImpl.
    * @param periodBeforeSelectedTime - The number of time units before the selected time period.
    * @param periodAfterSelectedTime - The number of time units after the selected time period.
    * @param tc - The time controller attached to this finder.
    * @param urlString - The url corresponding to the selected time.
    */
   public SelectedTimeFinderImpl ( VariableUnitTime periodBeforeSelectedTime,
                                   VariableUnitTime periodAfterSelectedTime,
                                   TimeController   tc, 
                                   String           urlString                                  
                                 )
   {
      // Each setter except setUrlString calls revalidateAvailDataDescs, so construction
      // revalidates several times.
      setPeriodBeforeSelectedTime( periodBeforeSelectedTime );
      setPeriodAfterSelectedTime( periodAfterSelectedTime );
      setTimeController( tc );
      setUrlString( urlString );
   }
   
   // ==========================================================================
   // Getters and Setter Methods
   // ==========================================================================
   /**
    * Get the period before the selected time.
    * @return VariableUnitTime
    */
   public VariableUnitTime getPeriodBeforeSelectedTime()
   {
      return _periodBeforeSelectedTime;
   }
   
   /**
    * Get the period after the selected time.
    * @return VariableUnitTime
    */
   public VariableUnitTime getPeriodAfterSelectedTime()
   {
      return _periodAfterSelectedTime;
   }
   
   /**
    * Set the period before the selected time.
    * @param periodBeforeSelectedTime - The period before the selected time.
    */
    public void setPeriodBeforeSelectedTime( VariableUnitTime periodBeforeSelectedTime )
    {
        _periodBeforeSelectedTime = periodBeforeSelectedTime;
        // Any change of period marks the current DataDescs for revalidation.
        revalidateAvailDataDescs();
    }

    /**
    * Set the period after the selected time.
    * @param periodAfterSelectedTime - The period after the selected time.
    */
    public void setPeriodAfterSelectedTime( VariableUnitTime periodAfterSelectedTime )
    {
      _periodAfterSelectedTime = periodAfterSelectedTime;
      revalidateAvailDataDescs();
    }
   
   /*
    * Get the class for the dataDesc that this finder creates.
    */
   @Override
   protected Class getCompatibleDataDescClass()
   {
      return ContinuousUrlDataDesc.class;
   }

   /**
    * Get the instance of the DataDescFinderHelper that does the work of
    * retrieving DataDescs for this finder.
    */
   @Override
   public DataDescFinderHelperIF getFinderHelper()
   {
      return new SelectedTimeFinderHelper( this );
   }
   
   /**
   * Get the TimeController for this finder.
   *
   * @return TimeController associated with this finder.
   */
   public TimeController getTimeController()
   {
      return _timeController;
   }

   /**
    * Set the TimeController for this finder, moving this finder's listener
    * registration from the previous one.
    *
    * @param tc - a TimeController.
    */
   public void setTimeController( TimeController tc )
   {
      if ( _timeController != null )
      {
         // Unregisters from the old controller, so its time changes stop revalidating this finder.
         _timeController.removeTimeControllerListener( this );
      }

      _timeController = tc;
      // tc must not be null. A null throws here, after the old controller has already been
      // released.
      _timeController.addTimeControllerListener( this );
      revalidateAvailDataDescs(); 
   }
   
   /**
    * Get the url associated with the current selected time.
    * @return String that represents the url.
    */
   public String getUrlString()
   {
      return _url;
   }

   /**
    * Set the url associated with the currently selected time.
    * @param urlString String that represent the url location.
    */
   public void setUrlString( String urlString )
   {
      // Unlike the other setters this does not revalidate, though the helper's validate still
      // detects a changed url.
      _url = urlString;
   }
   
   /*
    * XML methods
    */
   
   /**
   * Interface method whereby object pointed to via an object
   * reference may be "hooked up" to the referring objects after both
   * sides have been instantiated.  Should be called by caller of
   * fromXML() after on all objects produced from fromXML() after
   * all have been created.  In this way, circular references may
   * be handled by storing object references in xml.
   * Overridden superclass implementations should always call
   * their superclass implementation of resolveXMLObjectRefs().
   */
  @Override
  public void resolveXMLObjectRefs ( Element element, Map bucket ) throws Exception
  {
     super.resolveXMLObjectRefs( element, bucket );
    // Every throw below calls revertLoadingState first, and the normal path calls it at the end.
    setIgnoreLoad( true );
    
    // A missing url attribute fails the load.
    Attribute urlStringAttr = JadeXMLUtils.getReqdAttribute
                                   (element, URL_STRING_XML_ATTRIBUTE);
    setUrlString( urlStringAttr.getValue() );
    
    VariableUnitTime periodBeforeSelectedTime = (VariableUnitTime)
               ReferencedObjectUtils.resolveReferencedObject( element,
   PERIOD_BEFORE_SELECTED_TIME_ATTR, bucket);
    
    if ( null == periodBeforeSelectedTime )
    {
      revertLoadingState ();
      throw new InvalidXMLException( "No period before selected time available for SelectedTimeFinderImpl "
                    + getId());
    }
    
    // The before period is resolved and set before the controller, so revalidations along the way
    // see the new period.
    setPeriodBeforeSelectedTime( periodBeforeSelectedTime );
    
    VariableUnitTime periodAfterSelectedTime = 
                      (VariableUnitTime) ReferencedObjectUtils.resolveReferencedObject( element,
  PERIOD_AFTER_SELECTED_TIME_ATTR, bucket );
    
    // A missing after period keeps the current value rather than failing.
    if ( null != periodAfterSelectedTime )
    {
      setPeriodAfterSelectedTime( periodAfterSelectedTime );
    }
    
    TimeController timeController;
 
    timeController = (TimeController)
       ReferencedObjectUtils.resolveReferencedObject( element,TIME_CONTROLLER_ID_XML_ATTRIBUTE, bucket );
    
    if ( null == timeController )
    {
      revertLoadingState ();
      throw new InvalidXMLException( "No TimeController available for SelectedTimeFinderImpl "
                    + getId());
    }
    
    // The controller is set last. This registers the finder as a listener only once the load has
    // succeeded.
    setTimeController( timeController );
       
    revertLoadingState();
  }
   
   /**
   * Converts this object to an
   * <code>Element</code> to be used for writing xml to file.
   * @param bucket The map for this element. Usually, this
   * comes from a JAM, but can be any HashMap.
   * @return The element 
   */
  @Override
  public Element toXML( Map bucket )
  {
    Element elem = super.toXML( bucket );
    if( elem == null )
    {
      return null;
    }
    elem.setAttribute( URL_STRING_XML_ATTRIBUTE, getUrlString() );

    VariableUnitTime periodBeforeSelectedTime = getPeriodBeforeSelectedTime();
    // Each period is written twice: as an embedded child element and as an attribute holding the
    // child's id, which resolveXMLObjectRefs resolves.
    Element          periodBeforeSelectedTimeElem = periodBeforeSelectedTime.toXML( bucket );

    if( periodBeforeSelectedTimeElem == null )
    {
      throw new NullPointerException( "Period before selected time element required" );
    }

    elem.addContent( periodBeforeSelectedTimeElem );

    // The child element must carry an id attribute, otherwise this throws.
    String id = periodBeforeSelectedTimeElem.getAttribute( "id" ).getValue();
    elem.setAttribute( PERIOD_BEFORE_SELECTED_TIME_ATTR, id );
    
    VariableUnitTime periodAfterSelectedTime = getPeriodAfterSelectedTime();
    Element          periodAfterSelectedTimeElem = periodAfterSelectedTime.toXML( bucket );

    if( periodAfterSelectedTimeElem == null )
    {
      throw new NullPointerException( "Period after selected time element required" );
    }
    
    elem.addContent( periodAfterSelectedTimeElem );
    
    id = periodAfterSelectedTimeElem.getAttribute( "id" ).getValue();
    elem.setAttribute( PERIOD_AFTER_SELECTED_TIME_ATTR, id );
    
    // The controller is written by id only, so one must be set before saving.
    elem.setAttribute( TIME_CONTROLLER_ID_XML_ATTRIBUTE, getTimeController().getId());
    
    return elem;
  }
  // ==========================================================================
  // TimeController Listener Interface Methods
  // ==========================================================================
  /**
  * Callback invoked when the current time range changes in a
  * time controller.
  *
  * @param e - Contains a reference to the source controller containing
  * the changed time range.
  */
  @Override
  public void currentTimeRangeChanged( ControllerEvent e )
  {
    // A new selected time shifts the range, so the published DataDescs must be rebuilt.
    this.revalidateAvailDataDescs();
  }

  /**
  * Notification that the min max time range has changed for
  * the time controller registered via setTimeController().
  * Marks this finder as needing new DataDescs so the data
  * retrievers can be updated.
  *
  * @param e - Event object
  */
  @Override
  public void minMaxTimeRangeChanged( ControllerEvent e )
  {
    this.revalidateAvailDataDescs();
  }

  /**
  * Callback invoked when the mode changes in a
  * time controller.
  *
  * @param e - Contains a reference to the source controller containing
  * the changed time range.
  */
  @Override
  public void modeChanged( ControllerEvent e )
  {
  }

  /**
  * Callback invoked when the display time zone changes in a
  * time controller.
  *
  * @param e
  */
  @Override
  public void displayTimeZoneChanged( ControllerEvent e )
  {
      
  }
}
