/*
 * Builds a WMS GetMap URL from a WMSDataDesc's settings, the request constraints and this
 * retriever's configured SRS, image format, optional MAP value and optional unit converter. It
 * then fetches the image through the AWT toolkit and wraps it with its bounds in a WMSImageVO.
 * retrieve drives the whole path: it validates, assembles query parameters in a fixed order and
 * calls makeValueObjectFromUrl. It turns any failure into a logged error, a NOT_LOADED status
 * message and a null result. resolveXMLObjectRefs and the setters configure the retriever
 * beforehand, and toXML writes the unit names and SRS back out.
 */
package edu.lorvalix.rap.jade.model.opengis.wms;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.image.ImageRetrieverImpl;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.util.geo.ProjectedRect;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.jdom.Attribute;
import org.jdom.Element;

public class WMSUrlRetrieverImpl extends ImageRetrieverImpl {
	private Logger _log = Logger.getLogger(WMSUrlRetrieverImpl.class.getName());

	public static final String VIEW_SPACE_UNIT_ATTR = "viewSpaceUnit";

	public static final String REQUEST_BBOX_UNIT_ATTR = "requestBBoxUnit";

	public static final String REQUEST_SRS_ATTR = "requestSRS";

	private String _viewSpaceUnitName;

	private String _requestBBoxUnitName;

	/**
	 * Null until setUnits succeeds. While it is null, the bounding box is sent in view-space units
	 * unchanged.
	 */
	private UnitConverter _viewBBoxUnitConverter;

	/**
	 * Sent as the SRS query parameter on every request. It is replaced by the requestSRS attribute
	 * or by setSRS.
	 */
	private String _requestSRS = "EPSG:none";

	/**
	 * Used as the FORMAT parameter. resolveXMLObjectRefs overwrites it on every load.
	 */
	private String _fileFormat = "image/gif";

	/**
	 * When this is null, no MAP parameter is added.
	 */
	private String _mapString = null;

	/**
	 * Key of constraint map entry whose value specifies the view spatial rectangle to load
	 * determines the bounding box sent to the WMS server. Value isa ProjectedRect in the view
	 * space coordinate system and units.
	 */
	public static final String VIEW_BOUNDS = "VIEW_BOUNDS";

	public static final String WMS_FILE_FORMAT_ATTR = "fileFormat";

	// WMS Parameters
	public static final String WMS_IMAGE_WIDTH_PARAM = "WIDTH";

	public static final String WMS_IMAGE_HEIGHT_PARAM = "HEIGHT";

	public static final String WMS_BOUNDING_BOX_PARAM = "BBOX";

	public static final String WMS_LAYERS_PARAM = "LAYERS";

	public static final String WMS_LAYER_STYLES_PARAM = "STYLES";

	public static final String WMS_IMAGE_TYPE_PARAM = "FORMAT";

	/**
	 * Copies this image retriever
	 * 
	 * @param settings -
	 *            the copy settings
	 * @return the copy
	 * @exception Exception
	 *                if a problem occurs
	 */

	public Object copy(CopySettings settings) throws Exception {
		return super.copy(settings);
	}

