package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMsgNoPartException;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.dsserver.Communicator;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Sends SPDB get requests to an SPDB server and reads its replies as SpdbMsg.
 */
public class SpdbCommunicator extends Communicator {

    public SpdbMsg sendSpdbRequest( GetMsg request, DsUrl url ) throws IOException {
        return sendSpdbRequest( request, url, false );
    }

    /**
     * Send the request and return the server's reply.
     *
     * @param disablePartitioning kept for callers; the request always goes out whole
     * @throws IOException if the exchange fails or the reply carries errors
     */
    public SpdbMsg sendSpdbRequest( GetMsg request, DsUrl url, boolean disablePartitioning )
        throws IOException {
        SpdbMsg reply = (SpdbMsg)sendMessage( request, url, false );
        if ( reply.getError() != 0 ) {
            StringBuilder text = new StringBuilder( "SPDB server " + url + " returned an error:" );
            for ( Enumeration e = reply.getErrorStrings(); e.hasMoreElements(); )
                text.append( ' ' ).append( e.nextElement() );
            throw new IOException( text.toString() );
        }
        return reply;
    }

    /**
     * @return the chunks of the reply
     */
    public Vector getData( SpdbMsg reply ) throws DsMsgNoPartException, IOException {
        return reply.getData();
    }

    @Override
    protected DsServerMsg makeMessage( CSerializableInputStream stream ) throws IOException {
        return new SpdbMsg( stream );
    }
}
