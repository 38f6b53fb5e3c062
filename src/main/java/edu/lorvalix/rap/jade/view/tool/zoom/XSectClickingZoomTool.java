package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.command.CompositeCommand;
import edu.lorvalix.rap.jade.controller.command.CurrentAltitudeCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.command.MinMaxAltitudeCommand;
import edu.lorvalix.rap.jade.util.JadeDoubleRange;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * XSectClickingZoomTool is a specialization of ZoomTool used to zoom in and out on a
 * single axis with a single click.  The left double click zooms in and the right click
 * zooms out on the y axis.
*/
public class XSectClickingZoomTool extends ZoomTool implements DragGestureListener
{
    // STATIC VARIABLES
    private static Logger _log = Logger.getLogger(XSectClickingZoomTool.class.getName());

    // MEMBER VARIABLES
    /**
     * variable set to true if the drag gesture was recognized
     */
    private boolean _isDragGestureRecognized = false;

    /**
     * the previous minimum restacking delay of each DLContainerView this tool is for
     * (used to set original value to when tool is deactivated)
     */
    private Map<DLContainerView, Long> _previousDelays = new HashMap<DLContainerView, Long>();

    /**
     * the Cartesian location of the start point
     */
    private Point2D _startingScreenPoint = null;

    /**
     * the DLContainer View for this Tool
     */
    private DLContainerView _dlcView = null;

    /**
     * the AltitudeController for this DLContainer
     */
    private AltitudeController _xSectAltControl = null;

     /**
     * the minimum altitude of the window (used to prevent from panning beyond)
     */
    private double _minAltitude = Double.MIN_VALUE;

    /**
     * the maximum altitude of the window (used to prevent from panning beyond)
     */
    private double _maxAltitude = Double.MAX_VALUE;

    // CONSTRUCTOR METHODS

    /**
     * constructor for use with 1 parent views.
     *
     * @param parentView   the DLContainerView for which this is a tool
     * @param xAltControl  the altitude controller for the cross section
     * @param mainAltControl the altitude controller for the main window
     * @param jamId        the id of the jam used to run application commands on
     */
    public XSectClickingZoomTool(DLContainerView parentView, AltitudeController xAltControl,
                                 AltitudeController mainAltControl, String jamId)
    {
        super(parentView, jamId);

        setActiveCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        _dlcView = parentView;
        _xSectAltControl = xAltControl;

        // Without a main controller the bounds stay at Double.MIN_VALUE and Double.MAX_VALUE. The
        // checks against _maxAltitude then never trigger, and only the 0.0 floors limit the range.
        if( mainAltControl != null )
        {
            // Bounds are read once here; later changes to the main controller's range are not
            // seen.
            _minAltitude = mainAltControl.getMinMaxAltitudeRange().getStart();
            _maxAltitude = mainAltControl.getMinMaxAltitudeRange().getEnd();
        }

        // create and register with DragSource if this listener is constructed
        DragSource ds = new DragSource ();
        // The recognizer sets the flag that mouseReleased requires, so a press and release with no
        // recognized drag does not pan.
        ds.createDefaultDragGestureRecognizer(parentView, DnDConstants.ACTION_MOVE, this);
    }


    // PUBLIC METHODS

    /**
     * the dragGestureRecognize recognized the gesture so set the recognized variable = true
     * @param dge
     */
    public void dragGestureRecognized(DragGestureEvent dge)
    {
        setDragGestureRecognized(true);
    }


    /**
     * returns the flag that tells if the draggesture was recognized
     * @return _isDragGestureRecognized
     */
    private boolean isDragGestureRecognized()
    {
        return _isDragGestureRecognized;
    }

    /**
     * sets the flag to checked if the draggesture was recognized
     * @param recog
     */
    private void setDragGestureRecognized(boolean recog)
    {
        _isDragGestureRecognized = recog;
    }


    /**
     * sets whether or not this tool is active and
     * disables/enables the DLContainerView's min restacking delay.
     */
    public void setActive(boolean active)
    {
        // if there is a parent view
        for (int i = 0; i < getParentViews().length; i++)
        {
            // Each view's previous delay is kept, and a view with none saved is left unchanged.
            DLContainerView parentContainer = getParentViews()[i];

            if ( parentContainer != null)
            {
                // if tool is being deactivated
                if ( !active )
                {
                    // reset the datalayer's container view's min restack delay
                    // to original/previous value that tool is deactivated
                    Long previous = _previousDelays.get(parentContainer);
                    if (previous != null)
                    {
                        parentContainer.setMinRestackFrequencyMs(previous.longValue());
                    }
                }
                // else going active
                else
                {
                    // get the datalayer's container view's min restack delay
                    // when the tool is activated
                    _previousDelays.put(parentContainer,
                        Long.valueOf(parentContainer.getMinRestackFrequencyMs()));

                    // set the datalayer's container view's min restack delay to zero
                    // to allow the image to be updated as the window zooms in/out
                    parentContainer.setMinRestackFrequencyMs(0);
                }
            }
        }

        // send the set active to the super class
        super.setActive(active);

    }


