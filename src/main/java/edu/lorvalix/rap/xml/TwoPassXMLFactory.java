package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A 2-pass method of using the Factory design pattern for loading TwoPassXMLizable objects in from XML.
 */
public class TwoPassXMLFactory {

    private static final Logger _log = Logger.getLogger(TwoPassXMLFactory.class.getName());

    public static final String IS_LOADING_FROM_XML = "isLoadingFromXML";

    /**
     * Created eagerly at class load.
     */
    private static TwoPassXMLFactory _instance = new TwoPassXMLFactory();

    /**
     * @return the single instance
     */
    public static TwoPassXMLFactory instance() {
        return TwoPassXMLFactory._instance;
    }

    /**
     * Constructor
     */
    protected TwoPassXMLFactory() {
    }

    /**
     * Is the currently executing process loading from XML?
     * 
     * @return boolean true if we are currently loading from XML
     */
    public static boolean isLoadingFromXML(Map bucket) {
        // The flag is stored as a string in the same map as object ids, so no object id may equal
        // this key or the cast fails. Absent means not loading, and any value other than "false"
        // means loading.
        String isLoadingFromXML = (String) bucket.get(IS_LOADING_FROM_XML);

        if ((null != isLoadingFromXML) && !isLoadingFromXML.equals("false")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Method to tell this utility that we are currently loading objects in from XML.
     * 
     * @param isLoading
     *            true means we are now loading in XML. false means we have completed loading objects from XML.
     */
    public static void setLoadingFromXML(Map bucket, boolean isLoading) {
        String isLoadingStr;

        if (isLoading) {
            isLoadingStr = "true";
        } else {
            isLoadingStr = "false";
        }

        bucket.put(TwoPassXMLFactory.IS_LOADING_FROM_XML, isLoadingStr);
    }

    /**
     * <p>
     * Creates an TwoPassXMLizable object based on a "prototype" or template XML element, the bucket containing all TwoPassXMLizable objects
     * and a casting class.
     * 
     * <p>
     * This method should be called whenever a TwoPassXMLizable method called initFromXML() needs to instantiate an object from XML.
     * 
     * <p>
     * After the object is made, it is put into the bucket by its id, and its references to other objects
     * are then resolved in a second pass by
     * <tt>TwoPassXMLizable.resolveXMLObjectRefs()</tt>, which must be implemented by all classes which are TwoPassXMLizable.
     * 
     * @param prototypeElement
     *            the prototype element with which to create a new object
     * @param bucket
     *            this mapping of String ids to XMLizable objects.
     * 
     * @param castingClass
     *            This is a class that is expected to be the superclass of our new object instance. If non-null, the newly created object
     *            must be an instance of this class.
     * 
     * @return a new instance of the cast class described by the XML in the prototypeElement, or null on any error
     */
    public static TwoPassXMLizable create2PassXMLizable(Element prototypeElement, Map bucket, Class castingClass) {
        // Any Throwable, including Errors, is logged and turned into null.
        try {
            TwoPassXMLizable rootObject = makeObject(prototypeElement, bucket, castingClass);

            // Add new TPXMLizable object to bucket
            // to insure that all of these objects
            // get found in the bucket in later
            // calls to "resolveXMLObjectRefs",
            // which needs to find the current
            // object.
            if (rootObject != null) {
                // Replaces any object already stored under the same id.
                bucket.put(rootObject.getId(), rootObject);
            }
            // Runs after makeObject has done the first pass and the object is in the bucket.
            resolveXMLObjectRefs(prototypeElement, bucket);
            return rootObject;
        } catch (Throwable t) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "TwoPassXMLFactory.create2PassXMLizable( Element, Map, Class ) got this exception: ");
            LoggerUtils.logStackTrace(_log, t);
            return null;
        }
    }

    /**
     * Reads in a TwoPass XMLizable from an xml file.
     * 
     * @param fnameIn
     *            the full path to the file to read in
     * @param bucket
     *            the bucket to fill up with the objects
     * @param appXMLVersion
     *            the expected version of the application's xml; the loaded root element must have a version attribute called 'appXmlVersion'
     *            whose value must be the same as the argument here.
     * @throws Exception
     */
    public static TwoPassXMLizable readFromFile(String fnameIn, Map bucket, String appXMLVersion)
            throws Exception {
        return readFromFile(fnameIn, false, bucket, appXMLVersion);
    }

