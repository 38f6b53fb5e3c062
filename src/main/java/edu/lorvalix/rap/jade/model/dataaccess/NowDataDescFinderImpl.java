package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Map;

import org.jdom.Element;

/**
 * Finder whose data descs cover a window around the current time, bounded by the time before and
 * the time after now. The window is kept here and the loading is done by the helper.
 */
public class NowDataDescFinderImpl extends TemporalDataDescFinderImpl {
    public static final String BEFORE_NOW_ELEMENT_NAME = "BeforeNow";
    public static final String AFTER_NOW_ELEMENT_NAME = "AfterNow";

    /**
     * Both bounds start as a zero amount. They are replaced only by the constructor, the setters
     * or a matching XML element.
     */
    private VariableUnitTime _beforeNow = new VariableUnitTime(0L, VariableUnitTime.HOURS_UNITS);
    private VariableUnitTime _afterNow = new VariableUnitTime(0L, VariableUnitTime.HOURS_UNITS);


    /**
     *  Constructor
     */
    public NowDataDescFinderImpl() {
        super();
    }

    /**
     *  Constructor that specifies the temporal range around now for which
     *  this finder should return data descs.
     *
     *  @param timeBeforeNow a VariableUnitTime specifying the time before the
     *         current time
     *  @param timeAfterNow a VariableUnitTime specifying the time after the
     *         current time
     */
    public NowDataDescFinderImpl(VariableUnitTime timeBeforeNow,
                                 VariableUnitTime timeAfterNow) {
        super();
        // Stored as given: null is accepted, and toXML then omits that bound.
        _beforeNow = timeBeforeNow;
        _afterNow = timeAfterNow;
    }

    /**
     * Uses the superclass copy method to copy the object, then copies the
     * times before and after now.
     * @param settings the CopySettings used for copying
     * @return A reference to the copy
     * @throws Exception if the superclass copy fails
     */
    public Object copy(CopySettings settings) throws Exception {
        NowDataDescFinderImpl copy = (NowDataDescFinderImpl) super.copy(settings);
        // Loading is ignored while the times are set on the copy. The copy then takes this
        // finder's loading state.
        copy.setIgnoreLoad(true);
        // The copy shares these VariableUnitTime instances with this finder rather than holding
        // copies.
        copy.setTimeBeforeNow(getTimeBeforeNow());
        copy.setTimeAfterNow(getTimeAfterNow());
        copy.setIgnoreLoad(isIgnoringLoading());
        return copy;
    }

    protected Class getCompatibleDataDescClass() {
        return TemporalDataDescImpl.class;
    }

    /**
     *  Returns a new helper for this finder.
     */
    public DataDescFinderHelperIF getFinderHelper() {
        return new NowDataDescFinderHelper(this);
    }

    public VariableUnitTime getTimeAfterNow() {
        return _afterNow;
    }

    public VariableUnitTime getTimeBeforeNow() {
        return _beforeNow;
    }

    public void resolveXMLObjectRefs(Element props, Map objectBucket)
        throws Exception {
        super.resolveXMLObjectRefs(props, objectBucket);
        // Resolve and assign new _beforenow and _after now
        VariableUnitTime beforeNow = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(props, BEFORE_NOW_ELEMENT_NAME, objectBucket);
        VariableUnitTime afterNow = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(props, AFTER_NOW_ELEMENT_NAME, objectBucket);
        // A null result keeps the current bound, so an XML element without these entries leaves
        // the defaults in place.
        if (null != beforeNow) {
            _beforeNow = beforeNow;
        }
        if (null != afterNow) {
            _afterNow = afterNow;
        }
    }

    /**
    *
    * @param objectBucket Map
    * @return Element
    */
   public Element toXML(Map objectBucket) {
       Element element = super.toXML(objectBucket);
       if (null == element) {
           return null;
       }

       // BeforeNow and AfterNow
       if (null != getTimeBeforeNow()) {
           element = JadeXMLUtils.setAttributeOrContent(element,
               getTimeBeforeNow(), BEFORE_NOW_ELEMENT_NAME,
               getJAMId());
       }
       if (null != getTimeAfterNow()) {
           element = JadeXMLUtils.setAttributeOrContent(element,
               getTimeAfterNow(), AFTER_NOW_ELEMENT_NAME,
               getJAMId());
       }
       return element;
   }

    /*
     *  Reloads the available datadesc list if it is invalid and selects its
     *  first entry; otherwise just validates the list.
     */
    protected void updateDataDescs() {
        if( isAvailDataDescsInvalid() ) {
            // After a reload, the list must hold at least one entry, because the first one is made
            // current. get(0) throws on an empty list.
            setAvailDataDescs( loadAvailDataDescs() ); // Let the helper populate the list
            validateAvailDataDescs();
            setCurrentDataDesc((DataDesc) getAvailDataDescs()
                               .get(0));
        } else {
            validateAvailDataDescs();
        }
    }

    /**
     * Sets the finder's time after now
     */
    public void setTimeAfterNow(VariableUnitTime time) {
        _afterNow = time;
    }

    /**
     * Sets the finder's time before now
     */
    public void setTimeBeforeNow(VariableUnitTime time) {
        _beforeNow = time;
    }
}
