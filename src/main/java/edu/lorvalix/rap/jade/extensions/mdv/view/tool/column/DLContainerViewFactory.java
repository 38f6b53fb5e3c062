/*
 * Holds a map from lon/lat boxes to prototype XML elements (a DLContainer element and, optionally,
 * a DLContainerView element) and builds a new container and view for any location that falls
 * inside one of those boxes. Mappings enter through addRegionMapping, which checks each element's
 * name and className before storing it; initFromXML feeds it from SoundingRegion children, and
 * toXML writes the map back in that same shape. createDLContainerView finds a box that holds the
 * location and clones its prototypes. While holding the JAM's lock, it un-wildcardifies the clones
 * against the JAM bucket, builds objects from them and points every MdvXSectDataLayer at a
 * one-point path at the location.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view.tool.column;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectDataLayer;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.util.JadeLonLatRect;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.UniqueIDGenerator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A factory for creating DLContainerViews for locations, based on prototype elements
 * mapped to geographic regions.
 */
public class DLContainerViewFactory extends JadeXMLizableImpl
{
    private static final Logger _log =
        Logger.getLogger(DLContainerViewFactory.class.getName());

    public static final String DLCONTAINERVIEWFACTORY_ELEMENT = "DLContainerViewFactory";
    /**
     * Name of each per-region child element; toXML writes one per map entry and initFromXML reads
     * them back.
     */
    public static final String SOUNDING_REGION_ELEMENT          = "SoundingRegion";

    /*
     * Maps bounding box to a prototype: an Element[] comprising a DLContainer and,
     * optionally, a DLContainerView
     */
    private Map _bboxToElementsMap = new HashMap();

    public DLContainerViewFactory()
    {
        super();
    }

    @Override
    public String getXMLElementName()
    {
        return DLCONTAINERVIEWFACTORY_ELEMENT;
    }

