/*
 * Keeps a list of available DataDesc objects and one current selection, loads that list lazily
 * through a DataDescFinderHelper whenever it is flagged invalid, and passes it through an optional
 * DataDescFilter. Listeners are told when the list is invalidated, when it changes and when the
 * selection changes, unless events are suppressed. toXML writes the descs, the current id, the
 * update settings, the formatter, the filter and a non-default loading state, and
 * resolveXMLObjectRefs rebuilds them with loading switched off. While updating, a timer task on
 * the JAM's pausable timer re-reads the descs and, if they differ, runs an
 * UpdateFinderAvailDataDescCommand through the JAM to sync the helpers. When a DataLayer is
 * deleted, the finder drops its state and removes itself from the JAM's bucket.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.time.timecontrol.PausableTimer;
import edu.lorvalix.rap.util.time.timecontrol.PausableTimerTask;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
* The base implementation of <code>DataDescFinderIF</code>.
* 
*/
public abstract class DataDescFinder extends JadeXMLizableImpl 
                                     implements DeleteableListener, DataDescFinderIF
{
  // ----------------------------------------------------------------------
  //  Class fields
  // ----------------------------------------------------------------------
  private static final Logger _log = 
      Logger.getLogger( DataDescFinder.class.getName() );

  /**
   * Collects messages such as the warning setAvailDataDescsNoop adds when the filter leaves no
   * descs, and copy() gives each copy a clone of it.
   */
  private Status _status = new Status();
  
  /**
   * Element and attribute names shared by toXML and resolveXMLObjectRefs, so a rename must be made
   * in both directions at once.
   */
  static public final String DATADESCFINDER_XML_ELEMENT = "DataDescFinder";
  static public final String CURRENT_DATADESC_ID_ATTR = "currentDataDescId";
  
  static public final String UPDATE_DELAY_MS_ATTR = "updateDelayInMs";
  static public final String IS_UPDATING_ATTR = "isUpdating";
  static public final String UPDATE_INVAL_ANIM_CACHE_ATTR = "updateInvalidatesAnimationCache";
  
  
  
  // ----------------------------------------------------------------------
  //  Member fields
  // ----------------------------------------------------------------------
  private DescNameFormatter _nameFormatter = null;
  
  /**
   * Null means no selection, and setCurrentDataDesc accepts a non-null value only if it is already
   * in _availDescs.
   */
  private DataDesc _currentDesc = null;
  /**
   * When true, every fire method returns before reaching any listener.
   */
  private boolean _suppressEvents = false;
  /**
   * The reference is reassigned to the filter's result and to lists passed to
   * setAvailDataDescsNoop, so a list a caller obtained earlier may no longer be the one the finder
   * holds.
   */
  private List     _availDescs  = new ArrayList();
  private DataDescFilter _filter = null;
  /**
   * Starts true, so the first getAvailDataDescs call runs updateDataDescs, which loads the list
   * or, while loading is ignored, clears it.
   */
  private boolean _availDescsInvalid = true;
  /**
   * Listeners are notified in the order they were added, and the same listener can be added twice
   * because addDataDescFinderListener does not check.
   */
  private List _listeners = new ArrayList();
  
  // -------------------
  // Update Stuff
  private boolean _isUpdating = false;
  /**
   * Used as both the first delay and the period of the update timer, and any value below 1 keeps
   * setIsUpdating from starting the timer.
   */
  private long _updateDelayInMs = 0;
  /**
   * Non-null only while the update timer is scheduled.
   */
  private PausableTimerTask _updateTask = null;
  /**
   * Read by UpdateFinderAvailDataDescCommand.isCacheInvalidatingCommand through the helper's
   * finder.
   */
  private boolean _updateInvalidatesAnimCache = true;
  // ---------------------
  
  
  protected FinderLoadingState _loadingState = new FinderLoadingState( true );
  
  /**
   * Replaces the state without reloading anything, so a change in its ignore flag takes effect
   * only at the next updateDataDescs call.
   */
  public void setLoadingState( FinderLoadingState state )
  {
    _loadingState = state;
  }

  public void setStatus( Status s )
  {
    _status = s;
  }

  public Status getStatus()
  {
    return _status;
  }
  
  
  // ----------------------------------------------------------------------
  //  Main Functionality
  // ----------------------------------------------------------------------


  public void setDataDescFilter( DataDescFilter filter )
  {
    // The list is invalidated and rebuilt right away, so the new filter applies to a freshly
    // loaded list, or the list is cleared if loading is ignored.
    _filter = filter;
    revalidateAvailDataDescs();
  }

  
  public DataDescFilter getDataDescFilter()
  {
    return _filter;
  }
  
  
  public void addAvailDataDescs( List newDescs )
  {
    // Returning early here means an empty argument never fires an event.
    if (newDescs.isEmpty())
    {
      return;
    }

    // A change is detected only by comparing sizes: with 3 descs, adding 2 that the filter then
    // drops gives 5 and back to 3, so no event fires.
    int initialSize = 0;
    if (_availDescs != null)
    {
      initialSize = _availDescs.size();
    }

    // Unlike addAvailDataDesc, this does not skip descs that are already present.
    _availDescs.addAll( newDescs );
    if ( null != _filter )
    {
      _availDescs = _filter.filter( _availDescs );
    }

    if ( initialSize != _availDescs.size() )
    {
      // some new ddesc(s) were added
      fireAvailDataDescsChangedEvent( new DataDescFinderEvent( this ) );
    }
  }
  
  
  public void addAvailDataDesc( DataDesc desc )
  {
    if ( null == desc )
    {
      return;
    }
    
    // getAvailDataDescs may reload or clear an invalid list before the membership check, so the
    // desc is tested against the current contents.
    if (getAvailDataDescs().contains(desc))
    {
      return;
    }
    
    int initialSize = 0;
    if (_availDescs != null)
    {
      initialSize = _availDescs.size();
    }

    // The desc is appended, and the same size check below decides whether a changed event fires.
    _availDescs.add( desc );
    if ( null != _filter )
    {
      _availDescs = _filter.filter( _availDescs );
    }

    if ( initialSize != _availDescs.size() )
    {
      // some new ddesc(s) were added
      fireAvailDataDescsChangedEvent( new DataDescFinderEvent( this ) );
    }    
  }
  
  
  
  /**
   * Empties the list, drops the current desc without an event, then marks the list invalid and
   * fires the invalid event, so the next getAvailDataDescs tries to load again.
   */
  protected void clearAvailDataDescs()
  {
    _availDescs.clear();  
    
    setCurrentDataDescNoop( null );
    invalidateAvailDataDescs();
  }
  
  
  // ----------------------------------------------------------------------
  //  Implementation of JadeXMLizableIF
  // ----------------------------------------------------------------------
  
  
  /**
  * Overrides JadeXMLizable.copy() to copy the finder's settings.
  */
  public Object copy( CopySettings settings ) throws Exception
  {
    DataDescFinder copy = null;

    try     
    {
      // A fresh instance of this object's runtime class is created by class name, so subclasses
      // are copied as their own type.
      copy = (DataDescFinder)
        JadeXMLUtils.getJadeXMLizable( getClass().getName() );

      // Loading is switched off first so the settings copied below do not make the new finder load
      // its descs.
      copy.setIgnoreLoad( true );

      // Available descs, the current desc, the filter and the listeners are not copied, only the
      // settings set in this block.
      copy.setStatus( (Status)getStatus().clone() );

      copy.setNameFormatter( getNameFormatter() );
      copy.setUpdateInvalidatesAnimCache( updateInvalidatesAnimCache() );
      // The delay is copied before the updating flag, because setIsUpdating(true) refuses to start
      // the timer while the delay is below 1.
      copy.setUpdateDelayInMs( _updateDelayInMs );
      copy.setIsUpdating( isUpdating() );
      
      copy.setLoadingState( (FinderLoadingState)_loadingState.clone() );
      // setIgnoreLoad acts only when the value differs from the cloned state's flag, and turning
      // loading on there triggers a load.
      copy.setIgnoreLoad( this.isIgnoringLoading() );

      // Don't generate a new ID for this obj when copying (the default): 
      if ((null != settings) && 
           settings.isValueTrue( "key_GenerateJamId" ))
      {
        JadeXMLUtils.initInBucket( copy, this.getJAMId() );
      }
    }
    catch ( Exception e )
    {
      // Any failure, including a ClassCastException from the factory, is wrapped in a
      // TransferException that carries the cause's text.
      throw new TransferException( 
        "DataDescFinder " + getId() + " could not be copied:\n" + e);
    }

    return copy;
  }  
  

  public boolean isCopyable()
  {
    return true;
  }

  
  /**
   * Each call may reload or clear the list if it was marked invalid, and the live internal list is
   * returned.
   */
  public List getAvailDataDescs()
  {
    updateDataDescs();
    return _availDescs;
  }
  
  
  /**
   * Lets the update timer compare against the held list without setting off a reload.
   */
  protected List getAvailDataDescsNoUpdate()
  {
    return _availDescs;
  }
  
  
  /**
   * Gives the class that each DataDesc child element is resolved to in resolveXMLObjectRefs.
   */
  protected abstract Class getCompatibleDataDescClass();
  
  
  public DescNameFormatter getNameFormatter()
  {
    return _nameFormatter;
  }
  

  public DataDesc getCurrentDataDesc()
  {
    return _currentDesc;
  }
  
  
  /**
   * A new helper is built on every call, so helpers hold no state across calls.
   */
  public DataDescFinderHelperIF getFinderHelper()
  {
    return new DataDescFinderHelper( this );
  }
  
  
  
  
  public final String getXMLElementName()
  {
    return DATADESCFINDER_XML_ELEMENT;
  }  


  public Element toXML( Map bucket )
  {
    Element element = super.toXML( bucket );

    // A null element from the superclass ends serialization with nothing written for this finder.
    if ( null == element )
    {
      return null;
    }

    // ServerDataDescFinder instances write neither their descs nor the current id.
    if ( !(this instanceof ServerDataDescFinder) )
    {      
      // This call may load descs as a side effect of serializing.
      List dataDescs = getAvailDataDescs();
      Element ddElmt = null;
      Iterator i = dataDescs.iterator();
      while( i.hasNext() )
      {
        ddElmt = ((DataDesc)i.next()).toXML( bucket );
        if ( null != ddElmt )
        {
          element.addContent( ddElmt );
        }
      }

      if ( getCurrentDataDesc() != null )
      {
        // Written as an attribute or as content, and resolveXMLObjectRefs reads either the
        // attribute or the first nested DataDesc.
        JadeXMLUtils.setAttributeOrContent(element, getCurrentDataDesc(), 
          CURRENT_DATADESC_ID_ATTR, getJAMId());  
      }
      
    }

    // The update settings are written only while updating, and when they are absent,
    // resolveXMLObjectRefs leaves the finder's existing values.
    if ( isUpdating())
    {
      element.setAttribute( UPDATE_INVAL_ANIM_CACHE_ATTR, Boolean.toString( updateInvalidatesAnimCache()) );
      element.setAttribute( IS_UPDATING_ATTR, Boolean.toString( true ) );
      element.setAttribute( UPDATE_DELAY_MS_ATTR, Long.toString( _updateDelayInMs ) );
    }

    
    
    
    if ( null != getNameFormatter() )
    {
      element = JadeXMLUtils.setAttributeOrContent(element, 
          getNameFormatter(), "DescNameFormatter", getJAMId());      
    }


    //  DataDescFilter
    if ( getDataDescFilter() != null )
    {
      Element elem = getDataDescFilter().toXML( bucket );
      if ( null != elem )
      {
        element.addContent( elem );
      }
    }
    
    try
    {
      JAM jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );
      
      FinderLoadingState globalDefaultState = jam.getGlobalFinderState();
      
      // The loading state is written only when its id differs from the JAM's global default, which
      // initLoadingState copies onto its clone.
      if ( ! _loadingState.getId().equals( globalDefaultState.getId() ) )
      {
        element = JadeXMLUtils.setAttributeOrContent(element, 
            _loadingState, "FinderLoadingState", getJAMId());  
      
      }
    }
    catch ( Exception exc )
    {
      // A failure here is logged, and the element built so far is still returned without the
      // loading state.
      _log.log( RapLogLevel.DVLPR_WARNING, 
                "DataDescFinder " + getId() + 
                " could not xml-ize FinderLoadingState: " + exc );
    }      
    
    return element;
  }

  
  
  public boolean isIgnoringLoading()
  {
    // A null state, as left by objectDeleted, counts as not ignoring.
    if ( _loadingState == null )
    {
      return false;
    }
    
    return _loadingState.isIgnoringLoading();
  }
  
  public boolean isSuppressingEvents()
  {
    return _suppressEvents;
  }


  public boolean isUpdating()
  {
    return _isUpdating;
  }


  protected void invalidateAvailDataDescs()
  {
    // The flag is set before the event fires, so listeners that query the finder see the invalid
    // state.
    _availDescsInvalid = true;
    fireAvailDataDescsInvalidEvent( new DataDescFinderEvent( this ) );
  }
  
  
  protected boolean isAvailDataDescsInvalid()
  {
    return _availDescsInvalid;
  }
    
  
  /**
   * Subclasses can override this load; by default a new helper retrieves the descs.
   */
  protected List loadAvailDataDescs()
  {    
    return getFinderHelper().retrieveDataDescs();
  }
  
  

  
  
  
  public boolean removeAvailDataDesc( DataDesc desc )
  {
    if ( desc == null )
    {
      return false;      
    }

    // If we're deleting the current dd, clear it:
    if ( ( getCurrentDataDesc() != null ) && 
         ( getCurrentDataDesc().equals( desc ) ) )
    {
      setCurrentDataDesc( null );
    }
                
    // Removes only the first equal element.
    boolean result = _availDescs.remove( desc );
    
    if ( result )
    {
      // the ddesc was removed
      fireAvailDataDescsChangedEvent( new DataDescFinderEvent( this ) );
    }
    
    return result;
  }
  
  
  public void revertLoadingState()
  {
    _loadingState.revert();
  }
  
  
  public void resolveXMLObjectRefs( Element element, Map bucket )
      throws Exception
  {
    super.resolveXMLObjectRefs( element, bucket );

    // A loading state from the XML wins, and the JAM's global default is cloned only when the
    // finder has no state at all.
    FinderLoadingState xmlDefaultState =
      (FinderLoadingState) ReferencedObjectUtils.resolveReferencedObject (
          element, "FinderLoadingState", bucket );
    
    if ( xmlDefaultState != null )
    {
      setLoadingState( xmlDefaultState );
    }
    else if ( _loadingState == null )
    {
      initLoadingState( JAMLocator.getJAMLocator().getJAM( getJAMId() ) );
    }
    
    // With loading ignored, the reloads set off below by setDataDescFilter and getAvailDataDescs
    // clear the list instead of fetching from the source.
    setIgnoreLoad( true );
    
    try
    {
      //  DataDescFilter
      DataDescFilter filter = (DataDescFilter)
        ReferencedObjectUtils.resolveReferencedObject( element, "DataDescFilter", bucket );
      
      if ( null != filter )
      {
        setDataDescFilter( filter );
      }
    }
    catch ( InvalidXMLException ixe )
    {
      _log.log( RapLogLevel.METHOD_DETAIL, 
          "DataDescFinder.resolveXMLObjectRefs: element <DescNameFormatter> has invalid format." );    
    }
    
    List descElems = element.getChildren( "DataDesc" );
    Iterator descElemIter = descElems.iterator();
    while ( descElemIter.hasNext() )
    {
      Element descElem = (Element)descElemIter.next();
      // Each DataDesc child is resolved as the subclass's compatible class.
      DataDesc desc = (DataDesc)
        JadeXMLUtils.getObjectOfClass(descElem, bucket, 
            getCompatibleDataDescClass(), element );

      addAvailDataDesc( desc );
      // The list is marked valid so later getAvailDataDescs() calls, including the next add,
      // keep the XML descs instead of reloading or clearing them.
      validateAvailDataDescs();
    } 
    
    
    try
    {
      DescNameFormatter formatter = (DescNameFormatter)
        ReferencedObjectUtils.resolveReferencedObject( element, "DescNameFormatter", bucket );
      
      if ( null != formatter )
      {
        setNameFormatter( formatter );
      }
    }
    catch ( InvalidXMLException ixe )
    {
      _log.log( RapLogLevel.METHOD_DETAIL, 
          "DataDescFinder.resolveXMLObjectRefs: element <DescNameFormatter> has invalid format." );    
    }
    

    try
    {
      DataDesc currentDesc = null;

      Attribute currentDataDescAttr = 
        element.getAttribute(CURRENT_DATADESC_ID_ATTR);
      if ( currentDataDescAttr != null )
      {        
        // A currentDataDescId that is not in the bucket throws, and the catch below logs it and
        // leaves the current desc unchanged.
        if ( bucket.get( currentDataDescAttr.getValue() ) == null )
        {
           throw new InvalidXMLException(
              getId() + ": " +
              CURRENT_DATADESC_ID_ATTR + " attribute specifies " +
              currentDataDescAttr.getValue() + ", which is not in the bucket");
        }
        currentDesc =
          (DataDesc)ReferencedObjectUtils.resolveReferencedObject(element, 
          CURRENT_DATADESC_ID_ATTR, bucket);
          
      } 
      else // Searching for nested version
      {        
        // With no attribute, the first nested DataDesc child, looked up by its id, becomes
        // current.
        Element dataDescElmt = element.getChild( "DataDesc" );
        if ( dataDescElmt != null )
        {
          Attribute idAttrib = JadeXMLUtils.getReqdAttribute( dataDescElmt, "id" );
          currentDesc = ( DataDesc ) 
            JadeXMLUtils.getObjectOfClass( idAttrib, bucket, DataDesc.class, element );
        }
      }

      if ( null != currentDesc )
      {
        // A current desc missing from the list is added first, since setCurrentDataDesc rejects
        // descs that are not available.
        if (!getAvailDataDescs().contains( currentDesc ) )
        {
          addAvailDataDesc( currentDesc );
        }
        
        setCurrentDataDesc( currentDesc );
      }      
      
    }
    catch ( InvalidXMLException ixe )
    {
      _log.info( 
          "DataDescFinder.resolveXMLObjectRefs: attribute currentDataDescId has invalid format." );    
      LoggerUtils.logStackTrace( _log, ixe );
    }
    
    
    
    
    // -------------------
    // Updating
    Attribute invalAttr = element.getAttribute( UPDATE_INVAL_ANIM_CACHE_ATTR );
    // The delay is applied before the updating flag, so an isUpdating="true" with no delay
    // attribute leaves a zero delay and does not start the timer.
    if ( invalAttr != null )
    {
      setUpdateInvalidatesAnimCache( invalAttr.getBooleanValue() );
    }
    
    Attribute updateDelayInMsAttr = element.getAttribute( UPDATE_DELAY_MS_ATTR );
    if ( updateDelayInMsAttr != null )
    {
      setUpdateDelayInMs( updateDelayInMsAttr.getIntValue() );
    }

    Attribute isUpdatingAttribute = element.getAttribute( IS_UPDATING_ATTR );
    if ( isUpdatingAttribute != null )
    {
      setIsUpdating( isUpdatingAttribute.getBooleanValue() );
    }
    
    // -------------------
    

    revertLoadingState();    
    

  }
  
  public void initLoadingState( JAM jam )
  {
    try
    {
      FinderLoadingState globalDefaultState = jam.getGlobalFinderState();
      
      // The clone's id is set to the global state's id, so toXML later treats this state as the
      // default and does not write it.
      FinderLoadingState ourState = (FinderLoadingState)globalDefaultState.clone();
      ourState.setId( globalDefaultState.getId() );
      setLoadingState( ourState );        
    }
    catch (Exception e) 
    {
      // On failure the stack trace is printed and the previous loading state is kept.
      e.printStackTrace();
    }
  }

  
  /**
   * Forces a reload or, while loading is ignored, a clear.
   */
  protected final void revalidateAvailDataDescs()
  {
    invalidateAvailDataDescs();
    updateDataDescs();  
  }
  
  
  /**
   * Replaces and filters the list without events and without checking the current desc, and a null
   * argument becomes an empty list.
   */
  public void setAvailDataDescsNoop( List descList )
  {
    if ( descList == null )
    {
      descList = new ArrayList();
    }
    
    _availDescs = descList;
    
    // FILTER DATA DESCS
    if (_filter != null)
    {
      _availDescs = _filter.filter( _availDescs );
      
      // TOO FILTERED TO HAVE ANY DATA SETS.  ADD A WARNING
      if (_availDescs == null || _availDescs.size() < 1)
      {
        getStatus().addStatusMessage( 
            new StatusMessage( 
                ResourcePool.NO_DATA_SETS_FOUND,
                null,
                "", 
                StatusCode.WARNING ));
      }

    }
    
    // The list is marked valid even when it is empty.
    validateAvailDataDescs();    
  }
  
  
  
  
  public void setAvailDataDescs( List descList )
  {
    setAvailDataDescsNoop( descList );

    // If we're no longer available, clear it:
    if ( !_availDescs.contains( getCurrentDataDesc() ) )
    {
      setCurrentDataDesc( null );
    }

    // Fires even when the new list equals the old one.
    fireAvailDataDescsChangedEvent( new DataDescFinderEvent( this ) );
  }


  /**
   * Returns false for the desc that is already current or for one that is not available, while
   * null is always accepted and fires an event, even when the current desc is already null.
   */
  public boolean setCurrentDataDesc( DataDesc newDesc )
  {
    if ( newDesc != null )
    {     
      if ( newDesc.equals( getCurrentDataDesc() ) )
      {
        return false;
      }
      
      if ( !_availDescs.contains( newDesc ) )
      {
        _log.log( RapLogLevel.DVLPR_WARNING, 
            "Could not DataDescFinder.setCurrentDataDesc() since the " +
            "given newDesc is not in the list of the Finder's _availDescs. " );
        return false;
      }
      
    }

    setCurrentDataDescNoop( newDesc );
    
    fireCurrentDataDescChangedEvent( new DataDescFinderEvent( this ) );
    
    return true;
  }
  
  
  /**
   * Sets the field with no membership check and no event.
   */
  protected void setCurrentDataDescNoop( DataDesc newDesc )
  {
    _currentDesc = newDesc;
  }



  /**
   * Synchronized because the timer task and callers on other threads can reach this, and a value
   * equal to the current one does nothing.
   */
  public synchronized void setIsUpdating( boolean isUpdating )
  {
    if ( _isUpdating == isUpdating )
    {
      return;
    }
    
    
    if ( ! isUpdating )
    {
      _updateTask.cancel();
      
      _updateTask = null;
    }
    else
    {
      if ( _updateDelayInMs < 1 )
      {
        // The flag stays false, so isUpdating keeps reporting that the finder is not updating.
        _log.log( RapLogLevel.DVLPR_WARNING, getId() + ": setIsUpdating(): invalid update delay of " + _updateDelayInMs + ".  Not starting timer" );
        return;        
      }
      
      try
      {
        PausableTimer timer = JAMLocator.getJAMLocator().getJAM( getJAMId() ).getTimer();
        // The task first runs after one delay and then repeats every delay, so 1000 runs it at 1
        // s, 2 s, 3 s and so on.
        _updateTask = timer.schedulePaused( new UpdateTimerTask(), _updateDelayInMs, _updateDelayInMs );
      }
      catch ( Exception e )
      {
        LoggerUtils.logStackTrace( _log, e );
        return;
      }
    }
  
      
      
      
    // Set only after the timer was stopped or started, so any early return leaves the old value.
    _isUpdating = isUpdating;
  }


  public void setIgnoreLoad( boolean ignoreLoading )
  {
    if ( _loadingState == null )
    {
      return;
    }

    // A load happens only when the flag turns loading back on, and even then only if the list is
    // invalid.
    if ( ignoreLoading != _loadingState.isIgnoringLoading() )
    {
      _loadingState.setIgnoreLoad( ignoreLoading );
      
      if ( ! isIgnoringLoading() )
      {
        updateDataDescs();
      }    
    }        
  }


  public void setNameFormatter( DescNameFormatter nameFormatter )
  {
    _nameFormatter = nameFormatter;
  }


  public void setUpdateDelayInMs( long updateDelay )
  {
    // Store the new delay first so a restarted timer uses it
    _updateDelayInMs = updateDelay;
    
    // For example, updating at 1000 and set to 500: the task is cancelled and rescheduled with
    // 500, while setting 0 just stops it.
    if ( updateDelay < 1 )
    {
      if ( _isUpdating )
      {
        setIsUpdating( false );
      }
    }
    else
    {
      if ( _isUpdating )
      {
        setIsUpdating( false );
        setIsUpdating( true );
      }
    }
    
  }


  public void setUpdateInvalidatesAnimCache( boolean invalidatesAnimCache )
  {
    _updateInvalidatesAnimCache = invalidatesAnimCache;
  }


  public void suppressEvents( boolean suppress )
  {
    _suppressEvents = suppress;    
  }


  /**
   * A valid list is left alone, an invalid one is reloaded and filtered, or, when loading is
   * ignored, cleared and left invalid.
   */
  protected void updateDataDescs()
  {    
    if ( ! isAvailDataDescsInvalid() )
    {
      return;
    }
        
    if ( ! isIgnoringLoading() )
    {
      setAvailDataDescs( loadAvailDataDescs() );
    }
    else
    {
      clearAvailDataDescs();
    }
     
  }

  public boolean updateInvalidatesAnimCache()
  {
    return _updateInvalidatesAnimCache;
  }

  
  /**
   * Marks the list valid without loading, which resolveXMLObjectRefs uses to keep descs read from
   * the XML.
   */
  public void validateAvailDataDescs()
  {
    _availDescsInvalid = false;    
  }
  
  
  public void addDataDescFinderListener( DataDescFinderListener lister )
  {
    if ( lister == null )
    {
      // Null listeners are rejected so the fire loops never call through null.
      throw new NullPointerException( 
          "Cannot add a null listener " + 
          "to DataDescFinder.addDataDescFinderListener()" );
    }
    
    _listeners.add( lister );
  }

  public boolean removeDataDescFinderListener( DataDescFinderListener lister )
  {
    if ( lister == null )
    {
      return false;
    }
    
    // Removes only the first occurrence of a listener that was added more than once.
    return _listeners.remove( lister );
  }  
  
  public void removeAllListeners()
  {
    _listeners.clear();
  }
  
  
  
  /**
   * Only deletion of a DataLayer tears the finder down: listeners go, the timer stops, state is
   * dropped and the finder leaves the JAM bucket.
   */
  public void objectDeleted( DeleteableEvent e )
  {
    if ( !( e.getDeleteable() instanceof DataLayer ) )
    {
      return;
    }
    
    removeAllListeners();
    
    setIsUpdating( false );
    
    _filter         = null;
    _availDescs     = null;
    _currentDesc    = null;
    _loadingState   = null;
    
    setStatus( null );
        
    // Remove the finder from the JAM's bucket:    
    try
    {
      JAMLocator.getJAMLocator().getJAM( getJAMId() ).getBucket().remove( getId() );
    }
    catch ( Exception ex )
    {
      // A failure to reach the JAM is logged, and the rest of the teardown has already happened.
      _log.warning( 
          "DataDescFinder " + getId() + 
          ".objectDeleted: exception while getting JAM from JAMLocator:" + ex );
    }    
  }
  
  
  
  
  // ----------------------------------------------------------------------
  //  Utility Methods
  // ----------------------------------------------------------------------
  

  protected void fireAvailDataDescsInvalidEvent( DataDescFinderEvent event )
  {
    if (isSuppressingEvents())
    {
      return;
    }

    // Listeners must not add or remove listeners from inside a callback, because the ArrayList
    // iterator would throw a ConcurrentModificationException.
    Iterator iter = _listeners.iterator();
    while (iter.hasNext())
    {
      DataDescFinderListener listener = (DataDescFinderListener) iter.next();
      listener.availDataDescsInvalid(event);

    }
  }
  

  protected void fireAvailDataDescsChangedEvent( DataDescFinderEvent event )
  {
    if (isSuppressingEvents())
    {
      return;
    }

    // Same dispatch pattern as the invalid event, sent to availDataDescsChanged.
    Iterator iter = _listeners.iterator();
    while (iter.hasNext())
    {
      DataDescFinderListener listener = (DataDescFinderListener) iter.next();
      listener.availDataDescsChanged(event);

    }
  }


  protected void fireCurrentDataDescChangedEvent( DataDescFinderEvent event )
  {
    if (isSuppressingEvents())
    {
      return;
    }

    // Same dispatch pattern, sent to currentDataDescChanged.
    Iterator iter = _listeners.iterator();
    while (iter.hasNext())
    {
      DataDescFinderListener listener = (DataDescFinderListener) iter.next();
      listener.currentDataDescChanged(event);

    }
  }
  
  
  /**
   * A runnable target for a parallel thread to "synchronize" the available
   * DataDescs, and tell listeners to update as necessary.
   */
  private class UpdateTimerTask extends TimerTask
  {
    /**
     * Runs on the timer thread and compares with List.equals, which is order-sensitive, so the
     * same descs in a new order still count as a change.
     */
    public void run()
    {
      try
      {
        if ( isIgnoringLoading() )
        {
          return;
        }
        
        
        DataDescFinderHelperIF helper = getFinderHelper();
        List retrievedDDs = helper.retrieveDataDescs();
        
        // Short circuit if they're the same
        if ( retrievedDDs.equals( getAvailDataDescsNoUpdate() ) )
        {
          return;
        }
                
        
        // The helper keeps the retrieved list, and the command's syncDataDescs applies it on the
        // JAM's command path.
        helper.setRetrievedDataDescs( retrievedDDs );
        
        // Cache may be invalidated by the command.
        
        UpdateFinderAvailDataDescCommand command =
          new UpdateFinderAvailDataDescCommand( helper );

        JAMLocator.getJAMLocator().getJAM( getJAMId() ).executeCommand( command );
      }
      catch ( Exception e )
      {
        // Exceptions are logged instead of propagated out of the timer task.
        LoggerUtils.logStackTrace( _log, e );
      }
    }
    
    
  }
  

  /**
   * A Command to tell the DataDescFinder and Updaters a list of read
   * DataDescs that need to be synchronized.
   */
  public class UpdateFinderAvailDataDescCommand extends JadeCommand
  {
    private DataDescFinderHelperIF _helper = null;
        
    /**
     * @param helper the helper holding the retrieved DataDescs
     */
    public UpdateFinderAvailDataDescCommand( DataDescFinderHelperIF helper ) 
    {
      // A null helper is logged, and the command is left with no target and no priority.
      if ( helper == null )
      {
        _log.severe( "UpdateFinderAvailDataDescCommand( " +
            "DataDescFinderHelperIF ) constructor received a null helper " + 
            "parameter." );
        return;
      }
      
      setPriority( 1 );
      
      _helper         = helper;
      
      addTarget( _helper );
    }
    

    /**
     * Reports whether running this command invalidates the animation cache, following the finder's
     * setting.
     */
    public boolean isCacheInvalidatingCommand()
    {
      return _helper.getFinder().updateInvalidatesAnimCache();
    }
    
    public void execute()
    {
      // Loading is checked again here because it may have been switched off between scheduling and
      // execution.
      if ( isIgnoringLoading() )
      {
        return;
      }
            
      Iterator helpers = getTargets().iterator();
      while ( helpers.hasNext() )
      {
        DataDescFinderHelperIF thisHelper = (DataDescFinderHelperIF)helpers.next();
        
        try
        {
          // Validate the helper:
          if ( thisHelper.validate() )
          {
            thisHelper.syncDataDescs();
          }          
        }
        catch ( Exception e )
        {
          // A failing helper is logged and the loop continues with the remaining targets.
          _log.log( RapLogLevel.DVLPR_WARNING, 
                    "UpdateFinderAvailDataDescCommand.execute - helper '" + 
                    thisHelper.getName() + "' failed to sync DataDescs:\n" + e );
        }
      }
    }

    public String toString()
    {
      return "UpdateFinderAvailDataDescCommand helper = " + _helper;
    }
    
  }
  
  



}
