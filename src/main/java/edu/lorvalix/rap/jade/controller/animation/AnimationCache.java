/*
 * Caches objects per animation frame. It keeps an array with one slot per frame, and each slot
 * holds a map from a caller's key to that caller's object for the frame; the map is created the
 * first time something is added to that frame. The array starts empty, so setCacheSize must be
 * called before anything can be stored. Adds and lookups check the frame bounds and log a warning
 * instead of failing. frameMove hands a whole frame's map from one cache to another.
 */
package edu.lorvalix.rap.jade.controller.animation;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class encapsulates all the work necessary to cache
 * objects.  The caller only needs to pass in a frame
 * number to which a client associated object is being cached.
 * It also performs some convenience functions.
 */
public class AnimationCache
{
    private static final Logger _log = Logger.getLogger( AnimationCache.class.getName() );

    /**
     * Indexed by frame number. A null slot means nothing has been cached for that frame yet.
     */
    private HashMap[] _frameEntries;

    public AnimationCache()
    {
        _frameEntries = new HashMap[0];
    }//AnimationCache()

    public void addToCache( int frameNumber, Object clientKey, Object cacheObject )
    {
        // Out-of-range frames are logged and ignored, so an add made before setCacheSize stores
        // nothing.
        if ( frameNumber < 0 || frameNumber >= _frameEntries.length )
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "Cannot AnimationCache.addToCache() for frameNumber = " + frameNumber + " because the _frameEntries.length = " + _frameEntries.length );
            return;
        }//if
        else if ( _frameEntries[frameNumber] == null )
        {
            _frameEntries[frameNumber] = new HashMap();
        }//if

        _frameEntries[frameNumber].put( clientKey, cacheObject );
    }//addToCache( int, Object, Object )

    public void clear()
    {
        for ( int i = 0; i < _frameEntries.length; i++ )
        {
            _frameEntries[i] = null;
        }
        System.gc();
    }//clear()

    public void clear( Object clientKey )
    {
        for ( int i = 0; i < _frameEntries.length; i++ )
        {
            if ( _frameEntries[i] != null )
            {
                // This maps the key to null instead of removing it, so hasCachedObject still
                // returns true for that key afterwards while getCachedObject returns null.
                _frameEntries[i].put( clientKey, null );
            }
        }
        System.gc();
    }//clear( Object )

    public List getAllCachedObjects( Object clientKey )
    {
        List retList = new ArrayList();
        Object cachedObject = null;
        Map frameEntryMap = null;

        for ( int i = 0; i < _frameEntries.length; i++ )
        {
            frameEntryMap = _frameEntries[i]; 
            if ( null != frameEntryMap )
            {
                cachedObject = frameEntryMap.get( clientKey );
                // Null values, including keys cleared by clear(Object), are skipped, so the list
                // holds at most one object per frame, in frame order.
                if ( null != cachedObject )
                {
                    retList.add( cachedObject );
                }
            }
        }

        return retList;
    }//getAllCachedObjects( Object )

    public boolean hasCachedObject( int frameNumber, Object clientKey )
    {
        // There is no bounds check here, so a frame number outside 0 to getCacheSize()-1 throws
        // ArrayIndexOutOfBoundsException from the array access.
        HashMap map = _frameEntries[frameNumber];

        if ( map == null )
        {
            return false;
        }
        else
        {
            Set keySet = map.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext())
            {
                Object curKey = iter.next();
                if ( curKey.equals( clientKey ) )
                {
                    return true;
                }//if
            }
            return false;
        }
    }

    public Object getCachedObject( int frameNumber, Object clientKey )
    {
        if ( frameNumber < 0 || frameNumber >= _frameEntries.length )
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "Cannot AnimationCache.getCachedObject() for frameNumber = " + frameNumber + " because the _frameEntries.length = " + _frameEntries.length );
            return null;
        }//if

        HashMap map = _frameEntries[frameNumber];

        if ( map == null )
        {
            return null;
        }
        else
        {
            return map.get( clientKey );
        }
    }//getCachedObject( int, Object )

    public void frameMove( AnimationCache sourceCache, int sourceFrameNumber, int destFrameNumber )
    {
        // Only the upper bounds are tested. For example, moving into frame 5 of a 3-frame cache
        // throws here, while a negative frame number fails on the array access below.
        if ( ( sourceFrameNumber >= sourceCache.getCacheSize() ) ||
             ( destFrameNumber >= this.getCacheSize() ) )
        {
            throw new ArrayIndexOutOfBoundsException( "Cannot move frame #" + sourceFrameNumber + " from AnimationCache " + sourceCache + " to frame #" + destFrameNumber + " in AnimationCache " + this + "!" );
        }
        // The destination's previous map is replaced, and clearing the source slot leaves the
        // moved map held by only this cache.
        _frameEntries[destFrameNumber] = sourceCache._frameEntries[sourceFrameNumber];
        sourceCache._frameEntries[sourceFrameNumber] = null;
    }//frameMove( AnimationCache, int, int )

    public int getCacheSize()
    {
        return _frameEntries.length;
    }

    public void setCacheSize( int numFrames )
    {
        // This creates a fresh array of nulls, so every previously cached object is dropped, not
        // copied across.
        _frameEntries = new HashMap[numFrames];
    }//setCacheSize( int )
}//class
