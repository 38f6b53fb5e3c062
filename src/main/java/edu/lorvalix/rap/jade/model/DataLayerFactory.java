package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * This class is used to create and configure DataLayers from XML.
 * It keeps a "prototype" <code>DataLayers</code> element and creates
 * new <code>DataLayer</code> instances from it on demand.
 */
public class DataLayerFactory extends JadeXMLizableImpl
{
    private static final Logger _log = Logger.getLogger(
            DataLayerFactory.class.getName());

    public static final String FACTORY_ELEMENT = "DataLayerFactory";
    public static final String DATA_LAYERS_ELEMENT = "DataLayers";

    /**
     * Kept as a detached clone and set only by resolveXMLObjectRefs. Until then it is null, and
     * createDataLayers and toXML throw NullPointerException.
     */
    private Element _prototypeLayersElement;

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName()
     */
    public String getXMLElementName()
    {
        return FACTORY_ELEMENT;
    }

    /**
     * This method tells the <code>DataLayerFactory</code> that it needs
     * to create its <code>Data Layer</code>s. It interrogates the 
     * "prototype" elements that it has within the object, uses JadeXMLFactory
     * to create the DataLayers, and returns an array with them.
     * 
     * @return  <code>DataLayer</code>s as per 
     *          the prototype within the <code>DataLayerFactory</code>.
     * @throws Exception
     */
    public DataLayer[] createDataLayers() throws Exception
    {
        // get clone of prototype Element
        Element prototypeElement = (Element) _prototypeLayersElement.clone();

        // get the parent jam's xmlbucket
        Map bucket = JAMLocator.getJAMLocator().getJAM(this.getJAMId())
                .getBucket();

        // fill up the new xmlelement's wildcards
        JadeXMLUtils.unWildcardify(prototypeElement, bucket);

        // get all the prototype DataLayers
        @SuppressWarnings("unchecked")
        List<Element> layerElmts = prototypeElement
                .getChildren("DataLayer");

        // create each prototype DataLayer
        DataLayer[] retLayers = new DataLayer[layerElmts.size()];
        // The edits below touch only the clone taken above. The stored prototype keeps its
        // wildcards, so repeated calls start from the same template.
        for (int i = 0; i < layerElmts.size(); i++)
        {
            Element thisLayerElmt = layerElmts.get(i);
            // make sure it's created on load
            TwoPassXMLUtils.editAttributes(
                    thisLayerElmt, 
                    "createOnLoad", 
                    Boolean.toString(true),
                    true
            );
            // use the factory to instance/populate it
            DataLayer thisLayer = (DataLayer) JadeXMLFactory.getInstance()
                    .createXMLizable(
                            thisLayerElmt, 
                            bucket,
                            DataLayer.class);
            retLayers[i] = thisLayer;
        }

        // Every call returns new instances; an empty DataLayers element gives an empty array.
        return retLayers;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
     */
    @SuppressWarnings("unchecked")
    public void resolveXMLObjectRefs(
            Element element, Map bucket)
            throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        // get the prototype DataLayerElements
        Element layersElmt = JadeXMLUtils.getReqdChildElement(element,
                DATA_LAYERS_ELEMENT);

        // Stored as a clone, so later edits to the loaded document do not reach the prototype. A
        // missing DataLayers child is left to getReqdChildElement to handle.
        _prototypeLayersElement = (Element) layersElmt.clone();
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#toXML(java.util.Map)
     */
    @SuppressWarnings("unchecked")
    public Element toXML(Map bucket)
    {
        Element element = super.toXML(bucket);

        if (null == element)
        {
            return null;
        }

        // just clone and add the prototype DataLayers
        element.addContent((Element) _prototypeLayersElement.clone());

        // The prototype was added as a clone because a JDOM element can have only one parent; the
        // stored copy stays detached for later calls.
        return element;
    }
}
