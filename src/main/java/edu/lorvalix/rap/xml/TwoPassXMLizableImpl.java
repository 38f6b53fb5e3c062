package edu.lorvalix.rap.xml;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * This is a basic implementation of a TwoPassXMLizable omitting
 * the strategy specific parts.
 *
 */
public abstract class TwoPassXMLizableImpl implements TwoPassXMLizable {
    //~ Static fields/initializers -------------------------------------------------------------------

    private static final Logger _log = Logger.getLogger(TwoPassXMLizableImpl.class.getName());
    //~ Instance fields ------------------------------------------------------------------------------

    /** The id for this object, used in toXML() and initFromXML() calls. */
    protected String _id = "";

    /** If false, this object should not be created upon loading, 
     * but only refered to by child objects to which it belongs. */
    private boolean _createOnLoad = true;
    //~ Constructors ---------------------------------------------------------------------------------

    /** Creates a new TwoPassXMLizableImpl object. By default, it will
     * be createOnLoad=true; */
    public TwoPassXMLizableImpl() {
    }

    /** Creates a new TwoPassXMLizableImpl object based on another 
     * TwoPassXMLizableImpl object. */
    public TwoPassXMLizableImpl(TwoPassXMLizableImpl initFrom) {
        this();
        // Only the createOnLoad flag is copied from the source. The id stays empty.
        this.setCreateOnLoad(initFrom.canCreateOnLoad());
    }

    //~ Methods --------------------------------------------------------------------------------------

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
        // A null id is stored as "" so that getId never returns null to toXML or to the debug log
        // line.
        if (null == id) {
            _id = "";
        } else {
            _id = id;
        }
    }

    public abstract String getXMLElementName();

    /** Default implementation for simple class/subclasses which only have _id attribute.
     * Handles the _id attribute, calls initChildObjects() to process child
     * elements.
     */
    public void initFromXML(Element e, Map context)
            throws Exception {
        // must always set id attribute (possible reference target)
        TwoPassXMLUtils.doIdInitializationForMe(this, e, context);

        // The id is set before the child elements are processed.
        TwoPassXMLUtils.initChildObjects(e, context);
    }

    public void resolveXMLObjectRefs(Element e, Map context)
            throws Exception {
        // The per-object log line is written only while XML debugging is enabled.
        if (TwoPassXMLUtils.isXMLDebuggingEnabled()) {
            _log.info(getId() + ": resolveXMLObjectRefs()");
        }

        TwoPassXMLUtils.resolveXMLObjectRefs(e, context);
    }

    public Element toXML(Map context) {
        // The class name comes from getClass(), so the concrete subclass is recorded rather than
        // this abstract class.
        return TwoPassXMLUtils.toXML(this, getXMLElementName(),
                getClass().getName(), getId(), context);
    }
}
