/*
 * Reads the fixed body of a servmap reply: a return code, the number of server records that
 * follow, and 16 padding bytes that are skipped.
 */
package edu.lorvalix.rap.util118;

import java.io.IOException;

public class ServmapReply extends Servmap
{
    private final static int NUM_EXTRA = 16;

    // fields
    private int _returnCode;
    private int _nServers;

    public ServmapReply( final CSerializableInputStream eis )
        throws IOException
    {
        _returnCode = eis.readInt();
        _nServers = eis.readInt();
        for ( int i = 0; i < NUM_EXTRA; i++ ) // discard extra data
            eis.readByte();
    }

    public int getNServers()
    {
        return _nServers;
    }
}
