package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.controller.command.CommandNotificationListener;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.transfer.DeleteableListener;

import java.util.List;
import java.util.Map;

/**
 * Retriever is an interface used to retrieve some ValueObject according to a
 * supplied DataDesc and Map of constraints
 *
 */
public interface Retriever
    extends JadeXMLizable,
            CommandNotificationListener,
            DeleteableListener,
            Copyable {
    /**
     * The name of the Retriever XML Element
     */
    public static final String RETRIEVER_XML_ELEMENT = "Retriever";

    /**
     * Retrieve the ValueObject for this
     * <p>
     * Fetch will occur through an asynchronous call. Registered
     * RetrieverListeners will be notified of the success or failure of the
     * retrieval after it completes or encounters an error.
     * </p>
     * @param desc the DataDesc to retrieve on
     * @param constraints a Map of DataDescConstraintIFs
     */
    public void fetch(DataDesc desc, Map constraints);

    /**
     * Returns the retrieval strategy for this Retriever
     */
    public RetrievalStrategy getRetrievalStrategy();

    /**
     * Set the execution strategy for this Retriever
     */
    public void setRetrievalStrategy(RetrievalStrategy strategy);

    /**
     * Retrieve the ValueObject for this
     * <p>
     * Retrieve will block until the retrieval operation is complete. If errors
     * are encountered during the retrieval, an exception will be thrown.
     * </p>
     * @param desc the DataDesc to retrieve on
     * @param constraints a Map of DataDescConstraintIFs
     */
    public ValueObject retrieve(DataDesc desc, Map constraints) throws
        RetrieverException;

    /**
     * Register a Retriever listener
     */
    public void addRetrieverListener(RetrieverListener listen);

    /**
     * Get a list of the registered Retriever listeners
     */
    public List getRetrieverListeners();

    /**
     * Deregister a Retriever listener
     */
    public boolean removeRetrieverListener(RetrieverListener listen);

    /**
     * Removes all listeners from the listener list
    */
    public void removeAllListeners();

    /**
     * Causes the Retriever to set its status to the supplied Status
     * @param status
     */
    public void setStatus(Status status);

    /**
     * Returns the retriever's status
     * @return status
     */
    public Status getStatus();

    /**
     *  Returns the VOPostProcessor associated with this Retriever
     */
    public VOPostProcessor getVOPostProcessor();

    /**
     * Assigns a VOPostProcessor to this Retriever
     */
    public void setVOPostProcessor(VOPostProcessor processor);
}
