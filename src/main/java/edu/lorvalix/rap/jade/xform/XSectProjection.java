package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Element;

public class XSectProjection extends Projection
{
    /**
     * Range fields stay NaN until setProjParams runs, which only the four-value constructor,
     * resolveXMLObjectRefs and the copy constructor do.
     */
    private double _minX = Double.NaN;
    private double _minY = Double.NaN;
    private double _maxX = Double.NaN;
    private double _maxY = Double.NaN;
    private double _rangeX = Double.NaN;
    private double _rangeY = Double.NaN;

    public static final String MIN_X_ATTRIBUTE = "minX";
    public static final String MIN_Y_ATTRIBUTE = "minY";
    public static final String MAX_X_ATTRIBUTE = "maxX";
    public static final String MAX_Y_ATTRIBUTE = "maxY";

    public XSectProjection() {}

    /**
     * We use (minX,minY) and (maxX,maxY) to specify the geospatial
     * range of our vertical xSect axis.
     */
    public XSectProjection(double minX, double minY,
                           double maxX, double maxY)
    {
        setProjParams(minX, minY, maxX, maxY);
    }

    /**
     * Copy constructor for deep clones.
     */
    public XSectProjection(XSectProjection copy)
    {
            super(copy);
        _minX = copy._minX;
        _minY = copy._minY;
        _maxX = copy._maxX;
        _maxY = copy._maxY;
        _rangeX = copy._rangeX;
        // The ranges are copied, not recomputed, so the copy keeps the original's fields bit for
        // bit.
        _rangeY = copy._rangeY;
    }

    
    /**
     * Two XSectProjection objects are inverses if they are of type
     * XSectProjection, their origins are equal within tolerance, and
     * their inverted flags differ.
     *
     * @see edu.lorvalix.rap.jade.xform.Projection.isInverse
     */
    public  boolean isInverse(Xform o)
    {
        // val vs obj space types, isKindOf
        if(!(o instanceof XSectProjection))
        {
            return(false);
        }

        XSectProjection other = (XSectProjection)o;

        // Only origins and the inverted flag decide this; the min/max ranges are not compared.
        if((Math.abs(_originLon - other._originLon) > TINY_ANGLE))
        {
            return(false);
        }

        if((Math.abs(_originLat - other._originLat) > TINY_ANGLE))
        {
            return(false);
        }

        // Note that the logic is backwards to ensure that we have
        // symmetry in the defn of inverse.
        if(_isInverted == other._isInverted)
        {
            return(false);
        }

        return(true);
    }

    /**
     * An XSectProjection is linear - can be represented with a
     * homogenous matrix.
     */
    public boolean isLinear()
    {
        return true;
    }

        /**
     * From Xform.
     *
     * @param srcPt A Point2D.Double in whatever the source of the Xform is.
     *
     * @param dstPt A Point2D.Double in whatever the destination space of the Xform is.
     *              In practice, srcPt == dstPt might be true, but is not assumed by this method.
     *
     * @return A Point2D.Double containing the point that #srcPt transforms to.
     */
    protected Point2D.Double _project(Point2D.Double srcPt, Point2D.Double dstPt)
    {
        // When the range is unset, a new NaN point is returned and dstPt is left untouched.
        if(Double.isNaN(_minX) || Double.isNaN(_minY) ||
           Double.isNaN(_maxX) || Double.isNaN(_maxY))
        {
            // The range is not set yet, so the point can't be transformed.
            return new Point2D.Double(Double.NaN, Double.NaN);
        }

        // The range maps linearly onto 0..1. With minX 100 and maxX 300, x 200 gives 0.5. A zero
        // range gives infinity or NaN.
        dstPt.x = (srcPt.x - _minX)/_rangeX;
        dstPt.y = (srcPt.y - _minY)/_rangeY;

        return(dstPt);
    }

    /**
     * From Xform.
     *
     * @param srcPt A Point2D.Double in whatever the source of the Xform is.
     * @param dstPt A Point2D.Double in whatever the destination space of the Xform is.
     *              In practice, srcPt == dstPt might be true, but is not assumed by this method.
     * @return A Point2D.Double containing the point that #srcPt transforms to.
     */
    protected Point2D.Double _unproject(Point2D.Double srcPt, Point2D.Double dstPt)
    {
        dstPt.x = srcPt.x*_rangeX + _minX;
        dstPt.y = srcPt.y*_rangeY + _minY;
        return dstPt;
    }

    

