package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/******************************************************************************
  Space models any generic rectangular region of space within a 2D coordinate
  system.
******************************************************************************/
public class Space extends JadeXMLizableImpl implements Cloneable {

    /**
     * The name of the xml element used to represent this class.
     */
    public static final String SPACE_ELEMENT = "Space";

    /**
     * The originX attribute.
     */
    public static final String ORIGINX_ATTR = "originX";

    /**
     * The originY attribute.
     */
    public static final String ORIGINY_ATTR = "originY";

    /**
     * The xExtent attribute.
     */
    public static final String XEXTENT_ATTR = "xExtent";

    /**
     * The yExtent attribute.
     */
    public static final String YEXTENT_ATTR = "yExtent";

    /**
     * The spaceType attribute.
     */
    public static final String SPACETYPE_ATTR = "spaceType";

    /**
     * The name attribute.
     */
    public static final String NAME_ATTR = "name";


    /**
     * Origin of the space in generic coordinates.
     */
    protected Point2D.Double _origin = new Point2D.Double(0.0,0.0);

    /**
     * Extent of the space in the "X" direction.
     */
    protected double _xExtent = 1.0;

    /**
     * Extent of the space in the "Y" direction.
     */
    protected double _yExtent = 1.0;

    /**
     * Incidates the SpaceType represented by this Space.
     */
    protected SpaceType _type = null;

    /**
     * The name of this Space.
     */
    protected String _name = "";

    /**
     * Constructs a Space with default coordinates
     */
    public Space() { }

    /**
     * Constructs a Space with the given type and default coordinates.
     *
     * @param type The SpaceType for this Space.
     */
    public Space(SpaceType type) {
        // Origin and extents keep their defaults: origin (0,0) and both extents 1.0.
        setType(type);
    }

    /**
     * Constructs a Space from another Space
     *
     * @param copy The other space.
     */
    public Space(final Space copy) {
        // The origin is cloned so the copy and the source never share one mutable point. The type
        // reference is shared, because SpaceType has only fixed constant instances.
        _origin = (Point2D.Double)copy._origin.clone();
        _xExtent = copy._xExtent;
        _yExtent = copy._yExtent;
        _type = copy._type;
        _name = copy._name;
    }

    /**
     * Constructs a Space with the given origin and extents
     *
     * @param origin Origin of the space
     * @param xExtent Extent of the space in the "X" direction
     * @param yExtent Extent of the space in the "Y" direction
     */
    public Space(Point2D.Double origin,double xExtent,double yExtent) {
        // This goes through the setters, so the caller's point is cloned rather than kept.
        setOrigin(origin);
        setXExtent(xExtent);
        setYExtent(yExtent);
    }

    /**
     * Returns the name of the xml element used to represent this class.
     *
     * @return The name of the xml element used to represent this class.
     */
    @Override
    public final String getXMLElementName() {
        return SPACE_ELEMENT;
    }

    /**
     * Returns the name of this Space
     *
     * @return The name of the Space
     */
    public String getName() {
        return _name;
    }

    /**
     * Sets the name of this Space
     *
     * @param name The new name
     */
    public void setName(String name) {
        // Null is stored as the empty string, so equals and hashCode can call methods on _name
        // without a null check.
        if (null == name) _name = "";
        else _name = name;
    }

    /**
     * Returns the origin point of the region of space represented by this
     * Space.
     *
     * @return The origin.
     */
    public Point2D.Double getOrigin() {
        // Returns a copy, so changing the returned point does not move this Space.
        return (Point2D.Double)_origin.clone();
    }

    /**
     * Sets the origin of the space region.
     *
     * @param origin The new origin.
     */
    public void setOrigin(final Point2D.Double origin) {
        // Stores a clone, so later changes to the caller's point do not move this Space. A null
        // origin throws NullPointerException.
        _origin = (Point2D.Double)origin.clone();
    }

    /**
     * Returns the extent of the space in the "X" direction.
     *
     * @return The extent of the space in the "X" direction.
     */
    public double getXExtent() {
        return _xExtent;
    }

    /**
     * Sets the extent of the space in the "X" direction.
     *
     * @param xExtent The new extent of the space in the "X" direction.
     */
    public void setXExtent(double xExtent) {
        _xExtent = xExtent;
    }

    /**
     * Returns the extent of the space in the "Y" direction.
     *
     * @return The extent of the space in the "Y" direction.
     */
    public double getYExtent() {
        return _yExtent;
    }

    /**
     * Sets the extent of the space in the "Y" direction.
     *
     * @param yExtent The new extent of the space in the "Y" direction.
     */
    public void setYExtent(double yExtent) {
        _yExtent = yExtent;
    }

    /**
     * Returns the SpaceType of this space.
     *
     * @return The SpaceType (SpaceType.WORLD, SpaceType.VIEW, etc.)
     */
    public SpaceType getType() {
        return _type;
    }

