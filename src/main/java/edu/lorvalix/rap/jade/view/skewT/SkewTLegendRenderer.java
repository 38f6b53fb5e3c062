/*
 * Draws a legend inside a skew-T view: for every sounding held by each visible soundings layer in
 * the legend layer's container, it draws a short colored line followed by a text label, stacked
 * from top to bottom. render first checks the layer, the view's coordinator and the container. It
 * then fetches the registry of the view's JAM to look up a color for each location. Finally it
 * walks layers and soundings in container order, moving down one font-height row per sounding. A
 * copy shares the stroke and font of the original.
 */
package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.Registry;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.skewT.SkewTLegendDataLayer;
import edu.lorvalix.rap.jade.model.skewT.Sounding;
import edu.lorvalix.rap.jade.model.skewT.SoundingsDataLayer;
import edu.lorvalix.rap.jade.model.skewT.SoundingsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Holds only a stroke and a font; the legend rows are rebuilt from the container on every render
 * call, so nothing is kept between paints.
 */
public class SkewTLegendRenderer extends DataLayerRenderer
{
   // ***************************************************************************
   // Private Static Members
   // ***************************************************************************

   private static final Logger _log = Logger.getLogger(SkewTLegendRenderer.class.getName());

   private static final int LINE_LENGTH = 30;
   private static final Color DEFAULT_LABEL_COLOR = Color.black;
   private static final Font DEFAULT_FONT = new Font("Dialog", Font.BOLD, 14);

   // ***************************************************************************
   // Private Members
   // ***************************************************************************

   private Stroke _stroke = new BasicStroke(3);
   /**
    * Used for the labels and, because render sets it before measuring, also the source of the row
    * height.
    */
   private Font _labelFont = DEFAULT_FONT;

   // ***************************************************************************
   // Overridden DataLayerRenderer Methods
   // ***************************************************************************

   public Object copy(CopySettings copySettings) throws Exception
   {
      // The superclass copy creates the instance, and only the stroke and font are added here;
      // they are shared rather than duplicated, which does not tie the two renderers together
      // since AWT Font and BasicStroke objects are immutable.
      SkewTLegendRenderer copy = (SkewTLegendRenderer)super.copy(copySettings);

      copy._stroke = _stroke;
      copy._labelFont = _labelFont;

      return copy;
   }

   /**
    * Returns a new empty list on each call, so the legend never offers tooltips.
    */
   public Collection getToolTipInfos()
   {
      Collection tooltips = new ArrayList();
      return tooltips;
   }

   // ***************************************************************************
   // Public Methods
   // ***************************************************************************

   public void render(DataLayerView view, DataLayer layerToRender, Graphics g) throws RendererException
   {
      if(layerToRender == null)
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render in "
             + "SkewTLegendRenderer" + " because " + "the layerToRender is null. ");
         return;
      }

      if(!(layerToRender instanceof SkewTLegendDataLayer))
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render in "
             + "SkewTLegendRenderer" + " because " + "the layerToRender " + layerToRender.getDisplayName() + " is a "
             + layerToRender.getClass().getName() + " instead of a " + "SkewTLegendDataLayer" + ". ");
         return;
      }
      Graphics2D g2d = (Graphics2D) g;

      ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
      if(vsc == null)
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render in "
             + "SkewTLegendRenderer" + " because " + "the vsc is null.");
         return;
      }
      SkewTLegendDataLayer legendLayer = (SkewTLegendDataLayer)layerToRender;

      // A legend layer that is not yet in a container has nothing to list, so render returns
      // quietly with no warning.
      if(legendLayer.getDLContainer() == null)
      {
         return;
      }
      // The registry maps a location's reference label to a color; if the JAM lookup throws,
      // nothing is drawn at all, rather than drawing with fallback colors.
      Registry registry = null;
      try
      {
         registry = JAMLocator.getJAMLocator().getJAM(view.getJAMId()).getRegistry();
      }
      catch(Exception e)
      {
         _log.severe("The " + "SkewTLegendRenderer" + " could not get the JAMLocator!  " + "Therefore cannot render!");
         return;
      }

      // The font is set before measuring so that lineHeight matches the text actually drawn; with
      // a font height of 17 pixels, the rows fall at y = 15, 32, 49 and so on.
      g2d.setFont(_labelFont);
      int lineHeight = g2d.getFontMetrics().getHeight();
      // Baseline of the first row, which leaves room above it for the ascent of the first label.
      int currentY = 15;

      Iterator layerIter = null;
      layerIter = legendLayer.getDLContainer().getDataLayers().iterator();
      DataLayer layer = null;
      SoundingsVO soundingsVO = null;
      Iterator soundingIter = null;
      Sounding sounding = null;
      Color color = null;
      while(layerIter.hasNext())
      {
         layer = (DataLayer)layerIter.next();
         // All three conditions must hold for a layer to add rows, so soundings layers with no
         // view clients take no space in the legend.
         if(!(layer instanceof SoundingsDataLayer) || !(layer.getValueObject() instanceof SoundingsVO) || !layer.hasViewClients())
         {
            // If the layer isn't a sounding data layer or it doesn't have any view clients
            // then ignore the layer
            continue;
         }
         soundingsVO = (SoundingsVO)layer.getValueObject();
         soundingIter = soundingsVO.getSoundings().iterator();
         while(soundingIter.hasNext())
         {
            sounding = (Sounding)soundingIter.next();
            //get the color
            color = registry.getColor(sounding.getLocation().getRefLabel());
            // A location with no registry color falls back to black, the same color as the label
            // text.
            if(color == null)
            {
               color = Color.black;
            }
            // draw the line
            g2d.setColor(color);
            g2d.setStroke(_stroke);
            // The sample line spans x = 10 to 40 on the row's baseline and is drawn with the 3
            // pixel stroke in the location color.
            g2d.drawLine(10, currentY, 40, currentY);
            //draw the label
            g2d.setColor(DEFAULT_LABEL_COLOR);
            // The label is the containing layer's display name, so a layer with several soundings
            // gives several rows with the same text but possibly different line colors; the text
            // starts 5 pixels right of the line.
            g2d.drawString(layer.getDisplayName(), 45, currentY);
            // Each sounding moves the next row down by exactly one font height.
            currentY += lineHeight;
         }
      }
   }
}