    /**
     * Two XSectProjection objects are equal if they are of type
     * XSectProjection and their min and max X and Y values are equal.
     *
     * @see edu.lorvalix.rap.jade.xform.Projection.equals
     */
    public boolean equals(Object o)
    {
        if(o == this)
        {
            return(true);
        }

        // val vs obj space types, isKindOf
        if(!(o instanceof XSectProjection))
        {
            return(false);
        }

        XSectProjection other = (XSectProjection)o;

        // Comparing bit patterns makes NaN equal NaN, so two unset projections compare equal,
        // while 0.0 and -0.0 differ. The ranges are derived from these four values and so are not
        // compared.
        if(Double.doubleToLongBits(_minX) != Double.doubleToLongBits(other._minX))
        {
            return(false);
        }
        if(Double.doubleToLongBits(_minY) != Double.doubleToLongBits(other._minY))
        {
            return(false);
        }
        
        if(Double.doubleToLongBits(_maxX) != Double.doubleToLongBits(other._maxX))
        {
            return(false);
        }

        if(Double.doubleToLongBits(_maxY) != Double.doubleToLongBits(other._maxY))
        {
            return(false);
        }

        if(_isInverted != other._isInverted)
        {
            return(false);
        }

        return(true);
    }


    public int hashCode()
    {
        int result = 17;
        result = 37*result + super.hashCode();

        return(result);
    }

    /**
     * Return a copy of this projection.
     */
    public Object clone()
    {
        return new XSectProjection(this);
    }

    public String toString()
    {
        return new String("XSectProjection::: " + super.toString() + " Inverted: " + _isInverted);
    }

    /**
     * From XMLifiable
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        try {
            // A missing attribute and a non-numeric one both end in the same InvalidXMLException
            // listing all four names.
            setProjParams(JadeXMLUtils.getReqdAttribute(element, "minX").getDoubleValue(),
                          JadeXMLUtils.getReqdAttribute(element, "minY").getDoubleValue(),
                          JadeXMLUtils.getReqdAttribute(element, "maxX").getDoubleValue(),
                          JadeXMLUtils.getReqdAttribute(element, "maxY").getDoubleValue());
        } catch(Exception e) {
            throw new InvalidXMLException(XSectProjection.class.getName() +
                                              ": XML definition requires: " + MIN_X_ATTRIBUTE + ", " +
                                              MIN_Y_ATTRIBUTE + ", " + MAX_X_ATTRIBUTE + ", and " +
                                              MAX_Y_ATTRIBUTE + " to be specified!");
        }
    }

    /**
     * From XMLifiable. Write out an XSectProjection.  This is
     * the same as writing out a Projection, plus the min and max
     * X and Y attributes.
     */
    public Element toXML(Map bucket)
    {
        Element element = super.toXML(bucket);

        if(null == element)
        {
            return(null);
        }

        // Only min and max are written; the ranges are rebuilt from them by setProjParams on read.
        // Unset values are written as the text "NaN".
        element.setAttribute(MIN_X_ATTRIBUTE, Double.toString(_minX));
        element.setAttribute(MIN_Y_ATTRIBUTE, Double.toString(_minY));
        element.setAttribute(MAX_X_ATTRIBUTE, Double.toString(_maxX));
        element.setAttribute(MAX_Y_ATTRIBUTE, Double.toString(_maxY));       

        return(element);
    }


    private void setProjParams(double minX, double minY,
                               double maxX, double maxY)
    {
        try
        {
            _minX = minX;
            _maxX = maxX;
            _minY = minY;
            _maxY = maxY;

            // Ranges are signed: a max below its min gives a negative range, which reverses that
            // axis in _project.
            _rangeX = maxX - minX;
            _rangeY = maxY - minY;
        } catch(Exception e) {
            throw new IllegalArgumentException(XSectProjection.class.getName() +
                               ":setProjParams() requires valid min/max x and y!");
        }

        return;
    }


    /**
     * Unit test driver.
     */
    public static void main(String[] args)
    {
        Point2D.Double lonlat = new Point2D.Double(152.862,-27.6692);

        XSectProjection proj = new XSectProjection();
        proj.setOrigin(lonlat);
        proj.setSpan(new XformSpaceSpan(SpaceType.VIEW,SpaceType.WORLD));

        lonlat = new Point2D.Double();
        Point2D.Double xy = new Point2D.Double();

        lonlat.x = 153.0;
        lonlat.y = -26.0;
        xy = proj._project(lonlat, xy);
        System.err.println("    project: lonlat = " + lonlat);
        System.err.println("             xy = " + xy);

        lonlat = proj._unproject(xy, lonlat);
        System.err.println("    unproject: xy = " + xy);
        System.err.println("               lonlat = " + lonlat);

        return;
    }
}
