package edu.lorvalix.rap.jade.model.profiler;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayer;
import edu.lorvalix.rap.jade.model.NamedLocationEvent;
import edu.lorvalix.rap.jade.model.NamedLocationListener;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * A type of data layer that gets data for wind profilers.  This data layer is different than most
 * other NamedLocationDataLayers because it has its own ValueObject class; there are multiple wind 
 * values for each profiler.
 */
public class ProfilerDataLayer extends DataLayer 
    implements NamedLocationDataLayer, NamedLocationListener
{
    private static final Logger _log = Logger.getLogger( ProfilerDataLayer.class.getName() );
    
    /**
     * Default display name of the layer.
     */
    public static final String DEFAULT_DISPLAY_NAME = "Profilers";
    
    public static final String REFERENCED_LOCATIONS_ELMT = "ReferencedLocations";
    public static final String REFERENCED_LOCATION_ELMT = "ReferencedLocation";
    
    /**
     * To be put into a DataLayer's constraints map (by the DataLayer); a List
     * of NamedLocations is the associated object.  The retriever for a ProfilerDataLayer 
     * will probably check for this constraint.
     */
    public static final String PROFILER_LOCATIONS_CONSTRAINT = "ORIGINS";

    /**
     * Every entry gets this layer registered as its listener when added; removal must unregister
     * it. Duplicates are not checked.
     */
    private List<NamedLocation> _profilerLocations = new ArrayList<NamedLocation>();

    /**
     * Should we be showing labels?
     */
    private boolean _isShowingLabels = true;
    
    /**
     * Basic no-args constructor.
     */
    public ProfilerDataLayer()
    {
        super();
        setDisplayName( DEFAULT_DISPLAY_NAME );
    }
    
    /**
     * Constructor with basic settings
     * @param isCopyable
     * @param isDeleteable 
     */
    public ProfilerDataLayer( boolean isCopyable, boolean isDeleteable )
    {
        // this() sets the default display name before the flags are applied.
        this();
        _isCopyable = isCopyable;
        setDeleteable( isDeleteable );
    }
    
    protected ProfilerDataLayer( ProfilerDataLayer other, CopySettings copySettings ) 
        throws Exception
    {
        super( other, copySettings );
        
        setShowingLabels( other.isShowingLabels() );
        // The list is copied, so adding or removing locations on either layer does not affect the
        // other; this layer listens to each copied location.
        _profilerLocations = new ArrayList<NamedLocation>( other._profilerLocations );
        for( NamedLocation loc : _profilerLocations )
        {
            loc.addNamedLocationListener( this );
        }
    }

    public Object copy( CopySettings copySettings ) throws Exception
    {
        DataLayer copy = null;
        try
        {
            copy = new ProfilerDataLayer( this, copySettings );
            // A JAM id is set up in the bucket only when the settings ask for it; null settings
            // skip this step.
            if( ( null != copySettings ) && copySettings.isValueTrue( "key_GenerateJamId" ) )
            {
                JadeXMLUtils.initInBucket( copy, getJAMId() );
            }
            return copy;
        }
        catch( Exception ex )
        {
            // Any failure is rethrown as TransferException carrying only the cause's text.
            throw new TransferException( "ProfilerDataLayer " + getId() + " could not be copied:\n" + ex );
        }   
    }

    
    protected Map getConstraints()
    {
        Map map = new HashMap();
        // The retriever gets the live location list under the ORIGINS key, not a snapshot.
        map.put( PROFILER_LOCATIONS_CONSTRAINT, _profilerLocations );
        return map;
    }
    
    /**
     * Get the locations of the profilers associated with this data layer.
     */
    public List getLocations()
    {
        // Returns the live list; changes to it bypass listener registration and value object
        // reloads.
        return _profilerLocations;
    }
    
    public int getNumProfilers()
    {
        ValueObject vo = getValueObject();
        if ( vo == null )
        {
            return 0;
        }
        // Returns 0 before a value object is loaded; otherwise it must be a ProfilerVO.
        return ((ProfilerVO)vo).getProfilers().size();
    }
    
    public ValueObject getValueObject()
    {
        return super.getValueObject();
    }
    
    public void resolveXMLObjectRefs( Element element, Map bucket ) 
        throws Exception
    {
        super.resolveXMLObjectRefs( element, bucket );
        // Reads both forms written by toXML: inline NamedLocation children and ReferencedLocation
        // entries resolved from the bucket.
        List locElements = element.getChildren( "NamedLocation" );
        List locations = new ArrayList();
        Iterator locElemIter = locElements.iterator();
        while( locElemIter.hasNext() )
        {
            Element locElem = (Element)locElemIter.next();
            NamedLocation loc = (NamedLocation)JadeXMLUtils.getObjectOfClass( locElem, bucket, NamedLocation.class, element );
            locations.add( loc );
        }
        Element referencedLocations = element.getChild( REFERENCED_LOCATIONS_ELMT );
        if( null != referencedLocations )
        {
            List refdLocations = referencedLocations.getChildren( REFERENCED_LOCATION_ELMT );
            for( Iterator i = refdLocations.iterator(); i.hasNext(); )
            {
                Element thisRefdLocation = (Element)i.next();
                NamedLocation loc = (NamedLocation)ReferencedObjectUtils.resolveReferencedObject( thisRefdLocation, "NamedLocation", bucket ); 
                locations.add( loc );
            }
        }
        // Skipped when no locations were found, so no value object reload happens.
        if( !locations.isEmpty() )
        {
            addLocations( locations );
        }
    }
    
    public Element toXML( Map bucket )
    {
        Element element = super.toXML( bucket );
        if( null == element )
        {
            return null;
        }
        Element referencedLocations = new Element( REFERENCED_LOCATIONS_ELMT );
        List locations = getLocations();
        for( Iterator i = locations.iterator(); i.hasNext(); )
        {
            NamedLocation thisLoc = (NamedLocation)i.next();
            // A location whose toXML returns null is written as a reference by id, so it must be
            // resolvable from the bucket when read back.
            Element thisLocElmt = thisLoc.toXML( bucket );
            if( null != thisLocElmt )
            {
                // Renamed so resolveXMLObjectRefs finds it under the NamedLocation tag.
                thisLocElmt.setName( "NamedLocation" );
                element.addContent( thisLocElmt );
            }
            else
            {
                Element refdLocation = new Element( REFERENCED_LOCATION_ELMT );
                refdLocation.setAttribute( "NamedLocation", thisLoc.getId() );
                referencedLocations.addContent( refdLocation );
            }
        }
        // The wrapper element is written only if it holds at least one reference.
        if( !referencedLocations.getChildren().isEmpty() )
        {
            element.addContent( referencedLocations );
        }
        return element;
    }
    
    public boolean isShowingLabels()
    {
        return _isShowingLabels;
    }

    public void setShowingLabels( boolean showing )
    {
        _isShowingLabels = showing;
    }

    /**
     * Add a List of NamedLocations to this data layer.
     * List members that are not NamedLocations are logged and ignored.
     * 
     * @param profilerLocations The List of NamedLocations to be added.
     */
    public void addLocations( List profilerLocations )
    {
        if( profilerLocations == null )
        {
            return;
        }
        Iterator locIter = profilerLocations.iterator();
        
        while( locIter.hasNext() )
        {
            Object obj = locIter.next();
            // Entries that are not NamedLocations are logged and skipped; the rest of the list is
            // still added.
            if( !( obj instanceof NamedLocation ) )
            {
                _log.log( RapLogLevel.DVLPR_WARNING, "The ProfilerDataLayer.addLocations() method "
                        + "for the layer " + getDisplayName() + " found a " + obj.getClass().getName() + " when expecting a " 
                        + "NamedLocation object.  Ignoring...." );
                continue;
            }
            NamedLocation loc = (NamedLocation)obj;
            _profilerLocations.add( loc );
            // Registering lets namedLocationChanged report changes to this location as data
            // changes of the layer.
            loc.addNamedLocationListener( this );
        }
        
        // Load the new value object, so that the selector will pick up the new locations
        try
        {
            // One reload covers all additions. If it fails, the error is logged and the locations
            // stay added.
            revalidateValueObject();
        }
        catch( Exception e )
        {
            _log.warning( "The ProfilerDataLayer.addLocations() for layer " + getDisplayName() 
                    + " with id = " + getId() + " could not load the ProfilerVO." );
            LoggerUtils.logStackTrace( _log, e );
        }
    }

    /**
     * Add a NamedLocation to this data layer
     * 
     * @param location The NamedLocation to be added
     */
    public void addLocation( NamedLocation location ) 
    {
        if( location == null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "Cannot set a null location in ProfilerDataLayer.addLocation() for the " 
                    + "data layer whose desc = " + getDisplayName() + " and id = " + getId() );
            return;
        }
        _profilerLocations.add( location );
        location.addNamedLocationListener( this );
        try
        {
            // If the reload fails, the location stays added and only a warning is logged.
            revalidateValueObject();
        }
        catch( Exception e )
        {
            _log.warning( "The ProfilerDataLayer.addLocation() for layer " + getDisplayName() 
                    + " with id = " + getId() + " could not load the ProfilerVO. " );
            LoggerUtils.logStackTrace( _log, e );
        }
    }
    
    /**
     * Remove a specified NamedLocation profilerLocation from this ProfilerDataLayer.
     * @param profilerLocation The profilerLocation to be removed.
     * @return true if the value object could be reloaded afterwards
     *  and false otherwise
     */
    public boolean removeLocation( NamedLocation profilerLocation )
    {
        // Only the first matching entry is removed.
        _profilerLocations.remove( profilerLocation );
        profilerLocation.removeNamedLocationListener( this );
        
        // Load the new value object, so that the updated 
        // NamedLocations are passed on.
        try
        {
            revalidateValueObject();
        }
        catch( Exception e )
        {
            _log.warning( "The ProfilerDataLayer.removeLocation() for layer " + getDisplayName() 
                    + " with id = " + getId() + " could not load the ProfilerVO." );
            LoggerUtils.logStackTrace( _log, e );
            // The location stays removed even though false is returned.
            return false;
        }
        
        return true;
    }
    
    public void clearLocations()
    {
        try
        {
            // Looked up first; if this throws, no location is removed.
            JAM jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );
            
            // Iterate over a copy, since removeLocation() modifies the list
            for( NamedLocation location : new ArrayList<NamedLocation>( _profilerLocations ) )
            {
                // Each removeLocation call reloads the value object, and one more reload follows
                // the loop.
                removeLocation( location );
                location.removeNamedLocationListener( this );
                // Also drops each location from the JAM bucket by its id.
                jam.getBucket().remove( location.getId() );
            }
            
            revalidateValueObject();
        }
        catch( Exception ex )
        {
            // An exception stops the loop; locations removed before it stay removed.
            _log.warning( "Exception in " + ProfilerDataLayer.class.getName() 
                    + ".clearLocations():" + ex.getMessage() );
        }
    }

    public void namedLocationChanged( NamedLocationEvent e )
    {
        // Any change to a tracked location is reported as a data change of the whole layer.
        fireDataChangedEvent( new DataLayerEvent( this ) );
    }
    
}
