/*
 * Keeps a process-wide registry that maps string ids to JAM objects, reached through the lazily
 * created singleton from getJAMLocator(). The map and the multiple-JAM flag are static, so every
 * caller shares one registry. addJAM registers a JAM. getJAM looks one up by id, or with a null id
 * returns the sole registered JAM. removeJAM deregisters. Lookups and removals of unknown ids
 * throw rather than return null.
 */
package edu.lorvalix.rap.jade.appcore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class JAMLocator
{
    private static final Logger _log = Logger.getLogger(JAM.class.getName());
    
    public static final String JAM_ID = "JAM_ID";
    
    private static JAMLocator _instance = null;

    /**
     * Checked by addJAM: while false, a second registration is refused whatever id it uses.
     */
    private static boolean _allowMultipleJAMs = false;
    
    private static Map _jams = new HashMap(); 
    
    private JAMLocator(){}
    
    public static synchronized JAMLocator getJAMLocator()
    {
        if( _instance == null )
            _instance = new JAMLocator();
            
        return _instance;
    }
    
    public synchronized static void setAllowMultipleJAMs(boolean multiple)
    {
        _allowMultipleJAMs = multiple;
    }
    
    /**
     * Return the number of JAMs registered with the JAM Locator.
     */
    public int getJAMCount()
    {
        synchronized( _jams )
        {
            return _jams.size();
        }
    }
    
    public synchronized void addJAM(JAM jam, String id) throws Exception
    {
        // The count check runs before the duplicate-id check, so with the flag off a second add
        // fails with this message even when its id is new.
        if( _jams.size() > 0 && !_allowMultipleJAMs )
            throw new Exception("Trying to register more than one JAM with " +
                                "the JAMLocator though allowMultipleJAMs is " +
                                "false!");
        
        if( _jams.containsKey(id) )
            throw new Exception("Trying to register JAM with JAMLocator " +
            "using id \"" + id + ",\" which is already assigned");
        
        _jams.put(id, jam);
    }
    
    public synchronized JAM getJAM(String id)
    {
        JAM jam = null;
        
        if( id != null )
        {
            jam = (JAM)_jams.get(id);
        }
        else
        {
            // A null id means the default JAM, which exists only when exactly one is registered;
            // zero, or two or more, throw an Error.
            if( _jams.size() != 1 )
                throw new Error("Trying to retreive default JAM from " +
                    "JAMLocator, when " + _jams.size() + " JAMs are " +
                    "registered with it!");
            
            jam = (JAM)_jams.values().iterator().next();
        }
        
        if( jam == null )
        {
            // Lists the known ids for the message, each followed by a comma, so ids a and b give
            // "a,b," in whatever order the HashMap yields.
            String keys = "";
            for( Iterator iter = _jams.keySet().iterator(); iter.hasNext(); )
                keys += iter.next() + ",";
            throw new Error("Could not find a JAM in JAMLocator.getJAM " +
                            "(id=\"" + id + "\",available=\"" + keys + "\")");
        }
            
        return jam;
    }
    
    public synchronized JAM removeJAM(String id) throws Exception
    {
        JAM removedJam = (JAM)_jams.remove(id);
        
        if( null == removedJam )
            throw new IllegalArgumentException(
                "Could not deregister JAM with id \"" + id +
                ",\" from JAMLocator. Not found!"                
                );
                
        return removedJam;
    }
    
    public synchronized String dump()
    {
        StringBuffer output = new StringBuffer(toString());
        
        output.append(", with the following JAMs:\n  ");
        for( Iterator iter = _jams.keySet().iterator(); iter.hasNext(); )
            output.append(iter.next() + "\n  ");
        
        return output.toString(); 
    }
}
