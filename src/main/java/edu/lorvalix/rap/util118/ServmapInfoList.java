/*
 * Collects ServmapInfo entries from a servmap reply and searches them. The socket load methods
 * take the host and port from arguments or from system properties, open a socket, send a default
 * ServmapRequest, then read the reply from the same socket. The stream load reads a header, then a
 * ServmapReply whose count sets how many entries are read.
 */
package edu.lorvalix.rap.util118;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

public class ServmapInfoList
{
    /**
     * Raw Vector holding ServmapInfo objects in the order they arrived.
     */
    private Vector _list;

    public ServmapInfoList()
    {
        _list = new Vector();
    }

    public void load()
         throws UnknownHostException, IOException
    {
        // Uses the rap.util118.servmap_host property with surrounding whitespace trimmed, or
        // localhost if the property is not set.
        String host =
            System.getProperty( "rap.util118.servmap_host", "localhost" ).trim();
        // Integer.getInteger returns 5432 when the property is missing or does not parse as an
        // integer.
        int port = Integer.getInteger( "rap.util118.servmap_port", 5432 ).intValue();
        load( host, port );
    }

    public void load( String host )
        throws UnknownHostException, IOException
    {
        int port = Integer.getInteger( "rap.util118.servmap_port", 5432 ).intValue();
        load( host, port );
    }

    /**
     * The finally block closes the socket whether the exchange succeeds or throws.
     */
    public void load( String host, int port )
        throws UnknownHostException, IOException
    {
        Socket servmap_socket = null;

        try {
            // Connect to servmap socket
            servmap_socket = new Socket( host, port );

            // Construct Servmap request datagram
            ServmapRequest request = new ServmapRequest();

            // Send request to servmap
            CSerializableOutputStream output_stream =
                new CSerializableOutputStream( servmap_socket.getOutputStream() );
            // The request is built with the no-argument constructor, so its type, subtype,
            // instance and directory are all empty strings.
            request.send( output_stream );

            // Read response from servmap into ServmapReply
            CSerializableInputStream input_stream =
                new CSerializableInputStream( servmap_socket.getInputStream() );
            load( input_stream );
        } finally {
            // Close socket
            if( servmap_socket != null )
                servmap_socket.close();
        }
    }

    /**
     * Appends to the existing list and never clears it, so a second load keeps the first load's
     * entries. Call removeAllElements before reloading.
     */
    public void load( CSerializableInputStream input_stream )
        throws IOException
    {
        int i;
        new SkuHeader( input_stream ); // skip the reply header
        ServmapReply reply = new ServmapReply( input_stream );

        for ( i = 0; i < reply.getNServers(); i++ )
        {
            ServmapInfo info = new ServmapInfo( input_stream );
            _list.addElement( info );
        }
    }

    public void removeAllElements()
    {
        _list.removeAllElements();
    }

    /**
     * Linear scan that returns the first entry whose type, subtype and instance all match by
     * equals. Passing null for any argument never matches, so the result is null.
     */
    public ServmapInfo findServer( String type, String subtype, String instance )
    {
        ServmapInfo info;

        // Search for this type
        Enumeration list_enum = _list.elements();
        while( list_enum.hasMoreElements() )
        {
            info = (ServmapInfo)list_enum.nextElement();

            if( info.getType().equals( type ) &&
                info.getSubtype().equals( subtype ) &&
                info.getInstance().equals( instance ) )
            {
                return info;
            }
        }

        // no server found matching the parameters
        return null;
    }

    public int getNServers()
    {
        return _list.size();
    }
}
