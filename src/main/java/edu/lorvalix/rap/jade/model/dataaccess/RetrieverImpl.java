package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.command.CommandNotificationEvent;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Base implementation of <code>Retriever</code> that manages listeners,
 * status and the XML form of the retrieval strategy.
 */
public abstract class RetrieverImpl extends JadeXMLizableImpl
  implements Retriever
{
   /**
    * Shared by all instances; warnings here name the retriever id so entries can be told apart.
    */
   private static final Logger _log = Logger.getLogger( RetrieverImpl.class.getName() );

  /** Element tag for retrieval strategy.*/
  static public final String RETRIEVAL_STRATEGY_ATTR = "retrievalStrategy";

  /** Possible value for retrieval strategy.*/
  static public final String ASYNCH_RETRIEVAL_STRATEGY = "asynchronous";

  /** Possible value for retrieval strategy.*/
  static public final String SYNCH_RETRIEVAL_STRATEGY =  "synchronous";

  /**
   * A copy-on-write list lets listeners be added or removed while a notification loop is running.
   * Each loop iterates over a snapshot taken when it started.
   */
  protected List               _listeners = new CopyOnWriteArrayList();
  private Status               _status = new Status();
  /**
   * Defaults to asynchronous, the same strategy resolveXMLObjectRefs picks when the XML has no
   * strategy attribute.
   */
  private RetrievalStrategy    _retrievalStrategy = new AsynchRetrievalStrategy();  
   private VOPostProcessor      _voPostProcessor;

  /* Value of the retrieval strategy as read from the XML. */
  private String              _retrievalStrategyValue = null;
  private boolean             _notifySerially = false;
  //===========================================================================
  // CONSTRUCTORS
  //===========================================================================
  /**
   * Default constructor.
   */
   public RetrieverImpl()
   {
   }
       
  //===========================================================================
  // Retriever IMPLEMENTATION
  //===========================================================================
  /**
   * Fetch the data specified by the <code>DataDesc</code> and the constraints
   * using the current retrieval strategy.
   *
   * {@inheritDoc}
   */
  @Override
  public void fetch( DataDesc dataDesc, Map constraints )
  {
    // Registers this retriever so the strategy's commencing and completed callbacks reach
    // commandCommencing and commandCompleted, which forward them to the RetrieverListeners. This
    // must come before executeRetrieval, because a synchronous strategy sends both callbacks
    // during that call.
    getRetrievalStrategy().addNotificationListener( this );
    // The loading message is added before retrieval starts, so it is already on the status when
    // listeners receive dataRetrieving.
    setLoadingStatus();
    getRetrievalStrategy().executeRetrieval
      ( this,
        dataDesc,
        constraints);
  }
   
  /** {@inheritDoc} */
  @Override
  public VOPostProcessor getVOPostProcessor()
  {
     return _voPostProcessor;
  }
   
  /** {@inheritDoc} */
  @Override
  public void setVOPostProcessor(VOPostProcessor postProcessor)
  {
     _voPostProcessor = postProcessor;
  }

  /** {@inheritDoc} */
  @Override
  public RetrievalStrategy getRetrievalStrategy()
  {
    return _retrievalStrategy;
  }

  /** {@inheritDoc} */
  @Override
  public void setRetrievalStrategy( RetrievalStrategy strategy )
  {
    _retrievalStrategy = strategy;
  }
   
  /** {@inheritDoc} */
  @Override
  public void setStatus( Status s )
  {
    _status = s;
  }

  /** {@inheritDoc} */
  @Override
  public Status getStatus()
  {
    return _status;
  }
   
  /** {@inheritDoc} */
  @Override
  public void addRetrieverListener (RetrieverListener lister)
  {
    // Null listeners are rejected here, so the notification loops can call every element without
    // checking for null.
    if( null == lister )
    {
      throw new NullPointerException 
         ("Cannot add a null listener to Retriever.addRetrieverListener()");
    }
    _listeners.add( lister );
  }

  /**
   * Sets the status of the retriever to "Loading..."
   * Calls <code>setLoadingStatus ( String loadingMessage )</code>
   */
  protected void setLoadingStatus()
  {
    setLoadingStatus( "Loading..." );
  }


  /**
   * Sets the status of the retriever to LOADING, <code>loadingMessage</code>
   * Calls <code>setLoadingStatus ( String loadingMessage, boolean clearStatus)</code>
   */
  protected void setLoadingStatus( String loadingMessage )
  {
    setLoadingStatus( loadingMessage, false );
  }
  
  /**
   * Sets the status of the retriever to LOADING, <code>loadingMessage</code>,
   * optionally clearing the status.
   */
  protected void setLoadingStatus( String loadingMessage, boolean clearStatus)
  {
    // Without clearing, the loading message is appended after any messages already on the status.
    if (clearStatus) 
    {
      getStatus().clear();
    }    
    getStatus().addStatusMessage(
      new StatusMessage(
        ResourcePool.LOADING,
        loadingMessage, "",
        StatusCode.OK));
  }

  /** {@inheritDoc} */
  @Override
  public List getRetrieverListeners()
  {
    // Callers get a read-only view; changes must go through the add and remove methods.
    return  Collections.unmodifiableList( _listeners );
  }

  /*=============================================================================
  XML IMPLEMENTATION
  =============================================================================*/
  /** {@inheritDoc} */
  @Override
  public Element toXML ( Map bucket )
  {
    // A null from the superclass means nothing is written, so no attributes are added.
    Element e = super.toXML( bucket );
    if( null == e )
    {
      return null;
    }
    // The post processor is written either as a reference or embedded in this element.
    if (_voPostProcessor != null)
    {
       JadeXMLUtils.setAttributeOrContent
         (e, _voPostProcessor, "VOPostProcessor", getJAMId());
    }
    if( _retrievalStrategy != null )
    {
      // Only these two strategy types map to an attribute value. For any other type the attribute
      // is omitted, so a reload falls back to asynchronous.
      if ( _retrievalStrategy instanceof AsynchRetrievalStrategy )
      {
        e.setAttribute ( RetrieverImpl.RETRIEVAL_STRATEGY_ATTR, RetrieverImpl.ASYNCH_RETRIEVAL_STRATEGY);
      }
      else if ( _retrievalStrategy instanceof SynchronousRetrievalStrategy )
      {
        e.setAttribute ( RetrieverImpl.RETRIEVAL_STRATEGY_ATTR, RetrieverImpl.SYNCH_RETRIEVAL_STRATEGY);
      }
      else
      {
        _log.warning( "Unrecognized RetrievalStrategy type: \"" + _retrievalStrategy.getClass() + "\" for "
                                                 + getClass() + " with id=" + getId() );
      }
    }
    return e;
  }
   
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
  public void resolveXMLObjectRefs ( Element dataRecordElt, Map bucket )
      throws Exception
  {
    super.resolveXMLObjectRefs( dataRecordElt, bucket );
      
    Attribute retrievalStrategyAttr = dataRecordElt.getAttribute( RetrieverImpl.RETRIEVAL_STRATEGY_ATTR );
  
    if( retrievalStrategyAttr != null )
    {
      // The match is exact and case-sensitive; any other value fails the load.
      if ( retrievalStrategyAttr.getValue().equals (SYNCH_RETRIEVAL_STRATEGY))
      {
        _retrievalStrategy = new SynchronousRetrievalStrategy();
        setRetrievalStrategy( _retrievalStrategy );
        _retrievalStrategyValue = retrievalStrategyAttr.getValue();
      }
      else if ( retrievalStrategyAttr.getValue().equals (ASYNCH_RETRIEVAL_STRATEGY))
      {
        _retrievalStrategy = new AsynchRetrievalStrategy();
        setRetrievalStrategy( _retrievalStrategy );
        _retrievalStrategyValue = retrievalStrategyAttr.getValue();
      }
      else
      {
        throw new InvalidXMLException(
                                           getId() + ": resolved an invalid retrieval strategy attribute[" + retrievalStrategyAttr.getValue() + "] in RetrieverImpl" );
      }
    }
    else
    {
      // A missing attribute means asynchronous.
      _retrievalStrategy = new AsynchRetrievalStrategy();
      setRetrievalStrategy( _retrievalStrategy );
      _retrievalStrategyValue = ASYNCH_RETRIEVAL_STRATEGY;
   }

   // A post processor that cannot be resolved is only logged; the load continues with a null post
   // processor.
   try
   {
     VOPostProcessor postProcessor = (VOPostProcessor)
       ReferencedObjectUtils.resolveReferencedObject( dataRecordElt, "VOPostProcessor", bucket );
     setVOPostProcessor( postProcessor );
   }
   catch( InvalidXMLException exc )
   {
     _log.warning( "RetrieverImpl '" + getId() + "' cannot resolve VOPostProcessor in resolveXMLObjectRefs: " + exc );
   }
  }

  /** {@inheritDoc} */
  @Override
  public Object copy( CopySettings settings ) throws Exception
  {
    RetrieverImpl copy = null;
    try
    {
      // The copy is created from the class name, so subclasses are copied as their own type. Only
      // listeners and status are carried over here, not the strategy or the post processor.
      copy = (RetrieverImpl) JadeXMLUtils.getJadeXMLizable( getClass().getName() );
      Iterator i = _listeners.iterator();
      while( i.hasNext() )
      {
        // The same listener objects are shared with the copy.
        copy.addRetrieverListener( (RetrieverListener) i.next() );
      }
      // Status is cloned rather than shared with the copy.
      copy.setStatus( (Status) getStatus().clone() );
      // Null settings mean the copy is not given a JAM id.
      if( null != settings && settings.isValueTrue( "key_GenerateJamId" ) )
      {
        JadeXMLUtils.initInBucket( copy, getJAMId() );
      }
      return copy;
    }
    catch( Exception e )
    {
      // Any failure, including a failing clone or lookup, surfaces as a TransferException.
      throw new TransferException( "RetrieverImpl " + getId() + " could not be copied:\n" + e );
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean isCopyable()
  {
    return true;
  }

  /**
   * Return the element name of this class.
   * @return  The element name.
   * Make final.  All classes that extend RetrieverImpl must have the same
   * XML element name in order to be instantiated at runtime.
   */
  @Override
  public final String getXMLElementName()
  {
    return "Retriever";
  }

  /** {@inheritDoc} */
  @Override
  public boolean removeRetrieverListener( RetrieverListener lister )
  {
    if( null == lister )
    {
      return false;
    }
    return _listeners.remove( lister );
  }

  /** {@inheritDoc} */
  @Override
  public void removeAllListeners()
  {
    _listeners.clear();
  }

  /**
   * Adds a status message with the time the data in <code>valueObject</code> was loaded.
   */
  protected void setDataLoadedStatus( ValueObject valueObject )
  {
    // Time comes before date, in UTC with a two-digit year; the valid-time message uses the
    // reverse order.
    String loadString = Formatter.toString( valueObject.getDataLoadedTime(), "UTC", Locale.US, "HH:mm'Z' MM/dd/yy" );
    getStatus().addStatusMessage(
      new StatusMessage(
        ResourcePool.DATA_LOADED_AT,
        loadString, "",
        StatusCode.OK));
  }

  /**
   * Adds a "Valid at" status message for <code>validTime</code> to <code>status</code>.
   */
  protected void setValidTimeOnStatus( Date validTime, Status status )
  {
    Calendar genCal = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ), Locale.US );
    genCal.setTime( validTime );
    String validAtString = Formatter.toString( validTime, "UTC", Locale.US, "MM/dd/yy HH:mm'Z'" );
    status.addStatusMessage(
      new StatusMessage(
        ResourcePool.VALID_AT,
        "Valid at " + validAtString, "",
        StatusCode.OK));
  }
  
  /** {@inheritDoc} */
  @Override
  public void setNotifySerially( boolean nf )
  {
    _notifySerially = nf;
  }

  /** {@inheritDoc} */
  @Override
  public boolean notifySerially()
  {
    return _notifySerially;
  }
 
   /** {@inheritDoc} */
  @Override
  public void commandCommencing( CommandNotificationEvent event )
  {
    // Other command events arrive through the same interface; only RetrievalEvents are forwarded
    // to listeners.
    if( ! (event instanceof RetrievalEvent) )
    {
      return;
    }
    Iterator i = getRetrieverListeners().iterator();
    while( i.hasNext() )
    {
      ((RetrieverListener) i.next()).dataRetrieving( (RetrievalEvent) event );
    }
  }

  /** {@inheritDoc} */
  @Override
  public void commandCompleted( CommandNotificationEvent event )
  {
    if( ! (event instanceof RetrievalEvent) )
    {
      return;
    }
    Iterator i = getRetrieverListeners().iterator();
    while( i.hasNext() )
    {
      ((RetrieverListener) i.next()).dataRetrieved( (RetrievalEvent) event );
     }
  }

  /** {@inheritDoc} */
  @Override
  public void objectDeleted( final DeleteableEvent e )
  {
    // Only deal with the deletion of data layers, not when we're done with
    // the tree (workspace, in particular)
    if( ! (e.getDeleteable() instanceof DataLayer ))
    {
      return;
    }

       // After a data layer is deleted, getStatus and getRetrievalStrategy return null, so fetch
       // must not be called again.
       setStatus( null );

       _retrievalStrategy = null;

       removeAllListeners();

       try
       {
           // Removes this retriever from its JAM's bucket by id. A failure is logged and does not
           // stop the deletion.
           JAMLocator.getJAMLocator().getJAM( getJAMId() ).getBucket().remove( getId() );
       }
       catch( Exception ex )
       {
          _log.warning( "RetrieverImpl " + getId() + ".objectDeleted: exception while getting JAM from JAMLocator" + ":" + ex);
          //good faith stab at removing resource.
       }
  }
}
