package edu.lorvalix.rap.util.unit;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * <p>
 * An AffineConversion represents a linear mapping of units to another
 * set of units.  It is like Y = AX + B where A and B are constants.
 * AffineConversions can be concatenated as a short hand to avoid
 * successive conversions by other methods.  They are themselves concatenations
 * of a simple translation and simple scaling transformation. Less general
 * piecewise linear conversions is not supported.  The non-linear logarithmic
 * conversions are not found here.
 * </p>
 * <p>
 * The values for A and B are the multiplier and addend respectively in the
 * left equation above.  The same values apply for the corresponding
 * transformations in the current design.  An <code>AffineTransform</code>
 * object is defined for the multiplier and translation operations.
 * </p>
 * 
 * <p>
 * <i>Warning:</i> Affine transformation is now only for x-axis transforms because the AffineConversion object must
 * be fixed to map only 1-dimensional input (and output, for that matter).  If you want other dimension
 * values to do anything, just pass them through a forwarding data source to a different conversion.
 * </p>
 */
public class AffineConversion implements Conversion, Serializable {

	private static final Logger _log =
		Logger.getLogger(AffineConversion.class.getName());
  /**
   * Only the x row is used: scaleX holds the multiplier and translateX the addend; the y row stays
   * identity.
   */
  private AffineTransform _tx;
  /**
   * Cached inverse for unconvert(); each method here that replaces the transform also refreshes
   * it.
   */
  private AffineTransform _inverseTx = null;

	/**
	 * Default constructor
	 * Creates an identity transform (mapping everything to itself)
	 */
  public AffineConversion() {
  	_tx = new AffineTransform();
  	// Also fills the cached inverse.
  	setToIdentity();
  }

	/**
	 * Creates an AffineConversion object which is a translation and a scaling operation.
	 * @param multiplier m
	 * @param addend b
	 */
  public AffineConversion(double multiplier, double addend) {
  	// The matrix order is (m00, m10, m01, m11, m02, m12), giving x' = multiplier*x + addend: (1.8,
  	// 32) maps 100 to 212.
  	setTransform(
  		new AffineTransform(multiplier, 0, 0, 1.0, addend, 0));
  }

	/**
	 * @param copy object to be cloned (e.g. for multi-threading)
	 */
  public AffineConversion(AffineConversion copy) {
  	// Cloned so the two conversions never share a transform that concat() would mutate.
  	setTransform(
			(AffineTransform) copy.getTransform().clone());
  }

	/**
	 * Keeps the inverse transform in sync
	 * @param nextTx 
	 */
  private void concat(AffineTransform nextTx) {
    // concatenate() applies nextTx first: this 2x+1 with next 3x+4 becomes 2(3x+4)+1 = 6x+9.
    getTransform().concatenate(nextTx);
    setInverseTransform();
  }

	/**
	 * Reports the constant slope of the linear conversion: mx + b
	 * @return m     Slope of function
	 */
  public double getMultiplier() throws Exception {
    // AltitudeConversion overrides this to throw, hence the throws clause.
    return getTransform().getScaleX();
  }

	/**
	 * Reports the constant term (b) of the linear conversion: mx + b
	 * @return b
	 */
  public double getAddend() throws Exception {
    return getTransform().getTranslateX();
  }

	/**
	 * Chains a second AffineConversion to the current AffineConversion.
	 * It can modify the contents of this AffineConversion.
	 * @param nextConversion A second AffineConversion object to concatenate
	 * @throws ConversionException if <code>nextConversion</code>'s type is
	 * anything other than AffineConversion 
	 */
  public void concat(Conversion nextConversion) throws ConversionException {
  	if (!(nextConversion instanceof AffineConversion)) {
  		throw new ConversionException(
  			"Conversion to be concatenated is not an AffineConversion.");
  	}
    // The result applies nextConversion before this one; see concat(AffineTransform).
    concat((AffineTransform)
      ((AffineConversion) nextConversion).getTransform().clone());
  }

