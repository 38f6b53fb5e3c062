package edu.lorvalix.rap.jade.extensions.shapefile.view.tool;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataDesc;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.util.io.SimpleFileFilter;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * File chooser limited to .shp files; approving a file builds a new shapefile data layer and adds
 * it to the parent view's container. It is also saved to and restored from XML.
 */
public class ShapefileBrowserTool extends JFileChooser implements JadeXMLizable {
    // for debugging and checking access to XML data
    private static final Logger _log =
		Logger.getLogger(ShapefileBrowserTool.class.getName());
    private static final String SHAPEFILE_BROWSER_TOOL = "Shapefile Browser Tool";
//
// Constants
//
    public static final String ID = "shapefileBrowserTool";
// constants for XML storage
    public static final String SHAPEFILE_BROWSER_TOOL_XML_ELEMENT = "ShapefileBrowserTool";
    public static final String PARENT_DLCONTVIEW_ID_ATTR = "planViewDLContainerViewId";
    public static final String PARENT_GROUP_ID_ATTR = "dataLayerGroupId";
    public static final String PLAN_VIEW_DATALAYER_ID_ATTR = "planViewShapefileDataLayerId";
    public static final String NAME_PREFIX = "Shapefile";
//
// Data members
//
    // The ID attribute is used to identify this object inside its parent (<Jam>).
    private String _id = ID;
    private String _jamId = null;
    private String[] extensions = {"shp"};
    /**
     * Built once, and launchChooser reinstalls it on every call so the chooser always opens
     * showing only shapefiles.
     */
    private SimpleFileFilter filter =
	new SimpleFileFilter(extensions, "Shapefiles");
    private String baseURL = null;
    private String namePrefix = null;
    private String displayName = null;
    private DLContainerView _parentView = null;
    private DataLayerViewGroup _parentGroup = null;
    private ShapefileDataLayerFactory _shapefileDataLayerFactory = new ShapefileDataLayerFactory();
    private boolean _createOnLoad = true;
//
// Construction
//
    public ShapefileBrowserTool() {
        // Multi-selection is enabled only by this constructor.
        super();
        setMultiSelectionEnabled(true);
    }
    public ShapefileBrowserTool(DLContainerView parentView,
				ShapefileDataLayer planViewShapefileLayer,
				String jamId) {
        super();
        setJAMId(jamId);
        setParentView(parentView);
    }

    public boolean canCreateOnLoad() {
	return _createOnLoad;
    }

    public void setCreateOnLoad(boolean createOnLoad) {
	_createOnLoad = createOnLoad;
    }

