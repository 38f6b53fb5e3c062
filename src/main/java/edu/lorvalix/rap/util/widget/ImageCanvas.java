package edu.lorvalix.rap.util.widget;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * ImageCanvas is the component used to draw an Image. PleaseWait can also be displayed.
 * 
 */
class ImageCanvas extends Canvas
{
    private boolean showPleaseWait = false;
    private String pleaseWaitText;
    private Image image;
    
    public ImageCanvas(Image image)
    {
        this.image = image;        
    }
    
    /**
     * Takes effect on the next paint; the caller must request a repaint.
     */
    public void setPleaseWait(boolean showPleaseWait, String pleaseWaitText)
    {
        this.showPleaseWait = showPleaseWait;
        this.pleaseWaitText = pleaseWaitText;
    }

    public void paint(Graphics g)
    {
        if (g == null)
        {
            return;
        }
            
        // Without an image nothing is drawn, including the message.
        if (image == null)
        {
        	return;
        }
        
        g.drawImage(image, 0, 0, this);
        
        if (showPleaseWait)
        {
            // Try to keep it from being too darn big.
            Font pleaseWaitFont = null;
            FontMetrics fontMetrics = null;
            int width = getWidth();
            int height = getHeight();
            int boxWidth = Integer.MAX_VALUE;
            int boxHeight = Integer.MAX_VALUE;

            // Starting at 51 means the first size tried is 50. It then drops one point at a time
            // until the box fits in 80% of the width and the full height, or size 1 is reached;
            // for example, a 500-pixel-wide canvas allows a box up to 400 pixels wide.
            int fontSize = 51;

            do
            {
                fontSize--;
                pleaseWaitFont = new Font("Monospaced", Font.PLAIN, fontSize);
                fontMetrics = g.getFontMetrics(pleaseWaitFont);
    
                // Rectangle drawn is a buffer of 10 pixels beyond immediate boundaries of the text
                // around the text
                boxWidth = 20 + fontMetrics.stringWidth(pleaseWaitText);
                boxHeight = 20 + fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();
            }
            while((fontSize > 1) && ((boxWidth > ((int)(width * 0.80))) || (boxHeight > height)));

            g.setColor(Color.white);

            // The box is centred on the canvas.
            g.fillRect((width / 2) - (boxWidth / 2), (height / 2) - (boxHeight / 2), boxWidth, boxHeight);

            g.setColor(Color.blue);
            g.setFont(pleaseWaitFont);
            
            // Upper left corner of text, 10 pixels from upper left corner of rectangle
            g.drawString(pleaseWaitText, ((width / 2) - (boxWidth / 2)) + 10, (height / 2) + 10);
        }
    }
}