    /**
     * Add the given prototypical DLContainer element and DLContainerView element to
     * a mapping for a given geographic boundary
     */
    public void addRegionMapping(LonLatRect bbox,
                                 Element dlContainerElement,
                                 Element dlContainerViewElement)
    {
        // A null box or null container element drops the mapping with no log message, while a null
        // view element is allowed and stores a one-element array.
        if (bbox == null || dlContainerElement == null)
        {
            return;
        }

        // Check DLContainer prototype element
        if (!dlContainerElement.getName().equals("DLContainer"))
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "In DLContainerViewFactory.addRegionMapping(), "
                         + "a prototype DLContainer element is required.  "
                         + "Instead the element is as follows: "
                         + dlContainerElement);
            return;
        }
        // If the className attribute is missing, getValue below throws a NullPointerException,
        // which the catch handles and logs as a class that could not be found.
        Attribute classNameAttr =
            dlContainerElement.getAttribute("className");
        Class theClass = null;
        try
        {
            theClass = Class.forName(classNameAttr.getValue());
        }
        catch (Exception e)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "In DLContainerViewFactory.addRegionMapping(), "
                         + "the prototype XML element: "
                         + dlContainerElement
                         + " has a className specifying "
                         + "a class that could not be found. ");
            return;
        }
        // Checks the class named in the XML, not just the element name, so createDLContainerView
        // only ever gets container prototypes that name a DLContainer type.
        if (!DLContainer.class.isAssignableFrom(theClass))
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "In DLContainerViewFactory.addRegionMapping(), "
                         + "the prototype XML element: "
                         + dlContainerElement
                         + " has a className that is not a subclass of DLContainer.  "
                         + "Ignoring...");
            return;
        }

        // The view prototype gets the same three checks, and failing any of them drops the whole
        // mapping, including a valid container; a box equal to an existing key replaces that key's
        // prototypes.
        if (dlContainerViewElement != null)
        {
            // Check DLContainerView prototype element
            if (!dlContainerViewElement.getName().equals("DLContainerView"))
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                         "In DLContainerViewFactory.addRegionMapping(), "
                             + "the prototype DLContainerView element "
                             + "is not a DLContainerView.  "
                             + "Instead the element is as follows: "
                             + dlContainerViewElement);
                return;
            }
            classNameAttr =
                dlContainerViewElement.getAttribute("className");
            theClass = null;
            try
            {
                theClass = Class.forName(classNameAttr.getValue());
            }
            catch (Exception e)
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                         "In DLContainerViewFactory.addRegionMapping(), "
                             + "the prototype XML element: "
                             + dlContainerViewElement
                             + " has a className specifying "
                             + "a class that could not be found. ");
                return;
            }
            if (!DLContainerView.class.isAssignableFrom(theClass))
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                         "In DLContainerViewFactory.addRegionMapping(), "
                             + "the prototype DLContainerView XML element: "
                             + dlContainerViewElement
                             + " has a className that is not a subclass "
                             + "of DLContainerView.  Ignoring...");
                return;
            }

            // Add mapping
            _bboxToElementsMap.put(bbox,
                                   new Element[]
                                   {
                                       dlContainerElement, dlContainerViewElement
                                   });
        }
        else
        {
            // Add mapping
            _bboxToElementsMap.put(bbox,
                                   new Element[]
                                   {
                                       dlContainerElement
                                   });
        }
    }

    /**
     * Create a DLContainerView for the given NamedLocation.  If there is no
     * defined region containing the NamedLocation, return <code>null</code>.
     */
    public DLContainerView createDLContainerView(NamedLocation location,
                                                 String uniqueLayerId)
        throws Exception
    {
        // A null location is logged and gives null, whereas a location outside every box gives
        // null without logging.
        if (location == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "DLContainerViewFactory.createDLContainerView() was passed a "
                         + "null location.  Returning null DLContainerView.");
            return null;
        }

        // Find the box that matches
        LonLatRect containingBBox = null;
        // A linear scan stops at the first containing box, so with overlapping boxes the HashMap's
        // iteration order, not insertion order, decides which prototypes are used.
        for (Iterator bboxIter = _bboxToElementsMap.keySet().iterator();
            bboxIter.hasNext(); )
        {
            LonLatRect bbox =
                (LonLatRect)bboxIter.next();
            if (bbox.contains(location))
            {
                containingBBox = bbox;
                break;
            }
        }
        if (containingBBox == null)
        {
            return null;
        }

        // Get the prototypes for this bbox
        Element[] elements =
            (Element[])_bboxToElementsMap.get(containingBBox);
        // Every stored array starts with the container element, and only a region with a view
        // prototype has a second element.
        Element dlContainerElementProto = elements[0];
        Element dlContainerViewElementProto = elements.length > 1 ? elements[1] : null;

        // Create a new object graph using the prototypes
        JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        // The bucket is read and written by unWildcardify, createXMLizable and the default-view
        // branch, so the whole build runs while holding the JAM's lock.
        synchronized (jam)
        {
            // Create a temporary Element containing both prototypes, un-wildcardify it,
            // and create the objects
            Element temporaryRootElement = new Element("temporary");
            // Clones are changed in place, so the stored prototypes stay untouched and can be
            // reused on every call; one temporary root lets both be un-wildcardified in a single
            // call.
            temporaryRootElement.addContent((Element)dlContainerElementProto.clone());
            if (dlContainerViewElementProto != null)
            {
                temporaryRootElement.addContent((Element)dlContainerViewElementProto.clone());
            }
            JadeXMLUtils.unWildcardify(temporaryRootElement, jam.getBucket());

            // Get DLContainer object
            Element dlContainerElement = temporaryRootElement.getChild("DLContainer");
            if (dlContainerElement == null)
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                         "DLContainerViewFactory's prototype elements for BBox:"
                             + containingBBox + " does not contain a DLContainer!");
                return null;
            }
            // The container is built from the un-wildcardified clone, with DLContainer.class as
            // the expected type; a null result ends the call with null.
            DLContainer container =
                (DLContainer)JadeXMLFactory.getInstance().createXMLizable(dlContainerElement,
                                                                          jam.getBucket(),
                                                                          DLContainer.class);
            if (container == null)
            {
                return null;
            }

            // Set the path in MdvXSectDataLayers
            XSectPath path =
                new XSectPath(Arrays.asList(new LonLatPoint[]
                {
                    new LonLatPoint(location.getLongitude(),
                                    location.getLatitude())

                }));
            // The path has a single point made from the location, for example longitude -105.2 and
            // latitude 40.0 gives one LonLatPoint(-105.2, 40.0), and all MdvXSectDataLayers in the
            // container share that one XSectPath instance while other layer types are left alone.
            for (Iterator iter = container.getDataLayers().iterator();
                iter.hasNext(); )
            {
                DataLayer layer =
                    (DataLayer)iter.next();
                if (layer instanceof MdvXSectDataLayer)
                {
                    ((MdvXSectDataLayer)layer).setPath(path);
                }
            }

            // Get DLContainerView object or create a default one
            DLContainerView containerView = null;
            // When the region has a view prototype, the view is built only from its XML and
            // setDLContainer is not called here; setDLContainer is called only on the default path
            // below.
            Element dlContainerViewElement =
                temporaryRootElement.getChild("DLContainerView");
            if (dlContainerViewElement != null)
            {
                containerView =
                    (DLContainerView)JadeXMLFactory.getInstance().createXMLizable(dlContainerViewElement,
                                                                                  jam.getBucket(),
                                                                                  DLContainerView.class);
            }
            else
            {
                // The default view gets an id from UniqueIDGenerator based on the current bucket,
                // is linked to the new container and is put into the bucket under that id.
                containerView = new DLContainerView();
                UniqueIDGenerator idGenerator =
                    new UniqueIDGenerator();
                containerView.setId(idGenerator.getNextUniqueId(jam.getBucket()));
                containerView.setDLContainer(container);
                jam.getBucket().put(containerView.getId(), containerView);
            }
            return containerView;
        }
    }

    // XML Marshalling

    @Override
    public void initFromXML(Element element, Map bucket)
        throws Exception
    {
        // Self
        JadeXMLUtils.doIdInitializationForMe(this, element, bucket);

        // Children
        List regionElements = element.getChildren(SOUNDING_REGION_ELEMENT);
        // Each SoundingRegion must contain JadeLonLatRect and DLContainer children, and
        // getReqdChildElement is used for both; DLContainerView is optional.
        for (Iterator regionElemIter = regionElements.iterator();
            regionElemIter.hasNext(); )
        {
            Element regionElem = (Element)regionElemIter.next();
            Element bboxElem =
                JadeXMLUtils.getReqdChildElement(regionElem, "JadeLonLatRect");
            JadeLonLatRect bbox =
                (JadeLonLatRect)JadeXMLUtils.makeObject(bboxElem,
                                                        bucket,
                                                        LonLatRect.class);
            // The box's references are resolved right away because this class's own
            // resolveXMLObjectRefs does nothing.
            bbox.resolveXMLObjectRefs(bboxElem, bucket, false);
            Element dlContainerElem =
                JadeXMLUtils.getReqdChildElement(regionElem, "DLContainer");
            Element dlContainerViewElem =
                regionElem.getChild("DLContainerView");
            // Clones are stored so the prototypes stay independent of the document they were read
            // from and have no parent, which lets toXML and createDLContainerView clone them
            // again.
            addRegionMapping(bbox,
                             (Element)dlContainerElem.clone(),
                             dlContainerViewElem == null ? null : (Element)dlContainerViewElem.clone());
        }
    }

    /**
     * Does nothing, because box references are resolved during initFromXML and the prototypes stay
     * plain XML until createDLContainerView builds objects from them.
     */
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket)
        throws Exception
    {
        ;
    }

    @Override
    public Element toXML(Map bucket)
    {
        // Writes this object's element name, class, id and JAM id; a null result is passed back as
        // null, with no regions written.
        Element element =
            JadeXMLUtils.toXML(this,
                               getXMLElementName(),
                               this.getClass().getName(),
                               getId(),
                               getJAMId());
        if (null == element)
        {
            return null;
        }

        // Use cloning to get children
        for (Iterator iter = _bboxToElementsMap.keySet().iterator();
            iter.hasNext(); )
        {
            Element soundingRegion = new Element(SOUNDING_REGION_ELEMENT);
            element.addContent(soundingRegion);
            // Keys are cast to JadeLonLatRect, so serialization needs every box to be that type,
            // as the boxes created by initFromXML are; the boxes are written in HashMap iteration
            // order.
            JadeLonLatRect bbox = (JadeLonLatRect)iter.next();
            Element lonLatElement = bbox.toXML(bucket);
            soundingRegion.addContent(lonLatElement);
            Element[] containers =
                (Element[])_bboxToElementsMap.get(bbox);
            Element dlContainer = containers[0];
            Element dlContainerView = containers.length > 1 ? containers[1] : null;
            if (dlContainer != null)
            {
                // The stored prototypes are cloned before being added, so they never become
                // children of this output tree and stay reusable.
                soundingRegion.addContent((Element)dlContainer.clone());
            }
            if (dlContainerView != null)
            {
                soundingRegion.addContent((Element)dlContainerView.clone());
            }
        }

        return element;
    }
}
