package edu.lorvalix.rap.jade.model.xsect;

import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;

/**
 * This is a Data Layer Container for XSectDataLayers.  It overrides the addDataLayer
 * method and sets the ModelSpaceCoordinator in the added DataLayer.
 * <p>Each added layer gets its own ModelSpaceCoordinator, all built with the same spaces.
 */
public class XSectDLContainer extends DLContainer {
 	
 	/**
 	 * Model-space Y extent, in meters of altitude.
 	 */
 	private static final double MAX_ALTITUDE = 57000.0;
	/**
	 * Model-space X extent, the number of columns along the path.
	 */
	private static final double NUM_COLUMNS = 500;
 
 	/**
 	 * Add the data layer to the container and provide it with a ModelSpaceCoordinator
 	 * @param dataLayer the layer to be added
 	 */
 	public void addDataLayer(DataLayer dataLayer) 
 	{
 		// The coordinator is set before the superclass adds the layer, so the layer already has
 		// its spaces when the container registers it.
 		setMSCOnDataLayer(dataLayer);
 		super.addDataLayer(dataLayer);
 	}
 	
 	/** sets the data layer's ModelSpaceCoordinator such that the altitude ranges from
 	 * 0 to 57000m (57km is approx. 35mi, which is about 190,000 ft.)
 	 * @param dataLayer
 	 */
 	protected void setMSCOnDataLayer(DataLayer dataLayer) 
 	{
 		ModelSpaceCoordinator msc = new ModelSpaceCoordinator();
 		Space worldSpace = new Space();
 		worldSpace.setType(SpaceType.WORLD);
 		worldSpace.setYExtent(1.0);
 		worldSpace.setXExtent(1.0);
 		Space modelSpace = new Space();
 		modelSpace.setType(SpaceType.MODEL);
 		modelSpace.setXExtent(NUM_COLUMNS);
 		modelSpace.setYExtent(MAX_ALTITUDE);
 		msc.setSpace(worldSpace, SpaceType.WORLD);
 		msc.setSpace(modelSpace, SpaceType.MODEL);
 		// Grid space uses the same Space object as model space. Grid and model coordinates
 		// therefore coincide, and a change to one changes the other.
 		msc.setSpace(modelSpace, SpaceType.GRID);
 		
 		dataLayer.setModelSpaceCoordinator(msc);
 	}
}