	/**
	 * Concatenates two affine conversions together by a multiplying query.
	 * <code>other</code> will be concatenated with the result placed in this
	 * object.
	 * @param other the second object to multiply in this object
	 * @throws ConversionException Both objects contain translation elements
	 */
  public void times(Conversion other) throws ConversionException {
  	if (!(other instanceof AffineConversion)) {
  		throw new ConversionException(
  			"Conversion to be multiplied is not an AffineConversion.");
  	}
  	AffineConversion otherConv = (AffineConversion) other;
  	double addend = getTransform().getTranslateX();
		double otherAddend = otherConv.getTransform().getTranslateX();
		if (addend != 0 && otherAddend != 0) {
			_log.log(RapLogLevel.DVLPR_WARNING,
				"AffineConversion.times - Cannot multiply two conversions " +
				"when each contains a translation");
			throw new ConversionException(
				"AffineConversion.times - Cannot multiply two conversions " +
				"when each contains a translation");
  	}
		// This conversion is a pure scale, so this(other(x)) scales other's addend by this
		// multiplier: 2x with 5x+3 gives 10x+6.
		if (addend == 0) {
			concat(otherConv);
		} else {
			// Otherwise other is applied after this, scaling this addend: 2x+3 times 5x gives
			// 10x+15.
			AffineConversion newConv = (AffineConversion) otherConv.clone();
			newConv.concat(this);
			// newConv is a local clone, so adopting its transform shares nothing with other.
			setTransform(newConv.getTransform());
		}
  }

	/**
	 * Adds a multiplication to this conversion.  This is a short cut
	 * function for multiplying this AffineConversion by another object.
	 * @param d The scalar factor to multiply the conversion with
	 */
  public void times(double d) throws ConversionException {
  	// Scales both terms, unlike scale(): (2x+3).times(5) gives 10x+15.
  	times(new AffineConversion(d, 0.0));
  }

	/**
	 * Concatenates two AffineConversions together by a dividing query.  The
	 * second object is inverted, and then multiplied with the first.
	 * @param other the second object to divide this one by (that is
	 * IntoTransform.dividedBy(dividedByTransform));
	 * @throws ConversionException The divisor (other) contains a translation
	 */
  public void dividedBy(Conversion other) throws ConversionException {
  	if (!(other instanceof AffineConversion)) {
  		throw new ConversionException(
  			"Conversion to be dividedBy is not an AffineConversion.");
  	}
  	AffineConversion otherConv = (AffineConversion) other;
  	if (otherConv.getTransform().getTranslateX() != 0) {
  		_log.log(RapLogLevel.DVLPR_WARNING,
				"AffineConversion.dividedBy - Cannot divide by a " +
				"conversion which contains a translation");
			throw new ConversionException(
				"AffineConversion.dividedBy - Cannot divide by a " +
				"conversion which contains a translation");
			}
  	// Inverting a clone leaves the caller's divisor unchanged; 5x inverts to 0.2x, so (10x+15)
  	// divided by 5x gives 2x+3.
  	AffineConversion otherClone = (AffineConversion) otherConv.clone();
  	otherClone.invert();
  	times(otherClone);
  }

	/**
	 * Adds a division to this conversion.  This is a short cut
	 * function for dividing this conversion with another object.
	 * @param d The scalar factor to divide the conversion with
	 */
  public void dividedBy(double d) throws ConversionException {
		// d = 0 has no inverse and ends in a ConversionException.
		dividedBy(new AffineConversion(d, 0.0));    
  }

	/**
	 * Concatenates two AffineConversions together by an adding query.
	 * @param other the second object to sum in this object 
	 * @throws ConversionException
	 */
  public void plus(Conversion other) throws ConversionException {
  	plusOrMinus(other, 1);
  }

	/**
	 * Adds a translation to the result of the AffineTransform.
	 * @param d The translation to add
	 */
  public void plus(double d) {
		translate(d);
	}

	/**
	 * Concatenates two AffineConversions together by a subtracting query.
	 * @param other The second transform to subtract this by
	 */
  public void minus(Conversion other) throws ConversionException {
  	plusOrMinus(other, -1);
  }

