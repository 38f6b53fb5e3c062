/*
 * Event sent when the application exits; its source is the exiting application.
 */
package edu.lorvalix.rap.jade.extensions.app;

import java.util.EventObject;

public class ApplicationExitEvent extends EventObject {

	public ApplicationExitEvent(Object source) {
		super(source);
	}

}