    /**
     * Every outcome ends here; nothing is thrown. Cancel and error only log, and any failure while
     * building the layer is caught by the Throwable handler below.
     */
    public void launchChooser() {
	try {
	    setFileFilter(filter);
	    // With a null parent the dialog has no owner frame. The call blocks until the user closes
	    // it.
	    int returnval = showOpenDialog(null);
	    if(returnval == JFileChooser.ERROR_OPTION) {
		_log.log(RapLogLevel.DVLPR_WARNING,
		    "ShapefileBrowserTool Could not open requested file");
		return;
	    }
	    if(returnval == JFileChooser.CANCEL_OPTION) {
		_log.log(RapLogLevel.METHOD_BOUNDARY,
		    "ShapefileBrowserTool user canceled open selection");
		return;
	    }
	    if(returnval == JFileChooser.APPROVE_OPTION) {
		// The directory and the base name are kept apart because ShapefileDataDesc takes them as
		// separate arguments.
		baseURL = getCurrentDirectory().toString();
		File[] selectedFiles = getSelectedFiles();
		if(selectedFiles.length == 0) selectedFiles = new File[] {getSelectedFile()};
		for(int i = 0; i < selectedFiles.length; i++) {
		String testName =  selectedFiles[i].getName();
		// strip the trailing ".shp" extension, ignoring case
		int extStart = testName.length() - extensions[0].length() - 1;
		String[] names = {testName.regionMatches(true, extStart, "." + extensions[0], 0,
		    extensions[0].length() + 1) ? testName.substring(0, extStart) : testName};
		// For "roads.shp" the base name is "roads", so the prefix and display name are both "roads".
		namePrefix = names[0];
		displayName = names[0];
		ShapefileDataDesc newShapefileDataDesc =
		    new ShapefileDataDesc(namePrefix, baseURL);
		ShapefileDataLayerFactory dlFactory =
		    getShapefileDataLayerFactory();
		// The new layer must be given its data description and made current before it joins the
		// container, so its view has data when it is shown.
		ShapefileDataLayer newShapefileDataLayer =
		    dlFactory.createShapefileDataLayer("");
		newShapefileDataLayer.getDataDescFinder().
		    addAvailDataDesc(newShapefileDataDesc);
		newShapefileDataLayer.setCurrentDataDesc(newShapefileDataDesc);
		DLContainerView dlcView = getParentView();
		// Without a parent view the new layer is dropped and never displayed.
		if(dlcView != null) {
		    newShapefileDataLayer.setDisplayName(displayName);
		    dlcView.getDLContainer().addDataLayer(newShapefileDataLayer);
		    dlcView.getDataLayerView(newShapefileDataLayer).setVisible(true);
		}
		else {
		    _log.warning("ShapefileBrowserTool cannot add a new layer to a NULL parentView!");
		    return;
		}
		}
		// done
		return;
	    }
	    _log.warning("ShapefileBrowserTool something very unexpected happened in JFileChooser ");
	    return;
	}
	catch(Throwable t) {
	    _log.log(RapLogLevel.DVLPR_WARNING,
		"ShapefileBrowserTool something went wrong with loading a shapefile " + t.getMessage());
	}

    }
//
// Methods
//
//
// Interface JadeXMLizable implementation
//
    /**
     * Returns the id attribute of the object
     * @return The id (tag) of this object, or null if none.
     */
    public String getId() {
	return _id;
    }
    /**
     * Set the id of this object
     * @param id The id of this object
     */
    public void setId(String id) {
	_id = id;
    }
    /**
     * represent this ShapefileBrowserTool as an element.
     * @param bucket A Map, to be used as a repository for &lt;id&gt;,
     *    &lt;object&gt;, or &lt;object-ref&gt; attributes.
     */
    public Element toXML(Map bucket) {
        // The parent view is written as a reference attribute. The factory is written as a nested
        // child element, so both are restored in resolveXMLObjectRefs.
        Element element =
	    JadeXMLUtils.toXML(this, getXMLElementName(),
		getClass().getName(), getId(), getJAMId());
        if (null == element)
            return null;
        if (null != getParentView())
            element =
		JadeXMLUtils.setAttributeOrContent(element,
		    getParentView(), PARENT_DLCONTVIEW_ID_ATTR, getJAMId());
	Element factoryElmt = getShapefileDataLayerFactory().toXML(bucket);
	if(factoryElmt != null) element.addContent(factoryElmt);
        return element;
    }
    public String getJAMId() {
	return _jamId;
    }
    public void setJAMId(String id) {
	_jamId = id;
    }
    public DLContainerView getParentView() {
	return _parentView;
    }
    public ShapefileDataLayerFactory getShapefileDataLayerFactory() {
	return _shapefileDataLayerFactory;
    }
    /**
     * return name of the tag to use for this object when in xml. We could
     * just use the java classname as a tag, but choose to minimize verbosity.
     * @return The xml element name that this object shall be saved to.
     */
    public String getXMLElementName() {
	return SHAPEFILE_BROWSER_TOOL_XML_ELEMENT;
    }
    /**
     * initialize ourselves from XML.
     * @param element The Element to initialize from.
     * @param bucket The map to store object-ref's in.
     */
    public void initFromXML(Element element, Map bucket) throws Exception {
	// This first pass only registers ids and builds children. Parent and factory references are
	// resolved in the second pass, once every object is in the bucket.
	JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
	JadeXMLUtils.initChildObjects(element, bucket);
    }
    /**
     * resolve our XML refs.
     * @param element The Element to initialize from.
     * @param bucket The map to store object-ref's in.
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
	JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
	ShapefileDataLayerFactory factory = (ShapefileDataLayerFactory)
	    ReferencedObjectUtils.resolveReferencedObject(element,
		ShapefileDataLayerFactory.FACTORY_ELEMENT, bucket);
	// Without a factory no layer could be built, so a document lacking one is rejected.
	if(null == factory) {
	    throw new InvalidXMLException("Could not load mandatory ShapefileDataLayerFactory from ShapefileBrowserTool " + getId());
	}
	setShapefileDataLayerFactory(factory);
	// The parent view attribute is optional, since it is not written when there is no parent view.
	Attribute planDLCViewAttr =
	    element.getAttribute(PARENT_DLCONTVIEW_ID_ATTR);
	if(planDLCViewAttr != null) {
        DLContainerView planDLCView =
	    (DLContainerView)JadeXMLUtils.getObjectOfClass(planDLCViewAttr, bucket,
		DLContainerView.class, element);
        setParentView(planDLCView);
	}
    }
//
// Misc public methods
//
    public void setParentView(DLContainerView parentView) {
	// A null parent is ignored and any previous parent is kept.
	if(parentView == null) {
	    _log.log(RapLogLevel.DVLPR_WARNING,
		"The ShapefileBrowserTool received a null parentView in setParentView(). Therefore cannot listen for new files");
	    return;
	}
	_parentView = parentView;
    }

    public void setShapefileDataLayerFactory(ShapefileDataLayerFactory factory) {
	// A null factory is ignored so the default one built at construction stays in place.
	if(factory == null) return;
	_shapefileDataLayerFactory = factory;
    }
}
