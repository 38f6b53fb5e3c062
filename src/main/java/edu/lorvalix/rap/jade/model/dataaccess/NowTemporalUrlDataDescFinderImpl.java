/*
 * Adds a server URL to the now-relative finder, kept in sync through copy, XML resolve and XML
 * output, and handed to NowTemporalUrlDataDescFinderHelper. Any change to the URL calls
 * revalidateAvailDataDescs, which lets descs built for the old URL be rechecked.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * NowDataDescFinderImpl that also exposes a method for setting the URL that
 * is used to query for TemporalUrlDataDescs.
 */
public class NowTemporalUrlDataDescFinderImpl extends NowDataDescFinderImpl
    implements UrlDataDescFinder, ServerDataDescFinder {
    private String _serverUrlString = null;

    public NowTemporalUrlDataDescFinderImpl() {
    }

    public NowTemporalUrlDataDescFinderImpl(VariableUnitTime timeBeforeNow,
                                            VariableUnitTime timeAfterNow) {
        super(timeBeforeNow, timeAfterNow);
    }

    public DataDescFinderHelperIF getFinderHelper() {
        return new NowTemporalUrlDataDescFinderHelper(this);
    }

    /**
     * @param settings CopySettings
     * @return Object
     */
    public Object copy(CopySettings settings) throws Exception {
        NowTemporalUrlDataDescFinderImpl copy = (NowTemporalUrlDataDescFinderImpl) super
            .copy(settings);
        copy.setIgnoreLoad(true);
        // setServerUrl throws on null, so a finder with no URL yields a copy whose URL also stays
        // null.
        if (getServerUrl() != null) {
            copy.setServerUrl(getServerUrl());
        }
        copy.setIgnoreLoad(isIgnoringLoading());
        return copy;
    }

    /**
     * @return String
     */
    public String getServerUrl() {
        return _serverUrlString;
    }

    /**
     * resolveXMLObjectRefs
     *
     * @param props Element
     * @param objectBucket Map
     * @throws Exception
     */
    public void resolveXMLObjectRefs(Element props, Map objectBucket) throws
        Exception {
             super.resolveXMLObjectRefs(props, objectBucket);
             // Same ignore-then-restore pattern as copy, here undone by revertLoadingState.
             setIgnoreLoad(true);
         // Finder-specific additions.
         Attribute serverUrlAttr = JadeXMLUtils.getReqdAttribute(props,
             "serverUrl");
         // Only a present attribute replaces the URL; otherwise the current value is kept.
         if (serverUrlAttr != null) {
             setServerUrl(serverUrlAttr.getValue());
         }
         revertLoadingState();
    }

    /**
     * @param objectBucket Map
     * @return Element
     */
    public Element toXML(Map objectBucket) {
        Element element = super.toXML(objectBucket);
        if (null == element) {
            return null;
        }

        // A null URL writes no attribute, so reading the XML back leaves the URL null.
        if (null != getServerUrl()) {
            element.setAttribute("serverUrl",
                                 getServerUrl());
        }
        return element;
    }

    /**
     * setServerUrl
     *
     * @param serverUrlString String
     */
    public void setServerUrl(String serverUrlString) {
        if (serverUrlString == null) {
            throw new NullPointerException(
                "Cannot pass null to TemporalUrlDataDescFinderImpl.setServerUrl()");
        }
        _serverUrlString = serverUrlString;
        // Revalidates so available descs made under the previous URL get checked against the new
        // one.
        revalidateAvailDataDescs();
    }
}
