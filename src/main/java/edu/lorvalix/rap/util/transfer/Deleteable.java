package edu.lorvalix.rap.util.transfer;

/**
 * If a class implements this interface, it signals that an object of that
 * class may be deleted (i.e. dispose() should be called, or the equivalent
 * method, and its member variables set to null).
 */
public interface Deleteable {

	/** String key indicating whether the object is deleteable. */
	public final static String IS_DELETEABLE_ATTR = "isDeleteable";

	public boolean isDeleteable();

	/** May fail if object is not deleteable. */
	public void setDeleteable(boolean enable);

	/**
	 * Returns whether the object was deleted; the listeners registered below are told through
	 * objectDeleted().
	 */
	public boolean delete();


	// DeleteableEvent methods
	public void addDeleteableListener(DeleteableListener listener);

	/**
	 * @return true if the object being removed was not previously known as
	 *   an DeleteableListener to this object, or false otherwise.
	 */
	public boolean removeDeleteableListener(DeleteableListener listener);
}
