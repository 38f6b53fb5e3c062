package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.unit.Unit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Utility class for common methods that create and/or set status messages
 * for mdv data.  Also has methods to set the the "server not available"
 * and "data not available" messages.
 */
public class MdvStatusUtil
{  
  /**
   *  Logger for this class.
   */
  private static final Logger _log = Logger.getLogger(MdvStatusUtil.class.getName());
  
  /**
   * Adds the altitude information to the status object.
   * @param vo
   * @param status
   * @param altitude The altitude, rounded for display.
   * @param altitudeUnits May be null.  If it is null then the units are shown as "Unknown".
   */
  public static void setAltitudeStatus( MdvVO vo, Status status, double altitude, Unit altitudeUnits )
  {
    // hide the altitude if this is a 2D field.
    // Only field 0 is checked.
    if( vo.getMdvFile().getMasterHdr().getNFields() > 0 )
    {
      // Only field 0 decides: a field with dimension below 3 gets no altitude message. A file with
      // no fields skips this test and still gets one.
      int dataDimension = vo.getMdvFile().getField( 0 ).getFieldHeader().getDataDimension();
      
      if( dataDimension < 3 )
        return; 
    }
    
    status.getStatusMessages();
    
    String roundAltitude = Rounding.toSizedString( altitude, 3, false );
    String altitudeUnitsString = (altitudeUnits != null)? altitudeUnits.getName() : "Unknown";
    StatusMessage altMsg = new StatusMessage( ResourcePool.GENERAL, 
        "at altitude " + roundAltitude + " (" + altitudeUnitsString +")", "", StatusCode.OK );
    
    status.addStatusMessage( altMsg );
  }
  
  /**
   * Only altitudeRange[0] and [1] are read, so the array needs at least two entries. altitudeUnits
   * must not be null because its name is read. For example, {1.2, 5.7} gives "Alt: 1 to 6", and
   * {9.6, 10.4} rounds both ends to 10 and gives "Alt: 10".
   */
  public static void setAltitudeRangeStatus( Status status, double[] altitudeRange, Unit altitudeUnits )
  {
    // rather than show 10 to 10 just show 10.
    
    long minAlt = Math.round( altitudeRange[0] );
    long maxAlt = Math.round( altitudeRange[1] );
    
    String range = (minAlt == maxAlt)? minAlt + "" : minAlt +" to " + maxAlt; 
    status.addStatusMessage( new StatusMessage( ResourcePool.GENERAL,
                                                "Alt: " + range + " " + altitudeUnits.getName(),
                                                "",
                                                StatusCode.OK ));
  } 
  
