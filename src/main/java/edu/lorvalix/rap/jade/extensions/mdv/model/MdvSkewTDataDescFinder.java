/*
 * Configures a server-side finder for skew-T descriptors built from five named MDV fields:
 * temperature, dewpoint, relative humidity and the two wind components. The names are read from
 * XML attributes in resolveXMLObjectRefs, written back by toXML, carried over by copy, and set
 * directly through the five-argument setMdvFieldNames. Copying, the five-argument setter and XML
 * loading that finds at least one name also pass the names to the base class as an array.
 * getFinderHelper builds a new MdvSkewTDataDescFinderHelper bound to this finder, which takes a
 * snapshot of the names when it is initialized and reports itself invalid if they later change.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;
import edu.lorvalix.rap.jade.model.dataaccess.ServerDataDescFinder;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class MdvSkewTDataDescFinder extends MdvTemporalDataDescFinderServerImpl
        implements ServerDataDescFinder {

    private static final Logger _log = Logger
            .getLogger(MdvSkewTDataDescFinder.class.getName());

    public static final String TEMP_FIELDNAME_ATTRIBUTE = "temperatureMdvFieldName";
    public static final String DEWP_FIELDNAME_ATTRIBUTE = "dewpointMdvFieldName";
    public static final String RH_FIELDNAME_ATTRIBUTE = "relativeHumidityMdvFieldName";
    public static final String UWIND_FIELDNAME_ATTRIBUTE = "uWindMdvFieldName";
    public static final String VWIND_FIELDNAME_ATTRIBUTE = "vWindMdvFieldName";

    /**
     * Names default to empty; toXML writes no attribute for an empty or null name, and the helper
     * counts an empty name as unset.
     */
    private String _tempFieldName = "";
    private String _dewpFieldName = "";
    private String _rhFieldName = "";
    private String _uWindFieldName = "";
    private String _vWindFieldName = "";


    public MdvSkewTDataDescFinder() {
    }

    /**
     * Relies on the superclass copy returning an MdvSkewTDataDescFinder, then moves all five names
     * through the five-argument setter so the base class field array matches them as well.
     */
    public Object copy(CopySettings copySettings) throws Exception {
        MdvSkewTDataDescFinder copy =
                (MdvSkewTDataDescFinder) super.copy(copySettings);
        // Loading is ignored while the names are applied; the later call then gives the copy this
        // finder's own ignore-loading flag instead of leaving it forced on.
        copy.setIgnoreLoad(true);
        copy.setMdvFieldNames(getTempMdvFieldName(), getDewpMdvFieldName(),
                getRhMdvFieldName(), getUWindMdvFieldName(),
                getVWindMdvFieldName());
        copy.setIgnoreLoad(isIgnoringLoading());
        return copy;
    }

    public DataDescFinderHelperIF getFinderHelper() {
        return new MdvSkewTDataDescFinderHelper(this);
    }

    /**
     * An absent attribute leaves its field at its previous value; missing names are only logged at
     * SEVERE or WARNING, and no exception is raised for them.
     */
    public void resolveXMLObjectRefs(Element xmlElement, Map refs) throws Exception {
        super.resolveXMLObjectRefs(xmlElement, refs);
        // Loading stays suspended for the whole attribute pass and is restored by
        // revertLoadingState at the end.
        setIgnoreLoad(true);
        Attribute tempAttrib = xmlElement.getAttribute(TEMP_FIELDNAME_ATTRIBUTE);
        Attribute dewpAttrib = xmlElement.getAttribute(DEWP_FIELDNAME_ATTRIBUTE);
        Attribute rhAttrib = xmlElement.getAttribute(RH_FIELDNAME_ATTRIBUTE);
        Attribute uAttrib = xmlElement.getAttribute(UWIND_FIELDNAME_ATTRIBUTE);
        Attribute vAttrib = xmlElement.getAttribute(VWIND_FIELDNAME_ATTRIBUTE);
        // Collects only the names actually present, in the order temperature, dewpoint, humidity,
        // u, v; with temperature T, humidity RH and winds U and V but no dewpoint, the list is [T,
        // RH, U, V], unlike the fixed five-slot array from the five-argument setter.
        List fieldNameList = new ArrayList();
        if (tempAttrib != null) {
            fieldNameList.add(tempAttrib.getValue());
            _tempFieldName = tempAttrib.getValue();
        } else {
            _log.log(RapLogLevel.SEVERE,
                    "MdvSkewTDataDescFinder: resolveXMLObjectRefs does NOT have a " +
                            TEMP_FIELDNAME_ATTRIBUTE + " attribute.");
        }
        if (dewpAttrib != null) {
            fieldNameList.add(dewpAttrib.getValue());
            _dewpFieldName = dewpAttrib.getValue();
        }
        if (rhAttrib != null) {
            fieldNameList.add(rhAttrib.getValue());
            _rhFieldName = rhAttrib.getValue();
        }
        // Dewpoint and humidity are alternatives; either one is enough, and only the case where
        // both are absent is logged.
        if (dewpAttrib == null && rhAttrib == null) {
            _log.log(RapLogLevel.SEVERE,
                    "MdvSkewTDataDescFinder: resolveXMLObjectRefs has a null " +
                            DEWP_FIELDNAME_ATTRIBUTE + " attribute " +
                            " and a null " + RH_FIELDNAME_ATTRIBUTE +
                            " attribute!");
        }
        // Winds are accepted only as a pair: if just one of u or v is present, neither is stored
        // or listed and a warning is logged.
        if (uAttrib != null && vAttrib != null) {
            fieldNameList.add(uAttrib.getValue());
            _uWindFieldName = uAttrib.getValue();
            fieldNameList.add(vAttrib.getValue());
            _vWindFieldName = vAttrib.getValue();
        } else {
            _log.log(RapLogLevel.WARNING,
                    "MdvSkewTDataDescFinder: resolveXMLObjectRefs requires both" +
                            " a " + UWIND_FIELDNAME_ATTRIBUTE +
                            " and a " + VWIND_FIELDNAME_ATTRIBUTE +
                            " attribute.");
        }
        // When no names were found, the base class field names are left unchanged.
        if (fieldNameList.size() > 0)
            setMdvFieldNames((String[]) fieldNameList.toArray(new
                    String[0]));
        revertLoadingState();
    }

    public Element toXML(Map xobs) {
        Element classXML = super.toXML(xobs);
        // When the superclass produces no element, no attributes are added and null is returned.
        if (null == classXML) {
            return null;
        }
        // Empty names are skipped, so reading this XML back through resolveXMLObjectRefs logs the
        // same missing-attribute messages for them.
        setNameAttribute(classXML, TEMP_FIELDNAME_ATTRIBUTE, getTempMdvFieldName());
        setNameAttribute(classXML, DEWP_FIELDNAME_ATTRIBUTE, getDewpMdvFieldName());
        setNameAttribute(classXML, RH_FIELDNAME_ATTRIBUTE, getRhMdvFieldName());
        setNameAttribute(classXML, UWIND_FIELDNAME_ATTRIBUTE, getUWindMdvFieldName());
        setNameAttribute(classXML, VWIND_FIELDNAME_ATTRIBUTE, getVWindMdvFieldName());

        return classXML;
    }

    /**
     * Writes the attribute only for a non-null, non-empty value, so an unset name produces no
     * attribute at all.
     */
    private static void setNameAttribute(Element element, String attribute, String value) {
        if (value != null && value.length() > 0)
            element.setAttribute(attribute, value);
    }

    protected Class getCompatibleDataDescClass() {
        return MdvSkewTDataDesc.class;
    }

    public String getTempMdvFieldName() {
        return _tempFieldName;
    }

    public String getDewpMdvFieldName() {
        return _dewpFieldName;
    }

    public String getRhMdvFieldName() {
        return _rhFieldName;
    }

    public String getUWindMdvFieldName() {
        return _uWindFieldName;
    }

    public String getVWindMdvFieldName() {
        return _vWindFieldName;
    }

    /**
     * Unlike XML loading, this always passes a five-element array in the fixed order temperature,
     * dewpoint, humidity, u, v, and keeps null or empty entries in their slots.
     */
    public void setMdvFieldNames(String temp, String dewp, String rh, String u,
            String v) {
        _tempFieldName = temp;
        _dewpFieldName = dewp;
        _rhFieldName = rh;
        _uWindFieldName = u;
        _vWindFieldName = v;
        String[] fields = new String[5];
        fields[0] = _tempFieldName;
        fields[1] = _dewpFieldName;
        fields[2] = _rhFieldName;
        fields[3] = _uWindFieldName;
        fields[4] = _vWindFieldName;
        setMdvFieldNames(fields);
    }
}
