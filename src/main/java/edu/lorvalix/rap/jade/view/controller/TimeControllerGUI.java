package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.HiResTimeControllerListener;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationEvent;
import edu.lorvalix.rap.jade.controller.command.CurrentTimeCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.view.BufferListenable;
import edu.lorvalix.rap.jade.view.BufferListener;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.time.TimeUtils;
import edu.lorvalix.rap.util.time.timecontrol.TimeAxisView;
import edu.lorvalix.rap.util.time.timecontrol.TimeAxisViewListener;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

import org.jdom.Element;

/**
 * Graphically represents a TimeController, displaying a slider axis indicating the current time within 
 * the range over which the controller controls time.
 *
 */
public class TimeControllerGUI extends JPanel implements HiResTimeControllerListener, 
    BufferListenable, JadeXMLizable, TimeAxisView, TimeControllerGUIInterface {
  private static final Logger _log = 
    Logger.getLogger(TimeControllerGUI.class.getName());

  ///////////////////////////////
  // Public static final fields
  ///////////////////////////////


  public static final String TIME_CONTROLLER_GUI_ELEMENT = "TimeControllerGUI";

  /** XML attribute key representing the ID of the TimeController that a TimeControllerGUI controls. */
  public static final String TIME_CONTROLLER_ID_ATTRIBUTE = "timeControllerId";

  /** XML attribute key for the slider "snap" setting. */
  public static final String SNAP_ATTRIBUTE = "snap";

  
  
  /** Sample time label used to measure the width of time labels. */
  public static final String TIME_LABEL_FORMAT = "00:00Z";
  /**
   * Sample date label used to measure date label width.
   */
  public static final String DATE_LABEL_FORMAT = "00/00";

  
  /**
   * Both the minimum and the preferred size, and the image size used before layout.
   */
  private static final Dimension MINIMUM_DIMENSION = new Dimension(100, 50);

  private static final Font DEFAULT_TITLE_FONT = new Font("Dialog", Font.PLAIN, 10);

  private static final Color DEFAULT_TITLE_COLOR = Color.black;

  /** The amount of space between the bottom of the title of an TimeControllerGUI and the top 
   * of the time axis itself. */
  private static final int DEFAULT_TITLE_HEIGHT_BUFFER = 4;

  /** The default label font. */
  public static final Font DEFAULT_LABEL_FONT = new Font("Dialog", Font.PLAIN, 11);
  
  private static final Font SMALL_DEFAULT_LABEL_FONT = new Font("Dialog", Font.PLAIN, 10);

  /** The default label color. */
  private static final Color DEFAULT_LABEL_COLOR = Color.black;

  /** The height in pixels of every row of labels. */
  private static final int DEFAULT_LABEL_ROW_HEIGHT = 16;

  /** The default height of the slider axis (the box representing the current time range 
   * of the controller) in pixels. */
  private static final int DEFAULT_SLIDER_AXIS_HEIGHT = 15;
  
  

  ///////////////////////////////
  // Private static final fields
  ///////////////////////////////

  /** The slider axis background color that represents "archive" mode. */
  private static final Color ARCHIVE_SLIDER_AXIS_BACKGROUND_COLOR = Color.white;

  /** The slider axis background color that represents "realtime" mode. */
  private static final Color REALTIME_SLIDER_AXIS_BACKGROUND_COLOR = 
    new Color(220, 245, 255);

  /** The default color of the slider that sits in the slider axis. */
  private static final Color DEFAULT_SLIDER_COLOR = new Color(255, 170, 0);

  /** The default color of the center vertical line in a slider. */
  private static final Color DEFAULT_SLIDER_CENTERLINE_COLOR = Color.blue;

  /** The default color of the vertical line representing the current time. */
  private static final Color DEFAULT_NOW_LINE_COLOR = new Color(204, 0, 0);

  /** The minimum on-screen width in pixels of the slider. In other words, we want the 
   * selected time range to always be at least 20 pixels in width to prevent it from disappearing 
   * in case it/they become tiny. */
  private static final int MINIMUM_SLIDER_WIDTH = 20;
  /**
   * Axis width assumed before the panel has been laid out.
   */
  private static final int MINIMUM_TIMECONTROLLER_WIDTH = 638;

  /** The format used to display times in the tool tip. */
  private static DateFormat _toolTipDateFormat = null;


  ///////////////////////////////
  // Private instance fields
  ///////////////////////////////

  private Color _currentSliderAxisBgColor = ARCHIVE_SLIDER_AXIS_BACKGROUND_COLOR;
      /**
       * Never null: setId maps null to "".
       */
      private String _id = "";

      private String _jamId = null;

      /** The time controller associated with this TimeControllerGUI. */
      private TimeController _timeController = null;

      /** The title for this panel.<p> The title is displayed above the selectable time axis. */
      private String _title = "";

      /** The font with which to display the title. */
      private Font _titleFont = DEFAULT_TITLE_FONT;

      /** The color used to display the title text. */
      private Color _titleColor = DEFAULT_TITLE_COLOR;

      /** The height occupied by the title component (if this TimeControllerGUI has a title). */
      protected int _titleHeight = 0;

      /** The label font (fonts used to draw date, time, and min labels). */
      protected Font _labelFont = DEFAULT_LABEL_FONT;
      
      /** The color used to display the labels. */
      private Color _labelColor = DEFAULT_LABEL_COLOR;

      /** The height of each individual label row. */
      private int _labelRowHeight = DEFAULT_LABEL_ROW_HEIGHT;
  

      ///////////////////////////////
      // Private Swing fields
      ///////////////////////////////

      private Slider _slider;

      /** The height in pixels of the slider axis. */
      protected int _sliderAxisHeight = DEFAULT_SLIDER_AXIS_HEIGHT;

      /** The BufferedImage used to store the rendered master image. */
      private BufferedImage _masterImage = null;


      ///////////////////////////////
      // Other Private instance fields
      ///////////////////////////////

      /** A list of interested BufferListener objects. */
      private List _bufferListeners = new ArrayList();
      
      /**
       * Notified each time a new master image is set.
       */
      private List<TimeAxisViewListener> _timeAxisViewListeners = 
        new ArrayList<TimeAxisViewListener>();

      /** The animation controller currently assigned. */
      private AnimationController _animControl = null;

      /** The currently active primary internal state. */
      private TCGUIState _primaryState = new NormalState();

      /** The animating state for this UI object. Contains animation-related mouse event handling 
       * logic appropriate for when the TimeControllerGUI is animating. Null if no animation
       * controller is assigned. */
  private AnimatingState _animState = null;

  /** The normal state for this object - the one it's originally created in. */
  private NormalState _normalState = new NormalState();

  /** The color of the line that indicates where in time "now" is. */
  private Color _nowLineColor = DEFAULT_NOW_LINE_COLOR;
  
  /** Determines whether or not the "now line" is drawn. If true, "now" line is drawn. Default
   * is true. */
  private boolean _drawNowLine = true;
  

  /** The interval of time (expressed as an integer number of seconds) at which the "now" line is updated. */
  private int _updateNowIntervalSeconds = 60;
  
  /** The flag designating whether or not to display the popup menu that comes up on a right-click.
   * The default is true. */
  private boolean _showPopupMenu = true;

  /** The JPopupMenu generated upon a user's right-click. */
  private JPopupMenu _popupMenu = new JPopupMenu();
  
  /** The JMenuItem that go in the JPopupMenu.*/
  private JMenuItem _nowMenuItem = new JMenuItem("Center Time Around \"NOW\"");
  
  private boolean _createOnLoad = true;
  private boolean _hideSlider = false;
  private boolean _displayYear = true;

  ///////////////////////////////
  // Constructors
  ///////////////////////////////

  /** Creates a TimeControllerGUI without a controller. */
  public TimeControllerGUI( ) {
    super();
    // The tool-tip format is static, so each new instance replaces the one all instances share.
    _toolTipDateFormat = new SimpleDateFormat("HH:mm:ss zzz yyyy.MM.dd");
    _toolTipDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Registration is required for getToolTipText(MouseEvent) to be consulted at all.
    ToolTipManager.sharedInstance().registerComponent(this);
    setMinimumSize(MINIMUM_DIMENSION);
    setPreferredSize(MINIMUM_DIMENSION);

    OurMouseListener mml = new OurMouseListener();
    addMouseListener(mml);
    addMouseMotionListener(mml);

    _slider = new Slider(DEFAULT_SLIDER_COLOR, DEFAULT_SLIDER_CENTERLINE_COLOR);
    // The slider is one pixel shorter than the axis and is stored by its centre. Height 15 gives
    // 14, and with no title y = 0 + 1 + 7 = 8.
    _slider.setHeight(_sliderAxisHeight - 1);
    _slider.setY(_titleHeight + 1 + _slider.getHeight() / 2);

    // If the width's not been set (zero), set it to minimum
    int width = (getWidth() == 0) ? MINIMUM_DIMENSION.width : getWidth();

    // With no controller yet this returns at once. The controller constructor repeats the call
    // after assigning one.
    syncWithController(width, true);

    // Schedule the "now" line updating task
    try {
      // _jamId is not set yet here. Any exception from the lookup or scheduling is logged and
      // construction continues, possibly without the now-line timer.
      JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
      // The long arithmetic avoids int overflow. 60 seconds gives 60000 ms, first after one period
      // and then every period.
      long period = ((long)_updateNowIntervalSeconds) * 1000l;
      jam.getTimer().schedule(new UpdateNowRunner(), period, period);
          jam.getStateManager().addManagedComponent(this);
      jam.getCursorManager().addManagedComponent(this);

    }
    catch (Exception ex) {
      LoggerUtils.logStackTrace(_log, ex);
    }
        
        _nowMenuItem.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            centerTimeWindowAroundNow();
            _popupMenu.setVisible(false);
          }
        });
        _popupMenu.add(_nowMenuItem);
        // The menu hides itself when it loses focus, and after "now" is chosen.
        _popupMenu.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(FocusEvent e) {
              _popupMenu.setVisible(false);
            }
          });
    }

    /** Creates a TimeControllerGUI with the associated controller. */
  public TimeControllerGUI(TimeController timeController) {
    // Runs the shared setup first. Listener registration and the sync below need the controller.
    this();

    if (timeController == null) {
      throw new NullPointerException("Cannot create with null timecontroller in TimeControllerGUI()");
    }

    _timeController = timeController;
    _timeController.addTimeControllerListener(this);
    syncSliderAxisColor();
    syncWithController(getWidth(), true);
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean canCreateOnLoad() {
    return _createOnLoad;
  }
  
  /**
   * {@inheritDoc}
   */
  public void setCreateOnLoad(boolean createOnLoad) {
    _createOnLoad = createOnLoad;
  }

  /**
   * Passes the request to the internal time controller (if one exists).
   * @param targetToAdd a Visitable that's "visitable" to add.
   * @return false if no time controller, otherwise, see {@link TimeController#addTarget(Visitable)}.
   */
    public boolean addTarget(Visitable targetToAdd) {
      if (_timeController == null) {
        return false;
      }
      return _timeController.addTarget(targetToAdd);
    }
    
    /**
     * Determines the time controller width taking the minimum width
     * and the label fonts into consideration
     * @return int primitive value representing the time controller width
     */
    public int getTimeControllerWidth() {
      int theWidth = 0;
      // Not yet laid out: use a fixed 638-pixel axis. Otherwise the panel width minus half a
      // sample label at each end, so end labels are not clipped. A 700-pixel panel with a 40-pixel
      // "00:00Z" gives 660.
      if (super.getWidth() == 0) {
        theWidth = MINIMUM_TIMECONTROLLER_WIDTH;
      }
      else {
        theWidth = super.getWidth() - (calcLabelFontInset(_labelFont,TIME_LABEL_FORMAT) * 2);
      }
      return theWidth;
    }
    
    public int calcLabelFontInset(Font theFont, String theFormat){
      // Half the width of the sample string, truncated. A 41-pixel sample gives 20.
      int width = getFontMetrics(theFont).stringWidth(theFormat)/2;
      return width;
    }

      /**
       * Passes the request to the internal time Controller (if any).
       * @param targetsToAdd a List of Visitable objects to add.
       */
    public void addTargets(List targetsToAdd) {
      if (_timeController == null) {
        return;
      }
      _timeController.addTargets(targetsToAdd);
    }

    /**
     * Calculates the on-panel pixel x location for the passed-in date
     * and returns it.
     *
     * @param time a valid Date
     * @return the pixel x location for the passed-in time
     * @see TimeAxisView#getPixelXForTime(Date)
     */
    public int getPixelXForTime(Date time) {
      return calcPixelXFromTime(time.getTime(),getTimeControllerWidth());
    
    }

      /**
       * Calculates the on-screen pixel X for a given time (the passed absolute time).
       *
       * @param time the time in milliseconds since January 1,
       * 1970, 00:00:00 GMT
     * @param totalPossibleWidthInPixels The current width to calculate in pixels
       */
  public int calcPixelXFromTime(long time, int totalPossibleWidthInPixels) {
    if (_timeController == null) {
      // Without a controller there is no time axis to place the time on
      return 0;
    }
    
    double currentTime = time;
    
    // Retrieve the endTime from the TimeController's minMaxTimeRange
    double endTime = _timeController.getMinMaxTimeRange().getEndTime().getTime();
    
    // Retrieve the startTime from the TimeController's minMaxTimeRange
    double startTime = _timeController.getMinMaxTimeRange().getStartTime().getTime();
    
    double totalSpan = endTime - startTime;
    
    // Fraction of the min/max range, scaled to the axis width, rounded half up, then shifted by
    // the inset. Six hours into a 24-hour range on a 600-pixel axis with a 20-pixel inset gives
    // 150 + 20 = 170. Times outside the range map outside the axis, so callers check bounds.
    double currentPercentage = ((currentTime - startTime) / totalSpan);
    
    // Return the percentage of the width of the screen the current time is at
    return (int)(((totalPossibleWidthInPixels * currentPercentage) + 0.5) + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT));
  }
  
  
  /**
   * Calculates the on-screen pixel width for a given timeDuration (the passed duration).
   * @param timeDuration in milliseconds as passed in from the calling method.
   * @param totalPossibleWidthInPixels ignored; getTimeControllerWidth() is used instead
   */
  private int calcScreenWidthFromTimeDuration(long timeDuration, int totalPossibleWidthInPixels) {
    // The passed width is always replaced by the current axis width.
    totalPossibleWidthInPixels = getTimeControllerWidth();
    if (_timeController == null) {
      // Without a controller there is no time axis to measure against
      return 0;
    }
    double sliderTimeDuration = timeDuration;
    double totalTimeDuration = _timeController.getMinMaxTimeRange().getDuration();
    
    // Fraction of the min/max duration times the axis width, floored at 20 pixels. Six hours of 24
    // on 600 pixels gives 150. Ten minutes gives 4.2, which becomes 20.
    double percentOfTotalWidth = sliderTimeDuration / totalTimeDuration;
    
    double sliderWidth = (percentOfTotalWidth * totalPossibleWidthInPixels);
    
    if (sliderWidth < MINIMUM_SLIDER_WIDTH) {
      return MINIMUM_SLIDER_WIDTH;
    }
    else {
      return (int)sliderWidth;
    }
  }
    
    /**
     * Retrieves the Date at a particular pixel X of the time axis.
     *
     * @param pixelX a pixel x location
     * @return the time being displayed at the passed pixelX
     * @see TimeAxisView#getTimeForPixelX(int)
     */
    public Date getTimeForPixelX(int pixelX) {
      return new Date(calcTimeFromPixelX(pixelX, getTimeControllerWidth()));
    }
    
    

    /**
     * Calculates the absolute time (in milliseconds) at the passed pixel location; the
     * passed totalPixelWidth is replaced by getTimeControllerWidth().
     *
   * @param pixel The precise on screen location parameter
     * @param totalPixelWidth The screen width component to be considered during calculations
     */
    private long calcTimeFromPixelX(double pixel, double totalPixelWidth) {
      
      // Make sure we have a valid timecontroller 
      if (_timeController == null) {
        return 0;
      }

      // "Normalize" our passed width with the correct width of the time axis
      totalPixelWidth = getTimeControllerWidth();
     
      // pixel is relative to the axis start, so callers subtract the inset first. Pixel 150 of 600
      // over a 24-hour range is 6 hours after the start. The long cast truncates.
      double percent = 0;
      
      // Calculate the percentage
      percent = pixel / totalPixelWidth;
      
      // Retrieve the endTime from the TimeController's minMaxTimeRange
      double endTime = _timeController.getMinMaxTimeRange().getEndTime().getTime();
      
  // Retrieve the startTime from the TimeController's minMaxTimeRange
      double startTime = _timeController.getMinMaxTimeRange().getStartTime().getTime();
  
  // Get the total time span for this axis
      double totalSpan = endTime - startTime;
  
      // Pixels beyond the axis give times beyond the range. Nothing clamps them here.
      double currentDelta = percent * totalSpan;
      
      // Calculate the time at the passed pixelX location
      return (long)(startTime + currentDelta);
    }

    /**
     * Determines proper height of title component (if any) and returns it, 
     * assigning its value to the _titleHeight data member.
     */
    private int calcTitleHeight() {
      // An empty title takes no space. Otherwise it takes the font height plus the 4-pixel gap.
      if (_title.equals("")) {
        _titleHeight = 0;
      }
      else {
        _titleHeight = getFontMetrics(_titleFont).getHeight() + 
          DEFAULT_TITLE_HEIGHT_BUFFER;
      }
      return _titleHeight;
    }

    /**
     * Centers the time window around the current time without changing the width of the time window.
     */
    private void centerTimeWindowAroundNow() {
      // Does nothing without a controller. JAM failures are only logged.
      if (getTimeController() != null) {
        // Execute the command by wrapping it in an HourGlassCommand object
        JadeCommand command = 
          new CenterTimeWindowAroundNowCommand(getTimeController());
        try {
          JAMLocator.getJAMLocator().getJAM(getTimeController().getJAMId()).
              executeCommand(new HourGlassCommand(command));
        }
        catch (Exception ex) {
          _log.warning("TimeControllerGUI.centerTimeWindowAroundNow(): " + 
            "Exception while getting JAM from JAMLocator:" + ex);
        }
      }
    }
    /**
     * Passes the request to the internal Time Controller.
     * @return the start time of the time controller's min/max range
     * @see TimeAxisView#getStartTime()
     */
    public Date getStartTime() {
  return _timeController.getMinMaxTimeRange().getStartTime();
    }

 /**
     * Passes the request to the internal Time Controller.
     * @return the end time of the time controller's min/max range
     * @see TimeAxisView#getEndTime()
     */
    public Date getEndTime() {
      return _timeController.getMinMaxTimeRange().getEndTime();
    }

    /** 
     * Returns the pixel x where the time axis starts (the label font inset).
     * @see TimeAxisView#getStartTimePixelX()
     */
    public int getStartTimePixelX() {
      // The axis begins half a sample label in from the left edge.
      return calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT);
    }

    /**
     * The axis ends one axis width after its start.
     */
    public int getEndTimePixelX() {
      return (this.calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT) + this.getTimeControllerWidth());
    }

    /**
     * Adds a listener to this view.
     * @param listener a TimeAxisViewListener object
     * @see TimeAxisView#addTimeAxisViewListener(TimeAxisViewListener)
     */
    public void addTimeAxisViewListener(TimeAxisViewListener listener) {
      _timeAxisViewListeners.add(listener);
    }
        
    /**
     * Removes a listener from this view.
     * @param listener a TimeAxisViewListener object
     * @see TimeAxisView#removeTimeAxisViewListener(TimeAxisViewListener)
     */    
    public void removeTimeAxisViewListener(TimeAxisViewListener listener) {
      _timeAxisViewListeners.remove(listener);
    }

  /** Draws and returns the master image, with the slider unless it is hidden. */
  protected BufferedImage drawMasterImage() {
    // The hide-slider setting takes effect only at the next render.
    return drawMasterImage(!_hideSlider);
  }
  
  /**
   * Draws and returns the master image: title, slider axis, optional slider, ticks and labels.
   * Returns null if there is no time controller.
   */
  protected BufferedImage drawMasterImage(boolean shouldDrawSlider) {
    
    // Without a controller there is nothing to draw, and callers get null.
    if (_timeController == null) {
      _log.log(RapLogLevel.DVLPR_WARNING, "Cannot draw in TimeControllerGUI.drawMasterImage() " + 
        "because the _timeController is null.");
      return null;
    }
   
    // Create a new paintable off-screen image the width and height of the JComponent that 
    // extends this object
    int width = getWidth() == 0 ? MINIMUM_DIMENSION.width : getWidth();
    // Before layout the component is 0 × 0, so the image falls back to the 100 × 50 minimum.
    int height = getHeight() == 0 ? MINIMUM_DIMENSION.height : getHeight();
    // ARGB keeps undrawn pixels transparent, so the panel background painted by
    // super.paintComponent shows through.
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB );
    Graphics2D graphics = (Graphics2D)image.getGraphics();

    // Draw the title, centered within the width of the panel
    graphics.setColor(_titleColor);
    if (!_title.equals("")) {
      graphics.setFont(_titleFont);
      int titleWidth = getFontMetrics(_titleFont).stringWidth(_title);
      // Centred horizontally. The baseline sits 2 pixels plus the font descent above the bottom of
      // the title area.
      graphics.drawString(_title, width / 2 - titleWidth / 2, _titleHeight - 2 - 
        getFontMetrics(_titleFont).getDescent());
    }

    // Draw the slider axis background
    graphics.setColor(Color.black);
    // Outline at the label inset. The fill stays 1 pixel inside it on every side.
    graphics.drawRect(calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT), _titleHeight, 
    getTimeControllerWidth(), _sliderAxisHeight);
    graphics.setColor(_currentSliderAxisBgColor);
    graphics.fillRect(calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT) + 1, 
      _titleHeight + 1, getTimeControllerWidth() - 2, _sliderAxisHeight - 2);

    // Draw the slider on the slider axis unless the slider is hidden
    if(shouldDrawSlider) {
      drawSlider(graphics);
    }

    // Draw the ticks and labels for the axis
    graphics.setColor(Color.black);
    // Lists longer than 100 entries are replaced by a recalculated one before drawing.
    List intervals = 
      createRenderedIntervalList(_timeController.getIntervals());
    int majorIntervals = 0;
    Date firstDate = null;
    Calendar firstDateCal = null;
      if(intervals.size()>0){
        firstDate = (Date)intervals.get(0);
      if(intervals.size()>1){
      }
        firstDateCal = new GregorianCalendar(_timeController.getDisplayTimeZone());
        if(firstDate != null){
          firstDateCal.setTime(firstDate);
        }
    }
    
    int tickIndex = 0;
    boolean firstMajorTick = true;
    // Both calendars use the display zone, so day, week and month fields follow what the labels
    // show rather than the JVM default zone.
    Calendar calUtil = new GregorianCalendar(_timeController.getDisplayTimeZone());
    Calendar startUtil = new GregorianCalendar(_timeController.getDisplayTimeZone());
    // Three independent iterators over the same list drive the three passes: ticks, major labels,
    // minor labels.
    Iterator tickIter = intervals.iterator();
    Iterator labelIter = intervals.iterator();
    Iterator minorLabelIter = intervals.iterator();
    
    // Milliseconds in a week, a day and an hour.
    long millisInWeek = TimeUtils.ONE_WEEK_IN_MS;
    long millisInDay = TimeUtils.ONE_DAY_IN_MS;
    long millisInHour = TimeUtils.ONE_HOUR_IN_MS;
    
    // Draw the tick marks
    while (tickIter.hasNext()) {
      // tickIndex counts every tick, and majorIntervals only the major ones. Both feed the label
      // spacing below.
      Date thisTickDate = (Date)tickIter.next();
      int thisTimePixelX = calcPixelXFromTime(thisTickDate.getTime(), getTimeControllerWidth());
       // Major ticks span the full axis height. Minor ticks are gray and inset 3 pixels from the
       // top and 5 from the bottom.
       if (_timeController.isMajorTick(thisTickDate)) {
        graphics.setColor(Color.black);

        // Draw the tick mark down the entire length of the vertical time axis
        graphics.drawLine(thisTimePixelX, _titleHeight, 
        thisTimePixelX, _titleHeight + _sliderAxisHeight);
      }
      else {
        graphics.setColor(Color.gray);

        // Draw the short tick mark for minor ticks
        graphics.drawLine(thisTimePixelX, _titleHeight + 3, 
          thisTimePixelX, (_titleHeight + _sliderAxisHeight - 5));
      }
      if (!_timeController.isMajorTick(thisTickDate)) {
        tickIndex++;
        continue;
      }
        else {
          majorIntervals++;
        }
        
        firstMajorTick = false;
          tickIndex++;
      }
    long timeInterval = 0l;
    long tempInterval =0l;
    long minorTickInterval = 0l;
    boolean minorTickMode = false;
    long startTimeD = _timeController.getMinMaxTimeRange().getStartTime().getTime();
    long endTimeD = _timeController.getMinMaxTimeRange().getEndTime().getTime();
    long totalTimeSpan = endTimeD - startTimeD;
    // With no major ticks, every tick counts as a major interval for the spacing estimates.
    if(majorIntervals==0){
    majorIntervals=tickIndex;
    }
    timeInterval = _timeController.getMajorTickIntervalLengthMillis();
    minorTickInterval = _timeController.getIntervalLengthMillis();
    // Minor labels get their own pass only when minor ticks are finer than major ones.
    if(minorTickInterval<timeInterval){
    minorTickMode = true;
    }
    // The label-spacing arithmetic below never works with major intervals shorter than an hour.
    if(timeInterval<millisInHour){
    timeInterval=millisInHour;
    }
    
    int previousInterval = 0;
    int currentInterval = 0;
    // Twice the truncated half-width, so this can be one pixel less than the true sample label
    // width.
    float c_timeLabel = (calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT)*2);
    float c_dateLabel = (calcLabelFontInset(_labelFont, DATE_LABEL_FORMAT)*2);
    // Number of sample date or time labels that fit across the axis. 600 pixels with a 30-pixel
    // date label gives 20.
    float c_date_fits = (getTimeControllerWidth() / c_dateLabel);
    float c_time_fits = (getTimeControllerWidth() / c_timeLabel);
    float c_date_fits_day = 0;
    float c_date_fits_week = 0;
    float c_date_fits_month = 0;
    float c_time_fits_hour = 0;
    float c_time_fits_minute = 0;
    float c_interval = 0;
    float c_minor_interval = 0;
    // Integer pixels per major interval and per tick. 600 pixels over 12 major intervals gives 50.
    // Both stay 0 when there are no intervals.
    if(intervals.size()>0 && majorIntervals!=0){
      c_interval = getTimeControllerWidth() / majorIntervals;
      c_minor_interval = getTimeControllerWidth() / intervals.size();
    }
        // How many time labels fit in one major interval. With 50 pixels per interval and 40-pixel
        // labels this is 1.25.
        c_time_fits_hour = (c_interval / c_timeLabel);
    int previousBumpMonth = 0;
    boolean usingSelectiveDateDisplay = false;
  
    boolean bumpDay = false;
    boolean bumpWeek = false;
    boolean usingSelectiveTimeDisplay = false;
    // Long division, so partial days and weeks are dropped. A 3.5-day range counts as 3 days.
    c_date_fits_day = (totalTimeSpan / millisInDay);
    c_date_fits_week = (totalTimeSpan / millisInWeek);
    
    
    if(minorTickMode){
    // Minor ticks per major interval, by long division. A 1-hour major with 15-minute minors gives
    // 4.
    c_time_fits_minute = (timeInterval / minorTickInterval);
    }
    long currentIntervalMillis=0;
    // Decide whether date labels must skip days or weeks to fit
    if(timeInterval < millisInWeek && c_date_fits < c_date_fits_day){
    // More days in the range than date labels fit on the axis, so date labels are grouped by week.
    // If the weeks do not fit either, bumpWeek groups them by month instead.
    bumpDay = true;
    bumpWeek = false;
    usingSelectiveDateDisplay = true;
    if(c_date_fits < c_date_fits_week){
    bumpDay = false;
    bumpWeek = true;
    }
    }else if(timeInterval < 2332800000l && c_date_fits < c_date_fits_week){
    // Major ticks below the 2332800000 ms threshold, with too many weeks to label each one, are
    // grouped by month.
    bumpDay = false;
    bumpWeek = true;
    usingSelectiveDateDisplay = true;
    }
    
    // Seeds previousInterval in the same unit the label loop compares against: day of month, week
    // of month, or month. firstDateCal is non-null only when there is at least one interval.
    if(firstDateCal!=null){
      startUtil.setTimeInMillis(startTimeD);
      if(timeInterval < millisInWeek && !usingSelectiveDateDisplay){
      previousInterval = startUtil.get(Calendar.DATE);
      }else if(timeInterval < 2332800000l && !usingSelectiveDateDisplay || (usingSelectiveDateDisplay && bumpDay)){
      previousInterval = startUtil.get(Calendar.WEEK_OF_MONTH);
      previousBumpMonth = startUtil.get(Calendar.MONTH);
      }else if(timeInterval > 2332800000l || bumpWeek){
      previousInterval = startUtil.get(Calendar.MONTH);
      }
    }
    
    int timeLabelIndex = 0;
    int currentDay = 0;
    int currentWeek = 0;
    int currentMonth = 0;
    int currentBumpMonth = 0;
    long nextIntervalMillis = 0;
    long thisRightEdge = 0;
    long nextLeftEdge = 0;
    long virtualStart = 0;
    float monthIntervalsToShow = 0;
    double timeMod = 0;
      double tempMod = 0;
    double dateMod = 0;
    boolean showingTime = true;
    boolean virtualBump = false;
    boolean firstTimeTickFits = true;
    boolean firstDateTickFits = true;
    firstMajorTick = true;
    while (labelIter.hasNext()) {
      Date thisTickDate = (Date)labelIter.next();
      Calendar thisLabelCal = new GregorianCalendar(_timeController.getDisplayTimeZone());
      thisLabelCal.setTimeInMillis(thisTickDate.getTime());
    // The majorIntervals factors cancel, so this is 1 / c_time_fits_hour: how many major intervals
    // one time label needs. At 0.5 labels per interval it is 2, so every second major tick is
    // labelled. Below 1, every major tick gets a label.
    float dayIntervalsToShow = (majorIntervals/(c_time_fits_hour*majorIntervals));
        monthIntervalsToShow = (c_date_fits_week/c_date_fits);
        // timeMod and selective time display are decided once, from the first major tick, and then
        // kept for the whole pass.
        if(firstMajorTick){
        if(dayIntervalsToShow < 1){
        timeMod = 1;
        usingSelectiveTimeDisplay = false;
        }else{
          timeMod = (Math.ceil(new Float(dayIntervalsToShow).doubleValue()));
          usingSelectiveTimeDisplay =true;
        }
        }
        // With weekly major ticks grouped by month, a date is shown every dateMod-th tick.
        // virtualBump makes the later tests use that stride.
        if(bumpWeek && timeInterval == millisInWeek){
        if(monthIntervalsToShow < 1){
        dateMod = 1;
        }else {
        virtualBump = true;
        dateMod = Math.ceil(new Float(monthIntervalsToShow).doubleValue());
        }
        }
        // The time row is hidden when dates are grouped, and when sub-half-day ticks cover more
        // than a week.
        if(bumpDay || bumpWeek){
      showingTime = false;
      }else if(timeInterval < millisInDay/2 && totalTimeSpan>millisInWeek){
      showingTime = false;
      }
        // The unit chosen here must match the branch chosen for previousInterval above. Otherwise
        // every tick looks like a unit change. Month length uses the actual days in that month,
        // e.g. 28 × 86400000 for a 28-day February.
        if(timeInterval < millisInWeek && !usingSelectiveDateDisplay){
        currentDay = thisLabelCal.get(Calendar.DATE);
      currentInterval = currentDay;
      currentIntervalMillis = millisInDay;
        }else if(timeInterval < 2332800000l && !usingSelectiveDateDisplay || (usingSelectiveDateDisplay && bumpDay)){
      currentWeek = thisLabelCal.get(Calendar.WEEK_OF_MONTH);
      currentInterval = currentWeek;
      currentBumpMonth = thisLabelCal.get(Calendar.MONTH);
      currentIntervalMillis = millisInWeek;
        }else if(timeInterval > 2332800000l || bumpWeek){
      currentMonth = thisLabelCal.get(Calendar.MONTH);
      currentInterval = currentMonth;
      currentIntervalMillis = thisLabelCal.getActualMaximum(Calendar.DAY_OF_MONTH) * millisInDay;
        }
      boolean roundDown = false;
    tempMod = timeMod;
      // Half the number of major ticks in one calendar unit. With 3-hour ticks in a day, 8 ticks
      // give 4. A starting timeMod above this is searched downward, otherwise upward.
      int breakPoint = (new Long(currentIntervalMillis/timeInterval)).intValue()/2;
      int roundCount = 0;
      if(timeMod > breakPoint){
    roundDown = true;
    }
    // Adjust timeMod until it evenly divides the number of major ticks per interval
    if(usingSelectiveTimeDisplay && showingTime && firstMajorTick){
    // Steps timeMod until it divides the number of major ticks per calendar unit, so labels land
    // on the same clock times in every unit. With 3-hour ticks and a day unit (8 ticks), a timeMod
    // of 3 rounds up to 4, giving a label every 12 hours. If it leaves the range 2..12, the
    // starting value is restored.
    while((new Long(currentIntervalMillis/timeInterval)).intValue()%timeMod != 0){
      if(roundDown){
        timeMod--;
      }else{
        timeMod++;
      }
      if(timeMod>12 || timeMod<=1){
        _log.log(RapLogLevel.DVLPR_WARNING, "TimeControllerGUI.drawMasterImage: " +
          "Error rounding major tick timeMod - mod greater than available space");
        timeMod = tempMod;
        break;
      }
    }
    }
    // Only on the first major tick: finds the next unit boundary at 00:00:00 in the display zone
    // (next day, or a week on from the week start when grouping by week). virtualStart is one unit
    // before it, the start of the unit holding the first tick.
    if(firstMajorTick){
    calUtil.set(thisLabelCal.get(Calendar.YEAR),thisLabelCal.get(Calendar.MONTH),thisLabelCal.get(Calendar.DATE),thisLabelCal.get(Calendar.HOUR_OF_DAY),thisLabelCal.get(Calendar.MINUTE),thisLabelCal.get(Calendar.SECOND));
    
    if(bumpDay){
    calUtil.set(Calendar.WEEK_OF_MONTH,thisLabelCal.get(Calendar.WEEK_OF_MONTH));
    calUtil.set(Calendar.DAY_OF_WEEK,thisLabelCal.getActualMinimum(Calendar.DAY_OF_WEEK));
    calUtil.setTimeInMillis(calUtil.getTimeInMillis() + millisInWeek);
    }else{
    calUtil.set(Calendar.DATE,thisLabelCal.get(Calendar.DATE) + 1);
    }
    calUtil.set(Calendar.HOUR_OF_DAY,calUtil.getActualMinimum(calUtil.HOUR_OF_DAY));
    calUtil.set(Calendar.MINUTE,calUtil.getActualMinimum(calUtil.MINUTE));
    calUtil.set(Calendar.SECOND,calUtil.getActualMinimum(calUtil.SECOND));
    nextIntervalMillis = calUtil.getTimeInMillis();
    virtualStart = nextIntervalMillis - currentIntervalMillis;
    }
    if(firstMajorTick && usingSelectiveTimeDisplay){
    // Counts whole major intervals from the start of the enclosing unit to the range start, plus
    // one, so the modulo test is anchored to the unit boundary and not to the first visible tick.
    // A range starting 07:00 with 3-hour ticks gives 7/3 = 2, then 3.
    timeLabelIndex = (new Long(startTimeD - virtualStart)).intValue()/(new Float(timeInterval)).intValue();
    timeLabelIndex = timeLabelIndex + 1; 
    }
    // The first tick's label is forced only if its right edge stays clear of the left edge of the
    // next tick that the timeMod stride would label. Each edge is the tick x plus or minus half a
    // sample label.
    if(firstMajorTick && usingSelectiveTimeDisplay && showingTime){
    tempInterval = timeInterval;
      int modTemp = (new Double(timeMod)).intValue();
      int nextTick = modTemp - (timeLabelIndex%modTemp);
      long nextTickTime = thisLabelCal.getTimeInMillis()+(nextTick*tempInterval);
      nextLeftEdge = calcPixelXFromTime(nextTickTime, getTimeControllerWidth())- calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT); 
    thisRightEdge = calcPixelXFromTime(thisLabelCal.getTimeInMillis(), getTimeControllerWidth())+ calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT);
    if(thisRightEdge>=nextLeftEdge){
    firstTimeTickFits = false;
    }
    }
    // The same overlap test for the date row, measured against the next unit boundary. When no
    // time row is shown, a date clash also suppresses the forced first time label.
    if(firstMajorTick){
    nextLeftEdge = calcPixelXFromTime(nextIntervalMillis, getTimeControllerWidth())- calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT);
    thisRightEdge = calcPixelXFromTime(thisTickDate.getTime(), getTimeControllerWidth())+calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT);
        if(thisRightEdge>= nextLeftEdge){
        firstDateTickFits = false;
        if(!showingTime){
        firstTimeTickFits = false;
        }
        }
    }
    int thisTimePixelX = calcPixelXFromTime(thisTickDate.getTime(), getTimeControllerWidth());
    // Determine if we need to draw a label
    if (!_timeController.isMajorTick(thisTickDate)) {
        // Minor ticks get no label in this pass but still advance tickIndex, which the dateMod
        // test uses.
        tickIndex++;
        continue;
      }
    // When grouping by week, a month change at a tick that is not the expected boundary adopts the
    // new month and week as previous. That tick then draws no date label from the unit-change
    // test.
    if(previousBumpMonth != currentBumpMonth && bumpDay){
    if(thisLabelCal.getTimeInMillis()!=nextIntervalMillis){
    previousBumpMonth = currentBumpMonth;
    previousInterval = currentInterval;
    }
    }
    // A new day, week or month resets the label index and both overlap flags, and moves the
    // expected next boundary one unit on.
    if((previousInterval != currentInterval && !bumpWeek)){
    timeLabelIndex = 0;
    firstDateTickFits = true;
    firstTimeTickFits = true;
    nextIntervalMillis = thisLabelCal.getTimeInMillis() + currentIntervalMillis;
            }
        
      graphics.setColor(_labelColor);
      graphics.setFont(_labelFont);
      
      
      // The 'Z' suffix is added only when the display zone id is exactly "UTC" or "GMT".
      String timeFormat = (!_timeController.getDisplayTimeZone().getID().equals(
      "UTC") && !_timeController.getDisplayTimeZone().getID().
      equals("GMT")) ?
        "H:mm" : "H:mm'Z'";
      String label = Formatter.toString(thisLabelCal.getTime(), 
      _timeController.getDisplayTimeZone().getID(), Locale.US, timeFormat);
      int labelWidth = getFontMetrics(_labelFont).stringWidth(label);
      
      // Without selective display every major tick gets a time label. Otherwise only the first
      // tick does, and only if it fits. The first labelled tick resets the next boundary to one
      // unit after virtualStart.
      if((usingSelectiveTimeDisplay || usingSelectiveDateDisplay)==false || (firstMajorTick && firstTimeTickFits)){
      graphics.drawString(label, thisTimePixelX - labelWidth / 2,
        _titleHeight + _sliderAxisHeight + _labelRowHeight - 
        getFontMetrics(_labelFont).getDescent());
            if(firstMajorTick){
              nextIntervalMillis = virtualStart +currentIntervalMillis;
            }
      }else if((previousInterval != currentInterval && !virtualBump) || (firstMajorTick && firstTimeTickFits) || (tickIndex%dateMod==0 && virtualBump)){
        // In selective date mode a time label also appears at each unit change. With virtualBump
        // it appears on every dateMod-th tick instead.
        graphics.drawString(label, thisTimePixelX - labelWidth / 2,
        _titleHeight + _sliderAxisHeight + _labelRowHeight - 
        getFontMetrics(_labelFont).getDescent());
            }else{
            // Otherwise the time label is drawn only on the timeMod stride of labels within the
            // unit, and only while the time row is shown.
            if((timeLabelIndex%timeMod==0 && showingTime) || (firstMajorTick && firstTimeTickFits)){
            graphics.drawString(label, thisTimePixelX - labelWidth / 2,
        _titleHeight + _sliderAxisHeight + _labelRowHeight - 
        getFontMetrics(_labelFont).getDescent());
            if(firstMajorTick){
            nextIntervalMillis = virtualStart +currentIntervalMillis;
            }
            }
            }

            // Draw the date portion of the label
            if(!usingSelectiveDateDisplay && !usingSelectiveTimeDisplay){
              // The date row sits one label row below the time row. It is drawn at each unit
              // change, or on the first tick when it fits. previousInterval is updated only when a
              // date is drawn.
              if(previousInterval != currentInterval || (firstMajorTick && firstDateTickFits)){
              
            String dateLabel = Formatter.toString(thisLabelCal.getTime(), 
          _timeController.getDisplayTimeZone().getID(), Locale.US, "M/d");
          int dateLabelWidth = getFontMetrics(_labelFont).stringWidth(dateLabel);
      
      graphics.drawString(dateLabel, thisTimePixelX - dateLabelWidth / 2,
          _titleHeight + _sliderAxisHeight + 2 * _labelRowHeight -
          getFontMetrics(_labelFont).getDescent());
      
      previousInterval = currentInterval;
          }
      }else if((previousInterval != currentInterval && !virtualBump) || (firstMajorTick && firstDateTickFits) || (tickIndex%dateMod==0 && virtualBump)){
            
      String dateLabel = Formatter.toString(thisLabelCal.getTime(), 
      _timeController.getDisplayTimeZone().getID(), Locale.US, "M/d");
      int dateLabelWidth = getFontMetrics(_labelFont).stringWidth(dateLabel);
      
      graphics.drawString(dateLabel, thisTimePixelX - dateLabelWidth / 2,
          _titleHeight + _sliderAxisHeight + 2 * _labelRowHeight -
          getFontMetrics(_labelFont).getDescent());
      
      previousInterval = currentInterval;
            }
      
      firstMajorTick = false;
      tickIndex++;
      timeLabelIndex++;
    }
    
    
    //If in minor tick mode then previous loop was to generate major date and time XLabels
    //In this section, minor time labels will be created, condensed if necessary.
    boolean firstMinorTick = true;
    // Minor pass. It reuses calUtil and the counters, with one major interval as the unit.
    boolean usingSelectiveMinuteDisplay = false;
    tickIndex = 0;
    timeLabelIndex = 0;
    showingTime = true;
    firstTimeTickFits = true;
    currentIntervalMillis = timeInterval;
    
    timeMod=0;
    if(minorTickMode){
    while (minorLabelIter.hasNext()) {
      Date thisMinorTickDate = (Date)minorLabelIter.next();
      int thisTimePixelX = calcPixelXFromTime(thisMinorTickDate.getTime(), getTimeControllerWidth());
    
      Calendar thisTimeCal = new GregorianCalendar(_timeController.getDisplayTimeZone());
      thisTimeCal.setTimeInMillis(thisMinorTickDate.getTime());
      
      if(firstMinorTick){
      calUtil.set(thisTimeCal.get(Calendar.YEAR),thisTimeCal.get(Calendar.MONTH),thisTimeCal.get(Calendar.DATE),thisTimeCal.get(Calendar.HOUR_OF_DAY),thisTimeCal.get(Calendar.MINUTE),thisTimeCal.get(Calendar.SECOND));
      calUtil.set(Calendar.DATE,thisTimeCal.get(Calendar.DATE));
      calUtil.set(Calendar.HOUR_OF_DAY,calUtil.getActualMinimum(calUtil.HOUR_OF_DAY));
      calUtil.set(Calendar.MINUTE,calUtil.getActualMinimum(calUtil.MINUTE));
      calUtil.set(Calendar.SECOND,calUtil.getActualMinimum(calUtil.SECOND));
      
      // virtualStart is local midnight of the first minor tick's day. The next boundary is 24
      // hours later.
      nextIntervalMillis = calUtil.getTimeInMillis() + millisInDay;
      virtualStart = calUtil.getTimeInMillis();
      }
      
      // Pixel edges of the first major and first minor interval after virtualStart, each moved
      // inward or outward by half a label width. spaceAvailable is the room between labels inside
      // one major interval.
      float intervalOne = (float)calcPixelXFromTime(virtualStart,getTimeControllerWidth())+calcLabelFontInset(_labelFont,TIME_LABEL_FORMAT);
      float intervalTwo = (float)calcPixelXFromTime(virtualStart+timeInterval,getTimeControllerWidth())-calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT);
      float minorIntervalTwo = (float)calcPixelXFromTime(virtualStart+minorTickInterval,getTimeControllerWidth())+calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT);
      // Width of the minor labels inside one major interval. The first one sits on the major tick,
      // which already has a label. With 4 minor ticks per hour and 40-pixel labels this is 3 × 40
      // = 120.
      float spaceNeeded = ((c_time_fits_minute - 1)*c_timeLabel);
      float minorSpaceAvailable = minorIntervalTwo - intervalOne;
      float spaceAvailable = intervalTwo - intervalOne;
      float minuteIntervalsToShow = spaceAvailable/spaceNeeded;
      // Label width over the space of one minor interval. After the +1 and ceil below, it becomes
      // the stride: 0.6 becomes 1.6, so every 2nd minor tick.
      float reverseInterval = c_timeLabel/minorSpaceAvailable;
      // If neither the minor labels nor even one label per minor interval fit, the minor pass
      // stops for every remaining tick. No minor labels are drawn after this point.
      if(minuteIntervalsToShow <= 1 && reverseInterval <= 1 || spaceAvailable<c_timeLabel){
      break;
      }
      reverseInterval += 1;
      if(firstMinorTick){
      if(minuteIntervalsToShow > 1){
        timeMod = 1;
        usingSelectiveMinuteDisplay=false;
      }else{
      timeMod = (Math.ceil(new Float(reverseInterval).doubleValue()));
      usingSelectiveMinuteDisplay =true;
      }
      }
      if(firstMinorTick && usingSelectiveMinuteDisplay){
      // Offsets the minor label index from local midnight of the first tick's day, counted in
      // minor intervals, so strides line up across the range.
      timeLabelIndex = (new Long(startTimeD - virtualStart)).intValue()/(new Float(minorTickInterval)).intValue();
      timeLabelIndex = timeLabelIndex + 1; 
      }
      boolean roundDown = false;
      tempMod = timeMod;
      int breakPoint = (new Long(timeInterval/minorTickInterval)).intValue()/2;
      int roundCount = 0;
      if(timeMod > breakPoint && timeMod > 2){
      roundDown = true;
      }
    
      if(usingSelectiveMinuteDisplay && firstMinorTick){
      // Same divisor search as the major pass, bounded at 20. Unlike that pass, the last value
      // tried is kept when the bound is hit.
      while((new Long(timeInterval/minorTickInterval)).intValue()%timeMod != 0){
        if(roundDown){
          timeMod--;
        }else{
          timeMod++;
        }
        if(timeMod>20 || timeMod<=1){
          _log.log(RapLogLevel.DVLPR_WARNING, "TimeControllerGUI.drawMasterImage: " +
          "Error rounding minor tick timeMod - time mod exceeded available space");
          break;
        }
      }
      }
      if(firstMinorTick && usingSelectiveMinuteDisplay){
        tempInterval = minorTickInterval;
        int modTemp = (new Double(timeMod)).intValue();
        int nextTick = modTemp - (timeLabelIndex%modTemp);
        long nextTickTime = thisTimeCal.getTimeInMillis()+(nextTick*minorTickInterval);
        nextLeftEdge = calcPixelXFromTime(nextTickTime, getTimeControllerWidth())- calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT); 
        thisRightEdge = calcPixelXFromTime(thisTimeCal.getTimeInMillis(), getTimeControllerWidth())+ calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT);
        if(thisRightEdge>=nextLeftEdge){
          firstTimeTickFits = false;
        }
      }
      // Each major tick restarts the minor count at 0. Major ticks never get a minor label, since
      // the major pass already drew theirs.
      if(_timeController.isMajorTick(thisMinorTickDate)){
        timeLabelIndex = 0;
      }
      graphics.setColor(_labelColor);
      graphics.setFont(_labelFont);
      
      
      String timeFormat = (!_timeController.getDisplayTimeZone().getID().equals("UTC") && !_timeController.getDisplayTimeZone().getID().
      equals("GMT")) ?
        "H:mm" : "H:mm'Z'";
      String label = Formatter.toString(thisTimeCal.getTime(), 
      _timeController.getDisplayTimeZone().getID(), Locale.US, timeFormat);
      int labelWidth = getFontMetrics(_labelFont).stringWidth(label);
      boolean notMajorTick = ((_timeController.isMajorTick(thisMinorTickDate))==false);
      if(timeLabelIndex%timeMod==0 && notMajorTick || (firstMinorTick && firstTimeTickFits)){
        graphics.drawString(label, thisTimePixelX - labelWidth / 2,
        _titleHeight + _sliderAxisHeight + _labelRowHeight - 
        getFontMetrics(_labelFont).getDescent());
      }
      
      tickIndex++;
      timeLabelIndex ++;
      firstMinorTick = false;
      
    }
    } // Close time label drawing if
    // The graphics are released before listeners are told. This also happens for frames rendered
    // into the animation cache.
    graphics.dispose();

    // Buffer listeners hear of every render, not only those kept as the master image.
    notifyBufferListeners();

    return image;
  }
  
  /**
   * Returns the passed-in list of interval start dates, or, if it has more than 100 entries,
   * a new list recalculated by the time controller that is safe to render.
   * @param intervals a list of Date objects representing the beginning of an interval of time
   * @return the passed-in list, or a recalculated list if the passed-in one is too long
   */
  private List createRenderedIntervalList(List intervals) {
    // Lists of up to 100 entries are drawn as given. Longer ones are recalculated into a new list,
    // leaving the controller's own list in place.
    if (intervals.size() <= 100) {
      return intervals;
    }
    List renderedIntervals = new ArrayList();
    long intervalLength = _timeController.getIntervalLengthMillis();
    _timeController.recalcIntervals(renderedIntervals, intervalLength, 
      !_timeController.getAllowAutoTimeIntervalAdjust());
    return renderedIntervals;    
  }

  /**
   * This simple class is returned by the drawSlider() method and just contains an origined BufferedImage
   * representing the graphical rendering of the time axis' slider.
   */
  protected class OriginedImage {
    /** The image in this origined image. May be null. */
    public BufferedImage _image = null;
    
    /** The absolute x coordinate of this image. */
    public int _x = 0;
    
    /** The absolute y coordinate of this image. */
    public int _y = 0;
  }

  /**
   * Generates and returns (but does not set) the rendered slider as an origined image.
   */
  protected OriginedImage drawSlider() {
    int rightEdge = _slider.getX() + _slider.getWidth() / 2;
    int leftEdge = _slider.getX() - _slider.getWidth() / 2;
    int sliderShave = 0;
    int thisSliderWidth = 0;
    int thisSliderX = 0;
    int sliderCenterOffset = _slider.getWidth() / 2;
    // Clips the slider to the axis. Past the right end, the excess is shaved off the width. Past
    // the left end, the image starts just inside the axis and the centre line moves to its left
    // edge.
    if (rightEdge >= getTimeControllerWidth() + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT)) {
      sliderShave = rightEdge - (getTimeControllerWidth() + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT));
      thisSliderX = _slider.getX() - _slider.getWidth() / 2;
    }
    else if (leftEdge < calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT)) {
      sliderShave = calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT) - leftEdge;
      // Example: inset 20, centre 25, width 20. The left edge is 15, the shave is 5, x becomes 21
      // and the width 15.
      thisSliderX = _slider.getX() - _slider.getWidth() / 2 + (sliderShave + 1);
      sliderCenterOffset = 0;
    }
    else {
      thisSliderX = _slider.getX() - _slider.getWidth() / 2;
    }
    thisSliderWidth = _slider.getWidth() - sliderShave;
    BufferedImage image = new BufferedImage(thisSliderWidth, _slider.getHeight(), 
                                            BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = (Graphics2D)image.getGraphics();
    graphics.setColor(_slider.getColor());
    Composite oldAlpha = graphics.getComposite();
    // The slider body is half transparent, so ticks under it stay visible in the composited image.
    graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
    graphics.fillRect(0, 0, thisSliderWidth, _slider.getHeight());
    graphics.setColor(_slider.getCenterLineColor());
    graphics.drawLine(sliderCenterOffset, _slider.getY() - (_slider.getHeight() / 2), 
              sliderCenterOffset, _slider.getY() + (_slider.getHeight() / 2));
    graphics.setComposite(oldAlpha);
    OriginedImage originedImage = new OriginedImage();
    originedImage._image = image;
    originedImage._x = thisSliderX;
    originedImage._y = _slider.getY() - (_slider.getHeight() / 2);
    return originedImage;
  }

  /**
   * Draws the slider, clipped to the slider axis, into the passed graphics.
   */
  protected void drawSlider(Graphics graphics) {
    int rightEdge = _slider.getX() + _slider.getWidth() / 2;
    int leftEdge = _slider.getX() - _slider.getWidth() / 2;
    int sliderShave = 0;
    int thisSliderWidth = 0;
    int thisSliderX = 0;
    graphics.setColor(_slider.getColor());
    // Same clipping as drawSlider(), drawn straight into the master image. The centre line always
    // stays at the slider's x.
    if (rightEdge >= getTimeControllerWidth() + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT)) {
      sliderShave = rightEdge - (getTimeControllerWidth() + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT));
      thisSliderX = _slider.getX() - _slider.getWidth() / 2;
    }
    else if (leftEdge < calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT)) {
      sliderShave = calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT) - leftEdge;
      thisSliderX = _slider.getX() - _slider.getWidth() / 2 + (sliderShave + 1);
    }
    else {
      thisSliderX = _slider.getX() - _slider.getWidth() / 2;
    }
    thisSliderWidth = _slider.getWidth() - sliderShave;
    graphics.fillRect(thisSliderX, _slider.getY() - (_slider.getHeight() / 2), 
              thisSliderWidth, _slider.getHeight());
    graphics.setColor(_slider.getCenterLineColor());
    graphics.drawLine(_slider.getX(), _slider.getY() - (_slider.getHeight() / 2), 
              _slider.getX(), _slider.getY() + (_slider.getHeight() / 2));
  }

  /**
   * Returns all of the cached animation images (including the current animation frame, if any)
   * if this TimeControllerGUI is currently animating. Otherwise a zero-length Image array is returned.
   * @return an array of Image objects.
   */
  public Image[] getCachedImages() {
    // Reference comparison: images are returned only while the current animating state is the
    // primary state.
    return _primaryState == _animState ? _animState.getCachedImages() : new Image[0];

  }

  public String getId() {
    return _id;
  }

  public String getJAMId() {
    return _jamId;
  }
  /**
   * Returns the current master image.
   * @return an Image object
   */
  private BufferedImage getMasterImage() {
    return _masterImage;
  }

  /**
   * Creates and returns a new JadeTimeRange using the duration of the current time range held in 
   * _timeController, using the passed-in timeCentroid as the center. It's used when the slider
   * is released in the NormalState.mouseReleased() method or when a time axis tick is clicked on in
   * NormalState.mouseClicked().
   * @param timeCentroid the new centroid for the time range
   * @return a new time range with a duration equal to the duration of the current time range but with
   *         the new centroid.
   */
  private JadeTimeRange getNewTimeRange(long timeCentroid) {
    long originalTimeRangeDelta = _timeController.getCurrentTimeRange().getDuration();
    // Keeps the current duration and re-centres it. Six hours around noon gives 09:00 to 15:00. An
    // odd millisecond duration loses 1 ms to the halving.
    return new JadeTimeRange(new Date(timeCentroid - (originalTimeRangeDelta / 2)),
                             new Date(timeCentroid + (originalTimeRangeDelta / 2)));
  }

  /**
   * Passes the request to the aggregated TimeController (if one exists).
   * @return a List of Object objects
   */
  public List getTargets() {
    if (_timeController == null) {
      return new ArrayList();
    }
    return _timeController.getTargets();
  }

  /**
   * {@inheritDoc}
   */
  public TimeController getTimeController() {
    return _timeController;
  }

  public String getToolTipText(MouseEvent e) {
    // Outside the axis an empty string is returned.
    if ((e.getX() >= 0 + calcLabelFontInset(_labelFont,TIME_LABEL_FORMAT)) && 
        (e.getX() <= getTimeControllerWidth() + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT))) {
    	
          //the e.getX() is an absolute screen location round to the nearest pixel 
    	  //the calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT) is a fudge factor 
    	  //to take the width of the first and last labels into account.
          long time  = calcTimeFromPixelX((e.getX()-calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT)),getWidth());
          // The shared format follows the controller's display zone, updated lazily on each tool
          // tip.
          if (!_toolTipDateFormat.getTimeZone().equals(getTimeController().getDisplayTimeZone())) {
            _toolTipDateFormat.setTimeZone(getTimeController().getDisplayTimeZone());
          }
          return _toolTipDateFormat.format(new Date(time)) + " Selected Time: " + 
        	  _toolTipDateFormat.format(getTimeController().getCurrentTimeRange().getTimeCentroid());
    }
    else return "";
  }

  
  ////////////////////////////////////////////////
  // JadeXMLizable Methods
  ////////////////////////////////////////////////
  
  /**
   * {@inheritDoc}
   */
  public final String getXMLElementName() {
    return TIME_CONTROLLER_GUI_ELEMENT;
  }
  
  /**
   * {@inheritDoc}
   */  
  public void initFromXML(Element element, Map bucket) throws Exception {
    // A missing or invalid id is tolerated, so child objects are still initialised.
    try {
      // do id handling
      JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    }
    catch (InvalidXMLException iEx) {
      // NO-OP
    }
    JadeXMLUtils.initChildObjects(element, bucket);
  }
  
  /**
   * Paints the component by delegating to the current internal state.
   *
   * @param g the graphics to paint into
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    _primaryState.paintComponent(g);
  }  
      /**
       * Passes the request to the aggregated time controller (if one exists).
       * @param toRemove the target to remove.
       * @return false if no time controller exists, otherwise, true if the remove was successful
       * @see #addTarget(Visitable)
       */
    public boolean removeTarget(Visitable toRemove) {
       if (_timeController == null) {
        return false;
      }

      return _timeController.removeTarget(toRemove);
    }

      /**
       * Passes the request to the aggregated time controller (if one exists).
       * @param targetsToRemove
       * @return false if no time controller exists, otherwise, true if the remove was successful
       * @see #addTargets(List)
       */
    public boolean removeTargets(List targetsToRemove) {
       if (_timeController == null) {
        return false;
      }

      return _timeController.removeTargets(targetsToRemove);
    }

    /**
     * Removes all targets from the internal time controller.
     */
   public void removeAllTargets() {
      if (_timeController == null) {
        return;
      }

      _timeController.removeAllTargets();
    }

   /**
    * The TimeController reference is assigned, and the JAM's time animator becomes the
    * animation controller.
    * @param element XML reference
    * @param bucket XML reference
    * @throws Exception if the TimeController reference cannot be resolved
    */
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {

    JadeXMLUtils.resolveXMLObjectRefs(element, bucket);

    // The controller is required and must resolve before the JAM's time animator is attached.
    TimeController controller = (TimeController)ReferencedObjectUtils.
      resolveReferencedObject(element, TIME_CONTROLLER_ID_ATTRIBUTE, bucket);

    if (null == controller) {
      throw new InvalidXMLException("No TimeController available for TimeControllerGUI " + getId());
    }
    
    setTimeController(controller);
      
      // The JAM is looked up by this GUI's own JAM id, which must be set by now.
      JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
    setAnimationController(jam.getTimeAnimator());

  }
    /**
     * Returns an XML representation of this object.
     * @param bucket XML reference
     */
    public Element toXML(Map bucket) {

      Element element = JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(), getId(),
        getJAMId());

      if (null == element) {
        return null;
      }
      
      // The controller reference is written only when one is assigned.
      if(null != getTimeController()) {
        element = JadeXMLUtils.setAttributeOrContent(element, getTimeController(), 
          TIME_CONTROLLER_ID_ATTRIBUTE, getJAMId());
      }

      return element;
  }

  
  /**
   * Assigns the animation controller for this GUI, replacing the animating state.
   */
  public void setAnimationController(AnimationController animControl) {
    // The old animating state is unregistered from the old controller. The new state registers
    // itself in its constructor.
    if (_animControl != null) {
      _animControl.removeAnimationControllerListener(_animState);
    }
    if (animControl == null) {
      _animState = null;
    }
    else {
      _animState = createAnimatingState(animControl);
    }
    _animControl = animControl;
  }
  
  /**
   * Returns a new instance of the AnimatingState class.
   * @return an AnimatingState
   */
  protected AnimatingState createAnimatingState(AnimationController animControl) {
    return new AnimatingState(animControl);
  }
  
  /**
   * Determines whether or not we draw the "now" line on the time window.
   * @param drawNowLine true if we want to draw the "now" line.
   */
  public void setDrawNowLine(boolean drawNowLine) {
    _drawNowLine = drawNowLine;
  }

  /**
   * Assigns the ID for this object. A null ID becomes the empty string.
   * @param id the new ID for this object
   */
  public void setId(String id) {
    if (id == null) {
      _id = "";
    }
    else {
      _id = id;
    }
  }

  /**
   * Assigns the jam id for this object.
   * @param id The jam id.
   */
  public void setJAMId(String id) {
    _jamId = id;
  }
  
  /**
   * Assigns a new master image and notifies the TimeAxisViewListeners.
   * @param image the master image
   */
  private void setMasterImage(BufferedImage image) {
    _masterImage = image;
    // Every new master image notifies the axis listeners, including renders made only for a
    // resize.
    notifyTimeAxisViewListeners();
  }
  
  /**
   * Sets the height of the slider axis and updates the GUI accordingly.
   */
  public void setSliderAxisHeight(int height) {
    _sliderAxisHeight = height;
    _slider.setHeight(_sliderAxisHeight - 1);
    // Keeps the slider centred in the new axis, by the same formula as the constructor.
    _slider.setY(_titleHeight + 1 + _slider.getHeight() / 2);
    syncWithController(getWidth(), true);
  }

  /**
   * Sets the new state. Primarily useful in the case of animation mode and
   * inactive mode changes.
   * @param state a TCGUIState object.
   */
  private void setState(TCGUIState state) {
    // A null state is logged and the current state is kept.
    if (state == null) {
      _log.severe("The TimeControllerGUI.setState) method recieved a null state!!!");
      return;
    }
    _primaryState = state;
  }
  
  /**
   * Sets the state of the GUI to inactive.
   */
  public void setInactive( ) {
    // Replaces any state, including the animating one. setState then assigns the same object
    // again.
    _primaryState = new InactiveState();
    setState(_primaryState);
  }
  
      /**
       * Swaps the assigned time controller with the passed-in one. The Swing components of this
       * TimeControllerGUI are then thoroughly "synced," making themselves consistent with this controller,
       * and drawMasterImage() is called.
       *
       * @param otherController a new TimeController
       * @throws NullPointerException if the passed-in TimeController is null
       */
    public void setTimeController(TimeController otherController) {
        if (otherController == null) {
            throw new NullPointerException
                    ("Cannot set null timecontroller in TimeControllerGUI.setTimeController()");
        }

        // The old controller is detached first, so it no longer triggers redraws here.
        if (_timeController != null) {
            _timeController.removeTimeControllerListener(this);
        }

        _timeController = otherController;
        _timeController.addTimeControllerListener(this);

        // Update background color to match the current time mode;
        syncSliderAxisColor();
        // Axis colour is synced before the redraw, because drawMasterImage() reads it.
        syncWithController(getWidth(), true);
    }

    /**
     * Sets a new title; updates the Swing component sizes (by calling calcTitleHeight()) and
     * redraws using drawMasterImage().
     * @param title the new title for this TimeControllerGUI
     */
  public void setTitle(String title) {
    if (title == null) {
      _title = "";
    }
    else {
      _title = title;
    }
    // Order matters: title height, then slider y, then the redraw that uses both.
    _titleHeight = calcTitleHeight();
    _slider.setY(_titleHeight + 1 + _slider.getHeight() / 2);
    setMasterImage(drawMasterImage());
    revalidate();
    repaint();
  }

  /**
   * Sets the font to be used in displaying the title.
   * @param font a Font object
   */
  public void setTitleFont(Font font) {
    if (font == null) {
      _titleFont = DEFAULT_TITLE_FONT;
    }
    else {
      _titleFont = font;
    }
    _titleHeight = calcTitleHeight();
    _slider.setY(_titleHeight + 1 + _slider.getHeight() / 2);
    setMasterImage(drawMasterImage());
    revalidate();
    repaint();
  }

  /** 
   * Sets the popup menu to be displayed in this TimeControllerGUI.
   * @param theMenu the menu to set
   * @throws NullPointerException if the passed-in menu is null
   */
  public void setPopupMenu(JPopupMenu theMenu) {
    if (theMenu == null) {
      throw new NullPointerException();
    }
    // The replacement is used as is. The "now" item and the focus listener belong only to the
    // default menu.
    _popupMenu = theMenu;
  }
  
  /** 
   * Determines whether or not the popup menu is displayed in the TimeControllerGUI.
   * @param showPopupMenu true if want to show the popup menu, otherwise, false.
   */
  public void setShowPopupMenu(boolean showPopupMenu) {
    _showPopupMenu = showPopupMenu;
  }

  /**
   * Synchronizes the controller and the TimeControllerGUI component. Calculates the bounds of 
   * the slider and optionally redraws the master image.
   *
   * @param totalPixelWidth the current or potential new width for the TimeControllerGUI component
   * @param redraw whether the master image is redrawn
   */
  protected void syncWithController(int totalPixelWidth, boolean redraw) {
    // Be aware of null controllers
    if (_timeController == null) {
      return;
    }
    
    // Determine the pixel x of the center of the slider
    int sliderX = calcPixelXFromTime(_timeController.getCurrentTimeRange().getTimeCentroid().getTime(),
                                     getTimeControllerWidth());

    // Determine the width of the slider from the duration of the current time range
    int sliderWidth = 0;
    JadeTimeRange currentTimeRange = _timeController.getCurrentTimeRange();
    // Without a current range the slider uses the minimum width.
    if (currentTimeRange == null) {
      sliderWidth = MINIMUM_SLIDER_WIDTH;
    }
    else {
      sliderWidth = calcScreenWidthFromTimeDuration(_timeController.getCurrentTimeRange().getDuration(), totalPixelWidth);

      // The slider width should never shrink below its minimum:
      if (sliderWidth < MINIMUM_SLIDER_WIDTH) {
        sliderWidth = MINIMUM_SLIDER_WIDTH;
      }
    }

    // Set the slider's bounds
    _slider.setX(sliderX);
    // The width is already floored at 20 pixels by calcScreenWidthFromTimeDuration.
    _slider.setWidth(sliderWidth);

    // Redraw the master image
    if (redraw) {
      setMasterImage(drawMasterImage());
      revalidate();
      repaint();
    }
  }
  
  
  /**
   * For private internal use inasmuch as the drawMasterImage() method relies on the 
   * background color being right.
   * @return true if the color was changed from its current state.
   */
  private boolean syncSliderAxisColor() {
    boolean realTimeMode = _timeController.isRealTimeMode();
    Color newBgColor = realTimeMode ? REALTIME_SLIDER_AXIS_BACKGROUND_COLOR : ARCHIVE_SLIDER_AXIS_BACKGROUND_COLOR;
    // Reference comparison works because only the two constant colours are ever assigned. A
    // controller must be set.
    if (newBgColor != _currentSliderAxisBgColor) {
      _currentSliderAxisBgColor = newBgColor;
      return true;
    }
    return false;
  }
  
  ////////////////////////////////////////////////
  // HiResTimeControllerListener implementation
  ////////////////////////////////////////////////
  
  /**
   * @see HiResTimeControllerListener#currentTimeRangeChanged(ControllerEvent)
   */
  public void currentTimeRangeChanged(ControllerEvent e) {
    syncWithController(getWidth(), true);
  }

  /**
   * @see HiResTimeControllerListener#minMaxTimeRangeChanged(ControllerEvent)
   */
  public void minMaxTimeRangeChanged(ControllerEvent e) {
    syncWithController(getWidth(), true);
  }

  /**
   * @see HiResTimeControllerListener#modeChanged(ControllerEvent)
   */
  public void modeChanged(ControllerEvent e) {
    // Mode changes from any other controller are ignored.
    if (e.getController() != _timeController) {
      return;
    }
    // Only repaint if the color has changed
    if (syncSliderAxisColor()) {
      setMasterImage(drawMasterImage());
      revalidate();
      repaint();
    }
  }

  /**
   * @see HiResTimeControllerListener#displayTimeZoneChanged(ControllerEvent)
   */
  public void displayTimeZoneChanged(ControllerEvent e) {
    setMasterImage(drawMasterImage());
    repaint();
  }

  /**
   * @see HiResTimeControllerListener#intervalLengthChanged(ControllerEvent)
   */
  public void intervalLengthChanged(ControllerEvent e) {
    setMasterImage(drawMasterImage());
    repaint();
  }

  /**
   * @see HiResTimeControllerListener#realTimeUpdate(ControllerEvent,boolean)
   */
  public void realTimeUpdate(ControllerEvent e, boolean starting) {
  }

  /**
   * @see HiResTimeControllerListener#majorTickIntervalLengthChanged(ControllerEvent)
   */
  public void majorTickIntervalLengthChanged(ControllerEvent e) {
  }


  ////////////////////////////////////////////////
  // BufferListenable Interface Implementation
  ////////////////////////////////////////////////
  
  /**
   * Adds a BufferListener to this component's list of listeners.
   * @param toAdd the BufferListener to add
   */
  public void addBufferListener(BufferListener toAdd) {
    _bufferListeners.add(toAdd);
  }

  /**
   * Removes a BufferListener from this component's list of listeners. Does nothing if the listener
   * isn't already registered.
   * @param toRemove the BufferListener to remove
   */
  public void removeBufferListener(BufferListener toRemove) {
    _bufferListeners.remove(toRemove);
  }

  /**
   * Notifies all registered BufferListener objects that this component's contents have
   * in effect changed.
   */
  private void notifyBufferListeners() {
    // Listeners must not add or remove buffer listeners from bufferChanged, or the iterator throws
    // ConcurrentModificationException.
    Iterator i = _bufferListeners.iterator();
    while (i.hasNext()) {
      ((BufferListener)i.next()).bufferChanged(this);
    }
  }
  
  private void notifyTimeAxisViewListeners() {
    for (TimeAxisViewListener listener : _timeAxisViewListeners) {
      listener.TimeAxisViewChanged();
    }
  }


  ////////////////////////////////////////////////
  // Private classes
  ////////////////////////////////////////////////
  
  /**
   * A mouse listener for the TimeControllerGUI itself.
   */
  private class OurMouseListener extends MouseAdapter implements MouseMotionListener {

    /** A local flag denoting whether or not we're dragging the slider. */
    private boolean _dragging = false;

    public void mouseClicked(MouseEvent me) {
      if (me == null  || me.getSource() == null) {
        return;
      }
      // Bring up the popup menu
        if (me.getButton() == MouseEvent.BUTTON3) {
          // Right-clicks only open the popup, and only when enabled. They are never passed to the
          // state.
          if (_showPopupMenu) {
            _popupMenu.setLocation(me.getX(), me.getY());
            _popupMenu.show(me.getComponent(), me.getX(), me.getY());
        }
          return;
      }
      else {
        // Other buttons go to whichever state is active, so the same listener serves every state.
        _primaryState.mouseClicked(me);
      }
    }
    
    public void mouseDragged(MouseEvent me) {
      _primaryState.mouseDragged(me);
    }

    public void mousePressed(MouseEvent me) {
      _primaryState.mousePressed(me);
    }

    public void mouseMoved(MouseEvent me) {
      _primaryState.mouseMoved(me);
    }

    public void mouseReleased(MouseEvent me) {
      _primaryState.mouseReleased(me);
    }
  };

  /**
   * Holds the bounds and colors of a slider axis; currently unused.
   */
  private class SliderAxis {
    private int _xLoc = 0;
    private int _yLoc = 0;
    private int _width = 0;
    private int _height = 0;
    private Rectangle _bounds;
    private Color _backgroundColor = Color.white;
    private Color _lineColor = Color.black;

    public SliderAxis(Rectangle bounds) {
      _bounds = bounds;
    }

    public void setOrigin(Point p) {
      _xLoc = p.x;
      _yLoc = p.y;
    }

    public void setBounds(Rectangle bounds) {
      _bounds = bounds;
    }

    public void paintComponent(Graphics2D graphics) {
      graphics.setColor(_lineColor);
    }
  }
  
  /**
   * The slider.
   */
  private class Slider {
    private int _xLoc = 0;
    private int _yLoc = 0;
    private int _width = 0;
    private int _height = 0;
    private Color _color;
    private Color _centerLineColor;
    
    public Slider(Color color, Color centerLineColor) {
      _color = color;
      _centerLineColor = centerLineColor;
    }
    
    public boolean contains(Point point) {
      if (point == null) {
        return false;
      }
      // Bounds are inclusive and use truncated halves. A width of 21 accepts x within 10 pixels of
      // the centre.
      if ((point.x >= (_xLoc - (_width / 2))) && (point.x <= (_xLoc + (_width / 2))) && 
          (point.y >= (_yLoc - (_height / 2))) && (point.y <= (_yLoc + (_height / 2)))) { 
        return true;
      }
      return false;
    }
    
    public Color getCenterLineColor() {
      return _centerLineColor;
    }
    
    public Color getColor() {
      return _color;
    }
    
    public int getWidth() {
      return _width;
    }
      
    public int getHeight() {
      return _height;
    }
      
    public int getX() {
      return _xLoc;
    }
      
    public int getY() {
      return _yLoc;
    }
    
    public void setX(int x) {
      _xLoc = x;
    }
      
    public void setY(int y) {
      _yLoc = y;
    }
    
    public void setWidth(int width) {
      _width = width;
    }
       
    public void setHeight(int height) {
      _height = height;
    }
  }

  /**
   * Simply repaints this TimeControllerGUI, typically to update the "now" line if it's visible.
   */
  public class UpdateNowRunner extends java.util.TimerTask {
    public void run() {
      // repaint() only queues a paint request, so calling it from the timer thread leaves the
      // painting to the event thread.
      TimeControllerGUI.this.repaint();
    }
  }

  /**
   * The TimeControllerGUI's internal state (i.e. mouse listener type behavior - 
   * MouseListener and MouseMotionListener implementation - depends on the current
   * TimeControllerGUI state.
   */
  private abstract class TCGUIState extends MouseAdapter implements MouseMotionListener {
    /**
     * Paints to the graphics object - either graphically rendering the cached or master image or an
     * AnimationControl image.
     * @param g the graphic to draw into
     */
    protected abstract void paintComponent(Graphics g);
    
    /**
     * Draws the red "now" line seen in the time window to represent the current time. (Only if 
     * it is within the limits of the time window.)
     */
    protected void drawNowLine(Graphics g) {
      // "Now" comes from the JAM time manager, not the system clock. The line is skipped when it
      // falls outside the axis.
      if (!_drawNowLine) {
        return;
      }
      // Get the pixel location of the "now" line
      Date now = JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate();
      // Called on every paint, so the JAM must be reachable whenever the now line is enabled.
      int xLoc = calcPixelXFromTime(now.getTime(), getTimeControllerWidth());
      
      // Don't draw if we are outside of our range
      if ((xLoc < (0 + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT))) || 
          (xLoc > getTimeControllerWidth() + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT))) {
        return;
      }
      
      // Draw the now line - we make it three pixels wide to make it more "eye catching"
      int height = _sliderAxisHeight - 1;
      g.setColor(_nowLineColor);
      g.drawLine(xLoc - 1, _titleHeight, xLoc - 1, _titleHeight + height);
      g.drawLine(xLoc, _titleHeight, xLoc, _titleHeight + height);
      g.drawLine(xLoc + 1, _titleHeight, xLoc + 1, _titleHeight + height);
    }
  }

  /**
   * A mouse listener for the TimeControllerGUI itself when in normal state - i.e. not animating. Both
   * real-time mode and archive mode are covered by this listener.
   */
  private class NormalState extends TCGUIState {

    /** A local flag denoting whether or not we're dragging the slider. */
    private boolean _dragging = false;

    
    public void mouseClicked(MouseEvent me) {
      if (me == null || _timeController == null) {
        return;
      }
      
      // If we're inside the axis (or the slider itself)
      if (me.getX() >= (0 + calcLabelFontInset(_labelFont,TIME_LABEL_FORMAT)) && (me.getX() <= getTimeControllerWidth()+calcLabelFontInset(_labelFont,TIME_LABEL_FORMAT)) &&
          (me.getY() >= _titleHeight + 1) && (me.getY() <= _titleHeight + 1 + _sliderAxisHeight)) {

        // Move the slider to the click location:
        long newTime = 0;

        // Calculate the time associated with this x
        newTime = calcTimeFromPixelX(me.getX()-calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT), getWidth());

        // Create the new time range (using the shared "current" timerange's length):          
        JadeTimeRange newTimeRange = getNewTimeRange(newTime);

        // Create and execute the CurrentTimeCommand by wrapping it in an HourGlassCommand object
        JadeCommand command = new CurrentTimeCommand(_timeController, newTimeRange);
        // The command goes through the JAM of the controller, wrapped so it runs under the
        // hourglass. Failures are only logged.
        try {
          JAMLocator.getJAMLocator().getJAM(_timeController.getJAMId()).
              executeCommand(new HourGlassCommand(command));
        }
        catch (Exception ex) {
          LoggerUtils.logStackTrace(_log, ex);
        }
        return;
      }
    }
    
    public void mouseDragged(MouseEvent me) {
      if (me == null) {
        return;
      }
      // Process dragging if we're dragging
      if (_dragging) {
        // Dragging moves only the slider and the master image. The controller is changed once, on
        // release.
        _dragging = true;
        
        // Make sure we are in bounds
        if ((me.getX() < 0 + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT)) || 
            (me.getX() > getTimeControllerWidth() + calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT))) {
          // Drags past either end of the axis leave the slider where it was.
          return;
        }
        
        _slider.setX(me.getX());
        setMasterImage(drawMasterImage());
        revalidate();
        repaint();
      }
    }

    public void mousePressed(MouseEvent me) {
      if (me == null) {
        return;
      }
      if (_slider.contains(me.getPoint())) {
        // A drag counts only if the press started on the slider itself.
        _dragging = true;
      }
    }

    public void mouseMoved(MouseEvent me) {
    }
    
    public void mouseReleased(MouseEvent me) {
      if (_timeController == null || me == null) {
        return;
      }
      // The slider's centre becomes the new centroid, and the duration is unchanged.
      if (_dragging) {
        // The slider was grabbed and moved, so the centroid of the time range
        // is moved to the slider's new location.
        long newTimeRangeCentroid = 0;

        // Calculate the time at the slider's center
        newTimeRangeCentroid = calcTimeFromPixelX((_slider.getX()-calcLabelFontInset(_labelFont, TIME_LABEL_FORMAT)), getWidth());

        // Create and execute the CurrentTimeCommand by wrapping it in an HourGlassCommand object
        JadeTimeRange newTimeRange = getNewTimeRange(newTimeRangeCentroid);
        JadeCommand command = new CurrentTimeCommand(_timeController, newTimeRange);
        try {
          JAMLocator.getJAMLocator().getJAM(_timeController.getJAMId()).
              executeCommand(new HourGlassCommand(command));
        }
        catch (Exception ex) {
          LoggerUtils.logStackTrace(_log, ex);
        }
      }
      // Cleared on every release, so a later drag needs a fresh press on the slider.
      _dragging = false;
    }  
    
    /**
     * Paints the master image, redrawing it first if its size no longer matches the component,
     * and then draws the "now" line.
     *
     * @param g the graphics to paint into
     */
    protected void paintComponent(Graphics g) {
      if (getMasterImage() == null) {
        _log.log(RapLogLevel.DVLPR_WARNING, "Cannot draw null image in " + 
          "TimeControllerGUI.paintComponent() because getMasterImage() returned null!!!");
        return;
      }

      // If we've matched widths, then we can just draw what we already have:
      if ((getMasterImage().getWidth() == getWidth()) && 
          (getMasterImage().getHeight() == getHeight())) {
        // Same size: reuse the cached render instead of redrawing ticks and labels on every paint.
        g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
      }
      else {
        // The size changed since the last render: resync without redrawing, since redraw would
        // also call repaint, then render once at the new size.
        syncWithController(getWidth(), false);
        BufferedImage image = drawMasterImage();
        setMasterImage(image);
        g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
      }
      
      // The now line is drawn over the cached image on every paint, so the minute timer only needs
      // repaint().
      drawNowLine(g);
    }
  }

  /**
   * The TimeControllerGUI object's state when the TimeControllerGUI is animating. This inner class
   * listens to the current animation controller, receiving events and forwarding them to the actual
   * TimeControllerGUI object and taking advantage of cached images as they become ready.
   */
  protected class AnimatingState extends TCGUIState implements AnimationControllerListener {

    /** The current animation event. Updated when an animationFrameStarting() call is received. */
    private AnimationEvent _currentAnimEvent = null;
    private AnimationController _animControl = null;

    /**
     * Constructor for the creation of the AnimatingState object.
     */
    public AnimatingState(AnimationController animControl) {
      super();

      // Register ourselves as a listener to this controller:
      animControl.addAnimationControllerListener(this);
      _animControl = animControl;
    }
     
    /**
     * Called after a frame is rendered, marking the end of an animation frame rendering cycle.  
     * Forces an immediate repaint.
     *
     * @param e irrelevant
     */
    public void animationFrameEnded(AnimationEvent e) {
      // Frame events are ignored unless this state is active, e.g. while inactive.
      if (TimeControllerGUI.this._primaryState != this) {
        return;
      }
      // Paints synchronously so each frame is on screen before the next one starts.
      TimeControllerGUI.this.paintImmediately(0, 0, getWidth(), getHeight());
    }

    /** 
     * Called before a frame is rendered. Sets the field _currentAnimEvent to the current animation event.
     *
     * @param e the AnimationEvent with the current frame start time and stop time set
     */
    public void animationFrameStarting(AnimationEvent e) {
      if (TimeControllerGUI.this._primaryState != this) {
        return;
      }
      _currentAnimEvent = e;      
    }

    /**
     * Sets up the AnimatingState as the rendering state.
     *
     * @param e the event indicating when the animation will start and end and how long
     * each frame is
     */
    public void animationStarted(AnimationEvent e) {
      // animationStarted switches to the animating state whatever state was active, including the
      // inactive one.
      setState(_animState);
      setEnabled(false);
    }

    public void animationStopping(AnimationEvent e) {
      // Back to the shared normal state. The stopping event is kept as the current event.
      setState(_normalState);
      _currentAnimEvent = e;
      setEnabled(true);
      revalidate();
      repaint();
    }
    
    /**
     * Returns the cached images associated with the current animation controller and this 
     * AnimatingState.
     * @return an array of Image objects
     */
    public Image[] getCachedImages() {
      // Only the objects this state cached with its controller are returned.
      return (Image[])_animControl.getAllCachedObjects(this).
        toArray(new Image[0]);
    }
    
    /**
     * Returns the current animation event, otherwise null if none set.
     * @return an AnimationEvent
     */
    public AnimationEvent getCurrentAnimEvent() {
      return _currentAnimEvent;
    } 
    
    /**
     * Returns the AnimationController object associated with this AnimatingState object.
     * @return an AnimationController
     */
    public AnimationController getAnimationController() {
      return _animControl;
    }

    public void mouseDragged(MouseEvent me) {
    }

    public void mouseMoved(MouseEvent me) {
    }

    private void setEnabled(boolean enable) {
    }
    

    /**
     * Paints a cached image of the current frame. If no image is cached, the current image
     * is drawn and cached.
     *
     * @param g the Graphics object to paint into
     */
    public void paintComponent(Graphics g) {
      // If there is no current animation event, then who knows what's going on?!
      if (_currentAnimEvent == null) {
        _log.log(RapLogLevel.DVLPR_WARNING, "The _currentAnimEvent is null in the " + 
          "TimeControllerGUI.AnimatingState.paintComponent() method.");
        return;
      }

      try {
        // If there is a current animation event, try to find the current frame's index
        int currFrameIndex = _currentAnimEvent.getFrameNumber();

        // Sanity tests:
        if ((currFrameIndex < 0) || 
            (currFrameIndex >= _animControl.getNumAnimationFrames())) {
          // Frame numbers outside the controller's frame count are not painted.
          _log.log(RapLogLevel.METHOD_BOUNDARY, "The currFrameIndex of "+currFrameIndex+" is not good in " +
            "TimeControllerGUI.AnimatingState.paintComponent()  cuz the " + 
            "timeAnimationController.getInstance().getNumAnimationFrames() = " + 
            _animControl.getNumAnimationFrames());
            return;
        }

        // Try to see if an image has been rendered for that frame already:
        BufferedImage imageToDraw = null;
        BufferedImage cachedImage = 
          (BufferedImage)_animControl.getCachedObject(currFrameIndex, this);
        if (cachedImage != null) {
          imageToDraw = cachedImage;

        }
        else {  // There was no cached image for this frame:

          // Render the frame into a buffered image:
          syncWithController(getWidth(), false);
          // Not cached: sync the slider to the controller's current range and render. The result
          // is cached per frame and per state, so later passes reuse it.
          imageToDraw = drawMasterImage();
                _animControl.addToCache(currFrameIndex, this, imageToDraw);

        }
        
        if (imageToDraw != null) {
          g.drawImage(imageToDraw, 0, 0, TimeControllerGUI.this.getWidth(), 
            TimeControllerGUI.this.getHeight(), null);
        }
        else {
          _log.log(RapLogLevel.DVLPR_WARNING, "The image is null in " + 
            "TimeControllerGUI.AnimatingState.paintComponent() on the currFrameIndex = " +
            currFrameIndex);
        }
      }
      catch (Exception e) {
        // Any exception while painting a frame is logged, and the now line is skipped for that
        // paint.
        _log.severe("In TimeControllerGUI.AnimatingState.paintComponent(), could not " + 
          "locate the JAM for the jam id = " + _timeController.getJAMId());
        return;
      }

        drawNowLine(g);
    }
  }
  
  /**
   * The state of the TimeControllerGUI when it's "inactive": it ignores drag and move events
   * and paints like the normal state.
   */
  private class InactiveState extends TCGUIState {
    public void mouseDragged(MouseEvent me) {
    }

    public void mouseMoved(MouseEvent me) {
    }

    public void paintComponent(Graphics g) {
      // Painting is the same as the normal state. Clicks, presses and releases fall through to
      // MouseAdapter's empty methods, so this state ignores all mouse input except the right-click
      // menu.
      _normalState.paintComponent(g);
    }
  }


    public void setHideSlider(boolean hideSlider) {
        _hideSlider = hideSlider;
    }
    
    public void setDisplayYear(boolean displayYear) {
        _displayYear = displayYear;
    }
}