    /**
     * A null or blank expected version skips the check and stores nothing in the bucket.
     */
    protected static void checkAppXmlVersionNumber(Element rootElement, String expectedVersion, Map bucket)
            throws AppXmlVersionMismatchException {
        Attribute appXmlVersionAttr = rootElement.getAttribute(RootTwoPassXMLizable.APP_XML_VERSION_ATTR);

        // No need to worry about blank expected version
        if (null != expectedVersion && expectedVersion.trim().length() > 0) {
            if (appXmlVersionAttr == null) {
                String notFoundMsg =
                        "Required application XML version attribute '"
                                + RootTwoPassXMLizable.APP_XML_VERSION_ATTR
                                + "' in Element '"
                                + rootElement.getName() + "' is not present.  Expected version is "
                                + expectedVersion;

                // A missing attribute is reported with loaded version "none".
                throw new AppXmlVersionMismatchException(notFoundMsg, expectedVersion, "none");
            }

            // okay, the attribute was found. Lets test it against the expected
            // value.

            String loadedAppXmlVersion = appXmlVersionAttr.getValue();

            // Only the loaded value is trimmed. Example: expected "2.1" matches " 2.1 ", but
            // expected " 2.1" never matches.
            if (!loadedAppXmlVersion.trim().equals(expectedVersion)) {
                String msg =
                        "Version mismatch: expected application version attribute '"
                                + RootTwoPassXMLizable.APP_XML_VERSION_ATTR
                                + "' in Element '"
                                + rootElement.getName()
                                + "' does not match expected version "
                                + expectedVersion
                                + "; loaded xml file is version "
                                + loadedAppXmlVersion;

                _log.severe(msg);
                throw new AppXmlVersionMismatchException(msg, expectedVersion, loadedAppXmlVersion);
            }

            // okay, the versions matched, so, lets store it in the bucket in
            // case
            // code further down the line needed this.

            bucket.put(RootTwoPassXMLizable.APP_XML_VERSION_ATTR, appXmlVersionAttr.getValue());
        }
    }

    public static TwoPassXMLizable readFromFile(String fnameIn, boolean validate, Map bucket,
            String appXMLVersion) {
        // The flag is set before parsing and reset to "false" in finally, even on failure.
        setLoadingFromXML(bucket, true);

        String fname = fnameIn;

        TwoPassXMLizable rootObject = null;

        try {
            SAXBuilder builder = new SAXBuilder(validate);
            builder.setErrorHandler(new DefaultErrorHandler());
            disableExternalEntities(builder);

            // A relative path resolves against the working directory.
            Document doc = builder.build(new File(fname));
            Element rootElement = doc.getRootElement();
            checkAppXmlVersionNumber(rootElement, appXMLVersion, bucket);
            rootObject = create2PassXMLizable(rootElement, bucket, null);
        } catch (RuntimeException re) {
            // Runtime exceptions propagate. Every other Throwable is printed and the method
            // returns null.
            throw re;
        } catch (Throwable e) {
            System.out.println("TwoPassXMLFactory ERROR cannot read XML file " + fname);
            e.printStackTrace();
            return null;
        } finally {
            setLoadingFromXML(bucket, false);
        }

        return rootObject;
    }

    // like the method above, but reads from a java.net.URL
    public static TwoPassXMLizable readFromFile(URL fnameIn, boolean validate, Map bucket,
            String appXMLVersion) throws Exception {

        URL fname = null;

        if (fnameIn == null) {
            // Thrown before the loading flag is touched, so the bucket is left unchanged.
            throw new NullPointerException("Non-null URL required");
        } else {
            fname = fnameIn;
        }

        setLoadingFromXML(bucket, true);

        TwoPassXMLizable rootObject = null;

        try {
            SAXBuilder builder = new SAXBuilder(validate);
            builder.setErrorHandler(new DefaultErrorHandler());
            disableExternalEntities(builder);

            Document doc = builder.build(fname);
            Element rootElement = doc.getRootElement();
            checkAppXmlVersionNumber(rootElement, appXMLVersion, bucket);
            rootObject = create2PassXMLizable(rootElement, bucket, null);
        } catch (RuntimeException rte) {
            throw rte;
        } catch (FileNotFoundException fnfe) {
            _log.warning("TwoPassXMLFactory ERROR cannot read XML file " + fname);
            fnfe.printStackTrace();
            // A missing file reaches the caller. Other checked failures become a null return.
            throw fnfe;
        } catch (Throwable t) {
            _log.severe("TwoPassXMLFactory ERROR cannot read XML file " + fname);
            t.printStackTrace();
            return null;
        } finally {
            setLoadingFromXML(bucket, false);
        }

        return rootObject;
    }

