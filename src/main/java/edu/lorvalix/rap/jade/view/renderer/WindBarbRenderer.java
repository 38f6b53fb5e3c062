package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.logging.Logger;

/**
 * A class for rendering WindPOIs, using DrawingUtils for rendering.
 */

public class WindBarbRenderer extends POIRenderer
{

    /**
     * This class own, private, logger.
     */
    private static final Logger _log =
        Logger.getLogger(WindBarbRenderer.class.getName());

    /**
     * The name of the wind barb renderer element.
     */
    public static final String WINDBARBRENDERER_ELEMENT = "WindBarbRenderer";

    /**
     * The default wind barb color.
     */
    private static final Color DEFAULT_BARB_COLOR = Color.black;

    /**
     * The default wind barb scaling factor.
     */
    public static final int DEFAULT_BARB_SCALE = 25;

    /**
     * The default wind barb point size.
     */
    private static final int DEFAULT_BARB_PT_SIZE = 4;

    /**
     * The default line thickness of the POI.
     */
    private static final int DEFAULT_LINE_THICKNESS = 1;

    /**
     * The current wind barb color.
     */
    private Color _barbColor = DEFAULT_BARB_COLOR;

    /**
     * The current wind barb scaling factor.
     */
    private int _barbScale = DEFAULT_BARB_SCALE;

    /**
     * The current wind barb point size.
     */
    private int _barbPtSize = DEFAULT_BARB_PT_SIZE;

    /**
     * The current POI line thickness.
     */
    private int _lineThickness = DEFAULT_LINE_THICKNESS;

    /**
     * The default constructor
     **/
    public WindBarbRenderer()
    {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public Object copy(CopySettings settings) throws Exception
    {
        // Color goes through setBarbColor, so a null color never reaches the copy.
        WindBarbRenderer copy = (WindBarbRenderer) super.copy(settings);

        copy.setBarbColor(getBarbColor());
        copy.setBarbPointSize(_barbPtSize);
        copy.setBarbScale(_barbScale);
        copy.setLineThickness(_lineThickness);
        return copy;
    }


    /**
     * Get the wind barb color.
     *
     * @return the wind barb color.
     */
    public Color getBarbColor()
    {
        return _barbColor;
    }

    /**
     * {@inheritDoc}
     */
    public void render(
        DataLayerView   d,
        Object          objectToRender, 
        boolean         selected,
        Point           screenPoint,
        Rectangle       screenBounds,
        Graphics        g ) throws RendererException
    {
        // Labels are off for the standard renderer entry point.
        render(d, objectToRender, selected, screenPoint, screenBounds, g, false);
    }

    /**
     * Render a WindPOI as a wind barb, or as a small circle for calm winds,
     * optionally with labels.
     */
    public void render(
        DataLayerView   d,
        Object          objectToRender, 
        boolean         selected,
        Point           screenPoint,
        Rectangle       screenBounds,
        Graphics        g, boolean showLabels ) throws RendererException
    {

        // Null and non-WindPOI objects both fail with a RendererException that names what was
        // passed.
        if (objectToRender != null 
            &&  objectToRender instanceof WindPOI) {

            WindPOI windPOI = (WindPOI)objectToRender;

            float   windspd = windPOI.getSpeed();
            float   winddir = windPOI.getDir();
            g.setColor(_barbColor);
            int circleRadius = 2;
            // The stroke width comes from _lineThickness. The caller's stroke is saved and put
            // back after drawing, so later rendering is unaffected.
            BasicStroke lineStroke = new BasicStroke(_lineThickness);

            // Assumes the Graphics passed in is a Graphics2D.
            Graphics2D g2d = (Graphics2D) g;
            //record stroke (before changing stroke)
            Stroke oldStroke = g2d.getStroke();
            //set wanted width
            g2d.setStroke(lineStroke);
            
            //draw barb
            if (windspd < 2.5f) {
                // Speeds below 2.5 draw a 4 px circle centered on the screen point instead of a
                // barb.
                g.drawArc(screenPoint.x-circleRadius, screenPoint.y-circleRadius,
                          circleRadius * 2, circleRadius * 2, 0, 360);
            } else {
                DrawingUtils.plotBarb2(g, winddir, windspd, (float)windPOI.getX(), 
                                       (float) windPOI.getY(), screenPoint.x, 
                                       screenPoint.y, 32, 10, 0, showLabels);
            }
            
            //restore the previous stroke
            g2d.setStroke(oldStroke);
        } else {
            throw new RendererException(
                "Can only render WindPOIs in WindBarbRenderer.render(). " +
                "Cannot render " + (objectToRender == null ? "null"
                    : objectToRender.getClass().getName()));
        }
    }

    /**
     * Set the wind barb color.
     *
     * @param color the wind barb color.
     */
    public void setBarbColor(Color color)
    {
        // Null leaves the current color in place.
        if (color == null) return;

        _barbColor = color;
    }

    /**
     * Set the wind barb point size.
     *
     * @param ptSize the wind barb point size.
     */

    public void setBarbPointSize(int ptSize) {
        _barbPtSize = ptSize;
    }

    /**
     * Set the wind barb scaling factor.
     *
     * @param scale the wind barb scaling factor.
     */
    public void setBarbScale(int scale)
    {
        _barbScale = scale;
    }

    /**
     * Set the line thickness.
     *
     * @param lineThickness the new line thickness
     */
    public void setLineThickness(int lineThickness) {
        _lineThickness = lineThickness;
    }
    
    /**
     * Get the line thickness.
     * @return the line thickness
     */
    public int getLineThickness() {
        return _lineThickness;
    }
}