    /**
     * MouseClickEvent makes this listen to mouse events for the DLContainerView
     */
    public void mouseClicked(MouseEvent e)
    {
        // if this tool is not active, don't do anything
        if( !isActive())
           return;

        // if it is a double left click
        if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
        {
            // Fraction of the view height from the top: 0 at the top edge, 1 at the bottom.
            double percent = (new Integer(e.getY()).doubleValue())
            / (new Integer(_dlcView.getHeight()).doubleValue());

            DoubleRange altRange = _xSectAltControl.getMinMaxAltitudeRange();

            double minAltitude = altRange.getStart();
            double maxAltitude = altRange.getEnd();

            double altSpan = altRange.getEnd() - altRange.getStart();
            // The top of the view maps to the range's max. With a range of 0 to 10000, a 400 px
            // high view and a click at y=100, percent is 0.25 and the click is at 7500, which
            // gives a new range of 5000 to 10000.
            double clickAltitude = maxAltitude - percent*altSpan;

            // center the new range on the clicked altitude with half the
            // current span: a quarter span up and down
            double newMinAltitude = clickAltitude - altSpan/4.0;
            double newMaxAltitude = clickAltitude + altSpan/4.0;

            // if the max/min altitude is going below the minimum
            if ( newMinAltitude < 0.0 )
            {
                // Pinned at 0, the new max is half the current max rather than half the span: a
                // range of 2000 to 10000 clicked near the bottom becomes 0 to 5000.
                newMinAltitude = 0.0;
                newMaxAltitude = maxAltitude/2.0;
            }

            // if the max/min altitude is going above the maximum
            if ( newMaxAltitude > _maxAltitude)
            {
                // Pinned at the top, the range keeps half the current span.
                newMaxAltitude = _maxAltitude;
                newMinAltitude = _maxAltitude - altSpan/2.0;
            }

            // Round to nearest interval
            double interval = _xSectAltControl.getIntervals()[1] - _xSectAltControl.getIntervals()[0];
            // Both ends are truncated toward zero to a multiple of the interval, and the interval
            // itself is cast to int. With an interval of 500, 5230 to 9800 becomes 5000 to 9500.
            // An interval under 1 turns both ends into 0. getIntervals() must hold at least two
            // entries.
            int roundMin    = ((int)(newMinAltitude/interval))*((int)(interval));
            int roundMax    = ((int)(newMaxAltitude/interval))*((int)(interval));
            // If rounding collapses the range, the click does nothing.
            if(roundMin >= roundMax) return;
            newMinAltitude = roundMin;
            newMaxAltitude = roundMax;


            // create a new JadeDoubleRange for the new altitude range
            JadeDoubleRange newAltRange =
               new JadeDoubleRange(newMinAltitude, newMaxAltitude);

            // create the two altitude commands and add to composite commnad
            CompositeCommand altRangeCommand = new CompositeCommand();
            // The displayed range and the current altitude range are both set to the same new
            // range and run together as one composite command.
            JadeCommand minMaxAltCmd =
               new MinMaxAltitudeCommand(_xSectAltControl, newAltRange);
            JadeCommand currentAltCmd =
               new CurrentAltitudeCommand(_xSectAltControl, newAltRange);
            altRangeCommand.addCommand(minMaxAltCmd);
            altRangeCommand.addCommand(currentAltCmd);

            // send command through jam to execute:
            try
            {
               // The command runs on the cross-section controller's JAM, not on the tool's jamId.
               JAMLocator.getJAMLocator().getJAM(
                     _xSectAltControl.getJAMId()).executeCommand(new HourGlassCommand(
                           altRangeCommand));
            }
            catch(Exception ex)
            {
               ex.printStackTrace();
            }
        }

        // else if the right click
        if ( SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1 )
        {
            // Only the first click of a right-button sequence zooms out; the second click of a
            // fast double click arrives with a count of 2 and is ignored.
            DoubleRange altRange = _xSectAltControl.getMinMaxAltitudeRange();

            double minAltitude = altRange.getStart();
            double maxAltitude = altRange.getEnd();

            double altSpan = altRange.getEnd() - altRange.getStart();

            // The span doubles about the same center: 4000 to 6000 becomes 3000 to 7000.
            double newMinAltitude = minAltitude - altSpan/2.0;
            double newMaxAltitude = maxAltitude + altSpan/2.0;

            // if the max/min altitude is going below the minimum
            if ( newMinAltitude < 0.0 )
            {
                // Pinned at 0, the max is the old min plus twice the span: 500 to 2500 becomes 0
                // to 4500.
                newMinAltitude = 0.0;
                newMaxAltitude = minAltitude + altSpan*2.0;
                // if it went over
                if ( newMaxAltitude > _maxAltitude)
                   newMaxAltitude = _maxAltitude;;
            }

            // if the max/min altitude is going above the maximum
            if ( newMaxAltitude > _maxAltitude)
            {
                // Pinned at the top, the range keeps twice the span but stops at _minAltitude.
                newMaxAltitude = _maxAltitude;
                newMinAltitude = _maxAltitude - altSpan*2.0;
                // if it went under
                if ( newMinAltitude < _minAltitude)
                   newMinAltitude = _minAltitude;
            }

            // if the control went beyond the min/max altitude
            if ( newMinAltitude < 0.0 || newMaxAltitude > _maxAltitude)
               return;

            // Round to nearest interval
            double interval = _xSectAltControl.getIntervals()[1] - _xSectAltControl.getIntervals()[0];
            int roundMin    = ((int)(newMinAltitude/interval))*((int)(interval));
            int roundMax    = ((int)(newMaxAltitude/interval))*((int)(interval));
            if(roundMin >= roundMax) return;
            newMinAltitude = roundMin;
            newMaxAltitude = roundMax;

            // create a new JadeDoubleRange for the new altitude range
            JadeDoubleRange newAltRange =
               new JadeDoubleRange(newMinAltitude, newMaxAltitude);

            // create the two altitude commands and add to composite commnad
            CompositeCommand altRangeCommand = new CompositeCommand();
            JadeCommand minMaxAltCmd =
               new MinMaxAltitudeCommand(_xSectAltControl, newAltRange);
            JadeCommand currentAltCmd =
               new CurrentAltitudeCommand(_xSectAltControl, newAltRange);
            altRangeCommand.addCommand(minMaxAltCmd);
            altRangeCommand.addCommand(currentAltCmd);

            // send command through jam to execute:
            try
            {
               JAMLocator.getJAMLocator().getJAM(
                     _xSectAltControl.getJAMId()).executeCommand(new HourGlassCommand(
                           altRangeCommand));
            }
            catch(Exception ex)
            {
               ex.printStackTrace();
            }
        }

    }

