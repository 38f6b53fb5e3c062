package edu.lorvalix.rap.util118;

/**
 * The *_MAX widths are the fixed byte sizes of string fields, which ProcmapInfo passes to
 * readString. Request codes run from REQUEST_FIRST to REQUEST_LAST (400..404), so a new code means
 * moving REQUEST_LAST. The intervals are in seconds.
 */
public abstract class Procmap
{
    /**
     * Maximum process name length.
     */
    public final static int NAME_MAX = 64;

    /**
     * Maximum user name length.
     */
    public final static int USER_MAX = 32;

    /**
     * Maximum host name length.
     */
    public final static int HOST_MAX = 64;
    
    /**
     * Maximum relay hosts list length.
     */
    public final static int RELAY_HOSTS_MAX = 512;
    
    /**
     * Maximum instance name length.
     */
    public final static int INSTANCE_MAX = 64;

    /**
     * Maximum status length.
     */
    public final static int STATUS_MAX = 256;

    /**
     * Recommended maximum interval between registering (s).
     */
    public final static int REGISTER_INTERVAL = 60;

    /**
     * Recommended interval between purges (s).
     */
    public final static int PURGE_INTERVAL = 600;

    // Codes for process management messages.

    /**
     * First process management request code.
     */
    public final static int REQUEST_FIRST = 400;

    /**
     * Register with process mapper.
     */
    public final static int REGISTER      = 400;

    /**
     * Get info on a process currently in the map.
     */
    public final static int GET_INFO      = 401;
    
    /**
     * Reply to host info request.
     */
    public final static int REPLY         = 402;

    /**
     * Unregister with process mapper.
     */
    public final static int UNREGISTER      = 403;

     /**
     * Get the relay hosts from a node.
     */
    public final static int GET_RELAY_INFO   = 404;
    
    /**
     * Last process management request code.
     */
    public final static int REQUEST_LAST  = 404;

    /**
     * Success.
     */
    public final static int STATUS_OK = 0;
}
