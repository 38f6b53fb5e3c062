/*
 * Cross-section wind barb data layer that records whether its wind data is given as U and V
 * components. The flag is taken from a parent NetcdfGeoGridWindDataLayer in setParentDataLayer and
 * carried into copies through the copy constructor that copy() calls.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.logging.Logger;

public class NetcdfGeoGridXSectWindBarbDataLayer extends
        NetcdfGeoGridXSectDataLayer {

    private static final Logger _log = Logger.getLogger(NetcdfGeoGridXSectWindBarbDataLayer.class.getName());

    /**
     * Stays false until a wind parent is set or a copy takes the source layer's value.
     */
    private boolean _useUAndV = false;    

    /**
     * CTOR
     */
    public NetcdfGeoGridXSectWindBarbDataLayer() {
    }

    /**
     * CTOR
     */
    public NetcdfGeoGridXSectWindBarbDataLayer(DataLayer layer) {
    }

    /**
     * Copy CTOR
     */
    protected NetcdfGeoGridXSectWindBarbDataLayer(NetcdfGeoGridXSectWindBarbDataLayer layer, CopySettings settings)
            throws Exception {
        super(layer, settings);
        // The flag is copied after super(...) has copied the fields this class inherits.
        _useUAndV = layer._useUAndV;
    }

    /**
     * Method that's used by CopyManager to obtain a copy of this object.
     */
    public Object copy(CopySettings settings) throws TransferException {

        NetcdfGeoGridXSectDataLayer copy;
        try {
            copy = new NetcdfGeoGridXSectWindBarbDataLayer(this, settings);
            // A settings value of "key_GenerateJamId" passes the copy to JadeXMLUtils.initInBucket
            // with this layer's JAM id. Any exception, including one thrown by the constructor, is
            // rethrown as a TransferException naming this layer's id.
            if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
        } catch (Exception e) {
            throw new TransferException(getClass().getName()
                    + ": copy() (layer id = (" + getId()
                    + ") could not be copied: " + e);
        }
        return copy;
    }

    public void setParentDataLayer(DataLayer layer) {
        super.setParentDataLayer(layer);

        // The parent is handed to super before this check. A parent that is not a wind layer only
        // logs a warning and leaves the flag at its previous value.
        if (!(layer instanceof NetcdfGeoGridWindDataLayer)) {
            _log.warning(getClass().getName()
                    + ": setParentDataLayer( layer ) for XSect layer id = "
                    + getId()
                    + " received a parent data layer that is not of the required NetcdfGeoGridWindDataLayer class.");
            return;
        }
        NetcdfGeoGridWindDataLayer parentWindLayer = (NetcdfGeoGridWindDataLayer) layer;
        setUseUAndV(parentWindLayer.useUAndV());
    }
        
    public boolean useUAndV() {
        return _useUAndV;
    }

    private void setUseUAndV(boolean isUAndV) {
        _useUAndV = isUAndV;
    }

}
