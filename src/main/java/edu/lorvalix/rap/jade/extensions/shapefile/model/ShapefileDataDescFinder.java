package edu.lorvalix.rap.jade.extensions.shapefile.model;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.transfer.CopySettings;

/**
 * Data descriptor finder for ShapefileDataDesc instances.
 *
 */
public class ShapefileDataDescFinder extends DataDescFinder {

	/**
	 * Creates a new ShapefileDataDescFinder instance 
	 */
	public ShapefileDataDescFinder() {

		// fake status
		this.getStatus().clear();
		// Status is reset to a single OK message tagged STATIC_DATA with empty texts. Nothing in
		// this class changes it afterwards.
		this.getStatus().addStatusMessage( 
			new StatusMessage(
				ResourcePool.STATIC_DATA, 
				"", 
				"",
				StatusCode.OK ));

	}

	/**
	 * Returns a copy of this shapefile data description finder.
	 *
	 * @param settings the copy settings
	 *
	 * @return the new copy
	 *
	 * @throws Exception on bad stuff.
	 */
	public Object copy( CopySettings settings ) throws Exception {
		return ( ShapefileDataDescFinder ) super.copy( settings );
	}

	/**
	 * Returns the class of data descriptor supported by this
	 * descriptor finder.
	 *
	 * @return the compatible data desc class
	 */
	protected Class getCompatibleDataDescClass() {
		// This finder handles only ShapefileDataDesc instances.
		return ShapefileDataDesc.class;
	}

}
