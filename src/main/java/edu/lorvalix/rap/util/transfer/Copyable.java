package edu.lorvalix.rap.util.transfer;

/**
 * If a class implements this interface, it signals that an object of that
 * class may be copied to another object of that class.
 */
public interface Copyable {

	/** String key indicating whether the object is copyable. */
	public final static String IS_COPYABLE_ATTR = "isCopyable";

	/** String key used to indicate the original object of the copy */
	public final static String COPY_OF = "Copy of";

	/**
	 * Specifying how a thorough copy of Objects should be implemented is tricky,
	 * so we leave it to the implementing class.
	 * @param settings used during the copy operation
	 */
	public Object copy(CopySettings settings) throws Exception;

	/**
	 * Lets a caller test at run time whether copy() applies to this particular object.
	 */
	public boolean isCopyable();
}