	/**
	 * Retrieves image data specified by the given locator and satisfying the given constraints.
	 * 
	 * @param desc
	 *            UrlDataDesc inclusive of a WMS Server URL
	 * @param constraints
	 *            Map containing a key-value pair for the <code>VIEW_BOUNDS</code> key. The
	 *            value is a ProjectedRect.
	 * @throws RetrieverException
	 *             if a problem occurs
	 */
	public ValueObject retrieve(DataDesc desc, Map constraints) throws RetrieverException {
		// Clearing first keeps messages from an earlier call out of this call's status.
		getStatus().clear();

		if (desc == null || !(desc instanceof UrlDataDesc)) {
			throw new RetrieverException(
					"DataDesc parameter in WMSUrlRetrieverImpl.retrieve() is null or not a UrlDataDescImpl.  Cannot retrieve data. ",
					desc, constraints);
		}
		// Only the presence of the VIEW_BOUNDS key is checked here; the other constraint entries
		// read below are not.
		if (!validateConstraints(constraints)) {
			throw new RetrieverException(
					"Could not retrieve image data in WMSUrlRetrieverImpl.retrieve() due to invalid retriever constraints.  Lat/Lon bounding box, image  width and height, and List of WMSLayerSettingss required",
					desc, constraints);
		}

		WMSDataDesc wmsDesc = (WMSDataDesc) desc;
		WMSSettings settings = wmsDesc.getSettings();
		// Comma-separated names of the layers to request, in the order they will appear in LAYERS.
		String visSubLayers = (String) constraints.get("visibleSubLayers");

		ValueObject valueObj;

		try {
			String urlString = wmsDesc.getUrlString();
			// With SRS EPSG:4326 and format image/png, the prefix becomes
			// base?REQUEST=getMap&VERSION=1.1.1&SRS=EPSG:4326&TRANSPARENT=TRUE&EXCEPTIONS=INIMAGE&FORMAT=image/png.
			urlString = urlString + "?" + "REQUEST=getMap&VERSION=1.1.1&" + "SRS="
					+ _requestSRS + "&TRANSPARENT=TRUE&" + "EXCEPTIONS=INIMAGE";

			urlString += "&FORMAT=" + _fileFormat;

			String serviceAttributes = wmsDesc.getServiceAttributes();
			if(serviceAttributes!=null){
				// Service attributes are appended as given, with no encoding or separator
				// handling.
				urlString = urlString + "&" +serviceAttributes;
			}
			
			if(_mapString!=null){
				urlString+="&MAP="+_mapString;
			}
			
			ArrayList<String> layerList = new ArrayList<String>();

			// Empty tokens are dropped, so "a,,b" yields two names. A missing visibleSubLayers
			// entry makes the tokenizer throw, which ends in the catch below.
			StringTokenizer tokenizer = new StringTokenizer(visSubLayers, ",");
			while (tokenizer.hasMoreElements()) {
				layerList.add((String) tokenizer.nextElement());
			}

			List<WMSLayerSettings> wmsSettingList = settings.getWMSLayers();

			// With no requested layer, the call returns null before any request is made and
			// without changing the status.
			if (layerList.size() < 1)
				return null;
			ProjectedRect bounds = (ProjectedRect) constraints.get(VIEW_BOUNDS);

			int imageWidth = settings.getImageWidth();
			int imageHeight = settings.getImageHeight();
			// The constraint size is used only when both settings values are zero; if just one is
			// zero, it is sent as zero. Both constraint values must be Integers.
			if (imageWidth == 0 && imageHeight == 0) {
				imageWidth = ((Integer) constraints.get("IMAGE_WIDTH_CONSTRAINT")).intValue();
				imageHeight = ((Integer) constraints.get("IMAGE_HEIGHT_CONSTRAINT")).intValue();
			}
			Point2D.Double maxBounds = bounds.getMax();
			Point2D.Double minBounds = bounds.getMin();

			urlString = urlString + "&" + WMS_BOUNDING_BOX_PARAM + "=";

			// If necessary, convert from view space units to the units
			// expected for the WMS server
			if (_viewBBoxUnitConverter != null) {
				// Coordinates are written in the order minX,minY,maxX,maxY. With a converter, each
				// is converted separately, so bounds (10,20) to (30,40) become
				// convert(10),convert(20),convert(30),convert(40).
				String bboxString = _viewBBoxUnitConverter.convert(minBounds.x) + ","
						+ _viewBBoxUnitConverter.convert(minBounds.y) + ","
						+ _viewBBoxUnitConverter.convert(maxBounds.x) + ","
						+ _viewBBoxUnitConverter.convert(maxBounds.y);
				urlString = urlString + bboxString;
			} else {
				String bboxString = minBounds.x + "," + minBounds.y + "," + maxBounds.x
						+ "," + maxBounds.y;
				urlString = urlString + bboxString;
			}

			// height and width

			urlString = urlString + "&" + WMS_IMAGE_HEIGHT_PARAM + "=" + imageHeight + "&"
					+ WMS_IMAGE_WIDTH_PARAM + "=" + imageWidth;

			// layers
			String layerString =  "&" + WMS_LAYERS_PARAM+"=";
			String styleString =  "&" + WMS_LAYER_STYLES_PARAM+"=";

			// Builds LAYERS and STYLES in step, so the nth style belongs to the nth layer.
			// Requesting "roads,rivers" where only roads has settings with style s gives
			// LAYERS=roads,rivers, and STYLES holds s followed by the style of a new default
			// WMSLayerSettings.
			for (int i = 0; i < layerList.size(); i++) {
				WMSLayerSettings curLayer;
				curLayer = new WMSLayerSettings();
				int index = -1;
				// The loop does not stop at a match, so among names equal ignoring case, the last
				// settings entry wins.
				for (int j = 0; j < wmsSettingList.size(); j++) {
					if (wmsSettingList.get(j).getName().equalsIgnoreCase(layerList.get(i))) {
						index = j;
					}
				}
				if (index != -1) {
					curLayer = wmsSettingList.get(index);
				}
				if (i>0) {
					layerString = layerString + ",";
					styleString = styleString + ",";
				}
				// The requested name is sent exactly as given, not in the case of the matching
				// settings name.
				layerString = layerString + layerList.get(i);
				styleString = styleString + curLayer.getStyle();
			}
			urlString = urlString + layerString + styleString;

			URL url = new URL(urlString);
			valueObj = makeValueObjectFromUrl(url, desc, bounds);
		} catch (Throwable t) {
			_log.warning("Could not retrieve data in WMSUrlRetrieverImpl.retrieve() for "
					+ wmsDesc.getUrlString());
			LoggerUtils.logStackTrace(_log, t);
			getStatus().addStatusMessage(ResourcePool.NOT_LOADED,
					"Could not read data from " + wmsDesc.getUrlString(), t.getMessage(),
					StatusCode.ERROR);
			return null;
		}

		// Reached only without a throw, including when an interrupted image load produced a null
		// value object.
		setDataLoadedStatus(valueObj);
		return valueObj;
	}