    // Do not resolve external entities in the parsed files.
    private static void disableExternalEntities(SAXBuilder builder) {
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    /**
     * Method to tell the calling <tt>TwoPassXMLizable</tt> object to resolve any references to other objects given in the attributes of the
     * argument <tt>rootElement</tt>. Implementing this method is the main way in which the 2-pass loading model is performed; i.e. references
     * to external objects should be saved in this method since the argument <tt>bucket</tt> should have been already fully initialized.
     * 
     * @param rootElement
     *            The JDOM <tt>Element</tt> corresponding to the TwoPassXMLizable object which will implement this method.
     * @param bucket
     *            The Map which contains references to other <tt>TwoPassXMLizable</tt> objects by id.
     * @throws Exception
     */
    public static void resolveXMLObjectRefs(Element rootElement, Map bucket)
            throws Exception {
        // Elements without an id, or whose id is not in the bucket, are skipped. Child elements
        // are left to the object's own resolveXMLObjectRefs.
        if (rootElement == null) {
            return;
        }

        Attribute idAttr = rootElement.getAttribute("id");

        if (idAttr == null) {
            // just return...
            return;
        }

        TwoPassXMLizable twoPassXMLizable =
                (TwoPassXMLizable) bucket.get(idAttr.getValue());

        if (twoPassXMLizable == null) {
            _log.log(
                    RapLogLevel.DVLPR_WARNING,
                    "TwoPassXMLFactory.resolveXMLObjectRefs()"
                            + " found an element in the XML tree that has not been put into the master bucket of all TwoPassXMLizable's."
                            + "  Cannot do second pass on this element: " + rootElement);

            return;
        }

        // set all the references to other objects by id:
        // at all levels in the tree and for all objects.

        twoPassXMLizable.resolveXMLObjectRefs(rootElement, bucket);
    }

    /**
     * Writes the TwoPassXMLizable xml elements to the provided file path.
     * 
     * @param filePath
     * @param xml
     */
    public static void writeToFile(String filePath, Element xml)
            throws Exception {
        // The element must not already have a parent; JDOM will not attach it to a second one.
        writeToFile(filePath, new Document(xml));
    }


    public static void writeToFile(String filePath, Document xml)
            throws Exception {

        File xmlFile = new File(filePath);

        FileWriter out = null;
        try {
            // Overwrites any existing file.
            out = new FileWriter(xmlFile, false);

            XMLOutputter outputter = new XMLOutputter();
            Format xmlFormatter = Format.getPrettyFormat();
            outputter.setFormat(xmlFormatter);
            outputter.output(xml, out);
            out.flush();

        } catch (Exception e) {
            // The original exception is kept as the cause.
            throw new Exception(
                    "TwoPassXMLFactory.write: could not write submitted xml to disk.", e);
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    _log.log(RapLogLevel.DVLPR_WARNING, "TwoPassXMLFactory.write: could not close " + filePath);
                }
            }
        }
    }



    /**
     * <p>
     * Creates a TwoPassXMLizable object based on a "prototype" or template element, the bucket containing all TwoPassXMLizable objects and
     * a casting class.
     * 
     * <p>
     * This method is called whenever we need to instantiate an object from XML. It first attempts to find the appropriate class based on a
     * <tt>className</tt> attribute in the elementToMake.
     * 
     * <p>
     * Since the getTwoPassXMLizable() method can throw a variety of exceptions (e.g. abstract class not instantiable), each of these
     * exceptions is logged and null is returned to the caller.
     * 
     * <p>
     * If the user specifies a non-null castingClass, then this method will test if the TwoPassXMLizable under construction should be a
     * <b>kind of</b> castingClass. If not, throw an Exception describing this setback.
     * 
     * @param elementToMake
     *            the prototype element with which to create a new object
     * @param bucket
     *            this mapping of String ids to XMLizable objects.
     * 
     * @param castingClass
     *            This is a class that is expected to be the superclass of our new object instance. If non-null, the newly created object
     *            must be an instance of this class, else an Exception is thrown.
     * 
     * @return a new instance of the cast class described by the XML in the elementToMake, or null if it could not be instantiated or
     *         is not to be created on load
     * 
     * @throws Exception
     *             if the className attribute is missing or the object is not of the casting class
     */
    public static TwoPassXMLizable makeObject(Element elementToMake, Map bucket, Class castingClass)
            throws Exception {

        // the new element contains the attribute of the TwoPassXMLizable class
        // name
        Attribute classAttribute = elementToMake.getAttribute("className");

        // First check if we should make the object.
        Attribute createOnLoadAttrib =
                elementToMake.getAttribute("createOnLoad");

        // A missing createOnLoad attribute means true. An unrecognized value throws
        // DataConversionException.
        boolean createOnLoad =
                (null == createOnLoadAttrib) || createOnLoadAttrib.getBooleanValue();

        // Skipping applies only while loading. Outside a load the object is still built and told
        // it is not created on load.
        if (TwoPassXMLFactory.isLoadingFromXML(bucket) && !createOnLoad) {
            // objects not to be created on load are skipped
            return null;
        }

        // Checked after the createOnLoad skip, so a skipped element needs no className.
        if (classAttribute == null) {
            String id = "null";
            Attribute idAttr = elementToMake.getAttribute("id");
            if (idAttr != null) {
                id = idAttr.getValue();
            }

            throw new Exception("All TwoPassXMLizable Elements must specify a "
                    + "className attribute in XML, in TwoPassXMLizable.initFromXML()."
                    + "  The element " + elementToMake.getName() + " with id = " + id
                    + " does not have a className attribute.");
        }

        String className = classAttribute.getValue();
        TwoPassXMLizable domainObject = null;

        // call the java reflection method to
        // instantiate the new object
        try {
            // Every instantiation failure is logged at info level and turns into a null return,
            // not an exception.
            domainObject = TwoPassXMLFactory.getTwoPassXMLizable(className);
        } catch (InstantiationException ie) {
            _log.info("Could not instantiate class " + className + " for XML element "
                    + elementToMake.getName() + " id = " + elementToMake.getAttribute("id")
                    + ".  Is the class abstract or an interface?");
            LoggerUtils.logStackTrace(_log, ie);
            return null;
        } catch (ClassCastException cce) {
            _log.info("The className " + className + " for XML element "
                    + elementToMake.getName() + " id = " + elementToMake.getAttribute("id")
                    + " must implement TwoPassXMLizable.");
            LoggerUtils.logStackTrace(_log, cce);
            return null;
        } catch (Throwable t) {
            _log.info("Could not instantiate using default constructor of " + className
                    + " for XML element " + elementToMake.getName() + " id = "
                    + elementToMake.getAttribute("id") + t);
            LoggerUtils.logStackTrace(_log, t);
            return null;
        }

        // tell the object that it is not created on load
        if (!createOnLoad) {
            // Set only when false, so other objects keep their own default.
            domainObject.setCreateOnLoad(createOnLoad);
        }

        try {
            // Checked failures are logged and the partly initialized object is still returned.
            // Runtime exceptions propagate.
            domainObject.initFromXML(elementToMake, bucket);
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Throwable t) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Could not initFromXML instance " + className
                    + " for XML element " + elementToMake.getName() + " id = "
                    + elementToMake.getAttribute("id"));
            LoggerUtils.logStackTrace(_log, t);
        }

        // Applied after initialization. A null castingClass accepts any type.
        if ((castingClass != null) && !castingClass.isInstance(domainObject)) {
            // the created object is not an instance of
            // the expected class so barf
            throw new Exception("In TwoPassXMLUtils.makeObject(), the element "
                    + elementToMake.getName() + " whose id = "
                    + elementToMake.getAttribute("id") + " specifies a className = "
                    + elementToMake.getAttribute("className")
                    + " but we are expecting a class of " + castingClass.getName());
        }

        return domainObject;
    }

    /**
     * <p>
     * Returns a new instance of TwoPassXMLizable, given its class name.
     * 
     * <p>
     * The method used to perform the actual instantiation is to call the class of type Class method <tt>newInstance</tt> which uses Java
     * Reflection in order call the <b>default constructor</b> of the underlying class indicated by className.
     * 
     * @param className
     *            the fully qualified class name of the object to return.
     * 
     * @return the new TwoPassXMLizable object
     * 
     * @throws InstantiationException
     *             if the class cannot be instantiated, such as an interface or an abstract class.
     * @throws ClassCastException
     *             if the className given does not implement TwoPassXMLizable.
     * @throws ClassNotFoundException
     *             if the class cannot be found.
     * @throws IllegalAccessException
     *             if the default constructor cannot be accessed by this method.
     */
    public static TwoPassXMLizable getTwoPassXMLizable(String className)
            throws InstantiationException, ClassCastException, ClassNotFoundException, IllegalAccessException {

        Class domainObjectsClass = null;

        // Class.forName() will throw the necessary Exceptions here
        domainObjectsClass = Class.forName(className);

        // Checked before newInstance, so no constructor runs for a class that is not
        // TwoPassXMLizable. Class.forName has already run its static initializers.
        if (TwoPassXMLizable.class.isAssignableFrom(domainObjectsClass)) {
            // the domain object indicates it is TwoPassXMLizable, so
            // return a new instance
            return (TwoPassXMLizable) domainObjectsClass.newInstance();

        } else {
            // the requested class is not an instance of
            // TwoPassXMLizable so barf
            throw new ClassCastException("Class " + className + " does not implement TwoPassXMLizable");
        }
    }
}
