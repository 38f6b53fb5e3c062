/*
 * Presents the data times held on a remote MDV server as a virtual file tree, so code that walks
 * java.io.File objects can browse it: the first path level is a day, the second a generation time,
 * the third an .mdv file name. Nothing touches the local disk; the existence, permission, size and
 * date methods return fixed answers. listFiles builds the children of a path by sending time-list
 * requests through MdvCommunicator, matching the returned times against the path's tokens, and
 * caches the result in the instance. Path names are produced and parsed with the three shared UTC
 * formats, so both sides must stay in step. Every lead-time change also records the instance in
 * the static _latestLeadFile.
 */
package edu.lorvalix.rap.mdv.exts.filechooser;

import edu.lorvalix.rap.didss.DsMsgNoPartException;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.mdv.exts.msg.CompileTimeListReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.CompileTimeListRequestMsg;
import edu.lorvalix.rap.mdv.exts.msg.MdvCommunicator;
import edu.lorvalix.rap.mdv.exts.msg.TimeListOptionsPart;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

public class MdvFile extends File {
  private static Logger log = Logger.getLogger("edu.lorvalix.rap.datacanvas.widgets.MdvFile");
  
  
  public static final int  FORECAST_MODE = 0;
  public static final int ANALYSIS_MODE = 1;
  private String _host;
  private int _port;
  private String _dataDir;
  private String _path;
  private String _tunnelUrl = null;
  private boolean _isFile;
  private int _leadTime = -1;
  /**
   * Set by setLeadTime to whichever instance last had its lead time set, which includes every
   * newly built MdvFile, since each constructor calls setLeadTime.
   */
  public static MdvFile _latestLeadFile = null;
  private int _retrievalMode = ANALYSIS_MODE;
  /**
   * Filled only in analysis mode, so later listFiles calls on the same instance reuse the server's
   * answer.
   */
  private Vector _timeList;
  /**
   * Set on the first listing that got times from the server and returned unchanged afterwards;
   * nothing here clears it.
   */
  private File[] _fileList;
  /**
   * Day directory names have this shape; listFiles builds them by hand with a calendar and parses
   * them back with this format, so both must produce the same text.
   */
  private static SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyyMMdd - EEE MMM dd, yyyy", Locale.US);
  private static SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
  private static SimpleDateFormat _fcstFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
  
