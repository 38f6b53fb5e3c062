package edu.lorvalix.rap.jade.view.tool.locator;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * LocatorTool will display a JFrame that will show a cursor's x/y coordinates
 * in Lon/Lat given screen X/Y positions.
 */
public class LocatorTool extends MouseToolImpl
{
         // Attributes.

             // Static Utilities.

                 // Logging System Access.
     private static final Logger _log =
 Logger.getLogger(LocatorTool.class.getName());

         // Constants.

    private static final String LOCATOR_TOOL = "JViz Locator Tool";
    private static final Color DEFAULT_BACKGROUND_COLOR = new Color(201, 202, 255);
    public static final int WIDTH = 350;
    public static final int HEIGHT = 75;

         // Instructions shown above the text field.
    private static final String INSTRUCTIONS  =
       "Move mouse in map for (Lon, Lat) location:";

     private Color _backgrdColor = DEFAULT_BACKGROUND_COLOR; // Set to default.

     private JFrame _textFrame = null;
     private JTextField _textField  = null;
     /**
      * This uses the default locale, so the separators follow that locale. The constructor fixes
      * it at 3 digits, so 40.01 prints as "40.010".
      */
     private NumberFormat _formatter = NumberFormat.getInstance();

     private LocatorPostRenderer _postRenderer = null;

         // Constructors.

        /**
         * @param parentView The DLContainerView this tool works on.
         */
     public LocatorTool(DLContainerView parentView, String jamId)
     {  super(parentView, jamId);

        _formatter.setMinimumFractionDigits(3);
        _formatter.setMaximumFractionDigits(3);
    }
    
        /**
         * Set the precision of the fields.
         * 
         * @param precision Number of digits after the decimal point
         */
    public void setPrecision(int precision)
    {
       // Setting both bounds to one value fixes the digit count in either direction; for example,
       // precision 1 turns 40.26 into "40.3".
       _formatter.setMinimumFractionDigits(precision);
       _formatter.setMaximumFractionDigits(precision);
    }
    
        /**
         * Use a DLContainerViewTextDraggablePostRenderer for display
         * 
         * @param postRenderer LocatorPostRenderer
         */
    public void setPostRenderer(LocatorPostRenderer postRenderer)
    {
       _postRenderer = postRenderer;
    }

         // Virtual Functions (not declared final and often overriden by sub-classes).

        /**
         * When the active state is changed, the text frame (or the post
         * renderer, if one is set) is shown or hidden accordingly.
         */
     public void setActive(boolean active)
     {  super.setActive(active);

        // The display path is chosen on every call from the current post renderer, not from the
        // one present at activation.
        if (_postRenderer == null)
           setActiveWithTextFrame(active);
        else
           setActiveWithPostRenderer(active);
    }

        /**
         * Set up the JFrame for displaying
         * 
         * @param active
         */
     private void setActiveWithTextFrame(boolean active)
     {  // Active.
        if (active)
     { // Handle Window.
       // The frame is built once, on the first activation through this path, and reused after
       // that; _textField stays null until then.
       if (this._textFrame == null)
     { this._textFrame = new JFrame(LocatorTool.LOCATOR_TOOL);
       this._textFrame.setSize(WIDTH, HEIGHT);
       this._textFrame.setBackground(this._backgrdColor);
        JLabel label = new JLabel(LocatorTool.INSTRUCTIONS);
        this._textFrame.getContentPane().add(label, BorderLayout.NORTH);
    // Create text field
        _textField = new JTextField();
        this._textFrame.getContentPane().add(_textField, BorderLayout.CENTER);

       // Closing the window deactivates the tool, which hides the frame through the branch below
       // and keeps it for reuse.
       this._textFrame.addWindowListener
     (new WindowAdapter()
      { public void windowClosing(WindowEvent e)
      { LocatorTool.this.setActive(false);
   }
      }
  );
            }
         
        // Show.
        this._textFrame.setVisible(true);

            }
            else
        if ((null != this._textFrame))  // not active
        { this._textFrame.setVisible(false);
            }

    }

   
        /**
         * Send results to a DLContainerViewTextDraggablePostRenderer
         * 
         * @param active
         */
     private void setActiveWithPostRenderer(boolean active)
     {  this._postRenderer.setVisible(active);
    }

          
     public void mouseClicked(MouseEvent e)
     {
     }

     public void mousePressed(MouseEvent e)
     {
     }
     public void mouseReleased(MouseEvent e)
     {
     }

     public void mouseEntered(MouseEvent e) {
     }

     public void mouseExited(MouseEvent e) {
     }

     public void mouseDragged(MouseEvent e) {
     }

     public void mouseMoved(MouseEvent e) {
        if (e == null) {
            return;
        }
        // check to see if locator is active
        if (this.isActive()) {
           // There is nothing to write to until the frame's text field or a post renderer exists.
           if ((_textField == null)&&(_postRenderer == null))
              return;

            // Grab the xform object we'll use for the conversion.
            DLContainerView source = (DLContainerView) e.getSource();
            Point2D.Double tempPoint = new Point2D.Double();

            // Grab the XFormFactory instance.
            ViewSpaceCoordinator vsc = source.getViewSpaceCoordinator();
            // The xform is requested on every move rather than cached, so each event uses the
            // view's coordinator as it is at that moment.
            Xform xformToUse =
                XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(
                    SpaceType.SCREEN, SpaceType.WORLD));

            // Do xform.
            tempPoint.setLocation(e.getX(), e.getY());
            if (null != xformToUse) {
               Point2D.Double lonLatPt = xformToUse.xform(tempPoint, new Point2D.Double());

               // Set the display with the converted coordinates
               if (_postRenderer == null)
               {
                  _textField.setText(_formatter.format(lonLatPt.getX()) + ", "
                        + _formatter.format(lonLatPt.getY()));
               }
               else
               {
                  // The renderer takes latitude first, so Y and X are swapped here, while the text
                  // field shows X, Y.
                  this._postRenderer.setMapLocation(_formatter.format(lonLatPt.getY()),
                                                    _formatter.format(lonLatPt.getX()));
               }
            }
            else
            {
               // The move is dropped: only a warning is logged, and the display keeps its last
               // value.
               _log.log(RapLogLevel.DVLPR_WARNING,
                        "Cannot use the LocatorTool because the " +
                        "DLContainerView's VSC and the XformFactory gave us " +
                        "a null SCREEN to WORLD xform!!!");
            }
        }
    }
}
