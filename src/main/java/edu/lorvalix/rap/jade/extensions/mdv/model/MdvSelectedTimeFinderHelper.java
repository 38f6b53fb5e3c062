package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelper;
import edu.lorvalix.rap.jade.model.dataaccess.DescNameFormatter;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * The finder helper is responsible for creating a copy of the attributes
 * of a <code>MdvSelectedTimeFinderImpl</code> and producing a data desc for
 * the currently selected time.
 *
 */
public class MdvSelectedTimeFinderHelper extends DataDescFinderHelper
{

//Constants:

	private static final Logger _log =
		Logger.getLogger(MdvSelectedTimeFinderHelper.class.getName());
		
//Fields:

    /**
     * Will contain the URL of the mdv file to point the MdvRetriever at.
     * @see DsUrl for details about the format.
     */
    private DsUrl _url;

    /**
     * An array of the names of the fields included in the data files that are
     * associated with the aforementioned url.
     */
	private String [] _mdvFieldNames;
	
	/**
	 * Controller we get the selected time from.
	 */
	private TimeController _timeController;
	
	
//Constructors:
		
	/**
	 * Construct a data finder helper.
	 * @param finder the data set finder for which this helper will copy
	 * appropriate data.
	 */
	public MdvSelectedTimeFinderHelper(final MdvSelectedTimeFinderImpl finder)
	{
		super(finder);
	}
	
	
//Overrides from base class:


	/**
	 * Returns the DataDesc class compatible with this helper.
	 */
	protected Class getCompatibleDataDescClass()
	{
		return MdvDataDescImpl.class;
	}		
	
	
	/**
	 * Compares internal attribs to those of the finder.
	 */
	public boolean validate()
	{		
		if(!super.validate())
		{
			return false;
		}
		
		MdvSelectedTimeFinderImpl finder = (MdvSelectedTimeFinderImpl) getFinder();
		
		// True only while the helper's copies still match the finder; field names match in any
		// order.
		return
			EqualsUtil.nullEquals(_url, finder.getURL()) &&
			EqualsUtil.unorderedEquals(_mdvFieldNames, finder.getMdvFieldNames()) &&
			EqualsUtil.nullEquals(_timeController, finder.getTimeController());
	}
	

	/**
	 * Copies the internal attribs over from the finder.  
	 * Pre: the corresponding finder must be in defined state.
	 */
	public void initialize()
	{
		super.initialize();
			
		MdvSelectedTimeFinderImpl finder = (MdvSelectedTimeFinderImpl) getFinder();
		
		// Requires the finder's field names to be non-null. The array is cloned, so later changes
		// to the finder's array leave this copy alone and show up in validate.
		_mdvFieldNames = finder.getMdvFieldNames().clone();
		_url = finder.getURL();
		_timeController = finder.getTimeController();
	}
	
	
	/**
	 * Returns a list holding a single data desc for the time centroid of
	 * the current time range, or an empty list if loading is ignored or
	 * the attributes are invalid.
	 */	
	public List retrieveDataDescs()
	{
		// Re-copies the finder's state on each call, so the desc uses the current url, field names
		// and controller.
		initialize();
		
		MdvSelectedTimeFinderImpl finder = (MdvSelectedTimeFinderImpl) getFinder();

		List dataSets = new ArrayList();
		
		if(finder.isIgnoringLoading())
		{
			_log.log(RapLogLevel.METHOD_DETAIL,
			         finder.getId() + ": ignoring loading.");
			
			return dataSets;
		}
		
		if(!isFinderAttributesValid())
		{
			_log.log(RapLogLevel.DVLPR_WARNING, finder.getId() + ": " +
			         "Invalid attributes found in getAvailDataDescs(). " +
			         "Returning empty list of mdv data set descriptors.");
			
			return dataSets;
		}
		
		// Always a single desc, timed at the centroid of the controller's current time range.
		dataSets.add(makeAndFormatDesc(_timeController.getCurrentTimeRange().getTimeCentroid(),
		                               _mdvFieldNames,
		                               finder.getNameFormatter(),
		                               _url));
 		
	 	return dataSets;
	}
	
	
//Helper methods:	
	
	protected boolean isFinderAttributesValid()
	{
		// Checks only the url and field names.
		return ((_url != null) &&
			    (_mdvFieldNames != null));
	}
	
	
    /**
     * Make the data descriptor.
     * @param currentTime the time for which to make the data descriptor.
     * @param mdvFieldNames the field names for the mdv data.
     * @param formater the formatter for the desc name.
     * @param url the url of the collection of mdv files.
     * @return the initialized MdvDataDesc instance.
     */
	protected DataDesc makeAndFormatDesc(final Date currentTime,
	                                     final String [] mdvFieldNames,
			                             final DescNameFormatter formater,
                                         final DsUrl url)
	{
		MdvDataDesc desc = 
		    new MdvTemporalDataDescImpl(currentTime,
                                        null, /* desc */
		                                mdvFieldNames,
		                                url); 
		
		// Without a formatter, the desc keeps the name it was built with.
		if(formater != null)
		{
			formater.formatDescName(desc);
		}
					
		return desc;
	}
}
