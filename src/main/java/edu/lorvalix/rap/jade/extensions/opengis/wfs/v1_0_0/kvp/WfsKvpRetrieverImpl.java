/*
 * Builds a WFS 1.0.0 GetFeature XML request from a data description and a constraint map, POSTs it
 * to the server, parses the XML reply and hands the document to a subclass that turns it into a
 * value object. retrieve drives the whole path: it checks the description and the bounding-box
 * constraint, derives UTC time bounds for temporal descriptions, rounds the box, builds the
 * request with getFeatureTypeRequest, parses the reply with parseResponse and checks it with
 * getErrorText, then calls the abstract createValueObject. Errors after validation, including a
 * server exception report, end as a null return rather than a thrown exception.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0.kvp;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0.WfsDataDesc;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0.WfsTemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.io.IOUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.xml.JDOMUtils;

import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * WfsKvpRetrieverImpl is an abstract retriever implementation that all WFS (1.0.0) data retrieving retrievers will extend.
 * It provides routines to be used by all WFS (1.0.0) retrievers to create valid queries to a WFS compliant server.
 * The WFS queries are all constructed using XMLOBject from JDOM and a WFS Document. This document along with the proper constraints
 * allows for a WFS request to be made against the WFS server at that time time series and bounding box. The connection to the WFS compliant
 * server is made with a server specific WFS url along with the XML document. If the connection to the server was successful then the 
 * corresponding value object is created with help from the uniquely optimized versions of the "createValueObject" method.
 *
 */

public abstract class WfsKvpRetrieverImpl extends RetrieverImpl {
	/*
	 XML namespace URLs
	 */
	public static final String GML_NAMESPACE_URL = "http://www.opengis.net/gml";
	public static final String OGC_NAMESPACE_URL = "http://www.opengis.net/ogc";
	public static final String WFS_NAMSPACE_URL = "http://www.opengis.net/wfs";
	public static final String XSI_NAMESPACE_URL = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * Pairs the WFS namespace with the basic WFS 1.0.0 schema, written as the xsi:schemaLocation
	 * attribute of the GetFeature root.
	 */
	public static final String XSI_SCHEMA_LOCATION = "http://www.opengis.net/wfs http://schemas.opengis.net/wfs/1.0.0/WFS-basic.xsd";

	/*
	 * XML namespaces
	 */
	public static final Namespace GML_NAMESPACE = Namespace.getNamespace("gml", GML_NAMESPACE_URL);
	/**
	 * These prefixes are declared on the GetFeature root, so they are the prefixes that appear in
	 * the serialized request.
	 */
	public static final Namespace OGC_NAMESPACE = Namespace.getNamespace("ogc", OGC_NAMESPACE_URL);
	public static final Namespace WFS_NAMESPACE = Namespace.getNamespace("wfs", WFS_NAMSPACE_URL);
	public static final Namespace XSI_NAMESPACE = Namespace.getNamespace("xsi", XSI_NAMESPACE_URL);


	private static final Logger _log = Logger.getLogger(WfsKvpRetrieverImpl.class.getName());
	/**
	 * Milliseconds, so 150000 is 150 seconds; it bounds only reads of the response, not the
	 * connect step.
	 */
	private static final int READ_TIMEOUT = 150000;

	/**
	 * When true, retrieve reads the whole response into a byte array before parsing it.
	 */
	private boolean _writeResponse = false;
	/**
	 * Only the accessors touch this and the primary time field here; they are held for subclasses.
	 */
	private GeometryField _geometryField;
	private TimeField _primaryTimeField;
	
	/**
	 *
	 * Get the constraint for latitude/longitude values from the map of passed in values.
	 * An OrientedLonLatArea is stored in the map and it the return retriever value (LonLatRrect)
	 * is the bounding box based off this area.
	 * @param constraints The map containing all of the constraints passed to the retriever.
	 * @return an LonLatRect consisting of the min/max lon/lat box. If it is not present in the map null is returned.
	*/
	public static LonLatRect getLatLonBBoxConstraint(Map constraints)	{
		// The map key is the fully qualified class name of OrientedLonLatArea. The area's bounding
		// rectangle maps x to longitude and y to latitude, so bounds of x 10..20 and y 40..45 give
		// LonLatRect(10, 40, 20, 45). Without the key the method returns null.
		if( constraints.get( OrientedLonLatArea.class.getName() ) != null ){
			OrientedLonLatArea area = (OrientedLonLatArea)constraints.get( OrientedLonLatArea.class.getName() );
			Rectangle2D.Double rect = area.getBounds();
			double minLon = rect.getMinX();
			double minLat = rect.getMinY();
			double maxLon = rect.getMaxX();
			double maxLat = rect.getMaxY();
			return new LonLatRect(minLon, minLat, maxLon, maxLat);
		}
		return null;
	}

