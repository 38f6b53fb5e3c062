/*
 * Translates symprod style codes into Java2D join and cap constants, dash arrays and fill Paints,
 * which SymprodLineRenderer combines into a stroke and paint. A fill is one of four kinds:
 * nothing, the solid foreground color, a translucent copy of it, or a tiled stipple texture.
 * Stipple textures are recolored copies of ten random 10x10 masks built once when the class loads.
 * Unknown join and cap codes throw, and unknown line types fall back to solid.
 */
package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.Random;

/**
 * A set of helper functions for setting up Paint attributes for symprod
 * objects.
 *
 */
public class SymprodPaint
{
  /**
   * Masks for 10 to 100 percent in steps of 10, looked up at index percent/10 - 1. Because
   * drawStipple uses Random, patterns differ between runs but are shared by every fill within one
   * run.
   */
  private static BufferedImage[] STIPPLE_IMAGES = {
      drawStipple(10), drawStipple(20), drawStipple(30), drawStipple(40),
      drawStipple(50), drawStipple(60), drawStipple(70), drawStipple(80),
      drawStipple(90), drawStipple(100)
    };

  /**
   * Any join code other than these three throws a RuntimeException, which propagates out of
   * setLineAttributes.
   */
  public static int convertJoinType(int joinType)
  {
    switch (joinType)
    {
      case SymprodObject.JOINSTYLE_BEVEL:
        return BasicStroke.JOIN_BEVEL;
      case SymprodObject.JOINSTYLE_MITER:
        return BasicStroke.JOIN_MITER;
      case SymprodObject.JOINSTYLE_ROUND:
        return BasicStroke.JOIN_ROUND;
      default:
        throw new RuntimeException("Join type " + joinType + " not yet "
          + "supported");
    }
  }  // convertJoinType

  /**
   * Solid and unknown types return null, which setLineAttributes treats as a plain undashed
   * stroke. {10f} repeats 10 on and 10 off; the dot-dash array gives 2 on, 5 off, 10 on, 5 off.
   */
  public static float[] convertLineType(int lineType)
  {
    switch (lineType)
    {
      case SymprodObject.LINETYPE_SOLID:
        return null;
      case SymprodObject.LINETYPE_DASH:
        return new float[] { 10f };
      case SymprodObject.LINETYPE_DOT_DASH:
        return new float[] { 2f, 5f, 10f, 5f };
      default:
        return null;
    }
  }  // convertLineType

  /**
   * Projecting caps map to CAP_SQUARE; any unknown code throws.
   */
  public static int convertCapType(int capType)
  {
    switch (capType)
    {
      case SymprodObject.CAPSTYLE_BUTT:
        return BasicStroke.CAP_BUTT;
      case SymprodObject.CAPSTYLE_PROJECTING:
        return BasicStroke.CAP_SQUARE;
      case SymprodObject.CAPSTYLE_ROUND:
        return BasicStroke.CAP_ROUND;
      default:
        throw new RuntimeException("Cap style " + capType + " not yet "
          + "supported");
    }
  }  // convertCapType

  /**
   * Returns null for no fill, fgColor itself for solid, and a translucent copy for alpha codes.
   * Stipple codes 10 to 90 get a TexturePaint, so the 100 percent mask is never reached from here.
   * Unknown codes throw IllegalArgumentException.
   */
  public static Paint convertFillType(Color fgColor, int fillType)
  {
    BufferedImage stippleImage = null;

    Rectangle rect = null;
    switch (fillType)
    {
      case SymprodObject.FILL_NONE:  // no fill

        return null;
      case SymprodObject.FILL_STIPPLE10:   // fill10
        stippleImage = SymprodPaint.getStippleImage(10, fgColor);
        break;
      case SymprodObject.FILL_STIPPLE20:   // fill20
        stippleImage = SymprodPaint.getStippleImage(20, fgColor);
        break;
      case SymprodObject.FILL_STIPPLE30:   // fill30
        stippleImage = SymprodPaint.getStippleImage(30, fgColor);
        break;
      case SymprodObject.FILL_STIPPLE40:   // fill40
        stippleImage = SymprodPaint.getStippleImage(40, fgColor);
        break;
      case SymprodObject.FILL_STIPPLE50:   // fill50
        stippleImage = SymprodPaint.getStippleImage(50, fgColor);
        break;
      case SymprodObject.FILL_STIPPLE60:   // fill60
        stippleImage = SymprodPaint.getStippleImage(60, fgColor);
        break;
      case SymprodObject.FILL_STIPPLE70:   // fill70
        stippleImage = SymprodPaint.getStippleImage(70, fgColor);
        break;
      case SymprodObject.FILL_STIPPLE80:   // fill80
        stippleImage = SymprodPaint.getStippleImage(80, fgColor);
        break;
      case SymprodObject.FILL_STIPPLE90:  // fill90
        stippleImage = SymprodPaint.getStippleImage(90, fgColor);
        break;
      case SymprodObject.FILL_SOLID:  // fill solid
        return fgColor;
      case SymprodObject.FILL_ALPHA10:
      case SymprodObject.FILL_ALPHA20:
      case SymprodObject.FILL_ALPHA30:
      case SymprodObject.FILL_ALPHA40:
      case SymprodObject.FILL_ALPHA50:
      case SymprodObject.FILL_ALPHA60:
      case SymprodObject.FILL_ALPHA70:
      case SymprodObject.FILL_ALPHA80:
      case SymprodObject.FILL_ALPHA90:
        return getAlphaColor(fgColor, fillType);
      default:
        throw new IllegalArgumentException("Unknown fill type: " + fillType);
    }

    // The 10x10 anchor matches the image size, so the pattern tiles every 10 pixels without
    // scaling.
    rect = new Rectangle(0, 0, 10, 10);
    Paint stipplePaint = new TexturePaint(stippleImage, rect);

    return stipplePaint;
  }  // convertFillType

