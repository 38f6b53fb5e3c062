package edu.lorvalix.rap.jade.extensions.meteorogram.model;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.datatype.TafForecastImpl;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * MeteorogramVO implements the ValueObject interface for listing METARs and the
 * reports in TAFs which are valid for the time of Metars.
 * 
 *
 */
public class MeteorogramVO extends ValueObjectImpl
{

  ////////////////////////////////////////////////////////////////////////////
  // Nested Classes
  ////////////////////////////////////////////////////////////////////////////

  /**
   * The kind of report held by a Report.
   */
  public enum ReportType {METAR, TAF, FM, BECMG, TEMPO, PROB};

  /**
   * Convenience class to hold one report (from a METAR or TAF) valid for a given
   * start to end time.
   */
  public class Report implements Comparable
  {
    private Date _start;

    private Date _end;

    private ReportType _type;

    private Object _report;

    /**
     * If _type is ReportType.BECMG the _originalReport is the gradual forecast
     * which was interpolated to create _report; if _report is an adjusted
     * TEMPO condition, _originalReport is the "adjustment" forecast which was
     * merged with the prevailing forecast to create _report. Otherwise it is
     * null.
     */
    private TafForecast _originalReport;

    /**
     * The type comes from the class of report. A TafForecast maps to the ReportType of the same
     * name, or to TAF for any other forecast type. Any other object throws.
     */
    private Report(Date start, Date end, Object report)
    {
      _start = start;
      _end = end;
      _report = report;

      if (_report instanceof Metar)
        _type = ReportType.METAR;
      else if (_report instanceof Taf)
        _type = ReportType.TAF;
      else if (_report instanceof TafForecast)
      {
        TafForecast tf = (TafForecast)_report;
        switch(tf.getType())
        {
        case FM:
          _type = ReportType.FM;
          break;
        case BECMG:
          _type = ReportType.BECMG;
          break;
        case TEMPO:
          _type = ReportType.TEMPO;
          break;
        case PROB:
          _type = ReportType.PROB;
          break;
        default:
          _type = ReportType.TAF;
          break;
        }
      }
      else
        throw new IllegalArgumentException(
          "Report constructor expects a report object which is of type "
            + Metar.class.getName() + ", " + Taf.class.getName() + ", or "
            + TafForecast.class.getName());
    }

    /**
     * Get the Date this report is valid, starting. Often this will be the
     * timestamp of the Metar or the start of the validTimeRange of the TAF
     * report in this object.
     * 
     * @return the Date the report is valid, starting.
     */
    public Date getStart()
    {
      return _start;
    }

    /**
     * Set the start time of this timestamp. This is only intended for
     * adjustments based on lining up reports with the start and end time.
     * (The part of the report which starts before the end of the METAR may
     * be deleted, or adjusted to start at the end of the METAR.)
     * @param start
     */
    private void setStart(Date start)
    {
      _start = start;
    }

    /**
     * Get the Date this report is valid, ending. In the case of reports which
     * are followed by a subsequent condition, the end timestamp may be amended
     * to reflect the start time of the subsequent condition.
     * 
     * @return the Date this report is valid, ending.
     */
    public Date getEnd()
    {
      return _end;
    }
    
    /**
     * Set the end time of this timestamp. This is only intended for
     * adjustments based on lining up reports with the start and end time.
     * @param end
     */
    private void setEnd(Date end)
    {
      _end = end;
    }


    /**
     * Get the type of the report--either ReportType.METAR, ReportType.TAF,
     * ReportType.FM, ReportType.BECMG, ReportType.TEMPO, or
     * ReportType.PROB. 
     * 
     * In the case of interpolated BECMG or adjusted TEMPO conditions, the
     * object returned by getReport() holds the interpolated or adjusted
     * condition, and the original condition created from the parsed TAF can
     * be retrieved with getOriginalReport().
     * 
     * @return the ReportType of the report.
     */
    public ReportType getType()
    {
      return _type;
    }

    /**
     * Get the original report used to create this one.
     * <ul>
     * <li>If _type is ReportType.BECMG the _originalReport is 
     *   the gradual forecast which was interpolated to create the
     * interpolated condition which is the report of this Report instance.
     * <li>If this is an adjusted TEMPO condition, _originalReport is the
     * "adjustment" forecast which was merged with the prevailing forecast to
     * create the adjusted condition which is the report of this Report instance.
     * </ul>
     * @return the original report used to create this report, or null if this 
     *         is not an interpolated or adjusted condition.
     */
    public TafForecast getOriginalReport()
    {
      return _originalReport;
    }

    private void setOriginalReport(TafForecast originalReport)
    {
      _originalReport = originalReport;
    }
    

    public Object getReport()
    {
      return _report;
    }

