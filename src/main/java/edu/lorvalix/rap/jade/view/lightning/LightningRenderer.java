/*
 * Draws one lightning strike as a small mark centered on its screen point. Amplitude zero or above
 * gives a red plus sign, and negative amplitude gives a blue minus sign. Lines use a 4-pixel
 * stroke, and the stroke and color stay set on the graphics after the call. Objects that are not
 * Lightning are logged and skipped.
 */
package edu.lorvalix.rap.jade.view.lightning;

import edu.lorvalix.rap.jade.model.lightning.Lightning;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.RapLogLevel;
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
 * This is an extension of POIRenderer.
 *
 */
public class LightningRenderer extends POIRenderer {

    private static final Logger _log = Logger.getLogger( LightningRenderer.class.getName() );

    public static final Color POSITIVE_LIGHTNING_COLOR = new Color( 255, 0, 0 );
    public static final Color NEGATIVE_LIGHTNING_COLOR = new Color( 0, 0, 255 );
    /**
     * Full arm lengths; the code halves them with integer division, so 14 / 2 = 7 pixels on each
     * side of the center.
     */
    public static final int CROSS_WIDTH = 14;
    public static final int CROSS_HEIGHT = 14;
    public static final int DEFAULT_LINE_WIDTH = 4;

    private Color _positiveLightningColor = POSITIVE_LIGHTNING_COLOR;
    private Color _negativeLightningColor = NEGATIVE_LIGHTNING_COLOR;
    private int _lineWidth = DEFAULT_LINE_WIDTH;
    /**
     * Built once from _lineWidth when the renderer is created.
     */
    private Stroke _stroke = new BasicStroke( _lineWidth );

    public Object copy( CopySettings settings ) throws Exception {
        return ( LightningRenderer )super.copy( settings );
    }

    public void render( DataLayerView dlv, Object objectToRender, boolean selected, Point screenPoint,
            Rectangle screenBounds, Graphics graphics ) throws RendererException
    {
        // This cast runs before the type check, so the graphics passed in must be a Graphics2D.
        Graphics2D g2d = ( Graphics2D )graphics;
        if ( !( objectToRender instanceof Lightning ) ) {
            // side effect of this is that the object doesn't get rendered.
            _log.log( RapLogLevel.DVLPR_WARNING, "LightningRenderer can only render Lightning objects, and " +
                    "received a " + objectToRender.getClass().getName() + " instead.  Skipping..." );
            return;
        }

        g2d.setStroke( _stroke );
        Lightning lightning = ( Lightning )objectToRender;
        // An amplitude of exactly zero is drawn as positive.
        if ( lightning.getAmplitude() >= 0.0f ) {
            g2d.setColor( _positiveLightningColor );
            // For a screen point of (100, 50), the vertical arm runs from (100, 43) to (100, 57)
            // and the horizontal arm from (93, 50) to (107, 50).
            g2d.drawLine( screenPoint.x, screenPoint.y - ( CROSS_HEIGHT / 2 ),
                          screenPoint.x, screenPoint.y + ( CROSS_HEIGHT / 2 ) );
            g2d.drawLine( screenPoint.x - ( CROSS_WIDTH / 2 ), screenPoint.y,
                          screenPoint.x + ( CROSS_WIDTH / 2 ), screenPoint.y );
        }
        else {
            // Negative strikes get only the horizontal arm, which forms a minus sign.
            g2d.setColor( _negativeLightningColor );
            g2d.drawLine( screenPoint.x - ( CROSS_WIDTH / 2 ), screenPoint.y,
                          screenPoint.x + ( CROSS_WIDTH / 2 ), screenPoint.y );
        }
    }

}
