package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.misc.TypeFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This is simply TypeFactory implementing the TwoPassXMLizable interface
 * so that it can be read from an XML file.
 */
public class TwoPassXMLizableTypeFactory extends TypeFactory
        implements TwoPassXMLizable {
    public static final String TYPE_FACTORY_ELEM = "TypeFactory";
    public static final String TYPE_ELEM = "Type";
    public static final String TYPE_ATTR = "type";
    public static final String TYPE_CLASS_ATTR = "class";
    public static final String THREAD_SAFE_ATTR = "threadSafe";

    /** The id for this object, used in toXML() and initFromXML() calls. */
    protected String _id = "";

    /** If false, this object should not be created upon loading, but only refered to by child objects to which it belongs. */
    private boolean _createOnLoad = true;

    /** Creates a new TwoPassXMLizableTypeFactory. */
    public TwoPassXMLizableTypeFactory() {
        // Not thread-safe by default. A threadSafe attribute may change this during
        // resolveXMLObjectRefs.
        super(false);
    }

    /** Creates a new TwoPassXMLizableTypeFactory whose thread-safety is set as specified. */
    public TwoPassXMLizableTypeFactory(boolean isThreadSafe) {
        super(isThreadSafe);
    }

    public String getXMLElementName() {
        return TYPE_FACTORY_ELEM;
    }

    /** Default implementation for simple class/subclasses which only have _id attribute.
     * Handles the _id attribute, calls initChildObjects() to process child elements. */
    public void initFromXML(Element e, Map context) throws Exception {
        // must always set id attribute (possible reference target)
        TwoPassXMLUtils.doIdInitializationForMe(this, e, context);
        TwoPassXMLUtils.initChildObjects(e, context);
    }

    public void resolveXMLObjectRefs(Element e, Map context) throws Exception {
        // Types are registered in the second pass, not in initFromXML. If Class.forName throws,
        // the rest of the list is not read, but types already added stay registered.
        List types = e.getChildren(TYPE_ELEM);
        Iterator iter = types.iterator();

        while (iter.hasNext()) {
            Element typeElement = (Element) iter.next();
            String type = TwoPassXMLUtils.getReqdAttribute(typeElement,
                    TYPE_ATTR).getValue();
            String className = TwoPassXMLUtils.getReqdAttribute(typeElement,
                    TYPE_CLASS_ATTR).getValue();
            Class theClass = Class.forName(className);
            addType(type, theClass);
        }
        // Without a threadSafe attribute the setting from the constructor is kept. A value JDOM
        // cannot read as a boolean throws.
        Attribute threadSafeAttr = e.getAttribute(THREAD_SAFE_ATTR);
        if (null != threadSafeAttr) {
            setThreadSafe(threadSafeAttr.getBooleanValue());
        }
    }

    public Element toXML(Map context) {
        throw new RuntimeException("Not implemented");
    }

    public boolean canCreateOnLoad() {
        return _createOnLoad;
    }

    public void setCreateOnLoad(boolean createOnLoad) {
        _createOnLoad = createOnLoad;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        // A null id is stored as "" so getId never returns null.
        if (null == id) {
            _id = "";
        } else {
            _id = id;
        }
    }
}
