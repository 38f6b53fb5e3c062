/*
 * Holds a weather observation as independent true/false flags, one per condition, each read by an
 * is method and written by a matching set method. The flags are mutable state with no checks
 * between them, so any combination can be set at once, including clear sky together with overcast.
 * Two derived queries sit on top of the flags: isSnowPresent ORs four snow-related flags, and
 * noConditions ANDs the negation of most flags, reusing isSnowPresent for the snow part. getWorst
 * throws on every call.
 */
package edu.lorvalix.rap.datatype;

/**
 * Every flag is a primitive boolean that defaults to false, so a newly built instance reports
 * every condition absent and noConditions returns true until some setter is called with true.
 */
public class WeatherConditionsBooleanImpl implements WeatherConditions {
    /**
     * Flags are written only by the set methods and read through the is methods; no method clears
     * several at once, so resetting an instance means calling each setter with false.
     */
    private boolean _liquidPrecip;
    private boolean _frozenPrecip;
    private boolean _unknownPrecip;
    private boolean _overcast;
    private boolean _fog;
    private boolean _dustStorm;
    private boolean _freezingFog;
    private boolean _mist;
    private boolean _haze;
    private boolean _squall;
    private boolean _funnelCloud;
    private boolean _thunderstorm;
    private boolean _hail;
    private boolean _smallHail;
    private boolean _freezingDrizzle;
    private boolean _freezingRain;
    private boolean _volcanicAsh;
    private boolean _clearSky;
    private boolean _frost;
    private boolean _scatteredClouds;
    private boolean _fewClouds;
    private boolean _brokenClouds;
    private boolean _icePellets;
    private boolean _blowingSnow;
    private boolean _lightFreezingDrizzle;
    private boolean _drizzle;
    private boolean _lightRain;
    private boolean _heavyRain;
    private boolean _heavySnow;
    private boolean _heavyThunderstorm;
    private boolean _lightFreezingRain;
    private boolean _heavyFreezingRain;
    private boolean _snowGrains;
    private boolean _heavyFreezingDrizzle;
    private boolean _lightSnow;

    
    /**
     * Reads through the is methods rather than the fields, so a subclass overriding one of them
     * changes this result. Blowing snow, heavy snow and light snow are covered only through
     * isSnowPresent. Clear sky and snow grains are not among the flags tested, so an instance with
     * only setClearSky(true) or only setSnowGrains(true) still returns true. Example: after
     * setFog(true), isFog is true, the chain short-circuits and the result is false.
     */
    public boolean noConditions() {
        return (!isSnowPresent()
                && !isBrokenClouds()
                && !isLiquidPrecipitation()
                && !isDrizzle()
                && !isDustStorm()
                && !isFewClouds()
                && !isFog()
                && !isFreezingDrizzle()
                && !isFreezingFog()
                && !isFreezingRain()
                && !isFrost()
                && !isFrozenPrecipitation()
                && !isFunnelCloud()
                && !isHail()
                && !isHaze()
                && !isHeavyFreezingDrizzle()
                && !isHeavyFreezingRain()
                && !isHeavyRain()
                && !isHeavyThunderstorm()
                && !isIcePellets()
                && !isLightFreezingDrizzle()
                && !isLightFreezingRain()
                && !isLightRain()
                && !isMist()
                && !isOvercast()
                && !isScatteredClouds()
                && !isSmallHail()
                && !isSquall()
                && !isThunderstorm()
                && !isUnknownPrecipitation()
                && !isVolcanicAsh());
    }
    
    /**
     * Each is method returns its field as last set, or false if it was never set.
     */
    public boolean isLiquidPrecipitation() {
        return _liquidPrecip;
    }

    public boolean isFrozenPrecipitation() {
        return _frozenPrecip;
    }

    public boolean isUnknownPrecipitation() {
        return _unknownPrecip;
    }

    public boolean isFog() {
        return _fog;
    }

    public boolean isDustStorm() {
        return _dustStorm;
    }

    public boolean isFreezingFog() {
        return _freezingFog;
    }

    public boolean isMist() {
        return _mist;
    }

    public boolean isHaze() {
        return _haze;
    }

    public boolean isSquall() {
        return _squall;
    }

    public boolean isFunnelCloud() {
        return _funnelCloud;
    }

    public boolean isThunderstorm() {
        return _thunderstorm;
    }

    public boolean isHail() {
        return _hail;
    }

    public boolean isSmallHail() {
        return _smallHail;
    }

    public boolean isFreezingDrizzle() {
        return _freezingDrizzle;
    }

    public boolean isFreezingRain() {
        return _freezingRain;
    }

    public boolean isVolcanicAsh() {
        return _volcanicAsh;
    }

    public boolean isClearSky() {
        return _clearSky;
    }

    public boolean isFrost() {
        return _frost;
    }

    public boolean isScatteredClouds() {
        return _scatteredClouds;
    }

    public boolean isFewClouds() {
        return _fewClouds;
    }

    public boolean isBrokenClouds() {
        return _brokenClouds;
    }

    public boolean isOvercast() {
        return _overcast;
    }

    public boolean isIcePellets() {
        return _icePellets;
    }

    public boolean isBlowingSnow() {
        return _blowingSnow;
    }

    public boolean isLightFreezingDrizzle() {
        return _lightFreezingDrizzle;
    }

