package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Essentially, an MDV data desc with a preset url to an mdv file.
 * An MdvFileDataDesc is retrieved by an MdvRetrieverFileImpl.
 *
 */
public class MdvFileDataDescImpl extends MdvDataDescImpl
                                 implements MdvFileDataDesc
{

//Constants:

	private static final Logger _log =
		Logger.getLogger(MdvFileDataDescImpl.class.getName());


//Fields:
	
	/**
	 * The attribute name for the mdv url string.
	 */
	public static final String URL_STRING_ATTRIBUTE = "urlString";
	
	
//Constructors:
	
	/**
	 * Simple constructor
	 */
	public MdvFileDataDescImpl()
	{
		// Routes through the full constructor, so the empty string is parsed by setUrlString like
		// any other url string.
		this("");
	}

	/**
	 * Simple constructor
	 */
	public MdvFileDataDescImpl(final String fileUrl)
	{
		this(null /* ID */, "",
		     fileUrl, null /* mdv field names */);
	}
	
	
	/**
	 * Simple constructor
	 */
	public MdvFileDataDescImpl(final String fileUrl,
	                           final String [] mdvFieldNames)
	{
		this(null /* ID */, "",
		     fileUrl, mdvFieldNames);
	}
	
	
	/**
	 * Clone constructor
	 */
	private MdvFileDataDescImpl(final MdvFileDataDescImpl copy)
	{
		// The copy's id joins the original's id, ".copy" and the original's current clone count;
		// for example, id "a" with a count of 2 gives "a.copy2".
		this(copy.getId() + ".copy" + copy._cloneCount,
		     copy.getDisplayDesc(),
		     copy.getUrlString(),
		     copy.getMdvFieldNames());

		// Bump the original's counter so each copy gets a distinct id.
		copy._cloneCount++;
	}		
	
	
	/**
	 * Constructor
	 */
	public MdvFileDataDescImpl(final String name,
	                           final String displayDesc,
	                           final String urlString,
	                           final String [] mdvFieldNames)
	{
		super(name,
		      displayDesc,
		      mdvFieldNames);

		// Only the parsed DsUrl is kept, so getUrlString later returns the DsUrl's string form,
		// not necessarily this argument.
		this.setUrlString(urlString);
	}


	/**
	 * Returns a copy of this desc with a derived id.
	 */
	public Object clone()
	{
		return new MdvFileDataDescImpl(this);
	}

	
//Accessors/Modifiers:
	
	/**
	 * Returns a String representing this
	 * MdvFileDataDescImpl's url string.
	 * @return a String representing this MdvFileDataDescImpl's url string,
	 * or null if no valid url is set.
	 */
	public String getUrlString()
	{
		// Null both when no url was given and when the last string failed to parse.
		if(getURL() == null)
		{
			return null;
		}

		return getURL().toString();
	}
	

	
//Helper methods:

	/**
	 * {@inheritDoc}
	 */
	public void resolveXMLObjectRefs(final Element element, final Map bucket)
	                                 throws Exception
    {
		super.resolveXMLObjectRefs(element, bucket);

        /*
         * Requires the urlString attribute.
         */
		Attribute urlStringAttr =
			JadeXMLUtils.getReqdAttribute(element, URL_STRING_ATTRIBUTE);
        // A present but unparseable value does not fail the load; it is logged and leaves the url
        // null.
        setUrlString(urlStringAttr.getValue());
    }

    /**
	 * {@inheritDoc}
     */
    public Element toXML(final Map bucket)
    {
  		Element element = super.toXML(bucket);
          
        if(null == element)
        {
            return null;
        }
          
        // The attribute is omitted when no url is set.
        if(null != getUrlString())
	    {
	        element.setAttribute(URL_STRING_ATTRIBUTE,
	        	                 getUrlString());
	    }

        return element;
    }
	
	
	/**
	 * Sets the url string for this data set, validating it
	 * in the proces.
	 * @param urlString the url string for this data set.
	 */
	public void setUrlString(final String urlString)
	{
		if(urlString == null)
		{
			setUrl(null);
		}
		else
		{
			try
			{
				setUrl(new DsUrl(urlString));
			}
			catch(DsUrlInvalidException e)
			{
				// A bad string also discards any url set earlier, so the desc ends with no url
				// rather than the old one.
				LoggerUtils.logStackTrace(_log, e);
				setUrl(null);
			}
		}
	}


//Interface impls:

	public String attributesToString()
	{		
		String result =
			super.attributesToString() +
			", mdvFieldNames = [";
			
        for(int i = 0; i < this.getMdvFieldNames().length; i++)
        {
            result += this.getMdvFieldNames()[i];
            // Every name is followed by ", ", so the list ends with a trailing separator before
            // "]".
            result += ", ";
        }
        
            
		result += "], urlString = " + getUrlString();
		
		return result;
	}

	
	/***********************************************************************
	 * Methods overrideen in class java.lang.Object
	 */
	public int hashCode()
	{
		String urlString = getUrlString();

		// The hash uses only the url string, which equals also compares, so equal descs hash
		// alike; descs without a url hash to 0.
		return urlString == null ? 0 : urlString.hashCode();
	}

	public boolean equals(Object o)
	{		
	  if(!(o instanceof MdvFileDataDescImpl))
	  {
		return false;
	  }

      if(!super.equals(o))
      {
		return false;
      }
      
	  MdvFileDataDescImpl otherDesc = (MdvFileDataDescImpl)o;

      return EqualsUtil.nullEquals(this.getUrlString(),
                                   otherDesc.getUrlString());
	}
}
