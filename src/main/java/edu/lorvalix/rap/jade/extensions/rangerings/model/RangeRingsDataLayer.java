/*
 * Keeps a range-rings layer's value object centred on the origin of an MDV data layer's
 * projection. As a DataLayerListener it acts only on data changes, and as a DataLayerViewListener
 * only on a view becoming visible. Both paths pass the source layer to setOriginFromEventLayer,
 * which replaces the value object only when the origin has changed. The other listener callbacks
 * do nothing. Copies are made through the private copy constructor and can be given a fresh JAM
 * id.
 */
package edu.lorvalix.rap.jade.extensions.rangerings.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.awt.geom.Point2D;
import java.util.logging.Logger;

public class RangeRingsDataLayer 
    extends DataLayer 
    implements DataLayerListener, DataLayerViewListener, Copyable {

    private static final Logger _log = Logger.getLogger(RangeRingsDataLayer.class.getName());
    public static final String DEFAULT_DISPLAY_NAME = "RangeRings";
    
    /**
     * Default ctor. Marks this layer as 2D and sets the default display name.
     */
    public RangeRingsDataLayer() {
	super();
	setIs2D(true);
	setDisplayName(DEFAULT_DISPLAY_NAME);
    }

    private RangeRingsDataLayer(RangeRingsDataLayer layer, 
				CopySettings copySettings) throws Exception {
	super(layer, copySettings);
    }

    /**
     * Builds the copy through the superclass copy constructor. When the settings flag
     * key_GenerateJamId is true, the copy and its children get a new JAM id derived from this
     * layer's. Any failure, including one from the constructor, is rethrown as a TransferException
     * that names this layer's id.
     */
    public Object copy(CopySettings copySettings) throws TransferException {
	RangeRingsDataLayer copy = null;
	try {
	    copy = new RangeRingsDataLayer(this, copySettings);
	    if ( ((copySettings != null) && copySettings.isValueTrue("key_GenerateJamId")) ) {
		// Place a new JAM id on this DataLayer and its children.
		JadeXMLUtils.initInBucket(copy, this.getJAMId());
	    }
	} catch (Exception e) {
	    throw new TransferException("RangeRingsDataLayer " + this.getId() + 
					" could not be copied: " + e);
	}

	return copy;
    }
    
    /**
     * A null argument is ignored, so the current value object stays in place.
     */
    public void setValueObject(ValueObject valueObject) {
	if (valueObject != null) {
	    super.setValueObject(valueObject);
	}
    }
    
    public void availDataDescsChanged(DataLayerEvent event) {
	// Nothing needs to be done here 
    }

    public void currentDataDescChanged(DataLayerEvent event) {
	// Nothing needs to be done here 
    }

    /**
     * The event source is cast to DataLayer, and setOriginFromEventLayer then ignores any source
     * that is not an MdvDataLayer.
     */
    public void dataChanged(DataLayerEvent event) {
	// Reset the center location
	setOriginFromEventLayer((DataLayer)event.getSource());
    }

    public void statusChanged(DataLayerEvent event) {
	
    }

    public void dataLayerVisibilityChanged(DataLayerEvent event) {

    }

    public void dataLayerViewAlphaChanged(DataLayerViewEvent event) {

    }

    public void dataLayerViewImageChanged(DataLayerViewEvent event) {

    }

    public void dataLayerViewVisibilityChanged(DataLayerViewEvent event) {
	// Recenter on the layer's origin when its view becomes visible.
	DataLayerView view = (DataLayerView)event.getSource();
	if (view.isVisible()) {
	    if ((view == null) || (view.getDataLayer() == null))
		return;
	    else {
		setOriginFromEventLayer(view.getDataLayer());
	    }
	}
    }

    public void displayNameChanged(DataLayerViewEvent event) {

    }

    public void menuNameChanged(DataLayerViewEvent event) {

    }

    public void optionChanged(DataLayerViewEvent event) {

    }

    public void currentColorScaleChanged(DataLayerViewEvent event) {

    }
    
    /**
     * Returns early, changing nothing, when the layer is not an MdvDataLayer or when its data
     * projection or that projection's origin is null.
     */
    private void setOriginFromEventLayer(DataLayer layer) {
	if (!(layer instanceof MdvDataLayer)) return;
	MdvDataLayer mdv_layer = (MdvDataLayer)layer;
	if ((mdv_layer.getDataProjection() == null) ||
	    (mdv_layer.getDataProjection().getOrigin() == null)) {
	    return;
	}

	// The point returned here is stored by reference in the new info.
	Point2D.Double origin = mdv_layer.getDataProjection().getOrigin();
	RangeRingsVO vo = (RangeRingsVO)getValueObject();
	RangeRingsInfo info = (RangeRingsInfo)vo.getValues();

	// Point2D.equals compares coordinates. For example, a projection origin of (0.0, 0.0) against
	// an info built with the default constructor counts as unchanged, so no new value object is
	// set.
	if ((info == null) || (!info.getOrigin().equals(origin))) {
	    // Update the info
	    RangeRingsInfo new_info = new RangeRingsInfo(origin);
	    // A new info and value object are built instead of changing the old info in place, and the
	    // current data description is reused. setValueObject therefore receives a different
	    // object.
	    RangeRingsVO new_vo = new RangeRingsVO(vo.getDataDesc(),
						   new_info);
	    setValueObject(new_vo);
	} 
    }
}