    public boolean isDrizzle() {
        return _drizzle;
    }

    public boolean isLightRain() {
        return _lightRain;
    }

    public boolean isHeavyRain() {
        return _heavyRain;
    }

    public boolean isLightSnow() {
        return _lightSnow;
    }

    public boolean isHeavySnow() {
        return _heavySnow;
    }

    public boolean isHeavyThunderstorm() {
        return _heavyThunderstorm;
    }

    public boolean isLightFreezingRain() {
        return _lightFreezingRain;
    }

    public boolean isHeavyFreezingRain() {
        return _heavyFreezingRain;
    }

    public boolean isSnowGrains() {
        return _snowGrains;
    }

    public boolean isHeavyFreezingDrizzle() {
        return _heavyFreezingDrizzle;
    }

    /**
     * Setters store the value as given with no cross-checks; setHeavySnow(true) does not set
     * frozen precipitation, yet isSnowPresent still reports snow because it reads heavy snow
     * directly.
     */
    public void setLiquidPrecipitation(boolean liquidPrecip) {
        _liquidPrecip = liquidPrecip;
    }

    public void setFrozenPrecipitation(boolean frozenPrecip) {
        _frozenPrecip = frozenPrecip;
    }

    public void setUnknownPrecipitation(boolean unknownPrecip) {
        this._unknownPrecip = unknownPrecip;
    }

    public void setOvercast(boolean overcast) {
        _overcast = overcast;
    }

    public void setFog(boolean fog) {
        _fog = fog;
    }

    public void setDustStorm(boolean dustStorm) {
        _dustStorm = dustStorm;
    }

    public void setFreezingFog(boolean freezingFog) {
        _freezingFog = freezingFog;
    }

    public void setMist(boolean mist) {
        _mist = mist;
    }

    public void setHaze(boolean haze) {
        _haze = haze;
    }

    public void setSquall(boolean squall) {
        _squall = squall;
    }

    public void setFunnelCloud(boolean funnelCloud) {
        _funnelCloud = funnelCloud;
    }

    public void setThunderstorm(boolean thunderstorm) {
        _thunderstorm = thunderstorm;
    }

    public void setHail(boolean hail) {
        _hail = hail;
    }

    public void setSmallHail(boolean smallHail) {
        _smallHail = smallHail;
    }

    public void setFreezingDrizzle(boolean freezingDrizzle) {
        _freezingDrizzle = freezingDrizzle;
    }

    public void setFreezingRain(boolean freezingRain) {
        _freezingRain = freezingRain;
    }

    public void setVolcanicAsh(boolean volcanicAsh) {
        _volcanicAsh = volcanicAsh;
    }

    public void setClearSky(boolean clearSky) {
        _clearSky = clearSky;
    }

    public void setFrost(boolean frost) {
        _frost = frost;
    }

    public void setScatteredClouds(boolean scatteredClouds) {
        _scatteredClouds = scatteredClouds;
    }

    public void setFewClouds(boolean fewClouds) {
        _fewClouds = fewClouds;
    }

    public void setBrokenClouds(boolean brokenClouds) {
        _brokenClouds = brokenClouds;
    }

    public void setIcePellets(boolean icePellets) {
        _icePellets = icePellets;
    }

    public void setBlowingSnow(boolean blowingSnow) {
        _blowingSnow = blowingSnow;
    }

    public void setLightFreezingDrizzle(boolean lightFreezingDrizzle) {
        _lightFreezingDrizzle = lightFreezingDrizzle;
    }

    public void setDrizzle(boolean drizzle) {
        _drizzle = drizzle;
    }

    public void setLightRain(boolean lightRain) {
        _lightRain = lightRain;
    }

    public void setHeavyRain(boolean heavyRain) {
        _heavyRain = heavyRain;
    }

    public void setHeavySnow(boolean heavySnow) {
        _heavySnow = heavySnow;
    }

    public void setHeavyThunderstorm(boolean heavyThunderstorm) {
        _heavyThunderstorm = heavyThunderstorm;
    }

    public void setLightFreezingRain(boolean lightFreezingRain) {
        _lightFreezingRain = lightFreezingRain;
    }

    public void setHeavyFreezingRain(boolean heavyFreezingRain) {
        _heavyFreezingRain = heavyFreezingRain;
    }

    public void setSnowGrains(boolean snowGrains) {
        _snowGrains = snowGrains;
    }

    public void setHeavyFreezingDrizzle(boolean heavyFreezingDrizzle) {
        _heavyFreezingDrizzle = heavyFreezingDrizzle;
    }

    public void setLightSnow(boolean lightSnow) {
        _lightSnow = lightSnow;
    }
    
    /**
     * Derived rather than stored: true when any of the frozen precipitation, heavy snow, light
     * snow or blowing snow flags is set. Snow grains and ice pellets are not consulted, so
     * setSnowGrains(true) alone leaves this false.
     */
    public boolean isSnowPresent() {
        return isFrozenPrecipitation() || isHeavySnow() || isLightSnow() || isBlowingSnow();
    }
    
    /**
     * Throws UnsupportedOperationException for every call; the ranking of a worst descriptor is
     * done by the static getWorst of the string-backed implementation, which works on text rather
     * than flags.
     */
    public String getWorst() {
        throw new UnsupportedOperationException();
    }
}
