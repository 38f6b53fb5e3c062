package edu.lorvalix.rap.jade.view.widget;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * This comprises the image and the hot spots defined on the image.
 * It is reponsible for detecting which hot spot the mouse is in,
 * and enabling and disabling hot spots.
 */
public class ImageMap extends JPanel
{
  private static Logger _log = Logger.getLogger(ImageMap.class.getName());

  /** the image background */
  private Image _image;

  /**
   * Built on the first disable and reused after that.
   */
  private Image _grayImage;

  /** the image size */
  private Dimension _size;

  /** the hot spots for the image */
  private Hashtable _areas = new Hashtable(5);

  /** which hot spot the mouse is in */
  private ImageArea _currRaised = null;
  /**
   * Map-level flag; setEnabled never calls super, so the component's own enabled property is
   * untouched.
   */
  private boolean _enabled = true;

  // event listener bits
  private Vector _listeners = new Vector();
  /**
   * Set only by the image constructor.
   */
  private String _jamId;

  /**
   * Create an image mapping on the image. The image is drawn on this panel.
   * @param image the image to be displayed.
   * @param jamId - id of Jam holding images.
   */
  public ImageMap(Image image, String jamId)
  {
    _image = image;
    _jamId = jamId;

    // ImageArea.clear derives its XOR colors from this background.
    setBackground(Color.WHITE);

    // Setup our size we need to make sure the image is
    // loaded at least enough to give us size information.
    MediaTracker tracker = new MediaTracker(this);
    // Blocks until the image loads, so getWidth/getHeight return real sizes. If interrupted they
    // may still be -1.
    tracker.addImage(_image, 0);
    try
    {
      tracker.waitForID(0);
    }
    catch (InterruptedException e)
    {
      LoggerUtils.logStackTrace(_log, e);
    }
    // Fixed size; getPreferred/Minimum/MaximumSize all return it, so layouts cannot resize the
    // map.
    _size = new Dimension(_image.getWidth(this), _image.getHeight(this));

    setSize(_size);
    validate();

    // Mouse handling starts only after the size is known.
    addMouseMotionListener(new MouseMotionHandler());
    addMouseListener(new MouseHandler());

  }

  /**
   * Create an image mapping on the image. The image is drawn on this panel.
   * @param imageName the name of the image to be displayed.
   */
  public ImageMap(String imageName)
  {

    try
    {
      JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
      _image = jam.getImageDictionary().getImage(imageName);
      if (_image == null)
        throw new FileNotFoundException("Image named '" + imageName + "' not found in ImageDictionary");
    }
    catch (Exception ioe)
    {
      LoggerUtils.logStackTrace(_log, ioe);
      // On failure the map is left with an empty size and no mouse handlers.
      _size = new Dimension();
      return;
    }

    _size = new Dimension(_image.getWidth(this), _image.getHeight(this));
    setSize(_size);
    validate();

    addMouseMotionListener(new MouseMotionHandler());
    addMouseListener(new MouseHandler());
  }

