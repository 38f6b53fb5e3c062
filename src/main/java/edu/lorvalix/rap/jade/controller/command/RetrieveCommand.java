package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrievalEvent;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Asynchronous retrieval of data
 */
public class RetrieveCommand 
extends AsynchJadeCommand {
    private static final Logger _log = Logger.getLogger( RetrieveCommand.class.getName() );
    
    private Retriever _retriever;
    private DataDesc  _desc;
    private Map       _constraints;
    private RetrievalEvent _retrievalEvent;
    
    /**
     * Constructs a RetrieveCommand with the specified retriever and DataDesc
     * 
     * @param retriever the Retriever to execute
     * @param desc the DataDesc to retrieve
     * @param constraints A Map of the passed constraints
     * @param notificationCmd the NotificationCommand to emit upon completion
     */
    public RetrieveCommand( Retriever        retriever, 
                            DataDesc         desc, 
                            Map constraints,
                            NotificationCommand notificationCmd ) {
        super( notificationCmd );
        
        _retriever = retriever;
        _desc = desc;
        _constraints = constraints;
        
        // constraints must be non-null because its values are read here. The event gets a copy of
        // the values, so later map changes are not seen by the event, while retrieve() still uses
        // the live map.
        _retrievalEvent = new RetrievalEvent( this, _retriever, _desc, 
                                              new ArrayList( _constraints.values() ) );
        // The event is attached now, so listeners receive this same object, with its data filled
        // in by executeNow().
        this.getNotificationCommand().setNotificationEvent( _retrievalEvent );
    }
    
    /**
     * Accessor for getting the DataDesc associated with this RetrieveCommand
     * 
     * @return the DataDesc
     */
    public DataDesc getDataDesc() {
        return _desc;
    }
    
    public Map getConstraints() {
        return _constraints;
    }
    /**
     * @see edu.lorvalix.rap.jade.controller.command.AsynchJadeCommand#executeNow()
     */
    public void executeNow() 
    throws Exception {
        // If retrieve throws, setData is skipped and the event keeps no retrieved data.
        ValueObject valueObject = _retriever.retrieve( _desc,  _constraints );

        // hand the retrieved data to the event sent to the listeners
        _retrievalEvent.setData( valueObject );      
    }
}
