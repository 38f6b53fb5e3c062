package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Contains an affine transformation matrix and life-cycle methods.
 *
 */
public class AffineXform extends Xform {

    private static final Logger _log = Logger.getLogger(AffineXform.class.getName());
    
    /**
     * Starts as identity. concat and invert replace this object rather than changing it, so a
     * reference taken from getTransform before those calls keeps the old matrix.
     */
    private AffineTransform _tx = new AffineTransform();

    // Default values for source space and destination space are provided, with the assumption that they will be
    // updated using the accessors provided.
    private Point2D.Double _srcPt1 = new Point2D.Double();
    private Point2D.Double _srcPt2 = new Point2D.Double();
    private Point2D.Double _dstPt1 = new Point2D.Double();
    private Point2D.Double _dstPt2 = new Point2D.Double();

    /**
	 * Create an <code>AffineXform</code> set to identity and with points at the origin.
	 */
	public AffineXform() {
		setToIdentity();
	}

	/**
     * <p>Constructor that creates an instance of AffineXform consistent with the described scaling and
     * translation. It is assumed that there is no rotation and no skew.</p>
     *
     * <p>Each pair of points is assumed to indicate the same (or at least close) locations within two differently
     * scaled and positioned coordinate systems. The transform generated will translate and scale the first
     * coordinate system so that it's points best match those of the second coordinate system.</p>
     *
     * @param srcPoint1 A location within the first coordinate system.
     * @param srcPoint2 Another location within the first coordinate system.
     * @param dstPoint1 A location within the second coordinate system.
     * @param dstPoint2 Another location within the second coordinate system.
     */
    public AffineXform( Point2D.Double srcPoint1, Point2D.Double srcPoint2,
                        Point2D.Double dstPoint1, Point2D.Double dstPoint2
                       ) {
		// Order matters. Scaling is derived from the source points as mapped by the current
		// transform, which is identity here. Translation is then derived after the scaling is
		// applied. Example: src (0,0),(10,10) and dst (100,200),(120,220) give scale 2,2 and then
		// translation 100,200, so (10,10) maps to (120,220).
		setToIdentity();
        setSourcePoint1(srcPoint1);
        setSourcePoint2(srcPoint2);
        setDestinationPoint1(dstPoint1);
        setDestinationPoint2(dstPoint2);
        appendScaling();
        appendTranslation();
    }

    /**
     * Construct an AffineXform instance from an <code>AffineTransform</code> object.
     * @param tx An <code>AffineTransform</code> object from which to initialize new AffineXform.
     */
    public AffineXform(AffineTransform tx) {
		// Cloned so that later changes to the caller's transform do not reach this object.
		setTransform((AffineTransform) tx.clone());
    }

	/**
	 * AffineXform Copy constructor.
	 * @param copy The AffineXform for which this new AffineXform is to be a copy of.
	 */
	public AffineXform(AffineXform copy) {
		super(copy);

		// The span (through super), a cloned matrix and cloned reference points are copied, since
		// equals compares the points.
		setTransform((AffineTransform) copy.getTransform().clone());
		setSourcePoint1((Point2D.Double) copy._srcPt1.clone());
		setSourcePoint2((Point2D.Double) copy._srcPt2.clone());
		setDestinationPoint1((Point2D.Double) copy._dstPt1.clone());
		setDestinationPoint2((Point2D.Double) copy._dstPt2.clone());
	}

	/**
     * Set source location within coordinate system 1.
     * @param srcPoint1 The location within the first coordinate system.
     */
    public void setSourcePoint1 (Point2D.Double srcPoint1) {
        // Stores the caller's point, not a copy. Changing a point after construction does not
        // alter the transform, since only the constructor derives the matrix from the points.
        _srcPt1 = srcPoint1;
    }

    public void setSourcePoint2 (Point2D.Double srcPoint2) {
        _srcPt2 = srcPoint2;
    }

    public void setDestinationPoint1(Point2D.Double dstPoint1) {
        _dstPt1 = dstPoint1;
    }

    public void setDestinationPoint2(Point2D.Double dstPoint2) {
        _dstPt2 = dstPoint2;
    }

    private void setTransform(AffineTransform tx) {
        _tx = tx;
    }

    /**
     * Return the AffineTransform object contained by this AffineXform.
     * @return The AffineTransform object.
     */
    public AffineTransform getTransform() {
        return _tx;
    }

