package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.didss.DsMsgNoPartException;
import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * MDV server version of a didss ReplyMsg.
 *
 */

public class CompileTimeListReplyMsg
       extends ReplyMsg
       implements Serializable
{
    /**
     * Create a ReplyMsg from a serialized input stream.
     *
     * @param inputStream       input stream connected to a DsServer
     * @exception IOException   I/O error reading or writing to server
     */
    
    public CompileTimeListReplyMsg(CSerializableInputStream inputStream)
	   throws IOException
    {
	// All parts are parsed by ReplyMsg. This class only adds typed accessors for the time-list
	// parts.
	super(inputStream);
    }
    
    
    /**
     * Create a ReplyMsg from a didss message.
     *
     * @param reply_msg       input didss message
     * @exception IOException   I/O error reading or writing to server
     */
    
    public CompileTimeListReplyMsg(DsMessage reply_msg)
	   throws IOException
    {
	super(reply_msg);
    }


    /**
     * Get the VALID_TIME_LIST_PART from the Reply.
     *
     * @return a Vector (of Dates) containing the valid time list in UTC 
     * @exception DsMsgNoPartException  thrown if part is not found
     */

    // return the one valid time list part in this reply

    public Vector getValidTimeList() throws DsMsgNoPartException
    {
        // check if the part exists.  If it doesn't, throw an exception

        if (partExists(MdvMsg.VALID_TIME_LIST_PART) != true)
        {
            // The exception names the part constant rather than the numeric type. The existence
            // check guarantees getTimeList never sees an empty enumeration.
            throw new DsMsgNoPartException("MdvMsg.VALID_TIME_LIST_PART");
        }

        // get the part and return it
	
        return getTimeList(MdvMsg.VALID_TIME_LIST_PART);
    }
    
    /**
     * Get the GEN_TIME_LIST_PART from the Reply.
     *
     * @return a Vector (of Dates) containing the gen time list in UTC 
     * @exception DsMsgNoPartException  thrown if part is not found
     */

    // return the one gen time list part in this reply

    public Vector getGenTimeList() throws DsMsgNoPartException
    {
        // check if the part exists.  If it doesn't, throw an exception

        if (partExists(MdvMsg.GEN_TIME_LIST_PART) != true)
        {
            // Same guard for the gen time list, part type 50810.
            throw new DsMsgNoPartException("MdvMsg.GEN_TIME_LIST_PART");
        }

        // get the part and return it
	
        return getTimeList(MdvMsg.GEN_TIME_LIST_PART);
    }
    
    /**
     * Get the FORECAST_TIME_LIST_PART from the Reply.
     *
     * @return a Vector (of Dates) containing the forecast time list in UTC 
     * @exception DsMsgNoPartException  thrown if part is not found
     */

    // return the one forecast time list part in this reply

    public Vector getForecastTimeList() throws DsMsgNoPartException
    {
        // check if the part exists.  If it doesn't, throw an exception

        if (partExists(MdvMsg.FORECAST_TIME_LIST_PART) != true)
        {
            // Only the first forecast part is returned here. Use getForecastTimeLists when the
            // reply holds several.
            throw new DsMsgNoPartException("MdvMsg.FORECAST_TIME_LIST_PART");
        }

        // get the part and return it
	
        return getTimeList(MdvMsg.FORECAST_TIME_LIST_PART);
    }
   
    /**
     * Get the FORECAST_TIME_LIST_PART(s) from the Reply.
     *
     * @return a array of Vectors (of Dates) containing the forecast time lists in UTC,
     * one for each forecast time list part.
     * @exception DsMsgNoPartException  thrown if part is not found
     */

    // return a list for each forecast time list part in this reply

    public Vector[] getForecastTimeLists() throws DsMsgNoPartException
    {
        // check if the part exists.  If it doesn't, throw an exception

        if (partExists(MdvMsg.FORECAST_TIME_LIST_PART) != true)
        {
            // Because of this check, the returned array always has at least one element.
            throw new DsMsgNoPartException("MdvMsg.FORECAST_TIME_LIST_PART");
        }

        List<Vector> timeLists = new ArrayList<Vector>();
        // get the parts 
        
	Enumeration enumeration = getPartsByType(MdvMsg.FORECAST_TIME_LIST_PART);
	// The array order follows the order in which getPartsByType enumerates the parts of type
	// 50820.
	while (enumeration.hasMoreElements())
	{
	    // get the next part
	
	    DsMsgPart msg_part = (DsMsgPart)enumeration.nextElement();
	
	    // create an instance of the part and cast it to the part class
	
	    TimeListPart timeListPart = new TimeListPart(msg_part);
            timeLists.add(timeListPart.getTimes());
	}
        
        // A zero-length array argument makes toArray allocate an array of exactly
        // timeLists.size().
        Vector toReturn[] = timeLists.toArray(new Vector[0]);

        return toReturn;
    }

    
    /**
     * Get the first time list part with the given part id from the Reply. 
     *
     * @param partID - the partID of the part we want to get
     * @return a Vector (of Dates) containing the time list in UTC 
     */
    // return the time list part with the specified part id 
    private Vector getTimeList(int partID)
    {
        // get the part
	
	Enumeration enumeration = getPartsByType(partID);
	// There is no hasMoreElements check, so callers must confirm the part exists first. Only the
	// first part of this type is read.
	DsMsgPart msg_part = (DsMsgPart)enumeration.nextElement();
	
	// create an intance of a TimeListPart from the DsMsgPart and retun the Vector of Dates it contains
	
	TimeListPart timeListPart = new TimeListPart(msg_part);
        // Later parts with the same ID are ignored.
        return timeListPart.getTimes();
    }

}
