/*
 * Draws a status overlay onto a container view: one line of text for each visible data layer that
 * has a value object, then a summary line with that last layer's latitude, longitude and UTC time
 * range, or a larger message when no layer qualifies, followed by a hide image. render(view, g)
 * initializes lazily from the view, stores the Graphics in a field and chooses expanded or
 * collapsed drawing from a flag. mouseClicked flips that flag when a left click falls inside the
 * image bounds recorded by the last draw, then redraws into the stored Graphics, so a render call
 * must come before any click. The XML methods hand their work to JadeXMLUtils.
 */
package edu.lorvalix.rap.jade.extensions.timeheight;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.PolyLineCSGroup;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Title:        TimeHeightStatusPostRender
 * Description:  Post Renderer that draws the time height status text and a show/hide toggle image.
 */

public class TimeHeightStatusPostRenderer
  extends MouseToolImpl
  implements JadeXMLizable, DLContainerViewPostRenderer {

  private static final Logger _log = Logger.getLogger(TimeHeightStatusPostRenderer.class.getName());

  protected static final String EMPTY_STRING = "";
  private static final String SPACE = " ";
  private static final String LINE_BREAK = "\n";

  private static final Font FONT = new Font("Dialog", Font.PLAIN, 10);
  private static final Font BIG_FONT = new Font("Dialog", Font.PLAIN, 15);

  /**
   * Always shows at least three and at most four decimals, e.g. 40.5 gives "40.500" and 40.01234
   * gives "40.0123".
   */
  private DecimalFormat _lonLatFormat = new DecimalFormat("####.000#");

  private static final String NO_VISIBLE_VIEWS_MESSAGE = "Layers not selected, and/or data unavailable.";

  /**
   * Bounds of the toggle image from the last draw. At -1 no click can match, since x >= -1 and x
   * <= -2 cannot both hold.
   */
  private int _imgX = -1;
  private int _imgY = -1;
  private int _clickWidth = -1;
  private int _clickHeight = -1;
  private boolean _isCollapsed = false;
  /**
   * Set by render(view, g) and reused by render() and mouseClicked, so it must be set before
   * either of those draws.
   */
  private Graphics _graphics;
  private String _id = EMPTY_STRING;
  private Image _hideKeyImg;
  private Image _showKeyImg;
  private boolean _createOnLoad = true;


  /**
   * Constructor
   *
   * @param parent DLContainerView - The parent view
   */
  public TimeHeightStatusPostRenderer(DLContainerView parent) {

    // Registers under the parent's JAM id.
    super(parent, parent.getJAMId());
  }


  public TimeHeightStatusPostRenderer() {
    // With an empty parent array, render(view, g) does the initialization against its view
    // whenever getParentView() returns null.
    super(new DLContainerView[] { }, (String)null);
  }


  public boolean canCreateOnLoad() {
    return _createOnLoad;
  }


  public void setCreateOnLoad(boolean createOnLoad) {
    this._createOnLoad = createOnLoad;
  }


  /**
   * Draw the line image for the given data layer at the given co-ordinates.
   *
   * @param   view                  used to get configuraton for the image
   * @param   x1                    x co-ordinate of where to draw the image
   * @param   y1                    y co-ordinate of where to draw the image
   * @return  boolean               true is the drawing was succesful
   */
  private boolean drawLineImage(DataLayerView view, int x1, int y1, int x2, int y2) {

    Graphics2D g2D = (Graphics2D)_graphics;
    Stroke origStroke = g2D.getStroke();
    Color origColor = g2D.getColor();
    Composite oldComposite = g2D.getComposite();

    CSGroup csg = view.getCSGroup();
    float alpha = 1.0f;

    // If the setting cannot be read, alpha stays 1.0, which is fully opaque.
    try {
      alpha = Float.parseFloat(csg.getConfigSetting("cs_transparency").getSelectedValue());
    } catch (ConfigException ce) {
      _log.log(RapLogLevel.DVLPR_WARNING,
              "PlotKeyPostRenderer.drawLineImage: could not get transparency setting: " + ce);
    }

    g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

    PolyLineCSGroup polyLineCSG = (PolyLineCSGroup)csg.getCSGroup("csg_polyline");
    if (null == polyLineCSG) {
      return false;
    }

      // Get the line characteristics
    float[] dashPattern = null;
    float lineThickness = 1.0f;
    Color lineColor = null;
    try {
      dashPattern = polyLineCSG.getLinePattern();
      lineThickness = polyLineCSG.getLineThickness();
      lineColor = polyLineCSG.getLineColor();
    } catch (ConfigException ce) {
      _log.warning("PlotKeyJFrame.getLineImage failed.");
      ce.printStackTrace();
      return false;
    }

    // A missing line colour falls back to black.
    g2D.setColor((null != lineColor ? lineColor : Color.BLACK));

    // A null pattern gives a solid stroke; otherwise the stroke is dashed with miter limit 1.0 and
    // dash phase 1.0.
    if (null == dashPattern) {
      g2D.setStroke(new BasicStroke(lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
    } else {
      g2D.setStroke(new BasicStroke(lineThickness, BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_ROUND, 1.0f, dashPattern, 1.0f));
    }

    g2D.drawLine(x1, y1, x2, y2);
    g2D.setColor(origColor);
    g2D.setStroke(origStroke);
    g2D.setComposite(oldComposite);
    return true;
  }


  protected void init(DLContainerView[] parentViews, String jamId) {

    // Returns without any setup, so both images stay unset.
    if (null == parentViews || 0 == parentViews.length) {
      return;
    }

    // A null id falls back to the first parent's JAM id.
    if (null == jamId && parentViews.length > 0) {
      jamId = parentViews[0].getJAMId();
    }

    super.init(parentViews, jamId);

    try {
      // Both images come from the JAM's image dictionary. Any exception is logged and leaves the
      // images unset, yet both render paths read their sizes.
      _hideKeyImg = JAMLocator.getJAMLocator().getJAM(jamId).getImageDictionary().getImage("hide_status_image");
      _showKeyImg = JAMLocator.getJAMLocator().getJAM(jamId).getImageDictionary().getImage("show_status_image");
    } catch (Exception e) {
      LoggerUtils.logStackTrace(_log, e);
    }

    if (_hideKeyImg == null ||
        _showKeyImg == null) {
          _log.warning(getId()+
          ": could not load either the hide image or show image.  Make sure the 'hide_status_image' and 'show_status_image' keys are set up in your configuration file");
    }
  }


  /**
   * Render the status.
   *
   * @param   view       The view on which the status is to be drawn
   * @param   g          Graphics to draw on.
   */
  public void render(DLContainerView view, Graphics g) {

    // Initializes the first time a render happens without a parent view.
    if (getParentView() == null) {
      init(new DLContainerView[]{view}, view.getJAMId());
    }
    this._graphics = g;
    render();
  }

  public void render() {
    if (_isCollapsed) {
      renderCollapsed();
    } else {
      renderExpanded();
    }
  }


  public void renderExpanded() {

      // Get size-specific configuration
    FontMetrics fm = _graphics.getFontMetrics(FONT);
    int fontH = fm.getHeight();


    // In the expanded state the clickable area matches the hide image.
    _clickWidth = _hideKeyImg.getWidth(getParentView());
    _clickHeight = _hideKeyImg.getHeight(getParentView());

    _imgX = 0;
    boolean foundVisibleView = false;
    List views = getParentView().getDataLayerViews();

    int drawPosition = fontH;
    DataLayerView view = null;
    DataLayerView lastVisibleView = null;


    // Iteration holds the list's monitor, so nothing else synchronizing on the list can change it
    // mid-loop.
    synchronized(views) {
      Iterator iter = views.iterator();
      while (iter.hasNext()) {
        view = (DataLayerView)iter.next();
        // A layer is listed only if it is visible and its data layer has a value object.
        if (view.isVisible() && null != view.getDataLayer().getValueObject()) {
          foundVisibleView = true;
          lastVisibleView = view;
          String str = getMessageText(view, view.getDataLayer().getStatus());
          Formatter.drawCleanString(str, _graphics, FONT, 0,
                                        drawPosition, 0.0, Color.BLACK,
                                        Color.WHITE);
          drawPosition += fontH;
        }
      }
    }


    if (!foundVisibleView) {
      FontMetrics bigFm = _graphics.getFontMetrics(BIG_FONT);
      // The big message's baseline sits one big-font height below drawPosition, so it starts at
      // fontH + bigFm height.
      Formatter.drawCleanString(NO_VISIBLE_VIEWS_MESSAGE, _graphics, BIG_FONT, 0,
                                    drawPosition + bigFm.getHeight(), 0.0, Color.BLACK,
                                    Color.LIGHT_GRAY);
      drawPosition += bigFm.getHeight();
    } else {
      // The summary line takes location and time range from the last visible layer with a value
      // object. That layer must be a SimpleTimeHeightDataLayer or the cast throws.
      SimpleTimeHeightDataLayer dl = (SimpleTimeHeightDataLayer)lastVisibleView.getDataLayer();
      NamedLocation loc = dl.getLocation();
      String locString = "(" + _lonLatFormat.format(loc.getLatitude()) +
                                ", " + _lonLatFormat.format(loc.getLongitude()) + ")";

      TimeRange timeRange = dl.getTimeRange();
      String timeString = "From " + Formatter.toString(timeRange.getStartTime(), "UTC",
                           Locale.US, "MM/dd/yy HH:mm'Z'") + " To " +
                           Formatter.toString(timeRange.getEndTime(),
                           "UTC", Locale.US, "MM/dd/yy HH:mm'Z'");
      String str = locString + " - " + timeString;
      Formatter.drawCleanString(str, _graphics, FONT, 0,
                                         drawPosition, 0.0, Color.BLUE,
                                         Color.WHITE);
      drawPosition += fontH;
    }

    // Integer division puts the image half a font height above the next free line, e.g. 52 - 13/2
    // = 46.
    _imgY = drawPosition - fontH / 2;
    _graphics.drawImage(_hideKeyImg, _imgX, _imgY, getParentView());
  }


  /**
   * Draws only the show image at the origin and resizes the click area to that image.
   */
  private void renderCollapsed() {

    _clickWidth = _showKeyImg.getWidth(getParentView());
    _clickHeight = _showKeyImg.getHeight(getParentView());

    _imgX = 0;

    _imgY = 0;

    _graphics.drawImage(_showKeyImg, _imgX, _imgY, getParentView());
  }


  /**
   * Ignores the status and returns only the prefix. Subclasses can override it to add more text.
   */
  protected String getMessageText(DataLayerView thisView, Status status) {
    return getPrefix(thisView);
  }


  protected String getPrefix(DataLayerView thisView) {
    // By default the prefix is the layer's display name.
    return thisView.getDisplayName();
  }


  public String getId() {
    return _id;
  }


  /**
   * Final, so every subclass writes the same element name.
   */
  public final String getXMLElementName() {
    return "PostRenderer";
  }


  public void setId(String id) {

    // A null id is stored as the empty string, so getId never returns null.
    if (id == null) {
      this._id = EMPTY_STRING;
    } else {
      this._id = id;
    }
  }

  /**
   * Initialize this post renderer from an XML representation in the format
   * as obtained from the toXML() method.
   *
   * @param  element                The XML representation of this object.
   * @param  bucket                 The resource database.
   * @exception Exception           An exception in case of an error with the input XML.
   */
  public void initFromXML(Element element, Map bucket) throws Exception {

    try {
      // An InvalidXMLException from id setup is swallowed, and the child objects are initialized
      // anyway.
      JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    } catch (InvalidXMLException e) {

    }

    JadeXMLUtils.initChildObjects(element, bucket);
  }


  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
    JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
  }


  public Element toXML(Map bucket) {
    // Writes the element name, the runtime class name, the id and the JAM id. The bucket is not
    // read.
    return JadeXMLUtils.toXML(this, getXMLElementName(), this.getClass().getName(),
                              getId(), getJAMId());
  }

  public void mouseClicked(MouseEvent event) {

    // Only a left click counts; a null event is ignored.
    if (event == null ||
        event.getButton() != MouseEvent.BUTTON1) {
      return;
    }

    // The bounds are inclusive on all sides. A 16x16 image at (0, 46) accepts x from 0 to 16 and y
    // from 46 to 62.
    if (event.getX() >= _imgX &&
        event.getX() <= (_imgX + _clickWidth) &&
        event.getY() >= _imgY &&
        event.getY() <= (_imgY + _clickHeight)) {
        // Toggles the state and redraws at once into the Graphics stored by the last render(view,
        // g).
        _isCollapsed = !_isCollapsed;
        render();
    }
  }

  /**
   * All other mouse events are ignored.
   */
  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent event) {
  }

}