  public void setEnabled(boolean b)
  {
    // Acts only on a real state change; repeated calls with the same value do nothing.
    if (b == true && !isEnabled())
    {
      _enabled = true;
      clear();
      return;
    }
    if (b == false && isEnabled())
    {
      _enabled = false;
      // The gray image must exist before clear() repaints the disabled state.
      if (_grayImage == null) _grayImage = grayOut(_image);
      clear();
    }
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Add a rectangular hot spot to the image.
   * @param name a symbolic name for the hotspot.
   * @param origin the top-left pixel location for the hotspot rectangle
   * on the image.
   * @param size the size in pixels of the hotspot rectangle.
   * @return false if the hot spot key is already defined on the image.
   */
  public boolean addArea(String name, Point origin, Dimension size)
  {
    ImageArea area = new ImageArea(name, this, origin, size);
    // Hashtable.put replaces an existing entry, so on false the new area has still replaced the
    // old one.
    if (_areas.put(name, area) == null)
      return true;
    else
      return false;
  }

  /**
   * Add a polygon-shaped hot spot to the image.
   * @param name a symbolic name for the hotspot.
   * @param points the polygon points getting in a closed cycle.
   * @return false if the hot spot key is already defined on the image.
   */
  public boolean addArea(String name, Point[] points)
  {
    ImageArea area = new ImageArea(name, this, points);
    if (_areas.put(name, area) == null)
      return true;
    else
      return false;
  }

  /**
   * Delete an existing hot spot from the image.
   * @param name a symbolic name for the hotspot.
   * @return false if the hot spot key isn't defined on the image.
   */
  public boolean deleteArea(String name)
  {
    if (_areas.remove(name) != null)
      return true;
    else
      return false;
  }

  /**
   * Reaches only the areas present now; areas added later keep dark gray.
   */
  public void setRaisedColor(Color color)
  {
    ImageArea area;
    for (Enumeration e = _areas.elements(); e.hasMoreElements();)
    {
      area = (ImageArea) e.nextElement();
      area.setRaisedColor(color);
    }
  }

  /**
   * Hot spot currently being interacted with (like moused).
   * Needed because two can overlap and it could get confusing if
   * there's no notion of the current one.
   * @param area to be the current hot spot.
   */
  public void setAreaRaised(ImageArea area)
  {
    // Does not unraise the previous area; callers must do that first, as mouseMoved does.
    area.setRaised();
    _currRaised = area;
    repaint();
  }

  /**
   * Drops the given hot spot down so that no hot spot is current.
   * @param area the hot spot to unraise.
   */
  public void setAreaUnraised(ImageArea area)
  {
    area.setUnraised();
    // Clears the current area even if the given one was not current.
    _currRaised = null;
    repaint();
  }

  /**
   * Returns which image area the mouse is currently in.
   * Null if none.
   * @return hot spot (ImageArea) the mouse is in.
   */
  public ImageArea getRaisedArea()
  {
    return _currRaised;
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    if (isEnabled())
    {
      g.drawImage(_image, 0, 0, _size.width, _size.height, this);
      ImageArea area;
      // Hashtable order is unspecified, so overlapping areas paint in no fixed order.
      for (Enumeration e = _areas.elements(); e.hasMoreElements();)
      {
        area = (ImageArea) e.nextElement();
        area.paint(g);
      }
      return;
    }
    // Disabled: gray image only, no hot spot outlines.
    g.drawImage(_grayImage, 0, 0, _size.width, _size.height, this);
  }

  public void update(Graphics g)
  {
    // Paints directly, skipping Component.update's background clear.
    paint(g); // don't clear!
  }

  public void clear()
  {
    // Repaints at once on a fresh context. getGraphics is null while the panel is not displayable,
    // and the context is always disposed.
    Graphics g = getGraphics();
    if (g != null)
    {
      try
      {
        super.update(g);
      }
      finally
      {
        g.dispose();
      }
    }
  }

  private Image grayOut(Image imgSrc)
  {
    // Gray pixels come out at alpha 150, partly transparent over the background.
    ImageFilter filter = new ImageMap.GrayFilter(150);
    FilteredImageSource fis = new FilteredImageSource(imgSrc.getSource(), filter);
    return createImage(fis);
  }

  public class GrayFilter extends RGBImageFilter
  {
    private int alpha;

    public GrayFilter()
    {
      this(0); // default value of alpha mask is zero i.e. transparent pixels
    }

    public GrayFilter(int alpha)
    {
      super();
      // Out-of-range values are only logged and still used.
      if (alpha < 0 || alpha > 255)
        _log.log(RapLogLevel.DVLPR_WARNING, "Invalid alpha for grayed-out image:" + alpha);
      this.alpha = alpha;
    }

    public int filterRGB(int x, int y, int rgb)
    {
      DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();

      int alpha = cm.getAlpha(rgb);
      int red = cm.getRed(rgb);
      int green = cm.getGreen(rgb);
      int blue = cm.getBlue(rgb);

      // Fully transparent pixels stay transparent; all others get the filter's alpha. RGB
      // (200,100,30) becomes gray 110 at alpha 150.
      if (alpha == 0)
        alpha = 0;
      else
        alpha = this.alpha; // override source alpha values

      // calculate intensity as the average of RGB pixel values (sum/3)
      red = green = blue = (red + green + blue) / 3;

      return ((alpha << 24) | (red << 16) | (green << 8) | blue);
    }
  }

  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
  {
    // Stops updates only once all bits, width and height are known. Repaints as image data arrives.
    if ((infoflags & (SOMEBITS | FRAMEBITS | ALLBITS)) != 0)
      repaint();
    if ((infoflags & (ALLBITS | WIDTH | HEIGHT)) == (ALLBITS | WIDTH | HEIGHT))
    {
      return false; // image and its size are complete, no further updates needed
    }
    return true;
  }

  public Dimension getPreferredSize()
  {
    return _size;
  }

  public Dimension getMinimumSize()
  {
    return _size;
  }

  public Dimension getMaximumSize()
  {
    return _size;
  }

  public class MouseMotionHandler extends MouseMotionAdapter
  {
    public MouseMotionHandler()
    {
    }

    /**
     * The current area keeps the hover while it still contains the mouse. Otherwise the first
     * containing area in enumeration order is raised.
     */
    public void mouseMoved(MouseEvent e)
    {
      ImageMap map = (ImageMap) e.getSource();
      if (!map.isEnabled()) return;

      ImageArea area;
      //
      // Unraise the current raised area once the mouse has left it, and
      // raise the first other area that contains the mouse.
      //
      Enumeration enumeration = map._areas.elements();
      while (enumeration.hasMoreElements())
      {
        area = (ImageArea) enumeration.nextElement();
        if (area == map.getRaisedArea())
        {
          if (area.contains(e.getPoint()))
            return; // no need to remark it
          // Unraised before the loop continues looking for another area under the mouse.
          setAreaUnraised(area); // currently raised area lost in mouse
        }
        else if (area.contains(e.getPoint()))
        {
          if (map.getRaisedArea() != null)
            setAreaUnraised(map.getRaisedArea());
          map.setAreaRaised(area);
          return;
        }
      }

    }
  }

  /**
   * Reads from the source InputStream and populates the image map.
   * The format of the source stream is that of an HTML map:
   * <pre>
   * &lt;MAP&gt;
   *    &lt;AREA SHAPE=RECT or POLY NAME="..." COORDS="..."&gt;
   *  &lt;AREA SHAPE=RECT or POLY NAME="..." COORDS="..."&gt;
   *    &lt;AREA SHAPE=RECT or POLY NAME="..." COORDS="..."&gt;
   * &lt;/MAP&gt;
   * </pre>
   * All <code>AREA</code> tags not matching the format are ignored.
   * This method both pawns off the actual work to <code>tokenizeTag</code>
   * to tie up this data, and updates the datamembers to save it for future
   * use.
   * @param stream the input stream to read from.
   */
  public void configure(InputStream stream)
  {
    int token = 0;
    try
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(stream));
      StreamTokenizer tokenizer = new StreamTokenizer(in);
      tokenizer.resetSyntax(); // turns them all off
      tokenizer.eolIsSignificant(false);// don't want to scan line
                                         // by line
      tokenizer.wordChars(0, 255); // handle alphanumerics
      tokenizer.ordinaryChar('\n'); // handle discrete elements
      tokenizer.whitespaceChars('<', '<');
      tokenizer.whitespaceChars('>', '>');

      token = tokenizer.nextToken(); // read in next token
      // walk through tokens in file
      while (token != StreamTokenizer.TT_EOF)
      {
        // we've got a tok-HTML tag (handles <...> notation)
        if (token == StreamTokenizer.TT_WORD && tokenizer.sval.trim().length() != 0)
          tokenizeTag(tokenizer.sval);
        // otherwise something that's not treated above here
        else if (token != '\n' && token != StreamTokenizer.TT_WORD)
          _log.finer("Unidentified token in config file=" + token + "\n");
        token = tokenizer.nextToken();
      }
      in.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * This is the parsing method.  It is passed each HTML tag that
   * is encountered and processes it consistent with HTML map tags.
   * @param fullTag the tag contents without the angle-bracket delimiters.
   */
  private void tokenizeTag(String fullTag)
  {

    // tokenize <AREA ...>
    if (fullTag.trim().toUpperCase().startsWith("AREA"))
      processAREA(fullTag.trim().substring(4)); // skip beginning
    else
      _log.finer("Unrecognized tag: " + fullTag);

  } // parse method

  /**
   * Processes the contents of a <code>AREA</code> tag and
   * adds the encoded hot spot to the map.
   * @param tag the contents of the <code>AREA</code> tag.
   */
  private void processAREA(String tag)
  {
    int token = 0;
    String shape = new String("bad");
    String name = new String("bad");

    try
    {
      StringReader reader = new StringReader(tag); // tokenize just AREA
      // stuff
      StreamTokenizer tokenizer = new StreamTokenizer(reader);
      token = tokenizer.nextToken(); // read in next token
      // walk through tokens in file
      while (token != StreamTokenizer.TT_EOF)
      {
        if (token == StreamTokenizer.TT_WORD && tokenizer.sval.trim().length() != 0)
        {
          String type = tokenizer.sval.trim().toUpperCase();
          if (type.equals("SHAPE"))
            shape = getStringVal(tokenizer);
          else if (type.equals("NAME"))
            name = getStringVal(tokenizer);
          else if (type.equals("COORDS"))
          {
            if ((shape.toUpperCase()).trim().equals("RECT"))
            {
              Double x = getNumVal(tokenizer);
              Double y = getNumVal(tokenizer);
              Double width = getNumVal(tokenizer);
              Double height = getNumVal(tokenizer);
              if (x != null && y != null && width != null && height != null)
                addArea(name, new Point(x.intValue(), y.intValue()), new Dimension(width.intValue(), height.intValue()));
            }
            else if ((shape.toUpperCase()).trim().equals("POLY"))
            {
              Vector pointVector = new Vector();
              Double x;
              Double y;
              while (true)
              {
                x = getNumVal(tokenizer);
                if (x == null) break;
                y = getNumVal(tokenizer);
                if (y == null) break;
                pointVector.addElement(new Point(x.intValue(), y.intValue()));
              }
              Point[] pointArray = new Point[pointVector.size()];
              pointVector.copyInto(pointArray);
              addArea(name, pointArray);
            }
            else
              _log.finer("Invalid SHAPE attribute in AREA tag=" + shape + "\n");
          }
          else
            _log.finer("Unidentified token in AREA tag=" + token);
        }
        token = tokenizer.nextToken(); // read in next token
      }
      reader.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  } // processArea method

  /**
   * Assuming the next field is a string gets it...also strips it
   * of the leading and following quotes.
   * @param tokenizer to get string out of.
   * @throws IOException if the tokenizer can't make use of the stream.
   */
  private String getStringVal(StreamTokenizer tokenizer) throws IOException
  {
    String result;
    int token;
    do
    {
      token = tokenizer.nextToken();
    }
    while (token != '"' && token != '\'' && token != StreamTokenizer.TT_EOF && !(token == StreamTokenizer.TT_WORD && tokenizer.sval.trim().length() != 0));
    result = (token == StreamTokenizer.TT_EOF) ? "bad" : tokenizer.sval.trim();
    return result;
  }

  /**
   * Looks through the tokenizer for digits and returns either
   * the next found digit or null.
   * @param tokenizer to search
   * @return the double found or null
   * @throws IOException if the tokenizer can't make use of the stream
   */
  private Double getNumVal(StreamTokenizer tokenizer) throws IOException
  {
    int token;

    // stop at first digit or end
    do
    {
      token = tokenizer.nextToken();
    }
    while (token != StreamTokenizer.TT_NUMBER && token != StreamTokenizer.TT_EOF);

    // didn't find a digit (int or float) in remaining tokens
    if (token == StreamTokenizer.TT_EOF) return null;
    // found a valid floating point #
    return new Double(tokenizer.nval);
  }

  /**
   * Add a listener for image map clicked events.
   * @param _listener to be added.
   */
  public void addImageMapClickedListener(ImageMapClickedListener _listener)
  {
    _listeners.addElement(_listener);
  }

  /**
   * Remove a listener for image map clicked events.
   * @param _listener to be removed.
   */
  public void removeImageMapClickedListener(ImageMapClickedListener _listener)
  {
    _listeners.removeElement(_listener);
  }

  class MouseHandler extends MouseAdapter
  {
    MouseHandler()
    {
    }

    public void mouseClicked(MouseEvent e)
    {
      ImageMap map = (ImageMap) e.getSource();
      if (!map.isEnabled()) return;
      // Clicks go to the area raised by mouse motion, not to an area tested at the click point; no
      // raised area means no event.
      if (map.getRaisedArea() != null)
      {
        // The event source is the MouseEvent, not the map.
        ImageMapClickedEvent event = new ImageMapClickedEvent(e);
        event.setAreaName(map.getRaisedArea().getName());
        // Listeners run in registration order on the calling thread.
        for (Enumeration _enum = map._listeners.elements(); _enum.hasMoreElements();)
        {
          ImageMapClickedListener listener = (ImageMapClickedListener) _enum.nextElement();
          listener.imageMapClicked(event);
        }
      }
    }
  }

  public String getJAMId()
  {
    return _jamId;
  }

} // end class ImageMap
