package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.datatype.FlightCategory;
import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.datatype.StationCloudConditionImpl;
import edu.lorvalix.rap.datatype.StationImpl;
import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.datatype.TafForecastImpl;
import edu.lorvalix.rap.datatype.TafImpl;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.taf.TafsVO;
import edu.lorvalix.rap.spdb.Chunk;
import edu.lorvalix.rap.spdb.msg.GetMsg;
import edu.lorvalix.rap.spdbFormats.TafReport;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SpdbTafRetriever extends SpdbRetrieverImpl {
  /*----------------------- Variables and Constants -----------------------*/

  private static Logger _log =
    Logger.getLogger(SpdbMetarRetriever.class.getName());
  
  /**
   * When false, values stay in the parser's units (km and km/h).
   */
  private boolean _useStandardUnits = false;

  /*-------------------------- Public Methods ----------------------------*/
  
  public void setUseStandardUnits(boolean useStandardUnits) {
    _useStandardUnits = useStandardUnits;
  }

  /*-------------------------- Overrides/Implements ---------------------------*/

  public Object copy(CopySettings settings) throws Exception{
    return ((SpdbTafRetriever)super.copy( settings));
  }
  
  protected ValueObject makeValueObject(DataDesc desc, List reports) {
    TafsVO vo = new TafsVO(desc, reports);
    return(vo);
  }
  
  protected List getData(Map constraints, GetMsg request, DsUrl url, String stationName)
                  throws IOException, DsUrlInvalidException {
    List chunks = super.getData(constraints, request, url, stationName);
    List<Taf> tafs = convertChunksToTafs(chunks);
    return(tafs);
  }
  
  protected List<Taf> convertChunksToTafs(List chunks) throws IOException {
    // A null list is logged and yields an empty list rather than an exception.
    if (null == chunks) {
      _log.log(RapLogLevel.DVLPR_WARNING, 
               "Cannot convert null List of chunks in SpdbTafRetriever.convertChunksToTafs()");
      return(new ArrayList<Taf>());
    }
    
    List tafs = new ArrayList(chunks.size());
    DataInputStream stream = null;
    
    Iterator iter = chunks.iterator();
    while (iter.hasNext()) {

      Chunk curChunk = (Chunk)iter.next();
      
      // The data may end with a null character, so replace it with a space
      //   before the data goes into the TafReport object.
      byte[] data = curChunk.getData();
      // Assumes the chunk holds at least one byte. This edits the array returned by getData(), and
      // the stream below calls getData() again, so it reads the edited bytes only if that is the
      // same array.
      if (data[data.length - 1] == 0x0) data[data.length - 1] = 0x20;
      
      stream = new DataInputStream(new ByteArrayInputStream(curChunk.getData()));
      TafReport curReport = new TafReport(stream);
      if (null != stream) {
        try {
          stream.close();
        } catch (IOException ioe) { /* log and move on */
          _log.log(RapLogLevel.METHOD_BOUNDARY, "Failed to close inStream: " + ioe);
        }
      }
      
      Taf taf = convertReportToTaf(curReport);
      if (null != taf) tafs.add(taf);
    }

    return(tafs);
  }

  protected Taf convertReportToTaf(TafReport report) {
    
    TafImpl taf = new TafImpl();
    
    StationImpl station = new StationImpl(report.getStationId(), 
                                          (float)report.getLatitude(), 
                                          (float)report.getLongitude());
    station.setElevation((float)report.getElevation());
    taf.setStation(station);
    taf.setBulletinTime(report.getIssueTime());
    // Bulletin time and issue time are both taken from the report's issue time.
    taf.setIssueTime(report.getIssueTime());
    taf.setRawText(report.getText());
    taf.setValidTimeRange(new TimeRange(report.getValidTime(), report.getExpireTime()));
    
    List<TafForecast> forecasts = new ArrayList<TafForecast>();
    float visibility;
    float windspeed;
    float windgust;
    float ceiling;
    for (TafReport.Period period : report.getPeriods()) {
      TafForecastImpl forecast = 
        new TafForecastImpl(new TimeRange(period.getStartTime(), period.getEndTime()));

      forecast.setProbability((short)(int)period.getProbPercent());
      forecast.setRawText(period.getText());
      forecast.setStation(station);
      
      // Jni values are in km, this is correct as long as TafForecast values are miles.
      visibility = (float)period.getVisibility();
      // Jni values are in km/h, this is correct as long as TafForecast values are knots.
      windspeed = (float)period.getWindSpeed();
      // Jni values are in km/h, this is correct as long as TafForecast values are knots.
      windgust = (float)period.getWindGust();
      // Jni values are in km, this is correct as long as TafForecast values are feet.
      ceiling = (float)period.getCeiling();
      
      if (_useStandardUnits) {
        // Math.round returns whole numbers, so converted values are integral. Example: 10 km
        // becomes round(6.2137) = 6 miles, 37 km/h becomes round(19.98) = 20 knots, and a 0.3 km
        // ceiling becomes round(984.25) = 984 feet.
        visibility = Math.round(visibility * 0.62137);
        windspeed = Math.round(windspeed / 1.851957143);
        windgust = Math.round(windgust / 1.851957143);
        ceiling = Math.round(ceiling * 3280.84);
      }
      
      // A parser visibility of exactly 9.999 is passed through unchanged even when standard units
      // are on.
      forecast.setVisibility(period.getVisibility() == 9.999 ? 9.999f : visibility);
      // This is overwritten with 0 below when the wind is variable.
      forecast.setWindDirection((float)period.getWindDir());
      forecast.setWindSpeed(windspeed);
      forecast.setWindGust(windgust);
      forecast.setCeiling(ceiling);
      // Wind direction is not provided for "variable" winds.
      if (period.isWindDirVrb()) forecast.setWindDirection(0.0f);

      // Uses the ceiling in feet and the visibility in miles, whatever _useStandardUnits is.
      forecast.setFlightCategory(FlightCategory.calcFlightCategory(
          _useStandardUnits ? ceiling : ceiling * 3280.84f,
          _useStandardUnits ? visibility : visibility * 0.62137f));
      
      // Period types other than these four leave the forecast type unset.
      switch(period.getType()) {
        case PERIOD_BECMG:
          forecast.setType(TafForecast.Type.BECMG);
          // Hour period of time in which the changes are expected to occur.
          forecast.setTimeBecoming((int)(period.getEndTime().getTime() / 1000));
          break;
        case PERIOD_FROM:
          forecast.setType(TafForecast.Type.FM);
          break;
        case PERIOD_PROB:
          forecast.setType(TafForecast.Type.PROB);
          break;
        case PERIOD_TEMPO:
          forecast.setType(TafForecast.Type.TEMPO);
          break;
          
      }

      StringBuilder wxTypes = new StringBuilder();
      for (String wx : period.getWxtypes()) {
        // Each weather type is followed by a space, which leaves a trailing space. No types give
        // an empty string.
        wxTypes.append(wx + " ");
      }
      forecast.setWeatherString(wxTypes.toString());
      
      List<StationCloudCondition> conditions = new ArrayList<StationCloudCondition>();
      for (TafReport.Period.Layer layer : period.getLayers()) {
        StationCloudConditionImpl condition = new StationCloudConditionImpl();
        // Converts km to feet, from the native layer height which is returned in km
        //   from the taf jni parser.
        condition.setBase((int)Math.round(layer.getHeight() * 1000 / .3048));
        StationCloudCondition.CloudCoverageType type = StationCloudCondition.CloudCoverageType.CLR;
        // Coverage fractions map as follows: 1.0 or more is OVC, from 0.75 BKN, from 0.50 SCT,
        // from 0.25 FEW, and below 0.25 CLR.
        if (layer.getCloudCover() >= 1.0){
          type = StationCloudCondition.CloudCoverageType.OVC;
        } else if (layer.getCloudCover() >= 0.75){
          type = StationCloudCondition.CloudCoverageType.BKN;
        } else if (layer.getCloudCover() >= 0.50){
          type = StationCloudCondition.CloudCoverageType.SCT;
        } else if (layer.getCloudCover() >= 0.25){
          type = StationCloudCondition.CloudCoverageType.FEW;
        }
        condition.setType(type);
        conditions.add(condition);
      }
      
      // Without parsed layers, fall back to clear sky markers in the raw text.
      if (conditions.size() == 0) {
        // CLR is checked before SKC, so text containing both yields a single CLR condition.
        if (period.getText().contains("CLR")) {
          conditions.add(new StationCloudConditionImpl(
                               StationCloudCondition.CloudCoverageType.parse("CLR"), null));  
        } else if (period.getText().contains("SKC")) {
          conditions.add(new StationCloudConditionImpl(
                               StationCloudCondition.CloudCoverageType.parse("SKC"), null));  
        }
      }
      
      forecast.setCloudConditions(conditions);
      forecasts.add(forecast);
    }
    
    taf.setForecasts(forecasts);
    
    return(taf);
  }

}
