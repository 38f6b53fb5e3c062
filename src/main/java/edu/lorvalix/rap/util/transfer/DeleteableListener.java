/*
 * Callback interface whose single method receives a DeleteableEvent.
 */
package edu.lorvalix.rap.util.transfer;

/**
 * @see Deleteable
 */
public interface DeleteableListener {

	public void objectDeleted(DeleteableEvent evt);
}
