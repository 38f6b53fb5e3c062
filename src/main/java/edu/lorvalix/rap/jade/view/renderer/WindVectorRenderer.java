/*
 * Draws one wind point of interest at its screen position, as a small circle or as a vector drawn
 * by DrawingUtils.plotVector. Color, scale, point size and line thickness are instance fields: the
 * constructor fills them with defaults, the setters change them, and copy carries them over to the
 * copy built by the superclass. render reads them on each call.
 */
package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

public class WindVectorRenderer extends POIRenderer
{
  private static final Logger _log = Logger.getLogger( WindVectorRenderer.class.getName() );

	public static final String WINDVECTORRENDERER_ELEMENT = "WindVectorRenderer";

	private static final Color DEFAULT_VECTOR_COLOR = Color.black;
	private static final int DEFAULT_VECTOR_SCALE = 25;
	private static final int DEFAULT_VECTOR_PT_SIZE = 4;
	private static final int DEFAULT_LINE_THICKENSS = 1;

	private Color _vectorColor;
	private int _vectorScale, _vectorPtSize, _lineThickness;
	
	public WindVectorRenderer ()
	{
		super ();
		_vectorColor = DEFAULT_VECTOR_COLOR;
		_vectorScale = DEFAULT_VECTOR_SCALE;
		_vectorPtSize = DEFAULT_VECTOR_PT_SIZE;
		_lineThickness = DEFAULT_LINE_THICKENSS;
		
	}

  public Object copy(CopySettings cs) throws Exception
  {
    // Color, point size, scale and line thickness are set on the copy made by the superclass.
    WindVectorRenderer copy = (WindVectorRenderer) super.copy(cs);
    copy.setVectorColor(getVectorColor());
    copy.setVectorPointSize(_vectorPtSize);
    copy.setVectorScale(_vectorScale);
    copy.setLineThickness(_lineThickness);
    
    return copy;
  }
	/**
	 * Get the vector color
	 * @return The vector color
	 */
	public Color getVectorColor ()
	{
		return _vectorColor;
	}
	
	
	public void render(DataLayerView view, Object objectToRender, boolean selected,
      Point screenPoint, Rectangle screenBounds, Graphics g)
      throws RendererException
  {
    // Any other object, null included, aborts rendering with a RendererException whose message
    // names the rejected class or "null".
    if ((objectToRender == null) || !(objectToRender instanceof WindPOI))
      throw new RendererException(
          "Can only render WindPOIs in WindVectorRenderer.render(). Cannot render "
              + (objectToRender == null ? "null" : objectToRender.getClass().getName()));

    WindPOI windPOI = (WindPOI) objectToRender;
    float windspd = windPOI.getSpeed();
   float winddir = windPOI.getDir();

    // render here
    g.setColor( _vectorColor );
    // The color set just above applies to both branches. Zero speed with direction exactly 180
    // draws a full 360-degree circle of radius 4 centred on the point; at (100, 50) its bounding
    // box runs from (96, 46) to (104, 54).
    if (windspd == 0.0f && winddir == 180.0f) {
	    int circleRadius = 4;
	    
	    g.drawArc (screenPoint.x - circleRadius, screenPoint.y - circleRadius,
	    		circleRadius*2, circleRadius*2, 0, 360);
    } else {
    	// Direction is passed before speed, followed by the current scale, point size and line
    	// thickness fields.
    	DrawingUtils.plotVector(winddir,windspd, g,screenPoint.x, screenPoint.y, 
    			_vectorScale, _vectorPtSize,_lineThickness);
    }
  }

	
	public void setVectorColor (Color color)
	{
		// A null color is ignored, so _vectorColor keeps its previous value and g.setColor in
		// render never receives null from here.
		if (color == null) return;
		_vectorColor = color;
	}
	
	/**
	 * No range check is made here or in the scale and thickness setters; the values go to
	 * plotVector unchanged.
	 */
	public void setVectorPointSize(int ptSize) {
		_vectorPtSize = ptSize;
	}
	
	public void setVectorScale (int scale) {
		_vectorScale = scale;
	}
	
  public void setLineThickness( int lineThickness )
  {
    _lineThickness = lineThickness;
  }

  public int getLineThickness()
  {
    return _lineThickness;
  }
  

	
}
