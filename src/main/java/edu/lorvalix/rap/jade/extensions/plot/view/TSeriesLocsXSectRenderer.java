package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.poi.POIXSectRenderer;
import edu.lorvalix.rap.jade.view.renderer.NamedLocationLabelRenderer;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * <p>
 * Renders cross section of plots representing time series of named locations
 * </p>
 * 
 */
public class TSeriesLocsXSectRenderer extends POIXSectRenderer {

    /** _log */
    private static final Logger _log = Logger
            .getLogger(TSeriesLocsXSectRenderer.class.getName());

    /** Maximum distance (miles) for nearby points */
    public static final float MAX_DISTANCE_MILES = 0.0002f;

    // ===========================================
    // <init> constructors
    // ===========================================

    /** Construct a new TSeriesLocsXSectRenderer */
    public TSeriesLocsXSectRenderer() {
        // set max distance
        setMaxDistanceInMiles(MAX_DISTANCE_MILES);
        // set our renderer that draws each location
        setPOIRenderer(new TSeriesSingleLocXSectRenderer());

    } // end construct

    // ===========================================
    // <member> methods
    // ===========================================

    public Object copy(CopySettings settings) throws Exception {
        // No fields of this class get special handling in the copy.
        return super.copy(settings);
    }

    /**
     * A new empty list is returned on every call, so this renderer contributes no tool tips, and
     * changes to the list are not kept.
     */
    public Collection getToolTipInfos() {
        // currently, these are not used
        return new ArrayList();
    }

    // ===========================================
    // <inner class> TSeriesSingleLocXSectRenderer
    // ===========================================

    public class TSeriesSingleLocXSectRenderer extends POIRenderer {

        private final Font LABEL_FONT = new Font("Dialog", Font.BOLD, 14);

        private NamedLocationLabelRenderer _labelRenderer;

        /**
         * Each location renderer owns its own label renderer.
         */
        public TSeriesSingleLocXSectRenderer() {
            // construct a new renderer
            _labelRenderer = new NamedLocationLabelRenderer();
        }

        public Object copy(CopySettings settings) throws Exception {
            return super.copy(settings);
        }

        public void render(DataLayerView dlv, Object objectToRender,
                boolean selected, Point screenPoint, Rectangle screenBounds,
                Graphics g) throws RendererException {

            Graphics2D g2d = (Graphics2D) g;

            // objectToRender must be a NamedLocation and the view's layer a
            // NamedLocationDataLayer, otherwise these casts throw ClassCastException.
            NamedLocation location = (NamedLocation) objectToRender;

            NamedLocationDataLayer locationLayer = (NamedLocationDataLayer) dlv
                    .getDataLayer();

            ViewSpaceCoordinator vsc = dlv.getViewSpaceCoordinator();
            // Without a coordinator, nothing is drawn for this location, neither the dot nor the
            // label.
            if (null == vsc) {
                _log.log(RapLogLevel.DVLPR_WARNING,
                        "Cannot render in TSeriesSingleLocXSectRenderer "
                                + "for the layer "
                                + dlv.getDataLayer().getDisplayName()
                                + " because VSC is null.");
                return;
            }

            // use the location's color
            Color locationColor = _labelRenderer.getLocationColor(location,
                    getJAMId());
            // This color is left set on the graphics afterward and is not restored.
            g2d.setColor(locationColor);

            // draw a filled circle around center of point
            g2d.fillOval(screenPoint.x - 3, screenPoint.y - 3, 6, 6);

            // The label is drawn as selected, at a copy of the screen point. The 6x6 dot above is
            // centred by offsetting 3 pixels.
            if (locationLayer.isShowingLabels()) {
                // draw the label at the screen point
                _labelRenderer.render(dlv, location, true, new Point(
                        screenPoint.x, screenPoint.y), g);
            }
        }

    } // end class TSeriesSingleLocXSectRenderer

} // end class TSeriesLocsXSectRenderer
