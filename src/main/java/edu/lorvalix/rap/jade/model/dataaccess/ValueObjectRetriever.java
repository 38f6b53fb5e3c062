package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.util.transfer.CopySettings;

/**
 * ValueObjectRetriever is the base-class for retrievers that cache value
 * objects.
 */
public abstract class ValueObjectRetriever extends RetrieverImpl
{
    /**
     * Null until setCache() is called.
     */
    private DataLayer _cache = null;

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
     */
    public Object copy(CopySettings settings) throws Exception
    {
        return (ValueObjectRetriever) super.copy(settings);
    }

    /**
     * Returns the vo cache for the refiner. Its possible setCache() was never
     * called on this refiner, in which case this will return null.
     * 
     * @return the refiner's value-cache, or null
     */
    public DataLayer getCache()
    {
        return _cache;
    }

    /**
     * Sets the refiner's value-cache. As part of this, this object "registers"
     * itself with the cache as a view-client.
     * 
     * @param cache
     *            the refiner's value-cache.
     */
    public void setCache(DataLayer cache)
    {
        // The cache must not be null, since registration dereferences it right after assignment.
        _cache = cache;
        // Registration makes this retriever a view client of the cache.
        _cache.registerViewClient(this);
    }
}
