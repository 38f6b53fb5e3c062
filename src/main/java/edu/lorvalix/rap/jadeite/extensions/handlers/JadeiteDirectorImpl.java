/*
 * Loads a Jadeite XML document and builds the application from it by passing root elements to
 * registered handlers. Raw input can first go through preprocessJadeite, which substitutes
 * environment variables and entity references, and then through loadJadeite, which parses it into
 * a JDOM document without resolving external entities. buildFromJadeite reads the config and
 * handler list that resolveXMLObjectRefs fills from the object bucket, so it has to run after it.
 * generateCurrentConfigXml gathers the current state of the handlers that can report it and hands
 * that state to a ConfigHelp to build the resulting XML.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jadeite.appcore.ConfigHelp;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteDirector;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.util.io.IOUtils;
import edu.lorvalix.rap.xml.DefaultErrorHandler;
import edu.lorvalix.rap.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 *
 * Concrete implementation of JadeiteDirector interface
 */
public class JadeiteDirectorImpl extends JadeXMLizableImpl implements
    JadeiteDirector
{
    /** Logging */
    public static final Logger _log =
        Logger.getLogger(JadeiteDirectorImpl.class.getName());

    /** Attributes and XML elements */
    public static final String JADEITE_DIRECTOR_ELEM = "JadeiteDirector";

    /**
     * Kept in the order the Handler child elements appear, which is the order they handle elements
     * during the build.
     */
    private List<JadeiteHandler> _handlers = new ArrayList<JadeiteHandler>();
    /**
     * Set only in resolveXMLObjectRefs, which throws if no matching config is found.
     */
    private JadeiteConfig _config;


    /**
     * No args constructor which created a JadeiteDirector which supports no
     * extended Jadeite elements
     */
    public JadeiteDirectorImpl()
    {
    }


    /**
     * @see JadeXMLizable#getXMLElementName()
     * @return String
     */
    public String getXMLElementName()
    {
        return (JADEITE_DIRECTOR_ELEM);
    }

    /**
     * The whole stream is read into memory. Environment substitution runs first, so any text it
     * inserts also goes through the entity replacement.
     */
    public InputStream preprocessJadeite(InputStream in) throws IOException
    {
        // Read as UTF-8, the same encoding the bytes are written back in below.
        String xml = new String(IOUtils.getBytes(in), "UTF-8");
        // Parse the XML & replace environment variables with values ( ala ${MOO} )
        String newXML = XMLUtils.replaceEnvironmentVariables(xml);
        // Replace quoted characters ( ala &quot;,  &apos;,  &gt;,  &lt;,  &amp; ) with entity references
        newXML = XMLUtils.replaceQuotedCharsWithEntityReferences(newXML);

        // The bytes are encoded as UTF-8, the encoding the parser reads by default.
        return new ByteArrayInputStream(newXML.getBytes("UTF-8"));
    }


    public Document loadJadeite(InputStream in) throws IOException,
        JDOMException
    {
        SAXBuilder builder = new SAXBuilder(false); // non-validating
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setErrorHandler(new DefaultErrorHandler());
        // Reads the stream to its end; malformed XML raises JDOMException instead of returning a
        // document.
        Document doc = builder.build(in);
        return doc;
    }

    /**
     * Returns the document unchanged
     */
    public Document updateJadeite(Document doc)
    {
        return doc;
    }

    /**
     * Builds the application from the Jadeite document by passing each
     * handled element to its handler
     * @throws Exception
     */

    public void buildFromJadeite(JAM archManager, Document fullJadeDoc) throws Exception
    {
        Element jadeiteRoot      = fullJadeDoc.getRootElement();
        // Paired with makeRegisteredViewsVisible in the finally block below, so views registered
        // while handlers run are shown together at the end.
        archManager.setDelayViewVisibility(true);
        DLContainerView dlcv = _config.getDLContainerView();
        if(dlcv != null) {
          // The current user AOI is removed before any handler runs; each null check skips this
          // step when there is no container view, coordinator or current AOI.
          ViewSpaceCoordinator vsc = dlcv.getViewSpaceCoordinator();
          if(vsc != null) {
            if(vsc.getCurrentAOI() != null)
              vsc.removeUserAOI(vsc.getCurrentAOI().getName());
          }
        }
        try {
            // Order is handler first, then each of its element names, then the matching elements
            // in document order.
            for (JadeiteHandler handler : _handlers) {
                Iterator<String> names =
                    handler.getHandledElementNames().iterator();
                while (names.hasNext()) {
                    String jadeiteElemName = names.next();
                    // getChildren returns only direct children of the root with that name, so
                    // elements nested deeper are not passed to the handler.
                    List<Element> elems =
                        jadeiteRoot.getChildren(jadeiteElemName);
                    for (Element elem : elems) {
                        handler.handleElement(elem, archManager, _config);
                    }
                }
            }
        } finally {
            // Runs even if a handler throws, so views are made visible while the exception still
            // propagates.
            archManager.makeRegisteredViewsVisible();
        }
    }


    @SuppressWarnings( { "unchecked" })
    public void resolveXMLObjectRefs(Element elem, Map bucket) throws
        Exception
    {
        super.resolveXMLObjectRefs(elem, bucket);

        // Get the JadeiteConfig object
        Element configElem = elem.getChild("JadeiteConfig");
        // The config must be a JadeiteConfig child whose id maps in the bucket to a JadeiteConfig;
        // a missing child, a missing id or an object of another type all lead to the exception
        // below.
        if (configElem != null) {
            String id = configElem.getAttributeValue("id");
            if (id != null) {
                Object obj = bucket.get(id);
                if (obj instanceof JadeiteConfig) {
                    _config = (JadeiteConfig) obj;
                }
            }
        }

        if (_config == null) {
            throw new Exception(
                "JadeiteDirector must have a JadeiteConfig child of class " +
                JadeiteConfig.class.getName());
        }

        // Get all the handlers
        List<Element> handlerElems = elem.getChildren("Handler");
        // A Handler with no id, or with an id that maps to something other than a JadeiteHandler,
        // throws; handlers already added before it stay in the list.
        for (Element handlerElem : handlerElems) {
            String id = handlerElem.getAttributeValue("id");
            if (id != null) {
                Object obj = bucket.get(id);
                if (obj instanceof JadeiteHandler) {
                    _handlers.add((JadeiteHandler) obj);
                    continue;
                }
            } throw new Exception(
                "Handler does not have a id attribute which refers to an object of class " +
                JadeiteHandler.class.getName());
        }
    }


    public Element toXML(Map bucket)
    {
        return (null);
    }


    public JadeiteConfig getConfig()
    {
        return _config;
    }

    @SuppressWarnings("unchecked")
    public String generateCurrentConfigXml(ConfigHelp help) throws Exception {
        // Keyed by handler class name, so if two handlers share a class, the later one's state
        // overwrites the earlier one's.
        HashMap<String,String> stateConfig = new HashMap<String,String>();

        // Step 1) Gather handler state elements
        for (JadeiteHandler handler : _handlers) {
            if (handler instanceof StateAwareJadeiteHandler) {
                StateAwareJadeiteHandler stateHandler =
                    (StateAwareJadeiteHandler) handler;
                String xml = stateHandler.getStateXml();
                // Handlers that report null state are left out of the map.
                if (xml != null) {
                    stateConfig.put(handler.getClass().getName(), xml);
                }
            }
        }

        // Step 2) Fill in the help doc and return!
        return help.getPopulatedHelp(stateConfig);
    }
}
