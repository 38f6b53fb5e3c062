package edu.lorvalix.rap.jade.model.skewT;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayerImpl;
import edu.lorvalix.rap.jade.model.NamedLocationEvent;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * The list of sounding locations drives data retrieval. Each add or remove rebuilds the value
 * object through revalidateValueObject().
 */
public class SoundingsDataLayerImpl
        extends DataLayer
        implements SoundingsDataLayer
{
    ///////////
    // Constants //
    ///////////

    public static final String DEFAULT_DISPLAY_NAME = "Soundings";

    public static final String REFERENCED_LOCATIONS_ELMT = "ReferencedLocations";
    public static final String REFERENCED_LOCATION_ELMT = "ReferencedLocation";
    public static final String SOUNDING_LOCATIONS_CONSTRAINT = "ORIGINS";

    /////////////////////////
    //    Static Fields    //
    /////////////////////////

    private static final Logger _log =
            Logger.getLogger(SoundingsDataLayerImpl.class.getName());

    /////////////////////////
    //       Fields        //
    /////////////////////////

    private List<NamedLocation> _soundingLocations = new ArrayList<NamedLocation>();
    private boolean _isShowingLabels = true;
    /**
     * When false, the layer holds at most one location, and the display name and the location's
     * ref label are kept in step.
     */
    private boolean _allowMultipleSoundings = true;

    /////////////////////////
    //     Constructors    //
    /////////////////////////

    public SoundingsDataLayerImpl()
    {
        this.setIs2D(true);
        this.setDisplayName(DEFAULT_DISPLAY_NAME);
    }    // SoundingsDataLayerImpl()

    public SoundingsDataLayerImpl(boolean isCopyable, boolean isDeleteable)
    {
        this();
        this._isCopyable = isCopyable;
        this.setDeleteable(isDeleteable);
    }    // SoundingsDataLayerImpl()

    /**
     * Copies the label and multiple-soundings flags. The location list itself is shared with the
     * source layer.
     */
    protected SoundingsDataLayerImpl(SoundingsDataLayerImpl layer,
                                     CopySettings settings)
            throws Exception
    {

        super(layer, settings);

        this.setIs2D(true);
        this.setShowingLabels(layer.isShowingLabels());

        this.setHasMultipleSoundings(layer.hasMultipleSoundings());

        // Note that this simply points the new object to the same set of soundings
        this._soundingLocations = layer._soundingLocations;

    }    // SoundingsDataLayerImpl()


    /////////////////////////
    //       Methods       //
    //                     //
    //  Copy/Debug Methods //
    //                     //
    /////////////////////////

    /**
     * Return a copy of this DataLayer.
     *
     * @return a DataLayer that is a copy of this DataLayer.
     */
    public Object copy(CopySettings settings)
            throws Exception
    {
        DataLayer copy = null;

        try
        {
            copy = new SoundingsDataLayerImpl(this, settings);

            // A JAM id is generated only when settings is non-null and requests it.
            if (null != settings && settings.isValueTrue("key_GenerateJamId"))
            {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }

            return copy;
        }
        catch (Exception e)
        {
            // Any failure, including one from the copy constructor, surfaces as a
            // TransferException.
            throw new TransferException("SoundingsDataLayerImpl " + this.getId()
                                        + " could not be copied:\n" + e);
        }
    }

    /**
     * The DataLayer should return a map containing the map keys and objects
     * that will be used to fullfill the request for data (if it needs to be fetched).
     *
     * @return The map of objects that will be used in the request for data.
     */
    protected Map getConstraints()
    {
        Map map = new HashMap();
        // The live location list goes into the map, not a snapshot of it.
        map.put(SOUNDING_LOCATIONS_CONSTRAINT, _soundingLocations);

        return (map);
    }

    public List<NamedLocation> getLocations()
    {
        // Returns the live list. Changes made through it skip listener registration and
        // revalidation.
        return _soundingLocations;
    }

    public int getNumSoundings()
    {
        // Returns 0 until a value object exists. Otherwise the value object is assumed to be a
        // SoundingsVO.
        ValueObject vo = getValueObject();
        if (vo == null)
        {
            return 0;
        }

        return ((SoundingsVO) getValueObject()).getSoundings().size();
    }

    public ValueObject getValueObject()
    {
        return super.getValueObject();
    }

    //------------------------------------------------------------------------
    // Method Name : objectDeleted
    //
    // Description : Removes the soundings and locations of a deleted
    //                soundings layer from this layer.
    //
    // Arguments   : DeleteableEvent from which this object was delete
    //
    // Returns     : void
    //------------------------------------------------------------------------
    public void objectDeleted(DeleteableEvent e)
    {
        // Only the deletion of another soundings layer affects this one.
        if (!(e.getDeleteable() instanceof SoundingsDataLayer))
        {
            return;
        }

        DataLayer deletedLayer = (DataLayer) e.getDeleteable();

        // Updating the value object is important
        if ((this.getValueObject() != null) && (deletedLayer.getValueObject() != null))
        {
            // Soundings equal to those of the deleted layer are removed from this layer's value
            // object.
            List deletedLayerSoundings = ((SoundingsVO) (deletedLayer.getValueObject())).getSoundings();

            ((SoundingsVO) (this.getValueObject())).removeSoundings(deletedLayerSoundings);
        }

        // Get the JAM to remove the deleted stuff from the bucket
        JAM jam = null;
        // If the JAM lookup fails, the locations are still removed from this layer, and only the
        // bucket cleanup is skipped.
        try
        {
            jam = JAMLocator.getJAMLocator().getJAM(this.getJAMId());
        }
        catch (Exception ex)
        {
            _log.warning("Exception while getting JAM from JAMLocator:" + ex);
            _log.throwing("SoundingsDataLayerImpl " + this.getId(), "objectDeleted", ex);
        }

        // Each removal revalidates the value object, so this runs once per location of the deleted
        // layer.
        Iterator locIter = new ArrayList(((SoundingsDataLayer) deletedLayer).getLocations()).iterator();
        while (locIter.hasNext())
        {
            NamedLocation loc = (NamedLocation) locIter.next();
            this.removeLocation(loc);

            if (jam != null)
            {
                jam.getBucket().remove(loc.getId());
            }

        }

    }    // objectDeleted()

    //------------------------------------------------------------------------
    // Method Name : resolveXMLObjectRefs
    //
    // Description : Try to resolve object references within the XML.
    //
    // Arguments   : The XML element in which to find possible object
    //                references and a map representing the bucket from
    //                which to fetch those object references.
    //
    // Returns     : Nothing.
    //------------------------------------------------------------------------
    public void resolveXMLObjectRefs(Element element, Map bucket)
            throws Exception
    {

        // Make sure we resolve references in superclasses.
        super.resolveXMLObjectRefs(element, bucket);

        // Inline locations and referenced ones are gathered into one list and added in one call.
        // That way the single-location check sees them all, and revalidation runs once.
        List locElements = element.getChildren("NamedLocation");

        List locations = new ArrayList();

        Iterator locElemIter = locElements.iterator();

        while (locElemIter.hasNext())
        {
            Element locElem = (Element) locElemIter.next();
            NamedLocation loc = (NamedLocation) JadeXMLUtils.getObjectOfClass(locElem, bucket,
                                                                NamedLocation.class, element);
            locations.add(loc);
        }

        // handle the expanded ReferencedLocations option
        Element referencedLocations = element.getChild(REFERENCED_LOCATIONS_ELMT);
        // The ReferencedLocations element is optional.
        if (null != referencedLocations)
        {
            List refdLocations = referencedLocations.getChildren(REFERENCED_LOCATION_ELMT);

            Iterator i = refdLocations.iterator();
            while (i.hasNext())
            {
                Element thisRefdLocation =
                        (Element) i.next();
                NamedLocation loc = (NamedLocation) ReferencedObjectUtils
                        .resolveReferencedObject(thisRefdLocation, "NamedLocation", bucket);
                locations.add(loc);
            }
        }

        if (!locations.isEmpty())
        {
            this.addLocations(locations);
        }

    }    // resolveXMLObjectRefs()

    //------------------------------------------------------------------------
    // Method Name : toXML
    //
    // Description : Convert this object to XML.
    //
    // Arguments   : The bucket to be included in the map.
    //
    // Returns     : A JDOM Element representing the state of this object.
    //------------------------------------------------------------------------
    public Element toXML(Map bucket)
    {

        Element element = super.toXML(bucket);

        if (null == element)
        {
            return null;
        }

        // Locations that cannot serialize themselves are written as id references under
        // ReferencedLocations, which resolveXMLObjectRefs reads back.
        Element referencedLocations = new Element(REFERENCED_LOCATIONS_ELMT);
        List locations = this.getLocations();
        Iterator i = locations.iterator();
        while (i.hasNext())
        {
            NamedLocation thisLoc = (NamedLocation) i.next();
            Element thisLocElmt = thisLoc.toXML(bucket);
            if (null != thisLocElmt)
            {
                thisLocElmt.setName("NamedLocation");
                element.addContent(thisLocElmt);
            }
            else
            {
                Element refdLocation = new Element(REFERENCED_LOCATION_ELMT);
                refdLocation.setAttribute("NamedLocation", thisLoc.getId());
                referencedLocations.addContent(refdLocation);
            }
        }
        // now add the ReferencedLocations element (if it has any children) to the layer element
        if (!referencedLocations.getChildren().isEmpty())
        {
            element.addContent(referencedLocations);
        }

        return element;

    }    // toXML()

    /**
     * Should the labels be displayed in the view?
     *
     * @return A boolean value. TRUE if they should be displayed, FALSE otherwise.
     */
    public boolean isShowingLabels()
    {
        return (this._isShowingLabels);
    }

    /**
     * Set whether or not the labels should be displayed in the view.
     *
     * @param showing Should the labels be displayed?
     */
    public void setShowingLabels(boolean showing)
    {
        this._isShowingLabels = showing;
    }

    public void addLocations(List soundingLocations)
    {
        if (soundingLocations == null)
        {
            return;
        }

        // With multiples disallowed, a list that would leave more than one location is rejected
        // before any of it is added.
        if ((!this.hasMultipleSoundings())
            && (soundingLocations.size() + this._soundingLocations.size()) > 1)
        {
            throw new RuntimeException("This SoundingsDataLayer can have only one NamedLocation");
        }

        Iterator locIter = soundingLocations.iterator();

        while (locIter.hasNext())
        {
            Object obj = locIter.next();

            // Entries that are not a NamedLocation are logged and skipped, and the rest are still
            // added.
            if (!(obj instanceof NamedLocation))
            {

                _log.log(RapLogLevel.DVLPR_WARNING, "The SoundingsDataLayerImpl.addLocations() method "
                                                    + "for the layer " + this.getDisplayName() + " found a "
                                                    + obj.getClass().getName()
                                                    + " when expecting a NamedLocation object."
                                                    + "  Ignoring....");
                // Bail on the logic and continue
                continue;
            }

            NamedLocation loc = (NamedLocation) obj;

            this._soundingLocations.add(loc);

            // Registering as a listener routes later changes of this location to
            // namedLocationChanged().
            loc.addNamedLocationListener(this);
        }

        // make sure that we rebuild the value objects so we can display new sounding
        try
        {
            // If the rebuild fails, it is logged, and the added locations stay in the list.
            revalidateValueObject();
        }
        catch (Exception e)
        {
            _log.warning("The SoundingsDataLayerImpl.addLocations() " + "for layer "
                         + this.getDisplayName() + " with id = " + this.getId()
                         + " could not load the SoundingsVO.");
            LoggerUtils.logStackTrace(_log, e);
        }

    }    // addLocations()

    public void addLocation(NamedLocation location)
    {
        // A null location is logged and ignored without throwing.
        if (location == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot set a null location in SoundingsDataLayerImpl"
                                                + ".addLocation() for the data layer whose desc = "
                                                + this.getDisplayName() + " and id = " + this.getId());
            return;
        }

        // With multiples disallowed, a second location throws.
        if ((!this.hasMultipleSoundings()) && (!this.getLocations().isEmpty()))
        {
            throw new RuntimeException("This SoundingsDataLayer can have only one NamedLocation");
        }

        this._soundingLocations.add(location);

        location.addNamedLocationListener(this);

        // make sure that we rebuild the value objects so we can display new sounding
        try
        {
            revalidateValueObject();
        }
        catch (Exception e)
        {
            _log.warning("The SoundingsDataLayerImpl.addLocation() " + "for layer "
                         + this.getDisplayName() + " with id = " + this.getId()
                         + " could not load the SoundingsVO. ");
            LoggerUtils.logStackTrace(_log, e);
        }

    }

    public boolean removeLocation(NamedLocation location)
    {
        // The location must not be null. The return value reports only whether revalidation
        // succeeded, not whether the location was in the list.
        _soundingLocations.remove(location);

        location.removeNamedLocationListener(this);

        // make sure that we rebuild the value objects without the removed sounding
        try
        {
            revalidateValueObject();
            return true;
        }
        catch (Exception e)
        {
            _log.warning("The SoundingsDataLayerImpl.removeLocation() " + "for layer "
                         + this.getDisplayName() + " with id = " + this.getId()
                         + " could not load the SoundingsVO.");
            LoggerUtils.logStackTrace(_log, e);
            return false;
        }
    }

    public void clearLocations()
    {
        try
        {

            // If this lookup throws, the whole method stops after logging, and no location is
            // removed.
            JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());

            // iterate over a copy since removeLocation() modifies the list
            for (NamedLocation location : new ArrayList<NamedLocation>(_soundingLocations))
            {
                // Each removal revalidates on its own, and one more revalidation follows after the
                // loop.
                removeLocation(location);
                jam.getBucket().remove(location.getId());
            }
            // make sure that we rebuild the value objects
            revalidateValueObject();
        }
        catch (Exception ex)
        {
            _log.warning("Exception in " + NamedLocationDataLayerImpl.class.getName()
                         + ".clearLocations():" + ex.getMessage());
        }
    }

    public void setDisplayName(String displayName)
    {
        super.setDisplayName(displayName);

        // In single mode the display name is pushed to the location's ref label.
        // namedLocationChanged() copies it back only when the two differ, so if setRefLabel
        // notifies listeners the two do not keep updating each other.
        if (!this.hasMultipleSoundings() && (this.getLocations() != null)
            && (!this.getLocations().isEmpty()))
        {
            this.getLocations().get(0).setRefLabel(this.getDisplayName());
        }
    }

    public void setRetriever(Retriever retriever)
            throws InvalidRetrieverException
    {
        super.setRetriever(retriever);
    }

    public boolean hasMultipleSoundings()
    {
        return _allowMultipleSoundings;
    }

    public void setHasMultipleSoundings(boolean multiple)
    {
        _allowMultipleSoundings = multiple;
    }

    /**
     * The soundings are cleared first. Locations are then dropped directly rather than through
     * removeLocation(), so no revalidation runs after deletion.
     */
    public boolean delete()
    {
        // Clear out the Soundings in the SoundingsVO.
        SoundingsVO vo = (SoundingsVO) getValueObject();
        if (vo != null)
        {
            vo.removeAllSoundings();
        }

        super.delete();

        // Remove all the NamedLocations from the list
        List<NamedLocation> locationsCopy = new ArrayList<NamedLocation>(getLocations());
        // The loop walks a copy because it removes from the list being iterated.
        for (NamedLocation location : locationsCopy)
        {
            this._soundingLocations.remove(location);
            location.removeNamedLocationListener(this);
        }

        return true;
    }

    /////////////////////////
    //   Listener Methods  //
    /////////////////////////

    /**
     * NamedLocationListener method for DataLayers listening to changes in their locations.
     * Called when a NamedLocation listened to by this DataLayer changes.
     *
     * @param e The NamedLocationEvent that was fired.
     */
    public void namedLocationChanged(NamedLocationEvent e)
    {
        // In single mode, a change to the location renames the layer. With multiples allowed, it
        // only signals that the data changed.
        if (!this.hasMultipleSoundings())
        {
            if ((null == this.getDisplayName())
                || (!this.getDisplayName().equals(e.getNamedLocation().getRefLabel())))
            {
                this.setDisplayName(e.getNamedLocation().getRefLabel());
            }
        }
        else
        {

            this.fireDataChangedEvent(new DataLayerEvent(this));
        }
    }

} //end SoundingsDataLayerImpl
