/*
 * Holds one eddy dissipation rate record: observation and file times, position and altitude, peak
 * and average EDR with wind, temperature and quality-control values, and fixed-width identifier
 * strings. The stream constructor decodes a binary record in one fixed order, and every other
 * member is a plain getter or setter over the same fields. The length constants set the widths of
 * the string fields and the sizes of the QC and spare arrays that constructor reads.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.Date;

/**
 * EDR (Eddy Dissipation Rate) data.
 **/

 public
 class Edr {
  /**
   * Fixed widths of the string fields; the stream constructor passes each one to readString, so
   * changing a width shifts every field read after it.
   */
  public static final int SRC_NAME_LEN = 80;
  public static final int SRC_FMT_LEN = 40;
  public static final int AIRPORT_NAME_LEN = 4;
  public static final int TAILNUM_NAME_LEN = 16;
  public static final int FLIGHTNUM_NAME_LEN = 16;
  public static final int AIRLINE_NAME_LEN = 8;
  /**
   * Counts of the spare values and QC entries read by the stream constructor; the QC array fields
   * are also sized from NUM_QC_INDS and NUM_QC_FLAGS.
   */
  public static final int NUM_SPARE_INTS = 4;
  public static final int NUM_SPARE_FLOATS = 4;
  public static final int NUM_QC_INDS = 4;
  public static final int NUM_QC_FLAGS = 4;
  public static final int NBYTES_32 = 156;

  /**
   * Miscellaneous constants
   * ----------------------------------------------------------
   */
  public static final float  VALUE_UNKNOWN = (float) -9999.0;






  public static final int QC_NO_VALUE = 99990;
  public static final int QC_BAD_CHR = 99991;
  public static final int QC_BAD_CGA = 99992;
  public static final int QC_BAD_ALT = 99993;
  public static final int QC_BAD_MACH = 99994;
  public static final int QC_BAD_OTHER = 99995;
  public static final int QC_BAD_VALUE = 99999;
  public static final int QC_GOOD_VALUE = 1;


  private float  _edrPeak;
  private float  _edrAve;
  private float  _wspd;
  private float  _wdir;
  private float  _saturatedAirTemp;
  private float  _qcConf;
  private float  _qcThresh;
  private float  _qcVersion;
  private float  _edrAlgVersion;
  /**
   * Each array holds four entries by default; the stream constructor fills them in place instead
   * of replacing them.
   */
  private float  _edrPeakQcInds[] = new float[NUM_QC_INDS];
  private float  _edrAveQcInds[] = new float[NUM_QC_INDS];
  private int    _edrPeakQcFlags[] = new int[NUM_QC_FLAGS];
  private int    _edrAveQcFlags[] = new int[NUM_QC_FLAGS];
  private String _aircraftRegNum;
  private String _encodedAircraftRegNum;
  private String _flightNum;
  private String _origAirport;
  private String _destAirport;
  private String _airlineId;
  private String _sourceName;
  private String _sourceFmt;


  /**
   * Leaves floats at 0, strings and dates null and the QC arrays zero-filled until the setters
   * run.
   */
  public
  Edr() { }


  /** Method used intrinsically when reading one edr 
   * 
   * @throws IOException */
  
  public Edr(CSerializableInputStream stream) throws IOException {
   // Fields are read strictly in record order: two dates, three position floats, a flag int, nine
   // floats, the QC arrays, the spares and then eight strings. Moving any call misaligns
   // everything read after it.
   setTime(stream.readUnixDate());
   setFileTime(stream.readUnixDate());
   setLat(stream.readFloat());
   setLon(stream.readFloat());
   setAltitude(stream.readFloat());
   // Any nonzero int marks the location as interpreted; only 0 gives false.
   setIsInterpretedLocation(stream.readInt()!=0);
   setEdrPeak(stream.readFloat());
   setEdrAve(stream.readFloat());
   setWspd(stream.readFloat());
   setWdir(stream.readFloat());
   setSaturatedAirTemp(stream.readFloat());
   setQcConf(stream.readFloat());
   setQcThresh(stream.readFloat());
   setQcVersion(stream.readFloat());
   setEdrAlgVersion(stream.readFloat());
   // Peak indicators come before average ones, and all indicator floats come before the flag ints.
   for(int i=0; i<NUM_QC_INDS; i++) _edrPeakQcInds[i] = stream.readFloat();
   for(int i=0; i<NUM_QC_INDS; i++) _edrAveQcInds[i] = stream.readFloat();
   for(int i=0; i<NUM_QC_FLAGS; i++) _edrPeakQcFlags[i] = stream.readInt();
   for(int i=0; i<NUM_QC_FLAGS; i++) _edrAveQcFlags[i] = stream.readInt();
   // Spare floats and ints are read only to move the stream past them; their values are thrown
   // away.
   for(int i=0; i<NUM_SPARE_FLOATS; i++) stream.readFloat();
   for(int i=0; i<NUM_SPARE_INTS; i++) stream.readInt();
   // Both registration strings use TAILNUM_NAME_LEN, so the encoded form takes the same field
   // width of 16 as the plain one.
   setAircraftRegNum(stream.readString(TAILNUM_NAME_LEN));
   setEncodedAircraftRegNum(stream.readString(TAILNUM_NAME_LEN));
   setFlightNum(stream.readString(FLIGHTNUM_NAME_LEN));
   setOrigAirport(stream.readString(AIRPORT_NAME_LEN));
   setDestAirport(stream.readString(AIRPORT_NAME_LEN));
   setAirlineId(stream.readString(AIRLINE_NAME_LEN));
   setSourceName(stream.readString(SRC_NAME_LEN));
   setSourceFmt(stream.readString(SRC_FMT_LEN));
   }

  public float getLat() { return _lat; }
  public float getLon() { return _lon; }

  public void setLat(float lat) {  _lat = lat; }
  public void setLon(float lon) {  _lon = lon; }

  public float getAltitude() {  return _altitude; }

  public void setAltitude(float alt) { _altitude = alt; }  

  /**
   * Set from the flag int in the stream constructor; it is false for a record built with the
   * default constructor.
   */
  public boolean isInterpretedLocation() { return _isInterpretedLocation; }
  
  public void setIsInterpretedLocation(boolean value) { _isInterpretedLocation=value; }

  public Date getTime() { return _time; }
  public Date getFileTime() { return _fileTime; }

  public void setTime(Date time) { _time=time; }
  public void setFileTime(Date time) { _fileTime=time; }

  public String getFlightNum() { return _flightNum; }

  public void setFlightNum(String flightNum) {  _flightNum = flightNum; }

  public float getEdrPeak() { return _edrPeak; }

  public void setEdrPeak(float edrPeak) { _edrPeak = edrPeak; }

  public float getEdrAve() { return _edrAve; }

  public void setEdrAve(float edrAve) { _edrAve = edrAve; }

  public float getWspd() { return _wspd; }

  public void setWspd(float wspd) { _wspd = wspd; }

  public float getWdir() { return _wdir; }

  public void setWdir(float wdir) { _wdir = wdir; }

  public float getSaturatedAirTemp() { return _saturatedAirTemp; }

  public void setSaturatedAirTemp(float sat) { _saturatedAirTemp = sat; }

  public float getQcVersion() { return _qcVersion; }

  public void setQcVersion(float version) {  _qcVersion = version; }

  public String getAircraftRegNum() { return _aircraftRegNum; }

  public void setAircraftRegNum(String aircraftRegNum) { _aircraftRegNum = aircraftRegNum; }

  public String getEncodedAircraftRegNum() { return _encodedAircraftRegNum; }

 public void setEncodedAircraftRegNum(String encodedAircraftRegNum) {  _encodedAircraftRegNum = encodedAircraftRegNum; }

  public String getOrigAirport() { return _origAirport; }

  public void setOrigAirport(String origAirport) {  _origAirport = origAirport; }

  public String getDestAirport() { return _destAirport; }

  public void setDestAirport(String destAirport) { _destAirport = destAirport; }

  public String getSourceName() { return _sourceName; }

  public void setSourceName(String sourceName) { _sourceName = sourceName; }

  public String getSourceFmt() { return _sourceFmt; }

  public void setSourceFmt(String sourceFmt) { _sourceFmt = sourceFmt; }

  public float getQcConf() {
    return _qcConf;
  }
  public void setQcConf(float conf) {
    _qcConf = conf;
  }

  public float getQcThresh() {
    return _qcThresh;
  }
  public void setQcThresh(float thresh) {
    _qcThresh = thresh;
  }

  public float getEdrAlgVersion() {
    return _edrAlgVersion;
  }
  public void setEdrAlgVersion(float version) {
    _edrAlgVersion = version;
  }

  public String getAirlineId() {
    return _airlineId;
  }
  public void setAirlineId(String airlineId) {
    _airlineId = airlineId;
  }

  /**
   * Declared after the methods but set first by the stream constructor, through setTime,
   * setFileTime, setLat, setLon, setAltitude and setIsInterpretedLocation.
   */
  private Date  _time;
  private Date  _fileTime;
  private float _lat;
  private float _lon;
  private float _altitude;
  private boolean _isInterpretedLocation;
}
