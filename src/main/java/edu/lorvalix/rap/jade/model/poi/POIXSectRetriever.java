package edu.lorvalix.rap.jade.model.poi;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.dataaccess.XSectPathProximityDataFilter;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.model.xsect.XSectRetriever;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * A retriever to take data which is on a point basis and retrieves it along a 
 * set cross section path.  Reduces data aka thins data down to those 
 * points which lie on the cross section path to avoid overloading client with
 * too much data.  This class should be subclassed to provide specific 
 * applications of thinning down POI data to lie along an XSectPath. 
 */
public abstract class POIXSectRetriever extends RetrieverImpl implements XSectRetriever
{
    private static final Logger _log = Logger.getLogger( POIXSectRetriever.class.getName() );
    
    /**
     * Constraint key to look for to determine the data layer that is 
     * the parent or source for POI data for this thinning retriever.
     */
    public static final String PARENT_DATA_LAYER_CONSTRAINT = "PARENT_DATA_LAYER_CONSTRAINT";
    
    /**
     * Does nothing; retrieve() takes its source POIs from the layer under
     * PARENT_DATA_LAYER_CONSTRAINT in each request instead.
     */
    public void setParentRetriever( Retriever parentRetriever )
    {
    }
    
    /**
     * Build a POIValueObject by getting POI's from the parent retriever and 
     * then thinning them down to those that lie along the given XSectPath,
     * given as a parameter of the request constraints.
     */
    public ValueObject retrieve( DataDesc desc, Map constraints ) 
        throws RetrieverException
    {
        // Cleared before any check, so status from a previous call never carries into this one.
        getStatus().clear();
        
        if( desc == null   )
        {
            RetrieverException retEx = 
                new RetrieverException( "DataDesc parameter in POIXSectRetrieverServerImpl.retrieve() is null .  Cannot retrieve data. ", desc, constraints );
            throw retEx;
        }
        
        if( !validateConstraints( constraints ) )
        {
            // A missing path means there is nothing to retrieve and yields null; a path of the
            // wrong type or a missing parent layer throws instead.
            if( constraints.get( "XSECT_PATH" ) == null )
            {
                return null;
            }
            RetrieverException retEx = 
                    new RetrieverException( "Could not retrieve poi data in POIXSectRetriever.retrieve() due to invalid retriever constraints.", desc, constraints );
            throw retEx;
        }
        
        XSectPath xsectPath = (XSectPath)constraints.get( "XSECT_PATH" );
        DataLayer parentDL = (DataLayer)constraints.get( PARENT_DATA_LAYER_CONSTRAINT );
        
        // The parent layer's value object must be a POIValueObject, or this cast throws
        // ClassCastException.
        POIValueObject poiVO = (POIValueObject)parentDL.getValueObject();
        if ( poiVO == null )
        {
            return null;
        }
        
        // Build the filter for the requested path
        DataFilter xsectPathFilter = new XSectPathProximityDataFilter( xsectPath, 50 );
        
        // Only POIs within 50 of the path, as measured by XSectPathProximityDataFilter, are passed
        // on, and the filter result is cast to a List.
        return makeValueObject( desc, (List)xsectPathFilter.filterData( poiVO.getValuesList() ) );
    }
    
    
    public void initFromXML( Element element, Map bucket ) throws Exception
    {
        super.initFromXML( element, bucket );
    }
    
    public Element toXML( Map bucket )
    {
        Element element = super.toXML( bucket );
        
        return element;
    }
    
    /**
     * Construct the value object to be returned, given the desc of the data 
     * catalog and the thinned down List of POI instances.
     */
    protected abstract ValueObject makeValueObject( DataDesc desc, List values );
    
    /**
     * Validate that the request parameters include the required ones.
     */
    protected boolean validateConstraints( Map constraints )
    {
        Object pathParam = constraints.get( "XSECT_PATH" );
        // The path must be an XSectPath; only then is the parent layer checked.
        if( ((pathParam != null) && (pathParam instanceof XSectPath)))
        {
            Object parentDL = constraints.get( PARENT_DATA_LAYER_CONSTRAINT );
            if( parentDL == null )
            {
                // A valid path without a parent layer is rejected without logging.
                return false;
            }
        }
        else
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "Invalid parameter " + "XSECT_PATH" + 
                      " in the constraints given to POIXSectRetriever.retrieve().  pathParam = " + pathParam );
            return false;
        }
        return true;
    }
    

}