    /**
     * mousePressed records that starting point for the dragged zoom step
     * @param e the MouseEvent with mouse press information
     */
    public void mousePressed(MouseEvent e)
    {
        // Right presses are ignored, so the start point is kept from the last left or middle
        // press.
        if ( e == null || !isActive() || SwingUtilities.isRightMouseButton(e))
            return;

        // set the start point to this position
        int x = e.getX();
        int y = e.getY();
        // mouseDragged and mouseReleased both measure from this point.
        _startingScreenPoint = new Point(x, y);
    }


    /**
     * mouseReleased attempts to determine that the drag gesture was recognized and uses the
     * the start and end points of the click and drag events to calculate the
     * altitude range of the new zoomed window.
     *
     * @param e the MouseReleased event used to get the start point
     */
    public void mouseReleased(MouseEvent e)
    {
        if ( e == null || !isActive() || SwingUtilities.isRightMouseButton(e) ||
            !isDragGestureRecognized())
            return;

        int y = (int)(e.getY() - _startingScreenPoint.getY());
        double percent = 0.0;

        DoubleRange altRange = _xSectAltControl.getMinMaxAltitudeRange();

        double minAltitude = altRange.getStart();
        double maxAltitude = altRange.getEnd();

        double altSpan = altRange.getEnd() - altRange.getStart();

        // shift the range by the dragged fraction of the view height
        if( _startingScreenPoint.getY() < e.getY() )
        {
            // Dragging down raises the range, so the content follows the pointer. On a 400 px
            // view, a drag of 40 px down gives percent 0.1, and with a span of 8000 both ends rise
            // by 800.
            double diff = (new Integer(e.getY()).doubleValue())
                                       - _startingScreenPoint.getY();
            percent = diff / (new Integer(_dlcView.getHeight()).doubleValue());

            maxAltitude += percent*altSpan;
            minAltitude += percent*altSpan;
        }
        else if ( _startingScreenPoint.getY() > e.getY() )
        {
            double diff = _startingScreenPoint.getY() -
                          (new Integer(e.getY()).doubleValue());
            percent = diff / (new Integer(_dlcView.getHeight()).doubleValue());
            maxAltitude -= percent*altSpan;
            minAltitude -= percent*altSpan;
        }
        else
            return;

        // if the max/min altitude is going below the minimum
        if ( minAltitude < 0.0 )
        {
            // Pinned at 0, the range keeps its span unless that passes _maxAltitude.
            minAltitude = 0.0;
            maxAltitude = minAltitude + altSpan;
            // if it went over
            if ( maxAltitude > _maxAltitude)
               maxAltitude = _maxAltitude;;
        }

        // if the max/min altitude is going above the maximum
        if ( maxAltitude > _maxAltitude)
        {
            // Pinned at the top, the range keeps its span unless that drops below _minAltitude.
            maxAltitude = _maxAltitude;
            minAltitude = _maxAltitude - altSpan;
            // if it went under
            if ( minAltitude < _minAltitude)
               minAltitude = _minAltitude;
        }

        // Round to nearest interval
        double interval = _xSectAltControl.getIntervals()[1] - _xSectAltControl.getIntervals()[0];
        int roundMin    = ((int)(minAltitude/interval))*((int)(interval));
        int roundMax    = ((int)(maxAltitude/interval))*((int)(interval));
        if(roundMin >= roundMax) return;
        minAltitude = roundMin;
        maxAltitude = roundMax;

        // create a new JadeDoubleRange for the new altitude range
        JadeDoubleRange newAltRange =
           new JadeDoubleRange(minAltitude, maxAltitude);

        // create the two altitude commands and add to composite commnad
        CompositeCommand altRangeCommand = new CompositeCommand();
        JadeCommand minMaxAltCmd =
           new MinMaxAltitudeCommand(_xSectAltControl, newAltRange);
        JadeCommand currentAltCmd =
           new CurrentAltitudeCommand(_xSectAltControl, newAltRange);
        altRangeCommand.addCommand(minMaxAltCmd);
        altRangeCommand.addCommand(currentAltCmd);

        // send command through jam to execute:
        try
        {
           JAMLocator.getJAMLocator().getJAM(
                 _xSectAltControl.getJAMId()).executeCommand(new HourGlassCommand(
                       altRangeCommand));
        }
        catch(Exception ex)
        {
           ex.printStackTrace();
        }

        // The flag is cleared only here; every earlier return leaves it set.
        setDragGestureRecognized(false);
    }


