package edu.lorvalix.rap.jade.extensions.spdb.view;

import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbMetar;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.ScreenPoint;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.model.metar.MetarsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * The default text-based renderer for the report details
 * of the Spdb Metars.  Draws the <b>details of all of the station
 * reports from the SpdbMetars.</b>
 *
 */
public class SpdbMetarTextDataLayerRenderer extends DataLayerRenderer
{
    /** Logger for debug and informational messages */
    private Logger _log = Logger.getLogger((SpdbMetarTextDataLayerRenderer.class).getName());

    /** The renderer for the individual metar reports used for drawing a report in text-format */
    private SpdbTextRenderer _textRenderer = new SpdbDefaultTextRenderer();

    /////////////////////////////
    // METHODS DEFINED FOR PERSISTABLE
    /////////////////////////////

    /**
    * Creates a copy of this renderer, including a copy of its text renderer.
    */
    public Object copy(CopySettings settings)
      throws Exception
    {
      // Call super's copy method
      SpdbMetarTextDataLayerRenderer copy = (SpdbMetarTextDataLayerRenderer)super.copy(settings);
      // The text renderer is copied as well, so the copy and this renderer never share one.
      copy.setTextRenderer((SpdbTextRenderer)getTextRenderer().copy(settings));

      return copy;
    }


    /////////////////////////////
    // METHODS SPECIFIC TO THIS CLASS
    /////////////////////////////

    /**
     * Returns the renderer associated with this datalayer renderer
     */
    public SpdbTextRenderer getTextRenderer()
    {
        return _textRenderer;
    }

    /**
     * Sets the renderer associated with this datalayer renderer
     */
    public void setTextRenderer(SpdbTextRenderer textRenderer)
    {
        _textRenderer = textRenderer;
    }


    /////////////////////////////
    // METHODS DEFINED FOR DATALAYERRENDERER
    /////////////////////////////

    /**
     * Generic rendering method that a general renderer may call.
     *
     * @param dlView          the view being drawn on
     * @param layerToRender   the datalayer to render
     * @param g               the graphics context to use in the rendering
     *
     * @throws RendererException if an error occurs during drawing
     */
    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g)
        throws RendererException
    {
        // See if this object is of the supported type
        MetarsDataLayer layer = (MetarsDataLayer)layerToRender;
        // The cast above throws if the layer is not a MetarsDataLayer. A layer with no value
        // object only logs a warning and draws nothing.
        MetarsVO valueObject = (MetarsVO)layer.getValueObject();
        if(valueObject == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a null VO in SpdbMetarTextDataLayerRenderer.render() for the layer = " +
                layerToRender.getDisplayName());
            return;
        }

        if(!(valueObject instanceof MetarsVO))
        {
            throw new IllegalArgumentException("Invalid ValueObject type to render.  " +
                    "SpdbMetarVO expected.  valueObject=" + valueObject.getClass().getName());
        }

        // Convert value object to a MetarsVO
        MetarsVO metarsVO = valueObject;

        // All of the Metars to draw
        List reports = (List)metarsVO.getValues();

        // The bounds start at 0,0 with the view's size. The text renderer takes its column widths
        // and its font choice from them.
        Rectangle screenBounds = new Rectangle(dlView.getWidth(), dlView.getHeight());

        /////////////////////////////////
        // SIZE SETTINGS FOR DRAWING
        /////////////////////////////////

        int numReports = reports.size();

        // Draw the header; the reports start below it
        int curY = _textRenderer.renderTextHeader(screenBounds, g);

        // Font metrics of the drawing font that the header call set on g
        FontMetrics fm = g.getFontMetrics(g.getFont());
        // The row step is the max ascent of that font, the font the rows are drawn in.
        int yIncrement = fm.getMaxAscent();

        Iterator iter = reports.iterator();
        while(iter.hasNext())
        {
            // Every list element must be an SpdbMetar or this cast throws. Rows are drawn in list
            // order, and each is passed as selected.
            SpdbMetar curReport = (SpdbMetar)iter.next();
            String stationName = curReport.getStation().getStationId();

            // Create a screen point
            ScreenPoint screenPoint = new ScreenPoint(0, curY);

            // Call the renderer for this spdb metar report
            _textRenderer.render(dlView, curReport, true, screenPoint, screenBounds, g);
            curY = curY + yIncrement;
        }
    }
}
