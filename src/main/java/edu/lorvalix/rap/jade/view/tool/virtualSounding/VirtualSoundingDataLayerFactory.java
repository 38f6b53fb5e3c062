package edu.lorvalix.rap.jade.view.tool.virtualSounding;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.skewT.SoundingsDataLayer;
import edu.lorvalix.rap.jade.util.JadeLonLatRect;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Produces SoundingsDataLayers based on locations.  Each produced SoundingsDataLayer holds a single sounding.
 * The definition for how these layers are constructed is a cloned & unwildcardified version of some initial 
 * XML element.  These XML elements can be added in calls to addRegionMapping();
 */
public class VirtualSoundingDataLayerFactory extends JadeXMLizableImpl {

    /**
     * The logger for this class
     */
    private static final Logger _log =
        Logger.getLogger(VirtualSoundingDataLayerFactory.class.getName());

    public static final String FACTORY_ELEMENT = "VirtualSoundingDataLayerFactory";

    public static final String SOUNDING_REGION_ELEMENT = "SoundingRegion";

    public static final String NEW_LAYER_NAME_PREFIX = "SkewT";
    
    private int _newLayerCount = 0;

    /**
     * Lookups depend on LonLatRect equality, so an equal bbox given again replaces the earlier
     * prototype. HashMap order is unspecified, so overlapping regions have no defined priority.
     */
    private Map _bboxToElementMap = new HashMap();

    @Override
    public String getXMLElementName() {
        return FACTORY_ELEMENT;
    }

    /**
     * Establishes a DataLayer XML element prototype to be used in creating DataLayers from 
     * the given LonLatRect.  These prototypes will be cloned & unwildcardified when used to 
     * create new SoundingsDataLayers.
     * 
     * @param bbox the geographic region where this prototype can be used; a null bbox is 
     *             ignored
     * @param prototypeElement a DataLayer element that specifies everything about how the layer
     *             should be built except which sounding should be retrieved.
     */
    public void addRegionMapping(LonLatRect bbox,
                                 Element prototypeElement) {
        if (bbox == null || prototypeElement == null) {
            return;
        }
        if (!prototypeElement.getName().equals("DataLayer")) {
            _log.log(RapLogLevel.DVLPR_WARNING, "In VirtualSoundingDataLayerFactory.addRegionMapping(), "
                                                      + "the prototype XML element must be a DataLayer element.  "
                					          + "Instead the element is as follows: " + prototypeElement);
            return;
        }
        Attribute classNameAttr = prototypeElement.getAttribute("className");
        Class theClass = null;

        try {
            // A missing className attribute throws here too and is reported the same way as an
            // unknown class.
            theClass = Class.forName(classNameAttr.getValue());
        } catch (Exception e) {
            _log.log(RapLogLevel.DVLPR_WARNING, "In VirtualSoundingDataLayerFactory.addRegionMapping(), "
                                                      + "the prototype XML element: " + prototypeElement + " has a "
                					          + "className specifying a class that could not be found. ");
            return;
        }
        if (!DataLayer.class.isAssignableFrom(theClass)) {
            _log.log(RapLogLevel.DVLPR_WARNING, "In VirtualSoundingDataLayerFactory.addRegionMapping()"
                                                      + ", the prototype XML element: " + prototypeElement + " has a "
                					          + "className that is not a subclass of DataLayer.  Ignoring...");
            return;
        }

        // createVirtualSoundingsDataLayer casts the built layer to SoundingsDataLayer, so only
        // such classes are accepted.
        if (!SoundingsDataLayer.class.isAssignableFrom(theClass)) {
            _log.log(RapLogLevel.DVLPR_WARNING, "In VirtualSoundingDataLayerFactory.addRegionMapping(), "
                                                      + "the prototype XML element: " + prototypeElement + " has a "
                					          + "className attribute that is not a subinterface of "
                					          + "SoundingsDataLayer.  Ignoring...");
            return;
        }
        _bboxToElementMap.put(bbox, prototypeElement);
    }

    /**
     * @return the prototypeElement mapped to the given bbox (everywhere if null), or null if none
     */
    public Element getPrototypeElement(LonLatRect rect) {
        if (rect == null) {
            // A null rect is looked up under an EverywhereLonLatRect, the key initFromXML stores
            // when a region has no bbox element.
            rect = new EverywhereLonLatRect();
        }
        return (Element)_bboxToElementMap.get(rect);
    }
    
