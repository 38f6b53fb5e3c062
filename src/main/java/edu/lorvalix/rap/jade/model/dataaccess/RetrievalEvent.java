package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.controller.command.CommandNotificationEvent;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RetrievalEvent is an event that is used by Retriever to notify
 * listeners that a CommandExecutable has assembled data according to criteria
 * that they specified in the event.
 *
 */
public class RetrievalEvent extends CommandNotificationEvent {
    private DataDesc _dataSetDesc;
    private List _constraints;
    private ValueObject _data;
    private Retriever _retriever;
    /**
     * One shared placeholder used as the source when no command is given. getCommand recognises it
     * by identity.
     */
    private static final JadeCommand NULL_CMD = new NullJadeCommand();

    /**
     * Constructs a RetrievalEvent with the specified data
     *
     * @param retriever the Retriever that generated this event
     * @param desc the DataDesc for the ValueObject
     * @param constraintValues the constraints that the data represents
     */
    public RetrievalEvent(Retriever retriever, DataDesc desc,
                          List constraintValues) {
        // Passing NULL_CMD gives the superclass a non-null command source.
        this(NULL_CMD, retriever, desc, constraintValues, null);
    }

    /**
     * Constructs a RetrievalEvent with the specified data.
     *
     * @param retriever the Retriever that generated this event
     * @param desc the DataDesc for the ValueObject
     * @param constraintValues the constraints that the data represents
     * @param data the ValueObject retrieved
     */
    public RetrievalEvent(Retriever retriever, DataDesc desc,
                          List constraintValues, ValueObject data) {
        this(NULL_CMD, retriever, desc, constraintValues, data
            );
    }

    /**
     * Constructs a RetrievalEvent with the specified command and data.
     *
     * @param retrievalCommand the CommandExecutable that executed this event
     * @param retriever the Retriever that generated this event
     * @param desc the DataDesc for the ValueObject
     * @param constraintValues the constraints that the data represents
     * @param data the ValueObject retrieved
     */
    public RetrievalEvent(JadeCommand retrievalCommand, Retriever retriever,
                          DataDesc desc,
                          List constraintValues,
                          ValueObject data) {
        // The four-argument constructor does the validation. Data is attached only afterwards.
        this(retrievalCommand, retriever, desc, constraintValues);
        setData(data);
    }

    /**
    * Constructs a RetrievalEvent with the specified command and no data.
             *
             * @param retrievalCommand the CommandExecutable that executed this event
             * @param retriever the Retriever that generated this event
             * @param desc the DataDesc for the ValueObject
             * @param constraintValues the constraints that the data represents
             */
    public RetrievalEvent(JadeCommand retrievalCommand, Retriever retriever,
                          DataDesc desc,
                          List constraintValues) {
        super(retrievalCommand);
        // Checked after the superclass constructor has run. Both are required, and constraints and
        // data may be null.
        if (desc == null || retriever == null) {
            throw new NullPointerException(
                "Cannot add a null retriever or desc to RetrievalEvent");
        }
        _retriever = retriever;
        _dataSetDesc = desc;
        // Null becomes an empty list. A given list is kept by reference, so later changes by the
        // caller show through getConstraints.
        if (constraintValues == null) {
            _constraints = new ArrayList();
        }
        else {
            _constraints = constraintValues;
        }
    }

    protected JadeCommand getCommand() {
        // Events built without a real command report none.
        if (getSource() == NULL_CMD) {
            return null;
        }
        else {
            return super.getCommand();
        }
    }

    public boolean isCommandCancelled() {
        // Without a real command an event is never cancelled.
        if (getCommand() == null) {
            return false;
        }
        else {
            return super.isCommandCancelled();
        }
    }

    /**
     * Returns a List of the Retriever constraint information that
     * generated this event
     *
     */
    public List getConstraints() {
        // Read-only view over the stored list. Callers cannot modify it, but changes to the
        // backing list still appear.
        return Collections.unmodifiableList(_constraints);
    }

    /**
     * Retrieve any data associated with this event
     *
     */
    public ValueObject getData() {
        return _data;
    }

    /**
     * Returns the DataDesc that was used by the Retriever to
     * determine the ValueObject
     *
     */
    public DataDesc getDataDesc() {
        return _dataSetDesc;
    }

    /**
     * Retrieves a reference to the Retriever that
     * generated this event
     *
     */
    public Retriever getRetriever() {
        return _retriever;
    }

    /**
     * Sets the new ValueObject for this event
     *
     */
    public void setData(ValueObject obj) {
        _data = obj;
    }

    /**
     *  NullJadeCommand is a JadeCommand that does nothing when executed. It is
     *  used by the constructors of RetrievalEvent to avoid a null pointer
     *  exception later on by providing a Jade Command if one is not provided
     *  to the constructor
     */
    private static class NullJadeCommand extends JadeCommand {
        public void execute() {
        }
    }

}
