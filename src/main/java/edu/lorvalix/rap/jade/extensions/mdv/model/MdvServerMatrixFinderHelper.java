/*
 * Builds the list of data descriptors that an MdvServerMatrixFinder offers. It asks an MDV server
 * for the valid and generation times in the finder's time range and makes one descriptor per valid
 * time. initialize copies the finder's URL, field names, matrix filter, data-driven flag and
 * headers into this helper, and validate reports whether those copies still match the finder.
 * retrieveDataDescs takes a fresh copy, refreshes the finder's matrix through updateMatrix, and
 * returns the finder's current filter applied to that matrix. Server failures set the finder's
 * status and lead to empty or null results rather than thrown exceptions.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsMsgNoPartException;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DescNameFormatter;
import edu.lorvalix.rap.jade.model.dataaccess.MatrixFilter;
import edu.lorvalix.rap.jade.model.dataaccess.MatrixFinderHelper;
import edu.lorvalix.rap.jade.model.dataaccess.MatrixSingleGentimeFilter;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.mdv.exts.msg.CompileTimeListReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.CompileTimeListRequestMsg;
import edu.lorvalix.rap.mdv.exts.msg.FileSearchPart;
import edu.lorvalix.rap.mdv.exts.msg.MdvCommunicator;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsRequestMsg;
import edu.lorvalix.rap.mdv.exts.msg.TimeListOptionsPart;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/////////////////////////////////////////////////////////////////
/**
 * Helper class for MdvServerMatrixFinder objects.
 *
 */
public class MdvServerMatrixFinderHelper extends MatrixFinderHelper {
    
    
    ////////////////////////
    // DATA MEMBERS
    
    // The logger instance used
    private static final Logger _log = Logger.getLogger( MdvServerMatrixFinderHelper.class.getName() );

    /** The url of the mdv server. */
    private DsUrl  _url;
    /** The list of MDV field names. */
    private String[] _mdvFieldNames;
    /** The filter which specifies how to sample the availble data set descs. */
    private MatrixFilter _matrixFilter = null;
    /** Flag to allow data driven properties to be used with MDV server matrix finder */
    private boolean _isDataDriven = false;
    /** Header information for use with data driven properties. */
    private ReadAllHdrsReplyMsg _dataHeaders = null;



    ////////////////////////
    // CONSTRUCTORS
    
    /**
     * Constructor for the given finder.
     *
     */
    public MdvServerMatrixFinderHelper(MdvServerMatrixFinder finder)
    {
        super(finder);
    }

    
    ////////////////////////
    // PUBLIC METHODS

    public void initialize()
    {
        super.initialize();
        MdvServerMatrixFinder finder = (MdvServerMatrixFinder)getFinder();
        
        // The array is cloned, so later changes to the finder's own array don't alter this copy,
        // which validate compares against the finder again.
        this._mdvFieldNames    = finder.getMdvFieldNames().clone();
        // Stored by reference; validate compares it with ==, so any other filter instance counts
        // as a change.
        this._matrixFilter  = finder.getCurrentMatrixFilter();
        this._url        = finder.getURL();
        
        this._isDataDriven  = finder.isDataDriven();
        // May be null; updateMatrix fetches headers only while this stays null and data-driven is
        // on.
        this._dataHeaders   = finder.getDataHdrs();
        
    }

    /**
     * Returns true only when the base check passes and each value copied in initialize still
     * matches the finder: the URL, flag and headers through EqualsUtil.nullEquals, the field names
     * through EqualsUtil.unorderedEquals, and the filter by identity.
     */
    public boolean validate()
    {
        if ( !super.validate() )
            {
                return false;
            }
        MdvServerMatrixFinder finder = (MdvServerMatrixFinder)getFinder();

        return    EqualsUtil.nullEquals( this._url, finder.getURL() )
            && EqualsUtil.unorderedEquals( this._mdvFieldNames, finder.getMdvFieldNames() )
            && this._matrixFilter == finder.getCurrentMatrixFilter()
            && EqualsUtil.nullEquals( this._isDataDriven, finder.isDataDriven() )
            && EqualsUtil.nullEquals( this._dataHeaders, finder.getDataHdrs() );
	}
	
