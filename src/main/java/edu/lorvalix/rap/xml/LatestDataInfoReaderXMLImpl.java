package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.time.LatestDataInfo;
import edu.lorvalix.rap.util.time.LatestDataInfoReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads a latest-data-info XML document whose fields are direct children of the root element.
 * unix_time and a non-empty file name are required. Every other field is optional.
 */
public class LatestDataInfoReaderXMLImpl implements LatestDataInfoReader
{
	public static final String UNIX_TIME_ELEM          = "unix_time";
	public static final String YEAR_ELEM               = "year";
	public static final String MONTH_ELEM              = "month";
	public static final String DAY_ELEM                = "day";
	public static final String HOUR_ELEM               = "hour";
	public static final String MINUTE_ELEM             = "min";
	public static final String SECOND_ELEM             = "sec";
	public static final String FILE_NAME_ELEM          = "rel_file_path";
	public static final String ALTERNATE_FILE_NAME_ELEM = "rel_data_path";
	public static final String FILE_EXTENSION_ELEM     = "file_ext";
	public static final String DATA_TYPE_ELEM          = "data_type";
	public static final String USER_INFO1_ELEM         = "user_info1";
	public static final String USER_INFO2_ELEM         = "user_info2";
	public static final String IS_FORECAST_ELEM        = "is_forecast";
	public static final String FORECAST_LEAD_SECS_ELEM = "forecast_lead_secs";
	public static final String WRITER_ELEM             = "writer";
	public static final String URL_ELEM                = "url";

	/**
	 * One builder per reader, reused by every call on this instance.
	 */
	private SAXBuilder _builder = new SAXBuilder();

	public LatestDataInfoReaderXMLImpl()
	{
		// Do not resolve external entities in the parsed files.
		_builder.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		_builder.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
	}

	/**
	 * Called to read the latest data information.
	 * 
	 * @param is
	 *            InputStream from which to retrieve the LatestDataInfo
	 * @param urlToLDataInfoFile
	 *            The URL given must be a valid URL for this
	 *            LatestDataInfoReader. It will be used to provide
	 *            information about the location of the file holding the
	 *            latest data.
	 * @return LatestDataInfo object representing the latest data info
	 */
	public LatestDataInfo
			getLatestTimeInfo(InputStream is, String urlToLDataInfoFile)
					throws IOException
	{
		// Only the JDOM-based parser is used here. The manual parser below is reached only through
		// subclasses.
		LatestDataInfo info = getLatestTimeInfoWithParser(is,
				urlToLDataInfoFile);
		return info;
	}