	/**
	 * Implements a subtraction of a translation (addend).
	 * @param d The constant value to subtract from the addend (b) for this
	 * 	<code>AffineTransform</code> function
	 */
  public void minus(double d) {
  	translate(-1.0 * d);    
  }
  
  /**
   * @param other a conversion object (must be AffineConversion)
   * @param inverter 1 for addition, -1 for subtraction 
   */
  private void plusOrMinus(Conversion other, int inverter)
  	throws ConversionException {
  	if (!(other instanceof AffineConversion)) {
  		throw new ConversionException(
  			"Conversion to be subtracted is not an AffineConversion.");
  	}
  	AffineConversion otherConv = (AffineConversion) other;
    // Terms add pairwise: (2x+3)+(5x+1) = 7x+4, and minus gives -3x+2.
    double newMultiplier =
      getTransform().getScaleX() + 
      inverter * otherConv.getTransform().getScaleX();
    double newAddend =
      getTransform().getTranslateX() + 
      inverter * otherConv.getTransform().getTranslateX();
    // A fresh transform, so one obtained earlier from getTransform() no longer tracks this object.
    setTransform(
      new AffineTransform(newMultiplier,
			0, 0, 1.0, newAddend, 0));
  }

	/**
	 * Convert a <code>double</code> in the input <code>Unit</code> to the
	 * output <code>Unit</code>.<br>
	 *
	 * @param value a single <code>double</code> that is in terms of the input
	 * <code>Unit</code> to be converted to the output <code>Unit</code>
	 * @return a single <code>double</code> representing the given value expressed
	 * in terms of the output <code>Unit</code>
	 */
  public double convert(double value) {
  	// Reads the matrix entries directly; with multiplier 1.8 and addend 32, 100 becomes 212.
  	return value * getTransform().getScaleX() + getTransform().getTranslateX();
  }

	/**
	 * Convert an array of <code>double</code>s in the input <code>Unit</code> to
	 * the output <code>Unit</code>.
	 * @param values an array of <code>double</code>s that is in terms of the
	 * input <code>Unit</code> to be converted to the output <code>Unit</code>
	 * @return an array of <code>double</code>s representing the given value 
	 * expressed in terms of the output <code>Unit</code>
	 */
  public double[] convert(double[] values) {
  	// Returns a new array; the input is left unchanged, and an empty array gives an empty result.
  	double[] ret = new double[values.length];
  	for (int i = 0; i < values.length; i++) {
  		ret[i] = convert(values[i]);
  	}
  	return ret;
  }

	/**
	 * <p>
	 * Reverse convert a <code>double</code> in the output <code>Unit</code>
	 * to the input <code>Unit</code>.<br>
	 * </p>
	 * @param value a single <code>double</code> that is in terms of the output
	 *  <code>Unit</code> to be reverse converted to the input <code>Unit</code>
	 * @return a single <code>double</code> representing the given value expressed
	 * in terms of the input <code>Unit</code>
	 */
  public double unconvert(double value) {
  	// Uses the cached inverse: with 1.8x+32, 212 becomes 100.
  	return value * getInverseTransform().getScaleX() +
  		getInverseTransform().getTranslateX();
  }

	/**
	 * <p>
	 * Reverse convert an array of <code>double</code>s in the output
	 * <code>Unit</code> to the input <code>Unit</code>.<br>
	 * </p>
	 * @param values an array of <code>double</code>s that is in terms of the
	 * output <code>Unit</code> to be reverse converted to the input
	 * <code>Unit</code>
	 * @return an array of <code>double</code>s representing the given value
	 * expressed in terms of the input <code>Unit</code>
	 */
  public double[] unconvert(double[] values) {
  	double[] ret = new double[values.length];
  	for (int i = 0; i < values.length; i++) {
  		ret[i] = unconvert(values[i]);
  	}
  	return ret;
  }


	// ------------ Transform Extraction Methods -------------------------------

