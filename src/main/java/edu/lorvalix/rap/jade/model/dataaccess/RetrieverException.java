package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeException;

import java.util.Map;

/**
 * A RetrieverException is thrown by Retriever retrieve() call in
 * the event that the retrieval cannot complete
 *
 */
public class RetrieverException extends JadeException {

    /**
     * Both are stored exactly as passed. They may be null, and the map is not copied.
     */
    private DataDesc _desc;
    private Map _constraints;

    /**
     * Constructs a RetrieverException with the specified detail message.
     * @param msg the detail message.
     * @param desc the DataDesc that was retrieved that caused this exception
     * @param constraints the Map of constraints passed to the retrieval
     * operation that caused this exception
     */
    public RetrieverException(String msg, DataDesc desc, Map constraints) {
        // Every constructor records the same desc and constraints after the superclass handles the
        // message and cause.
        super(msg);
        _desc = desc;
        _constraints = constraints;
    }

    /**
     * Constructs a RetrieverException with the specified detail message and
     * Java error type.
     * @param msgType the Java type for the cause of this exception,
     * i.e., java.io.IOException
     * @param msg the detail message.
     * @param desc the DataDesc that was retrieved that caused this exception
     * @param constraints the Map of constraints passed to the retrieval
     * operation that caused this exception
     */
    public RetrieverException(String msgType, String msg, DataDesc desc,
                              Map constraints) {
        // msgType is text naming a Java exception type, such as "java.io.IOException". It is not a
        // Class object.
        super(msgType, msg);
        _desc = desc;
        _constraints = constraints;
    }

    /**
     * Constructs a RetrieverException with the specified detail message and
     * cause.
     * @param msg the detail message.
     * @param cause the cause of this exception.
     * @param desc the DataDesc that was retrieved that caused this exception
     * @param constraints the Map of constraints passed to the retrieval
     * operation that caused this exception
     */
    public RetrieverException(String msg, Throwable cause, DataDesc desc,
                              Map constraints) {
        super(msg, cause);
        _desc = desc;
        _constraints = constraints;
    }

    /**
     * Constructs a RetrieverException with the specified detail message, Java
     * error type and cause.
     * @param msgType the Java type for the cause of this exception,
     * i.e., java.io.IOException
     * @param msg the detail message.
     * @param cause the cause of this exception.
     * @param desc the DataDesc that was retrieved that caused this exception
     * @param constraints the Map of constraints passed to the retrieval
     * operation that caused this exception
     */
    public RetrieverException(String msgType, String msg, Throwable cause,
                              DataDesc desc, Map constraints) {
        super(msgType, msg, cause);
        _desc = desc;
        _constraints = constraints;
    }

    /**
     * Returns the constraints passed in to the retriever
     * when the error occurred as a Map
     *
     */
    public Map getConstraints() {
        // Returns the caller's map itself, possibly null. Changes to it after the throw show up
        // here.
        return _constraints;
    }

    /**
     * Returns the DataDesc being processed by the Retriever when
     * the error occurred
     *
     */
    public DataDesc getDataDesc() {
        // May be null if none was passed to the constructor.
        return _desc;
    }

}