    public int compareTo(Object obj)
    {
      if (!(obj instanceof Report))
        throw new IllegalArgumentException(
          "MeteorogramVO.Report's compareTo method called with an object which is not a MeteorogramVO.Report: "
            + obj);

      // Reports are ordered by start only, so two different reports with the same start compare as
      // equal.
      return _start.compareTo(((Report) obj)._start);
    }

    public boolean equals(Object obj)
    {
      if (!(obj instanceof Report))
        throw new IllegalArgumentException(
          "MeteorogramVO.Report's equals method called with an object which is not a MeteorogramVO.Report: "
            + obj);

      return _start.equals(((Report) obj)._start)
        && _end.equals(((Report) obj)._end)
        && _report.equals(((Report) obj).getReport());
    }

    public int hashCode()
    {
      // Only the start is hashed. This agrees with equals, since equal reports always share a
      // start.
      int result = 17;
      result = 37 * result + _start.hashCode();
      return result;
    }
  }

  private static final Logger _log =
    Logger.getLogger(MeteorogramVO.class.getName());

  //
  // Data Members
  //

  /**
   * The reports contain the Metars and TAFs which are valid for this period,
   * with the TAF extracted into each section of the TAF which is valid for the
   * Metar's time.
   */
  private List<Report> _reports;

  ////////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Create a MeteorogramVO containing two sets of reports: (1) the individual
   * METAR reports, sorted by observation time, (2) a TAF plus other TAF-like
   * reports (FM, BECMG, TEMPO, and PROB reports are created when needed)
   * which are valid after the last METAR. No reports are created if there
   * are no METARs.
   
