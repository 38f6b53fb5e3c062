package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayerImpl;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * XSect DataLayer for netCDF geo grid data.
 */
public class NetcdfGeoGridXSectDataLayer extends XSectDataLayerImpl {

  /**
   * Needed for logging.
   */
  private static final Logger _log =
  Logger.getLogger(NetcdfGeoGridXSectDataLayer.class.getName());

  public NetcdfGeoGridXSectDataLayer() {
    super();
  }
  
  /**
   * Create a XSect from a DataLayer (usually coming from self-documenting XML).
   */
  public NetcdfGeoGridXSectDataLayer(DataLayer layer) {
    super(layer);
  }

  protected NetcdfGeoGridXSectDataLayer(NetcdfGeoGridXSectDataLayer layer,
                                        CopySettings settings) throws Exception {
    super(layer, settings);
  }

  /**
   * Any failure, including in bucket registration, is rethrown as a TransferException. With null
   * settings the copy is simply not registered.
   */
  public Object copy(CopySettings settings) throws TransferException {
    NetcdfGeoGridXSectDataLayer copy = null;
    try {

      // Use the copy constructor
      copy = new NetcdfGeoGridXSectDataLayer(this, settings);
  
      // Add this newly copied DataLayer to the appropriate bucket if the caller
      // wants this.
      if (null != settings && settings.isValueTrue("key_GenerateJamId"))
        edu.lorvalix.rap.jade.appcore.JadeXMLUtils.initInBucket(copy, this.getJAMId());

    } catch (Exception e) {
      throw new TransferException(this.getClass().getName() + ": copy() (layer id = (" + this.getId() + ") could not be copied: " + e);
    }

    return copy;
  }
  
  /**
   * Constraints for the driver to perform the query against the Datadesc: the XSect path
   * and the view altitude units.
   */
  protected java.util.Map getConstraints() { 
    // A new map is built on each call, so callers may change it without affecting later queries.
    Map constraints;
	
	constraints = new HashMap();
	constraints.put("XSECT_PATH", this.getPath());
	constraints.put("viewAltitudeUnits", this.getAltitudeUnits());
	
	return constraints;
  }

  /**
   * Set the given finder as the driver to use to perform QCs against
   * the DataDesc including the QoS contraint.
   * @throws InvalidFinderException when the given finder is null.
   */
  public void setDataDescFinder(DataDescFinder finder) throws InvalidFinderException {
  	// A null finder is rejected here before it reaches the parent; the exception names
  	// NetcdfGeoGridDataDescFinder as the expected type.
  	if (finder == null) {
	  throw new InvalidFinderException(NetcdfGeoGridDataDescFinder.class, null);
  	}
    super.setDataDescFinder(finder);
  }

  /**
   * Set the given retriever as the driver to use to perform QCs against
   * the DataDesc including the QoS contraint.
   * @throws InvalidRetrieverException when the parent rejects the given retriever.
   */
  public void setRetriever(Retriever retriever) throws InvalidRetrieverException {
    // Only delegates; any rejection comes from the parent.
    super.setRetriever(retriever);
  }
  
}
