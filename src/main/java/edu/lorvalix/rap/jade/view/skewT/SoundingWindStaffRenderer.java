/*
 * Draws a vertical wind staff for one sounding: a line in the location's color spanning the screen
 * height, wind barbs along it at the screen height of each pressure level, and, when a bounding
 * rectangle is given, the location's reference label written upward along that rectangle's left
 * edge. The vertical position comes from the pressure-to-screen Xform, while the horizontal
 * position is fixed at the center of the rectangle or of the view. Barbs are drawn by a single
 * WindBarbRenderer held by the instance. It produces no tooltips.
 */
package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.model.skewT.Sounding;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.WindBarbRenderer;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

public class SoundingWindStaffRenderer
{
   // ***************************************************************************
   // Private Static Members
   // ***************************************************************************

   private static final Logger _log = Logger.getLogger(SoundingWindStaffRenderer.class.getName());
   private static final Color DEFAULT_STAFF_COLOR = Color.black;
   private static final Color DEFAULT_BARB_COLOR = Color.red;
   private static final Font DEFAULT_FONT = new Font("Dialog", Font.BOLD, 12);
   
   // ***************************************************************************
   // Private Members
   // ***************************************************************************

   private Color _staffColor = DEFAULT_STAFF_COLOR;
   /**
    * render takes its colors from the location and the registry; these fields are only read
    * through their getters.
    */
   private Color _barbColor = DEFAULT_BARB_COLOR; 
   private Font _labelFont = DEFAULT_FONT;
   private WindBarbRenderer _barbRenderer = new WindBarbRenderer();
   
   public Color getBarbColor() 
   {
      return _barbColor;
   }

   public Collection getToolTipInfos()
   {
      // Returns a new empty list on each call; wind staffs add no tooltips.
      return new ArrayList();
   }

   public Color getStaffColor() 
   {
      return _staffColor;
   }
   