    /**
     * initialize runs first, so the guards and the server request below use the finder's current
     * URL, field names and filter rather than an older copy. The result is empty when the finder
     * ignores loading or its attributes are invalid; otherwise it is whatever the current filter
     * keeps from the finder's matrix.
     */
    public List retrieveDataDescs()
    {
        initialize();
        
        // updateMatrix applies the same two guards and, when they pass, replaces the finder's
        // stored matrix before it is filtered below.
        boolean matrixChanged = updateMatrix();
        
        MdvServerMatrixFinder finder = (MdvServerMatrixFinder)getFinder();
        List dataSets = new LinkedList();

        if ( finder.isIgnoringLoading() )
            {
                _log.log( RapLogLevel.METHOD_DETAIL, 
                          finder.getId() + ": ignoring loading." );
                
                return dataSets;
            }
        if ( !isFinderAttributesValid() )
            {
                _log.log(  RapLogLevel.DVLPR_WARNING, finder.getId() + 
                              ": Invalid attributes found in getAvailDataDescs(). " +
                              "Returning empty list of mdv data set descriptors." );
                return dataSets;
            }

        if ( matrixChanged )
            {
                // The filter, not this helper, decides which of the matrix descriptors are
                // returned.
                List filteredDescs = 
                    finder.getCurrentMatrixFilter().filterDescs( finder.getDataDescMatrix() );
                return filteredDescs;
            }
    
        List filteredDescs = 
            finder.getCurrentMatrixFilter().filterDescs( finder.getDataDescMatrix() );
        return filteredDescs;
    }
    
    /**
     * Replaces the finder's matrix with one descriptor per valid time that the server returns for
     * _timeRange. It returns true whenever it gets past the two guards, even when the server
     * failed or found no times, and in that case the stored matrix can be empty.
     */
    private boolean updateMatrix()
    {
        MdvServerMatrixFinder finder = (MdvServerMatrixFinder)getFinder();
        List dataSets = new LinkedList();

        if ( finder.isIgnoringLoading() )
            {
                _log.log( RapLogLevel.METHOD_DETAIL, 
                          finder.getId() + ": ignoring loading." );
                
                return false;
            }
        if ( !isFinderAttributesValid() )
            {
                _log.log(  RapLogLevel.DVLPR_WARNING, finder.getId() + 
                              ": Invalid attributes found in getAvailDataDescs(). " +
                              "Returning empty list of mdv data set descriptors." );
                return false;
            }


        // Both lists start empty, so with a null reply the loop below builds nothing, yet the
        // finder's matrix is still overwritten with an empty list.
        List timeList = new ArrayList();
        List genTimeList = new ArrayList();
 
        // Time list mode 6 is requested from the server.
        CompileTimeListReplyMsg reply = getTimeListReply( TimeListOptionsPart.TIME_LIST_VALID_MULT_GEN,
                                                          _timeRange, null );
		
        // A null reply means getTimeListReply has already set the server-error status.
        if ( reply != null )
            {
                try {
                    timeList = reply.getValidTimeList();
                    genTimeList = reply.getGenTimeList();
                    // No valid times gives no-data status; any times clear the earlier status
                    // messages.
                    if ( timeList.size() == 0 )
                        {
                            MdvStatusUtil.setNoDataFoundStatus( finder.getJAMId(),
                                                                finder.getStatus(), "" );
                        }
                    else
                        {
                            finder.getStatus().clear();
                        }		
                }
                catch (DsMsgNoPartException ex) {
                    ex.printStackTrace();
                    // If getGenTimeList is the call that failed, timeList already holds the valid
                    // times, and descriptors are still built below, just without generation times.
                    MdvStatusUtil.setNoDataFoundStatus( finder.getJAMId(),
                                                        finder.getStatus(), "" );
                }
            }



        // Headers are fetched from the first valid time only while none are cached. The result is
        // stored on the finder, so the next initialize copies it back instead of asking the server
        // again.
        if ( _isDataDriven && _dataHeaders == null && !timeList.isEmpty() )
            {
                try {
                    _dataHeaders = getDataHdrs( (Date)timeList.get(0) );
                    ((MdvServerMatrixFinder)getFinder()).setDataHdrs( _dataHeaders );
                }
                catch ( Exception e ) {
                    // The failure is only logged; descriptors are still built, with null headers.
                    _log.warning( "Could not get data headers for MDV dataset: " + _url + 
                                  "  Native vertical coordinate system unknown and " +
                                  "DataDrivenProperties may fail." );
                }
            }

  
  
        // Use the time list and field names to build a data desc for each
        // valid time and store them as the finder's matrix.
        for( int i = 0; i < timeList.size(); i++ )
            {
                Date thisTime = (Date)timeList.get( i );

                // A generation time is used only when the gen list reaches this index and its
                // value is not the epoch, so a zero time means none. Example: valid times [t0, t1]
                // with gen times [g0, epoch] give descriptors (t0, g0) and (t1, null).
                Date thisGenTime = null;
                if ( genTimeList.size() > i 
                     && ((Date)genTimeList.get( i )).getTime() != 0 )
                    {
                        thisGenTime = (Date)genTimeList.get( i );
                    }
                    
                DataDesc mdvDesc = makeAndFormatDesc( thisTime, thisGenTime, _mdvFieldNames,
                                                      _dataHeaders,
                                                      finder.getNameFormatter(),
                                                      _url );
                dataSets.add( mdvDesc );
            }

        // The finder holds the matrix; retrieveDataDescs filters it from there.
        finder.setDataDescMatrix( dataSets );
        return true;
    }


