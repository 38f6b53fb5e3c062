package edu.lorvalix.rap.jade.view;

/**
 * An object that can have BufferListeners get notified when its buffered image changes.
 */
public interface BufferListenable
{

	/**
	 * Add a BufferListener.
	 * 
	 * @param bl BufferListener
	 */
	public void addBufferListener(BufferListener bl);

	/**
	 * Remove a BufferListener.
	 * 
	 * @param bl BufferListener
	 */
	public void removeBufferListener(BufferListener bl);

}
