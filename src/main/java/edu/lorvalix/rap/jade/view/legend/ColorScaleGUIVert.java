package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Vertical color scale GUI.
 *
 */

public class ColorScaleGUIVert extends ColorScaleGUI
                               implements ColorScaleListener,
                                          JadeXMLizable {
	
	/** 
	 * Construct a vertical color scale component without a color scale.
	 */
	public ColorScaleGUIVert () {
		super(100);
	}

	/** 
	 * Construct a vertical color scale component without a color scale,
	 * using the given length.
	 */
	public ColorScaleGUIVert (int height) {
		super(null, height);
	}

	/**
	 * Construct a vertical color scale component.
	 *
	 * <p>The font colors are specified so different parts
	 * of the text can match up with different parts of the color
	 * scale if multiple color scales are drawn.
	 */
    public ColorScaleGUIVert (ColorScale colorScale, int height,
                    int width,
                    Font labelFont, Color labelColor,
                    Font subLabelFont, Color subLabelColor,
                    Font titleFont, Color titleColor) {
        super(colorScale, height, width, labelFont, labelColor,
                subLabelFont, subLabelColor,
                titleFont, titleColor);
    }

    public ColorScaleGUIVert (ColorScale colorScale, int width) {
    	super(colorScale, width);
    }

    public ColorScaleGUIVert (ColorScale colorScale, int width, int height) {
    	super(colorScale, width, height);
    }

    /**
     * Overridden JPanel method. If the image buffer does not exist or its
     * dimensions do not match the object's swapped width and height, a new
     * image buffer is created. The image buffer is then drawn rotated by
     * 270 degrees.
     */
	@Override
	public void paintComponent (Graphics g) {
        super.paintComponent (g);

        Image myImageBuffer = getImageBuffer ();
        
        // The buffer is kept in horizontal layout: its width is the component's height and its
        // height is the component's width.
        if (myImageBuffer == null ||
            myImageBuffer.getWidth (null) != getHeight () || 
            myImageBuffer.getHeight (null) != getWidth ()) {
        	
        	createBuffer();
        	myImageBuffer = getImageBuffer ();
        }
        
        int myWidth = getHeight (); 
        int myHeight = getWidth ();

        // Translate the image so it lands in view after rotating it.
        AffineTransform affineTransform = new AffineTransform();
        // Combined with the rotation below, buffer point (x, y) lands at (y, myWidth - x).
        // Example: with a buffer 200 wide and 30 tall, (0, 0) goes to the bottom-left corner (0,
        // 200), and (200, 30) goes to (30, 0).
        affineTransform.setToTranslation (-(myWidth - myHeight), -myHeight);
        
        // Rotate the image about the given anchor point.
        affineTransform.rotate (Math.toRadians(270), myWidth, myHeight);

        // Draw the rotated image.
        Graphics2D g2d = (Graphics2D) g;
        g2d.drawImage (myImageBuffer, affineTransform, null);

        // Set the size to match the top-level object's dimensions.
        setSize (myHeight, myWidth);
        // myHeight and myWidth are already swapped, so this reapplies the current width and
        // height. The preferred size then follows that size.
        setPreferredSize (getSize ());
	}

	@Override
	public void createBuffer () {
        // Swapped so the scale is rendered horizontally and rotated when painted.
        Dimension size = new Dimension (getHeight(), getWidth ());

        if (size.width == 0 && size.height == 0) {
            size = getPreferredSize();
        }

        Image myImageBuffer = 
            new BufferedImage (size.width, size.height, 
            				   BufferedImage.TYPE_INT_ARGB);
        
        setImageBuffer(myImageBuffer);
        
        if (myImageBuffer == null || getColorScaleSettings().isEmpty () 
        		|| getColorScaleSettings().get(0) == null) {
            return;
        }

        // Distribute the available vertical space between all drawn color
        // scales.
        int colorScaleWidth = (size.width / getColorScaleSettings().size ());
        // Example: width 300, two scales, spacing 10. Each gets 150 - 5 = 145 pixels; the second
        // starts at 155. The spacing is halved with integer division.
        colorScaleWidth -= getSpaceBetweenColorScales() / 2;

        // Draw each color scale within its distributed space.
        int startX = 0;
        for (int i = 0; i < getColorScaleSettings().size(); i++) {
            ColorScaleSettings curColorScaleSettings = 
                getColorScaleSettings().get(i);

            // If this is the last color scale (assuming multiple color scales
            // are being drawn), the remaining space is used for the last color
            // scale. This is an attempt to deal with round-off error.
            if (i == getColorScaleSettings().size () - 1) {
                // The last scale takes whatever remains, so the scales reach the far edge even
                // when the division leaves a remainder.
                colorScaleWidth = size.width - startX;
            }

            // Render the color scale.
            renderColorScale(curColorScaleSettings._colorScale, 
            		curColorScaleSettings._drawLargeMinMax,
            		startX, colorScaleWidth);

            startX += colorScaleWidth + getSpaceBetweenColorScales();
        }

        setImageBuffer(myImageBuffer);
    }
}