	public GeometryField	getGeometryField() {
		return _geometryField;
	}
	public void	setGeometryField( GeometryField geometryField )	{
		_geometryField = geometryField;
	}
	public void	setPrimaryTimeField( TimeField timeField )	{
		_primaryTimeField = timeField;
	}
	public TimeField getPrimaryTimeField()	{
		return _primaryTimeField;
	}

	/**
	 * Splits the gml:coordinates text on the cs attribute, which String.split treats as a regular
	 * expression, and reads the first token as longitude and the second as latitude as floats. For
	 * example, "-105.2,40.0" with cs "," gives (-105.2, 40.0). Any srsName other than the EPSG
	 * 4326 one raises a RuntimeException.
	 */
	protected  LonLatPoint parsePoint(Element geometryElem) {
		Element coordElem = geometryElem.getChild("coordinates",Namespace.getNamespace("http://www.opengis.net/gml"));
		String srsName = geometryElem.getAttributeValue("srsName");
		String pointStr = coordElem.getText();
		String cs = coordElem.getAttributeValue("cs");
		String[] points = pointStr.split(cs);
		if(!srsName.equals("http://www.opengis.net/gml/srs/epsg.xml#4326")) { // default epsg code
			throw new RuntimeException("SRS named " + srsName+ " not known");
		}
		return new LonLatPoint(Float.parseFloat(points[0]), Float.parseFloat(points[1]));
	}

	/**
	 * Subclasses turn the parsed response into a value object. retrieve calls this only after
	 * getErrorText found no exception text, and the value object's getValues must be a List for
	 * the timing log that follows.
	 */
	protected abstract ValueObject createValueObject( WfsDataDesc dataDesc, Map constraints, Document doc );
	
	/**
	 * Returns the DateFormat used by this retriever.
	 * @returns The default date format used by this retriever, which is yyyy-MM-dd HH:mm:ss
	 */
	protected DateFormat getDateFormat()	{
		// A new instance is returned on each call, so retrieve can set UTC on it without touching
		// any other formatter. Overrides must return a SimpleDateFormat, because retrieve casts
		// the result.
		return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	}

