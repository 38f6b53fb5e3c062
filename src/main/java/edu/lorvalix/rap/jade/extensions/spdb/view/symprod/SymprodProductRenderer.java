/*
 * Draws a whole symprod product by handing each of its objects to a renderer chosen by the
 * object's type code. This instance creates one renderer of each kind and reuses them for every
 * object and every call. getSymprodRenderer maps a type code to one of these renderers. Before the
 * loop, render reads a text rendering threshold from the view's configuration. Text objects whose
 * icon scale falls below a positive threshold are skipped unless they ignore thresholds. Objects
 * with no renderer are logged and skipped, and a RendererException from one object is logged so
 * the remaining objects still draw.
 */
package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.spdbFormats.symprod.Product;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class SymprodProductRenderer {

    private Logger _log = Logger.getLogger(SymprodProductRenderer.class.getName());
    /**
     * Each renderer is created once with this object and is reused for every matching object in
     * every product it draws.
     */
    private SymprodObjectRenderer _iconLineRenderer = new SymprodIconLineRenderer();
    private SymprodObjectRenderer _textRenderer = new SymprodTextRenderer();
    private SymprodObjectRenderer _polyLineRenderer = new SymprodPolyLineRenderer();
    private SymprodObjectRenderer _strokedIconRenderer = new SymprodStrokedIconRenderer();
    private SymprodObjectRenderer _namedIconRenderer = new SymprodNamedIconRenderer();
    private SymprodObjectRenderer _bitmapIconIconRenderer = new SymprodBitmapIconRenderer();
    private SymprodObjectRenderer _arcRenderer = new SymprodArcRenderer();
    private SymprodObjectRenderer _rectangleRenderer = new SymprodRectangleRenderer();

    public void render(DataLayerView d, Object objectToRender, boolean selected, Point2D.Double screenPoint, Rectangle screenBounds, Graphics g) throws RendererException {
        // Only Product instances are accepted; anything else raises IllegalArgumentException.
        if (false == (objectToRender instanceof Product)) {
            throw new IllegalArgumentException("Cannot render anything but a non-null Product.  objectToRender=" + objectToRender.getClass().getName() + ".  Expecting " + Product.class.getName());
        }

        Product product = (Product) objectToRender;

        boolean withinThreshold;
        SymprodObjectRenderer renderer;
        SymprodObject curObject;
        // Zero means no threshold. The value stays 0 when the setting is absent or cannot be read,
        // and the test below applies only thresholds above 0.
        double textRenderingThreshold = 0.0;
        CSGroup csg = d.getCSGroup();
        ConfigSetting textRendCS = csg.getConfigSetting("cs_textRenderingThreshold");
        if (textRendCS != null) {
            try {
                // A ConfigException is logged with its stack trace, and the threshold keeps its
                // default of 0.
                textRenderingThreshold = Double.parseDouble(textRendCS.getSelectedValue());
            } catch (ConfigException e) {
                LoggerUtils.logStackTrace(_log, e);
            }
        }

        List productObjects = product.getObjects();
        for (Iterator objIter = productObjects.iterator(); objIter.hasNext();) {
            // Each entry is cast to SymprodObject, so the product's list must hold only such
            // objects.
            curObject = (SymprodObject) objIter.next();
            renderer = getSymprodRenderer(curObject.getObjectType());
            if (renderer == null) {
                // A null renderer comes from an unlisted type code or CHUNK_OBJECT; the object is
                // skipped and the loop goes on.
                _log.log(RapLogLevel.DVLPR_WARNING, "No renderer found to render given Symprod object ( "+curObject+") - not rendering");
                continue;
            } else {
                withinThreshold = true;
                //
                // don't render if text and below the threshold
                //
                if (renderer == _textRenderer) {
                    // below threshold?
                    double iconScale = renderer.calculateIconScale(d.getViewSpaceCoordinator());
                    // only use threshold if > 0
                    if (textRenderingThreshold > 0 && iconScale < textRenderingThreshold) {
                        // Example: with a threshold of 0.5, an icon scale of 0.3 marks the text
                        // out of range, while a scale of 0.7 or a threshold of 0 keeps it.
                        withinThreshold = false;
                    }
                }

                // An object that ignores thresholds is drawn even when its scale is below the text
                // threshold.
                if (withinThreshold || curObject.isIgnoringThresholds()) {
                    try {
                        renderer.render(d, curObject, selected, screenPoint, screenBounds, g);
                    } catch (RendererException e) {
                        // The exception is logged as a warning instead of being thrown, so one bad
                        // object does not stop the rest of the product.
                        _log.warning("Could not render SPDB product: " + curObject + " due to " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Maps a type code to its shared renderer. CHUNK_OBJECT logs a warning and then leaves the
     * switch, so it returns null just as any unlisted code does.
     */
    protected SymprodObjectRenderer getSymprodRenderer(int symprodObjectType) {
        switch (symprodObjectType) {
            case SymprodObject.TEXT_OBJECT: // text
                return _textRenderer;
            case SymprodObject.POLYLINE_OBJECT: // polyline
                return _polyLineRenderer;
            case SymprodObject.STROKED_ICON_OBJECT: // stroked icon
                return _strokedIconRenderer;
            case SymprodObject.NAMED_ICON_OBJECT: // named icon
                return _namedIconRenderer;
            case SymprodObject.BITMAP_ICON_OBJECT: // bitmap icon
                return _bitmapIconIconRenderer;
            case SymprodObject.ARC_OBJECT: // arc
                return _arcRenderer;
            case SymprodObject.RECTANGLE_OBJECT: // rectangle
                return _rectangleRenderer;
            case SymprodObject.CHUNK_OBJECT: // chunk
                _log.warning("No renderer found for CHUNK_OBJECT, object type " + symprodObjectType + " unknown");
                break;
            case SymprodObject.ICONLINE_OBJECT: // icon line
                return _iconLineRenderer;
        }

        return null;
    }
}
