/*
 * Lets a UnitManager be created and configured through the Jade XML loading cycle. initFromXML
 * handles this object's id and its child elements; resolveXMLObjectRefs then reads the
 * unitsFilePath attribute and loads unit definitions from that file into this manager through
 * UnitsXmlReader. toXML writes the element back with the same path attribute, so a saved
 * configuration reloads the same units file. A failed load is only logged, so the XML loading
 * cycle is not interrupted.
 */
package edu.lorvalix.rap.jade.util.unit;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.xml.UnitsXmlReader;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class JadeUnitManager extends UnitManager implements JadeXMLizable
{
    private static final Logger _log = Logger.getLogger(JadeUnitManager.class.getName());

    public static final String UNITMANAGER_ELEMENT = "UnitManager";
    public static final String FILE_PATH_ATTRIB = "unitsFilePath";

    /**
     * setId maps null to an empty string, so this field never holds null.
     */
    private String _id = "";
    private String _jamId = null;
    /**
     * Returned by canCreateOnLoad; true unless setCreateOnLoad changes it.
     */
    private boolean _createOnLoad = true;

    /**
     * Stored exactly as given; it is turned into a URL by URLUtils.getURL only when units are
     * loaded, and written back by toXML when non-null.
     */
    private String _unitsFilePath;

    public boolean canCreateOnLoad()
    {
        return _createOnLoad;
    }

    public void setCreateOnLoad(boolean createOnLoad)
    {
        _createOnLoad = createOnLoad;
    }

    public String getId()
    {
        return _id;
    }

    public String getJAMId()
    {
        return _jamId;
    }

    public final String getXMLElementName()
    {
        return UNITMANAGER_ELEMENT;
    }

    public void setId(String id)
    {
        if (id == null)
            _id = "";
        else
            _id = id;
    }

    public void setJAMId(String id)
    {
        _jamId = id;
    }

    public  String getUnitsFileRelPath()
    {
        return _unitsFilePath;
    }

    public  void setUnitsFileRelPath(final String path)
    {
        _unitsFilePath = path;
    }

    public void initFromXML(Element element, Map bucket) throws Exception
    {
        try
        {
            // An InvalidXMLException thrown here is ignored, so child initialization below still
            // runs; other exceptions propagate.
            JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
        }
        catch (InvalidXMLException bleat)
        { }

        JadeXMLUtils.initChildObjects(element, bucket);
    }

    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
    {
        JadeXMLUtils.resolveXMLObjectRefs(element, bucket);

        Attribute unitsFileRelPathAttr = element.getAttribute(FILE_PATH_ATTRIB);
        if (null != unitsFileRelPathAttr)
        {
            // The path is stored before the read, so it is kept and saved by toXML even if loading
            // fails.
            setUnitsFileRelPath(unitsFileRelPathAttr.getValue());

            try
            {
                // Units are read into this manager itself. Any exception, whether from a bad path
                // or a malformed file, is logged and not rethrown, so the method still returns
                // normally.
                new UnitsXmlReader(URLUtils.getURL(getUnitsFileRelPath())).readUnits(this);
            }
            catch (Exception ex)
            {
                _log.warning("JadeUnitManager.resolveXMLObjectRefs: could not loadUnitsFromXml: " + ex);
            }
        }
    }

    public Element toXML(Map bucket)
    {
        Element element = JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(), getId(), getJAMId());
        // A null element from the helper is returned as is, with no attribute added.
        if (null == element)
            return null;

        // The attribute is written only when a path was set, so an element without unitsFilePath
        // reloads without reading any units file.
        if (null != getUnitsFileRelPath())
            element.setAttribute(FILE_PATH_ATTRIB, getUnitsFileRelPath());

        return element;
    }
}
