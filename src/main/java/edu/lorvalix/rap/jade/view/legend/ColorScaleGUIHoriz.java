package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Horizontal color scale GUI.
 *
 */
public class ColorScaleGUIHoriz extends ColorScaleGUI implements 
	ColorScaleListener, JadeXMLizable {
	
	/** 
	 * Construct a horizontal color scale component without a color scale.
	 */
	public ColorScaleGUIHoriz () {
		// Passes only a single value to the base class; no color scale is attached.
		super(100);
	}

	/** 
	 * Construct a horizontal color scale component without a color scale,
	 * using the given width.
	 */
	public ColorScaleGUIHoriz (int width) {
		super(null, width);
	}

	/**
	 * Construct a horizontal color scale component.
	 *
	 * <p>The font colors are specified so different parts
	 * of the text can match up with different parts of the color
	 * scale if multiple color scales are drawn.
	 */
    public ColorScaleGUIHoriz (ColorScale colorScale, int height,
                    int width,
                    Font labelFont, Color labelColor,
                    Font subLabelFont, Color subLabelColor,
                    Font titleFont, Color titleColor) {
        // This overload takes height before width, unlike the three-argument constructor, which
        // takes width then height.
        super(colorScale, height, width, labelFont, labelColor,
                subLabelFont, subLabelColor,
                titleFont, titleColor);
    }
    
    /**
     * Construct a horizontal color scale component with the specified width.
     */
    public ColorScaleGUIHoriz (ColorScale colorScale, int width) {
    	super(colorScale, width);
    }

    /**
     * Construct a horizontal color scale component with the specified width
     * and height.
     */
    public ColorScaleGUIHoriz (ColorScale colorScale, int width, int height) {
    	super (colorScale, width, height);
    }

    /**
     * Overridden JPanel method. If the image buffer does not exist or its
     * dimensions differ from the object's current width and height, a new
     * image buffer is created; then the image buffer is drawn.
     */
	@Override
	public void paintComponent (Graphics g) {
        super.paintComponent (g);

        Image myImageBuffer = getImageBuffer ();
        
        // Rebuild whenever the component has been resized, so the buffer always matches the
        // on-screen size before it is drawn.
        if (myImageBuffer == null ||
            myImageBuffer.getWidth (null) != getWidth () || 
            myImageBuffer.getHeight (null) != getHeight ()) {
        	
        	createBuffer ();
        	myImageBuffer = getImageBuffer ();
        }
        
        g.drawImage (myImageBuffer, 0, 0, null);
	}

	/**
	 * Creates the image buffer for the horizontal color scale.
	 */
	@Override
	public void createBuffer () {
        Dimension size = getSize ();

        // Only a fully unsized component falls back to the preferred size. BufferedImage rejects a
        // zero width or height.
        if (size.width == 0 && size.height == 0) {
            size = getPreferredSize ();
        }
        
        Image myImageBuffer = 
            new BufferedImage (size.width, size.height,
            				   BufferedImage.TYPE_INT_ARGB);
        
        setImageBuffer (myImageBuffer);
        
        // With no settings, or a null first entry, the buffer stays a blank transparent image.
        if (myImageBuffer == null || getColorScaleSettings().isEmpty () || 
        		getColorScaleSettings().get(0) == null) {
            return;
        }

        // Each scale's share of the width is proportional to its number of paints.
        int totalNumColors = 0;
        for (ColorScaleSettings colorScaleSettings : getColorScaleSettings()) {
        	totalNumColors += colorScaleSettings._colorScale.getNumPaints();	
        }

        // Distribute the available horizontal space between all drawn color
        // scales.
        double pixelsPerColor = (double) 
            (size.width - 
             (getColorScaleSettings().size() - 1) * 
             getSpaceBetweenColorScales()) / totalNumColors;
        
        // Draw each color scale within its distributed space.
        int startX = 0;
        // Example: width 300, scales of 10 and 20 paints, spacing 10. This gives 290 / 30 = 9.67
        // pixels per color, widths 96 and 193, and starts at 0 and 106.
        for (int i = 0; i < getColorScaleSettings().size(); i++) {
            ColorScaleSettings curColorScaleSettings = 
            	getColorScaleSettings().get(i);

            // The cast truncates, so the drawn scales can end a pixel or two short of the right
            // edge.
            int colorScaleWidth = 
            	(int) (curColorScaleSettings._colorScale.getNumPaints() * 
            			pixelsPerColor);
            renderColorScale(curColorScaleSettings._colorScale, 
            				 curColorScaleSettings._drawLargeMinMax, 
            				 startX, colorScaleWidth);

            startX += (colorScaleWidth + getSpaceBetweenColorScales());
        }
    }
}
