package edu.lorvalix.rap.jade.extensions.mdv.menu;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalDataDescFinderServerImpl;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.sort.DateComparator;
import edu.lorvalix.rap.util.time.TimeRange;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Generates menu commands for updating and centering time on clicking.
 */
public class MdvFinderDataLayerMenuGenerator extends MenuGenerator {
  private static final Logger _log = Logger.getLogger(MdvFinderDataLayerMenuGenerator.class.getName());

  // Constants denoting the various allowed modes of the TimeController:

  /** Indicates mode where TimeController is ignored. */
  public static final int DO_NOTHING_MODE = 0;

  /** Centers the min max time range around the specified date only if currently isn't within the mininmum/maximum time range. */ 
  public static final int CENTER_UNLESS_ALREADY_IN_MIN_MAX_TIME_RANGE = 1;
  
  /** Always centers the min/max time range around the specified date. */
  public static final int ALWAYS_CENTER_MODE = 2;
  
  /** Expand the min max time range to include the specified date. */
  public static final int EXPAND_TIME_RANGE_MODE = 3;
  
  private static final String BEST_AVAILABLE_MENU_ITEM_NAME = "Best Available";

  /**
   * Shared by every gen-time menu item and fixed to UTC, so the literal Z in a label such as
   * MM/dd/yy HH:mm Z matches the time shown.
   */
  protected static final SimpleDateFormat _menuItemFormat;
  static {
    _menuItemFormat = new SimpleDateFormat("MM/dd/yy HH:mm 'Z'");
    _menuItemFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  private TimeController _timeController = null;

  private int _timeControllerMode = CENTER_UNLESS_ALREADY_IN_MIN_MAX_TIME_RANGE;

  private boolean _showModelRunOptionsInRealtimeMode = true;

  public MdvFinderDataLayerMenuGenerator(TimeController tc, int timeControllerMode) {
    this(tc, timeControllerMode, true);
  }

  public MdvFinderDataLayerMenuGenerator(TimeController tc, int timeControllerMode, boolean showModelRunOptionsInRealtimeMode) {
    _timeController = tc;
    // Valid modes are the contiguous values 0 through 3. Anything else is rejected here, so
    // commands built by this class never carry an unknown mode.
    if (timeControllerMode > EXPAND_TIME_RANGE_MODE || timeControllerMode < DO_NOTHING_MODE) {
      throw new IllegalArgumentException("Invalid TimeController mode");      
    }
    _timeControllerMode = timeControllerMode;
    _showModelRunOptionsInRealtimeMode = showModelRunOptionsInRealtimeMode;
  }

  /**
   * This generator accepts one and only one input--an MdvDataLayer whose
   * finder is an MdvTemporalDataDescFinderServerImpl. This method provides a
   * "Mode" menu which allows the user to switch to best available mode or to
   * pick a model run. An empty array is returned for any other input.
   */
  public MenuCommand[] getCommands(Object[] targets) {
    // Exactly one target is accepted. Zero or several targets yield an empty menu.
    if (1 != targets.length) {
      _log.warning("MdvFinderDataLayerMenuGenerator.getCommands: must submit one target.");
      return EMPTY_ARRAY;
    }

    // A null target passes this check but fails the MdvDataLayer check below, so it also yields an
    // empty array.
    if (null != targets[0] && !(targets[0] instanceof DataLayer)) {
      _log.warning("MdvFinderDataLayerMenuGenerator.getCommands: target must be a DataLayer.");
      return EMPTY_ARRAY;
    }

    DataLayer dataLayer = (DataLayer)targets[0];

    if (!(dataLayer instanceof MdvDataLayer) || 
         !(dataLayer.getDataDescFinder() instanceof MdvTemporalDataDescFinderServerImpl))
      return EMPTY_ARRAY;

    MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)dataLayer.getDataDescFinder();

    // Write the first level mode menu items.
    MenuCommand parentNoOpCommand = new MenuCommand("Mode");
    MenuCommand bestAvailTimeCmd = new BestAvailGenTimeMenuCommand((MdvDataLayer)dataLayer);
    parentNoOpCommand.addChild(bestAvailTimeCmd);
    // Finder mode 0 is the best available mode.
    if (finder.getFinderMode() == MdvTemporalDataDescFinderServerImpl.VALID_TIMERANGE_MODE) {
      bestAvailTimeCmd.setSelected(true);
    }

    // Write the second level model run menu item.
    MenuCommand childNoOpCommand = new MenuCommand("Model Run");
    parentNoOpCommand.addChild(childNoOpCommand);
    boolean inRealTimeMode = _timeController.isRealTimeMode();
    // When model runs are hidden in real-time mode, the Model Run entry still appears, but it is
    // disabled and gets no children.
    if (!_showModelRunOptionsInRealtimeMode && inRealTimeMode) {
      childNoOpCommand.setIsEnabled(false);
    }

    // Write the available model run tree if allowed. 
    if (_showModelRunOptionsInRealtimeMode || !inRealTimeMode) {
      createSubTrees(dataLayer,
                     finder.getURL(),
                     finder.getMdvFieldNames(),
                     _timeController.getMinMaxTimeRange(),
                     childNoOpCommand);
    }

    return new MenuCommand[] {parentNoOpCommand};
  }

