/*
 * Cross-section layer for wind grids that carries one flag saying whether the paired grids hold u
 * and v components or speed and direction. The flag is never set directly; it is copied from the
 * parent layer when that parent is a NetcdfGeoGridWindDataLayer, and it is carried over by the
 * copy constructor. Renderers read it through useUAndV to choose how to interpret the two grids.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.logging.Logger;

public class NetcdfGeoGridXSectWindDataLayer extends NetcdfGeoGridXSectDataLayer {

    private static final Logger _log = Logger.getLogger(NetcdfGeoGridXSectWindDataLayer.class.getName());

    private boolean _useUAndV = false;

    /**
     * No-arg constructor.
     */
    public NetcdfGeoGridXSectWindDataLayer() {
	super();
    }

    /**
     * Constructor for XSect layer
     * @param geoGridParentLayer DataLayer that is the parent GeoGrid layer
     */
    public NetcdfGeoGridXSectWindDataLayer(DataLayer geoGridParentLayer) {
		super(geoGridParentLayer);
    }

    // copy constructor.
    protected NetcdfGeoGridXSectWindDataLayer(NetcdfGeoGridXSectWindDataLayer layer, CopySettings settings)
	throws Exception {

	super(layer, settings);
	// Carries the wind interpretation flag over so the copy reads its grids the same way as the
	// original.
	_useUAndV = layer._useUAndV;
    }

    /*
     * Make a copy of this dl.
     * @param settings copy settings
     */
    public Object copy (CopySettings settings) throws TransferException {

	NetcdfGeoGridXSectDataLayer copy = null;

	try {
	    copy = new NetcdfGeoGridXSectWindDataLayer(this, settings);

	    // When the key_GenerateJamId setting is true, the copy is registered through initInBucket
	    // under this layer's JAM id; any failure, including one in the constructor, is rethrown as
	    // TransferException carrying the layer id.
	    if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
	        JadeXMLUtils.initInBucket(copy, getJAMId());
	    }

	    return copy;
	} catch (Exception e) {
	    throw new TransferException(getClass().getName() + ": copy() (layer id = (" + getId() + ") could not be copied: " + e);
	}
    }

    public void setParentDataLayer(DataLayer layer) {
	// The superclass stores the parent before the type check, so a parent of the wrong type is
	// still attached; only the flag update is skipped, and the flag keeps its previous value.
	super.setParentDataLayer(layer);

	if (!( layer instanceof NetcdfGeoGridWindDataLayer)) {
	    _log.warning(getClass().getName() + ": setParentDataLayer( layer ) for XSect layer id = " + getId() +
	    " received a parent data layer that is not of the required NetcdfGeoGridWindDataLayer class.");

	    return;
	}

	else {
	    NetcdfGeoGridWindDataLayer parentWindLayer = (NetcdfGeoGridWindDataLayer) layer;
	    setUseUAndV(parentWindLayer.useUAndV());
	}
    }

    public boolean useUAndV() {
	return _useUAndV;
    }

    /**
     * Private, so the flag changes only through setParentDataLayer or the copy constructor.
     */
    private void setUseUAndV(boolean isUAndV) {
	_useUAndV = isUAndV;
    }

} // NetcdfGeoGridXSectWindDataLayer