	public void setMapString(String mapString) {
		_mapString = mapString;
	}

	/**
	 * Toolkit.getImage starts loading asynchronously. The MediaTracker needs a component, here a
	 * throwaway JPanel, and blocks until tracker ID 0 finishes loading or fails.
	 */
	protected ValueObject makeValueObjectFromUrl(URL url, DataDesc desc, ProjectedRect bounds) {
		// fetch the image
		Image image = Toolkit.getDefaultToolkit().getImage(url);

		// Wait until the image is loaded
		MediaTracker tracker = new MediaTracker(new JPanel());
		tracker.addImage(image, 0);

		boolean done = false;
		while (!done) {
			try {
				tracker.waitForID(0);
				done = true;
			} catch (InterruptedException ie) {
				_log
						.log(RapLogLevel.DVLPR_WARNING,
								"WMSImageDataLayer image loading interrupted. Image *may* not appear due to:"
										+ ie.getMessage());

				// An interrupt gives up at once with null rather than retrying, so the loop body
				// runs at most once.
				return null;
			}
		}
		return new WMSImageVO(desc, image, bounds);
	}

	/**
	 * Checks nothing about the VIEW_BOUNDS value, which retrieve later casts to ProjectedRect.
	 */
	protected boolean validateConstraints(Map constraints) {

		boolean valid = false;
		if (constraints.containsKey(VIEW_BOUNDS)) {
			valid = true;
		}

		return valid;
	}

	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
		super.resolveXMLObjectRefs(element, bucket);

		Attribute viewSpaceUnitAttr = element.getAttribute(VIEW_SPACE_UNIT_ATTR);
		Attribute requestBBoxUnitAttr = element.getAttribute(REQUEST_BBOX_UNIT_ATTR);
		Attribute fileFormatAttr = element.getAttribute(WMS_FILE_FORMAT_ATTR);
		// Unlike the field's initial image/gif, an absent fileFormat attribute yields image/png.
		if(fileFormatAttr==null)
			_fileFormat="image/png";
		else
			_fileFormat = fileFormatAttr.getValue();
		// The unit names change only when both attributes are present. If only one is present, the
		// previous names and converter remain.
		if (viewSpaceUnitAttr != null && requestBBoxUnitAttr != null) {
			_viewSpaceUnitName = viewSpaceUnitAttr.getValue();
			_requestBBoxUnitName = requestBBoxUnitAttr.getValue();

			if (_viewSpaceUnitName != null && _requestBBoxUnitName != null) {
				setUnits(_viewSpaceUnitName, _requestBBoxUnitName);
			}
		}

		Attribute requestSRSAttr = element.getAttribute(REQUEST_SRS_ATTR);
		if (requestSRSAttr != null) {
			_requestSRS = requestSRSAttr.getValue();
		}
	}

	/**
	 * Sets the units names; the converter is set. Does nothing if either unit name is null
	 * or empty.
	 */
	public void setUnits(String viewSpaceUnitName, String requestBBoxUnitName) {
		// Verify arguments

		boolean exceptionThrown = false;

		if (viewSpaceUnitName == null) {
			exceptionThrown = true;
		}

		if (requestBBoxUnitName == null) {
			exceptionThrown = true;
		}

		if (exceptionThrown) {
			return;
		}

		// Empty names are ignored just like nulls, leaving the current converter in place.
		if (viewSpaceUnitName.isEmpty() || requestBBoxUnitName.isEmpty()) {
			return;
		}

		// If the lookup fails, the stack trace is printed and the earlier names and converter
		// stay in place together.
		try {
			UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId())
					.getUnitManager();

			Unit viewSpaceUnit = unitMgr.getUnit(viewSpaceUnitName);
			Unit requestBBoxUnit = unitMgr.getUnit(requestBBoxUnitName);

			// The converter maps values from the view-space unit into the unit the server expects
			// for BBOX.
			UnitConverter converter = UnitConverter.createConverter(viewSpaceUnit,
					requestBBoxUnit);
			// The converter and both names are assigned only after all lookups succeed, so after a
			// successful call they describe the same unit pair.
			_viewBBoxUnitConverter = converter;
			_viewSpaceUnitName = viewSpaceUnitName;
			_requestBBoxUnitName = requestBBoxUnitName;
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		return;
	}

	public void setSRS(String srs) {
		_requestSRS = srs;
	}

	public Element toXML(Map bucket) {
		Element element = super.toXML(bucket);
        
        if (null == element) {
            return null;
        }
        
        // The SRS is written only alongside both unit names, so an SRS set without units is not
        // written here.
        if ((_viewSpaceUnitName != null)&&(_requestBBoxUnitName != null)) {
			element.setAttribute(VIEW_SPACE_UNIT_ATTR, _viewSpaceUnitName);
			element.setAttribute(REQUEST_BBOX_UNIT_ATTR, _requestBBoxUnitName);
			element.setAttribute(REQUEST_SRS_ATTR, _requestSRS);
		}

		return element;
	}
}