   public void render(Sounding soundingToRender, Xform pressureToScreenXForm, DataLayerView view, 
                      Rectangle rect, Graphics g)
   {    
      ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();

      if (soundingToRender == null)
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a null " + "Sounding" + " in " + 
                  "SoundingWindStaffRenderer" + ".");
         return;
      }

      if (pressureToScreenXForm == null)
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render in " + "SoundingWindStaffRenderer" + " because " + 
                  "the given " + "Xform" + " is null for the " + "Sounding" + " (location = " + 
                  soundingToRender.getLocation() + ").");
         return;
      }
      
      Graphics2D g2d = (Graphics2D)g; 

      double[] pressures = soundingToRender.getPressures();
      double[] temps = soundingToRender.getTemperatures();
      double[] dewps = soundingToRender.getDewpoints();
      double[] windUs = soundingToRender.getWindU();
      double[] windVs = soundingToRender.getWindV();

      if ((pressures == null) || (temps == null))
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a " + "Sounding" + " in " + 
                  "SoundingWindStaffRenderer" + "  because " + "either the pressures or the " + 
                  "temperatures on the " + "Sounding" + " (location = " + soundingToRender.getLocation() + 
                  ") is null.");
         return;
      }

      if (pressures.length != temps.length)
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a " + "Sounding" + " in " + 
                  "SoundingWindStaffRenderer" + "  because " + "the " + "Sounding" + 
                  " (location = " + soundingToRender.getLocation() + ") has " + "pressures[" + pressures.length + 
                  "] and " + "temperatures[" + temps.length + "] that are not equally sized!");
         return;
      }
      
      // Screen space supplies the height of the staff line.
      Space screenSpace = vsc.getSpace(SpaceType.SCREEN);
      
      // reused as a temporary storage in xform operations...
      Point2D.Double temporaryPoint = new Point2D.Double();
      double staffX = 0.0;
      if (rect == null) {
         // Without a rectangle the staff sits in the middle of the view; with one, it sits at the
         // rectangle's center, so a rectangle at x = 100 with width 80 puts the staff at x = 140.
         staffX = view.getWidth()/2.0;
      }
      else {
         staffX = rect.getX() + (rect.getWidth()/2.0);
      }
      
      Color color = soundingToRender.getLocation().getColor();
      try
      {
         // Color is chosen the same way as for the sounding trace: a registry color found by
         // reference label replaces the location color, and the location color is kept if the
         // lookup throws.
         Color localeColor = JAMLocator.getJAMLocator().getJAM(view.getJAMId()).getRegistry().getColor(
             soundingToRender.getLocation().getRefLabel());
         if(localeColor != null)
         {
            //found in registry
            color = localeColor;
         }
      }
      catch(Exception exc)
      {
         exc.printStackTrace();
      }   
      
      // The staff is drawn with whatever stroke the graphics already has, from y = 0 to the bottom
      // of screen space.
      g2d.setColor(color);
      // draw the staff itself
      g2d.drawLine((int)staffX, 0,
      (int)staffX, (int)screenSpace.getYExtent());
      
      // draw the wind barbs for this staff
      Point2D.Double nextPoint = new Point2D.Double();
      
      // Each level is transformed at (temperature, pressure), but only the resulting y is used; x
      // always comes from staffX, so every barb lands on the staff.
      for (int i = 0; i < pressures.length; i++)
      {
         // get the x,y of the staff
         temporaryPoint.setLocation(temps[i], pressures[i]);
         // nextPoint is passed as the destination and reused for every level.
         nextPoint = pressureToScreenXForm.xform(temporaryPoint, nextPoint);
                  
         // find the wind barbs at this pressure
         if (i >= windUs.length || i >= windVs.length) {
            // Stops at the first level beyond either wind array, so no later level is examined.
            break;
         }
         // -9999.0 marks missing data
         if ((Double.isNaN(windUs[i]) || (windUs[i] == -9999.0)) ||
             (Double.isNaN(windVs[i]) || (windVs[i] == -9999.0)))
         {
            continue;
         }
         
         // draw a barb at the location
         // the barb renderer wants a point of interest.  create one
         WindPOI windBarb = new WindPOI();
         // The point of interest takes the sounding's latitude and longitude, and the wind
         // components are narrowed to float.
         windBarb.setLocation(soundingToRender.getLocation().getLatitude(),
                              soundingToRender.getLocation().getLongitude());
         windBarb.setUCompAndVComp((float)windUs[i], (float)windVs[i]);
         
         try {
            // The barb is anchored at the staff's x and the level's screen y, and the rectangle is
            // passed through unchanged.
            _barbRenderer.render(view, windBarb, false, new Point((int)staffX, (int)nextPoint.y),
                                 rect, g2d);
         }
         catch (Exception e) {
            // A failure in the barb renderer drops only that level's barb, and the loop goes on.
            continue;
         }  
      }
     
      // label the sounding
      FontMetrics fm = g2d.getFontMetrics();
      // Ascent of the font set on the graphics at this point, before _labelFont is applied; it is
      // the x offset for both the rotation pivot and the text origin.
      int horizOffset = fm.getAscent();
      if (rect != null)
      {
/**
 * Draw the label vertically along the left edge of the rectangle.  This means
 * we have to rotate the graphics, draw the label, then set the graphics back to what it was before
 * we started
 */      
      AffineTransform saveXform, xform, rotation;
      saveXform = g2d.getTransform();
      xform = g2d.getTransform();
      rotation = new AffineTransform();
      rotation.concatenate(xform);
      // Rotating -90 degrees about the text origin (rect.x + ascent, bottom of rect) turns the
      // baseline so the text runs upward from the lower-left corner.
      rotation.rotate(Math.toRadians(-90.0), rect.x + horizOffset, rect.y + rect.height);
      g2d.setTransform(rotation);

      g2d.setColor(color);
      g2d.setFont(_labelFont);
      g2d.drawString(soundingToRender.getLocation().getRefLabel(),
                     rect.x + horizOffset, rect.y + rect.height);
 
      // Restoring the saved transform keeps later drawing on the same graphics unrotated.
      g2d.setTransform(saveXform);
      }

   }
      
}
