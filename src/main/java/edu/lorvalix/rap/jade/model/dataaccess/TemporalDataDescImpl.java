package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/** Representation of DataDescImpl available in time. */
public class TemporalDataDescImpl extends DataDescImpl implements TemporalDataDesc {

    private static final Logger _log = Logger.getLogger(TemporalDataDescImpl.class.getName());
   
    public static final String TIME_RANGE_ID_ATTR = "timeRangeId";

    private JadeTimeRange _timeRange;

    private Date _genTime = null;

    public TemporalDataDescImpl() {
        this((JadeTimeRange)null);
    }

    public TemporalDataDescImpl(JadeTimeRange timeRange) {
        this(getNewId(), "", timeRange);
    }
    
    public TemporalDataDescImpl(String displayName, JadeTimeRange timeRange) {
        this(getNewId(), displayName, timeRange);
    }

    protected TemporalDataDescImpl(TemporalDataDescImpl sourceDataDesc) {
        // Each clone gets a distinct id from the source's clone counter, e.g. "a.copy0" and then
        // "a.copy1". The clone shares the source's JadeTimeRange instance.
        this(sourceDataDesc.getId() + ".copy" + sourceDataDesc._cloneCount, 
             sourceDataDesc.getDisplayDesc(), 
             sourceDataDesc.getTimeRange());
        sourceDataDesc._cloneCount++;
    }

    /** Construct with name, displayName and JadeTimeRange */
    public  TemporalDataDescImpl(String name, String displayName, JadeTimeRange timeRange)  {
        super(name, displayName);
        if (timeRange != null) {
            _timeRange = timeRange;
        }
        else {
            // A null range becomes a zero-length range at the JAM's current time, so _timeRange is
            // never null after construction.
            Date time = JAMLocator.getJAMLocator().
                                           getJAM(getJAMId()).getTimeManager().getDate();
            _timeRange = new JadeTimeRange(time, time);
        }
        // A null or empty display name is replaced by the centroid's string form.
        if (displayName == null || displayName.equals("")) {
            setDisplayDesc(_timeRange.getTimeCentroid().toString());
        }
    }

    /** Return a human readable string of this object's attributes. */
    public String attributesToString() {
        return super.attributesToString() + ", timeRange = " + _timeRange;
    }

    public Object clone() {
        return new TemporalDataDescImpl(this);
    }

    /**
     * Resolve references to external objects based on IDs specified in a given XML element.
     * @param element The XML element defining the object.
     * @param aReferencedObjects A HashMap containing pre-registered references to all objects
     * whose IDs are mapped to the objects themselves.
     */
    public void resolveXMLObjectRefs(Element element, Map aReferencedObjects) throws Exception {
        super.resolveXMLObjectRefs(element, aReferencedObjects);
        // The id is looked up under "timeRangeId" first, then under "JadeTimeRange". It is an
        // error only if neither resolves.
        JadeTimeRange timeRange = (JadeTimeRange) ReferencedObjectUtils.resolveReferencedObject(
                                                     element, TIME_RANGE_ID_ATTR, aReferencedObjects);
        if (null == timeRange) {
            timeRange = (JadeTimeRange) ReferencedObjectUtils.resolveReferencedObject(
                                                     element, "JadeTimeRange", aReferencedObjects);       
        }
        if (null == timeRange) {
            throw new InvalidXMLException("No TimeRange available for TemporalDataDescImpl " + getId());
        }
        setTimeRange(timeRange);
    }

    /** Returns an element representing an XML configuration of this object.
     * The resultant XML element will have a 'guts' structure, defined by calling
     * toXML(Map) of ancestor class <code>DataDescImpl</code>.
     *
     * <p>A timeRangeId attribute referring to the JadeTimeRange of this
     * object is added to it.  Without a time range, null is returned.</p>
     *
     * @param objectsReferencedMap A map of all the objects (which are to be represented
     * in the XML) mapped to their respective JAMObjectRef for this XML element.
     * @return XML representation of this object as defined above.
     */
    public Element toXML(Map objectsReferencedMap) {
        Element rootElem = super.toXML(objectsReferencedMap);
        if (null == rootElem) {
            return null;
        }

       if (null != getTimeRange()) {
                rootElem = JadeXMLUtils.setAttributeOrContent(rootElem, getTimeRange(),
                                                              TIME_RANGE_ID_ATTR,
                                                              getJAMId());
       }
       else {
           return null;
       }
       return rootElem;
    }

    public boolean isTimeContained(Date aTime) {
        return _timeRange.contains(aTime);
    }

    public void setFcstGenTime(Date fcstGenTime) {
        _genTime = fcstGenTime;
    }

    public Date getFcstGenTime() {
        return _genTime;
    }
    
    public Date getEndTime() {
        if (_timeRange == null) {
            return null;
        }
        return _timeRange.getEndTime();
    }

    public Date getStartTime() {
        if (_timeRange == null) {
            return null;
        }
        return _timeRange.getStartTime();
    }
    
    public Date getTimeCentroid() {
        if (_timeRange == null) {
            return null;
        }
        return _timeRange.getTimeCentroid();
    }

    public JadeTimeRange getTimeRange() {
        return _timeRange;
    }
    
    public Date getValidTimeCentroid() {
        return _timeRange.getTimeCentroid();
    }

    /** Sets the valid time.  This method simply sets the time range by calling setTimeRange(). */
    public void setValidTime(Date aDate) {
        // The valid time becomes a zero-length range, so start, end and centroid all equal aDate.
        setTimeRange(new JadeTimeRange(aDate, aDate));
    }

    /** Return the time centroid of the timeRange. */
    public Date getValidTime() {
        return getValidTimeCentroid();
    }

    public void setTimeRange(JadeTimeRange timeRange) {
        if (timeRange == null) {
            throw new NullPointerException("Cannot setTimeRange with null timeRange in TemporalDataDescImpl.setTimeRange()");
        }
        _timeRange = timeRange;
    }

    /**
     * Objects that are equal always have equal time ranges, so hashing on the time range alone
     * stays consistent with equals().
     */
    public int hashCode() {
        if (null == getTimeRange()) {
            return super.hashCode();
        }
        return getTimeRange().hashCode();
    }

    public boolean equals(Object obj) {
        // Equals really needs to check the superclass.
        if (obj instanceof TemporalDataDescImpl == false) {
            return false;
        }
        // The superclass fields and the time range must both match for two descs to be equal.
        if (super.equals(obj) == false) {
            return false;
        }
        TemporalDataDescImpl other = (TemporalDataDescImpl)obj;
        return EqualsUtil.nullEquals(this.getTimeRange(), other.getTimeRange());
    }
}