    public void mouseEntered(MouseEvent e)
    {
    }


    public void mouseExited(MouseEvent e)
    {
    }


    public void mouseDragged(MouseEvent e)
    {
        if ( e == null || !isActive() ||
            SwingUtilities.isRightMouseButton(e) )
            return;

        DLContainerView source = (DLContainerView)e.getSource();

        // Offset from the press point; the master image is drawn shifted by it so the picture
        // follows the pointer before any zoom command runs.
        int y = (int)(e.getY() - _startingScreenPoint.getY());

        Graphics mainGraphics = null;
        Graphics tempGraphics = null;

        try
        {
            BufferedImage mainImage = source.getMasterImage();

            int mainWidth = mainImage.getWidth();
            int mainHeight = mainImage.getHeight();

            mainGraphics = source.getGraphics();

            Image tempImage = source.createImage(mainWidth, mainHeight);
            tempGraphics = tempImage.getGraphics();

            if ( mainGraphics != null && mainGraphics != null )
            {
                // The strip uncovered by the shift is cleared, and transparent pixels of the
                // master image show as light gray.
                tempGraphics.clearRect(0, 0, mainWidth, mainHeight);
                tempGraphics.drawImage(mainImage,0, y, Color.LIGHT_GRAY, source);
                // The frame is composed off-screen first and then drawn in one call.
                mainGraphics.drawImage(tempImage, 0,0, source);
            }
        }
        finally
        {
            // Both Graphics come from getGraphics calls and are released here even when drawing
            // throws.
            if ( tempGraphics != null )
            {
                tempGraphics.dispose();
                tempGraphics = null;
            }
            if ( mainGraphics != null )
            {
                mainGraphics.dispose();
                mainGraphics = null;
            }
        }

        // sets flag for drag gesture recognized to stop any extra mousereleased
        // events from trying to trigger a click and drag action
        setDragGestureRecognized(true);
    }


    public void mouseMoved(MouseEvent e)
    {
    }

}
