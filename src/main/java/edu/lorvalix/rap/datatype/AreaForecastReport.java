/*
 * Describes a forecast report for a geographic area: its hazard, severity, valid time range, issue
 * time, raw text and kind of report, along with the enumerations for those values.
 */
package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.geo.GeoArea;
import edu.lorvalix.rap.util.time.TimeRange;

import java.util.Date;

public interface AreaForecastReport extends GeoArea
{
    public static enum Severity {NONE, LT, LTMOD, MOD, MODSEV, SEV, SIGSEV};
    public static enum HazardType {TURB, CONVECTIVE, ICE, ASH, MTN_OBSCN, IFR};
    public static enum ReportType {AIRMET, SIGMET, OUTLOOK, CCFP, GAIRMET};

    GeoArea getGeoArea();

    HazardType getHazardType();

    Severity getSeverity();

    TimeRange getValidTimeRange();

    String getRawText();

    Date getIssueTime();

    ReportType getReportType();
}
