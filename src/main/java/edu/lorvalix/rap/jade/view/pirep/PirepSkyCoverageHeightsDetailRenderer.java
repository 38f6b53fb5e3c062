package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * <p> Pirep Sky Coverage Heights Detail Renderer </p>
 */
public class PirepSkyCoverageHeightsDetailRenderer extends PirepDetailRenderer
{
    /**
     * Performs a <code>copy</code> operation on this object and returns
     * the copy.
     * @param settings copy settings used to determine how to perform the copy.
     * @see edu.lorvalix.rap.util.transfer.Copyable
     * @return the copy of this object resulting from the copy operation.
     */
    @Override
    public Object copy(CopySettings settings) throws Exception
    {
        // No state of its own is added to the copy beyond what the superclass copies.
        PirepSkyCoverageHeightsDetailRenderer copy =
                    (PirepSkyCoverageHeightsDetailRenderer) super.copy(settings);

        return copy;
    }

  /**
   * Draws the sky coverage bottom and top heights of the pirep.
   * @param dlView DataLayerView
   * @param objectToRender the Pirep to render
   * @param selected boolean
   * @param screenPoint Point
   * @param screenBounds Rectangle
   * @param g Graphics
   */
  @Override
  public void render(DataLayerView dlView, Object objectToRender, boolean selected, Point screenPoint, Rectangle screenBounds, Graphics g)
                throws RendererException
  {
    // A non-Pirep object throws ClassCastException here. PirepRenderer checks the type before
    // calling.
    Pirep pirep = (Pirep) objectToRender;
    //draw the sky coverage stuff

    FontMetrics fm = g.getFontMetrics(getRenderingFont());
    int fmh = fm.getHeight();
    // Bottom and top are passed as plain decimal integer strings, bottom first, with "right"
    // alignment. Other fields of the pirep play no part.
    drawHeights(Integer.toString(pirep.getSkyCoverageBottom()),
                             Integer.toString(pirep.getSkyCoverageTop()),
                             screenPoint, dlView, g, fm, fmh, "right");

  }

}
