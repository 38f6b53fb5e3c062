package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * UrlDataDescImpl is a simple data descriptor for referencing data by a URL.
 * Although an address string (URL in the case), isn't guaranteed to be unique
 * for each description.
 */
public class UrlDataDescImpl extends DataDescImpl implements UrlDataDesc
{
    /**
     * The class logger
     */
    private static final Logger _log = Logger.getLogger(UrlDataDescImpl.class.getName());

    /**
     * XML attribute holding the URL; it is fetched as a required attribute on load.
     */
    public static final String URLSTRING_XML_ATTR = "urlString";

    /**
     * setUrlString never stores null; it maps null to "".
     */
    private String _urlString = "";

    public UrlDataDescImpl()
    {
        // Each of these constructors draws a fresh id from getNewId().
        this(getNewId(), "", "");
    }

    public UrlDataDescImpl(String displayName)
    {
        this(getNewId(), displayName, "");
    }

    public UrlDataDescImpl(String displayName, String urlString)
    {
        this(getNewId(), displayName, urlString);
    }

    public UrlDataDescImpl(String id, String displayName, String urlString)
    {
        super(id, displayName);
        if (urlString == null)
        {
            throw new NullPointerException("Cannot create UrlDataDesc with a null urlString");
        }
        _urlString = urlString;
    }

    protected UrlDataDescImpl(UrlDataDescImpl copy)
    {
        // A copy's id is the source id plus ".copy" and the source's counter. For example, "a"
        // yields "a.copy0" and then "a.copy1". The counter is bumped on the source, not on the
        // copy.
        this(copy.getId() + ".copy" + copy._cloneCount, copy.getDisplayDesc(), copy.getUrlString());
        copy._cloneCount++;
    }

    /**
     * Simple clone of the desc. Classes that contain sub-structure must override 
     * (polymorphically) to correctly clone.
     */
    public Object clone()
    {
        return new UrlDataDescImpl(this);
    }

    /**
     * Returns representative URL string
     */
    public String getUrlString()
    {
        return _urlString;
    }

    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        Attribute urlStringAttr = JadeXMLUtils.getReqdAttribute(element, URLSTRING_XML_ATTR);
        setUrlString(urlStringAttr.getValue());
    }

    public Element toXML(Map bucket)
    {
        Element element = super.toXML(bucket);
        if (null == element)
        {
            return null;
        }
        // The attribute is written only when the URL is not null.
        if (null != getUrlString())
        {
            element.setAttribute(URLSTRING_XML_ATTR, getUrlString());
        }
        return element;
    }

    /**
     * Sets representative URL string
     */
    public void setUrlString(String urlString)
    {
        if (urlString == null)
        {
            _urlString = "";
        }
        else
        {
            _urlString = urlString;
        }
    }

    /**
     * Returns a string containing all nontransient attribute data.
     */
    public String attributesToString()
    {
        return super.attributesToString() + ", urlString = " + _urlString;
    }

    /**
     * Returns the hash of the url str, if any
     */
    public int hashCode()
    {
        // Hashing on the URL alone keeps hashCode consistent with equals, which requires equal
        // URLs.
        if (null == getUrlString())
        {
            return super.hashCode();
        }
        return getUrlString().hashCode();
    }

    /**
     * Returns true if same url str as obj
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof UrlDataDescImpl))
        {
            return false;
        }
        // Equality also requires the base class to consider the two descs equal, not only matching
        // URLs.
        if (!super.equals(o))
        {
            return false;
        }
        UrlDataDescImpl otherDesc = (UrlDataDescImpl) o;
        return EqualsUtil.nullEquals(getUrlString(), otherDesc.getUrlString());
    }
}
