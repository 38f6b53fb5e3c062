package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.dsserver.ClientHostPart;
import edu.lorvalix.rap.dsserver.ClientIPAddressPart;
import edu.lorvalix.rap.dsserver.ClientUserPart;
import edu.lorvalix.rap.dsserver.UrlPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * This implements an MDVX request message that gets a time list from the server.
 *
 */

public class CompileTimeListRequestMsg extends RequestMsg implements Serializable
{
    /**
     * create a time list request given url and TimeList options
     *
     * @param url url of the Mdv data
     * @param time_list_mode time list mode
     * @param start_time start time
     * @param end_time end time
     * @param gen_time gen time
     */

    public CompileTimeListRequestMsg(String url, int time_list_mode, Date start_time, Date end_time,
                                     Date gen_time)
    {
	// call the super class's constuctor, which will set the body type to 27150
	
	super(MdvMsg.COMPILE_TIME_LIST_SUBTYPE);
		
        // construct the URL part
	
        UrlPart url_part = new UrlPart(url);
	
        // add the part
	
        addPart(url_part);
    
        // create a "TimeList" part and add it to the output message
	
        TimeListOptionsPart options_part = new TimeListOptionsPart(time_list_mode, start_time, end_time,
                                                                   gen_time);
	
        // add the part to the message
	
        addPart(options_part);
        
        // The client IP and host parts are optional. If the local host cannot be resolved, both
        // are skipped and only a console line records it.
        try
        {
            // get an InetAddress for this host

            InetAddress thisIp = InetAddress.getLocalHost();

            // create a client ip_address part and add it to the output message

            ClientIPAddressPart ipPart = new ClientIPAddressPart(thisIp.getHostAddress());
            // The IP part always comes before the host part, and both are added together or not at
            // all.
            addPart(ipPart);

            // create a client host part and add it to the output message
    
            ClientHostPart hostPart = new ClientHostPart(thisIp.getHostName());
            // getHostName may fall back to the textual IP when no name is found.
            addPart(hostPart);
        }
        catch (UnknownHostException ex)
        {
            // could not get an InetAddress object for this host
            
            System.out.println("CompileTimeListRequestMsg.ctor: could not get" +
                               " InetAddress: " + ex.getMessage());
        }

        // create a ClientUserPart and add it to the output message

        ClientUserPart userPart = new ClientUserPart(System.getProperty("user.name"));
        // The user part is added whether or not the host lookup succeeded, so it is always the
        // last part.
        addPart(userPart);
    }

    
    /**
     * Create a CompileTimeListRequestMsg from a serialized input stream.
     *
     * @param inputStream       input stream connected to a DsServer
     * @exception IOException   I/O error reading or writing to server
     */
    
    public CompileTimeListRequestMsg(CSerializableInputStream inputStream)
           throws IOException
    {
	// call the super class's constructor
	
	super(inputStream);
    }
    
}
