/*
 * Describes a time range together with a list of DsUrls, and saves that list to XML as a single
 * comma-separated urlString attribute. resolveXMLObjectRefs splits the attribute back into DsUrls,
 * clone() copies the list through the private copy constructor, and equals and hashCode both
 * compare the URL list.
 */
package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescImpl;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Element;

public class SpdbDataDescImpl extends TemporalDataDescImpl
        implements SpdbDataDesc {

    public final static String URLSTRING_XML_ATTR = "urlString";

    // data members
    private List<DsUrl> _urls = new ArrayList<DsUrl>();
    private JadeTimeRange _timeRange;

    public SpdbDataDescImpl() throws DsUrlInvalidException {
        // Both ends of the range are set to the current time, and no URLs are added.
        this(new JadeTimeRange(new Date(), new Date()), null);
    }

    public SpdbDataDescImpl(JadeTimeRange timeRange, List<DsUrl> urls) {
        super(timeRange);
        // A null list leaves the description with no URLs.
        if (urls != null) {
            for (DsUrl url : urls) {
                addUrl(url);
            }
        }
    }

    private SpdbDataDescImpl(SpdbDataDescImpl other) {
        super(other);
        // The URLs go into this object's own list, so adding to a clone does not change the
        // original's list, though the DsUrl objects themselves are shared.
        for (DsUrl url : other.getUrls()) {
            addUrl(url);
        }
    }

    @Override
    public Object clone() {
        return new SpdbDataDescImpl(this);
    }

    @Override
    public List<DsUrl> getUrls() {
        // Returns the live list, so a caller's changes also change this object.
        return _urls;
    }

    public void addUrl(DsUrl url) {
        _urls.add(url);
    }

    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        Attribute urlAttr = JadeXMLUtils.getReqdAttribute(element, URLSTRING_XML_ATTR);
        // For example, "a,b" adds two URLs, and StringTokenizer skips empty tokens, so "a,,b" also
        // adds two and an empty value adds none. New URLs are appended after any already held.
        StringTokenizer urlTokenizer = new StringTokenizer(urlAttr.getValue(), ",");
        while (urlTokenizer.hasMoreTokens()) {
            addUrl(new DsUrl(urlTokenizer.nextToken()));
        }
    }

    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element)
            return null;
        if (null != getUrls()) {
            StringBuffer urlString = new StringBuffer();
            for (DsUrl url : getUrls()) {
                urlString.append(url.toString());
                urlString.append(',');
            }
            // An empty list writes an empty attribute.
            if (urlString.length() > 0) {
                // Drops the trailing comma, so URLs u1 and u2 are written as "u1,u2".
                urlString.deleteCharAt(urlString.length() - 1);
            }
            element.setAttribute(URLSTRING_XML_ATTR, urlString.toString());
        }

        return element;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SpdbDataDescImpl that = (SpdbDataDescImpl) o;

        return
                EqualsUtil.nullEquals(_timeRange, that._timeRange) &&
                        EqualsUtil.nullEquals(_urls, that._urls);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals, so equal objects hash alike.
        result = 31 * result + _urls.hashCode();
        result = 31 * result + (_timeRange != null ? _timeRange.hashCode() : 0);
        return result;
    }
}
