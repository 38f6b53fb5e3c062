package edu.lorvalix.rap.jade.extensions.shapefile.view.tool;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataLayer;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Holds a prototype DataLayer XML element and builds a new ShapefileDataLayer from a copy of it on
 * each request.
 */
public class ShapefileDataLayerFactory extends JadeXMLizableImpl {

    private static final Logger _log = Logger.getLogger(ShapefileDataLayerFactory.class.getName());

    //
    // Constants
    //
    // This is the element name (tag) when you toXML this object
    public static final String FACTORY_ELEMENT = "ShapefileDataLayerFactory";
    public static final String NEW_LAYER_NAME_PREFIX = "Shapefile";

    //
    // Data members
    //
    // The prototype DataLayer element that the factory stores
    private Element _dataLayerElement = null;

    public ShapefileDataLayerFactory() {
        super();
    }

    /**
     * Return the XML element name for this object.
     */
    public String getXMLElementName() {
        return FACTORY_ELEMENT;
    }

    /**
     * Returns null when no prototype has been set, or when building the layer throws. Both cases
     * must be handled by callers.
     */
    public ShapefileDataLayer createShapefileDataLayer(String uniqueLayerId)
        throws Exception
    {
        if (getDataLayerElement() == null)
            return null;

        // Get jam associated with this tool so we can do wildcardifying.
        Map bucket = JAMLocator.getJAMLocator().getJAM(getJAMId()).getBucket();

        // Clone the prototype XML element so we don't change what's in our
        // internal data layer.
        Element clonedElement = (Element)getDataLayerElement().clone();
        // turn createOnLoad=true so DataLayer goes ahead and loads the data.
        TwoPassXMLUtils.editAttributes(clonedElement,
            "createOnLoad", Boolean.toString(true), true);

        JadeXMLUtils.unWildcardify(clonedElement, bucket);

        // Creation failures are printed and reported only through the null result.
        ShapefileDataLayer newLayer = null;
        try {
            newLayer = (ShapefileDataLayer)
                JadeXMLFactory.getInstance().createXMLizable(clonedElement, bucket,
                ShapefileDataLayer.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newLayer;
    }

    /**
     * Initialize from XML representation.
     * @param element The Element to initialize from.
     */
    public void initFromXML(Element element, Map bucket) throws Exception {
        // Store the prototype data layer element (no children should instantiate
        // until createShapefileDataLayer() is called.)
        Element shapefileDataLayerElement =
            JadeXMLUtils.getReqdChildElement(element, "DataLayer");
        // A JDOM element can belong to only one parent. The clone detaches the prototype from the
        // document being read.
        setDataLayerElement((Element)(shapefileDataLayerElement.clone()));
        JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    }

    /**
     * Create an XML representation.
     * @param bucket A Map, to be used as a repository for <id>,
     * <object>, or <object-ref> attributes.
     */
    public Element toXML(Map bucket) {
        Element element =
            JadeXMLUtils.toXML(this, getXMLElementName(),
                getClass().getName(), getId(), getJAMId());
        if (null == element)
            return null;
        if (null != getDataLayerElement())
            element.addContent((Element)(getDataLayerElement().clone()));
        return element;
    }

    public Element getDataLayerElement() {
        return _dataLayerElement;
    }

    /**
     * Null, or an element not named "DataLayer", leaves the current prototype unchanged. An
     * accepted element is stored as given, not cloned.
     */
    public void setDataLayerElement(Element e) {
        if (e == null)
            return;
        if (!e.getName().equals("DataLayer")) {
            _log.warning(
                "THe ShapefileDataLayerFactory got a prototype " +
                "element that is not a DataLayer"
                    + " element. ");
            return;
        }
        _dataLayerElement = e;
    }


}
