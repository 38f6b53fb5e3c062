package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * This class encapsulates a file search options didss DsMsgPart with all of
 * the file search data.
 *
 */

public class FileSearchPart extends DsMsgPart implements Serializable
{
    /**
     * Size of this part in bytes.
     */

    private final static int NUM_BYTES = 24;

    /**
     * read flag indicating the path file name should be read (-1)
     */

    public static final int READ_FROM_PATH_MODE = -1;

    /**
     * read mode indicating the final file in the directory should be read (0)
     */

    public static final int READ_LAST_MODE = 0;

    /**
     * read mode indicating the data closest to the specified search time
     * should be read (1)
     */

    public static final int READ_CLOSEST_MODE = 1;

    /**
     * read mode indicating the first data before the specified search time
     * should be read (2)
     */

    public static final int READ_FIRST_BEFORE_MODE = 2;

    /**
     * read mode indicating the first data after the specified search time
     * should be read (3)
     */

    public static final int READ_FIRST_AFTER_MODE = 3;

    /**
     * read mode indicating the best forecast available at the specified search time
     * should be read (4)
     */

    public static final int READ_BEST_FORECAST_MODE = 4;

    /**
     * read mode indicating the specified searchTime should be treated as a
     * generate (5)
     */

    public static final int READ_SPECIFIED_FORECAST_MODE = 5;

    /**
     * file search mode: 0=last file; 1=closest to search time;
     * 2=first before search time; 3=first after search time
     */

    private int _searchMode;

    /**
     * search margin in seconds at which the search will fail and the last
     * file will be read (only for modes 1, 2 and 3)
     */

    private int _searchMargin;

    /**
     * time used for the search (only used for modes 1, 2 and 3)
     */

    private Date _searchTime;

    /**
     * forecast lead time values, for matching files - if searchMode == READ_BEST_FORECAST_MODE
     * this will be the minimimum lead time, otherwise this will be the specific
     * forecast lead time
     */

    private int _forecastLead;

    /**
     * Create a FileSearchPart with given search mode, search margin,
     * search time and forecast lead.
     *
     * @param search_mode     read method: 0=last file; 1=closest to search
     * time; 2=first before search time; 3=first after search time
     * @param search_margin  search margin in seconds at which the search will
     * fail and the last file will be read (used only for modes 1, 2 and 3)
     * @param search_time    time used for the search (only used for modes
     * 1, 2 and 3)
     * @param forecast_lead forecast lead time values, for matching files -
     * if searchMode == READ_BEST_FORECAST_MODE this will be minimum lead time
     */

    public FileSearchPart(int search_mode, int search_margin,
                          Date search_time, int forecast_lead)
    {
        // call the super class's constructor
	
        super(MdvMsg.FILE_SEARCH_PART, 0);

        // save the parameters

        setSearchMode(search_mode);
        // The setters only store values. The search mode is not checked against the READ_*_MODE
        // constants, and the margin is not checked for sign.
        setSearchMargin(search_margin);
        // The search time is stored as given, even for modes where the documentation says it is
        // not used.
        setSearchTime(search_time);
        // The lead is sent for every mode. It is a minimum for READ_BEST_FORECAST_MODE and an
        // exact lead otherwise.
        setForecastLead(forecast_lead);

        // allocate a buffer

        _setLength(NUM_BYTES);
    }


    /**
     * Create a FileSearchPart from a didss DsMsgPart.
     *
     * @param msg_part        input DsMsgPart
     * @exception IllegalArgumentException msg_part is not a FileSearchPart
     */

    public FileSearchPart(DsMsgPart msg_part) throws IllegalArgumentException
    {
        // call the super class's constructor

        super(msg_part);

        // test the data type

        if (msg_part.getDataType() != MdvMsg.FILE_SEARCH_PART)
        {
            // throw an exception

            throw new IllegalArgumentException("msg_part must have data type 50100");
        }

        // initialize the stream from the byte buffer

        CSerializableInputStream stream =
                new CSerializableInputStream(new ByteArrayInputStream(_buf));

        // read the data from the stream and initialize the parameters

        try {
            // Read errors are rethrown as IllegalArgumentException, so no partly read part is
            // returned.
            readBytes(stream);
        } catch (IOException exc) {
            throw new IllegalArgumentException("msg_part buffer could not be read", exc);
        }
    }

