/*
 * Draws a vertical line at the start of the XSectController's current path and at the end of each
 * of its segments, spacing the lines across the view in proportion to each segment's share of the
 * path's total length. Each path point gets a label. Labels come from the controller's identifiers
 * for the path name when it has them; otherwise the start is "S", inner points are numbered from
 * 2, and the end is "E". Rendering stops with a logged warning when the controller or path is null
 * or the total length is zero. Setters choose the color, the font size, whether labels sit at the
 * top or bottom, and whether labels are outlined or plain.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.util.greatCircle.RouteSegment;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;
import java.util.logging.Logger;

/**
 * Draws the boundaries between the segments of the current cross section path,
 * scaled to their lengths, and labels the path points.
 */

public class PathSegmentsPostRenderer extends JadeXMLizableImpl implements DLContainerViewPostRenderer  {
    private final static Logger _log = Logger.getLogger(PathSegmentsPostRenderer.class.getName());

    private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);
    private static final int DEFAULT_OUTLINE_THICKNESS = 3;
    public static final Color DEFAULT_COLOR = Color.black;

    private XSectController _xsectControl = null;
    private boolean _renderLabelsOnTop = true;
    private boolean _renderOutlinedLabels = false;

    private Color _color = DEFAULT_COLOR;

    private Font _labelFont = DEFAULT_FONT;

    public PathSegmentsPostRenderer(){ super();}
    /**
     * @param container_view DLContainerView being rendered.
     * @param graphics Object used to render the image.
     */
    @Override
    public void render(DLContainerView container_view, Graphics graphics) {
        if (_xsectControl == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "The PathSegmentsPostRenderer.render() cannot render a null XSectController");
            return;
        }

        XSectPath path = _xsectControl.getCurrentPath();

        if (path == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "The PathSegmentsPostRenderer.render() cannot render a _xsectControl.getCurrentPath() XSectPath which is null.");
            return;
        }

        double screenWidth = container_view.getWidth();
        double screenHeight = container_view.getHeight();
        // The total length is the divisor for every line's x position, which is why a zero length
        // stops rendering below.
        double totalPathLength = path.getTotalLengthKm();

        if (totalPathLength == 0) {
            _log.log(RapLogLevel.DVLPR_WARNING, "The PathSegmentsPostRenderer.render() cannot render a _xsectControl.getCurrentPath() XSectPath of totalLength = 0.0.");
            return;
        }

        double cumulativeLength = 0.0D;

        RouteSegment[] segments = path.getRouteSegments();

        FontMetrics metrics = graphics.getFontMetrics(_labelFont);

        graphics.setFont(_labelFont);
        graphics.setColor(_color);

        int stringHeight = metrics.getHeight();

        String label = null;

        // When identifiers exist, they are indexed by point and need one entry more than there are
        // segments: index 0 is the start, and i+1 is the end of segment i.
        java.util.List pointIdentifiers = _xsectControl.getIdentifiersFromPathName(path.getName());

        //draw the label and the lines that separate the segments
        for (int i = 0; i < segments.length; i++) {
            if (i == 0){
                // The start line at x 0 is drawn only once, before the first segment's boundary.
                graphics.drawLine( 0, 0, 0, (int) (screenHeight + 0.5));
            }

            cumulativeLength += segments[i].getLength();

            // The position is width times cumulative length over total length. With width 600 and
            // segments of 10, 20 and 30 km, the lines fall at 100, 300 and 600.
            int x = (int) (screenWidth * cumulativeLength / totalPathLength);
            // Adding 0.5 before the int cast rounds the view height to the nearest pixel for the
            // line's end.
            graphics.drawLine(x  ,0,x, (int) (screenHeight + 0.5));

            //if the renderLabelsOnTop then at the top, otherwise at the bottom
            int yPos = (renderLabelsOnTop()? stringHeight : (int) screenHeight );
            int xPos = 5;
            double xAlignment = 0;

            // The start label is drawn only on the first pass, 5 pixels in from the left edge.
            if (i == 0){
                if (pointIdentifiers != null){label = (String) pointIdentifiers.get(i);}
                else{label = "S";}

                if (renderOutlinedLabels()){
                    Formatter.drawFloatingString(label, graphics, graphics.getFont(), xPos, yPos, xAlignment, Color.white, Color.black, DEFAULT_OUTLINE_THICKNESS);
                }
                else
                {
                    Formatter.drawCleanString(label, graphics, graphics.getFont(), xPos, yPos, xAlignment, Color.black, Color.white);
                }
            }

            // The final boundary sits at the right edge, so its label is placed 5 pixels inside
            // the edge with alignment 1 rather than on the line itself.
            if (i == segments.length - 1){
                if (pointIdentifiers != null){label = (String) pointIdentifiers.get(i+1);}
                else{label = "E";}
                xPos = container_view.getWidth() - 5;
                xAlignment = 1;
            }
            else
            {
                // Inner points are numbered from 2 because the start is S, so the end of segment 0
                // is labelled 2.
                if (pointIdentifiers != null){label = (String) pointIdentifiers.get(i+1);}
                else{label = "" + (i + 2);}
                xPos = x;
                xAlignment = .5;
            }
                // Every boundary label goes through this branch; the first iteration draws two
                // labels, the start and the end of segment 0.
                if (renderOutlinedLabels())
                {
                    Formatter.drawFloatingString(label, graphics, graphics.getFont(), xPos, yPos, xAlignment, Color.white, Color.black, DEFAULT_OUTLINE_THICKNESS);
                }
                else
                {
                    Formatter.drawCleanString(label, graphics, graphics.getFont(), xPos, yPos, xAlignment, Color.black, Color.white);
                }
        }
    }

    public Color getColor(){return _color;}
    /**
     * Overrides for Implementation of JadeXMLizable.getXMLElementName() method
     * @return The XML element name for this class.
     */
    @Override
    public String getXMLElementName() {return "PostRenderer";}

    public XSectController getXSectController(){return _xsectControl;}
    public boolean renderLabelsOnTop(){return _renderLabelsOnTop;}
    public boolean renderOutlinedLabels(){return _renderOutlinedLabels;}

    public void setRenderLabelsOnTop(boolean isOnTop){ _renderLabelsOnTop = isOnTop;}
    public void setRenderOutlinedLabels(boolean isOutlined){ _renderOutlinedLabels = isOutlined;}
    /**
     * The new font is derived from the current one at the given point size, keeping its family and
     * style.
     */
    public void setFontSize(int size){_labelFont = _labelFont.deriveFont((float) size);}

    /**
     * Sets the rendering color
     */
    public void setColor(Color color) {
        // A null color resets the renderer to black instead of being stored.
        if (color == null) {
            _color = DEFAULT_COLOR;
        } else {
            _color = color;
        }
    }

    public void setXSectController(XSectController control){
        _xsectControl = control;
    }
}