	/**
	 * Set the AffineTransform to identity.
	 */
	public void setToIdentity() {
		getTransform().setToIdentity();
	}

	/**
     * @inheritDoc Uses <code>AffineTransform.transform</code> method explicitly instead of <code>deltaTransform</code>.
	 */
	public Point2D.Double xform(Point2D.Double srcPt, Point2D.Double dstPt) {

		// AffineTransform.transform allocates a new Point2D.Double when dstPt is null and srcPt is
		// a Point2D.Double, so the cast holds in that case.
		return (Point2D.Double) getTransform().transform(srcPt, dstPt);
    }

    /**
     * @inheritDoc
     */
    public Point2D.Double unxform (Point2D.Double srcPt, Point2D.Double dstPt) {
        try {
			dstPt = (Point2D.Double) getTransform().inverseTransform(srcPt, dstPt);
        }
        catch (NoninvertibleTransformException e) {
            _log.log(RapLogLevel.DVLPR_WARNING,
					 "AffineXform.unxform - Could not transform source point "
					 + srcPt + ": " + e);
            // A singular matrix (determinant zero) gives null, so callers must check the result.
            dstPt = null;
        }
        return dstPt;
    }

	/**
	 * Attempt to invert this AffineXform.  If not successful, nothing will change.
	 */
	public void invert() {
		try {
			// createInverse throws before setTransform runs, so on failure neither the matrix nor
			// the span changes; on success both are inverted together.
			setTransform(getTransform().createInverse());
			_span.invert();
		} catch (NoninvertibleTransformException e) {
			_log.log(RapLogLevel.DVLPR_WARNING,
					 "AffineXform.invert - Could not invert: " + e);
		}
	}

	/**
	 * @inheritDoc
	 *
	 * Checks the span, then the transform itself.
	 */
	public boolean isInverse(Xform other) {

		if (!(other instanceof AffineXform))
			return false;

		AffineXform otherXform = (AffineXform) other;

		// Check that other Xform spaces are inverse of this Xform spaces
		try {
			// The span is cloned so that inverting it for the comparison leaves this xform's span
			// untouched.
			XformSpaceSpan invertedSpan = (XformSpaceSpan) getSpan().clone();
			invertedSpan.invert();
			// The non-short-circuit & always evaluates createInverse, so a non-invertible other
			// logs a warning and returns false even when the spans differ. AffineTransform.equals
			// compares matrix entries exactly, so rounding in the inverse can make a near inverse
			// compare unequal.
			if (!(otherXform.getSpan().equals(invertedSpan) &
				  otherXform.getTransform().createInverse().equals(getTransform()))
				)
			{
				return false;
			}
		}
		// Thrown if the other transform can not be inverted
		catch (NoninvertibleTransformException e) {
			_log.log(RapLogLevel.DVLPR_WARNING,
					 "AffineXform.isInverse - Could not invert submitted Xform: "
					 + e);
			return false;
		}

		// Test passed, so return true
		return true;
	}


	/**
	 * Is this AffineXform is equal to another Object.  AffineXform will only
	 * be equal to AffineXforms with the same AffineTransform and source and
	 * destination spaces.
	 * @return <code>true</code> if this <code>AffineXform</code> represents the same transform as the
	 * supplied Object.
	 */
	public boolean equals(Object o) {

		// Do equals in superclass.
		if (!super.equals(o))
			return false;

		// Check type
		if (!(o instanceof AffineXform))
			return false;
		AffineXform other = (AffineXform) o;

		// Check AffineXform parameters
		if (!_tx.equals(other._tx))
			return false;
		// Two xforms with the same matrix but built from different point pairs are unequal.
		if (!(_srcPt1.equals(other._srcPt1) &&
			  _srcPt2.equals(other._srcPt2) &&
			  _dstPt1.equals(other._dstPt1) &&
			  _dstPt2.equals(other._dstPt2))
			)
		{
			return false;
		}

		// Passed last test, so return true
		return true;
	}

	/**
	 * @inheritDoc
	 */
	public boolean isLinear() {
		return true;
	}

	/**
	 * Determine whether this <code>AffineXform</code> is the identity transformation, that is,
		no rotation, no scaling, no shearing, and no translation.
	 */
	public boolean isIdentity() {
		if (_tx == null)
			return false;
		return _tx.isIdentity();
	}