    /**
     * Marks this space with the given type.
     *
     * @param type the type to set.
     */
    public void setType(final SpaceType type) {
        _type = type;
    }

    /**
     * Sets the range of the X axis.
     *
     * @param xMin the min x.
     * @param xMax the max x.
     */
    public void setXRange(double xMin,double xMax) {
        // The order is not checked. xMin 2 and xMax 5 give origin.x 2 and extent 3, while xMin 5
        // and xMax 2 give extent -3.
        _origin.x = xMin;
        _xExtent = (xMax - xMin);
    }

    /**
     * Sets the range of the Y axis.
     *
     * @param yMin the min y.
     * @param yMax the max y.
     */
    public void setYRange(double yMin,double yMax) {
        // This works like setXRange for the Y axis and leaves the X values untouched.
        _origin.y = yMin;
        _yExtent = (yMax - yMin);
    }

    /**
     * Translates this spaces with the given deltas for x and y - the
     * width and height of the space remain the same.
     *
     * @param dX the delta for x.
     * @param dY the delta for y.
     */
    public void translate(double dX,double dY) {
        // Only the origin moves, and the extents stay unchanged.
        _origin.x += dX;
        _origin.y += dY;
    }

    /**
     * Resizes this space using the given new x and y dimensions.  The
     * fixed point is currently not used; the origin stays the same.
     *
     * @param newX the new x size.
     * @param newY the new y size.
     * @param fixedPoint the fixed point.
    */
    public void resize(double newX,double newY,String fixedPoint) {
        // fixedPoint is ignored and the origin stays put, so the space grows or shrinks away from
        // the origin.
        _xExtent = newX;
        _yExtent = newY;
    }

    /**
     * Resizes this space using the given new scale factor.
     *
     * @param scale thenew scale factor.
     */
    public void resize(Double scale) {
        // dX and dY are the total growth. Half of it is taken off the origin so the center stays
        // fixed. For example, origin.x 0, extent 10 and scale 2 give dX 10, origin.x -5 and extent
        // 20, with the center still at 5. A scale below 1 shrinks about the same center, and a
        // null scale throws NullPointerException.
        double dX = ((scale.doubleValue() * _xExtent) - _xExtent);
        double dY = ((scale.doubleValue() * _yExtent) - _yExtent);

        _origin.x -= dX / 2;
        _origin.y -= dY / 2;
        _xExtent += dX;
        _yExtent += dY;
    }

    /**
     * Returns an equivalent rectangle.
     *
     * @return the equivalent rectangle.
     */
    public Rectangle2D.Double getEquivalentRectangle() {
        // The origin becomes the rectangle's x,y and the extents its width and height. Name and
        // type are not carried over.
        Rectangle2D.Double theRect = new Rectangle2D.Double(
            getOrigin().getX(),
            getOrigin().getY(),
            getXExtent(),
            getYExtent()
        );
        return(theRect);
    }

    /**
     * Converts the given rectangle to a Space.
     *
     * @param theRect The rectangle to convert.
     * @return A Space representing the given rectangle.
     */
    public static Space convertRectangle(Rectangle2D.Double theRect) {
        // The result has the default empty name and a null type.
        Space theSpace = new Space();
        theSpace.setOrigin(new Point2D.Double(theRect.x,theRect.y));
        theSpace.setXExtent(theRect.width);
        theSpace.setYExtent(theRect.height);
        return(theSpace);
    }

    /**
     * Computes the max extent of this Space.
     *
     * @return the max extents (xMax,yMax)
     */
    public Point2D.Double getMaxExtent() {
        // The result is origin plus extents: origin (2,3) with extents 4 and 5 gives (6,8). A
        // negative extent puts this point below the origin.
        return(new Point2D.Double(
            getOrigin().getX() + getXExtent(),
            getOrigin().getY() + getYExtent()
        ));
    }

    /**
     * Returns true if this space contains the given x,y coordinates.
     *
     * @param x the x
     * @param y the y
     * @return true|false.
     */
    public boolean contains(double x,double y) {
        Point2D.Double origin = getOrigin();
        Point2D.Double maxExtent = getMaxExtent();

        // Both edges are inclusive, so for origin 0 and extent 10, x values of 0 and 10 are
        // inside. With a negative extent the max lies below the origin, so no point is contained.
        return (
            (origin.getX() <= x)&&(maxExtent.getX() >= x)
            &&(origin.getY() <= y)&&(maxExtent.getY() >= y)
        );
    }

    /**
     * Returns a clone of this object.
     *
     * @return A clone of this object.
     */
    @Override
    public Object clone() {
        // This uses the copy constructor rather than super.clone(), so the origin point is cloned
        // too.
        return new Space(this);
    }

