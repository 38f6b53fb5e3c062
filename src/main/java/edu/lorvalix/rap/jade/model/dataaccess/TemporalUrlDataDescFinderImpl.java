package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * <p>
 * A basic implementation of a UrlDataDescFinder. The available data descs
 * are temporal url data descs that point at the finder's server url.
 *
 */
public class TemporalUrlDataDescFinderImpl extends
	TemporalDataDescFinderImpl 
	implements UrlDataDescFinder 
{
	// Logging
	private final static Logger _log = 
		Logger.getLogger( 
			TemporalUrlDataDescFinderImpl.class.getName());

	/** Constants for XML tags */
	public static final String SERVERURL_XML_ATTRIBUTE 	= "serverUrl";

	/** The server url string */
	private String		_serverUrlString = null; 
	

	/** Default Ctor */
	public TemporalUrlDataDescFinderImpl() 
		{ super(); }

	/** common ctor used to create the _availDataDescs
	    @param timeRange which sets the criteria for creating the availableDataDescs */ 
	public TemporalUrlDataDescFinderImpl(String serverUrl, JadeTimeRange timeRange, int intervalInMinutes)
	{ 
		super(timeRange, intervalInMinutes);
		// Set after the super constructor, so the revalidation it triggers runs with the time
		// range already in place.
		setServerUrl(serverUrl); 
	}

	/** common ctor used to create the _availDataDescs
	    @param timeRange which sets the criteria for creating the availableDataDescs */ 
	public TemporalUrlDataDescFinderImpl(String serverUrl, JadeTimeRange timeRange, int intervalInMinutes, int numPeriodsPerInterval)
	{ 
		super(timeRange, intervalInMinutes, numPeriodsPerInterval);
		setServerUrl(serverUrl); 
	}


	// comments inherited
	@Override
	public Object copy(CopySettings settings) throws Exception
	{
		// use the ancestor for the initial copy
		TemporalUrlDataDescFinderImpl copy = 
			(TemporalUrlDataDescFinderImpl)super.copy(settings);

		// ignore loading so that the available data descs aren't calculated all over again
		copy.setIgnoreLoad(true);
	
		// do our part
		if ( getServerUrl() != null )
			copy.setServerUrl( getServerUrl() );

		// restore loading state
		copy.setIgnoreLoad( isIgnoringLoading() );

		return copy;
	}


	// comments in parent
	@Override
	protected Class getCompatibleDataDescClass()
		{ return TemporalUrlDataDesc.class; }


	// comments super
	@Override
	public DataDescFinderHelperIF getFinderHelper()
	{
		// Each call makes a new helper that captures the server URL at initialize.
		return new TemporalUrlDataDescFinderImplHelper(this);
	}


	// comments in super.
	@Override
	public String getServerUrl()
		{ return _serverUrlString; }


	// comments in super.
	@Override
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
	{
		super.resolveXMLObjectRefs(element, bucket);

		// loading is ignored so we can determine after the super's stuff is loaded
		setIgnoreLoad(true);

		Attribute serverUrlAttr = JadeXMLUtils.getReqdAttribute(element, SERVERURL_XML_ATTRIBUTE);
		if ( null != serverUrlAttr )
		{
			setServerUrl(serverUrlAttr.getValue() ); 
		}

		// Runs after every field is read, so the revalidation from setServerUrl happens under the
		// ignored-load state.
		revertLoadingState();
	}


	// comments in super
	@Override
	public Element toXML(Map bucket)
	{
		Element element = super.toXML(bucket);

		if ( null == element ) 
		{
			return null;
		}

		// The attribute is left out while no server URL has been set.
		if ( null != getServerUrl() )
		{
			element.setAttribute(SERVERURL_XML_ATTRIBUTE, getServerUrl() );
		}

		return element;
	}


	// comments in super
	@Override
	protected boolean isFinderAttributesValid()
	{
		// check serverUrl string isn't null
		if ( getServerUrl() == null ) 
		{
			// The URL can only be null here before the first setServerUrl call, since that setter
			// rejects null.
			_log.log(RapLogLevel.DVLPR_WARNING, "Invalid serverUrlString in TemporalUrlDataDescFinderImpl.validateFinderAttributes() -  _serverUrlString = " + getServerUrl());
			return false;
		}

		return true;
	}


	// comments in super
	@Override
	public void setServerUrl(String serverUrlString)
	{
		// Null is rejected before assignment, so a failed call leaves the old URL in place.
		if ( serverUrlString == null ) 
		{
			throw new NullPointerException("Cannot pass null to in TemporalUrlDataDescFinderImpl.setServerUrl()");
		}

		// Every call revalidates, even when the URL is unchanged.
		_serverUrlString = serverUrlString;

		// now validate the new serverUrl and cause the availableDataDescs to be re-created.
		revalidateAvailDataDescs();

	}
}
