/*
 * Extends AOIManager so that changes to the in-memory AOI list kept by the view-space coordinator
 * are also written to an IAreaOfInterestDAO. The overrides run the base operation first and call
 * the DAO only if that succeeded; exceptions are logged and returned as false. The DAO is attached
 * during XML restore: resolveXMLObjectRefs reads its id from a child element, finds it in the
 * bucket, then loads the stored entries into the in-memory list. Until that has run, _aoiDAO is
 * null, so persistence needs a restored instance.
 */
package edu.lorvalix.rap.jade.view.tool.aoiMgr;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.VscUtil;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Provides persistence capabilities for AOIManager.
 * For persistence operations, a single IAreaOfInterestDAO must be
 * associated with the PersistingAOIManager.
 */
public class PersistingAOIManager extends AOIManager {

	/**
	 * Named after AOIManager, so messages from this class go to the same logger as the base class.
	 */
	private static final Logger _log =
	    Logger.getLogger(AOIManager.class.getName());
    
    /**
     * Set only in resolveXMLObjectRefs, from the object the bucket holds under the DAO element's
     * id.
     */
    private IAreaOfInterestDAO _aoiDAO = null;

	// --------------------------------------------------------------------------------
	// The following methods override methods in the base class.  These methods 
	// call through to the base class to make the operation for that class, then 
	// use the DAO to make the operation persistent.
	// --------------------------------------------------------------------------------

    @Override
    public boolean importAOIs( URL importURL ) {
        try {
            // The base import adds each area through addAOISpace, which dispatches to the override
            // below and so writes each area to the DAO as it goes.
            if( ! super.importAOIs( importURL ) ) {
            	return false;
            }
			// After a fully successful import, the stored list is replaced with the complete
			// in-memory list.
			return _aoiDAO.setAOIList( getUserAOIs());
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to import AOIs from URL: " + importURL,
                      t );
            return false;
        }

    }
    
    @Override
    public boolean addAOI( AreaOfInterest aoi ) {
        try {
			// The base method reports failure by returning false, not by throwing. So the DAO
			// write is skipped after a failed in-memory add.
			if( ! super.addAOI( aoi) ) { return false; }
			_aoiDAO.addAOI( aoi );
            return true;
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to add AOI: " + aoi.toXML(new HashMap()),
                      t );
            return false;
        }
    }

    @Override
    public boolean addAOISpace( OrientedLonLatArea poly ) {
        try {
			if( ! super.addAOISpace( poly) ) { return false; }
			// The DAO takes an AreaOfInterest, so the one the coordinator now holds is looked up
			// by the polygon's name.
			_aoiDAO.addAOI( getUserAOI(poly.getName()));
            return true;
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to add AOI: " + poly);
            return false;
        }
    }

    @Override
    public boolean addCurrentAOI( String currentAOIName ) {
        try {
			// The base method clones the current AOI and then calls addAOI, which dispatches to
			// the override above, so the DAO write happens there.
			return super.addCurrentAOI( currentAOIName );
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to add current AOI",
                      t );
            return false;
        }

    }

    @Override
    public boolean removeAOI( String aoiName ) {
        try {
            // The && means the DAO removal runs only when the in-memory removal returned true; a
            // false from the DAO still gives false, although the in-memory entry is already gone.
            return super.removeAOI( aoiName) && _aoiDAO.removeAOI( aoiName );
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to remove AOI",
                      t );
            return false;
        }
    }

    @Override
    public boolean setDefaultAOI( String aoiName ) {
        try {
            // Same order as removal: the DAO is updated only after the coordinator accepted the
            // new default.
            return super.setDefaultAOI( aoiName) && _aoiDAO.setDefaultAOI( aoiName );
        } catch( Throwable t ) {
            _log.log( RapLogLevel.WARNING,
                      "Unable to set default AOI",
                      t );
            return false;
        }
    }
    
	// --------------------------------------------------------------------------------
	// This method overrides the base class.  Space objects read from the
	// repository are converted to AreaOfInterest objects.
	// --------------------------------------------------------------------------------

	@Override
	public void resolveXMLObjectRefs(Element rootElement, Map bucket)
	throws Exception
	{
		// The base resolves the container view first; if that throws, the DAO is never attached.
		super.resolveXMLObjectRefs( rootElement, bucket );
		
		// The DAO is found through the id attribute of the AreaOfInterestDAO child element, and it
		// must already be registered in the bucket under that id.
		Element daoElement = rootElement.getChild( IAreaOfInterestDAO.AREA_OF_INTEREST_DAO_ELEMENT );
		String daoId = daoElement.getAttribute( "id" ).getValue();
		_aoiDAO = (IAreaOfInterestDAO)bucket.get( daoId );
		if( _aoiDAO == null ) {
			throw new InvalidXMLException( "PersistingAOIManager does not have an AreaOfInterestDAO available: " + getId() );		
		}

		// Stored entries may be Space or OrientedLonLatArea objects; any other type stops the
		// restore with InvalidXMLException, and entries already added stay in memory.
		List aoiList = _aoiDAO.getAOIList();
		Iterator i = aoiList.iterator();
		while( i.hasNext() ) {
			Object aoiObject = i.next();
			if( aoiObject instanceof Space ) {
				AreaOfInterest aoi = new AreaOfInterest();
				Space aoiSpace = (Space)aoiObject;
				// A Space is turned into an oriented polygon first, so both kinds end up as an
				// AreaOfInterest with a world polygon.
				OrientedLonLatArea convertedSpace =
					VscUtil.createOrientedAreaFromSpace( aoiSpace );
				aoi.setWorldPolygon( convertedSpace );
				// Calls the base addAOI rather than the override, so restoring does not write back
				// to the DAO the entries just read from it.
				super.addAOI( aoi );
			} else if( aoiObject instanceof OrientedLonLatArea ) {
				AreaOfInterest aoi = new AreaOfInterest();
				OrientedLonLatArea space = (OrientedLonLatArea)aoiObject;
				aoi.setWorldPolygon( space );
				super.addAOI( aoi );
			} else {
				throw new InvalidXMLException( "Unrecognized element type in PersistingAOIManager with id = " + getId() + ": " + aoiObject.getClass().getName() );		
			}
		}

	}
}