    /**
     * Sends a CompileTimeListRequestMsg for the given mode and range to the dataset URL and
     * returns the parsed reply. It returns null after setting server-error status and logging when
     * the request, parsing or the reply's error code fails.
     */
    private CompileTimeListReplyMsg getTimeListReply( int mdvTimeListMode,
                                                      JadeTimeRange range,
                                                      Date genTime )
    {
        MdvServerMatrixFinder finder = (MdvServerMatrixFinder)getFinder();
        if ( genTime == null )
            {
                genTime = JAMLocator.getJAMLocator().getJAM( getFinder().getJAMId() )
                    .getTimeManager().getDate();
            }
        
		CompileTimeListRequestMsg req = null;
        req = new CompileTimeListRequestMsg( _url.toString(), mdvTimeListMode,
                                             range.getStartTime(), range.getEndTime(),
                                             new Date( 0 ) );
        CSerializableInputStream inStream = null;
        CompileTimeListReplyMsg reply = null;

        try
            {
                MdvCommunicator comm = new MdvCommunicator();
                DsServerMsg msg = null;
                // The finder's read and connect timeouts are passed only when both are configured;
                // otherwise requestData is called without timeouts.
                if ( finder.hasAConfiguredReadTimeout() &&
                     finder.hasAConfiguredConnectTimeout() )
                    {
                        msg = comm.requestData( _url, req, finder.getReadTimeout(),
                                                finder.getConnectTimeout(), false );
                    }
                else
                    {
                        msg = comm.requestData( _url, req, false );
                    }
                
                reply = new CompileTimeListReplyMsg(msg);

                // A non-zero error code is turned into an exception, so the catch below handles it
                // the same way as a connection failure.
                if ( reply.getError() != 0 )
                    {
                        reply.print(System.out);
                		
                        throw new Exception( "Server reply had an error in " +
                                             "MdvServerMatrixFinder.getTimeList(): " +
                                             "DataReplyMsg error number: " + reply.getError() );
                    }
            }
        catch ( final Throwable t )
            {
                // Because Throwable is caught, any failure, runtime errors included, ends here
                // with server-error status and a null return.
                MdvStatusUtil.setServerReplyErrorStatus( finder.getJAMId(),
                                                         finder.getStatus(), "" );
                _log.log(  RapLogLevel.DVLPR_WARNING, "The MdvServerMatrixFinder whose id = " +
                              finder.getId() + " could not connect to serverUrl = " + _url );
				
                LoggerUtils.logStackTrace( _log, t );
                return null;
			
            }
        finally
            {
                // Close the input stream.
                if ( null != inStream ) 
                    {
                        try
                            {
                                inStream.close();
                            }
                        catch ( final IOException ioe )
                            {
                                _log.log( RapLogLevel.METHOD_BOUNDARY, 
                                          "Failed to close inStream: " + ioe );
                            }
                    }
            }

        return reply;
    }