    /**
     * Override of Object.equals
     *
     * @param o The object to compare to
     * @return True if the object has the same content as this object.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof Space)) { return false; }
        Space other = (Space)o;
        if (!_origin.equals(other._origin)) { return false; }
        // Extents are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ.
        if (Double.doubleToLongBits(_xExtent) !=
            Double.doubleToLongBits(other._xExtent)) { return false; }
        if (Double.doubleToLongBits(_yExtent) !=
            Double.doubleToLongBits(other._yExtent)) { return false; }
        // Identity is enough because SpaceType's constructor is private and only its static
        // constants exist.
        if (_type != other._type) { return false; }
        if (!_name.equals(other._name)) { return false; }
        return true;
    }

    /**
     * Override of Object.hashCode
     *
     * @return The hash code for the object
     */
    @Override
    public int hashCode() {
        // This mixes the six fields that equals compares, using multiplier 37. A null _type
        // contributes 0.
        int result = 17;
        long lval = Double.doubleToLongBits(_origin.getX());
        result = 37*result + (int)(lval ^ (lval >>> 32));
        lval = Double.doubleToLongBits(_origin.getY());
        result = 37*result + (int)(lval ^ (lval >>> 32));
        lval = Double.doubleToLongBits(_xExtent);
        result = 37*result + (int)(lval ^ (lval >>> 32));
        lval = Double.doubleToLongBits(_yExtent);
        result = 37*result + (int)(lval ^ (lval >>> 32));
        lval = (_type == null) ? 0 : _type.hashCode();
        result = 37*result+ (int)(lval ^ (lval >>> 32));
        lval = _name.hashCode();
        result = 37*result+ (int)(lval ^ (lval >>> 32));
        return result;
    }

    /**
     * resolveXMLObjectRefs
     *
     * @param element the element.
     * @param bucket the bukket.
     * @throws Exception if an error occurs.
     */
    @Override
    public void resolveXMLObjectRefs(final Element element,final Map bucket)
        throws Exception {
        // The superclass reads its own attributes before the Space ones.
        super.resolveXMLObjectRefs(element,bucket);

        // Get the origin
        Attribute originXAttr = JadeXMLUtils.getReqdAttribute(element,
            ORIGINX_ATTR);
        // A value that jdom cannot parse as a double makes getDoubleValue throw
        // DataConversionException.
        double originX = originXAttr.getDoubleValue();

        Attribute originYAttr = JadeXMLUtils.getReqdAttribute(element,
            ORIGINY_ATTR);
        double originY = originYAttr.getDoubleValue();

        // The origin is set only after both coordinates are read, so a failure on originY leaves
        // the old origin in place.
        setOrigin(new Point2D.Double(originX,originY));

        // Get the x-extent
        Attribute xExtAttr = JadeXMLUtils.getReqdAttribute(element,
            XEXTENT_ATTR);
        setXExtent(xExtAttr.getDoubleValue());

        // Get the y-extent
        Attribute yExtAttr = JadeXMLUtils.getReqdAttribute(element,
            YEXTENT_ATTR);
        setYExtent(yExtAttr.getDoubleValue());

        // Get the type
        Attribute spaceTypeAttr = JadeXMLUtils.getReqdAttribute(element,
            SPACETYPE_ATTR);

        // The lookup ignores case, so "world" and "WORLD" both match.
        SpaceType spaceType = SpaceType.getSpaceType(spaceTypeAttr.getValue());
        if (spaceType == null) {
            throw new InvalidXMLException("Invalid space type " +
                spaceTypeAttr.getValue() + " for the Space element whose id = "
                + getId());
        }
        setType(spaceType);

        // Get the name
        Attribute nameAttr = element.getAttribute(NAME_ATTR);
        // The name is optional. When it is absent, the current name is kept, which is empty by
        // default.
        if (nameAttr != null) {
            setName(nameAttr.getValue());
        }
    }

    /**
     * create a new element and set attributes.
     *
     * @param bucket JadeXMLBucket
     * @return Element corresponding to this SpaceObject.
     */
    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        // A null element from the superclass is passed on unchanged, and no attributes are
        // written.
        if (null == element) { return null; }

        // Double.toString gives text that parses back to the same double, so origin and extents
        // round-trip through resolveXMLObjectRefs.
        element.setAttribute(ORIGINX_ATTR,Double.toString(getOrigin().getX()));
        element.setAttribute(ORIGINY_ATTR,Double.toString(getOrigin().getY()));
        element.setAttribute(XEXTENT_ATTR,Double.toString(getXExtent()));
        element.setAttribute(YEXTENT_ATTR,Double.toString(getYExtent()));
        // The type is written in its canonical case. getType() must not be null here.
        element.setAttribute(SPACETYPE_ATTR,getType().getName());
        // The name is always written, even when empty.
        element.setAttribute(NAME_ATTR,getName());

        return element;
    }

    /**
     * toString
     *
     * @return The string representation of this class.
     */
    @Override
    public String toString() {
        // The name is left out of this text.
        return _type + ": origin: " + _origin + ", xExtent=" + _xExtent
            + ", yExtent=" + _yExtent;
    }

}
