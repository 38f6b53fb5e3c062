package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Base renderer for Point-Of-Interest data rendered from a set of data fields.
 */
public abstract class NDimPOIRenderer extends POIRenderer {
    private static final Logger _log = Logger.getLogger(NDimPOIRenderer.class.getName());

    public static final String DATA_FIELD_ID_ELMT = "DataFieldId";

    public static final String LABEL_ATTRIB = "label";
    public static final String SHOW_POIS_ID = "cs_showPOIs";
    public static final String POIS_IN_MARGIN_ID = "cs_poisInMargin";
    public static final String POI_COLOR_ID = "cs_poi_color";

    /**
     * The config setting group used by this generalized POI renderer.
     */
    private CSGroup _csGroup;

    /**
     * Responsible for generating marked up text for a tool tip string
     */
    private ToolTipRenderer _toolTipRenderer;

    /** The data fields rendered whenever this renderer is rendering */
    private String[] _dataFieldIds;

    /** Label of this renderer */
    String _label;

    /**
     * ToolTipInfos associated with the DataLayer (This is passed in by the DataLayer and
     * updated when the renderer itself is called to generate & render the primitive)
     */
    private Collection _parentToolTipInfos;

    public Object copy( CopySettings settings ) throws Exception {
	// The copy shares the same field id array as this renderer. Changing an element of it affects
	// both.
	NDimPOIRenderer copy = (NDimPOIRenderer)super.copy( settings );
	copy._dataFieldIds = _dataFieldIds;
	return( copy );

    }

    // *******************************************
    // *                                         *
    // * C O N F I G / S T A T E   M E T H O D S *
    // *                                         *
    // *******************************************

    /**
     * Returns the ConfigSettings/State Group for this POIRenderer.  Generates the csgroup if it
     * has not been previously created.
     * @return        the appropriate ConfigSettings/State group.
     */
    public CSGroup getCSGroup() {
	// Built only once. After that, only setCSGroup replaces the group.
	if (null == _csGroup) {
            try {
                _csGroup = new SimpleCSGroup();
                _csGroup.setName("csg_poiRenderer");

                // configuration setting for showing points
                ConfigSetting showPOIsCS = new BooleanConfigSetting(true);
                showPOIsCS.setId( SHOW_POIS_ID );
                // The label is read when the group is built. If no label is set yet, the text
                // reads "Show null: ".
                showPOIsCS.setLabel("Show "+getLabel()+": ");

                 // configuration setting for rendering points in the margins
                 ConfigSetting renderPOIsInMarginCS = new BooleanConfigSetting(false);
                 renderPOIsInMarginCS.setId( POIS_IN_MARGIN_ID );
                 renderPOIsInMarginCS.setLabel("Render "+getLabel()+" in margin: ");

                _csGroup.addConfigSetting(renderPOIsInMarginCS);
                _csGroup.addConfigSetting(showPOIsCS);

                // State is cached only after both settings have been added.
                _csGroup.cacheState();
            } catch (ConfigException ce) {
              // _csGroup was assigned before the failure, so the partly built group is kept and
              // not rebuilt on later calls.
              _log.warning("NDimPOIRenderer.getCSGroup: Cannot create CSGroup:\n"+ce);
            }
        }

        return( _csGroup );
    }

  /**
   * Sets the Config Settings group for this Point Renderer.  This happens when a
   * deserialized config group needs to replace the default group held by this renderer.
   *
   * @param csg the configuration state
   */
   public void setCSGroup( CSGroup csg ) {
       // Passing null makes the next getCSGroup call build the default group again.
       _csGroup = csg;
  }

/**
 * Returns the primitive data fields to render.
 *
 * @return _dataFields - primitive data fields to render.
 */
public String[] getDataFieldIds() {
    // Returns the internal array itself. It is null until resolveXMLObjectRefs or copy sets it.
    return( _dataFieldIds );
}

/**
 * Returns the label for the data fields
 *
 * @return _label
 */
public String getLabel() {
    return( _label );
}

/**
 * Returns the ToolTipRenderer for this renderer.
 *
 * @return the ToolTipRenderer
 */
public ToolTipRenderer getToolTipRenderer() {
    return( _toolTipRenderer );
}

/*
 * Returns the parent's ToolTipInfos.
 *
 * @return the Collection of parent tool tip infos containing the multiple
 *         tool tip strings.
 */
protected Collection getParentToolTipInfos() {
    // This is the parent's own collection, so entries added through it appear in the parent's tool
    // tips.
    return( _parentToolTipInfos );
}

/**
 * Sets the label for the data field rendered by this renderer (i.e. "Latitude:")
 *
 * @param label String for this renderer.
 */
public void setLabel( String label ) {
    _label = label;
}

/**
 * Sets the ToolTipRenderer for this renderer
 *
 * @param toolTipRenderer - Tool tip renderer for this renderer
 */
public void setToolTipRenderer( ToolTipRenderer toolTipRenderer ) {
    _toolTipRenderer = toolTipRenderer;
}

/**
 * Sets the parent's ToolTipInfos. This is essentially a reference that allows the rendered
 * information to add itself to the parents Collection of tool tip strings.
 *
 * @param parentToolTipInfos - Collection of parent tool tip infos containing the multiple
 * tool tip strings.
 */
public void setParentToolTipInfos( Collection parentToolTipInfos ) {
    // The reference is kept, not copied, so the parent and this renderer share one collection.
    _parentToolTipInfos = parentToolTipInfos;
}

// ****************************************
// *                                      *
// * X M L   I M P L E M E N T A T I O N  *
// *                                      *
// ****************************************

    public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception {
	super.resolveXMLObjectRefs( element, bucket );

	// A missing label attribute leaves the label null, and toXML then omits the attribute.
	setLabel( element.getAttributeValue( LABEL_ATTRIB ) );

	// data field Ids
	List<String> fieldIds = new ArrayList();
	List fieldIdElements = JadeXMLUtils.getReqdChildrenElements( element, DATA_FIELD_ID_ELMT );
	for( Iterator i = fieldIdElements.iterator(); i.hasNext(); ) {
	    fieldIds.add( ((Element)i.next()).getText() );
	}
	// Field ids keep the order of the DataFieldId children in the document.
	_dataFieldIds = fieldIds.toArray(new String[0]);
    }

    /**
     * @return              the element to merge into a DataLayerView
     */
    public Element toXML(Map bucket) {
	Element element = super.toXML(bucket);
	// If the superclass produces no element, nothing is added and null is returned.
	if (null == element) return (null);

	if (null != getLabel()) element.setAttribute(LABEL_ATTRIB, getLabel());

	 // data field Ids
	for( int i=0; i < _dataFieldIds.length; i++ ) {
	    // One DataFieldId child is written per id, in array order. _dataFieldIds must be set
	    // before this runs.
	    Element fieldIdElmt = new Element(DATA_FIELD_ID_ELMT);
	    fieldIdElmt.setText(_dataFieldIds[i]);
	    element.addContent( fieldIdElmt );
	}
	return( element );
    }
}
