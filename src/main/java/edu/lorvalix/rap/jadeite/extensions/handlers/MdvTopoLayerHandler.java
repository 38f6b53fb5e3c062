/*
 * Builds, for each "MDVTOPO" layer element, a topography layer in the main container view and a
 * matching cross-section layer in a second container, and writes the built layers back out as
 * element XML. resolveXMLObjectRefs must run before handleElement, because it resolves the
 * cross-section container that handleElement adds to and reads the altitude tolerance it applies.
 * handleElement chooses file-based or server-based retrieval from the location attribute. It then
 * records each new layer with its location and field names in two insertion-ordered maps.
 * getXmlForLayers walks those maps, together with the inherited _config, to rebuild one element
 * per layer.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvFileDataDescFinder;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvFileDataDescImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvRetriever;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvRetrieverFileImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalDataDescImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalRetrieverServerImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTopoDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectRetrieverServerImpl;
import edu.lorvalix.rap.jade.extensions.mdv.view.TopoMdvRenderer;
import edu.lorvalix.rap.jade.extensions.mdv.view.XSectMdvTopoRenderer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.AsynchRetrievalStrategy;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * A single handler instance accumulates state across every element it handles, so the maps below
 * grow by one entry per handleElement call.
 */
public class MdvTopoLayerHandler extends LayerHandler implements JadeiteHandler {
    /**
     * Returned unchanged by getHelpText; it documents only the attributes listed in its text.
     */
    private static final String HELP_TEXT =
        "   \"MDVTOPO\":" + "\n" +
        "     This is the layer \"type\" to use for MDV topography grids." + "\n" +
        "\n" +
        "     Attributes:" + "\n" +
        "       field      = the short MDV field name to retrieve (required)" + "\n" +
        "       colorscale = the colorscale to use. May be the name of a colorscale defined in this file or a reference to a" + "\n" +
        "                    remote CIDD (\"*.colors\") or JADE (\"*.xml\") colorscale (required)" + "\n" +
        "       location   = must be in the form \"mdvp::\". (required)" + "\n" +
        "\n" +
        "     Default menu group is FEATURES_MENU." + "\n";

    public static final Logger _log = Logger.getLogger(MdvTopoLayerHandler.class.getName());
    /**
     * Read from the root element, not from each layer element, so one tolerance applies to every
     * layer this handler builds.
     */
    public static final String ALTITUDE_TOLERANCE_KM_ATTR = "altitudeToleranceKm";
    public static final String IS_2D_ATTR = "is2D";

    private static final String LOCATION_ATTR = "location";
    /**
     * Holds the first MDV field name; the optional extraField attribute supplies a second one, and
     * no more than two are ever used.
     */
    protected static final String FIELD_ATTR = "field";
    protected static final String EXTRA_FIELD_ATTR = "extraField";
    private static final String COLORSCALE_ATTR = "colorscale";

    // Things to do with the "attribute" elements from the topolayer element.
    public static final String XSECT_DLCV_ID_ATTR = "xsectDLCViewId";
    /**
     * Set from the root element in resolveXMLObjectRefs.
     */
    private String _xsectDLCViewId = "";
    /**
     * Remains null until resolveXMLObjectRefs runs; handleElement dereferences it when adding the
     * cross-section layer, so calling handleElement first would fail there.
     */
    private DLContainerView _xsectDLCV;

    /**
     * Null when the attribute is absent; it is passed unchanged to every layer via
     * setAltitudeToleranceKm.
     */
    private Float _altToleranceKm = null;
    /**
     * Maps each topo layer to the raw location string from its element. The LinkedHashMap keeps
     * creation order, so getXmlForLayers writes layers in the order they were handled.
     */
    private Map<MdvTopoDataLayer,String> _layers =
        new LinkedHashMap<MdvTopoDataLayer,String>();
    /**
     * Keyed by the same layers as _layers, with a one- or two-entry array of field names per
     * layer.
     */
    private Map<MdvTopoDataLayer,String[]> _fields =
        new LinkedHashMap<MdvTopoDataLayer,String[]>();

