/*
 * Keeps a finder's available data descriptions in step with a TimeController: the finder registers
 * as the controller's listener and revalidates whenever the current time range changes. It also
 * revalidates when the controller or the MDV field names are set. resolveXMLObjectRefs builds the
 * finder from XML: a server URL, a time controller found through the bucket, and MdvFieldName
 * children. toXML writes the same attributes and children back, so the two must stay symmetric.
 * Lookups go through a helper that receives this finder.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class MdvSelectedTimeFinderImpl extends DataDescFinderImpl implements MdvDataDescFinder, TimeControllerListener {

    private static final String SERVER_URL_ATTR = "serverUrl";
    public static final String MDVFIELDNAME_XML_ELEMENT = "MdvFieldName";
    public static final String NAME_XML_ATTRIBUTE = "name";
    private TimeController _timeController;
    private DsUrl _url;
    /**
     * Starts as an empty array and the setter swaps null for an empty array, so getMdvFieldNames
     * never returns null.
     */
    private String[] _mdvFieldNames = new String[0];

    @Override
    public DataDescFinderHelperIF getFinderHelper() {
        // A new helper is built on every call, and each one wraps this finder, so none of them
        // holds state of its own.
        return new MdvSelectedTimeFinderHelper(this);
    }

    public TimeController getTimeController() {
        return _timeController;
    }

    public void setTimeController(TimeController tc) {
        // Detaching from the old controller first stops its range changes from still triggering
        // revalidation here. A null argument throws NullPointerException at the add call, after
        // the field has already been set to null.
        if (_timeController != null) {
            _timeController.removeTimeControllerListener(this);
        }
        _timeController = tc;
        _timeController.addTimeControllerListener(this);

        revalidateAvailDataDescs();
    }

    public void setURL(DsUrl url) {
        // Unlike the other setters, this one does not revalidate the available descriptions.
        _url = url;
    }
    
    public String[] getMdvFieldNames(){
        return _mdvFieldNames;
    }

    public void setMdvFieldNames(String[] mdvFieldNames) {
        if (mdvFieldNames == null) {
            _mdvFieldNames = new String[0];
        } else {
            // The caller's array is stored as given, so later changes to it show through
            // getMdvFieldNames.
            _mdvFieldNames = mdvFieldNames;
        }
        revalidateAvailDataDescs();
    }

    public DsUrl getURL() {
        return _url;
    }

    /**
     * @see XMLResolvable#resolveXMLObjectRefs
     */
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        // Loading is suppressed while the setters below each call revalidateAvailDataDescs. It is
        // restored by revertLoadingState at the end and before the invalid-URL and missing-controller throws.
        setIgnoreLoad(true);


        Attribute urlStringAttr = JadeXMLUtils.getReqdAttribute(element, SERVER_URL_ATTR);
        try {
            setURL(new DsUrl(urlStringAttr.getValue()));
        } catch (DsUrlInvalidException e) {
            revertLoadingState();
            throw new InvalidXMLException("DsUrl '" + urlStringAttr.getValue() + "' not valid: " + e.getMessage());
        }

        // The controller is looked up by the "timeControllerId" attribute, the same attribute that
        // toXML writes from the controller's id.
        TimeController timeController = (TimeController) ReferencedObjectUtils.resolveReferencedObject(element, "timeControllerId", bucket);
        if (null == timeController) {
            revertLoadingState();
            throw new InvalidXMLException("No TimeController available for SelectedTimeFinderImpl " + getId());
        }         
        setTimeController(timeController);
        
        List fieldElems = element.getChildren(MDVFIELDNAME_XML_ELEMENT);
        List<String> fieldNameList = new ArrayList<String>();
        for (Object fieldElem1 : fieldElems) {
            Element fieldElem = (Element) fieldElem1;
            Attribute nameAttr = JadeXMLUtils.getReqdAttribute(fieldElem, NAME_XML_ATTRIBUTE);
            fieldNameList.add(nameAttr.getValue());
        }        
        // With no MdvFieldName children, the field names already held (by default an empty array)
        // are left as they are.
        if (fieldNameList.size() > 0) {
            setMdvFieldNames(fieldNameList.toArray(new String[0]));
        }

        // Loading is restored only on the normal path. An exception thrown from getReqdAttribute
        // or the constructor reaches the caller with loading still suppressed.
        revertLoadingState();
    }
    

    /**
     * @see XMLResolvable#toXML
     */
    @Override
    public Element toXML(Map bucket) {
        Element elem = super.toXML(bucket);
        // A null from the superclass is passed on without adding the finder's own attributes.
        if (elem == null) {
            return null;
        }
        // Both the URL and the time controller must be set before serializing, or these calls
        // throw NullPointerException.
        elem.setAttribute(SERVER_URL_ATTR, getURL().toString());
        elem.setAttribute("timeControllerId", getTimeController().getId());
        
        String[] fieldNames = getMdvFieldNames();
        for (String fieldName : fieldNames) {
            Element fieldNameElmt = new Element(MDVFIELDNAME_XML_ELEMENT);
            fieldNameElmt.setAttribute(NAME_XML_ATTRIBUTE, fieldName);
            elem.addContent(fieldNameElmt);
        }
        return elem;
    }
    
    ///////////////////////////////////////////////////
    // TimeControllerListener Implementation Methods
    ///////////////////////////////////////////////////

    /**
     * @see TimeControllerListener#currentTimeRangeChanged
     */
    @Override
    public void currentTimeRangeChanged(ControllerEvent e) {
        // This is the only listener event that revalidates. Changes to the min/max range, mode and
        // display time zone are ignored.
        revalidateAvailDataDescs();
    }

    /**
     * @see TimeControllerListener#minMaxTimeRangeChanged
     */
    @Override
    public void minMaxTimeRangeChanged(ControllerEvent e) {
        // ignore
    }

    /**
     * @see ControllerListener#modeChanged
     */
    @Override
    public void modeChanged(ControllerEvent e) {
        // ignore
    }

    /**
     * @see TimeControllerListener#displayTimeZoneChanged
     */
    @Override
    public void displayTimeZoneChanged(ControllerEvent e) {
        // ignore
    }


}
