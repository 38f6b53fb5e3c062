/*
 * Decodes one AWOS station record from a CSerializableInputStream into an object of plain getters
 * and setters. The constructor reads the header (identifiers, location, raw length words and
 * padding) and then the observation block, strictly in stream order. Each read consumes the next
 * fixed-width field, so changing the order or count of reads shifts every later field. Sensor
 * values are kept exactly as read, including the MISSING_VALUE sentinel. Only the three sky codes
 * are converted, through Cloudiness, and several int words are turned into boolean flags.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.Date;

public class TaiwanAwos {
	
    /**
     * Sentinel the record uses for an absent value; float fields keep it unchanged, so callers
     * must compare against it before using a reading.
     */
    public static final float MISSING_VALUE = -9999.0f;
    /**
     * Integer form of the sentinel (-9999), used by Cloudiness.parseCloudiness; because it is a
     * compile-time constant derived from MISSING_VALUE, it can serve as a switch case label.
     */
    private static final int INT_MISSING_VALUE = (int)MISSING_VALUE;


    /**
     * Fixed widths passed to readString for the two identifier fields (8 each) and the info text
     * (64) in the header.
     */
    public static final int AIRPORT_ID_STR_LEN 	= 8;
    public static final int AWOS_ID_STR_LEN 	= 8;
    public static final int INFO_STR_LEN 		= 64;
    public static final int WINDS_HISTORY_LEN 	= 10;

	/**
	 * Fully populates the object from the stream; the header must be read before the observations
	 * because the stream is consumed sequentially. An IOException from the stream, or an
	 * IllegalArgumentException from an unknown sky code, ends construction with no object
	 * returned.
	 */
	public TaiwanAwos(CSerializableInputStream is) throws IOException{
		readHeader(is);
		readObs(is);
	}

	public static final int HEADER_32_OFFSET 	= 80;
	public static final int HEADER_32_SIZE 		= 64;
	
	/**
	 * Reads three fixed-width strings (8, 8, 64), then latitude, longitude and altitude, four
	 * padding floats, four raw length ints, and finally eight AWOS int words that are discarded.
	 * The discarded words are still read so the stream lands at the start of the observation
	 * block.
	 */
	private void readHeader(CSerializableInputStream is) throws IOException{
		is.available();		
		setAirportId(is.readString(AIRPORT_ID_STR_LEN));
		setAwosId(is.readString(AWOS_ID_STR_LEN));		
		setInfo(is.readString(INFO_STR_LEN));		
		setLatitude(is.readFloat());
		setLongitude(is.readFloat());		
		setAltitude(is.readFloat());
		@SuppressWarnings("unused")
		float spare1 = is.readFloat();
		@SuppressWarnings("unused")
		float spare2 = is.readFloat();
		@SuppressWarnings("unused")
		float spare3 = is.readFloat();
		@SuppressWarnings("unused")
		float spare4 = is.readFloat();		
		// Raw length words are stored as read; the string reads above always use the fixed widths,
		// never these values.
		_bufLen = is.readInt();
		_airportIdLen = is.readInt();
		_awosIdLen = is.readInt();
		_infoLen = is.readInt();

		// AWOS SPECIFICS
		@SuppressWarnings("unused")
		int isSoundingData = is.readInt();
		@SuppressWarnings("unused")
		int spare1int = is.readInt();
		@SuppressWarnings("unused")
		int spare2int = is.readInt();
		@SuppressWarnings("unused")
		int spare3int = is.readInt();
		@SuppressWarnings("unused")
		int spare4int = is.readInt();
		@SuppressWarnings("unused")
		int spare5int = is.readInt();		
		@SuppressWarnings("unused")
		int spare6int = is.readInt();		
		@SuppressWarnings("unused")
		int spare7int = is.readInt();
		// END AWOS SPECIFIC
	}
	
	/**
	 * Reads the observation values that follow the header.
	 * 
	 * @throws IOException if the stream cannot be read
	 */
	private void readObs(CSerializableInputStream is) throws IOException{
		// The observation block begins with the valid time; every following read must keep this
		// exact order to line up with the record layout.
		setValidTime(is.readUnixDate());
		setInstantWindSpeed(is.readFloat());
		setInstantWindDir(is.readFloat());
		setAvgWindSpeed2Min(is.readFloat());
		setAvgWindDir2Min(is.readFloat());
		setMaxWindSpeed2Min(is.readFloat());
		setMinWindSpeed2Min(is.readFloat());
		setMaxWindDir2Min(is.readFloat());
		setMinWindDir2Min(is.readFloat());		
		setAvgWindSpeed10Min(is.readFloat());
		setAvgWindDir10Min(is.readFloat());
		setMaxWindSpeed10Min(is.readFloat());
		setMinWindSpeed10Min(is.readFloat());
		setMaxWindDir10Min(is.readFloat());
		setMinWindDir10Min(is.readFloat());
		setQnh(is.readFloat());
		setQff(is.readFloat());
		setQfe(is.readFloat());
		setRvr(is.readFloat());
		// Each minimum flag arrives as an int word and any non-zero value becomes true, so 1 and
		// -1 both set the flag while only 0 clears it.
		setMinRvr(is.readInt() != 0);
		setRvr10MinAvg(is.readFloat());
		setMinRvr10MinAvg(is.readInt() != 0);
		setVis(is.readFloat());
		setMinVis(is.readInt() != 0);
		setVis10MinAvg(is.readFloat());
		setMinVis10MinAvg(is.readInt() != 0);
		setTemperature(is.readFloat());
		setDewpoint(is.readFloat());
		setHumidity(is.readFloat());
		setRainfallAcc1Hr(is.readFloat());
		setRainfallAcc6Hr(is.readFloat());
		setRainfallAcc12Hr(is.readFloat());
		setRainfallAcc24Hr(is.readFloat());
		// Each setter decodes through Cloudiness.parseCloudiness, so a code other than 0 to 8 or
		// -9999 throws IllegalArgumentException out of the constructor.
		setLowCloudiness(is.readInt());  	//int values: sky code
		setMedCloudiness(is.readInt());  	//int values: sky code
		setHighCloudiness(is.readInt());  	//int values: sky code
		setLowCloudHgt(is.readFloat());
		setMedCloudHgt(is.readFloat());
		setHighCloudHgt(is.readFloat());
		setMinLowCloudHgt(is.readInt() != 0);
		setMinMedCloudHgt(is.readInt() != 0);
		setMinHighCloudHgt(is.readInt() != 0);
		// AWOS SPECIFICS
		float spare1float = is.readFloat();
		// The eight trailing AWOS floats are read only to consume them; dropping these reads would
		// leave the stream before the end of this record.
		float spare2float = is.readFloat();
		float spare3float = is.readFloat();
		float spare4float = is.readFloat();
		float spare5float = is.readFloat();
		float spare6float = is.readFloat();
		float spare7float = is.readFloat();
		float spare8float = is.readFloat();
		// END AWOS SPECIFIC
	}
    
	/**
	 * Observation fields; readObs sets each one once and stores the stream value unchanged,
	 * including the missing sentinel.
	 */
	private Date 	_validTime;
	
	private float 	_instantWindSpeed,
		_instantWindDir,
		_avgWindSpeed2Min,
		_avgWindDir2Min,
		_maxWindSpeed2Min,
		_minWindSpeed2Min,
		_maxWindDir2Min,
		_minWindDir2Min,
		_avgWindSpeed10Min,
		_avgWindDir10Min,
		_maxWindSpeed10Min,
		_minWindSpeed10Min,
		_maxWindDir10Min,
		_minWindDir10Min,
		_qnh,
		_qff,
		_qfe;
	
	/**
	 * Each reading here is paired with a boolean set from a non-zero flag word that follows it in
	 * the stream.
	 */
	private float _rvr;
	private boolean _minRvr;
	private float _rvr10MinAvg;
	private boolean _minRvr10MinAvg;
	
	private float _vis;
	private boolean _minVis;
	private float _vis10MinAvg;
	private boolean _minVis10MinAvg;

	private float 	_temperature,
		_dewpoint,
		_humidity;
	
	private float 	_rainfallAcc1Hr,
		_rainfallAcc6Hr,
		_rainfallAcc12Hr,
		_rainfallAcc24Hr;
	
	/**
	 * Sky categories are stored decoded, so the raw code is not kept; codes 1 and 2, for example,
	 * both end up as FEW.
	 */
	private Cloudiness _lowCloudiness;
	private Cloudiness _medCloudiness;
	private Cloudiness _highCloudiness;
	private float _lowCloudHgt,
        _medCloudHgt,
        _highCloudHgt;
	/**
	 * Flags paired with the three cloud heights, decoded from non-zero flag words the same way as
	 * the visibility flags.
	 */
	private boolean _minLowCloudHgt,
        _minMedCloudHgt,
        _minHighCloudHgt;

	// END OBS

	// H32
	private String _airportId;
	private String _awosId;
	private String _info;
	private float // Location
	_latitude, 
	_longitude, 
	_altitude;
	
	// Raw H32
	private int 
	_bufLen,
	_airportIdLen,
	_awosIdLen,
	_infoLen;

	/**
	 * Sky category decoded from an integer code.
	 */
	public enum Cloudiness{NONE,FEW,SCT,BKN,OVC, MISSING;
		/**
		 * Maps the code by range: -9999 gives MISSING, 0 NONE, 1-2 FEW, 3-4 SCT, 5-7 BKN and 8
		 * OVC. Any other value, such as 9 or -1, throws IllegalArgumentException naming the value.
		 * For example, 6 falls in the 5-7 group and returns BKN.
		 */
		static Cloudiness parseCloudiness(int spdbValue){
			switch(spdbValue){
				case INT_MISSING_VALUE:
					return MISSING;
				case 0:
					return NONE;
				case 1: 
					return FEW;
				case 2: 
					return FEW;
				case 3: 
					return SCT;
				case 4: 
					return SCT;
				case 5: 
					return BKN;
				case 6: 
					return BKN;
				case 7: 
					return BKN;
				case 8: 
					return OVC;
				default:
					throw new IllegalArgumentException("Cloudiness value " + spdbValue + " does not match any of the expected values");
			}
		}
	}

	public String getAirportId() {
		return _airportId;
	}
	public void setAirportId(String airportId) {
		_airportId = airportId;
	}
	public String getAwosId() {
		return _awosId;
	}
	public void setAwosId(String awosId) {
		_awosId = awosId;
	}
	public String getInfo() {
		return _info;
	}
	public void setInfo(String info) {
		_info = info;
	}
	/**
	 * Location values are returned exactly as read, with no unit conversion or range check.
	 */
	public float getLatitude() {
		return _latitude;
	}
	public void setLatitude(float latitude) {
		_latitude = latitude;
	}
	public float getLongitude() {
		return _longitude;
	}
	public void setLongitude(float longitude) {
		_longitude = longitude;
	}
	public float getAltitude() {
		return _altitude;
	}
	public void setAltitude(float altitude) {
		_altitude = altitude;
	}
	/**
	 * Getters for the raw header length words; the matching setters only change the stored value
	 * and trigger no re-read.
	 */
	public int getBufLen() {
		return _bufLen;
	}
	public void setBufLen(int bufLen) {
		_bufLen = bufLen;
	}
	public int getAirportIdLen() {
		return _airportIdLen;
	}
	public void setAirportIdLen(int airportIdLen) {
		_airportIdLen = airportIdLen;
	}
	public int getAwosIdLen() {
		return _awosIdLen;
	}
	public void setAwosIdLen(int awosIdLen) {
		_awosIdLen = awosIdLen;
	}
	public int getInfoLen() {
		return _infoLen;
	}
	public void setInfoLen(int infoLen) {
		_infoLen = infoLen;
	}
	
	// OBS
	public Date getValidTime() {
		return _validTime;
	}
	public void setValidTime(Date validTime) {
		_validTime = validTime;
	}
	
	// Pressure
	public float getQnh() {
		return _qnh;
	}
	public void setQnh(float qnh) {
		_qnh = qnh;
	}
	public float getQff() {
		return _qff;
	}
	public void setQff(float qff) {
		_qff = qff;
	}
	
	public float getRvr() {
		return _rvr;
	}
	public void setRvr(float rvr) {
		_rvr= rvr;
	}
	
	// Primary winds/temp
	public float getInstantWindSpeed() {
		return _instantWindSpeed;
	}
	public void setInstantWindSpeed(float instantWindSpeed) {
		_instantWindSpeed = instantWindSpeed;
	}
	public float getInstantWindDir() {
		return _instantWindDir;
	}
	public void setInstantWindDir(float instantWindDir) {
		_instantWindDir = instantWindDir;
	}
	public float getAvgWindSpeed2Min() {
		return _avgWindSpeed2Min;
	}
	public void setAvgWindSpeed2Min(float avgWindSpeed2Min) {
		_avgWindSpeed2Min = avgWindSpeed2Min;
	}	
	public float getAvgWindDir2Min() {
		return _avgWindDir2Min;
	}
	public void setAvgWindDir2Min(float avgWindDir2Min) {
		_avgWindDir2Min = avgWindDir2Min;
	}
	public float getMaxWindSpeed2Min() {
		return _maxWindSpeed2Min;
	}
	public void setMaxWindSpeed2Min(float maxWindSpeed2Min) {
		_maxWindSpeed2Min = maxWindSpeed2Min;
	}
	public float getMaxWindDir2Min() {
		return _maxWindDir2Min;
	}
	public void setMaxWindDir2Min(float maxWindDir2Min) {
		_maxWindDir2Min = maxWindDir2Min;
	}
	public float getMinWindDir2Min() {
		return _minWindDir2Min;
	}
	public void setMinWindDir2Min(float minWindDir2Min) {
		_minWindDir2Min = minWindDir2Min;
	}
	public float getAvgWindSpeed10Min() {
		return _avgWindSpeed10Min;
	}
	public void setAvgWindSpeed10Min(float avgWindSpeed10Min) {
		_avgWindSpeed10Min = avgWindSpeed10Min;
	}
	public float getAvgWindDir10Min() {
		return _avgWindDir10Min;
	}
	public void setAvgWindDir10Min(float avgWindDir10Min) {
		_avgWindDir10Min = avgWindDir10Min;
	}
	public float getMaxWindSpeed10Min() {
		return _maxWindSpeed10Min;
	}
	public void setMaxWindSpeed10Min(float maxWindSpeed10Min) {
		_maxWindSpeed10Min = maxWindSpeed10Min;
	}
	public float getMaxWindDir10Min() {
		return _maxWindDir10Min;
	}
	
	public void setMaxWindDir10Min(float maxWindDir10Min) {
		_maxWindDir10Min = maxWindDir10Min;
	}
	public float getMinWindDir10Min() {
		return _minWindDir10Min;
	}
	public void setMinWindDir10Min(float minWindDir10Min) {
		_minWindDir10Min = minWindDir10Min;
	}
	
	public boolean isMinRvr (){
		return _minRvr;
	}
	public void setMinRvr (boolean minRvr){
		_minRvr = minRvr;
	}
	
	public float getRvr10MinAvg (){
		return _rvr10MinAvg;
	}
	public void setRvr10MinAvg(float rvr10MinAvg){
		_rvr10MinAvg = rvr10MinAvg;
	}
	
	public boolean isMinRvr10MinAvg (){
		return _minRvr10MinAvg;
	}
	public void setMinRvr10MinAvg(boolean minRvr10MinAvg){
		_minRvr10MinAvg = minRvr10MinAvg;
	}
	
	public float getTemperature() {
		return _temperature;
	}
	public void setTemperature(float temperature) {
		_temperature = temperature;
	}
	public float getDewpoint() {
		return _dewpoint;
	}
	public void setDewpoint(float dewpoint) {
		_dewpoint = dewpoint;
	}
	
	// Rainfall
	public float getRainfallAcc1Hr() {
		return _rainfallAcc1Hr;
	}
	public void setRainfallAcc1Hr(float rainfallAcc1Hr) {
		_rainfallAcc1Hr = rainfallAcc1Hr;
	}
	public float getRainfallAcc6Hr() {
		return _rainfallAcc6Hr;
	}
	public void setRainfallAcc6Hr(float rainfallAcc6Hr) {
		_rainfallAcc6Hr = rainfallAcc6Hr;
	}
	public float getRainfallAcc12Hr() {
		return _rainfallAcc12Hr;
	}
	public void setRainfallAcc12Hr(float rainfallAcc12Hr) {
		_rainfallAcc12Hr = rainfallAcc12Hr;
	}
	public float getRainfallAcc24Hr() {
		return _rainfallAcc24Hr;
	}
	public void setRainfallAcc24Hr(float rainfallAcc24Hr) {
		_rainfallAcc24Hr = rainfallAcc24Hr;
	}
	
	/**
	 * Cloud getters return the decoded category; no setter takes a Cloudiness, only the int-taking
	 * ones below, which decode the code as it comes in.
	 */
	public Cloudiness getLowCloudiness() {
		return _lowCloudiness;
	}
	public Cloudiness getMedCloudiness() {
		return _medCloudiness;
	}
	public Cloudiness getHighCloudiness() {
		return _highCloudiness;
	}
	
	public float getLowCloudHgt() {
		return _lowCloudHgt;
	}
	public void setLowCloudHgt(float lowCloudHgt) {
		_lowCloudHgt = lowCloudHgt;
	}
	public float getMedCloudHgt() {
		return _medCloudHgt;
	}
	public void setMedCloudHgt(float medCloudHgt) {
		_medCloudHgt = medCloudHgt;
	}
	public float getHighCloudHgt() {
		return _highCloudHgt;
	}
	public void setHighCloudHgt(float highCloudHgt) {
		_highCloudHgt = highCloudHgt;
	}
	
	public float getMinWindSpeed2Min() {
		return _minWindSpeed2Min;
	}
	public void setMinWindSpeed2Min(float minWindSpeed2Min) {
		_minWindSpeed2Min = minWindSpeed2Min;
	}
	public float getMinWindSpeed10Min() {
		return _minWindSpeed10Min;
	}
	public void setMinWindSpeed10Min(float minWindSpeed10Min) {
		_minWindSpeed10Min = minWindSpeed10Min;
	}
	
	public float getQfe() {
		return _qfe;
	}
	public void setQfe(float qfe) {
		_qfe = qfe;
	}

	public float getVis() {
		return _vis;
	}
	public void setVis(float vis) {
		_vis = vis;
	}
	public boolean isMinVis() {
		return _minVis;
	}
	public void setMinVis(boolean minVis) {
		_minVis = minVis;
	}

	public float getVis10MinAvg() {
		return _vis10MinAvg;
	}
	public void setVis10MinAvg(float vis10MinAvg) {
		_vis10MinAvg = vis10MinAvg;
	}
	public boolean isMinVis10MinAvg() {
		return _minVis10MinAvg;
	}
	public void setMinVis10MinAvg(boolean minVis10MinAvg) {
		_minVis10MinAvg = minVis10MinAvg;
	}
	public float getHumidity() {
		return _humidity;
	}
	public void setHumidity(float humidity) {
		_humidity = humidity;
	}
	
	public boolean isMinLowCloudHgt() {
		return _minLowCloudHgt;
	}
	public void setMinLowCloudHgt(boolean minLowCloudHgt) {
		_minLowCloudHgt = minLowCloudHgt;
	}
	public boolean isMinMedCloudHgt() {
		return _minMedCloudHgt;
	}
	public void setMinMedCloudHgt(boolean minMedCloudHgt) {
		_minMedCloudHgt = minMedCloudHgt;
	}	
	public boolean isMinHighCloudHgt() {
		return _minHighCloudHgt;
	}
	public void setMinHighCloudHgt(boolean minHighCloudHgt) {
		_minHighCloudHgt = minHighCloudHgt;
	}
	
	/**
	 * Takes the raw sky code and decodes it; an unknown code throws before the field is assigned,
	 * so the previous value is kept.
	 */
	public void setLowCloudiness(int lowCloudiness) {
		_lowCloudiness = Cloudiness.parseCloudiness(lowCloudiness);
	}
	public void setMedCloudiness(int medCloudiness) {
		_medCloudiness = Cloudiness.parseCloudiness(medCloudiness);
	}
	public void setHighCloudiness(int highCloudiness) {
		_highCloudiness = Cloudiness.parseCloudiness(highCloudiness);
	}
	
}