	@Override
	public void resolveXMLObjectRefs(Element rootElement, Map bucket) throws Exception {
		super.resolveXMLObjectRefs(rootElement,bucket);

        // Get the XSect Dlcv
        Attribute xsectDLCVIdAttr = JadeXMLUtils.getReqdAttribute(rootElement,XSECT_DLCV_ID_ATTR);
        _xsectDLCViewId = xsectDLCVIdAttr.getValue();

        if (_xsectDLCViewId == null)
        {
            throw new Exception("Required attribute \"" + XSECT_DLCV_ID_ATTR + "\" not specified " +
                                "for " + "MdvTopoLayerHander" + ".");
        }

		// The cast requires the referenced object to be a DLContainerView; any other type throws
		// ClassCastException.
		_xsectDLCV = (DLContainerView) ReferencedObjectUtils.resolveReferencedObject(
            rootElement,XSECT_DLCV_ID_ATTR,bucket);

		if ( _xsectDLCV == null )
		{
			throw new Exception("Required DLContainerView with id \"" + _xsectDLCViewId +
								"\" is not defined in the JAM XML for " + "MdvTopoLayerHander" + ".");
		}

        // A non-numeric value makes Float.parseFloat throw NumberFormatException. An absent
        // attribute leaves _altToleranceKm at whatever it held before (null initially). For
        // example, "0.5" gives 0.5f.
        Attribute altitudeToleranceKmAttr = rootElement.getAttribute(ALTITUDE_TOLERANCE_KM_ATTR);
        if(altitudeToleranceKmAttr != null)
            _altToleranceKm = Float.parseFloat(altitudeToleranceKmAttr.getValue());
	}

    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }

    @Override
    public void handleElement(Element element, JAM jam, JadeiteConfig config) throws HandlerException {
        // Checks the required attributes in the order location, field, colorscale; the first
        // missing one raises a HandlerException that includes the whole element as XML.
        String name = parseName(element);

        String location = element.getAttributeValue(LOCATION_ATTR);
        if(location == null) {
            throw new HandlerException("location attribute required for element: " + "\n" + "\n" +
                                       new XMLOutputter().outputString(element));
        }

        String field = element.getAttributeValue(FIELD_ATTR);
        if(field == null) {
            throw new HandlerException("field attribute required for element: " + "\n" + "\n" +
                                       new XMLOutputter().outputString(element));
        }

        // Optional, so null here is normal and only changes the size of mdvFields.
        String extraField = element.getAttributeValue(EXTRA_FIELD_ATTR);

        String colorscaleID = element.getAttributeValue(COLORSCALE_ATTR);
        if(colorscaleID == null) {
            throw new HandlerException("colorscale attribute required for element: " + "\n" + "\n" +
                new XMLOutputter().outputString(element));
        }

        // For example, field="topo" with no extraField gives {"topo"}, while adding
        // extraField="land" gives {"topo","land"}.
        String mdvFields[] = (extraField == null) ? new String[] {field} : new String[] {field, extraField};
        DsUrl dsUrl = null;
        boolean isFile = false;

        // A location that parses as a DsUrl takes its file-or-server choice from isLocalFile. One
        // that does not parse is tried as a classpath resource and, if found, treated as a file
        // with dsUrl left null.
        try {
            dsUrl = new DsUrl(location);
            isFile = dsUrl.isLocalFile();
        } catch(DsUrlInvalidException e) {
            // Look in the classpath for the file.
            URL url = MdvTopoLayerHandler.class.getClassLoader().getResource(location);
            // Null means the location is neither a valid DsUrl nor a classpath resource, so the
            // parse error message is reported.
            if(url == null) {
                throw new HandlerException("Invalid location attribute for element: " + "\n" +
                    "\n" + new XMLOutputter().outputString(element) + "\n" + "\n" +
                    "due to " + e.getMessage());
            }
            
            // Found on the classpath, so treat the location as a file
            isFile = true;
        }

        // Create MDV Retriever
        MdvRetriever retriever = null;

        // Create a DataDescFinder
        MdvFileDataDescFinder finder = new MdvFileDataDescFinder();
        // Each id is generated against the JAM bucket, so elements sharing a display name still
        // get distinct ids.
        finder.setId(TwoPassXMLUtils.generateUniqueId(name + " Finder ", "", jam.getBucket()));

        // The file branch never reads dsUrl, which is why a classpath-found location, whose dsUrl
        // stays null, can safely take it. The file description receives only the location, not the
        // field names.
        if(isFile) {
            // Local file location
            MdvFileDataDescImpl datadesc = new MdvFileDataDescImpl(location);
            datadesc.setDisplayDesc("File-loaded Topo Data");
            List availDDescs = new ArrayList();
            availDDescs.add(datadesc);
            finder.setAvailDataDescs(availDDescs);
            finder.setCurrentDataDesc(datadesc);

            // Create retriever and set its ID
            retriever = new MdvRetrieverFileImpl();
			retriever.setId(TwoPassXMLUtils.generateUniqueId(name + " Flat File Retriever ","", jam.getBucket()));
        } else {
            // Create and add the data description to the Finder
            MdvTemporalDataDescImpl datadesc = new MdvTemporalDataDescImpl(new Date(), new Date(), mdvFields, dsUrl);
            List availDDescs = new ArrayList();
            availDDescs.add(datadesc);
            finder.setAvailDataDescs(availDDescs);
            finder.setCurrentDataDesc(datadesc);

            // Create retriever and set its ID and RetrievalStrategy
            retriever = new MdvTemporalRetrieverServerImpl();
			retriever.setId(TwoPassXMLUtils.generateUniqueId(name + " Server Retriever ","", jam.getBucket()));
            // Only the server retriever gets an AsynchRetrievalStrategy; the file retriever is
            // left without one.
            AsynchRetrievalStrategy strategy = new AsynchRetrievalStrategy();
			strategy.setId(TwoPassXMLUtils.generateUniqueId(name + " Retriever Strategy ","", jam.getBucket()));
            retriever.setRetrievalStrategy(strategy);
        }

        MdvDataLayer mapLayer = null;
        try {
            // Create map layer; subclasses may override createMdvDataLayer
            mapLayer = this.createMdvDataLayer(element);
            // Every configuration step, including a subclass's createMdvDataLayer, sits inside one
            // try, so any failure becomes a HandlerException with the element dump. The finder and
            // retriever are attached before init(), and the tolerance is set after it.
            mapLayer.setId(TwoPassXMLUtils.generateUniqueId(name + " DataLayer ", "", jam.getBucket()));
            mapLayer.setDisplayName(name);
            mapLayer.setIs2D(false);            // Not a 2D layer
            mapLayer.setClipDataToZoom(true);  // Set its clip to zoom flag
            mapLayer.setUseDecimationDim(true); // Set the decimation flag
            mapLayer.setDataDescFinder(finder);
            mapLayer.setRetriever(retriever);
            mapLayer.init();
            mapLayer.setAltitudeToleranceKm(_altToleranceKm);
        } catch(Exception e) {
            throw new HandlerException("Could not create MDV Layer from element: " + "\n" + "\n" +
                new XMLOutputter().outputString(element) + "\n" + "\n" + "due to " + e.getMessage());
        }

		// get the colorscale
		ColorScale colorscale;
		try
		{
            // Both a lookup exception and a null result abort handling. They are reported
            // separately so the lookup's own message is kept when there is one.
            colorscale = HandlerUtils.getColorScale(colorscaleID, config);
		}
		catch (HandlerException he)
		{
			throw new HandlerException("Could not create Layer from Jadeite element: " + "\n" + "\n" +
				new XMLOutputter().outputString(element) + "\n" + "\n" + "due to error in " + COLORSCALE_ATTR +
                " definition (" + he.getMessage() + ")" );
		}
		if ( colorscale == null )
		{
			throw new HandlerException("Could not create Layer from Jadeite element: " + "\n" + "\n" +
				new XMLOutputter().outputString(element) + "\n" + "\n" + "due to error in " + COLORSCALE_ATTR +
                " definition.");
		}

		// add the data layer to the DLContainer
		config.getDLContainerView().getDLContainer().addDataLayer(mapLayer);

		// get the DataLayerView (that was created when adding the DataLayer to the DLContainer) and set basic
        // attributes
		DataLayerView view = config.getDLContainerView().getDataLayerView(mapLayer);
        view.setCurrentColorScaleId(colorscale.getId());
        view.setDisplayName(name);

        // create and set renderer on dataLayerView (giving it an id)
        DataLayerRenderer renderer = new TopoMdvRenderer();
		renderer.setId(TwoPassXMLUtils.generateUniqueId(name + " Renderer ","", jam.getBucket()));
        view.setDataLayerRenderer(renderer);

		updateCSGroupSettings(element, renderer.getCSGroup()); // no-op by default; subclasses may override

        // "FEATURES_MENU" is the default menu group named in the help text.
        manageGroups(view, element, jam.getBucket(), config, "FEATURES_MENU", "none");

        // Create our Cross Section layer and add it to our cross section container.
        // It uses the same colorscale as the 2D layer.
		XSectDataLayer topoXSectDataLayer = new MdvXSectDataLayer(mapLayer);
		MdvRetriever xsectRetriever = null;

        // Create a DataDescFinder
        MdvFileDataDescFinder xsectFinder = new MdvFileDataDescFinder();
        xsectFinder.setId(TwoPassXMLUtils.generateUniqueId(name + " Finder ", "", jam.getBucket()));

        if(isFile) {
            // Local file location
            MdvFileDataDescImpl xsectDatadesc = new MdvFileDataDescImpl(location);
            xsectDatadesc.setDisplayDesc("File-loaded Topo Data for XSect");
            // Unlike the main finder, this one is filled through addAvailDataDesc rather than by
            // passing a list.
            xsectFinder.addAvailDataDesc(xsectDatadesc);
            xsectFinder.setCurrentDataDesc(xsectDatadesc);

            // Create retriever and set its ID
            xsectRetriever = new MdvRetrieverFileImpl();
            xsectRetriever.setId(TwoPassXMLUtils.generateUniqueId(name + " Flat File XSect Retriever ", "", jam.getBucket()));
        } else {
            // Create and add the data description to the Finder
            MdvTemporalDataDescImpl xsectDatadesc = new MdvTemporalDataDescImpl(new Date(), new Date(), mdvFields, dsUrl);
            xsectFinder.addAvailDataDesc(xsectDatadesc);
            xsectFinder.setCurrentDataDesc(xsectDatadesc);

            // Create retriever and set its ID and RetrievalStrategy
            xsectRetriever = new MdvXSectRetrieverServerImpl();
            xsectRetriever.setId(TwoPassXMLUtils.generateUniqueId(name + " Retriever ", "", jam.getBucket()));
            AsynchRetrievalStrategy xsectStrategy = new AsynchRetrievalStrategy();
            xsectStrategy.setId(TwoPassXMLUtils.generateUniqueId(name + " Retriever Strategy ", "", jam.getBucket()));
            xsectRetriever.setRetrievalStrategy(xsectStrategy);
        }

        try
        {
            // Link the Finder to the layer
            ((DataLayer) topoXSectDataLayer).setDataDescFinder(xsectFinder);

            // Link the Retriever to the layer
            ((DataLayer) topoXSectDataLayer).setRetriever(xsectRetriever);
        }
        catch (Exception exc)
        {
            throw new HandlerException(exc);
        }

		// add the cross section layer to its DLCV and set its renderer
		_xsectDLCV.getDLContainer().addDataLayer((DataLayer) topoXSectDataLayer);
		DataLayerView xsectView = _xsectDLCV.getDataLayerView((DataLayer) topoXSectDataLayer);
		DataLayerRenderer xsectRenderer = new XSectMdvTopoRenderer();
		xsectRenderer.setId(TwoPassXMLUtils.generateUniqueId(name + " Renderer ","", jam.getBucket()));
		xsectView.setDataLayerRenderer(xsectRenderer);
        // Use the same colorscale as the 2D layer
		xsectView.setCurrentColorScaleId(colorscale.getId());
		xsectView.setVisible(true);

        // setVisibility and opacity
		setVisibility(view, element);
		setOpacity(view, element);

		// Casting to MdvTopoDataLayer requires any createMdvDataLayer override to return that
		// type; otherwise handling fails here after both layers have already been added.
		_layers.put((MdvTopoDataLayer)mapLayer, location);
		_fields.put((MdvTopoDataLayer)mapLayer, mdvFields);
    }

	/**
	 * Empty hook called with the renderer's CSGroup, letting subclasses read extra element
	 * attributes into it.
	 */
	protected void updateCSGroupSettings(Element element, CSGroup csGroup) throws HandlerException
	{
	}

    /**
     * Factory hook that handleElement calls before configuring the layer; overrides must return an
     * MdvTopoDataLayer for the casts at the end of handleElement.
     */
    protected MdvDataLayer createMdvDataLayer(Element elem) throws Exception {
        return new MdvTopoDataLayer();
    }

    @Override
    public String getXmlForLayers(String type)
    {
        StringBuilder layerBuilder = new StringBuilder();

        for(MdvTopoDataLayer layer : _layers.keySet())
        {
            // Looks up each view in the inherited _config's main container, which is where
            // handleElement added the layer.
            DataLayerView view = _config.getDLContainerView().getDataLayerView(layer);
            StringBuilder builder = new StringBuilder();

            builder.append(getCommonXml(type, layer, view));

            // Add location, field, extraField, and colorscale attributes
            String location = _layers.get(layer);
            // Writes back the location exactly as it appeared on the original element.
            builder.append(LOCATION_ATTR + "=\"" + location + "\" ");

            // Reads the field names back from the layer's current data description when it is a
            // temporal one; otherwise uses the fields recorded in handleElement.
            String[] fields = (layer.getCurrentDataDesc() instanceof MdvTemporalDataDescImpl)
                ? ((MdvTemporalDataDescImpl)layer.getCurrentDataDesc()).getMdvFieldNames()
                : _fields.get(layer);
            // fields[0] always exists, because both sources hold the field attribute first.
            builder.append(FIELD_ATTR + "=\"" + fields[0] + "\" ");
            if(fields.length > 1)
                builder.append(EXTRA_FIELD_ATTR + "=\"" + fields[1] + "\" ");

            // Read from the view, not the element, so the colorscale id currently set on the view
            // is what gets written.
            String colorscale = view.getCurrentColorScaleId();
            builder.append(COLORSCALE_ATTR + "=\"" + colorscale + "\" ");
            // Ends each layer's element with "/>" followed by a blank line before the next layer.
            builder.append("/>" + "\n" + "\n");

            layerBuilder.append(builder.toString());
        }

        return layerBuilder.toString();
    }
}
