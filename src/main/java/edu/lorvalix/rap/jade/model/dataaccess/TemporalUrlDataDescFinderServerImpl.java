package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.time.TimeUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * TemporalUrlDataDescFinderServerImpl
 * 
 * Based on a date and corresponding time the desired url datadesc url can calculated using
 * a file name pattern that is based on the simple date format. In addition the url is created
 * in part by a base url that includes a date portion of the url. The pattern of that date portion
 * of the url is setup in the directory pattern. These two components of the url structure are
 * used in the calculation of the url which is stored in a UrlDataDesc which can be returned.
 * 
 * These features are available using setter methods. If these setter method use is not possible
 * through code then an assembly xml file can be edited to provide these setter methods. 
 *
 */
public class TemporalUrlDataDescFinderServerImpl extends TemporalDataDescFinderImpl
{
	/** Logging */ 
	private final static Logger _log = 
	Logger.getLogger( 
			TemporalUrlDataDescFinderServerImpl.class.getName());


	/** The XML attribute for the directory url Pattern **/	
	public static final String DIRECTORY_URL_PATTERN_ATTR = "directoryURLPattern";

	/** The XML attribute for the File Name Pattern **/	
	public static final String FILE_NAME_PATTERN_ATTR = "fileNamePattern";

	/** The XML attribute for the directory time span (in milliseconds) **/
	public static final String DIRECTORY_TIME_SPAN_ATTR = "directoryTimeSpan";

	/** The XML attribute for the File Name Pattern Time Zone **/	
	public static final String FILE_NAME_TIME_ZONE_ATTR = "fileNameTimeZone";

	/** The directory URL Pattern String */
	private String _directoryPattern = null;

	/** The File Name Pattern String */
	private String _filePattern = null;

	/** The amount of time in milliseconds covered by a single directory */
	private long _directoryTimeSpan = TimeUtils.ONE_DAY_IN_MS;   // 24 hours

	/** The filename pattern time zone **/
	private TimeZone _timeZone = TimeZone.getTimeZone("UTC");


	// comments inherited
	@Override
	public Object copy(CopySettings settings) throws Exception
	{
		// use the ancestor for the initial copy
		TemporalUrlDataDescFinderServerImpl copy = 
					(TemporalUrlDataDescFinderServerImpl)super.copy(settings);

		// ignore loading so that the available data descs aren't calculated all over again
		copy.setIgnoreLoad(true);
	
		// do our part
		copy.setDirectoryPattern( getDirectoryPattern() );
		copy.setFilePattern( getFilePattern() );
		copy.setDirectoryTimeSpan( getDirectoryTimeSpan() );
		// The time zone is copied by ID and looked up again, not shared with this finder.
		copy.setFileNameTimeZone( getFileNameTimeZone().getID() );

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
		return new TemporalUrlDataDescFinderServerImplHelper(this);
	}


	// comments in super.
	@Override
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
	{
		super.resolveXMLObjectRefs(element, bucket);

		// loading is ignored so we can determine after the super's stuff is loaded
		setIgnoreLoad(true);

		// Both patterns are set while loading is ignored, so each setter's revalidation does not
		// rebuild the data descs on its own.
		Attribute directoryPatternAttr = JadeXMLUtils.getReqdAttribute(element,DIRECTORY_URL_PATTERN_ATTR);
		if ( null != directoryPatternAttr )
		{
			setDirectoryPattern( directoryPatternAttr.getValue() ); 
		}

		Attribute filePatternAttr = JadeXMLUtils.getReqdAttribute(element, FILE_NAME_PATTERN_ATTR);
		if ( null != filePatternAttr )
		{
			setFilePattern( filePatternAttr.getValue() );
		}

		// Optional. It is read as a long, matching how it is written.
		// Setting it does not revalidate.
		Attribute directoryTimeSpanAttr = element.getAttribute(DIRECTORY_TIME_SPAN_ATTR);
		if ( null != directoryTimeSpanAttr )
		{
			setDirectoryTimeSpan(directoryTimeSpanAttr.getLongValue() );
		}

		Attribute fileNameTimeZoneAttr = element.getAttribute(FILE_NAME_TIME_ZONE_ATTR);
		if ( null != fileNameTimeZoneAttr )
		{
			// Optional; the default is UTC. TimeZone.getTimeZone gives GMT for an ID it does not
			// know, so a misspelled zone raises no error.
			setFileNameTimeZone( fileNameTimeZoneAttr.getValue() );
		}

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

		element.setAttribute(DIRECTORY_URL_PATTERN_ATTR, getDirectoryPattern() );
		element.setAttribute(FILE_NAME_PATTERN_ATTR, getFilePattern() );
		// Written as a long. The default is 24*60*60*1000 = 86,400,000 ms, one day.
		element.setAttribute(DIRECTORY_TIME_SPAN_ATTR, Long.toString(getDirectoryTimeSpan() ) );
		element.setAttribute(FILE_NAME_TIME_ZONE_ATTR, getFileNameTimeZone().getID() );

		return element;
	}


	// comments in super.
	@Override
	protected boolean isFinderAttributesValid()
	{
		try
		{
			// Only the directory pattern is checked. It must be a valid SimpleDateFormat pattern
			// with literal URL text in single quotes, and its output for the current time must
			// parse as a URL. A null pattern throws here and ends up as false.
			SimpleDateFormat dateFormat = new SimpleDateFormat(getDirectoryPattern() );
			// The formatter uses the JVM default time zone here, not the file name time zone.
			URL directory = new URL( dateFormat.format( JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate() ) ); 
			if ( directory == null ) 
			{
				return false;
			}
		}
		catch ( Exception e )
		{
			_log.log(RapLogLevel.DVLPR_WARNING, 
					"Invalid directory pattern in TemporalUrlDataDescFinderServerImpl.validateFinderAttributes() -  _directoryPattern = " + getDirectoryPattern(), e);

			return false;
		}

		return true;
	}


	/** Mutator for the directory url pattern */
	public void setDirectoryPattern(String pattern)
	{
		// Each set calls revalidateAvailDataDescs. copy and resolveXMLObjectRefs set ignore-load
		// first so the descs are not recalculated at every step.
		_directoryPattern = pattern;

		// now validate the new pattern and cause the availableDataDescs to be re-created.
		revalidateAvailDataDescs();
	}


	/** Accessor for the directory url pattern */
	public String getDirectoryPattern()
		{ return _directoryPattern; }


	/** Mutator for the file name pattern */
	public void setFilePattern(String pattern)
	{
		_filePattern = pattern;

		// now validate the new pattern and cause the availableDataDescs to be re-created.
		revalidateAvailDataDescs();
	}


	/** Accessor for the file name pattern */
	public String getFilePattern()
		{ return _filePattern; }


	/** Mutator for the directory time span in milliseconds */
	public void setDirectoryTimeSpan(long span)
		{ _directoryTimeSpan = span; }


	/** Accessor for the directory time span in milliseconds */
	public long getDirectoryTimeSpan()
		{ return _directoryTimeSpan; }


	/** Mutator for the file name time zone, given by its ID */
	public void setFileNameTimeZone(String zone)
		{ _timeZone = TimeZone.getTimeZone(zone); }


	/** Accessor for the file name time zone */
	public TimeZone getFileNameTimeZone()
		{ return _timeZone; }
}