	/**
	 * @return the inverse (using superclass method) of this affine transform
	 */
  public AffineTransform getInverseTransform() {
		// Computed on demand when nothing is cached yet.
		if (null == _inverseTx) {
			setInverseTransform();
		}
    return _inverseTx;
  }

	/**
	 * Returns the internal AffineTransform representing this object's
	 * transformational conversion of values.  Can be checked for Equality using
	 * <code>equals()</code>.
	 * @return the transform inside this <code>AffineConversion</code> object
	 * that handles the actual conversion of values.
	 */
  public AffineTransform getTransform() {
  	// Returns the live object, not a copy; changing it directly bypasses the cached inverse.
  	return _tx;
  }


	// ----------------- Information Methods ----------------------------------

	/**
	 * Replaces this conversion's transform with its inverse.
	 */
  public void invert() throws ConversionException {
  	try {
			// For example, 1.8x+32 becomes about 0.5556x - 17.78; a zero multiplier cannot be
			// inverted.
			setTransform(getTransform().createInverse());
		} catch (NoninvertibleTransformException e) {
			throw new ConversionException(e);
		}
		setInverseTransform();
  }

	/**
	 * Tests whether the inverse of the other conversion's transform equals
	 * this conversion's transform.
	 * @param other the Conversion object to test against this one
	 * @return true if it's an inverse
	 */
  public boolean isInverse(Conversion other) {
  	if (!(other instanceof AffineConversion)) {
  		return false;
  	}
		try {
			// AffineTransform.equals compares all six entries exactly, so rounding differences
			// give false.
			if (!((AffineConversion) other).
				getTransform().createInverse().equals(getTransform())) {
			return false;
			}
		} catch (NoninvertibleTransformException e) {
			_log.log(RapLogLevel.DVLPR_WARNING,
				"AffineConversion.isInverse - Could not invert " +
				"submitted AffineConversion: " + e);
			return false;
		}
    return true;
  }

	/**
	 * Returns true.
	 * @return whether the transformation is an affine one. (specifically,
	 * a translation and a scaling).
	 */
  public boolean isLinear() {
  	return true;
  }

  private void setInverseTransform() {
  	try {
			// A multiplier of 0 cannot be inverted; then only a warning is logged and the cache is
			// not replaced.
			_inverseTx = getTransform().createInverse();
  	} catch (NoninvertibleTransformException e) {
  		_log.log(RapLogLevel.WARNING,
				"AffineConversion.setInverseTransform - Could not invert: " +
  			e);
  	}
  }

 	public void setToIdentity() {
		// Resets in place, so holders of getTransform() see the change.
		getTransform().setToIdentity();
		setInverseTransform();
  }

	/**
	 * Sets this object to the values in the given tx.
	 */
	protected void setTransform(AffineTransform tx) {
  	// Stores the given object itself; callers in this class always pass a fresh or cloned
  	// transform.
  	_tx = tx;
  	setInverseTransform();
  }

	/**
	 * A short cut function for multiplying values by a scale factor.
	 * Essentially concatenates a scaling tx to this.
	 * @param value The scale factor applied to the multiplier
	 */
public void scale(double value) {
		// Scales only the multiplier and leaves the addend untouched: (2x+3).scale(5) gives 10x+3.
		concat(AffineTransform.getScaleInstance(value, 1.0));
  }

	/**
	 * A short cut to make it easy to add a value to the constant (b) in the
	 * conversion's linear expression.
	 * @param value Translation for the right side of the transform
	 */
  public void translate(double value) {
  	AffineTransform thisTf = getTransform();
  	setTransform(AffineTransform.getTranslateInstance(value, 0.0));
    // The translation is applied after the old transform: (2x+3).translate(4) gives 2x+7, while
    // the reverse order would give 2x+11.
    concat(thisTf);
  }

  public String toString() {
  	return "AffineConversion: AffineTransform=" +
			getTransform();
  }

  public Object clone() {
		// Independent copy through the copy constructor.
		return new AffineConversion(this);
  }
}
