package edu.lorvalix.rap.graphics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A Component that draws an image provided by wrapping an {@link Image}.
 */
public class ImageCanvas extends Component {

    /**
     * Margin in pixels on every side of the image, included in the preferred size.
     */
    private static final int BORDER = 2;
    
    private Image _image = null;
    
    public ImageCanvas() 
    {
    }
    
    public ImageCanvas( Image image )
    {
        _image = image;
    }
    
    public void paint( Graphics g )
    {  
      // this tests the graphics object to see if it's PostScript
      // and then bails before the drawImage call
      String grfx_name = g.toString(); 
      // Detects PostScript output by the Graphics toString text and draws nothing for it.
      if( grfx_name.indexOf("PSGraphics") != -1 ) return;
  
      if( _image != null )
      {
          g.drawImage( _image, BORDER, BORDER, this );
      }
      
    }

    public void setImage(Image image )
    {
        _image = image;
    }
       
    public Dimension getPreferredSize()
    {
        int width = 0;
        int height = 0;
        
        if( _image != null ) 
        {
            // Image returns -1 while its size is still unknown, so the preferred size can come out
            // as 3 x 3 until loading finishes.
            width = _image.getWidth(this);
            height = _image.getHeight(this);
        }
        
        return( new Dimension( width+(2*BORDER), height+(2*BORDER) ) );
    }
    
    public Dimension getMinimumSize()
    {
        return(getPreferredSize());
    }    
}