	protected LatestDataInfo getLatestTimeInfoWithParser(
			InputStream is, String urlToLDataInfoFile)
					throws IOException
	{
		LatestDataInfo info = null;
		InputStream    inputStream = is;

		try
		{
			inputStream = new BufferedInputStream(inputStream);
			Document doc         = _builder.build(is);
			Element  rootElement = doc.getRootElement();
			Element  unixTimeElem = rootElement.getChild(UNIX_TIME_ELEM);

			if (unixTimeElem == null)
			{
				throw new JDOMException("unix_time element required");
			}

			// unix_time is in seconds; the long literal keeps the product in long arithmetic.
			// Example: "60" gives a Date 60000 ms after the epoch. A non-numeric value throws
			// NumberFormatException, which the JDOMException handler does not catch.
			Date validTime = new Date(
					Long.parseLong(unixTimeElem.getText()) * 1000l);

			// Support user's old use of rel_data_path.
			Element filenameElem = rootElement.getChild(FILE_NAME_ELEM);

			if (filenameElem == null)
			{
				filenameElem = rootElement.getChild(ALTERNATE_FILE_NAME_ELEM);
			}

			// An empty rel_file_path counts as missing, and rel_data_path is consulted only when
			// rel_file_path is absent.
			if ((filenameElem == null) || filenameElem.getText().equals(""))
			{
				throw new JDOMException("rel_file_path element required");
			}

			String filename = filenameElem.getText();

			// The data file lives in the same directory as the
			// latest data info file.
			String     urlStr = urlToLDataInfoFile.toString();
			String     separator = "/";

			// URLs starting with "file" are split on the last "/" or platform separator; all others
			// are split on "/".
			if (urlStr.startsWith("file"))
			{
				separator = System.getProperty("file.separator");
			}

			int lastSeparatorIndex = Math.max(urlStr.lastIndexOf(separator),
					urlStr.lastIndexOf('/'));
			URL urlToFile = new URL(urlStr.substring(0, lastSeparatorIndex + 1)
					+ filename);
			info = new LatestDataInfo(urlToFile, validTime);

			// The writer is required to specify the forecast lead time if this
			// is a
			// forecast.
			// This reader is being nice and providing a default lead time when
			// it isn't a
			// forecast.
			Element isForecastElem = rootElement.getChild(IS_FORECAST_ELEM);
			boolean isForecast = false;
			if (isForecastElem != null)
			{
				// Boolean.valueOf is true only for "true", ignoring case. Any other text,
				// including "yes" or "1", reads as false.
				isForecast =
						Boolean.valueOf(isForecastElem.getText()).booleanValue();
			}

			int leadTimeSecs = 0;
			Element leadTimeElem =
					rootElement.getChild(FORECAST_LEAD_SECS_ELEM);
			if (leadTimeElem != null)
			{
				// A non-integer lead time throws NumberFormatException out of this method.
				leadTimeSecs = Integer.parseInt(leadTimeElem.getText());
			}
			else if (isForecast)
			{
				throw new JDOMException(FORECAST_LEAD_SECS_ELEM
						+ " element required when " + IS_FORECAST_ELEM
						+ " is true");
			}

			// Set the generation time.
			info.setGenTime(validTime, leadTimeSecs);

			// set the file extension
			Element fileExtElem =
					rootElement.getChild(FILE_EXTENSION_ELEM);

			if (fileExtElem != null)
			{
				info.setFileExtension(fileExtElem.getText());
			}

			// set the data type
			Element dataTypeElem =
					rootElement.getChild(DATA_TYPE_ELEM);

			if (dataTypeElem != null)
			{
				info.setDataType(dataTypeElem.getText());
			}

			// set the user info
			Element userInfo1Elem = rootElement.getChild(USER_INFO1_ELEM);

			if (userInfo1Elem != null)
			{
				String userInfo1 = userInfo1Elem.getText();
				info.setUserInfo1(userInfo1);
			}

			Element userInfo2Elem = rootElement.getChild(USER_INFO2_ELEM);

			if (userInfo2Elem != null)
			{
				String userInfo2 = userInfo2Elem.getText();
				info.setUserInfo2(userInfo2);
			}

			// set the file creator
			Element writerElem = rootElement.getChild(WRITER_ELEM);

			if (writerElem != null)
			{
				info.setFileCreator(writerElem.getText());
			}
		}
		catch (org.jdom.JDOMException jdome)
		{
			if (is != null)
			{
				is.close();
			}

			jdome.printStackTrace();
			// JDOMExceptions, including the ones thrown above for missing elements, reach callers
			// only as IOException.
			throw new IOException(
					"LatestDataInfoReaderXMLImpl threw: " + jdome.toString());
		}
		finally
		{
			// The caller's stream is closed on every path, including success.
			if (is != null)
			{
				is.close();
			}
		}

		return info;
	}