  private Date[] getGenTimesInTimeRange(
      DsUrl url, String[] fieldNames, JadeTimeRange timeRange)
  {
    // Finder mode 3 looks up the gen times within the time range.
    MdvTemporalDataDescFinderServerImpl finder = new MdvTemporalDataDescFinderServerImpl(
        MdvTemporalDataDescFinderServerImpl.GENTIMES_IN_TIMERANGE_MODE, url, fieldNames, timeRange);
    
    // One gen time per desc, in the finder's order. An empty list gives an empty array, and then
    // no items are added.
    List descs = finder.getAvailDataDescs();

    Date[] genTimes = new Date[descs.size()];
    for (int i = 0; i < descs.size(); ++i) {
      MdvTemporalDataDesc desc = (MdvTemporalDataDesc)descs.get(i);
      genTimes[i] = desc.getFcstGenTime();
    }
    
    return genTimes;
  }

  /**
   * Creates type-sensitive menu item executed by user. Can be overridden to
   * customize menu item code.
   */
  protected MenuCommand createValidGenTimeMenuCommand(
      Date genTime, MdvDataLayer layer, TimeController tc, int timeControllerMode)
  {
    return new ValidGenTimeMenuCommand(
        _menuItemFormat.format(genTime), layer, genTime,
        _timeController, _timeControllerMode);
  }

  /**
   * Creates the Date[] tree within the passed-in commands.
   */
  public void createSubTrees(DataLayer layer, DsUrl url, String[] fieldNames, JadeTimeRange timeRange, MenuCommand parentCmd) {
    Date[] genTimes = getGenTimesInTimeRange(url, fieldNames, timeRange);
    int numDates = genTimes.length;
    
    // Determine if we need 1-level or 2-level menu:
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
    boolean showDaySubMenus = false;
    int dayNum = -1;
    // Any two gen times on different UTC days switch on the day level. With zero or one date the
    // menu stays flat.
    for (int i = 0; i < genTimes.length; ++i) {
      calendar.setTime(genTimes[i]);
      if (dayNum == -1) {
        dayNum = calendar.get(GregorianCalendar.DAY_OF_YEAR);
      } else if (dayNum != calendar.get(GregorianCalendar.DAY_OF_YEAR)) {
        showDaySubMenus = true;
        break;
      }
    }
    
    // Also, if there are more than 30 dates, show even the day sub-menus:
    if (numDates > 30) {
      showDaySubMenus = true;
    }
    
    // Quarter menus hang off day menus, so they are only turned on when more than 30 dates have
    // already forced day menus on.
    boolean showQuarterDaySubMenus = (numDates > 30);

    MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)layer.getDataDescFinder();
    // Finder mode 4 is the single gen time mode.
    boolean inValidTimesForGentimeMode = finder.getFinderMode() == MdvTemporalDataDescFinderServerImpl.VALID_TIMES_FOR_A_GENTIME_MODE;
    // The sort must come before grouping. A new day or quarter node is made whenever its label
    // differs from the previous one, so unsorted times would split one day into several nodes.
    Arrays.sort(genTimes, new DateComparator(false));

