package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A simple implementation of a the UrlDataDesc. This class defines a data desc 
 * that contains an URL to the data.
 *
 */
public class TemporalUrlDataDesc extends 
	TemporalDataDescImpl 
	implements UrlDataDesc
{
	/** The attribute that holds the url string for this object */
	public final static String URLSTRING_XML_ATTR = "urlString";

	/** The URL string to the data */
	private String 	_urlString = null;

	/** No arg constructor. set url pattern string to empty by default. */
	public TemporalUrlDataDesc()
		{ this( (JadeTimeRange)null, ""); }

	/** Constructor for class */
	public TemporalUrlDataDesc(JadeTimeRange timeRange, String url)
		{ super(timeRange); setUrlString(url); }

	/** Copy constructor for class */
	private TemporalUrlDataDesc(TemporalUrlDataDesc other)
		{ super(other); setUrlString(other.getUrlString()); }


	/** clone override */
	@Override
	public Object clone() 
		{ return new TemporalUrlDataDesc(this); }

	// Comments inherited
	@Override
	public String	getUrlString()
		{ return _urlString; } 

	// Comments inherited
	@Override
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {

		super.resolveXMLObjectRefs(element, bucket);

		// now the stuff unique to this class...
		Attribute urlAttr = JadeXMLUtils.getReqdAttribute(element, URLSTRING_XML_ATTR);
		// The URL is required in the XML and is read after the superclass fields.
		setUrlString( urlAttr.getValue() );
	}

	// Comments inherited
	@Override
	public Element toXML(Map bucket) {

		Element element = super.toXML(bucket);
		if(null == element) {
			return null;
		}
	
		// A null URL writes no urlString attribute.
		if (null != getUrlString() )
		{
			element.setAttribute(URLSTRING_XML_ATTR, getUrlString() );
		}
		return element;
	}

	// Comments inherited
	@Override
	public void setUrlString(String urlString)
		{ _urlString = urlString; }


	// comments inherited
	@Override
	public int hashCode()
	{
		// Equal descs must share a URL string, so hashing on the URL alone agrees with equals.
		// Descs that differ only in time get the same hash.
		if ( null == getUrlString() ) 
		{
			return super.hashCode();
		}

		return getUrlString().hashCode();
	}

	// comments inherited 
	@Override
	public boolean equals(Object o)
	{
		if ( !(o instanceof TemporalUrlDataDesc) )
			return false ;

		// Both super's equality and a matching URL string are needed.
		if ( !super.equals(o) )
			return false ;

		TemporalUrlDataDesc otherDesc = (TemporalUrlDataDesc) o ;

		return EqualsUtil.nullEquals(getUrlString(), otherDesc.getUrlString() );
				
	}

}
