package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.Date;

/**
 * An interface for a data object having some temporal relationship
 */

public interface TemporalDataObject {

	/**
	 * Each object must return a Date reflecting its time or start time
	 * @return its time
	 */
	public Date getTime();
}
