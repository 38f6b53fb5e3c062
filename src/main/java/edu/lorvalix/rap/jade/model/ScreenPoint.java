package edu.lorvalix.rap.jade.model;

import java.awt.Point;

/**
 * Extends the awt Point class to support display of points in screen
 * coordinates (pixels) and whether or not the point is on the actual
 * screen.
 * 
 */

public class ScreenPoint extends Point
{
    /**
     * New points count as off screen until setIsOnScreen(true). The pixel x and y are kept either
     * way.
     */
    private boolean _isOnScreen = false; // by default points are off screen
    
    /** Creates a new instance of ScreenPoint */
    public ScreenPoint()
    {
        super();
    }
    
    public ScreenPoint( int initx, int inity )
    {
        super( initx, inity );
    }

    public void setIsOnScreen( boolean is )
    {
	    _isOnScreen = is;
    }

    public boolean getIsOnScreen()
    {
	    return _isOnScreen;
    }
}
