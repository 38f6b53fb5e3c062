/*
 * Decodes one gauge accumulation record from a CSerializableInputStream. A header carries
 * location, forecast count, start time, step, name, padding words and a coefficient/exponent pair,
 * followed by rate and accumulation pairs turned into timed AccumTrace entries. The reading
 * constructor consumes the stream in a fixed order. The no-arg constructor leaves a count and step
 * of -1, a null start time, coefficient and exponent of 1 and an empty trace array.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Zrpf {

  public static final int ZRPF_HDR_NUM_BYTES_32 = 32;
  
  public static final int ZRPF_HDR_GAUGE_NAME_LEN = 16;
  
	private String _gaugeName = "";
	private float _gaugeLat = 0,
		_gaugeLon = 0;
	private int _numForecasts = -1;
	private Date _forecastStartTime = null;
	private int _forecastDeltaTime = -1;
	
	private int[] _spare;
	
	private AccumTrace[] _traces = new AccumTrace[0];
	// ////////////////////////////////////////////////////
	private float _coeff = 1, _exponent = 1;
	
public Zrpf() {
  }
  
  public Zrpf(CSerializableInputStream is) throws IOException {
	  	setGaugeLat(is.readFloat());
	    setGaugeLon(is.readFloat());
	    setNumForecasts(is.readInt());
	    setForecastStartTime(is.readUnixDate());
	    setForecastDeltaTime( is.readInt());
	    int[] spare = new int[3];
	    spare[0] = is.readInt();
	    spare[1] = is.readInt();
	    spare[2] = is.readInt();
	    setGaugeName (is.readString(ZRPF_HDR_GAUGE_NAME_LEN));
	    // values read only to advance the stream
	    int spareInt1 = is.readInt();
	    int spareInt2 = is.readInt();
	    int spareInt3 = is.readInt();
	    int spareInt4 = is.readInt();
	    
	    Date spareDate = is.readUnixDate();
	    int spareParam1 = is.readInt();
	    int spareParam2 = is.readInt();
	    float spareFloat = is.readFloat();
	    // Coefficient and exponent end the header; the count check comes after, so a negative
	    // count throws IOException only once the full header is consumed.
	    setCoefficient(is.readFloat());     setExponent(is.readFloat());
	    long forecastStartTimeMs = getForecastStartTime().getTime();
	    if (getNumForecasts() < 0) {
	    	throw new IOException("Invalid number of forecasts: " + getNumForecasts());
	    }
	    List<AccumTrace> traces = new ArrayList<AccumTrace>();
	    for (int i = 0; i<getNumForecasts(); i++){
	    	// The cast to long before multiplying keeps the millisecond offset from overflowing
	    	// int; with a step of 900 seconds, entry 4 sits 3600000 ms after the start time.
	    	Date curTime = new Date(forecastStartTimeMs +  ((long) i * getForecastDeltaTime() * 1000 ));
	    	// Each pair appears as rate then accumulation in the stream, but AccumTrace takes them
	    	// as time, accumulation, rate.
	    	float rate = is.readFloat();
	    	float accum = is.readFloat();
	    	AccumTrace trace = new AccumTrace(curTime, accum, rate);
	    	traces.add(trace);
	    }
	    setTraces(traces.toArray(new AccumTrace[traces.size()]));
	  }
  

  
  
  ///////////////// Getter methods
  public float getCoefficient() {
    return _coeff;
  }
  
  public float getExponent() {
    return _exponent;
  }
  
  public int getForecastDeltaTime(){
  	return _forecastDeltaTime;
  }
  public Date getForecastStartTime(){
  	return _forecastStartTime;
  }
  
  public float getGaugeLat() {
      return _gaugeLat;
    }
    
 public float getGaugeLon() {
      return _gaugeLon;
    }
    
 public String getGaugeName(){
    	return _gaugeName;
    	
    }
 public int getNumForecasts(){
	    	return _numForecasts;
	    	
	    }
 public int[] getSpare(){
	    	return _spare;
	    	
	    }
 /**
  * Returns the stored array itself; after the no-arg constructor it is an empty array.
  */
 public AccumTrace[] getTraces(){
   	return _traces;
   	
   }

  
  
  ///////////////////// Setter methods
  public void setCoefficient(float coeff) {
    _coeff = coeff;
  }
  
  public void setExponent(float expon) {
    _exponent = expon;
  }
  
  public void setForecastDeltaTime(int forecastDeltaTime){
	  _forecastDeltaTime = forecastDeltaTime;
  }
  public void setForecastStartTime(Date forecastStartTime){
    	_forecastStartTime = forecastStartTime;
    }
  
  public void setGaugeLat(float gaugeLat) {
	      _gaugeLat = gaugeLat;
	    }

	public void setGaugeLon(float gaugeLon) {
	      _gaugeLon = gaugeLon;
	    }
	  
	public void setGaugeName(String name){
	    	_gaugeName = name;
	    	
	    }
	
	public void setNumForecasts(int numForecasts){
		_numForecasts = numForecasts;
		
	}
	public void setSpare(int[] spare){
		_spare = spare;
		
	}
	
	public void setTraces(AccumTrace traces[]){
		_traces = traces;
		
	}
}
