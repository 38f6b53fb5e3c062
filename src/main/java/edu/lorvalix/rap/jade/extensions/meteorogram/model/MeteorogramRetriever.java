package edu.lorvalix.rap.jade.extensions.meteorogram.model;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbDataLayer;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbMetarRetriever;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbServerUrlFinder;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbTafRetriever;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbUtils;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalUrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.model.metar.MetarsVO;
import edu.lorvalix.rap.jade.model.taf.TafsVO;
import edu.lorvalix.rap.jade.util.JadeTimeRange;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * MeteorogramRetriever retrieves the METARs and the TAF for a station within
 * configured time ranges around the currently selected time, and combines
 * them into a MeteorogramVO.
 */
public class MeteorogramRetriever extends RetrieverImpl
{

  ////////////////////////////////////////////////////////////////////////////
  // Data Members
  ////////////////////////////////////////////////////////////////////////////
  private static Logger _log =
    Logger.getLogger(MeteorogramRetriever.class.getName());

  private MetarsDataLayer _metarDataLayer;

  private SpdbDataLayer _tafDataLayer;

  private TimeController _timeController;

  /**
   * The time range of METARs (relative to the selected time) to include in a
   * MeteorogramVO.
   * 
   * index 0: Number of ms before the selected time.
   * 
   * index 1: Number of ms after the selected time.
   */
  private long[] _metarTimeRange;

  /**
   * The time range of TAFs (relative to the selected time) to include in a
   * MeteorogramVO.
   * 
   * index 0: Number of ms before the selected time. index 1: Number of ms after
   * the selected time.
   */
  private long[] _tafTimeRange;

  ////////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////////
  public MeteorogramRetriever()
  {
    super();
  }

  ////////////////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////////////////
  public ValueObject retrieve(DataDesc dataDesc, Map c)
      throws RetrieverException
  {
    // Any other DataDesc gives null rather than an exception. Retrieval also needs the time
    // controller, both data layers and both time ranges to have been set first.
    if (!(dataDesc instanceof TemporalUrlDataDesc))
    {
      _log.warning("MeteorogramRetriever.retrieve received a DataDesc that was not of type TemporalUrlDataDesc.");
      return null;
    }

    //
    // Get the selected time from the TimeController, and retrieve the TAFs and
    // METARs in ranges defined for TAFs and METARs, relative to the selected
    // time.
    //
    TemporalUrlDataDesc meteorogramDesc = (TemporalUrlDataDesc) dataDesc;
    JadeTimeRange selectedTimeRange;
    JadeTimeRange newTimeRange;
    String station;
    int datatype;

    // Both windows are offsets from the start of the selected range, never its end. For example, a
    // start of 12:00 and a METAR range of {3600000, 1800000} give 11:00 to 12:30.
    selectedTimeRange = _timeController.getCurrentTimeRange();
    
    newTimeRange =
      new JadeTimeRange(
        new Date(selectedTimeRange.getStartTime().getTime() - _metarTimeRange[0]),
        new Date(selectedTimeRange.getStartTime().getTime() + _metarTimeRange[1]));
    // The same DataDesc serves both requests. Its time range and URL are overwritten before each
    // retrieve call, so each setter must run before the retrieve it belongs to.
    meteorogramDesc.setTimeRange(newTimeRange);


    SpdbMetarRetriever metarsRetriever =
      (SpdbMetarRetriever) _metarDataLayer.getRetriever();

    // Only the first URL of the layer's finder is used. The casts require an SpdbServerUrlFinder
    // whose URLs are DsUrl objects.
    String metarsUrl =
      ((SpdbServerUrlFinder) _metarDataLayer.getDataDescFinder())
        .getUrls().get(0).toString();
    meteorogramDesc.setUrlString(metarsUrl);

    station = (String) c.get(MeteorogramDataLayer.STATION_STRING_CONSTRAINT);
    // With no station, datatype stays 0 and neither retriever's data types are changed here.
    datatype = 0;
    if (station != null)
    {
      // The station id is hashed into the SPDB data type. The same value then filters both the
      // METARs and the TAFs.
      datatype = SpdbUtils.hash4CharsToInt32(station);
      metarsRetriever.setDataTypes(new int[] { datatype });
    }

    MetarsVO metarVo = (MetarsVO) metarsRetriever.retrieve(meteorogramDesc, c);
    List<Metar> metars = (List<Metar>)metarVo.getValues();


    SpdbTafRetriever tafRetriever =
      (SpdbTafRetriever) _tafDataLayer.getRetriever();
    newTimeRange =
      new JadeTimeRange(
        new Date(selectedTimeRange.getStartTime().getTime() - _tafTimeRange[0]),
        new Date(selectedTimeRange.getStartTime().getTime() + _tafTimeRange[1]));
    meteorogramDesc.setTimeRange(newTimeRange);

    String tafsUrl =
      ((SpdbServerUrlFinder) _tafDataLayer.getDataDescFinder())
        .getUrls().get(0).toString();
    meteorogramDesc.setUrlString(tafsUrl);
    if (station != null)
      tafRetriever.setDataTypes(new int[] { datatype });
    
    TafsVO tafVo = (TafsVO)tafRetriever.retrieve(meteorogramDesc, c);
    List<Taf> tafs = (List<Taf>)tafVo.getValues();

    
    // Null is returned only when both sources came back empty.
    if ((tafs == null || tafs.size() == 0) && 
        (metars == null || metars.size() == 0))
      return null;

    Taf taf = null;
    // Only the first TAF in the list is used; any others are ignored.
    if (tafs != null && tafs.size() > 0)
      taf = tafs.get(0);

    // Set the time range to include the top of the metars time range, and the
    // end of the taf.
    TemporalUrlDataDesc temporalDesc = (TemporalUrlDataDesc) dataDesc;
    // The start is the first METAR's time in the order returned; without METARs it is the start of
    // the TAF's first forecast.
    Date startTime =
      metars != null && metars.size() > 0 ?
        metars.get(0).getObservationTime() : taf.getForecasts().get(0).getValidTimeRange().getStartTime();

    // The end is the TAF's valid end; without a TAF it is the last METAR's time.
    Date endTime =
      tafs != null && tafs.size() > 0 ? 
        taf.getValidTimeRange().getEndTime() : 
        metars.get(metars.size()-1).getObservationTime();
      
    // This replaces the TAF window set above, so the desc now spans the data actually returned.
    temporalDesc.setTimeRange( new JadeTimeRange(startTime, endTime));

    MeteorogramVO rval;
    rval =
      new MeteorogramVO(
        temporalDesc,
        taf,
        metars);

    return rval;
  }

