package edu.lorvalix.rap.jade.view;

import java.awt.Component;

/**
 * User-supplied handler for buffer changed events.
 * The semantics of this interface are dependent partly
 * upon what object the listener is registered with.
 * Generally, a buffered image is a buffer created
 * by a Component to contain graphics and status
 * indicators.
 * 
 */
public interface BufferListener
{
	/**
	 * Callback informing the listener that a buffer was changed.
	 * 
	 * @param source Component source of the buffer event.
	 */
	public void bufferChanged(Component source);
}
