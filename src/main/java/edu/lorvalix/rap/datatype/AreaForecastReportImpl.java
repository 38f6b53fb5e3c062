/*
 * A mutable report whose fields all start as null and are filled in through setters. It also acts
 * as a GeoArea by passing points, bounds and centroid requests to the stored area. setArea must
 * therefore be called before any of those three methods, or they throw NullPointerException.
 * getGeoArea returns the stored area itself.
 */
package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.geo.GeoArea;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.time.TimeRange;

import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;

public class AreaForecastReportImpl implements AreaForecastReport
{
    private TimeRange _validTimeRange;
    private String    _rawText;
    private GeoArea   _area;
    private Date      _issueTime;
    private Severity  _severity;
    private HazardType _hazardType;
    private ReportType _reportType;

    public AreaForecastReportImpl()
    {
    }

    public GeoArea getGeoArea()
    {
        return _area;
    }

    public List<GeoLocation> getPoints()
    {
        // Delegates to the stored area without any null check.
        return _area.getPoints();
    }

    public Rectangle2D.Double getBounds()
    {
        return _area.getBounds();
    }

    public GeoLocation getCentroid()
    {
        return _area.getCentroid();
    }

    public TimeRange getValidTimeRange()
    {
        return _validTimeRange;
    }

    public void setValidTimeRange( TimeRange validTimeRange )
    {
        _validTimeRange = validTimeRange;
    }

    public String getRawText()
    {
        return _rawText;
    }

    public void setRawText( String rawText )
    {
        _rawText = rawText;
    }

    public void setArea( GeoArea area )
    {
        _area = area;
    }

    public Date getIssueTime()
    {
        return _issueTime;
    }

    public void setIssueTime( Date issueTime )
    {
        _issueTime = issueTime;
    }

    public HazardType getHazardType()
    {
        return _hazardType;
    }

    public void setHazardType( HazardType hazardType )
    {
        _hazardType = hazardType;
    }

    public Severity getSeverity()
    {
        return _severity;
    }

    /**
     * Writes the same field as setHazardType, so whichever of the two is called last sets the
     * hazard type.
     */
    public void setHazard( HazardType hazardType )
    {
        _hazardType = hazardType;
    }

    public void setSeverity( Severity severity )
    {
        _severity = severity;
    }

    public ReportType getReportType()
    {
        return _reportType;
    }

    /**
     * Subclasses may override getReportType and read their own field, in which case this setter
     * has no visible effect there.
     */
    public void setReportType( ReportType forecastReportType )
    {
        _reportType = forecastReportType;
    }
}
