package edu.lorvalix.rap.jade.extensions.shapefile.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Date;
import java.util.Map;

/**
 * Retrieves data specified by a ShapefileDataDesc.
 *
 */
public class ShapefileRetriever extends RetrieverImpl {

	/**
	 * Creates a copy of a ShapefileRetriever instance.
	 *
	 * @param settings - the copy settings
	 *
	 * @return the copy
	 *
	 * @throws Exception if the copy cannot be made
	 */
	public Object copy(CopySettings settings) throws Exception {
		ShapefileRetriever copy = null;

		// A fresh instance is built from the runtime class name, so a subclass copies as itself.
		// Only a clone of the status is carried over.
		try {

			// get a (trivial) instance of this class
			copy = (ShapefileRetriever)
				JadeXMLUtils.getJadeXMLizable( this.getClass().getName() );

			// set the status
			copy.setStatus( (Status) this.getStatus().clone() );

			// A new JAM id is registered only when the settings set key_GenerateJamId.
			if ( settings != null &&
				 settings.isValueTrue( "key_GenerateJamId" ) ) {
				JadeXMLUtils.initInBucket( copy, this.getJAMId() );
			}	

			return copy;

		} catch ( Exception e ) {
			throw new TransferException(
				"ShapefileRetriever " + this.getId() + " could not be copied:\n" + e );
		}
	}

	/**
	 * Retrieves data given the ShapefileDataDesc param, wrapped in a
	 * ShapefileWrapper.
	 *
	 * @param d - the ShapefileDataDesc desired
	 * @param constraints - no constraints used
	 *
	 * @return a ShapefileWrapper for the requested data
	 *
	 * @throws RetrieverException if things go awry
	 */
	public ValueObject retrieve( final DataDesc d, final Map constraints )
		 throws RetrieverException {

		// Clear the status before we start
		getStatus().clear();



		// Sanity checks
		// If the descriptor is null or not the correct type, there's
		// nothing more we can do
		if ( d == null || ! (d instanceof ShapefileDataDesc)) { 
			// A null or wrongly typed descriptor fails here, before the try block, so the
			// NOT_LOADED status below is not set for it.
			throw new RetrieverException( "DataDesc was null or an unexpected type", 
				d, constraints );
		}

		try {
			// cast it to the type we expect
			ShapefileDataDesc dataDesc = (ShapefileDataDesc) d;
            // The wrapper's date is the time of this call.
            ShapefileWrapper shapefile = new ShapefileWrapper(new Date(), dataDesc);

			// If we've gotten to this point, the data has been successfully loaded.
			getStatus().clear();

			setDataLoadedStatus( shapefile );

			// Return the data
			return shapefile;

		} catch ( Throwable t )	{
			// Clear the status before we start
			getStatus().clear();

			// Note that we want to catch Throwables here so that
			// we load some data at all costs.  Any exception could
			// prevent other more legitimate, loadable data from being 
			// loaded
			getStatus().addStatusMessage( new StatusMessage( ResourcePool.NOT_LOADED,
															 "Unknown exception", 
															 t.getMessage(),
															 StatusCode.ERROR));
			// The status now holds exactly one ERROR message. The original Throwable travels as
			// the cause.
			throw new RetrieverException( 
				"Unexpected exception in ShapefileRetriever.retrieve", t, d, constraints );
		}      
	}
}