    public SoundingsDataLayer createVirtualSoundingsDataLayer(NamedLocation soundingLocation,
                                                              String uniqueLayerId) throws Exception {
        if (soundingLocation == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "VirtualSoundingDataLayerFactory.createVirtualSoundingsDataLayer() "
                                                      + "was passed a null location.  Returning null SoundingsDataLayer.");
            return null;
        }
        LonLatRect containingBBox = null;
        Iterator bboxIter = _bboxToElementMap.keySet().iterator();
        while (bboxIter.hasNext()) {
            LonLatRect bbox = (LonLatRect)bboxIter.next();
            // The first containing bbox found in map order wins, not the smallest or the one added
            // first.
            if (bbox.contains(soundingLocation)) {
                containingBBox = bbox;
                break;
            }
        }
        if (containingBBox == null) {
            // A location outside every region gets null, the same result as a null location.
            return null;
        }
        Element prototypeElement = (Element)_bboxToElementMap.get(containingBBox);
        
        // The same bucket resolves wildcards and builds the layer, so both see the same ids.
        Map bucket = JAMLocator.getJAMLocator().getJAM(getJAMId()).getBucket();
        // Only the copy is unwildcardified, so the stored prototype keeps its wildcards for the
        // next call.
        Element clonedElement = (Element)prototypeElement.clone();
        JadeXMLUtils.unWildcardify(clonedElement, bucket);
        TwoPassXMLUtils.editAttributes(clonedElement, "createOnLoad", Boolean.toString(true), true);
        SoundingsDataLayer newLayer = (SoundingsDataLayer)JadeXMLFactory.getInstance().createXMLizable(
                                                                                                       clonedElement, bucket, SoundingsDataLayer.class);
        // Each virtual layer holds exactly one sounding, the given location.
        newLayer.setHasMultipleSoundings(false);
        newLayer.addLocation(soundingLocation);
        return newLayer;
    }

    @Override
    public void initFromXML(Element element,
					        Map bucket) throws Exception {
						
        JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
        List regionElements = element.getChildren(SOUNDING_REGION_ELEMENT);
        Iterator regionElementsIter = regionElements.iterator();
        while (regionElementsIter.hasNext()) {
            Element curRegionElement = (Element)regionElementsIter.next();
            Element dataLayerElement = JadeXMLUtils.getReqdChildElement(curRegionElement, "DataLayer");
            Element bboxElement = curRegionElement.getChild("JadeLonLatRect");
            LonLatRect bbox = null;
            if (bboxElement != null) {
                bbox = (LonLatRect)JadeXMLUtils.makeObject(bboxElement, bucket, LonLatRect.class);
            } else {
                bbox = new EverywhereLonLatRect();
            }
            // A cloned JDOM element has no parent, so it can later be added under a region element
            // in toXML.
            addRegionMapping(bbox, (Element)dataLayerElement.clone());
        }
    }

    /**
     * Creates an Element corresponding to this JadeXMLizable Object
     * @param map bucket - the map of id keys and static JadeXMLizables needed to create the Element
     * @return Element - the resultant JDOM Element corresponding to this Object
     */
    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element) { return null; }
        for (Iterator keyItr = _bboxToElementMap.entrySet().iterator(); keyItr.hasNext();) {
            Map.Entry curEntry = (Map.Entry) keyItr.next();
            // Every key must be a JadeLonLatRect here, or this cast throws.
            Element bboxElmt = ((JadeLonLatRect)curEntry.getKey()).toXML(bucket);
            // A bbox that gives no XML drops its mapping from the output, so that region is lost
            // on reload.
            if (null != bboxElmt) {
                // one region element per mapping, as read back by initFromXML
                Element regionElmt = new Element(SOUNDING_REGION_ELEMENT);
                // initFromXML looks the bbox up by this child name, so the name must match.
                bboxElmt.setName("JadeLonLatRect");
                regionElmt.addContent(bboxElmt);
                // A copy of the stored prototype goes into the output, so edits to the returned XML
                // do not reach later layers and each toXML call gets its own region elements.
                regionElmt.addContent((Element)((Element)curEntry.getValue()).clone());
                element.addContent(regionElmt);
            } }
        return element;
    }
}
