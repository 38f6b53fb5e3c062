package edu.lorvalix.rap.util.time;

import java.io.IOException;

/**
 * Registers one process instance with a procmap server. Each register call sends the given
 * status through util118.ProcmapRegister with the next sequence number.
 */
public class ProcmapRegister {

    private String _host;
    private int _port;
    private String _processName;
    private String _instanceName;
    private int _seqNum = 0;

    public ProcmapRegister(String host, int port, String processName, String instanceName) {
        _host = host;
        _port = port;
        _processName = processName;
        _instanceName = instanceName;
    }

    public synchronized void register(String status) throws IOException {
        edu.lorvalix.rap.util118.ProcmapRegister.register(_host, _port, _seqNum++,
                _processName, _instanceName, System.getProperty("user.name"), status);
    }
}