    /**
     * Read the bytes for part from a stream and initialize the fields
     *
     * @param inputStream       input stream connected to a DsServer
     * @exception IOException   I/O error reading stream
     */
    protected void readBytes(CSerializableInputStream inputStream)
            throws IOException
    {
        // get the search mode and search margin values

        setSearchMode(inputStream.readInt());
        // The read order must mirror loadBuffer: mode, margin, time, lead, then two spare ints.
        setSearchMargin(inputStream.readInt());

        // get the time

        setSearchTime(inputStream.readUnixDate());

        // get the forecast lead

        setForecastLead(inputStream.readInt());

        // get the dsSpareBytes

        inputStream.readInt();
        // Both spare ints are consumed so that all NUM_BYTES, 24, are read. That is five 4-byte
        // ints plus the date, leaving 4 bytes for the date.
        inputStream.readInt();
    }


    /**
     * Create the message buffer from the data fields in this object.
     * Note: this is invoked internally from the constructor only.
     */

    @Override
    protected void loadBuffer()
    {
        // create the output stream

        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
        // The write order below defines the wire layout. Reordering it breaks readBytes and any
        // peer reading part 50100.
        CSerializableOutputStream stream = new CSerializableOutputStream(b_stream);

        // write the search parameters

        try
        {
            // write the search mode and search margin values

            stream.writeInt(_searchMode);
            // The margin is written as sent, even for modes that ignore it.
            stream.writeInt(_searchMargin);

            // write the search time

            stream.writeUnixDate(_searchTime);

            // write the forecast lead

            stream.writeInt(_forecastLead);

            // write the dsSpareBytes

            stream.writeInt(0);

            // write the dsSpareBytes

            stream.writeInt(0);
        }

        // catch any I/O errors

        catch (IOException exc)
        {
            // On error, _buf holds only the fields written before the failure, which is shorter
            // than NUM_BYTES.
            exc.printStackTrace();
        }

        // return the array of bytes
        
        _buf = b_stream.toByteArray();
    }
    
    
    /**
     * Set the _searchMode field in this part
     *
     * @param search_mode   read mode: 0=last file; 1=closest to search time;
     * 2=first before search time; 3=first after search time
     */
    public void setSearchMode(int search_mode)
    {
        // set the field

        _searchMode = search_mode;
    }

    /**
     * get the _searchMode field from this part
     *
     * @return int search_mode     read method: 0=last file; 1=closest to
     * search time; 2=first before search time; 3=first after search time
     */
    public int getSearchMode()
    {
        // return the field

        return _searchMode;
    }

    /**
     * Set the _searchMargin field in this part
     *
     * @param search_margin    search margin in seconds at which the search
     * will fail and the last file will be read (used only for modes
     * 1, 2 and 3)
     */
    public void setSearchMargin(int search_margin)
    {
        // set the field

        _searchMargin = search_margin;
    }

    /**
     * get the _searchMargin field from this part
     *
     * @return int search_margin   search margin in seconds at which the search
     * will fail and the last file will be read (used only for modes 1, 2 and 3)
     */
    public int getSearchMargin()
    {
        // return the field

        return _searchMargin;
    }

    /**
     * Set the _searchTime field in this part
     *
     * @param search_time   search time (GMT)
     */
    public void setSearchTime(Date search_time)
    {
        // set the field

        _searchTime = search_time;
    }

    /**
     * Get the _searchTime field in this part
     *
     * @return Date search_time   search time (GMT)
     */
    public Date getSearchTime()
    {
        // return the field

        return _searchTime;
    }

    /**
     * set the _forecastLead field in this part
     *
     * @param forecast_lead forecast lead time values, for matching files - if
     * searchMode == READ_BEST_FORECAST_MODE this will be minimum lead time
     */
    public void setForecastLead(int forecast_lead)
    {
        // set the field

        _forecastLead = forecast_lead;
    }

    /**
     * get the _forecastLead field in this part
     *
     * @return int forecast_lead forecast lead time values, for matching files - if
     * searchMode == READ_BEST_FORECAST_MODE this will be minimum lead time
     */
    public int getForecastLead()
    {
        return _forecastLead;
    }
}