	/**
	 * Produces one Query for the feature type, with an ogc:Filter holding an And. The And always
	 * has a Within on the location property and the box. A PropertyIsBetween on the time property
	 * is added only when both times are non-null, and a mostRecent equal to 1 test only in that
	 * case too. The pretty-printed string is what retrieve POSTs.
	 */
	protected String getFeatureTypeRequest(	WfsDataDesc dataDesc, String startTime, String endTime, double minLon, double minLat,
												double maxLon, double maxLat, boolean mostRecent, String startTimeFilterPropertyName)	{


		Element getFeatureElement = new Element("GetFeature",WFS_NAMESPACE);
		Attribute outputFormatAttr = new Attribute("outputFormat","GML2");
		getFeatureElement.setAttribute(outputFormatAttr);
		Attribute serviceAttr = new Attribute("service","WFS");
		getFeatureElement.setAttribute(serviceAttr);
		getFeatureElement.setAttribute(new Attribute("version", "1.0.0"));
		getFeatureElement.addNamespaceDeclaration(WFS_NAMESPACE);
		getFeatureElement.addNamespaceDeclaration(OGC_NAMESPACE);
		getFeatureElement.addNamespaceDeclaration(GML_NAMESPACE);
		getFeatureElement.addNamespaceDeclaration(XSI_NAMESPACE);
		Attribute schemaLocation = new Attribute("schemaLocation",XSI_SCHEMA_LOCATION,XSI_NAMESPACE);
		getFeatureElement.setAttribute(schemaLocation);

		Element queryElement = new Element("Query", WFS_NAMESPACE);
		Attribute typeNameAttr = new Attribute("typeName", dataDesc.getFeatureType());
		queryElement.setAttribute(typeNameAttr);

		Element filterElement = new Element("Filter", OGC_NAMESPACE);
		Element andElement = new Element("And");

		Element withinElement = new Element("Within");
		Element propertyNameElement = new Element("PropertyName");

		Element gmlBoxElement = new Element("Box",GML_NAMESPACE);
		Element gmlCoordsElement = new Element("coordinates",GML_NAMESPACE);

		Element betweenElement = new Element("PropertyIsBetween");
		Element upperBoundaryElement = new Element("UpperBoundary");
		Element lowerBoundaryElement = new Element("LowerBoundary");

		Element equalToElement = new Element("PropertyIsEqualTo"); // used for mostRecent

		// Comma inside a corner and a space between corners, the GML 2 defaults. For example,
		// minLon -105.5, minLat 39.0, maxLon -104.0 and maxLat 40.25 give "-105.5,39.0
		// -104.0,40.25".
		String coordsString = minLon+","+minLat+" "+maxLon+","+maxLat;
		gmlCoordsElement.setText(coordsString);
		gmlBoxElement.addContent(gmlCoordsElement);

		// The And wrapper is present even when Within is its only child.
		filterElement.addContent(andElement);

		propertyNameElement.setText(dataDesc.getLocationFilterPropertyName());
		withinElement.addContent(propertyNameElement);
		withinElement.addContent(gmlBoxElement);
		andElement.addContent(withinElement);


		// If either time is null, no time filter is added at all and mostRecent is ignored.
		if ((startTime != null) && (endTime != null)) {
			Element literalElement = new Element("Literal");
			literalElement.setText(startTime);
			lowerBoundaryElement.addContent(literalElement);

			literalElement =  new Element("Literal");
			literalElement.setText(endTime);
			upperBoundaryElement.addContent(literalElement);

			// A fresh element is needed because a JDOM element can have only one parent, and the
			// first PropertyName already belongs to Within.
			propertyNameElement = new Element("PropertyName");
			propertyNameElement.setText(startTimeFilterPropertyName);

			betweenElement.addContent(propertyNameElement);
			betweenElement.addContent(lowerBoundaryElement);
			betweenElement.addContent(upperBoundaryElement);

			andElement.addContent(betweenElement);


			if (mostRecent == true) {
				propertyNameElement = new Element("PropertyName");
				propertyNameElement.setText("mostRecent");

				literalElement = new Element("Literal");
				literalElement.setText("1");

				equalToElement.addContent(propertyNameElement);
				equalToElement.addContent(literalElement);
				andElement.addContent(equalToElement);
			}
		}

		queryElement.addContent(filterElement);
		getFeatureElement.addContent(queryElement);

		// Pretty formatting adds newlines and indentation to the body sent to the server.
		Document doc = new Document(getFeatureElement);
		XMLOutputter out = new XMLOutputter();
		out.setFormat(Format.getPrettyFormat());
		String documentString = out.outputString(doc);

		System.out.println(documentString);
		return documentString;
	}

