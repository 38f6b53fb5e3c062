package edu.lorvalix.rap.util.geo;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * This class models a Geographic polygon given by its four corner points
 * in longitude and latitude on the Earth.
 */
public class LonLatPoly implements Serializable
{
    /**
     * Corners hold longitude in x and latitude in y. Getters return the stored points themselves,
     * while setters store clones.
     */
    protected Point2D.Double _worldLL, _worldUL, _worldUR, _worldLR;
    protected boolean _isRectangular = false;
    private static final Logger _log =
        Logger.getLogger(LonLatPoly.class.getName());

    /**
     * No-arg constructor for serialization.
     */
    public LonLatPoly()
    {
    }
    
    /**
     * Copy constructor.
     */
    public LonLatPoly(LonLatPoly orig) {
        // Cloning each corner means the copy shares no point with orig. Every corner of orig must
        // be non-null. The rectangular flag is copied too.
        _worldLL = (Point2D.Double) orig._worldLL.clone();
        _worldUL = (Point2D.Double) orig._worldUL.clone();
        _worldUR = (Point2D.Double) orig._worldUR.clone();
        _worldLR = (Point2D.Double) orig._worldLR.clone();
        _isRectangular = orig._isRectangular;
    }

    public Point2D.Double getWorldLL() {
        return _worldLL;
    }

    public void setWorldLL(Point2D.Double ll) {
        // A null argument throws NullPointerException at the clone.
        _worldLL = (Point2D.Double) ll.clone();
    }

    public Point2D.Double getWorldUL() {
        return _worldUL;
    }

    public void setWorldUL(Point2D.Double ul) {
        if (ul == null) 
            _log.severe("Cannot setWorldUL to null");
        _worldUL = (Point2D.Double) ul.clone();
    }

    public Point2D.Double getWorldUR() {
        return _worldUR;
    }

    public void setWorldUR(Point2D.Double ur) {
        _worldUR = (Point2D.Double) ur.clone();
    }

    public Point2D.Double getWorldLR() {
        return _worldLR;
    }

    public void setWorldLR(Point2D.Double lr) {
        _worldLR = (Point2D.Double) lr.clone();
    }

    public boolean getIsRectangular() {
        return _isRectangular;
    }

    public void setIsRectangular(boolean is) {
        _isRectangular = is;
    }

    /**
     * Each corner prints latitude and then longitude, and all four corners must be set.
     */
    public String toString() {
        return "\nLonLatPolygon:\n" +
	    _worldUL.getY() + ", " + _worldUL.getX() + "\t\t\t\t" + 
	    _worldUR.getY() + ", " + _worldUR.getX() + "\n" + 
	    _worldLL.getY() + ", " + _worldLL.getX() + "\t\t\t\t" + 
	    _worldLR.getY() + ", " + _worldLR.getX();
    }
}
