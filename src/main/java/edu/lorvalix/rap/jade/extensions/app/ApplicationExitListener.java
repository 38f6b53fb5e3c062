/*
 * Receives an ApplicationExitEvent when the application announces that it is exiting.
 */
package edu.lorvalix.rap.jade.extensions.app;

public interface ApplicationExitListener {

	public void applicationExited(ApplicationExitEvent event);
	
}
