/*
 * Callbacks an XSectController sends when its current path or available paths change.
 */
package edu.lorvalix.rap.jade.controller;

public interface XSectControllerListener extends ControllerListener
{
	public void currentPathChanged(ControllerEvent e);
	public void availPathsChanged(ControllerEvent e);
}
