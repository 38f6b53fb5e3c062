package edu.lorvalix.rap.jade.extensions.app;

import edu.lorvalix.rap.jade.appcore.JAM;

/** JadeApplication is an interface giving access to the JAM of a
 * JADE application.
 */
public interface JadeApplication {

	/**
	 * Gets the JAM associated with the current model.
	 * @return JAM
	 */
	public JAM getJAM();

}
