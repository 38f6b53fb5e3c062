/*
 * An area forecast report with altitude bounds and its own report type field. Equality, hashing
 * and the string form depend only on the valid time range and the raw text.
 */
package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.time.TimeRange;

public class AirSigMetImpl extends AreaForecastReportImpl implements AirSigMet
{
    /**
     * getReportType below reads this field instead of the inherited one. Set the type through
     * setType, because setReportType does not affect getReportType, isAirmet or isSigmet here.
     */
    public AreaForecastReport.ReportType _type;

    private Integer _minAlt;
    private Integer _maxAlt;

    public AirSigMetImpl()
    {
    }

    /**
     * Only the time range and raw text are set here. Area, type and altitudes start as null.
     */
    public AirSigMetImpl( TimeRange  validTimeRange,
                          String     rawText )
    {
        setValidTimeRange( validTimeRange );
        setRawText( rawText );
    }

    public String toString()
    {
        // Returns the raw text, which may be null.
        return getRawText();
    }

    public boolean equals(Object other)
    {
        // Any AirSigMetImpl, including a subclass instance, is compared only on time range and raw
        // text. Type, altitudes and area are ignored.
        if ( ! (other instanceof AirSigMetImpl) )
        {
            return false;
        }
        AirSigMetImpl otherTaf = (AirSigMetImpl) other;

        boolean fieldsEqual = EqualsUtil.nullEquals( getValidTimeRange(), otherTaf.getValidTimeRange() ) &&
                              EqualsUtil.nullEquals( getRawText(),        otherTaf.getRawText() );

        return fieldsEqual;
    }

    public int hashCode()
    {
        // Uses the same two fields as equals, with null counted as 0, so equal reports hash alike.
        int result = 17;
        result = 31 * result + ( getValidTimeRange() == null ? 0 : getValidTimeRange().hashCode() );
        result = 31 * result + ( getRawText() == null ? 0 : getRawText().hashCode() );
        return result;
    }

    public AreaForecastReport.ReportType getReportType()
    {
        return _type;
    }

    public void setType( AreaForecastReport.ReportType type )
    {
        _type = type;
    }

    public Integer getMinAlt()
    {
        return _minAlt;
    }

    public Integer getMaxAlt()
    {
        return _maxAlt;
    }

    public void setMinAlt( Integer minAlt )
    {
        _minAlt = minAlt;
    }

    public void setMaxAlt( Integer maxAlt )
    {
        _maxAlt = maxAlt;
    }

    public boolean isAirmet()
    {
        // A null type makes both isAirmet and isSigmet return false.
        return getReportType() == AreaForecastReport.ReportType.AIRMET;
    }

    public boolean isSigmet()
    {
        return getReportType() == AreaForecastReport.ReportType.SIGMET;
    }
}
