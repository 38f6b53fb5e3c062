package edu.lorvalix.rap.datatype;

/**
 * This class finds out what the weather conditions are at a particular geolocation
 * from a set of bit flags. Some conditions share the same bit.
 *
 */
public class WeatherConditionsBitwiseImpl implements WeatherConditions {

    /** Rain (liquid precipitation) weather condition */
    private static final long WT_RA = 0x1;

    /** Snow (frozen precipitation) weather condition */
    private static final long WT_SN = 0x2;

    /** Unknown precipitation weather condition */
    private static final long WT_UP = 0x4;

    /** Fog weather condition */
    private static final long WT_FG = 0x8;

    /** Dust storm weather condition */
    private static final long WT_DS = 0x10;

    /** Freezing fog weather condition */
    private static final long WT_FZFG = 0x20;

    /** Mist weather condition */
    private static final long WT_BR = 0x40;

    /** Haze weather condition */
    private static final long WT_HZ = 0x80;

    /** Squall weather condition */
    private static final long WT_SQ = 0x100;

    /** Funnel cloud weather condition */
    private static final long WT_FC = 0x200;

    /** Thunderstorm weather condition */
    private static final long WT_TS = 0x400;

    /** Hail weather condition */
    private static final long WT_GR = 0x800;

    /** Small hail weather condition */
    private static final long WT_GS = 0x1000;
    
    /** Slight freezing drizzle weather condition */
    private static final long WT_MFZDZ = 0x1000;

    /** Freezing rain weather condition */
    private static final long WT_FZRA = 0x2000;

    /** Volcanic ash weather condition */
    private static final long WT_VA = 0x4000;

    /** Clear sky weather condition */
    private static final long WT_CLR = 0x8000;

    /** Frost weather condition */
    private static final long WT_FROST = 0x8000;

    /** Scattered clouds weather condition */
    private static final long WT_SCT = 0x8000 << 1;

    /** Broken clouds weather condition */
    private static final long WT_BKN = 0x8000 << 2;

    /** Overcast weather condition */
    private static final long WT_OVC = 0x8000 << 3;

    /** Few clouds weather condition */
    private static final long WT_FEW = 0x8000 << 4;

    /** Ice pellets weather condition */
    private static final long WT_PE = 0x8000 << 5;

    /** Blowing snow weather condition */
    private static final long WT_BLSN = 0x8000 << 6;

    /** Freezing drizzle weather condition */
    private static final long WT_FZDZ = 0x8000 << 7;

    /** Drizzle weather condition */
    private static final long WT_DZ = 0x8000 << 8;

    /** Light rain weather condition */
    private static final long WT_MRA = 0x8000 << 9;
    
    /** Heavy rain weather condition */
    private static final long WT_PRA = 0x8000 << 10;
    
    /** Light snow weather condition */
    private static final long WT_MSN = 0x8000 << 11;

    /** Heavy snow weather condition */
    private static final long WT_PSN = 0x8000 << 12;

    /** Heavy thunderstorm weather condition */
    private static final long WT_PTS = 0x8000 << 13;

    /** Light freezing rain weather condition */
    private static final long WT_MFZRA = 0x8000 << 14;

    /** Heavy freezing rain weather condition */
    private static final long WT_PFZRA = 0x8000 << 15;

    /** Snow grains weather condition */
    private static final long WT_SG = 0x8000 << 16;

    /** Heavy freezing drizzle weather condition */
    private static final long WT_PFZDZ = 0x8000 << 16;

    
    /** The weather conditions */
    private long _weatherConditions;

    
    /**
     * Each flag is one bit of weatherConditions, and several may be set together. Negative values
     * are rejected, and zero means no conditions. Scattered clouds is 0x8000 << 1 = 0x10000, so
     * 0x10001 reports both rain and scattered clouds.
     */
    public WeatherConditionsBitwiseImpl(long weatherConditions) {
        if (weatherConditions < 0) {
            throw new RuntimeException("The weather conditions will never be a negative number");
        }
        _weatherConditions = weatherConditions;
    }


    /**
     * Any set bit makes this false, even one that no getter reads.
     */
    public boolean noConditions() {
        return _weatherConditions == 0;
    }


    public boolean isLiquidPrecipitation() {
        return (_weatherConditions & WT_RA) != 0L;
    }


    public boolean isFrozenPrecipitation() {
        return (_weatherConditions & WT_SN) != 0L;
    }


    public boolean isUnknownPrecipitation() {
        return (_weatherConditions & WT_UP) != 0L;
    }


    public boolean isFog() {
        return (_weatherConditions & WT_FG) != 0L;
    }