  static {
    // UTC here matches the UTC calendar in listFiles, so a time lands on the same day whether
    // names are built or parsed.
    _dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    _timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    _fcstFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
  
  public MdvFile(int retrievalMode, String host, int port, String dataDir, String path) {
    super(path);
    _host = host;
    _port = port;
    _dataDir = dataDir;
    _retrievalMode = retrievalMode;
    // A one-character path that is not the separator, such as ".", becomes the root; the File
    // superclass still holds the path as given.
    if (path.length() == 1 && path.charAt(0) != File.separatorChar)
      _path = File.separator;
    else
      _path = path;
    // Any path containing ".mdv" is a leaf; all others are treated as directories.
    _isFile = _path.indexOf(".mdv") != -1;
    // Default lead time for a fresh instance; the longer constructors overwrite it afterwards.
    setLeadTime(-4);
  }
  
  public MdvFile(int retrievalMode, String host, int port, String dataDir, String path, String tunnelUrl) {
    this(retrievalMode, host, port, dataDir, path);
    setTunnelUrl(tunnelUrl);
  }
  
  public MdvFile(int retrievalMode, String host, int port, String dataDir, String path, String tunnelUrl, int leadTime) {
    this(retrievalMode, host, port, dataDir, path, tunnelUrl);
    setLeadTime(leadTime);
  }

  public MdvFile(String host, String path, String name) {
    // Uses the path argument as the server data directory and the name as the virtual path, with
    // port 5440 and lead time -99.
    this(ANALYSIS_MODE, host, 5440, path, name);
    setLeadTime(-99);
  }
  
  public boolean isDirectory() {
    return !_isFile;
  }
  
  public boolean isTraversable() {
    return isDirectory();
  }
  
  public boolean isFile() {
    return _isFile;
  }
  
  public boolean isAbsolute() {
    return _path.length() > 0 && _path.charAt(0) == File.separatorChar;
  }
  
  /**
   * Always true, since no lookup is done; callers learn whether anything is there only by listing.
   */
  public boolean exists() {
    return true;
  }
  
  public boolean isHidden() {
    return false;
  }
  
  public boolean canRead() {
    return true;
  }
  
  public boolean canWrite() {
    return false;
  }
  
  public String[] list() {
    return list((FilenameFilter) null);
  }
  
  /**
   * Names come from the unfiltered listing; the filter sees this instance as the directory and
   * each child's name.
   */
  public String[] list(FilenameFilter filter) {
    Vector names = new Vector();
    File[] fileList = listFiles((FileFilter) null);
    if (fileList != null) {
      for (int i = 0; i < fileList.length; i++) {
        if (fileList[i] != null && (filter == null || filter.accept(this, fileList[i].getName()))) {
          names.addElement(fileList[i].getName());
        }
      }
      // copy the matches into an array of the actual number found
      String[] result = new String [names.size()];
      names.copyInto(result);
      return result;
    }
    else
      return null;
  }
  
  public File[] listFiles(FilenameFilter filter) {
    Vector files = new Vector();
    File[] fileList = listFiles((FileFilter) null);
    if (fileList != null) {
      for (int i = 0; i < fileList.length; i++) {
        if (fileList[i] != null && (filter == null || filter.accept(this, fileList[i].getName())))
          files.addElement(fileList[i]);
      }
      // copy the matches into an array of the actual number found
      File[] result = new File [files.size()];
      files.copyInto(result);
      return result;
    }
    else
      return null;
  }
  
  // Returns only the files the filter accepts, or all files when the filter is null.
  public File[] listFiles(FileFilter filter) {
    File[] fileList = listFiles();
    if (filter == null || fileList == null)
      return fileList;
    Vector files = new Vector();
    for (int i = 0; i < fileList.length; i++) {
      if (fileList[i] != null && filter.accept(fileList[i]))
        files.addElement(fileList[i]);
    }
    File[] result = new File [files.size()];
    files.copyInto(result);
    return result;
  }
  
  public synchronized File[] listFiles() {
   
    // Cached children are returned even if the server has gained data since.
    if (_fileList != null) {
      return _fileList;
    }

    // Tokens give up to three levels: day name, generation time, then file name; further tokens
    // are ignored and missing ones stay null.
    StringTokenizer tokenizer = new StringTokenizer(_path, File.separator);
    String genDate, genTime, fcstTime;
    genDate = genTime = fcstTime = null;
    if (tokenizer.hasMoreTokens())
      genDate = tokenizer.nextToken();
    if (tokenizer.hasMoreTokens())
      genTime = tokenizer.nextToken();
    if (tokenizer.hasMoreTokens())
      fcstTime = tokenizer.nextToken();
    
    Vector timeList = null;

      if (_retrievalMode == ANALYSIS_MODE) {
        if (_timeList != null)
          timeList = _timeList;
        else {
          // Analysis requests use valid-time mode over the window from 1e12 to 2e12 ms since the
          // epoch; forecast requests below start at the epoch, use generate mode, and their list
          // is not kept in _timeList.
          CompileTimeListRequestMsg req = new CompileTimeListRequestMsg("mdvp:://"+ _host + ":" + _port + ":" + _dataDir, TimeListOptionsPart.TIME_LIST_VALID_MODE, new Date(1000000000000l), new Date(2000000000000l), new Date());
          _timeList = getTimeList(req);
          timeList = _timeList;
        }
      } else {
        CompileTimeListRequestMsg req = new CompileTimeListRequestMsg("mdvp:://"+ _host + ":" + _port + ":" + _dataDir, TimeListOptionsPart.TIME_LIST_GENERATE_MODE, new Date(0l), new Date(2000000000000l), new Date());
        timeList = getTimeList(req);
      }

    // no times were found on the server
    if (timeList == null) {
      // Returns before _fileList is set, so the next call asks the server again.
      return new MdvFile[0];
    }
    
    Vector files= new Vector(); 
    MdvFile file = null;
    // Holds the midnight of each day already listed, at most one per returned time.
    long[] selectedTimes = new long[timeList.size()];
    int selectedTimesSize = 0;
    long thisTime = 0;
    if (genDate != null)
      try {
        // On a parse failure thisTime stays 0, so only times within a day after the epoch would
        // match below.
        thisTime = _dateFormat.parse(genDate).getTime();
      }
      catch (ParseException pe) {
        log.severe("Could not parse MdvFile's genDate:"+genDate);
        pe.printStackTrace();
      }
    // cal and symbols use UTC and Locale.US, matching the three formats.
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    DateFormatSymbols symbols = new DateFormatSymbols(Locale.US);
    String[] months = symbols.getShortMonths();
    String[] days = symbols.getShortWeekdays();    
    
     
    iter:
    for (int i = 0; i < timeList.size(); i++) {
    
      Date date = (Date) timeList.elementAt(i);
      long time = date.getTime();
      
      //Has the date been selected from the GUI yet?
      if (genDate == null) {
        //No date has been selected, so we need to figure out which dates are available

        //Have we already described this date for the user?
        for (int j=0; j<selectedTimesSize; j++) {
          // A time counts as already listed if it falls in the 24 hours from a recorded midnight;
          // e.g. a recorded midnight and a time at 13:00 that day give diff 46,800,000, below
          // 86,400,000, so it is skipped.
          long diff = time - selectedTimes[j];
          if ((diff > -1) && (diff < 24*3600*1000)) {
            continue iter;//next date and time element from returned Vector
          }
        }

        // Truncates to midnight UTC so the recorded value is the start of the day and later times
        // that day are skipped.
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        int month = cal.get(Calendar.MONTH) + 1;
        String monthString;
        if (month < 10) monthString = "0" + month;
        else monthString = String.valueOf(month);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String dayString;
        if (day < 10) dayString = "0" + day;
        else dayString = String.valueOf(day);
        String dateString = cal.get(Calendar.YEAR)+monthString+dayString+" - "+days[cal.get(Calendar.DAY_OF_WEEK)]+" "+months[cal.get(Calendar.MONTH)]+" "+cal.get(Calendar.DAY_OF_MONTH)+", "+cal.get(Calendar.YEAR);//20041025 - Mon Oct 25, 2004
        file = new MdvFile(_retrievalMode, _host, _port, _dataDir, dateString, _tunnelUrl);
        selectedTimes[selectedTimesSize] = cal.getTimeInMillis();
        selectedTimesSize++;
      } else {
        //genDate != null
        long diff = time - thisTime;
        // Keeps only times from the parsed day start through exactly 24 hours later.
        if ((diff < -1) || (diff > 24*3600*1000)) {
          continue;//next date and time element from returned Vector
        }
        
        // With only a day chosen, each time that day becomes a directory named HH:mm:ss.
        if (genTime == null) {
          file = new MdvFile(_retrievalMode, _host, _port, _dataDir, genDate+File.separator+_timeFormat.format(date), _tunnelUrl);
        } else {
          cal.setTimeInMillis(time);
          // Builds HH:mm:ss by hand in UTC to compare with the chosen generation-time token, e.g.
          // hour 7 becomes "07".
          String hourString = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
          if (hourString.length()==1) hourString="0"+hourString;
          String minuteString = String.valueOf(cal.get(Calendar.MINUTE));
          if (minuteString.length()==1) minuteString="0"+minuteString;
          String secondString = String.valueOf(cal.get(Calendar.SECOND));
          if (secondString.length()==1) secondString="0"+secondString;
          String timename = hourString+":"+minuteString+":"+secondString;
          if (timename.equals(genTime)) {
            // Analysis data gets a single file per generation time, always named with zero lead.
            if (_retrievalMode == ANALYSIS_MODE) {
	      file = new MdvFile(_retrievalMode, _host, _port, _dataDir, genDate+File.separator+genTime+File.separator+"f_000000000.mdv", _tunnelUrl);
            } else {
              //FORECAST_MODE
              CompileTimeListRequestMsg req = new CompileTimeListRequestMsg("mdvp:://"+ _host + ":" + _port + ":" + _dataDir, 2, date, date, date);
	      // Asks for the lead times of this one generation time (mode 2 with the same time as
	      // start, end and generation); each returned time is generation plus lead.
	      Vector leadTimes = getTimeList(req);
	      if (leadTimes != null) {
		for (int j=0; j<leadTimes.size(); j++) {
		  long leadTime = ((Date)leadTimes.get(j)).getTime();
      	          // The millisecond gap is cast to int before dividing by 1000, giving the lead in
      	          // seconds; a lead of 3600 s yields "f_00003600.mdv".
      	          int leadDiff = (int)(leadTime - date.getTime())/1000;
                 
	          DecimalFormat format = new DecimalFormat("00000");
                  String name = "f_000"+format.format(leadDiff)+".mdv";
                  file = new MdvFile(_retrievalMode, _host, _port, _dataDir,
		                    _dateFormat.format(date)+File.separator+_timeFormat.format(date)+
                                      File.separator+name, _tunnelUrl);

		  // Overrides the -4 the constructor set, and makes this file the _latestLeadFile.
		  file.setLeadTime(leadDiff);
		  log.finer("Retrieved lead diff of "+leadDiff+" for "+file+", which has a leadTime of "+file.getLeadTime());

                  if (file != null && !files.contains(file))

		     files.add(file);
                }
              }
            }
          }
        }
      }
      // The file from an earlier iteration is still held when the current time matched nothing;
      // the contains check keeps it from being added twice.
      if (file != null && !files.contains(file)) {
         files.add(file);
      }
    }
    MdvFile[] mdvFiles = new MdvFile[files.size()];
    files.toArray(mdvFiles);
    // Only a listing that reached the server and got times is cached.
    _fileList = mdvFiles;
    return mdvFiles;
  }



  /**
   * Returns the server's time list, or null when sending fails, the reply reports an error, the
   * time-list part is missing, or the list is null or empty; callers treat null as no data.
   */
  private Vector getTimeList(CompileTimeListRequestMsg req) {
        
      CompileTimeListReplyMsg reply = null;
    try {
      MdvCommunicator communicator = new MdvCommunicator();
      // The tunnel URL may be null when the instance was built without one.
      DsServerMsg replyMsg = communicator.sendMessage(req, "mdvp:://"+ _host + ":" + _port + ":" + _dataDir, _tunnelUrl, 30000, false);
      reply = new CompileTimeListReplyMsg(replyMsg);
    } catch (IOException e) {
      log.warning("IO Exception when creating message from reply");
      e.printStackTrace();
      return null;
    } catch (Exception e) {
      log.warning("Unknown exception when creating message from reply");
      e.printStackTrace();
      return null;
    }
          
    // Check the reply error
    if (reply.getError() != 0) {
     
      log.finer("Could not read file from server reply.");
      // The failed reply is dumped to standard output for diagnosis.
      reply.print(System.out);
      return null;
    }

    Vector timeList = null;
    try {
      timeList = reply.getValidTimeList();
    } catch (DsMsgNoPartException e) {
      log.warning("Could not get time list part from server reply");
      e.printStackTrace();
      return null;
    }
    
    if (timeList == null) {
      log.finer("Time List is null! No Mdv files found?");
      return null;
    } else if (timeList.size() == 0) {
      log.finer("Time List is empty! No Mdv files found.");
      return null;
    } else {
      log.finer("Latest Mdv file list contains "+timeList.size()+"dates.");
      return timeList;
    }

  }
  
  /**
   * Fixed values, since there is no real file behind the path; length is 1024.
   */
  public long lastModified() {
    return 1020000000000l;
  }
  
  public long length() {
    return 0x400;
  }
  
  public String getPath() {
    return _path;
  }
  
  public String getAbsolutePath() {
    return _path;
  }
  
  public File getCanonicalFile() {
    // A copy rather than a resolved path; the lead time is copied explicitly because the
    // constructor resets it, and the copy becomes _latestLeadFile.
    MdvFile file = new MdvFile(_retrievalMode, _host, _port, _dataDir, _path, _tunnelUrl);
    file.setLeadTime(getLeadTime());
    return file;
  }
  
  public String getName() {
    String result = null;
    StringTokenizer st = new StringTokenizer(_path, File.separator);
    while (st.hasMoreTokens())
      result = st.nextToken();
    // A last token whose second character is ':', such as "C:", and a path with no tokens both
    // give an empty name.
    if (result == null || (result.length() > 1 && result.charAt(1) == ':'))
      result = "";
    return result;
  }
  
  public int getLeadTime() {
    return _leadTime;
  }

  private void setLeadTime(int leadTime) {
    _leadTime = leadTime;
    _latestLeadFile = this;
  }
  
  private void setTunnelUrl(String tunnelUrl) {
    _tunnelUrl = tunnelUrl;
  }
  
  public String getParent() {
    String result = null;
    String part = null;
    StringTokenizer st = new StringTokenizer(getAbsolutePath(), File.separator);
    // Appends every token but the last, each with a leading separator; e.g. "/a/b/c" gives "/a/b",
    // "/a" gives "/" and a path with no tokens gives null.
    while (st.hasMoreTokens()) {
      if (result == null) {
        result = "";
      }
      else {
        result += part;//separator += lastToken
      }
      part = File.separator + st.nextToken();
    }
    if (result != null && result.length() == 0 && isAbsolute())
      result += File.separator;
    return result;
  }
  
  /**
   * Rebuilds the generation time from the first two path tokens: the day parsed at UTC midnight
   * plus the time token as an offset, e.g. "12:30:00" adds 45,000,000 ms. Returns null when there
   * is no token or either part fails to parse, and just the day when there is no time token.
   */
  public Date getGenTime() {
    Date date = null;
    
    StringTokenizer tokenizer = new StringTokenizer(_path, File.separator);
    String genDate, genTime;
    genDate = genTime = null;
    if (tokenizer.hasMoreTokens()) {
      genDate = tokenizer.nextToken();
      try {
        date = _dateFormat.parse(genDate);
      }
      catch (ParseException ex) {
        log.warning("Could not parse a date object from file path:"+_path);
        ex.printStackTrace();
        return null;
      }
      log.finest("Parsed date:"+date);
    }
    if (tokenizer.hasMoreTokens())
      genTime = tokenizer.nextToken();
    if (genTime == null)
      return date;

    Date time = null;
    try {
      time = _timeFormat.parse(genTime);
      log.finest("Parsed time:"+time);
      // _timeFormat is UTC, so the parsed time's millisecond value is exactly the time of day.
      date = new Date(date.getTime()+time.getTime());
    } catch (ParseException ex1) {
      log.warning("Could not parse a time object from file path:"+_path);
      ex1.printStackTrace();
      return null;
    }
    
    return date;
  }
}
