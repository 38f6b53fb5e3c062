package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.spdbFormats.symprod.LineObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Handles setting drawing attributes that are unique to symprod lines.
 * All classes that render lines and other similar objects should extend
 * this class.  All other cases should extend SymprodObjectRenderer.
 *
 */
public abstract class SymprodLineRenderer
extends SymprodObjectRenderer
{
  /**
   * Sets Graphics2D parameters for specialized line drawing, and sets the
   * Graphics2D color object to the foreground color.
   *
   * @param g2d
   * @param lineObject
   * @param fgColor
   */
  public void setLineAttributes(Graphics2D g2d, LineObject lineObject,
    Color fgColor)
  {
    // Unsupported join or cap codes throw RuntimeException here, before any graphics state is
    // changed.
    int join = SymprodPaint.convertJoinType(lineObject.getJoinStyle());
    int cap = SymprodPaint.convertCapType(lineObject.getCapStyle());
    float [] linePattern =
      SymprodPaint.convertLineType(lineObject.getLineType());

    g2d.setColor(fgColor);
    Paint fill = SymprodPaint.convertFillType(fgColor, lineObject.getFill());

    // setPaint replaces the color set just above. The fill paint is used only for closed, filled
    // lines whose fill converts to a non-null Paint.
    if (fill != null && lineObject.isClosed() && lineObject.isFilled())
    {
      g2d.setPaint(fill);
    }

    BasicStroke stroke;
    if (linePattern != null)
    {
      // Uses a miter limit of 10 and a dash phase of 0, with the dash pattern taken from
      // convertLineType.
      stroke = new BasicStroke(lineObject.getLineWidth(),
        cap, join, 10.0f, linePattern, 0.0f);
    }
    else
    {
      stroke = new BasicStroke(lineObject.getLineWidth(), cap, join);
    }

    g2d.setStroke(stroke);
  } // setLineAttributes
}
