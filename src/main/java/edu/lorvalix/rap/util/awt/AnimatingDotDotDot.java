/*
 * Runs as a thread body that adds one dot to a message every 500 ms and passes each version to the
 * client. The loop polls the volatile flag that stop() sets.
 */
package edu.lorvalix.rap.util.awt;

/**
 * Repeatedly appends dots to a base message and reports it to the client.
 */
public class AnimatingDotDotDot implements Runnable {
    
    private IAnimatingDotDotDot client = null;

    private String baseMsg = "";

    private volatile boolean stop = false;

    private int maxStringLength = 80;

    /**
     * @param msg 
     * @param client 
     */
    public AnimatingDotDotDot(String msg, IAnimatingDotDotDot client) {
        baseMsg = msg;
        this.client = client;
    }
    
    public void run() {
        String tmpMsg = baseMsg.toString();
        while(!stop) {
            tmpMsg = tmpMsg + ".";
            // Once the message is longer than maxStringLength, it restarts from the bare base
            // message. With the default of 80, a 78-character base is reported at 79 and 80
            // characters, then as the bare 78-character base again.
            if(tmpMsg.length()>maxStringLength) {
                tmpMsg = baseMsg.toString();
            }
            client.setAnimatingDotDotDotStatus(tmpMsg);
            if(stop) return;
            try {Thread.sleep(500);} catch(Throwable t) {}
            if(stop) return;
        }
        try {Thread.sleep(100);} catch(Throwable t) {}
    }

    /**
     * @param max 
     */
    public void setMaxStringLength(int max) {
        maxStringLength = max;
    }

    public void stop() {
        stop = true;
    }

}
