/*
 * Starts a retrieval as a background command and drops any retrieval still in flight.
 * executeRetrieval cancels the previous command and its future, then tells each notification
 * listener that the retrieval is commencing. Next it wraps a RetrieveCommand, which carries a
 * NotificationCommand holding the same listeners, in an HourGlassCommand and submits it to the JAM
 * for getJAMId() for asynchronous execution. If building or submitting throws, listeners get
 * commandCompleted with the exception attached. The command and future fields are shared between
 * calls and are touched only inside the synchronized method.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.CommandNotificationListener;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.NotificationCommand;
import edu.lorvalix.rap.jade.controller.command.RetrieveCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

public class AsynchRetrievalStrategy extends RetrievalStrategy{
    private RetrieveCommand _retrieveCommand;
    private Future _retrievalFuture;

    public synchronized void executeRetrieval(Retriever retriever,
        DataDesc desc,
        Map constraints){
        // The background command gets a clone of desc and a new HashMap of the constraints, so
        // later changes to the caller's map do not reach it; the event below uses the original
        // desc and constraint values.
        DataDesc clonedDesc = (DataDesc)desc.clone();
        Map clonedConstraints = new HashMap(constraints);
        // Cancel both the old command and its future so only the newest retrieval keeps going;
        // cancel(true) may interrupt a thread already running it.
        if(_retrieveCommand != null){
            _retrieveCommand.cancel();
        }
        if (_retrievalFuture != null) {
            _retrievalFuture.cancel(true);
        }
        _retrievalFuture = null;
        RetrievalEvent retrievalEvent = 
            new RetrievalEvent( retriever,
            desc,
            new ArrayList(constraints.values()));
        for (CommandNotificationListener listener : getNotificationListeners()) {
                listener.commandCommencing(retrievalEvent);
        }
        try{
            NotificationCommand notificationCmd = new NotificationCommand();
            Iterator i = getNotificationListeners().iterator();
            while(i.hasNext()){
                notificationCmd.addNotificationListener(
                    (CommandNotificationListener)(i.next()));
            }
            _retrieveCommand = new RetrieveCommand(retriever,
                clonedDesc,
                clonedConstraints,
                notificationCmd);
            HourGlassCommand hgc = new HourGlassCommand(_retrieveCommand);
            _retrievalFuture = JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommandAsynch(hgc);
        }
        catch(Exception exc){
            // Any other exception is wrapped in a RetrieverException that carries the retriever
            // id, desc and constraints; a RetrieverException is reported as it is.
            RetrieverException retrieverException = null;
            if (!(exc instanceof RetrieverException)) {
                retrieverException = new RetrieverException("AsynchronousRetrievalStrategy for Retriever "+retriever.getId()+" failed",exc,desc,constraints);
            }
            else {
                retrieverException = (RetrieverException)exc;
            }
                // there should be exactly one exception...
            retrievalEvent.addException(retrieverException);
            // On failure, the same event that announced the start, now holding the exception, goes
            // to each listener's commandCompleted.
            Iterator i = getNotificationListeners().iterator();
            while(i.hasNext()){
                ((CommandNotificationListener)(i.next())).commandCompleted(retrievalEvent);
            }
        }
    }
}