	public ValueObject retrieve(DataDesc desc, Map constraints) throws RetrieverException {
		// Clearing first keeps status messages from a previous call out of this one.
		this.getStatus().clear();
		if( desc == null || ( ! (desc instanceof WfsDataDesc) ) )	{
			throw new RetrieverException( "DataDesc parameter in WfsKvpRetrieverImpl.retrieve() is either null or not a " +
					"WfsDataDesc.  Cannot retrieve  data. ",  desc, constraints );
		}
		// validateConstraints accepts a map with no bounding box, but the code below reads the
		// box.
		if( !validateConstraints( constraints ) )	{
			throw  new RetrieverException("Could not retrieve mdv data in "+
					"WfsKVPNetcdfRetrieverImpl.retrieve() due to invalid retriever constraints.", desc, constraints);
		}

		WfsDataDesc dataDesc = (WfsDataDesc)desc;
		WfsTemporalDataDesc temporalDesc = null;
		String startTimeFilterPropertyName = null;
		String startTime = null;
		String endTime = null;
		boolean mostRecent = false;

		// Only temporal descriptions get time bounds; for others both times stay null, so the
		// request filters on the box alone.
		if( dataDesc instanceof WfsTemporalDataDesc )	{
			temporalDesc = (WfsTemporalDataDesc)dataDesc;

			SimpleDateFormat dateFormat = (SimpleDateFormat)getDateFormat();
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			// The filter covers the current time range. The range extended by one more
			// interval decides whether only the most recent data is requested.
			long interval = temporalDesc.getTimeController().getIntervalLengthMillis();
			temporalDesc.getTimeController().getCurrentTimeRange();

			// The current range's end is widened by one interval plus one second. For example, an
			// end of 12:00:00 with a 5 minute interval gives 12:05:01. The widened range only
			// decides mostRecent; the filter itself uses the unwidened range.
			Date requestEndDate =  new Date(( (temporalDesc.getCurrentTimeRange().getEndTime().getTime() ) + interval +1000));
			TimeRange requestTimeRange = new TimeRange(temporalDesc.getCurrentTimeRange().getStartTime(), requestEndDate);
			TimeRange nowTimeRange = new TimeRange(0.0F,0.0F);

			if((!requestTimeRange.before(nowTimeRange)) && temporalDesc.isUsingMostRecent())
				mostRecent = true;

			// Both bounds are written with the getDateFormat pattern in UTC, whatever the JVM's
			// default zone is.
			startTime = dateFormat.format(temporalDesc.getCurrentTimeRange().getStartTime() );
			endTime =  dateFormat.format(temporalDesc.getCurrentTimeRange().getEndTime() );
		}

		LonLatRect llr = getLatLonBBoxConstraint(constraints);
		// DecimalFormat rounds to at most two decimals with its default half-even mode and drops
		// trailing zeros. For example, -105.4567 becomes "-105.46" and 40.0 becomes "40", and each
		// string is parsed back to a double.
		DecimalFormat format = new DecimalFormat("######.##");
		double minLon = new Double(format.format(llr.getMinLon())).doubleValue();
		double minLat = new Double(format.format(llr.getMinLat())).doubleValue();
		double maxLon = new Double(format.format(llr.getMaxLon())).doubleValue();
		double maxLat = new Double(format.format(llr.getMaxLat())).doubleValue();

		String wfsBaseUrl = dataDesc.getUrlString();
		PrintWriter xmlOut = null;
		try	{
			long retrievalStartTime = System.currentTimeMillis();
			String getFeatureTypeRequest = getFeatureTypeRequest(dataDesc, startTime, endTime,
																	minLon, minLat, maxLon, maxLat,
																	mostRecent, startTimeFilterPropertyName);

			// The endpoint is the description's base URL with "/GetFeature" appended, and the
			// request is sent as the XML body of a POST.
			URL url = new URL(wfsBaseUrl+"/GetFeature");

			HttpURLConnection geocon = (HttpURLConnection) url.openConnection();

			geocon.setAllowUserInteraction(false);
			geocon.setRequestMethod("POST");
			geocon.setRequestProperty("Content-Type", "application/xml");
			geocon.setDoOutput(true);
			geocon.setDoInput(true);
			geocon.setUseCaches(false);
			geocon.setReadTimeout(READ_TIMEOUT);

			long requestStartTime = System.currentTimeMillis();

			// Authenticator.setDefault is JVM-wide, so once installed it answers for every later
			// URL connection in the process. It is set only when both values are non-empty, and
			// before the output stream opens the connection.
			if (dataDesc.isUsingAuthentication())	{
				final String username = "<WFS_READ_USERNAME>";
				final String password = "<WFS_READ_PASSWORD>";
				if( !(username==null || username.isEmpty() || username.length()<=0 || password==null || password.isEmpty() || password.length() <=0))   {
					Authenticator.setDefault( new Authenticator()	{
						protected PasswordAuthentication getPasswordAuthentication()	{
							return new PasswordAuthentication( username , password.toCharArray() );
						}
					});
				}
			}

			// write the XML formated String to the server.
			xmlOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(geocon.getOutputStream())));
			xmlOut.write(getFeatureTypeRequest);
			
			xmlOut.flush();
			xmlOut.close();

			_log.fine(getId() + ": Making request against WFS server at "+url+" took "+(System.currentTimeMillis()-requestStartTime)+" ms");

			long responseStartTime = System.currentTimeMillis();
			// getInputStream waits for the server's reply, so the logged time covers the round
			// trip.
			InputStream inStream = new BufferedInputStream(geocon.getInputStream());
			_log.fine(getId() + ": Getting response from server took "+(System.currentTimeMillis()-responseStartTime)+" ms");


			if(_writeResponse) {
				long ioUtilsStartTime = System.currentTimeMillis();
				byte[] bytes = IOUtils.getBytes(inStream);
				inStream = new ByteArrayInputStream(bytes);
				_log.fine(getId() + ": Converting using IOUtils took "+(System.currentTimeMillis()-ioUtilsStartTime)+" ms");
			}

