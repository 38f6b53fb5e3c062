package edu.lorvalix.rap.util.time;

import java.net.URL;
import java.util.Date;
import java.util.Objects;
import java.util.GregorianCalendar;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Information about the latest data file of a product.
 */

public class LatestDataInfo {

    private URL _urlToLatestFile;
    private Date _validTime;
    private Date _genTime;
    private String _userInfo1;
    private String _userInfo2;
    private String _fileCreator;
    private String _dataType;
    private String _fileExt;

    /**
     * Must stay non-null: toXML reads its length to decide whether to emit displaced_dir_path.
     */
    private String _displacedDirPath = "";
    
    private boolean _useXml = true;
    private boolean _useAscii = true;
    private boolean _useFmq = true;
    
    private boolean _saveLatestReadInfo = false;
    // field describing distinct label for latest info that will be saved
    private String _latestReadInfoLabel = "";

    // number of fmq slots, and whether to read the fmq from its start
    private int _fmqNSlots = 2500;
    private boolean _readFmqFromStart = false;

    // default file name
    private String _ldataFileName = "latest_data_info";
    
    private String _relativeDataPath = "";
    private int _maxTime = 0;
    private int _prevModTime = 0;

    /**
     * @param urlToLatestData absolute url to the latest data file,
     * may be a 'file://' url, or null.
     * @param validTime data valid time
     */
    public LatestDataInfo(URL urlToLatestData, Date validTime) {
        _urlToLatestFile = urlToLatestData;
        _validTime = validTime;
    }

    /**
     * @param validTime data valid time
     */
    public LatestDataInfo(Date validTime) {
        _validTime = validTime;
    }