  /**
   * Recolors a cached mask by putting a one-pixel dot of the given color on a fresh transparent
   * 10x10 image wherever the mask is set. Percent 40 uses index 3; percent 5 gives index -1 and
   * throws ArrayIndexOutOfBoundsException.
   */
  public static BufferedImage getStippleImage(int percent, Color color)
  {
    BufferedImage image = new BufferedImage(
        10, 10, BufferedImage.TYPE_INT_ARGB);
    Graphics g = image.getGraphics();

    BufferedImage stippleImage = STIPPLE_IMAGES[percent/10 - 1];

    try
    {
      g.setColor(color);
      Raster r = stippleImage.getData();

      for (int x = 0; x < 10; x++)
      {
        for (int y = 0; y < 10; y++)
        {
          int [] pixel = r.getPixel(x, y, (int []) null);

          // Index 3 is the alpha band of the ARGB mask: drawn pixels are opaque black and
          // untouched ones stay fully transparent.
          if (pixel[3] != 0)
          {
            g.drawLine(x, y, x, y);
          }
        }
      }
    }
    finally
    {
      g.dispose();
    }

    return image;

  }  // getStippleImage

  /**
   * Each pixel is set independently with a chance of about percent in 100, so the exact count
   * varies from one mask to the next.
   */
  private static BufferedImage drawStipple(int percent)
  {
    int width = 10;
    int height = 10;
    BufferedImage image = new BufferedImage(
        width, height, BufferedImage.TYPE_INT_ARGB);

    if (! (percent >= 0 && percent <= 100))
    {
      throw new IllegalArgumentException("Percent must be between 0 and 100");
    }

    Graphics g = image.getGraphics();
    g.setColor(Color.BLACK);
    int imageSize = image.getHeight() * image.getWidth();
    Random random = new Random();

    try
    {
      for (int i = 0; i < imageSize; i++)
      {
        // The value lies in [0, 100), and the test uses <=, so 100 sets every pixel while 0 sets a
        // pixel only on an exact 0.0.
        double randPercent = random.nextDouble() * 100;

        if (randPercent <= percent)
        {
          // i runs from 0 to 99; i = 37 gives (3, 7), and each pixel is visited once because width
          // equals height.
          int x = i/width;
          int y = i%width;
          g.drawLine(x, y, x, y);
        }
      }  // Next i
    }
    finally
    {
      if (g != null)
      {
        g.dispose();
      }
    }

    return image;
  }  // drawStipple

  public static Color getAlphaColor(Color color, int fillType)
  {
    int percent;
    switch (fillType)
    {
      case SymprodObject.FILL_ALPHA10:
        percent = 10;
        break;
      case SymprodObject.FILL_ALPHA20:
        percent = 20;
        break;
      case SymprodObject.FILL_ALPHA30:
        percent = 30;
        break;
      case SymprodObject.FILL_ALPHA40:
        percent = 40;
        break;
      case SymprodObject.FILL_ALPHA50:
        percent = 50;
        break;
      case SymprodObject.FILL_ALPHA60:
        percent = 60;
        break;
      case SymprodObject.FILL_ALPHA70:
        percent = 70;
        break;
      case SymprodObject.FILL_ALPHA80:
        percent = 80;
        break;
      case SymprodObject.FILL_ALPHA90:
        percent = 90;
        break;
      default:

        // Any non-alpha fill type returns the color unchanged.
        return color;
    }

    // Alpha 30 gives 0.3 * 255 = 76.5, which rounds to 77; alpha 10 gives 25.5, which rounds to
    // 26.
    double alphaVal = ((double) percent/100.0) * 255;
    int alpha = (int) Math.round(alphaVal);
    Color newColor = new Color(color.getRed(), color.getGreen(),
                    color.getBlue(), alpha);

    return newColor;
  }  // getAlphaColor
}