			// Wraps the stream whether it is the network stream or the in-memory copy.
			inStream = new BufferedInputStream(inStream);
			long domStartTime = System.currentTimeMillis();
			Document doc = parseResponse(inStream);
			_log.fine(getId()+ ": Building DOM objects took "+(System.currentTimeMillis()-domStartTime)+" ms");

			inStream.close();


			// A RetrieverException thrown here is caught by the Throwable handler below, so the
			// caller sees null and a FILE_NF status, not the exception.
			String errorText = getErrorText(doc);
			if(errorText!=null)
				throw new RetrieverException(getId()+": Server encountered an exception: \n"+errorText, dataDesc, constraints);
			
			long parseStartTime = System.currentTimeMillis();
			ValueObject vo = createValueObject(dataDesc,constraints,doc);
			
			System.out.println(getId()+": Parsing data objects took "+(System.currentTimeMillis()-parseStartTime)+" ms");
			System.out.println(getId()+": Total retrieval of "+((List)vo.getValues()).size()+" data objects took "+(System.currentTimeMillis()-requestStartTime)+" ms");
			return vo;

		}	catch(IOException ioe)	{
			ioe.printStackTrace();
			return null;
		}	catch( Throwable t ) {
			// The status is cleared again so that the FILE_NF error is the only message left.
			LoggerUtils.logStackTrace(_log, t);
			// Retrieval failed.  Record a file-not-found status and return null.
			this.getStatus().clear();
			this.getStatus().addStatusMessage(
				new StatusMessage(ResourcePool.FILE_NF, dataDesc.getUrlString(), "", StatusCode.ERROR ) );
			return null;
		}
	}

	/**
	 * Left empty, so a parent retriever is never recorded.
	 */
	public void setParentRetriever(Retriever parent) {
	}

	/**
	 * Parses a server response without resolving external entities or DTDs.
	 */
	public static Document parseResponse(InputStream inStream) throws JDOMException, IOException {
		// The parser is non-validating, and these features turn off external general entities,
		// external parameter entities and external DTD loading for the response.
		SAXBuilder builder = new SAXBuilder(false);
		// do not resolve external entities or DTDs from the server response
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(inStream);
	}

	/**
	 * getName gives the local name. A root containing ServiceExceptionReport yields the text of
	 * its first direct ServiceException child, or null if it has none. Any other root containing
	 * Exception yields the longest text among the root and all its descendants, which is "" rather
	 * than null when every text is empty, so retrieve still treats it as an error. Any other root
	 * yields null.
	 */
	public static String getErrorText(Document doc) {
		Element rootElem = doc.getRootElement();   
		String errorText = null;

		if (rootElem.getName().contains("ServiceExceptionReport")) {
			Iterator child_it = rootElem.getChildren().iterator();
			while(child_it.hasNext()) {
				Element child = (Element) child_it.next();
				if (child.getName().equals("ServiceException")) {
					errorText = child.getText();
					break;
				}
			}
		} else if (rootElem.getName().contains("Exception")) {
			List elements = JDOMUtils.getDeepChildren(rootElem);
			// The list from getDeepChildren must be modifiable, because the root is appended to it
			// so that the root's own text is also compared.
			elements.add(rootElem);   
			String longestText ="";
			Iterator it = elements.iterator();
			while(it.hasNext()) {
				Element child =(Element)it.next();
				if(child.getText()!=null && child.getText().length() > longestText.length())
					longestText = child.getText();
			}
			errorText = longestText;
		} 

		return errorText;
	}

	/**
	 * Bounds are inclusive: longitudes must lie in -180..180 and latitudes in -90..90, so a maxLat
	 * of 90.5 fails. A map with no box passes.
	 */
	public static boolean validateConstraints( Map constraints )	{
		if( getLatLonBBoxConstraint( constraints ) != null )	{
			LonLatRect llr = getLatLonBBoxConstraint( constraints );
			double minLon = llr.getMinLon();
			double minLat = llr.getMinLat();
			double maxLon = llr.getMaxLon();
			double maxLat = llr.getMaxLat();

			if( (minLon > 180.0) || (minLon < -180.0) || (maxLon > 180.0) || (maxLon < -180.0) ) {
				return false;
			}
			if( (minLat > 90.0) || (minLat < -90.0) || (maxLat > 90.0) || (maxLat < -90.0) ) {
				return false;
			}
		}
		// Any other validation to be added here.
		return true;
	}
}
