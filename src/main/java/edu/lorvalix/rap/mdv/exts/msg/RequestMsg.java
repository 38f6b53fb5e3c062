package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
    Defines an MDV message that provides options for returning
    Mdv volume data.
**/
public class RequestMsg extends MdvMsg implements Serializable
{

/////////////////////////////////////////////////////
// CONSTRUCTORS
/////////////////////////////////////////////////////
/**
     Constructs RequestMsg object with the given message subtype.
     @param msg_subtype integer type of message.
**/
public RequestMsg(int msg_subtype)
{
    // Every request gets message type 10000 and category 8389423. Subclasses pick the subtype; for
    // example, ReadVsectRequestMsg passes 27120.
    super(MdvMsg.REQUEST_MESSAGE_TYPE, msg_subtype);
    setCategory(8389423);
}

/**
     Construct RequestMsg object from a CSerializInputStream.

     @roseuml:associates CSerializableInputStream

     @param stream stream being read from.
     @exception java.io.IOException
**/
public RequestMsg(CSerializableInputStream stream) throws IOException
{
    super(stream);
}

/////////////////////////////////////////////////////
// MODIFIER METHODS
/////////////////////////////////////////////////////

/**
     Add a READ_LATEST_VALID_MOD_TIME_PART part to indicate that the request
     should be limited to the latest valid file based on mod time.
**/
public void addReadLatestValidModTimePart(Date latest_time)
{
    // Each call adds one more part. Nothing here checks for an earlier part of the same type.
    ReadLatestValidModTimePart latest_time_part = new ReadLatestValidModTimePart(latest_time);
    addPart(latest_time_part);
}

public void addReadFormatPart(String format)
{
    ReadFormatPart readFormatPart = new ReadFormatPart(format);
    addPart(readFormatPart);
}

} // RequestMsg
