package edu.lorvalix.rap.jade.model.lightning;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.util.geo.Altitude;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

import java.text.NumberFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Instances of this class represent isolated lightning strikes.
 */

public class Lightning implements POI, Altitude {

	private static final Logger _log = Logger.getLogger(Lightning.class.getName());

	/**
	 * Unset times default to the epoch, both here and in the null-tolerant constructor and setter.
	 */
	private Date _obsTime = new Date(0L);
	private JadeLonLatPoint _location = new JadeLonLatPoint();
	/**
	 * Static, so every strike shares this single meter unit instance.
	 */
	private static Unit _zUnit = new Unit(AtomicUnit.METER);
	/**
	 * Keeps -9999.99 until a constructor or setAmplitude supplies an amplitude.
	 */
	private float _amplitude = -9999.99f;

	public Lightning() {}

	/**
	 * the constructor, a method used to create a Lightning with a set amplitude.
	 *
	 * @param obsTime is the time the lightning strike occured.
	 * @param location is a JadeLonLatPoint objet that holds the latitude and longitude of the event.
	 * @param amplitude is a float that represents how powerful the strike was.
	 */
	public Lightning(Date obsTime, JadeLonLatPoint location, float amplitude) {
		// Null arguments are replaced with defaults, so getObsTime and getLocation never return
		// null.
		if(obsTime == null)
			obsTime = new Date(0L);
		if(location == null)
			location = new JadeLonLatPoint();
		_obsTime = obsTime;
		_location = location;
		_amplitude = amplitude;
	}

	public float getAmplitude() {
		return _amplitude;
	}

	public JadeLonLatPoint getLocation(){
		return _location;
	}

	public Date getObsTime() {
		return _obsTime;
	}

	/**
	 * method used return the longitude.
	 */
	public double getX() {
		return _location.getLongitude();
	}

	/**
	 * method used for return the latitude.
	 */
	public double getY() {
		return _location.getLatitude();
	}

	/**
	 * method used to return zero where a z value would be since all strikes occur at the 
	 * altitude value 0.
	 */
	public double getZ() {
		// Always 0, which matches getAltitude.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.util.geo.Altitude#getAltitude()
	 */
	public Float getAltitude() {
		return 0f;
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.util.geo.Altitude#getAltitudeUnit()
	 */
	public Unit getAltitudeUnit() {
		return _zUnit;
	}

	/**
	 * method used to set the _location of the lightning element
	 *
	 * @param location is the location of the element
	 */
	public void setLocation(JadeLonLatPoint location) {
		if(location == null)
			location = new JadeLonLatPoint();
		_location = location;
	}

	/**
	 * method used to set the amplitude of the lightning element.
	 *
	 * @param amp is the amplitude to be set.
	 */
	public void setAmplitude(float amp) {
		_amplitude = amp;
	}

	/**
	 * method used to set the observation time of the lightning strike.
	 *
	 * @param obsTime is the time the strike occured.
	 */
	public void setObsTime(Date obsTime){
		if(obsTime == null)
			obsTime = new Date(0L);
		_obsTime = obsTime;
	}

	/**
	 * a method used to convert the value of the object into string format.
	 *
	 * @return a string representation of the lightning object
	 */
	public String toString() {
		// Coordinates use the default locale with exactly two decimals, e.g. -104.5 prints as
		// -104.50; the amplitude is printed unformatted.
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		return  "Lightning: location = (" + formatter.format(_location.getLongitude()) + "," + 
		formatter.format(_location.getLatitude()) + ") amplitude = " + _amplitude;
	}
}
