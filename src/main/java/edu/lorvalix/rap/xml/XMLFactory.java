package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.URLUtils;

import java.net.URL;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Single-pass factory for XMLizable objects: each element names its class in the className
 * attribute, and the new object initializes itself from that element. The parser is set up as in
 * TwoPassXMLFactory.
 */
public class XMLFactory {

    private static final Logger _log = Logger.getLogger(XMLFactory.class.getName());

    private XMLFactory() {
    }

    /**
     * Returns the root element of the file at the given location, a URL or a path (see
     * URLUtils.getURL), or null if it cannot be found or read.
     */
    public static Element getFileElement(String location, boolean validate) {
        if (null == location) {
            return null;
        }
        try {
            return getFileElement(URLUtils.getURL(location), validate);
        } catch (Exception e) {
            _log.warning("XMLFactory cannot find XML file " + location + ": " + e);
            return null;
        }
    }

    /**
     * Returns the root element of the file at the URL, or null if the URL is null or the file
     * cannot be read.
     */
    public static Element getFileElement(URL url, boolean validate) {
        if (null == url) {
            return null;
        }
        try {
            SAXBuilder builder = new SAXBuilder(validate);
            builder.setErrorHandler(new DefaultErrorHandler());
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(url);
            return doc.getRootElement();
        } catch (Exception e) {
            _log.warning("XMLFactory cannot read XML file " + url + ": " + e);
            LoggerUtils.logStackTrace(_log, e);
            return null;
        }
    }

    /**
     * Makes the object the element's className attribute names, with its no-argument
     * constructor, and initializes it from the element.
     */
    public static XMLizable makeObject(Element element) throws Exception {
        String className = element.getAttributeValue(XMLizable.CLASS_NAME);
        if (null == className) {
            throw new InvalidXMLException("The element " + element.getName() +
                                          " does not have a " + XMLizable.CLASS_NAME +
                                          " attribute.");
        }
        Class objectClass = Class.forName(className);
        if (!XMLizable.class.isAssignableFrom(objectClass)) {
            throw new InvalidXMLException("Class " + className + " of element " +
                                          element.getName() + " is not XMLizable.");
        }
        XMLizable object = (XMLizable) objectClass.newInstance();
        object.initFromXML(element);
        return object;
    }

    /** Reads the object the root element of the file describes, or null on any failure. */
    public static XMLizable readFile(URL url, boolean validate) {
        Element root = getFileElement(url, validate);
        if (null == root) {
            return null;
        }
        try {
            return makeObject(root);
        } catch (Exception e) {
            _log.warning("XMLFactory cannot make an object from XML file " + url + ": " + e);
            LoggerUtils.logStackTrace(_log, e);
            return null;
        }
    }
}