   * @param datadesc DataDesc describing the TemporalDataDesc and UrlDataDesc
   * describing the size of the list of metars to be included, and the URLs
   * metars and tafs were retrieved from.
   * @param taf the Taf containing the parsed fields from the TAF.
   * @param metars a Collection of Metars.
   */
  public MeteorogramVO(
    TemporalDataDesc datadesc,
    Taf taf,
    Collection<Metar> metars)
  {
    //
    // Construct the Meteorogram by combining the METARs and
    // TAFs into Reports, which are then added into the _reports member.
    // Each type of report has different temporal properties, and some
    // reports hold adjusted or interpolated rather than actual conditions.
    //
    super(
      new Date(), // timestamp of value object.
      datadesc);

    // With no METARs, _reports stays null and the TAF is dropped entirely; getReports then returns
    // an empty list.
    if (metars== null || metars.size() == 0)
    {
      return;
    }
    
    // Reports are kept in the order they are added: the METARs by time, then the TAF-derived
    // reports. The list is never sorted with compareTo.
    _reports = new ArrayList<Report>();
    Report lastReport = null;
    List<TafForecast> sortedTafs;
    List<Metar> sortedMetars = new ArrayList<Metar>();
    Date lastMetarValidEndTime;
    
    for (Metar metar : metars)
    {
      long time = metar.getObservationTime().getTime();
      int i =0 ;
      // This is an insertion sort by observation time. A METAR goes before the first one not
      // earlier than it, so among equal times the later input comes first.
      for (;
          i < sortedMetars.size() && 
          sortedMetars.get(i).getObservationTime().getTime() < time;
          i++
         );
      
      sortedMetars.add(i, metar); 
    }
    
    for (Metar metar : sortedMetars)
    {
      // The end stays null until the next METAR arrives, so each METAR lasts until the next
      // observation.
      Report report = new Report(metar.getObservationTime(), null, metar);

      // Extend the time range for each METAR.
      if (lastReport != null)
      {
        lastReport.setEnd(metar.getObservationTime());
      }
      lastReport = report;
      _reports.add(report);
    }

    // Set last report to be valid for half an hour past its timestamp.
    lastMetarValidEndTime = new Date(lastReport.getStart().getTime() + TimeUtils.HALF_HOUR_IN_MS);
    lastReport.setEnd(lastMetarValidEndTime);
    lastReport = null;

    if (taf != null)
    {
      // Each TafForecast has a TafForecast.Type: FM, BECMG, TEMPO, or PROB
      // (null for the base forecast of the TAF). The forecasts are sorted by
      // start time; BECMG forecasts are interpolated with the prevailing
      // condition in 15-minute steps, and TEMPO forecasts are merged with the
      // prevailing condition.
      
      sortedTafs = new ArrayList<TafForecast>();

      for (TafForecast forecast : taf.getForecasts())
      {
        long time = forecast.getValidTimeRange().getStartTime().getTime();
        int i = 0;

        // Forecasts are insertion-sorted by start time. At an equal start, the new forecast goes
        // ahead of an already placed change group that ends sooner. The longer, prevailing
        // forecast is therefore handled before the TEMPO, BECMG or PROB that overlays it. Base and
        // FM entries already placed stay ahead.
        for (;
            i < sortedTafs.size();
            i++
        )
        {
          TafForecast compareTaf = sortedTafs.get(i);
          TimeRange compareTimeRange = compareTaf.getValidTimeRange();
          long compareTime = compareTimeRange.getStartTime().getTime();
          if (compareTime < time)
            continue;
          else if (compareTime == time)
          {
            if (compareTaf.getType() != null && compareTaf.getType() != TafForecast.Type.FM)
              if (compareTimeRange.getEndTime().getTime() < forecast.getValidTimeRange().getEndTime().getTime())
                break;
          }
          else
            break;
        }

        sortedTafs.add(i, forecast);
      }
      
      TafForecast lastForecast = null;
      Report report = null;
      String[] rawStrings = null;
      int forecastIndex = 0;
      boolean prevailingCutByTempo = false;
      for (TafForecast forecast : sortedTafs)
      {
        TimeRange validTimeRange = forecast.getValidTimeRange();
        
        TafForecast.Type type = 
          forecast.getType() != null ? forecast.getType() : TafForecast.Type.TAF;

        if (type == TafForecast.Type.TAF)
        {
          // The raw text is split just before each change-group keyword. Piece k is then given to
          // the k-th sorted forecast, so this matches only when the sorted order follows the text
          // order. Forecasts sorted ahead of the base one get no raw text, because rawStrings is
          // still null then.
          String rawText = taf.getRawText();
          if (rawText != null)
            rawStrings = rawText.split("(?=FM|BCMG|BECMG|TEMPO|PROB)");
        }
        // Raw text is only filled in where a forecast has none; existing text is kept.
        if (forecast instanceof TafForecastImpl && forecast.getRawText() == null && rawStrings != null)
        {
          ((TafForecastImpl)forecast).setRawText(rawStrings[forecastIndex]);
        }
        forecastIndex++;
          
        switch (type)
        {
        case TAF :
          // The TAF report starts and ends at the same time and marks where the TAF begins. The
          // base forecast is then retyped to FM in place, which also changes the object held by
          // the Taf.
          report = new Report(
            validTimeRange.getStartTime(),
            validTimeRange.getStartTime(),
            taf);
          _reports.add(report);
          
          ((TafForecastImpl) forecast).setType(TafForecast.Type.FM);
          
          // Fall through so that the base forecast of the TAF is also added
          // as an FM report.
        case FM :
          report = 
            new Report(
              validTimeRange.getStartTime(),
              validTimeRange.getEndTime(),
              forecast);
          
          // The previous prevailing report is cut at this FM's start, unless a TEMPO already cut it,
          // so FM periods never overlap.
          if (lastReport != null && !prevailingCutByTempo && !lastReport.getEnd().equals(validTimeRange.getStartTime()))
          {
            lastReport.setEnd(validTimeRange.getStartTime());
          }
          prevailingCutByTempo = false;
          
          _reports.add(report);
          
          lastReport = report;
          lastForecast = (TafForecast)(report.getReport());
          break;

        // 900000 ms is 15 minutes. The interpolated list must not be empty, since its first step
        // sets where the prevailing report ends. Every step keeps the BECMG as its original report
        // and becomes the new prevailing condition.
        case BECMG:
          //
          // BECMG should be interpolated during its time range over the 
          // forecast prevailing when it began, resulting in a sequence of  
          // forecasts with times interpolated between the BECMG and the 
          // prevailing conditions, with these interpolated conditions used
          // instead of the BECMG condition itself. 
          // 
          
          if (lastForecast == null || lastReport == null)
          {
            _log.warning(
              "Cannot parse BECMG condition which has no prevailing: " + taf.getRawText());
            break;
          }

          // Interpolate in 15-minute steps.
          List<TafForecast> forecasts = 
            lastForecast.makeInterpolatedForecasts(
              forecast, 
              TimeUtils.FIFTEEN_MINUTES_IN_MS);
          
          // The prevailing report should end at the start of the BECMG --to show
          // the change in conditions.
          lastReport.setEnd(
            forecasts.get(0).getValidTimeRange().getStartTime());

          // Adjust lastForecast to be the forecast from the last interpolation.
          lastForecast = forecasts.get(forecasts.size() -1 );

          for (TafForecast becmgForecast : forecasts)
          {
            report = new Report(
              becmgForecast.getValidTimeRange().getStartTime(),
              becmgForecast.getValidTimeRange().getEndTime(),
              becmgForecast);
            report.setOriginalReport(forecast);
            _reports.add(report);
          }
          
          // lastforecast and lastReport refer to last interpolated report. 
          lastReport = report;
          lastForecast = (TafForecast)report.getReport();
          prevailingCutByTempo = false;
          break;
        
        case TEMPO:
        {
          // TEMPO conditions are merged with the prevailing condition for the
          // TEMPO's time range. A TEMPO which starts before the prevailing
          // condition is moved to start with it.
          
          if (lastReport == null || lastForecast == null)
          {
            _log.warning(
              "Cannot parse TEMPO condition which has no prevailing: " + taf.getRawText());
            break;
          }
          
          // This moves the start on the forecast's own TimeRange, so the change is visible to
          // anything else holding that forecast.
          if (lastReport.getStart().after(validTimeRange.getStartTime()))
          {
            _log.warning("TEMPO starts before prevailing condition. Adjusting TEMPO start time to match.");
            validTimeRange.setStartTime(new Date(lastReport.getStart().getTime()));
          }
          
          // The report's own forecast, not its end time, gives the prevailing valid end used
          // below. That end can lie past the report's end when the report was cut short earlier.
          TafForecast prevailingForecast = (TafForecast)lastReport.getReport();
            
          // Clone the prevailing forecast, adjusting its weather and timestamp.
          TafForecast tempoForecast = lastForecast.makeAdjustedForecast(forecast);            
          
          report = 
            new Report(
              validTimeRange.getStartTime(),
              validTimeRange.getEndTime(),
              tempoForecast);
          report.setOriginalReport(forecast);
          _reports.add(report);
          prevailingCutByTempo = true;
            
          // Set end of lastReport to start of TEMPO. If the TEMPO ends before
          // the prevailing condition ends, create a new report to represent
          // the remaining prevailing condition.
          
          lastReport.setEnd(validTimeRange.getStartTime());
          
          // If the TEMPO ends first, a clone of the prevailing forecast covers the rest. The clone
          // becomes the prevailing condition, so later TEMPO or BECMG groups build on it. The
          // clone's valid range is still the full original range.
          if (report.getEnd().before(prevailingForecast.getValidTimeRange().getEndTime()))
          {
            // Add the remainder of the prevailing condition past the TEMPO.
            TafForecastImpl duplicateForecast = (TafForecastImpl)prevailingForecast.clone();

            report = 
              new Report(
                validTimeRange.getEndTime(),
                prevailingForecast.getValidTimeRange().getEndTime(),
                duplicateForecast);
            
            _reports.add(report);
            lastReport = report;
            lastForecast = (TafForecast)report.getReport();
            prevailingCutByTempo = false;
          }
            // The TEMPO outlasts the prevailing condition, so extend the
            // prevailing forecast to the end of the TEMPO.
          else if (report.getEnd().after(((TafForecast)lastReport.getReport()).getValidTimeRange().getEndTime() ))
          {
            // This lengthens the valid range of the forecast shared with the earlier report, in
            // place. lastReport stays the one just cut at the TEMPO start.
            _log.warning("TAF TEMPO extends beyond end of prevailing:" + taf.getRawText());
            prevailingForecast
              .getValidTimeRange()
              .setEndTime(report.getEnd());
          }
          break;
        }
        // A PROB changes neither lastReport nor lastForecast, so later groups still build on the
        // condition before it.
        case PROB:
          //
          // PROB reports are added as they are, without adjusting the
          // prevailing report.
          report = 
            new Report(
              validTimeRange.getStartTime(),
              validTimeRange.getEndTime(),
              forecast);
          _reports.add(report);
          break;
        }
      }
     
      // Adjust the reports so their start times are no earlier than the last
      // Metar's end time.
      List<Report> reportCopy = new ArrayList<Report>();
      // The loop below removes from _reports, so it walks a copy. Removing during iteration over
      // _reports itself would throw ConcurrentModificationException.
      for (Report origReport : _reports)
        reportCopy.add(origReport);

      for (Report tafReport : reportCopy)
      {
        // Change-group reports that end by the last METAR's end are dropped, and those that
        // straddle it are clipped. With a cutoff of 12:30, FM 12:00–15:00 becomes 12:30–15:00 and
        // TEMPO 11:00–12:30 is removed.
        if (tafReport.getType() != ReportType.METAR &&
            tafReport.getType() != ReportType.TAF)
        {
          // METAR report and base TAF can be left in list signifying
          // prevailing metar and TAF conditions.
          
          if (tafReport.getEnd().getTime() <= lastMetarValidEndTime.getTime())
            _reports.remove(tafReport);
          else if (tafReport.getStart().getTime() < lastMetarValidEndTime.getTime())
            tafReport.setStart(lastMetarValidEndTime);
        }
      }
    }
  }

  /**
   * Get the reports. The "report" of a Report can be a Metar or TAF, or a
   * TAF-like report for FM, BECMG, TEMPO, or PROB wx.
   */
  public Object getValues()
  {
    return getReports();
  }

  public List<Report> getReports()
  {
    // A new list is returned each time, so callers cannot change _reports. The Report objects
    // inside it are shared.
    if (_reports == null)
      return new ArrayList<Report>();
    
    return new ArrayList<Report>(_reports);
  }
}