	/**
	 * Append the scaling that maps the source points onto the destination points.
	 */
	private void appendScaling() {

        // The source points are mapped through the current transform, so the scale is relative to
        // where they already land.
        Point2D.Double tfSrcPt1 = (Point2D.Double) getTransform().transform(_srcPt1, new Point2D.Double());
        Point2D.Double tfSrcPt2 = (Point2D.Double) getTransform().transform(_srcPt2, new Point2D.Double());

        // Example: dst x from 100 to 120 over transformed src x from 0 to 10 gives xScale 2.
        // Source points that share an x or a y divide by zero here.
        double xScale = (_dstPt2.x - _dstPt1.x) / (tfSrcPt2.x - tfSrcPt1.x);
        double yScale = (_dstPt2.y - _dstPt1.y) / (tfSrcPt2.y - tfSrcPt1.y);
		
		// A zero scale, which comes from destination points sharing an x or a y, would make the
		// matrix singular, and an infinite or NaN scale would corrupt it, so no scaling is added.
		if (xScale != 0 && yScale != 0
			&& !Double.isInfinite(xScale) && !Double.isNaN(xScale)
			&& !Double.isInfinite(yScale) && !Double.isNaN(yScale)) {
			if (xScale == 1 && yScale == 1)
				return;
			AffineTransform scaleTf = AffineTransform.getScaleInstance(xScale, yScale);
			concat(scaleTf);
		}
		else
			_log.log(RapLogLevel.METHOD_DETAIL,
					 "AffineXform.appendScaling: xScale and/or yScale is zero or not finite; "
					 + "no scaling will be appended.");
		
	}

	/**
	 * Append the translation that moves the first source point onto the first destination point.
	 */
	private void appendTranslation() {
        Point2D.Double tfSrcPt1 = (Point2D.Double) getTransform().transform(_srcPt1, new Point2D.Double());
        // Computed after appendScaling has changed the transform, so it moves the scaled first
        // source point onto the first destination point.
        double xTranslation = _dstPt1.x - tfSrcPt1.x;
        double yTranslation = _dstPt1.y - tfSrcPt1.y;
		
		if (xTranslation == 0 && yTranslation == 0)
			return;
		
		AffineTransform translationTf =
			AffineTransform.getTranslateInstance(xTranslation, yTranslation);
		concat(translationTf);
	}

	/**
	 * Append a rotation to this affine transformation, with the origin of the rotation set to zero, zero.
	 * @param theta The rotation angle measured in radians.
	 */
	public void appendRotation(double theta) {

        AffineTransform rotation = AffineTransform.getRotateInstance(theta);
		concat(rotation);
	}

	/**
	 * Concatenate a transformation with the current transformation.  Assumes that the
	 * appended tranform's output space matches this transform's input space.
	 * @param nextTx An AffineTransform object to concatenate with current transform.
	 */
    private void concat(AffineTransform nextTx)
    {
		// nextTx.concatenate(current) gives a matrix that applies the current transform first and
		// nextTx second. nextTx itself is modified, so callers pass a fresh or cloned instance.
		nextTx.concatenate(getTransform());
		setTransform(nextTx);
    }

	/**
	 * Concatenate an AffineXform to this one.  The <code>srcSpaceType</code> of
	 * this AffineXform will be used for concatenated transform, while the
	 * <code>dstSpaceType</code> of nextXform will be used.
	 */
    public void concat(AffineXform nextXform)
	{
        concat((AffineTransform) nextXform.getTransform().clone());
        // The span keeps this xform's source space type and takes the destination space type from
        // nextXform.
        XformSpaceSpan newSpan = getSpan();
        newSpan.setDstSpaceType(nextXform.getDstSpaceType());
        setSpan(newSpan);
    }

	/**
	 * @return A String identifying the type of AffineXform.
	 */
	public String toString() {
		return "AffineXform: " + super.toString() +
			", AffineTransform=" + getTransform();
	}

	/**
	 * @return new AffineXform that is a copy of this AffineXform.
	 */
	public Object clone() {

		return new AffineXform(this);
	}
	
	/**
	 * @inheritDoc
	 */
	public void initFromXML(Element element, Map bucket)
		throws Exception {
		super.initFromXML(element, bucket);
	}

}
