/*
 * Callback a ZoomController sends after setZooms has updated its targets.
 */
package edu.lorvalix.rap.jade.controller;

public interface ZoomControllerListener  extends ControllerListener
{
	public void currentZoomChanged(ControllerEvent e);
}