    /**
     * Returns the valid times of a time-list reply as a list of Date, setting no-data status when
     * there are none and clearing the status otherwise. A null reply gives an empty list.
     */
    private List getTimeList( int mdvTimeListMode, JadeTimeRange range, Date genTime )
    {
        MdvServerMatrixFinder finder = (MdvServerMatrixFinder)getFinder();
		
        CompileTimeListReplyMsg reply = getTimeListReply(mdvTimeListMode, range, genTime);

        if ( reply == null )
            {
                return new ArrayList();
            }
		
        List dates = new LinkedList();

        if ( range == null )
            {
                return dates;
            }

        Vector timeList = new Vector();
		
        try
            {
                timeList = reply.getValidTimeList();

                // Convert from Vector of Date objects to List of Date objects.
                Enumeration elems = timeList.elements();
                // Copies each Date from the server's Vector into the LinkedList that is returned.
                while ( elems.hasMoreElements() )
                    {
                        Date thisTime = (Date)elems.nextElement();
                        dates.add( thisTime );
                    }

                if ( dates.size() == 0 )
                    {
                        MdvStatusUtil.setNoDataFoundStatus( finder.getJAMId(),
                                                            finder.getStatus(), "" );
                    }
                else
                    if ( finder.getStatus() != null )
                        {
                            finder.getStatus().clear();
                        }
				
            }
        catch ( final Throwable t )
            {
                // After a failure here the Vector held at that point is returned instead of the
                // partly filled list.
                MdvStatusUtil.setServerReplyErrorStatus( finder.getJAMId(),
                                                         finder.getStatus(), "" );
                _log.log(  RapLogLevel.DVLPR_WARNING, "The MdvServerMatrixFinder whose id = " +
                              finder.getId() + " could not connect to serverUrl = " + _url );
				
                LoggerUtils.logStackTrace( _log, t );
                return timeList;
			
            }


        return dates;
    }
	
	
    /**
     * Requests all MDV headers for the dataset found with FileSearchPart.READ_CLOSEST_MODE around
     * the given time. It returns null for the epoch time, on any failure, or when the reply
     * carries an error code.
     */
    private ReadAllHdrsReplyMsg getDataHdrs( Date time )
    {
        // No headers are requested for a zero time.
        if ( time.getTime() == 0 )
            {
                return null;
            }
        
        MdvServerMatrixFinder finder = (MdvServerMatrixFinder)getFinder();
		
		ReadAllHdrsRequestMsg req = null;
        req = new ReadAllHdrsRequestMsg( _url.toString(), FileSearchPart.READ_CLOSEST_MODE, 3600, time, 0 );
        CSerializableInputStream inStream = null;
        ReadAllHdrsReplyMsg reply = null;

        try
            {
                MdvCommunicator comm = new MdvCommunicator();
                DsServerMsg msg = null;
                if ( finder.hasAConfiguredReadTimeout() &&
                     finder.hasAConfiguredConnectTimeout() )
                    {
                        msg = comm.requestData( _url, req, finder.getReadTimeout(),
                                                finder.getConnectTimeout(), false );
                    }
                else
                    {
                        msg = comm.requestData( _url, req, false );
                    }
                
                reply = new ReadAllHdrsReplyMsg(msg);

                // As in getTimeListReply, a reply error becomes an exception, so the catch below
                // returns null.
                if ( reply.getError() != 0 )
                    {
                        reply.print(System.out);
                		
                        throw new Exception( "Server reply had an error in " +
                                             "MdvServerMatrixFinder.getTimeList(): " +
                                             "DataReplyMsg error number: " + reply.getError() );
                    }
            }
        catch ( final Throwable t )
            {
                // Unlike getTimeListReply, this path sets no finder status and logs no stack
                // trace.
                _log.log(  RapLogLevel.DVLPR_WARNING, "Failed to retrieve MDV headers for finder: " +
                              finder.getId() + " because could not connect to serverUrl = " + _url );
				
                return null;
			
            }
        finally
            {
                // Close the input stream.
                if ( null != inStream ) 
                    {
                        try
                            {
                                inStream.close();
                            }
                        catch ( final IOException ioe )
                            {
                                _log.log( RapLogLevel.METHOD_BOUNDARY, 
                                          "Failed to close inStream: " + ioe );
                            }
                    }
            }

        return reply;
    }

    
    /**
     * Checks that required attributes are non-null.
     * @return boolean that indicates the validity of the attributes of this object. 
     */
    protected boolean isFinderAttributesValid()
    {
        // Only worry about a valid genTime if the filter being applied requires one. 
        boolean genTimeValid = true;
        // _matrixFilter comes from the last initialize and is dereferenced below, so it must be
        // non-null by then.
        MdvServerMatrixFinder finder = (MdvServerMatrixFinder)getFinder();
        
        if ( ( _matrixFilter.getFilterName() 
               == MatrixSingleGentimeFilter.getFilterId() ) ) {
           genTimeValid = ( finder.getGenTime() != null );
        }
    
        // All three must hold: a single-gentime filter on a finder with no gen time makes the
        // finder invalid, and retrieveDataDescs then returns an empty list.
        return ( _url != null && _mdvFieldNames != null && genTimeValid );
    }

    /**
     * Builds an MdvTemporalDataDescImpl for one pair of valid and generation times, carrying the
     * field names, headers, URL and the finder's URL-log-info flag. The formatter, when there is
     * one, then sets the descriptor's name.
     */
    protected DataDesc makeAndFormatDesc( Date validTime, Date genTime,
                                          String[] mdvFieldNames,
                                          ReadAllHdrsReplyMsg dataHdrs,
                                          DescNameFormatter formatter, DsUrl url )
    {
        MdvServerMatrixFinder finder = (MdvServerMatrixFinder)getFinder();
        
        MdvDataDesc desc = 
            new MdvTemporalDataDescImpl( validTime, genTime, mdvFieldNames,
                                         dataHdrs, url, finder.isUsingUrlLogInfo() );

        if ( formatter != null )
            {
                formatter.formatDescName( desc );
            }

        return desc;
    }


       

}   // End class.