	// This is a homemade xml parser.
	protected LatestDataInfo getLatestTimeInfoWithManualParsing(
			InputStream is, String urlToLDataInfoFile)
					throws IOException
	{
		LatestDataInfo   info = null;
		BufferedReader    reader = null;
		InputStreamReader isReader = null;

		try
		{
			// Decodes with the platform default charset.
			isReader = new InputStreamReader(is);
			reader = new BufferedReader(isReader);

			String line;
			StringBuffer buffer = new StringBuffer();

			// readLine drops line terminators, so text split across lines is joined with no
			// separator.
			while ((line = reader.readLine()) != null)
			{
				buffer.append(line);
			}

			// Searching starts just past the first '>', which skips the first tag. With no '>' at
			// all, -1 + 1 starts at 0.
			Integer curStartIndex = new Integer(buffer.indexOf(">") + 1);
			Object[]  returnValues = new Object[2];
			getContentsOfElementNamed(buffer, UNIX_TIME_ELEM, curStartIndex,
					returnValues);

			// A missing unix_time leaves null in returnValues[0], and Integer.parseInt then throws
			// NumberFormatException.
			Date validTime =
					new Date(Integer.parseInt((String) returnValues[0]) * 1000l);

			// Every lookup passes the same curStartIndex and never reads returnValues[1], so
			// elements are found in any order. Only rel_file_path is tried, not rel_data_path.
			getContentsOfElementNamed(buffer, FILE_NAME_ELEM, curStartIndex,
					returnValues);

			String filename = (String) returnValues[0];

			if (filename == null)
			{
				throw new IOException(FILE_NAME_ELEM + " element required");
			}

			// insert filename into urlToLDataInfoFile
			// to get the full path to the latest data file
			String urlStr = urlToLDataInfoFile.toString();
			String     separator = "/";

			if (urlStr.startsWith("file"))
			{
				separator = System.getProperty("file.separator");
			}

			int lastSeparatorIndex = Math.max(urlStr.lastIndexOf(separator),
					urlStr.lastIndexOf('/'));
			URL urlToFile = new URL(urlStr.substring(0, lastSeparatorIndex + 1)
					+ filename);
			info = new LatestDataInfo(urlToFile, validTime);

			int leadTimeSecs = 0;
			// is_forecast is not read here, so a missing lead time always becomes 0.
			getContentsOfElementNamed(buffer, FORECAST_LEAD_SECS_ELEM,
					curStartIndex, returnValues);

			String leadTimeStr = (String) returnValues[0];

			if (leadTimeStr != null)
			{
				leadTimeSecs = Integer.parseInt(leadTimeStr);
			}

			// Set the generation time.
			info.setGenTime(validTime, leadTimeSecs);

			getContentsOfElementNamed(buffer, FILE_EXTENSION_ELEM,
					curStartIndex, returnValues);
			String fileExtStr = (String) returnValues[0];

			if (fileExtStr != null)
			{
				info.setFileExtension(fileExtStr);
			}

			getContentsOfElementNamed(buffer, DATA_TYPE_ELEM, curStartIndex,
					returnValues);
			String dataTypeStr = (String) returnValues[0];

			if (dataTypeStr != null)
			{
				info.setDataType(dataTypeStr);
			}

			getContentsOfElementNamed(buffer, USER_INFO1_ELEM, curStartIndex,
					returnValues);
			String userInfo1Str = (String) returnValues[0];

			if (userInfo1Str != null)
			{
				info.setUserInfo1(userInfo1Str);
			}

			getContentsOfElementNamed(buffer, USER_INFO2_ELEM, curStartIndex,
					returnValues);
			String userInfo2Str = (String) returnValues[0];

			if (userInfo2Str != null)
			{
				info.setUserInfo2(userInfo2Str);
			}

			getContentsOfElementNamed(buffer, WRITER_ELEM, curStartIndex,
					returnValues);
			String writerStr = (String) returnValues[0];

			if (writerStr != null)
			{
				info.setFileCreator(writerStr);
			}
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}

			if (reader != null)
			{
				reader.close();
			}

			if (isReader != null)
			{
				isReader.close();
			}
		}

		return info;
	}

	/**
	 * Writes the element text to returnArray[0], or null if the name is not found. returnArray[1]
	 * receives the next search index. The element name is matched as plain text, not as a parsed
	 * tag.
	 */
	protected void getContentsOfElementNamed(
			StringBuffer buffer, String elementName, Integer startIndex,
			Object[] returnArray)
	{

		int start = buffer.indexOf(elementName, startIndex.intValue());

		if (start == -1)
		{
			// then the element isn't there
			returnArray[0] = null;
			returnArray[1] = startIndex; // return the same curStartIndex;
			return;
		}

		// start is the start of the opening element's name
		// add the length of the element name and 1 for the '>'
		start += (elementName.length() + 1);

		// Example: in "<sec>12</sec>" the name is at 1, start becomes 5, the closing name is at 9,
		// end is 7, and the result is "12".
		int end = buffer.indexOf(elementName, start) - 2; // -2 for the '</'

		Object retValue = buffer.substring(start, end);
		returnArray[0] = retValue;

		Integer newCurStartIndex = new Integer(end + 2 + elementName.length() + 2);

		// add the length of the element name and 2 for '>' and '<'
		returnArray[1] = newCurStartIndex;
	}
}