  /**
   * Set the DataLayer which provides access to METARs.
   * 
   * @param layer an MetarsDataLayer which has a SpdbMetarRetriever.
   */
  public void setMetarDataLayer(MetarsDataLayer layer)
  {
    _metarDataLayer = layer;
  }

  /**
   * Set the DataLayer which provides access to TAFs. The DataLayer should have
   * a SpdbTafRetriever.
   * 
   * @param layer the DataLayer for TAFs.
   */
  public void setTafDataLayer(SpdbDataLayer layer)
  {
    _tafDataLayer = layer;
  }

  /**
   * Set the TimeController which controls the currently selected time. This
   * selected time is used as a reference time for computing the time ranges
   * in which this Retriever gets METARs and TAFs.
   * 
   * @param tc the TimeController which controls the currently selected time.
   */
  public void setTimeController(TimeController tc)
  {
    _timeController = tc;
  }

  /**
   * Set the time range of METARs (relative to the selected time) to include
   * in a MeteorogramVO.
   * 
   * index 0: Number of ms before the selected time. index 1: Number of ms after
   * the selected time.
   * 
   * @param start temporal range prior to the time retrieved.
   * @param end temporal range following the time retrieved.
   */
  public void setMetarTimeRange(long start, long end)
  {
    // Both values are taken as positive ms offsets: the first is subtracted from the selected time
    // and the second is added. They are not checked here.
    _metarTimeRange = new long[] { start, end };
  }

  /**
   * Set the time range of TAFs (relative to the selected time) to include in
   * a MeteorogramVO.
   * 
   * index 0: Number of ms before the selected time. index 1: Number of ms after
   * the selected time.
   * 
   * @param start temporal range prior to the time retrieved.
   * @param end temporal range following the time retrieved.
   */
  public void setTafTimeRange(long start, long end)
  {
    _tafTimeRange = new long[] { start, end };
  }
}