    // Now populate the commands:
    SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd/yy");
    dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    MenuCommand curDayCmd = null;
    MenuCommand curQuarterDayCmd = null;
    String curGenTimeStr = null;
    for (int i = 0; i < genTimes.length; ++i) {
      Date curGenTime = genTimes[i];

      MenuCommand curGenTimeCmd = createValidGenTimeMenuCommand(curGenTime, (MdvDataLayer)layer, _timeController, _timeControllerMode);
      // Only in single-gen-time mode is the run currently shown ticked.
      if (inValidTimesForGentimeMode && curGenTime.equals(finder.getGenTime())) {
        curGenTimeCmd.setSelected(true);
      }
      
      if (showDaySubMenus) {
        curGenTimeStr = dayFormat.format(curGenTime);
        // Days are matched by their formatted UTC label, not by comparing dates.
        if (curDayCmd == null || !curGenTimeStr.equals(curDayCmd.getLabel())) {
          curDayCmd = new MenuCommand(curGenTimeStr);
          parentCmd.addChild(curDayCmd);
          curQuarterDayCmd = null;
        }
        
        if (showQuarterDaySubMenus) {
          calendar.setTime(curGenTime);
          // The UTC hour divided by 6 gives 0 to 3. For example, 13Z gives 2, the 12Z to 17Z
          // bucket.
          int curQuarter = calendar.get(GregorianCalendar.HOUR_OF_DAY) / 6;
          String quarterString = "0Z to 5Z";
          if (curQuarter == 1) {
            quarterString = "6Z to 11Z";
          } else if (curQuarter == 2) {
            quarterString = "12Z to 17Z";
          } else if (curQuarter == 3) {
            quarterString = "18Z to 23Z";
          }
          
          if (curQuarterDayCmd == null || !quarterString.equals(curQuarterDayCmd.getLabel())) {
            curQuarterDayCmd = new MenuCommand(quarterString);
            curDayCmd.addChild(curQuarterDayCmd);
          }
          
          curQuarterDayCmd.addChild(curGenTimeCmd);
        } else {
          curDayCmd.addChild(curGenTimeCmd);
        }
      } else {
        parentCmd.addChild(curGenTimeCmd);
      }
    }
  }

  /**
   * Menu item which switches finder mode to best availability.
   */
  private class BestAvailGenTimeMenuCommand extends MenuCommand {
    /**
     * @param layer  The layer for which this command will execute.
     */
    private BestAvailGenTimeMenuCommand(MdvDataLayer layer) {
      super(BEST_AVAILABLE_MENU_ITEM_NAME);
      addTarget(layer);
      setIsEnabled(true);
    }

    public void execute() {
      // With no target there is no finder to switch, so the command does nothing.
      if (this.getTargets().isEmpty()) { return; }
      MdvDataLayer layer = (MdvDataLayer) getTargets().get(0);
      MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)layer.getDataDescFinder();
      // Mode 0 is best available. The layer added in the constructor is the only target.
      finder.setFinderMode(MdvTemporalDataDescFinderServerImpl.VALID_TIMERANGE_MODE);
    }
  }

  /**
   * Passed-in time will be the center of the resulting TimeRange
   * (depending upon TimeController adjustment mode). This method assumes the
   * specified genTime is available (meaning one or more forecast validTimes are
   * already available through the MdvTemporalDataDescFinder's getAvailDataDescs()
   * method.
   */
  protected class ValidGenTimeMenuCommand extends MenuCommand {
    protected TimeController _ourTimeController;
    protected int _ourTimeControllerMode = CENTER_UNLESS_ALREADY_IN_MIN_MAX_TIME_RANGE;
    protected Date _genTime;

    protected ValidGenTimeMenuCommand(String label, MdvDataLayer layer, Date genTime, TimeController tc, int tcMode) {
      super(label);

      addTarget(layer);
      _genTime = genTime;
      _ourTimeController = tc;
      _ourTimeControllerMode = tcMode;
      setIsEnabled(true);
    }

    public void execute() {
      if (this.getTargets().isEmpty()) { return; }

      MdvDataLayer layer = (MdvDataLayer) getTargets().get(0);
      MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)layer.getDataDescFinder();
      // Mode 4 and the gen time must be set before getAvailDataDescs, so that the descs listed are
      // this run's valid times.
      finder.setFinderMode(MdvTemporalDataDescFinderServerImpl.VALID_TIMES_FOR_A_GENTIME_MODE);
      
      finder.setGenTime(_genTime);
      
      // Find the highest validTime available for this generate time:
      Date lastValidTime = _genTime;
      List availDescs = finder.getAvailDataDescs();
      for (Iterator iter = availDescs.iterator(); iter.hasNext();) {
        Date thisTime = ((MdvTemporalDataDesc)iter.next()).getValidTime();
        if (thisTime.after(lastValidTime)) {
          lastValidTime = thisTime;
        }
      }
      
      // Temp time range for controller.
      TimeRange timeRange = new TimeRange(_genTime, lastValidTime);

      if (_ourTimeControllerMode == CENTER_UNLESS_ALREADY_IN_MIN_MAX_TIME_RANGE) {
        // The range moves only when the run's whole span is not already inside the controller's
        // min/max range.
        if (!_ourTimeController.getMinMaxTimeRange().contains(timeRange)) {
          _ourTimeController.centerMinMaxTimeRangeAround(timeRange);
        }
      } else if (_ourTimeControllerMode == ALWAYS_CENTER_MODE) {
        _ourTimeController.centerMinMaxTimeRangeAround(timeRange);
      } else if (_ourTimeControllerMode == EXPAND_TIME_RANGE_MODE) {
        // Both ends are added so that the expanded range covers the whole run.
        _ourTimeController.expandMinMaxTimeRangeToInclude(timeRange.getStartTime());
        _ourTimeController.expandMinMaxTimeRangeToInclude(timeRange.getEndTime());
      } else if (_ourTimeControllerMode == DO_NOTHING_MODE) {
        // The TimeController is left untouched.
      } else {
        // The inner constructor does not check the mode, so a value outside 0 to 3 passed to it
        // ends up here.
        throw new IllegalStateException("Invalid TimeController mode specified: " + _ourTimeControllerMode);
      }
    }
  }

}
