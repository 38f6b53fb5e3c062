/*
 * Implements a data layer whose values come from an in-memory list of NamedLocations rather than
 * from a retriever or data descriptions. Each add or remove revalidates the value object, and
 * revalidation notifies listeners through updateValueObject. In XML, locations that serialize
 * themselves are written inline and the others are written as id references, and both kinds are
 * read back into a single addLocations call. Copies share the same list object, so a change to the
 * list through one copy is seen by all of them, including the clear done by delete.
 */
package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Data layer implementation for locations with label names.
 * <p>
 * This layer maintains a set of locations to draw on the display, its values
 * change when locations are added to or removed from the set.
 * <p>
 * Copies of a NamedLocationDataLayerImpl share the same underlying
 * location list.
 */

public class NamedLocationDataLayerImpl extends DataLayer
    implements NamedLocationDataLayer
{

    private static final Logger _log =
        Logger.getLogger( NamedLocationDataLayerImpl.class.getName() );

    public static final String DEFAULT_DISPLAY_NAME = "Location";
    public static final String REFERENCED_LOCATIONS_ELMT = "ReferencedLocations";
    public static final String REFERENCED_LOCATION_ELMT = "ReferencedLocation";

    /**
     * Held as a reference that the copy constructor passes along; it allows duplicates and keeps
     * insertion order.
     */
    private List < NamedLocation > _namedLocations = new ArrayList < NamedLocation > ();
    private boolean _isShowingLabels = true;

    public NamedLocationDataLayerImpl()
    {
        super();
        setIs2D(true); 
        setDisplayName(DEFAULT_DISPLAY_NAME); 
    }

    /** copy constructor */
    protected NamedLocationDataLayerImpl(
        final NamedLocationDataLayerImpl layer,
        final CopySettings settings ) throws Exception
    {
        super( layer, settings );
        // Calls the setter, so building a copy fires a data-changed event on the new layer.
        setShowingLabels( layer.isShowingLabels() );
        // The list is shared, not copied, so adding or removing a location through one copy
        // changes every copy.
        _namedLocations = layer._namedLocations;
    }

    public Object copy ( final CopySettings settings )
        throws Exception
    {
        DataLayer copy = null;
        try
        {
            copy = new NamedLocationDataLayerImpl( this, settings );
            if ((null != settings) &&
                (settings.isValueTrue("key_GenerateJamId")))
            {
                    JadeXMLUtils.initInBucket(copy, getJAMId());
            }
            return copy;
        }
        catch( Exception e )
        {
            // Any failure, including one from initInBucket, is rethrown as a TransferException
            // that carries the layer id and the cause's text.
            throw new TransferException(
                "NamedLocationDataLayerImpl " + getId() +
                " could not be copied:\n" + e );
        }
    }

    public void clearLocations()
    {
        try {
            boolean removedLocation = false;
            JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
            // Iterates over a snapshot because removeLocation changes _namedLocations, and
            // iterating the live list would fail.
            List < NamedLocation > uneditable = new ArrayList < NamedLocation > (_namedLocations);
            Iterator < NamedLocation > i = uneditable.iterator();
            while (i.hasNext()) {	      
                NamedLocation location = i.next();
                // Each removal revalidates on its own; the location is then also removed from the
                // JAM bucket by its id.
                this.removeLocation(location);
                removedLocation = true;
                jam.getBucket().remove(location.getId());
            }
            if (removedLocation) {
                // One more revalidation runs only when at least one location was removed, so
                // clearing an empty layer notifies no one.
                revalidateValueObject();
            }
        } catch( Exception ex ) {
            _log.warning(
                "Exception in " + NamedLocationDataLayerImpl.class.getName() +
                ".clearLocations():" + ex.getMessage() );
        }
    }    


    public boolean delete() {
	// Bucket entries are removed before the list is cleared; the clear does not revalidate and,
	// because the list is shared, empties every copy.
	super.delete();
	try {
	    JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
	    for (Iterator i = getLocations().iterator(); i.hasNext();) {
		jam.getBucket().remove(((NamedLocation)(i.next())).getId());
	    }
	    getLocations().clear();
	    
	} catch (Exception ex) {
	    _log.warning("Exception while getting JAM from JAMLocator:" 
			 + ex);
	    _log.throwing("DataLayer " + getId(), "delete", ex);
	    
	}
	// Returns true even when getting the JAM fails, since that failure is only logged.
	return(true);
    }    

    public List < NamedLocation > getLocations()
    {
        // Returns the live list, so changes made through it skip revalidation and the change
        // event.
        return _namedLocations;
    }

    public ValueObject getValueObject()
    {
        // Builds a new wrapper on each call; the wrapper reads the field at the time of use, so it
        // shows later additions and removals.
        return new NamedLocationsValueObject();
    }

    
    public void resolveXMLObjectRefs( final Element element, final Map bucket )
            throws Exception
    {
        super.resolveXMLObjectRefs( element, bucket );
        // Inline NamedLocation children are resolved first and then the ReferencedLocation ids, so
        // inline locations come first in the list.
        List locElements = element.getChildren( NamedLocation.NAMED_LOCATION_ELEMENT );
        List locations = new ArrayList();
        for( Iterator locElemIter = locElements.iterator();
             locElemIter.hasNext(); )
        {
            Element locElem =  ( Element )locElemIter.next();
            NamedLocation loc = ( NamedLocation )
                JadeXMLUtils.getObjectOfClass( locElem, bucket,
                                               NamedLocation.class, element );  
            locations.add( loc );
        }
        Element referencedLocations = element.getChild( REFERENCED_LOCATIONS_ELMT );
        if (null != referencedLocations)
        {
            List refdLocations = referencedLocations.getChildren( REFERENCED_LOCATION_ELMT );
            for( Iterator i = refdLocations.iterator(); i.hasNext(); )
            {
                Element thisRefdLocation = (Element)( i.next() );
                // The id is read from the attribute that toXML names after NAMED_LOCATION_ELEMENT,
                // which keeps writing and reading in step.
                NamedLocation loc = ( NamedLocation )
                    ReferencedObjectUtils.resolveReferencedObject(
                        thisRefdLocation,
                        NamedLocation.NAMED_LOCATION_ELEMENT, bucket );
                locations.add( loc );
            }        
        }
        // All the resolved locations are added in one call, so listeners are notified once;
        // addLocations logs and skips any null.
        if ( !locations.isEmpty() ) addLocations( locations );
    }

    public Element toXML( final Map bucket )
    {  
        Element element = super.toXML( bucket );
        if ( null == element ) return null;

        Element referencedLocations = new Element( REFERENCED_LOCATIONS_ELMT );
        List locations = getLocations();
        for( Iterator i = locations.iterator(); i.hasNext(); )
        {
            NamedLocation thisLoc = ( NamedLocation )( i.next() );            
            // A location that returns an element is written inline under the NamedLocation name;
            // one that returns null is written as a ReferencedLocation carrying only its id.
            Element thisLocElmt = thisLoc.toXML(bucket);
            if (null != thisLocElmt)
            {
                thisLocElmt.setName( NamedLocation.NAMED_LOCATION_ELEMENT );
                element.addContent( thisLocElmt );
            }
            else
            {
                Element refdLocation = new Element( REFERENCED_LOCATION_ELMT );
                refdLocation.setAttribute( NamedLocation.NAMED_LOCATION_ELEMENT,
                                           thisLoc.getId() );
                referencedLocations.addContent( refdLocation );
            }            
        }
        // The ReferencedLocations wrapper is added only when it holds at least one reference.
        if ( !referencedLocations.getChildren().isEmpty() ) {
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
        // Fires even when the value is unchanged.
        fireDataChangedEvent( new DataLayerEvent( this ) );
    }

    public void addLocations( List namedLocations )
    {
        // A null list returns without revalidating.
        if (namedLocations == null) return;
        for( Iterator locIter = namedLocations.iterator();
             locIter.hasNext(); )
        {
            Object obj = locIter.next();
            if( obj instanceof NamedLocation )
            {
                _namedLocations.add( ( NamedLocation )obj );
            }
            else
            {
                // Entries that are not NamedLocations, including null, are skipped with a
                // developer warning, so a mixed list is added in part.
                _log.log( RapLogLevel.DVLPR_WARNING,
                          "The " +
                          "NamedLocationDataLayerImpl.addLocations() " +
                          "method for the layer " +
                          getDisplayName() + " found a " +
                          ( obj == null ? "null" : obj.getClass().getName() ) +
                          " when expecting a NamedLocation " +
                          "object.  Ignoring...." );
            }
        }
        try
        {
            // Runs once per call, even when nothing was added; a failure is logged and not thrown.
            revalidateValueObject();
        }
        catch( Exception e )
        {
            _log.warning( "The " +
                          "NamedLocationDataLayerImpl.addLocations() " +
                          "for layer " + getDisplayName() +
                          " with id = " + getId() +
                          " could not revalidateValueObject." );
            edu.lorvalix.rap.util.log.LoggerUtils.logStackTrace( _log, e );
        }
    }

    public void addLocation( NamedLocation location )
    {
        if ( location != null )
        {
            _namedLocations.add( location );            
        }
        else
        {
            // A null location is logged and ignored, and no revalidation follows.
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "Cannot set a null location in " +
                      "NamedLocationDataLayerImpl.addLocation() " +
                      "for the data layer whose desc = " +
                      getDisplayName() +
                      " and id = " + getId() );
            return;
        }
        try
        {
            revalidateValueObject();
        }
        catch( Exception e ) 
        {
            _log.warning( "The " +
                          "NamedLocationDataLayerImpl.addLocation() " +
                          "for layer " + getDisplayName() +
                          " with id = " + getId() +
                          " could not revalidateValueObject. " );
            edu.lorvalix.rap.util.log.LoggerUtils.logStackTrace( _log, e );
        }
    }

    public boolean removeLocation( NamedLocation location )
    {
        // ArrayList.remove uses NamedLocation.equals, so the first entry with the same coordinates
        // and label is removed, even if it is a different object.
        _namedLocations.remove( location );
        try
        {
            revalidateValueObject();
        }
        catch( Exception e )
        {
            _log.warning( "The " +
                          "NamedLocationDataLayerImpl.removeLocation() " +
                          "for layer " + getDisplayName() +
                          " with id = " + getId() +
                          " could not revalidateValueObject." );
            edu.lorvalix.rap.util.log.LoggerUtils.logStackTrace( _log, e );
            // The result reports only whether revalidation succeeded: removing a location that is
            // not in the list still returns true.
            return false;
        }
        return true;
    }

    /**
     * Empty, since this layer holds no data descriptions to load from.
     */
    protected void loadValueObject( DataDesc desc )
    {
    }

    public boolean setCurrentDataDesc( DataDesc desc )
        throws RetrieverException, NullPointerException
    {
        // A non-null description is refused with a warning and false; null is accepted and returns
        // true, with nothing stored.
        if( desc != null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "Since the layer " + getDisplayName() +
                      " with id " + getId() +
                      " is a NamedLocationDataLayerImpl, it cannot " +
                      "have DataDescs, in NamedLocationDataLayerImpl." +
                      "setCurrentDataDesc(). " );
            return false;
        }
        return true;
    }

    public void setDataDescFinder( DataDescFinder finder )
    {
        // A non-null finder is only logged; nothing is stored in either case.
        if( finder != null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "Since the layer " + getDisplayName() +
                      " with id " + getId() +
                      " is a NamedLocationDataLayerImpl, it cannot have " +
                      "a DataDescFinder, in NamedLocationDataLayerImpl." +
                      "setDataDescFinder(). " );
            return;
        }
    }

    public void setRetriever( final Retriever retriever )
    {
        // A non-null retriever is only logged; nothing is stored in either case.
        if( retriever != null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "Since the layer " + getDisplayName() +
                      " with id " + getId() +
                      " is a NamedLocationDataLayerImpl, it cannot " +
                      "have a Retriever, in NamedLocationDataLayerImpl." +
                      "setRetriever(). " );
            return;
        }
    }

    public void setValueObject( ValueObject o )
    {
        // Only logged; getValueObject always builds its own wrapper over the location list.
        if( o != null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "Since the layer " + getDisplayName() +
                      " with id " + getId() +
                      " is a NamedLocationDataLayerImpl, it cannot " +
                      "have a ValueObject, in NamedLocationDataLayerImpl." +
                      "setValueObject(). " );
            return;
        }
    }

    protected void updateValueObject()
    {
        // Instead of loading values, this only tells listeners that the layer changed.
        fireDataChangedEvent( new DataLayerEvent( this ) );
    }
    
    /**
     * A non-static inner class, so each instance reads the outer layer's current list through the
     * _namedLocations field.
     */
    public class NamedLocationsValueObject extends ValueObjectImpl
    {
        public Object getValues()
        {
            // Callers get a read-only view backed by the list, so it shows later changes but
            // cannot change the list.
            return Collections.unmodifiableList( _namedLocations );
        }

    } // end NamedLocationsValueObject inner class definition

} // end NamedLocationDataLayerImpl class definition
