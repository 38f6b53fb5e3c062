package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This layer extends the NetcdfGeoGridDataLayer with properties common to wind data. It allows one
 * to specify values as u and v wind component values or a wind speed and direction, and that the children
 * specifically extended from this class have multiple NetcdfGeoGridVO objects.
 */
public class NetcdfGeoGridWindDataLayer extends edu.lorvalix.rap.jade.extensions.netcdfGeoGrid.NetcdfGeoGridDataLayer {

  // Wind data
  private static final String USE_U_AND_V_ATTR = "useUAndV"; // true implies u and v, false implies wind speed and direction

  /**
   * False means the primary grid holds wind speed and the secondary holds direction.
   */
  private boolean _useUAndV;

  public NetcdfGeoGridWindDataLayer() {
    super();
    this._useUAndV = false;
  }

  protected NetcdfGeoGridWindDataLayer(NetcdfGeoGridWindDataLayer layer, CopySettings settings) throws Exception {
    super(layer, settings);
    this._useUAndV = layer._useUAndV;
  }

  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {

    super.resolveXMLObjectRefs(element, bucket);

    // If the attribute is absent, the value set earlier is left unchanged.
    Attribute useUAndVAttr = element.getAttribute(USE_U_AND_V_ATTR);
    if (useUAndVAttr != null) {
      this.setUseUAndV(useUAndVAttr.getBooleanValue());
    }

  }

  public boolean useUAndV() { return this._useUAndV; }
  public void setUseUAndV(boolean isUAndV) {

    this._useUAndV = isUAndV;

  }

}
