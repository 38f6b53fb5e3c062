/*
 * A DataDescFinder that hands nearly all of its state and work to a separate cache finder and
 * re-fires that finder's events as its own. setCacheFinder moves this object's listener
 * registration from the old finder to the new one, so events reach this finder's listeners with
 * this finder as their source. The cache finder is read from XML through the cacheFinderId
 * reference in resolveXMLObjectRefs and written back in toXML. Most delegating methods assume a
 * cache finder is already set; only getFinderHelper, loadAvailDataDescs and toXML check for null.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class CachingDataDescFinderImpl extends DataDescFinder implements DataDescFinderListener {
    /**
     * Attribute that holds the reference to the cache finder in XML.
     */
    public final static String CACHE_FINDER_ID_ATTR = "cacheFinderId";

    private DataDescFinder _cacheFinder = null;
    
    public Object copy(CopySettings settings) throws Exception {
        CachingDataDescFinderImpl copy = (CachingDataDescFinderImpl)super.copy(settings);
        copy.setIgnoreLoad(true);
        // The copy gets its own copy of the cache finder, made with the same settings, and
        // setCacheFinder subscribes the copy to it.
        copy.setCacheFinder((DataDescFinder)_cacheFinder.copy(settings));
        // This now reaches the newly set cache finder copy, so the copy's ignore-load flag matches
        // this finder's.
        copy.setIgnoreLoad(isIgnoringLoading());
        return copy;
    }
    public void addAvailDataDesc(DataDesc desc) {
        _cacheFinder.addAvailDataDesc(desc);
    }
    protected void clearAvailDataDescs() {
        _cacheFinder.clearAvailDataDescs();
    }
    public List getAvailDataDescs() {
        return _cacheFinder.getAvailDataDescs();
    }
    protected List getAvailDataDescsNoUpdate() {
        return _cacheFinder.getAvailDataDescsNoUpdate();
    }
    public DescNameFormatter getNameFormatter() {
        return _cacheFinder.getNameFormatter();
    }
    public boolean isIgnoringLoading() {
        return _cacheFinder.isIgnoringLoading();
    }
    public boolean isUpdating() {
        return _cacheFinder.isUpdating();
    }
    protected void invalidateAvailDataDescs() {
        _cacheFinder.invalidateAvailDataDescs();
    }
    protected boolean isAvailDataDescsInvalid() {
        return _cacheFinder.isAvailDataDescsInvalid();
    }
    public boolean removeAvailDataDesc(DataDesc desc) {
        return _cacheFinder.removeAvailDataDesc(desc);
    }
    public synchronized void setIsUpdating(boolean isUpdating) {
        _cacheFinder.setIsUpdating(isUpdating);
    }
    public void setIgnoreLoad(boolean ignoreLoading) {
        _cacheFinder.setIgnoreLoad(ignoreLoading);
    }
    public void setNameFormatter(DescNameFormatter nameFormatter) {
        _cacheFinder.setNameFormatter(nameFormatter);
    }
    public void setUpdateDelayInMs(long updateDelay) {
        _cacheFinder.setUpdateDelayInMs(updateDelay);
    }
    public void setUpdateInvalidatesAnimCache(boolean invalidatesAnimCache) {
        _cacheFinder.setUpdateInvalidatesAnimCache(invalidatesAnimCache);
    }
    protected void updateDataDescs() {
        _cacheFinder.updateDataDescs();
    }
    public boolean updateInvalidatesAnimCache() {
        return _cacheFinder.updateInvalidatesAnimCache();
    }
    public void validateAvailDataDescs() {
        _cacheFinder.validateAvailDataDescs();
    }

    protected Class getCompatibleDataDescClass() {
        return _cacheFinder.getCompatibleDataDescClass();
    }
    public DataDesc getCurrentDataDesc() {
        return _cacheFinder.getCurrentDataDesc();
    }
    public DataDescFinderHelperIF getFinderHelper() {
        // Callable before a cache finder is set; it gives null here, and loadAvailDataDescs gives
        // an empty list.
        if (null == _cacheFinder) {
            return null;
        }
        return _cacheFinder.getFinderHelper();
    }
    protected List loadAvailDataDescs() {
        if (null == _cacheFinder) {
            return new ArrayList();
        }
        return _cacheFinder.loadAvailDataDescs();
    }

    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        //resolve the referenced cache finder
        DataDescFinder ddFinder = (DataDescFinder)
            ReferencedObjectUtils.resolveReferencedObject(element,CACHE_FINDER_ID_ATTR,bucket);
        // A missing or unresolved reference is an XML error, because almost every method needs a
        // cache finder.
        if (null == ddFinder) {
            throw new InvalidXMLException("No DataDescFinder available for CachingDataDescFinderImpl "+getId());
        }
        // Set before the superclass resolves its own references, so any delegating call made
        // during that step has a finder to reach.
        setCacheFinder(ddFinder);
        super.resolveXMLObjectRefs(element, bucket);
    }
    
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        // If the superclass writes no element, nothing is added.
        if (null == element) return null;
        if (null != _cacheFinder) {
            element = JadeXMLUtils.setAttributeOrContent(element,_cacheFinder,CACHE_FINDER_ID_ATTR,getJAMId());
        }
        return element;
    }
    /**
     * Rejects null, and unsubscribes from a replaced finder so its later events no longer get
     * re-fired here.
     */
    public void setCacheFinder(DataDescFinder finder) {
        if (finder == null) {
            throw new NullPointerException();
        }
        if (_cacheFinder != null) {
            _cacheFinder.removeDataDescFinderListener(this);
        }
        _cacheFinder = finder;
        _cacheFinder.addDataDescFinderListener(this);
    }
    public boolean setCurrentDataDesc(DataDesc newDesc) {
        return _cacheFinder.setCurrentDataDesc(newDesc);
    }

    /**
     * Each event from the cache finder is fired again with this finder as source, so listeners
     * never see the inner finder.
     */
    public void availDataDescsChanged(DataDescFinderEvent e) {
        fireAvailDataDescsChangedEvent(new DataDescFinderEvent(this));
    }

    public void currentDataDescChanged(DataDescFinderEvent e) {
        fireCurrentDataDescChangedEvent(new DataDescFinderEvent(this));
    }

    public void availDataDescsInvalid(DataDescFinderEvent e) {
        fireAvailDataDescsInvalidEvent(new DataDescFinderEvent(this));
    }
}