  /**
   * 
   * Adds valid at and generated at to the given status object.
   * @param jamID The id of the jam which will be used to determine the time zone.
   * @param status The status that will get modified.
   * @param mdvDesc The dataDesc containing temporal information about the data collection..
   * @param mdvVO The mdv value object which contains the actual mdv Mdv
   * object so that the data collection type can be determined.
   * The master mdv header is looked at to make this determination.
   * @return The original status object with modified valid at and generated at messages.
   */
  public static Status setValidAtStatus(String jamID, Status status, MdvTemporalDataDesc mdvDesc, MdvVO mdvVO )
  {
    // A missing VO, file or master header leaves this false, so the generated-at message is still
    // added.
    boolean isMeasuredData = false;
    
    if( mdvVO != null && mdvVO.getMdvFile() != null && 
        mdvVO.getMasterHeader() != null)
    {
      // data collection type 0 is measured data.
      isMeasuredData = mdvVO.getMasterHeader().getDataCollectionType() == Mdv.DATA_MEASURED;
    }
    
    // Setup generated at status information.
    if( !isMeasuredData )
    {
      if( mdvDesc.isForecast() )
      {
        // Forecast, add generated at: xx hr fcst 
        
        String genAtString;
        int fcstSecs = mdvDesc.getFcstLeadSecs();
        
        // The largest whole unit wins: 7200 gives "2 hr fcst", 5400 gives "90 min fcst", and 90
        // gives "90 sec fcst". A lead of 0 gives "0 hr fcst".
        if( fcstSecs % 3600 == 0 ) //divides evenly into hours so convert to hours
        {
          genAtString = "" + fcstSecs / 3600 +" hr fcst"; 
        }
        else if( fcstSecs % 60 == 0 ) // Divides into minutes
        {
          genAtString = "" + fcstSecs / 60 +" min fcst"; 
        }
        else
        {
          genAtString = "" + fcstSecs  +" sec fcst";
        }
        
        status.addStatusMessage( new StatusMessage( ResourcePool.GENERATED_AT, 
                                                    genAtString, 
                                                    "", 
                                                    StatusCode.OK ));
      }
      else
      {
        // Not a forecast, add generated_at: Analysis
        status.addStatusMessage( new StatusMessage( ResourcePool.GENERATED_AT, 
                                                    "Analysis",
                                                    "", 
                                                    StatusCode.OK ));
      }
    }

    // Set up the valid at message in the status.
    
    // determine the time zone to use.
    // Use UTC by default and over ride if we can determine the actual timezone being used.
    TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
    TimeZone timeZone = utcTimeZone;
    // Any failure to find the display zone keeps UTC.
    try 
    {
      JAM theJam = JAMLocator.getJAMLocator().getJAM( jamID );
      
      if( theJam != null && theJam.getTimeZoneManager() != null && 
          theJam.getTimeZoneManager().getDisplayTimeZone() != null &&
          theJam.getTimeZoneManager().getDisplayTimeZone().getTimeZone() != null )
      {
        timeZone = theJam.getTimeZoneManager().getDisplayTimeZone().getTimeZone();
      }
    }
    catch( Exception e )
    {
      // It's ok to give up on determining the local timezone to use.
    }

    String validAtString = null;
    SimpleDateFormat format = null;
    // genCal only decides whether the valid time falls on the hour in the chosen zone. Any zone
    // with the same rules as UTC, such as GMT, uses the Z patterns.
    Calendar genCal = Calendar.getInstance( timeZone, Locale.US );
    genCal.setTime( mdvDesc.getValidTime() );
    
    // If using UTC time then format the time zone as Z.
    // If not using UTC then format the timezone as EST or whatever.
    if( timeZone.hasSameRules( utcTimeZone) )
    {
      // Leave out the minutes on the hour.
      if( genCal.get( Calendar.MINUTE ) == 0 && genCal.get( Calendar.SECOND ) == 0 )
      {
        // The hour-only pattern needs both minutes and seconds to be zero. For example, 14:00:00
        // shows as 14Z, while 14:00:30 takes the other pattern and shows as 14:00Z.
        format = new SimpleDateFormat( "MM/dd/yy HH'Z'", Locale.US );
      }
      else
      {
        format = new SimpleDateFormat( "MM/dd/yy HH:mm'Z'", Locale.US );
      }
    }
    else
    {
      // Outside UTC the minutes are always shown, followed by the zone's short name.
      format = new SimpleDateFormat( "MM/dd/yy HH:mm z", Locale.US );
    }
    
    // The pattern must format in the same zone genCal used, or the on-the-hour test and the
    // printed hour could disagree.
    format.setTimeZone( timeZone ); 
    validAtString = format.format( mdvDesc.getValidTime() );
       
    status.addStatusMessage( new StatusMessage( ResourcePool.VALID_AT, "Valid at " + validAtString,"", StatusCode.OK ) );

    return status;
  }
  
  /**
   * Clears the status object's existing contents and puts the
   * "server is not available" message in it with an error code.
   */
  public static void setServerNotAvailStatus( String jamID, Status status, String url )
  {
    // A null status is ignored. Clearing first leaves this error as the only message.
    if( status == null )
      return;
    
    status.clear();
    
    status.addStatusMessage( new StatusMessage(ResourcePool.SERVER_NA, 
                                               ResourcePool.getString(jamID, ResourcePool.SERVER_NA),
                                               "",
                                               StatusCode.ERROR ));
  }
  
  /**
   * Clears the status object's existing contents and puts the
   * "Server's reply had an error" message in it with an error code.
   */
  public static void setServerReplyErrorStatus( String jamID, Status status, String url )
  {
    if( status == null )
      return;
    
    status.clear();
    
    status.addStatusMessage( new StatusMessage(ResourcePool.SERVER_REPLY_ERROR, 
                                               ResourcePool.getString(jamID, ResourcePool.SERVER_REPLY_ERROR),
                                               "",
                                               StatusCode.ERROR ));
  }
  
  /**
   * Clears the status object's existing contents and puts the
   * NO_DATA_SETS_FOUND message in it with an warning code.
   */
  public static void setNoDataFoundStatus(String jamID, Status status, String url )
  {
    // Same pattern as the error setters above, but with a WARNING code.
    if( status == null )
      return;
    
    status.clear();
    
    status.addStatusMessage( new StatusMessage(ResourcePool.NO_DATA_SETS_FOUND, 
                                               ResourcePool.getString(jamID, ResourcePool.NO_DATA_SETS_FOUND),
                                               "",
                                               StatusCode.WARNING ));
  }
  
  /**
   * Clears the status object's existing contents and puts the
   * NO_DATA_AVAIL message in it with an warning code.
   */
  public static void setNoDataAvailable(String jamID, Status status, String url )
  {
    if( status == null )
      return;
    
    status.clear();
    
    status.addStatusMessage( new StatusMessage(ResourcePool.NO_DATA_AVAIL, 
                                               ResourcePool.getString(jamID, ResourcePool.NO_DATA_AVAIL),
                                               "",
                                               StatusCode.WARNING ));
  }

}
