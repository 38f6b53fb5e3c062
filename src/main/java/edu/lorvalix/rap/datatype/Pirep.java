package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.geo.Altitude;
import edu.lorvalix.rap.util.geo.GeoLocation;

import java.util.Date;
import java.util.List;

/**
 * A pilot report placed by its position and altitude. Its numeric fields are boxed, so they can be
 * null.
 */
public interface Pirep extends GeoLocation, Altitude
{
    public static enum PirepType {PIREP, AIREP, AMDAR, MDCR, URGENT_PIREP};

    List<TurbulenceCondition> getTurbulenceConditions();

    Integer getFlightLevBottom();

    Integer getFlightLevTop();

    Date getObsTime();

    String getAircraft();

    String getWxString();

    Float getTemp();

    Integer getVisibility();

    Integer getWindSpeed();

    Integer getWindDir();

    PirepType getType();

    String getRawText();

    /**
     * Gets a text string that indicates something about the nature of the Pirep for displaying to users.
     * @return Human-readable text describing the PIREP.
     */
    public String getDisplayHeader();

    /**
     * The condition lists give the sky, icing and turbulence parts of one report.
     */
    public List<PirepSkyCondition> getPirepSkyConditions();

    public List<IcingCondition> getIcingConditions();
}
