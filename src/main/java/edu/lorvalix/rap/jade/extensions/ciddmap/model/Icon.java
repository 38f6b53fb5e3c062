/*
 * Holds one map icon: a shared shape definition, a lon/lat origin, and text. The renderer
 * transforms the origin to screen pixels and draws the shape and text relative to it.
 */
package edu.lorvalix.rap.jade.extensions.ciddmap.model;

import java.awt.geom.Point2D;

public class Icon {

	   private IconDef _def = null;
	   private Point2D.Double _origin = null;
	   /**
	    * Pixel offsets added to the origin's screen x and y when drawing the text.
	    */
	   private int _textX;
	   private int _textY;
	   private String _text;

	   public Icon( IconDef def , Point2D.Double origin, int textX , int textY , String text )
	   {
	      _def = def;
	      _origin = origin;
	      _textX = textX;
	      _textY = textY;
	      _text = text;
	   }
	   
	   public IconDef getIconDef() { return _def; }
	   public Point2D.Double getOrigin() { return _origin; }
	   public String getText() { return _text; }
	   public int getTextX() { return _textX; }
	   public int getTextY() { return _textY; }
}
