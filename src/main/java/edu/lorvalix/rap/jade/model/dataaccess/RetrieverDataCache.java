package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.List;
import java.util.Map;

/**
 * A RetrieverDataCache is supposed to screen and cache any data requested
 * through any Retriever objects that look up to it. Not yet implemented.
 */
public class RetrieverDataCache {
    private int _timeoutMillis;
    private CacheScrubber _cacheCleaner;
    private Map _cache;

    private class CacheScrubber implements Runnable {
        /**
         * Empty: running it has no effect on the cache.
         */
        public void run() {
            // Concept: remove references in cache that point to random
            // objects; those which have been garbage collected and clean out
            // any zombie cached objects
        }
    }

   /**
    * Set the timeout in milliseconds for queries
    *
    */
   public void setCacheTimeout(int timeoutMillis) {
   }

    /**
     * Put the DataDesc, constraints, and retrieved data in this cache
     * Possible implementation:
     * alias DataDesc & constraints as ID
     * increase the reference counter of an object by 1 (The object in this case
     * being the DataDesc & constraints)
     * Create a WeakReference to that object and save a hard reference to the
     * object
     *
     */
    public void put(DataDesc d, List constraints, Object data) {
    }

    /**
    * Get the data associated with this DataDesc and constraints
    * Possible implementation:
    *  1. Check to see if we have result previously stored in cache
    *    2. If not, create a query with a new DataDesc holding the constraints, quering
    *    on the server, and caching the resut
    *    3. Return the matching data, if any.
    *
    */
   public Object get(DataDesc d, List constraints) {
       // Always null. put stores nothing, so every lookup is a miss and callers must retrieve the
       // data themselves.
       return null;
   }

    /**
    * Remove the cached DataDesc. Since we're using reference counters, this
    * should only decrease the reference count by one, marking the object for
    * removal with the hope that our CacheScrubber will fire and allow the
    * object to be garbage collected.
    *
    */
   private void remove(DataDesc d, List constraints) {
   }
}
