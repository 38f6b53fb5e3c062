/*
 * Decodes one gauge record from a CSerializableInputStream: position, wind components, surface
 * values and a name, followed by a series of reflectivity values expanded into timed
 * ReflectivityTrace entries. The reading constructor consumes fields in stream order and rejects a
 * negative count. The no-arg constructor leaves zeros, the current time, an empty name and an
 * empty trace array. print writes a readable dump of the fields.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrecGauge {
  public static final int TREC_GAUGE_INIT_FLAG = 987654321;
  public static final int TREC_GAUGE_HEADER_NUM_BYTES_32 = 40;

  public static final int TREC_GAUGE_NAME_LEN = 16;

  private float _lat = 0, 
		  _lon = 0,
		  _u = 0,
		  _v = 0,
		  _forecastDeltaTime = 0;
  private int _numForecasts = 0; // number of forecasts accompanying the gauge

  private Date _time = new Date();
  private float _uSurface = 0,
		  _vSurface = 0,
		  _wtSurface = 0;
  private String _name = "";
  private ReflectivityTrace[] _dbzForecasts = new ReflectivityTrace[0];
  

  public TrecGauge() {
  }

  /**
   * The forecast count is checked only after the whole fixed header, including the 16-wide name,
   * has been read; a negative count raises IOException before any reflectivity value is consumed.
   */
  public TrecGauge(CSerializableInputStream is) throws IOException {
	  setLat(is.readFloat());  setLon(is.readFloat());
	  setU(is.readFloat());             setV(is.readFloat());
	  
	  setForecastDeltaTime(is.readFloat());
	  setNumForecasts( is.readInt());
	  setTime(is.readUnixDate());
	  setUSurface(is.readFloat());
	  setVSurface(is.readFloat());
	  setWtSurface(is.readFloat());
	  setName(is.readString(TREC_GAUGE_NAME_LEN));
	  if (getNumForecasts() < 0) {
		  throw new IOException("Invalid number of forecasts: " + getNumForecasts());
	  }
	  List<ReflectivityTrace> forecasts = new ArrayList<ReflectivityTrace>();
	  long startTimeMs = getTime().getTime();
	  for (int i = 0; i<getNumForecasts(); i++){
		  // Each entry's time is the gauge time plus i times the delta in seconds, rounded to
		  // whole milliseconds; with a delta of 300 and i = 2 the offset is 600000 ms.
		  Date curTime = new Date(startTimeMs + Math.round(i * getForecastDeltaTime() * 1000));
		  float dbz = is.readFloat(); // must read each value regardless.
		  boolean isForecast = i != 0;  // first one isn't a forecast
		  ReflectivityTrace rt = new ReflectivityTrace(curTime, dbz, isForecast);
		  forecasts.add(rt);
	  }
	  setForecasts(forecasts.toArray(new ReflectivityTrace[forecasts.size()]));
  }
  
  public void print(PrintStream out) {

    out.println();
    out.println("name: " + getName());
    // The timestamp is printed both as epoch milliseconds and formatted in the JVM default time
    // zone.
    DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    out.println("time: " + getTime().getTime() + "(" + df2.format(getTime()) + ")");
    out.println("lat: " + getLat());
    out.println("lon: " + getLon());
    out.println("u: " + getU());
    out.println("v: " + getV());
    out.println("uSurface: " + getUSurface());
    out.println("vSurface: " + getVSurface());
    
    // The count line uses the stored forecast count while the loop walks the array, printing each
    // entry through string concatenation.
    out.println(getNumForecasts() + " forecasts");
    for (int i = 0; i<getForecasts().length; i++){
    	out.println("dbZ " + i + ": " + getForecasts()[i]);
    }
  }

////////////// setter methods

public void setForecasts( ReflectivityTrace[] forecasts){
	// setForecasts and setNumForecasts are independent; the reading constructor sets both.
	_dbzForecasts = forecasts;
}
  
  public void setForecastDeltaTime(float forecastDeltaTime) {
    _forecastDeltaTime = forecastDeltaTime;
  }
  

  public void setLat(float lat) {
    _lat = lat;
  }

  public void setLon(float lon) {
    _lon = lon;
  }

  public void setName(String name) {
    _name = name;
  }

  public void setNumForecasts(int numForecasts) {
    _numForecasts = numForecasts;
  }


  public void setTime(Date time) {
    _time = time;
  }

  public void setU(float u) {
    _u = u;
  }

  public void setV(float v) {
    _v = v;
  }

  public void setUSurface(float uSurface) {
    _uSurface = uSurface;
  }

  public void setVSurface(float vSurface) {
	    _vSurface = vSurface;
  }

  public void setWtSurface(float wtSurface) {
	    _wtSurface = wtSurface;
  }

///////////////// Getter methods

  public float getForecastDeltaTime() {
    return _forecastDeltaTime;
  }

  /**
   * Returns the stored array itself, so changes to its elements are visible to this object.
   */
  public ReflectivityTrace[] getForecasts ( ) {
    return _dbzForecasts;
  }

  public float getLat() {
    return _lat;
  }

  public float getLon() {
    return _lon;
  }

  public String getName() {
    return _name;
  }

  public int getNumForecasts() {
    return _numForecasts;
  }


  public Date getTime() {
    return _time;
  }

  public float getU() {
    return _u;
  }

  public float getUSurface() {
    return _uSurface;
  }

  public float getV() {
    return _v;
  }

  public float getVSurface() {
    return _vSurface;
  }

  public float getWtSurface() {
    return _wtSurface;
  }


}
