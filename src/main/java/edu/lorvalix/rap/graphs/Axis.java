package edu.lorvalix.rap.graphs;

/**
 * An interface defining an axis to use for laying out and the painting of
 * graphs.
 */
public interface Axis {
	/**
	 * The Orientation of an axis.
	 */
	public static enum Orientation {
		/**
		 * For X, getPreferredLength() and getMinimumLength() are widths. When its pixel bounds are
		 * null, Graph uses 0 as the start pixel and the component width as the end pixel.
		 */
		X,
		/**
		 * For Y, lengths are heights. When its pixel bounds are null, Graph uses the component
		 * height as the start pixel and 0 as the end pixel, so for a 300 pixel tall graph values
		 * run from 300 up to 0.
		 */
		Y
	}

	/**
	 * Returns the Object defining the start of the range of the axis.
	 * 
	 * @return the Object defining the start of the range of the axis.
	 */
	public abstract Number getStartValue();

	/**
	 * Returns the Object defining the end of the range of the axis.
	 * 
	 * @return the Object defining the end of the range of the axis.
	 */
	public abstract Number getEndValue();

	/**
	 * Returns the integer pixel offset where the graph intersects this axis.
	 * 
	 * @return the integer pixel offset where the graph intersects this axis.
	 */
	public abstract Integer getStartPixel();

	/**
	 * Returns the integer pixel offset where the graph no longer intersects this
	 * axis.
	 * 
	 * @return the integer pixel offset where the graph no longer intersects this
	 *         axis.
	 */
	public abstract Integer getEndPixel();

	/**
	 * Given an object representing a value on this axis, return the pixel offset
	 * which corresponds to that object.
	 * 
	 * @param n
	 *          the object to resolve to a pixel offset.
	 * 
	 * @return the pixel offset which corresponds to the Object passed in.
	 */
	public abstract Integer getPixelForValue(Number n);

	/**
	 * Returns the Object value representing the given pixel offset. The Object's
	 * getClass() will match the Object returned by getStartValue() and
	 * getEndValue().
	 * 
	 * @param pixel
	 *          the pixel offset which is to be resolved to an Object representing
	 *          this axis.
	 * 
	 * @return the Object representing the pixel offset given.
	 */
	public abstract Number getValueForPixel(int pixel);

	/**
	 * If non-null, this axis prefers to be laid out with this length value. For
	 * Orientation.X, this represents the preferred pixel width. For
	 * Orientation.Y, this represents the preferred pixel height.
	 * 
	 * @return the preferred length of the axis.
	 */
	public abstract Integer getPreferredLength();

	/**
	 * If non-null, this axis must be laid out with at least this length;
	 * otherwise the graphs drawn using this axis would be unreadable.
	 * 
	 * @return the minimum length of the axis.
	 */
	public abstract Integer getMinimumLength();

	/**
	 * A sub-interface of Axis which allows it to be changed visually by a user.
	 */
	public interface Editable {
		/**
		 * Sets the starting value of this axis.
		 * 
		 * @param o
		 *          the new starting value of this axis.
		 */
		public abstract void setStartValue(Number o);

		/**
		 * Sets the ending value of this axis.
		 * 
		 * @param o
		 *          the new ending value of this axis.
		 */
		public abstract void setEndValue(Number o);

		/**
		 * Assigned a new pixel value to be at the origin of the resolved values
		 * (the origin corresponds to what is returned by getStartValue()).
		 * 
		 * @param startPixel
		 *          the new pixel value to be at the starting value.
		 */
		public abstract void setStartPixel(int startPixel);

		/**
		 * Assigned a new pixel value to be at the end of the resolved values (the
		 * end value corresponds to what is returned by getEndValue()).
		 * 
		 * @param endPixel
		 *          the new pixel value to be at the ending value.
		 */
		public abstract void setEndPixel(int endPixel);
	}
}