    public boolean isDustStorm() {
        return (_weatherConditions & WT_DS) != 0L;
    }


    public boolean isFreezingFog() {
        return (_weatherConditions & WT_FZFG) != 0L;
    }


    public boolean isMist() {
        return (_weatherConditions & WT_BR) != 0L;
    }


    public boolean isHaze() {
        return (_weatherConditions & WT_HZ) != 0L;
    }


    public boolean isSquall() {
        return (_weatherConditions & WT_SQ) != 0L;
    }


    public boolean isFunnelCloud() {
        return (_weatherConditions & WT_FC) != 0L;
    }


    public boolean isThunderstorm() {
        return (_weatherConditions & WT_TS) != 0L;
    }


    public boolean isHail() {
        return (_weatherConditions & WT_GR) != 0L;
    }

    
    /**
     * Small hail and light freezing drizzle share bit 0x1000, so this and isLightFreezingDrizzle
     * always agree.
     */
    public boolean isSmallHail() {
        return (_weatherConditions & WT_GS) != 0L;
    }

    
    /**
     * Freezing drizzle is 0x8000 << 7 = 0x400000, separate from the light freezing drizzle bit
     * 0x1000.
     */
    public boolean isFreezingDrizzle() {
        return (_weatherConditions & WT_FZDZ) != 0L;
    }

    
    public boolean isLightFreezingDrizzle() {
        return (_weatherConditions & WT_MFZDZ) != 0L;
    }

    
    public boolean isFreezingRain() {
        return (_weatherConditions & WT_FZRA) != 0L;
    }

    
    public boolean isVolcanicAsh() {
        return (_weatherConditions & WT_VA) != 0L;
    }

    
    /**
     * Clear sky and frost share bit 0x8000, so this and isFrost always agree.
     */
    public boolean isClearSky() {
        return (_weatherConditions & WT_CLR) != 0L;
    }

    
    public boolean isFrost() {
        return (_weatherConditions & WT_FROST) != 0L;
    }

    
    public boolean isFewClouds() {
        return (_weatherConditions & WT_FEW) != 0L;
    }


    /**
     * Cloud cover bits are scattered 0x10000, broken 0x20000, overcast 0x40000 and few 0x80000.
     * More than one can be set.
     */
    public boolean isScatteredClouds() {
        return (_weatherConditions & WT_SCT) != 0L;
    }


    public boolean isBrokenClouds() {
        return (_weatherConditions & WT_BKN) != 0L;
    }


    public boolean isOvercast() {
        return (_weatherConditions & WT_OVC) != 0L;
    }


    public boolean isIcePellets() {
        return (_weatherConditions & WT_PE) != 0L;
    }


    public boolean isBlowingSnow() {
        return (_weatherConditions & WT_BLSN) != 0L;
    }


    public boolean isDrizzle() {
        return (_weatherConditions & WT_DZ) != 0L;
    }


    /**
     * Light rain is 0x8000 << 9 = 0x1000000, independent of the general rain bit 0x1; either can
     * be set without the other.
     */
    public boolean isLightRain() {
        return (_weatherConditions & WT_MRA) != 0L;
    }


    public boolean isHeavyRain() {
        return (_weatherConditions & WT_PRA) != 0L;
    }


    /**
     * Light snow is 0x4000000 and heavy snow 0x8000000, both independent of the general snow bit
     * 0x2.
     */
    public boolean isLightSnow() {
        return (_weatherConditions & WT_MSN) != 0L;
    }


    public boolean isHeavySnow() {
        return (_weatherConditions & WT_PSN) != 0L;
    }


    /**
     * Heavy thunderstorm is 0x10000000, separate from the thunderstorm bit 0x400.
     */
    public boolean isHeavyThunderstorm() {
        return (_weatherConditions & WT_PTS) != 0L;
    }


    public boolean isLightFreezingRain() {
        return (_weatherConditions & WT_MFZRA) != 0L;
    }


    public boolean isHeavyFreezingRain() {
        return (_weatherConditions & WT_PFZRA) != 0L;
    }


    /**
     * Snow grains and heavy freezing drizzle share the bit 0x8000 << 16, so this and
     * isHeavyFreezingDrizzle always agree.
     */
    public boolean isSnowGrains() {
        return (_weatherConditions & WT_SG) != 0L;
    }


    public boolean isHeavyFreezingDrizzle() {
        return (_weatherConditions & WT_PFZDZ) != 0L;
    }

    
    /**
     * Get the "worst" weather condition. This combines the factors that could be
     * used to calculate flight safety and just finds out which one is worst for
     * the sake of finding out which sky color should be shown.
     */
    public String getWorst() {

        throw new UnsupportedOperationException();

    }
    
}