    /**
     * This is for use with hashtables.
     */
    @Override
    public boolean equals(Object o) {
        // we assume LatestDataInfo contains unique idenification
        // of the data it represents through URL string, valid time, gen time,
        // and user info
        if (o instanceof LatestDataInfo) {
            LatestDataInfo otherInfo = (LatestDataInfo) o;
            // Valid time is compared by millisecond value and must be non-null on both sides. The
            // two user info strings are compared as one concatenation, so ("ab","c") matches
            // ("a","bc"), and a null one counts as the text "null". File creator, data type and
            // extension are not compared.
            if ((_urlToLatestFile == null
                 ? otherInfo.getUrlToLatestFile() == null
                 : _urlToLatestFile.equals(otherInfo.getUrlToLatestFile())) &&
                _validTime.getTime() == otherInfo.getValidTime().getTime() &&
                ((_genTime == null && otherInfo.getGenTime() == null) ||
                 (_genTime != null &&
                  _genTime.equals(otherInfo.getGenTime()))) &&
                (_userInfo1 + _userInfo2).equals(otherInfo.getUserInfo1()
                + otherInfo.getUserInfo2())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_urlToLatestFile, _validTime, _genTime,
                            _userInfo1 + _userInfo2);
    }

    @Override
    public String toString() {
        return "LatestDataInfo: " + _validTime + ": "
            + _urlToLatestFile + ": " + _genTime
            + ": " + _userInfo1 + ": " + _userInfo2
            + ": " + _fileCreator;
    }

    public String getDataType() {
        return _dataType;
    }

    public String getFileCreator() {
        return _fileCreator;
    }

    public String getFileExtension() {
        return _fileExt;
    }

    /**
     * @return forecast lead time, valid time minus gen time, and 0 if there
     * is no gen time
     */
    public long getForecastLeadSeconds() {
        // Integer division truncates toward zero: a valid time 5400500 ms after gen time gives
        // 5400. A gen time later than valid time gives a negative lead.
        if (_genTime == null) {
            return 0;
        } else {
            return (getValidTime().getTime() - getGenTime().getTime()) / 1000;
        }
    }

    /**
     * @return generate time, or null if there is none
     */
    public Date getGenTime() {
        // Returns a copy, so callers cannot change the stored gen time.
        if (_genTime == null) {
            return null;
        } else {
            return (Date) _genTime.clone();
        }
    }

    /**
     * @return url to the latest data file
     */
    public URL getUrlToLatestFile() {
        return _urlToLatestFile;
    }

    public Date getValidTime() {
        // Returns a copy. Throws NullPointerException if the object was built with a null valid
        // time.
        return (Date) _validTime.clone();
    }

    public String getUserInfo1() {
        return _userInfo1;
    }

    public String getUserInfo2() {
        return _userInfo2;
    }

    public String getDisplacedDirPath() {
        return _displacedDirPath;
    }

    public String getLdataFileName() {
        return _ldataFileName;
    }

    public boolean getUseXml() {
        return _useXml;
    }
    
    public boolean getUseAscii() {
        return _useAscii;
    }

    public boolean getSaveLatestReadInfo() {
        return _saveLatestReadInfo;
    }
    
    public String getLatestReadInfoLabel() {
        return _latestReadInfoLabel;
    }

    public boolean getUseFmq() {
        return _useFmq;
    }
    
    // empty string when the slot count is not positive
    public String getFmqNSlotsStr() {
        // The default of 2500 gives "2500"; 0 or a negative count gives "".
        if (_fmqNSlots < 1) {
            return "";
        } else {
            return _fmqNSlots + "";
        }
    }

    public boolean getReadFmqFromStart() {
        return _readFmqFromStart;
    }

    public String getRelativeDataPath() {
        return _relativeDataPath;
    }

    public String getMaxTimeStr() {
        return _maxTime + "";
    }

    public String getPrevModTimeStr() {
        return _prevModTime + "";
    }

    public void setDataType(String dataType) {
        _dataType = dataType;
    }

    public void setFileExtension(String ext) {
        _fileExt = ext;
    }

    public void setFileCreator(String creator) {
        _fileCreator = creator;
    }

    /**
     * @param date forecast gen time
     */
    public void setGenTime(Date date) {
        _genTime = date;
    }
    
    public void setGenTime(Date validTime, int forecastLeadSecs) {
        // 1000L makes the product long. In int arithmetic, leads above 2147483 seconds would
        // overflow. Example: a lead of 3600 puts gen time 3600000 ms before valid time. A lead of
        // 0 still sets a gen time equal to valid time, which toXML reports as a forecast with lead
        // 0.
        _genTime = new Date(validTime.getTime() - forecastLeadSecs * 1000L);
    }

    public void setUserInfo1(String info) {
        _userInfo1 = info;
    }

    public void setUserInfo2(String info) {
        _userInfo2 = info;
    }

    public void setDisplacedDirPath(String path) {
        _displacedDirPath = path;
    }

    /**
     * Replaces the default file name "latest_data_info".
     */
    public void setLdataFileName(String ldataFileName) {
        _ldataFileName = ldataFileName;
    }

    public void setUseXml(boolean useXml) {
        _useXml = useXml;
    }

    public void setUseAscii(boolean useAscii) {
        _useAscii = useAscii;
    }

    public void setSaveLatestReadInfo(boolean saveLatestReadInfo) {
        _saveLatestReadInfo = saveLatestReadInfo;
    }
    
    public void setLatestReadInfoLabel(String latestReadInfoLabel) {
        _latestReadInfoLabel = latestReadInfoLabel;
    }

    public void setUseFmq(boolean useFmq) {
        _useFmq = useFmq;
    }

    public void setFmqNSlots(int fmqNSlots) {
        _fmqNSlots = fmqNSlots;
    }

    public void setReadFmqFromStart(boolean readFmqFromStart) {
        _readFmqFromStart = readFmqFromStart;
    }

    public void setRelativeDataPath(String path) {
        _relativeDataPath = path;
    }

    public void setMaxTime(int time) {
        _maxTime = time;
    }

    public void setPrevModTime(int time) {
        _prevModTime = time;
    }
    
    /**
     * @return ldata latest file xml
     */
    public String toXML() {
        String displacedDirPath = "";
        if (_displacedDirPath.length() > 0) {
            displacedDirPath
                = "  <displaced_dir_path>" + getDisplacedDirPath().replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;") + "</displaced_dir_path>\n";
        }

        // Calendar fields below are taken in UTC whatever the JVM default zone is.
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Gen time is preferred. Valid time is used only when there is no gen time, and the entry
        // is then not a forecast.
        Date time = getGenTime();

        boolean isForecast = true;
        if (time == null) {
            time = getValidTime();
            isForecast = false;
        }
        
        // set UNIX time
        cal.setTime(time);
        
        // unix_time is whole seconds, truncated and cast to int. Calendar.MONTH is zero-based,
        // hence the +1. Unset string fields print as "null", and every value but the XML-escaped
        // displaced path is inserted as given.
        String msg = "<latest_data_info>\n"
            + "  <unix_time>" + (int) (time.getTime() / 1000) + "</unix_time>\n"
            + "  <year>" + cal.get(Calendar.YEAR) + "</year>\n"
            + "  <month>" + (cal.get(Calendar.MONTH) + 1) + "</month>\n"
            + "  <day>" + cal.get(Calendar.DAY_OF_MONTH) +  "</day>\n"
            + "  <hour>" + cal.get(Calendar.HOUR_OF_DAY) + "</hour>\n"
            + "  <min>" + cal.get(Calendar.MINUTE) + "</min>\n"
            + "  <sec>" + cal.get(Calendar.SECOND) + "</sec>\n"
            + "  <rel_data_path>" + getRelativeDataPath()
            + "</rel_data_path>\n"
            + "  <file_ext>" + getFileExtension() + "</file_ext>\n"
            + "  <data_type>" + getDataType() + "</data_type>\n"
            + "  <user_info1>" + getUserInfo1() + "</user_info1>\n"
            + "  <user_info2>" + getUserInfo2() + "</user_info2>\n"
            + "  <is_forecast>" + (isForecast ? "true" : "false")
            + "</is_forecast>\n"
            + "  <forecast_lead_secs>"
            + (isForecast ? getForecastLeadSeconds() : 0L)
            + "</forecast_lead_secs>\n"
            + displacedDirPath
            + "  <writer>" + getFileCreator() + "</writer>\n"
            + "  <max_time>" + getMaxTimeStr() + "</max_time>\n"
            + "  <prev_mod_time>" + getPrevModTimeStr()
            + "</prev_mod_time>\n"
            + "</latest_data_info>\n";
        return msg;
    }
}
