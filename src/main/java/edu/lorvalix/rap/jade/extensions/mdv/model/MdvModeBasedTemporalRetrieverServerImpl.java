package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.mdv.exts.msg.ReadVolumeRequestMsg;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An MDV temporal retriever whose request mode and time margin
 * are configurable.
 *
 */
public class MdvModeBasedTemporalRetrieverServerImpl
       extends MdvTemporalRetrieverServerImpl
       implements MdvRetriever
{

//Constants:

	public static final String LATEST_STR = "latest";
	public static final String CLOSEST_STR = "closest";
	public static final String FIRST_BEFORE_STR = "firstBefore";
	public static final String FIRST_AFTER_STR = "firstAfter";
	public static final String MARGIN_SECS_ATTR = "marginSecs";
	
	public static final String BEST_FORECAST_STR = "bestForecast";
	
    protected static final String REQUEST_MODE_ATTR = "requestMode";
	
	
	private static final Logger _log =
		Logger.getLogger(MdvModeBasedTemporalRetrieverServerImpl.class.getName());
		
	
	/**
	 * The two maps must stay exact inverses; a new mode has to be added to both. The integer code
	 * is passed unchanged into ReadVolumeRequestMsg.
	 */
	public static final Map<String, Integer> MODE_STR_2_MODE;
	public static final Map<Integer, String> MODE_2_MODE_STR;
	
	static
	{		
		MODE_STR_2_MODE = new HashMap<>();
		MODE_STR_2_MODE.put(LATEST_STR, 0);
		MODE_STR_2_MODE.put(CLOSEST_STR, 1);
		MODE_STR_2_MODE.put(FIRST_BEFORE_STR, 2);
		MODE_STR_2_MODE.put(FIRST_AFTER_STR, 3);
		
		MODE_STR_2_MODE.put(BEST_FORECAST_STR, 4);
		
		MODE_2_MODE_STR = new HashMap<>();
		MODE_2_MODE_STR.put(0, LATEST_STR);
		MODE_2_MODE_STR.put(1, CLOSEST_STR);
		MODE_2_MODE_STR.put(2, FIRST_BEFORE_STR);
		MODE_2_MODE_STR.put(3, FIRST_AFTER_STR);
		
		MODE_2_MODE_STR.put(4, BEST_FORECAST_STR);
	}

//Fields:

    /**
     * The mode to use when retrieving a data file based on
     * its available data times and the data time the client
     * wants.  Ex: latest, closest, firstBefore, etc.
     * The default is latest.
     */
	private int _requestMode;
	
	/**
	 * The margin for the request.
	 * Default = 3600 secs (1 hour).
	 */
	private int _marginInSecs;
	
	
//Constructors:

	
    /**
     * Default constructor.
     */
	public MdvModeBasedTemporalRetrieverServerImpl()
	{
		// _requestMode keeps its default of 0, which maps to "latest".
		super();
		
		// Default margin is one hour.
		_marginInSecs = 3600;
	}	

	
//Accessors/Modifiers:
    
    /**
	 * {@inheritDoc}
     */
    public Object copy(CopySettings settings)
    	throws Exception
    {	
		MdvModeBasedTemporalRetrieverServerImpl copy =
			(MdvModeBasedTemporalRetrieverServerImpl) super.copy(settings);

		// super.copy creates the instance; the mode and margin are carried over here.
		copy._requestMode = _requestMode;
		copy._marginInSecs = _marginInSecs;
		
	    // The copy is registered under a generated id only when the settings ask for it; a failure
	    // there aborts the whole copy with a TransferException.
	    if(null != settings &&
	       settings.isValueTrue("key_GenerateJamId"))
	    {
			try
			{
				JadeXMLUtils.initInBucket(copy, getJAMId());
			}
			catch(Exception e)
			{
				// If an exception is thrown we won't let the
				// MdvModeBasedTemporalRetrieverServerImpl be
				// copied.
		        		
				throw new TransferException("MdvModeBasedTemporalRetrieverServerImpl " +
					                        getId() + " could not be copied:\n" + e);
			}
		}
		
		return copy;
	}

    /**
     * {@inheritDoc}
     */
    public Element toXML(Map bucket)
    {
    	Element element = super.toXML(bucket);
    	
        if(null == element)
        {
      	  return null;
        }
          		    
        // Written as the mode's name, the form resolveXMLObjectRefs reads back.
        element.setAttribute(REQUEST_MODE_ATTR,
                             MODE_2_MODE_STR.get(Integer.valueOf(_requestMode)));
		// Written as decimal text, for example "3600".
		element.setAttribute(MARGIN_SECS_ATTR,
		                     "" + _marginInSecs);
        
		return element;
    }

  /**
   * {@inheritDoc}
   */
  public void resolveXMLObjectRefs(Element element,
                                   Map bucket)
    throws Exception
  {
    super.resolveXMLObjectRefs(element, bucket);

    /*
     * Require the requestMode attribute.
     */

		Attribute requestModeAttr =
			JadeXMLUtils.getReqdAttribute(element, REQUEST_MODE_ATTR);
    Integer requestMode = MODE_STR_2_MODE.get(requestModeAttr.getValue());
    // An unknown mode name is rejected rather than falling back to a default.
    if(requestMode == null)
    {
    	throw new InvalidXMLException(getId() + 
    	                              ": Unknown request mode: '" + 
    	                              requestModeAttr.getValue() + "'");
    }
    
    setRequestMode(requestMode.intValue());
    
	Attribute marginSecsAttr =
		element.getAttribute(MARGIN_SECS_ATTR);
	
	// The margin is optional; when absent the current value (3600 on a new instance) stays. JDOM's
	// getIntValue throws on non-integer text.
	if(marginSecsAttr != null)
	{
		_marginInSecs = marginSecsAttr.getIntValue();
	}
  }
	
	
//Implements MdvTemporalRetrieverServerImpl abstract method:

	/**
	 * Creates the read volume request, using the desc's valid time as the
	 * search time together with this retriever's request mode and margin.
	 */
	protected ReadVolumeRequestMsg createRequest(final MdvTemporalDataDesc mdvDesc,
	                                             final Map constraints)
	                                            throws RetrieverException
	{
		// A desc without a forecast lead is requested with a lead of 0 seconds.
		int lead = 0;
		if(mdvDesc.getFcstLeadSecs() != null)
		{
			lead = mdvDesc.getFcstLeadSecs().intValue();
		}
		
		// The name is used only for the log line; the request carries the integer code.
		String requestModeStr = MODE_2_MODE_STR.get(_requestMode);
		
		Date searchTime = mdvDesc.getValidTime();
		
		_log.fine(getId() + ": Making MDV request with search time " +
		          searchTime + " with '" + requestModeStr + "' request mode");

		// Requires the desc to have a url.
		return new ReadVolumeRequestMsg(mdvDesc.getURL().toString(),
		                                _requestMode, _marginInSecs,
		                                searchTime, lead);
	}
	
	
	/**
	 * Returns the request mode of the retriever.
	 */
	public int getRequestMode()
	{
		return _requestMode;
	}
	

	/**
	 * Sets the request mode of the retriever.
	 */
	public void setRequestMode(int mode)
	{
		// Any int is accepted; it is not checked against MODE_2_MODE_STR.
		_requestMode = mode;
	}
	

	/**
	 * Modifier to set the request mode of the retriever using a string
	 * representation of the mode.
	 */
	public void setRequestMode(String mode)
	{
		// An unknown or null name makes the lookup return null, so intValue throws a
		// NullPointerException and the mode stays unchanged.
		_requestMode = MODE_STR_2_MODE.get(mode).intValue();
	}
	
	
	/**
	 * Get the number of seconds to be used either before or after the
	 * requested time when searching for data using one of the
	 * closest, firstBefore or firstAfter modes.
	 * @return the number of seconds specifying the size of the time range
	 * to do the nearest data search.
	 */
	public int getMarginInSecs()
	{
		return _marginInSecs;
	}
	
	
	/**
	 * Set the number of seconds used either before or after the
	 * requested time when searching for data using one of the
	 * closest, firstBefore or firstAfter modes.
	 * @param seconds the number of seconds specifying the size of the
	 * time range used to do the nearest data search.
	 */
	public void setMarginInSecs(final int seconds)
	{
		_marginInSecs = seconds;
	}
}
