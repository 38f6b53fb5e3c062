package edu.lorvalix.rap.jade.model.opengis.wms.capabilities;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * bean holding information regarding a request type (i.e. GetMap) as defined in the
 * capabilities
 * &lt;!ELEMENT Map (Format+, DCPType+)&gt;
 * Handles request types by listed formats
 */
public class WMSRequestTypeCapabilities {

    private static final Logger _log = Logger.getLogger(WMSRequestTypeCapabilities.class.getName());

    public static final String CAPABILITIES_REQUEST_XML_ELEM = "Request";
    public static final String CAPABILITIES_NAME_XML_ELEM = "Name";
    /**
    * A subelement of a request type which lists the available formats
    * (data types corresponding to MIME)
    */
    public static final String CAPABILITIES_FORMAT_XML_ELEM = "Format";
    /** name of the map request type in WMS 1.0
    * (i.e. &lt;Map&gt;)
    */
    public static final String CAPABILITIES_1_0_MAP_NAME = "Map";
    public static final String CAPABILITIES_1_1_MAP_NAME = "GetMap";

    private String _name = "";
    private List _formats = new ArrayList();

    public WMSRequestTypeCapabilities() {
    }

    public WMSRequestTypeCapabilities(String name) {
        _name = name;
    }

    /**
     * The given list is kept, not copied, so addFormat appends to the caller's list.
     */
    public WMSRequestTypeCapabilities(String name, List formats) {
        this(name);
        _formats = formats;
    }

// Public

    public void addFormat(String format) {
        if (format == null) {
            throw new NullPointerException("Cannot add a null format");
        }
        _formats.add(format);
    }

    /**
    * builds and returns a <code>WMSRequestTypeCapabilities</code> bean,
    * building it from element <code>element</code>
    * @param element to build the bean from (ex &lt;GetMap&gt;)
    * @return WMSRequestTypeCapabilities bean which corresponds to
    * element
    */
    public static WMSRequestTypeCapabilities buildFromCapabilityElement(Element element)
        throws InvalidXMLException {
        // The tag name becomes the request type name, e.g. "GetMap" or "Map"; JDOM's getName gives
        // the local name without any prefix.
        String name = element.getName();
        WMSRequestTypeCapabilities requestType = null;
        if (name != null) {
            requestType = new WMSRequestTypeCapabilities(name);
        }
        else {
            requestType = new WMSRequestTypeCapabilities();
        }

        // Extract formats
        List formats = JadeXMLUtils.getReqdChildrenElements(
                           element,
                           CAPABILITIES_FORMAT_XML_ELEM);
        Iterator iter = formats.iterator();
        while(iter.hasNext()) {
            Element curFormatElem = (Element)iter.next();
            _log.log(RapLogLevel.METHOD_DETAIL, "Adding format " + curFormatElem);
            List formatChildren = curFormatElem.getChildren();
            // selection is either a pair of values, or other elements....
            if (formatChildren.isEmpty()) {
                // <Format>value</Format>
                requestType.addFormat(curFormatElem.getText());
            }
            else {
                // <Format><name>value</name></Format>
                Iterator formatChildrenIter = formatChildren.iterator();
                while (formatChildrenIter.hasNext()) {
                    Element subElement = (Element)formatChildrenIter.next();
                    requestType.addFormat(subElement.getName());
                }
            }
        }
        return requestType;
    }

    public List getFormats() {
        return _formats;
    }

    public String getName() {
        return _name;
    }

    /**
     * Returns the same list as getFormats.
     */
    public List getSupportedFormats() {
        return _formats;
    }

    public void setName(String name) {
        _name =  name;
    }
}
