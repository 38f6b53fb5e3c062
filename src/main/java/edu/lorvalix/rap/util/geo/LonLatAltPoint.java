/*
 * Extends the longitude/latitude point with a float altitude and its unit, which default to zero
 * and kilometers. The convert overloads build 3D points from Point2D.Double with zero altitude,
 * while both conversions back to 2D throw. set(LonLatAltPoint), clone, equals and hashCode all
 * carry or compare the same four values: longitude, latitude, altitude and altitude unit.
 */
package edu.lorvalix.rap.util.geo;

import edu.lorvalix.rap.util.unit.Unit;

import java.awt.geom.Point2D;

public class LonLatAltPoint extends LonLatPoint implements Altitude
{
    /**
     * Held as float, so the double constructor narrows the altitude and rounds values beyond float
     * precision.
     */
    private float _alt =  0.0f;
    private Unit _altUnit = Unit.KILOMETERS_UNIT;

    public LonLatAltPoint(){
    	_alt = 0.0f;
    }
    
    public LonLatAltPoint(double lon, double lat, double alt){
    	super(lon,lat);
        _alt = (float)alt;
    }
    public LonLatAltPoint(float lon, float lat, float alt){
    	super(lon,lat);
        _alt = alt;
    }


    /**
     * Both 3D-to-2D overloads throw unconditionally, so callers needing Point2D values must drop
     * the altitude themselves.
     */
    public static Point2D.Double[] convert(LonLatAltPoint [] points){
        throw new UnsupportedOperationException("Cannot convert 3D points to 2D");
    }

    public static Point2D.Double convert(LonLatAltPoint point){
        throw new UnsupportedOperationException("Cannot convert 3D points to 2D");
    }


    public static LonLatAltPoint [] convert(Point2D.Double [] points){
        LonLatAltPoint [] pointsConverted = new LonLatAltPoint[points.length];
        for(int i = 0; i < points.length; i++){
            Point2D.Double point = points[i];
            // Each element goes through the single-point overload, so the output array matches the
            // input length and order.
            pointsConverted[i] = convert(point);
        }
        return pointsConverted;
    }

    public static LonLatAltPoint convert(Point2D.Double point){
        // x becomes longitude and y becomes latitude; altitude is 0 in the default kilometers
        // unit.
        return new LonLatAltPoint(point.getX(), point.getY(), 0.0);
    }

    @Override
    public Float getAltitude() {
        return _alt;
    }   
    public void setAltitude(final float value) {
        _alt = value;
    }
    @Override
    public Unit getAltitudeUnit() {
        return _altUnit;
    }  
    public void setAltitudeUnit(final Unit value) {
    	// A null unit is ignored and the current one kept, so the unit stays non-null for toString
    	// and hashCode, which dereference it.
    	if (value != null) {
    		_altUnit = value;
    	}
    }  

    /**
     * 
     * @param llPoint LonLatAltPoint to copy into this object
     */
    public void set(LonLatAltPoint llPoint){
    	// Copies the unit too; the float overload below changes only position and altitude and
    	// leaves the unit as it was.
    	this.setLatitude(llPoint.getLatitude());
    	this.setLongitude(llPoint.getLongitude());
    	this.setAltitude(llPoint.getAltitude());
    	this.setAltitudeUnit(llPoint.getAltitudeUnit());
    }
    
    
	/**
	 * Sets this point object to (longitude, latitude, altitude)
	 */
    public void set(float longitude, float latitude, float alt){
    	setLongitude(longitude);
    	setLatitude(latitude);
    	setAltitude(alt);
    }
    
	@Override
	public Object clone() {
		// The copy keeps the coordinates, the altitude and the altitude unit.
		LonLatAltPoint copy = new LonLatAltPoint( getLongitude(), getLatitude(), getAltitude().floatValue());
		copy.setAltitudeUnit(getAltitudeUnit());
		return copy;
	}
	
    @Override
    public int hashCode() {
    	int result = 17;
    	result = 37* result + Float.floatToIntBits(getLongitude() + 0.0f);
    	result = 37* result + Float.floatToIntBits(getLatitude() + 0.0f);
    	result = 37* result + Float.floatToIntBits(getAltitude() + 0.0f);
    	// Hashes the same four fields that equals compares; adding 0.0f turns -0.0 into 0.0.
    	result = 37* result + getAltitudeUnit().hashCode();
    	return result;
    }
    
    @Override
    public String toString() {
    	// Calls getSymbol on the unit, relying on the setter never storing null.
    	return "lon: " + getLongitude() + " lat: " + getLatitude() + " alt: " + getAltitude()
    			+ " altUnits: " + getAltitudeUnit().getSymbol();
    }
    
    @Override
    public boolean equals(Object obj) {
    	if ((obj == null) || ! (obj instanceof LonLatAltPoint)) {return false;}
    	if (obj == this) {return true;}
    	LonLatAltPoint other = (LonLatAltPoint)obj;
    	// Altitude is compared through floatValue, and the unit with equals after a null check on
    	// the other point's unit.
    	return other.getLongitude() == this.getLongitude()
    	&& other.getLatitude() == this.getLatitude()
    	&& other.getAltitude().floatValue() == this.getAltitude().floatValue()
    	&& other.getAltitudeUnit() != null
    	&& other.getAltitudeUnit().equals(this.getAltitudeUnit());
    	
    }
}
