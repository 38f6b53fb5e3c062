package edu.lorvalix.rap.jade.view.tool.aoiMgr;

import edu.lorvalix.rap.jade.xform.AreaOfInterest;

import java.util.List;

public interface IAreaOfInterestDAO {

	/**
	 * This names the child element of the manager's saved element. Its "id" attribute is the key
	 * used to look up the DAO in the bucket.
	 */
	public static final String AREA_OF_INTEREST_DAO_ELEMENT =
		"AreaOfInterestDAO";
	
	/**
	 * Adds an AreaOfInterest to the list 
	 * @param aoi The AreaOfInterest to be added
	 */
	public void addAOI( AreaOfInterest aoi );

	/**
	 * Removes the AOI with the given name.
	 * @param aoiName
	 */
	public boolean removeAOI( String aoiName );
	
	/**
	 * Sets the default AOI for the manager's associated 
	 * DataLayerContainerView
	 * @param aoiName The name of the AOI to be set as
	 * the default AOI
	 */
	public boolean setDefaultAOI( String aoiName );

	/**
	 * Replaces the stored AOI list.
	 * @param aoiList
	 */
	public boolean setAOIList( List aoiList );


	/**
	 * Fetches all the available AreaOfInterests
	 * @return the list of AreaOfInterest objects
	 */
	public List getAOIList();

}
