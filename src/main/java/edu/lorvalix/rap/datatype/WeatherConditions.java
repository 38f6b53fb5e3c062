package edu.lorvalix.rap.datatype;

/**
 * The <code>WeatherConditions</code> interface represents a variety of methods
 * that can find out what the weather conditions are at a particular geolocation.
 *
 */
public interface WeatherConditions {

    /**
     * Reports whether no condition is present. The other methods are not exclusive: in the bitwise
     * implementation several can be true at once, and some share a bit.
     */
    public boolean noConditions();

    public boolean isLiquidPrecipitation();

    public boolean isFrozenPrecipitation();

    public boolean isUnknownPrecipitation();

    public boolean isFog();

    public boolean isDustStorm();

    public boolean isFreezingFog();

    public boolean isMist();

    public boolean isHaze();

    public boolean isSquall();

    public boolean isFunnelCloud();

    public boolean isThunderstorm();

    public boolean isHail();

    public boolean isSmallHail();

    public boolean isFreezingDrizzle();

    public boolean isFreezingRain();

    public boolean isVolcanicAsh();

    /**
     * In the bitwise implementation this reads the same bit as isFrost, so the two cannot be told
     * apart there.
     */
    public boolean isClearSky();

    public boolean isFrost();

    public boolean isScatteredClouds();

    public boolean isFewClouds();

    public boolean isBrokenClouds();

    public boolean isOvercast();

    public boolean isIcePellets();

    public boolean isBlowingSnow();

    public boolean isLightFreezingDrizzle();

    public boolean isDrizzle();

    public boolean isLightRain();

    public boolean isHeavyRain();

    public boolean isLightSnow();

    public boolean isHeavySnow();

    public boolean isHeavyThunderstorm();

    public boolean isLightFreezingRain();

    public boolean isHeavyFreezingRain();

    public boolean isSnowGrains();

    public boolean isHeavyFreezingDrizzle();

    /**
     * Get the "worst" weather condition. This combines the factors that could be
     * used to calculate flight safety and just finds out which one is worst for
     * the sake of finding out which sky color should be shown.
     */
    public String getWorst();

}
