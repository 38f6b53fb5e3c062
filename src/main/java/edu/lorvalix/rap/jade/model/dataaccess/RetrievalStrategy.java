package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.command.CommandNotificationListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * RetrievalStrategy encapsulates the strategy for retrieving data using a
 * retriever.
 */
public abstract class RetrievalStrategy extends JadeXMLizableImpl {
    /**
     * This string is the XML element name returned by getXMLElementName. Changing its spelling
     * changes the element written.
     */
    public static final String RETRIEVAL_STRATEGY_ELEMENT = "RetrievalSrategy";

    /**
     * Copy-on-write set: adding the same listener twice has no effect. Iterating sees a snapshot,
     * so listeners may be added or removed during notification.
     */
    private Set<CommandNotificationListener> _notificationListeners = new CopyOnWriteArraySet<CommandNotificationListener>();

    /**
     * Add a CommandNotificationListener that will be notified of changes to
     * retrieval execution such as start retrieval and retrieval complete events.
     */
    public void addNotificationListener(CommandNotificationListener listener) {
        // The set is copied on every add and remove, which suits a small, rarely changed listener
        // set.
        _notificationListeners.add(listener);
    }

    /**
     * Returns the listeners that have been set on this as a Set.
     * @return the Set of CommandNotificationListeners
     */
    public Set<CommandNotificationListener> getNotificationListeners() {
        // Returns the live set, not a copy. Changes through it affect this strategy.
        return _notificationListeners;
    }

    /**
     * Removes a CommandNotificationListener from this so it will no longer be
     * notified of retrieval execution events.
     */
    public boolean removeNotificationListener(CommandNotificationListener listener) {
        // True only if the listener was registered.
        return _notificationListeners.remove(listener);
    }

    /**
     * Clears all CommandNotificationListeners from this.
     */
    public void removeAllNotificationListeners() {
        _notificationListeners.clear();
    }


    /**
     * Returns RETRIEVAL_STRATEGY_ELEMENT as the XML element name.
     * @return the XML element name as a String
     */
    public String getXMLElementName() {
        return RetrievalStrategy.RETRIEVAL_STRATEGY_ELEMENT;
    }

    /**
     * Subclasses should implement this to cause a retriever to execute
     * a retrieval with the supplied DataDesc and Map of constraints.
     *
     * @param retriever the Retriever that is executing the retrieval
     * @param desc the DataDesc to retrieve on
     * @param constraints the Map of constraints
     */
    public abstract void executeRetrieval(Retriever retriever, DataDesc desc,
        Map constraints);
}
