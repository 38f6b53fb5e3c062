package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.controller.command.CommandNotificationListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * An implementation of the <code>RetrievalStrategy</code> interface that does
 * retrievals on the current thread.
 *
 */
public class SynchronousRetrievalStrategy extends RetrievalStrategy
{
  //===========================================================================
  // CONSTRUCTORS
  //===========================================================================
  
  // Can just rely on the default constructor.

  //===========================================================================
  // RetrievalStrategy IMPLEMENTATION
  //===========================================================================
  /**
   * Use the specified <code>Retriever</code> to fetch the data specified by the
   * <code>DataDesc</code> and the constraints, notifying the NotificationListeners
   * regarding the retrieval result.
   *
   * {@inheritDoc}
   */
  @Override
  public void executeRetrieval( Retriever retriever,
                                DataDesc dataDesc,
                                Map constraints )
  {
    // constraints must not be null. Its values are copied into a new list for the event.
    RetrievalEvent retrievalEvent = new RetrievalEvent( retriever,
                                                        dataDesc,
                                                        new ArrayList( constraints.values() ));
    RetrieverException retrieverException = null;

    // Listeners are notified on the calling thread before retrieval begins.
    for( CommandNotificationListener listener : getNotificationListeners() )
    {
      listener.commandCommencing( retrievalEvent );
    }

    try
    {
      ValueObject vo = retriever.retrieve( dataDesc, constraints );
      retrievalEvent.setData( vo );
    }
    catch( Exception exc )
    {
      // Other exceptions are wrapped together with the DataDesc and constraints; a
      // RetrieverException is passed on unchanged.
      if( ! (exc instanceof RetrieverException) )
      {
        retrieverException
          = new RetrieverException( "SynchronousRetrievalStrategy for " +
                                    "Retriever " + retriever.getId() +
                                    " failed",
                                    exc,
                                    dataDesc, constraints );
      }
      else
      {
        retrieverException = (RetrieverException)exc;
      }

      // A failure is recorded on the event instead of thrown, so callers see it only through the
      // event.
      retrievalEvent.addException( retrieverException );
      return;
    }
    finally
    {
      // Completion is sent after success and failure alike, once the data or the exception is
      // already on the event.
      for( CommandNotificationListener listener :  getNotificationListeners() )
      {
        listener.commandCompleted( retrievalEvent );
      }
    }
  }
}
