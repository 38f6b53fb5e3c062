package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 *
 * <p>MdvStaticDataDescFinder</p>
 *
 * <p>Description: A DataDescFinder suitable for defining static
 * MDV data.  It is not used to find DataDescs so much as it is
 * a storehouse for static MdvDataDescs.</p>
 */

public class MdvStaticDataDescFinder extends MdvDataDescFinderImpl {

  public static final String MDV_STATIC_DATADESCFINDER_ELEMENT =
      "MdvStaticDataDescFinder";

  /**
   * Creates an empty MdvStaticDataDescFinder with an OK static data status.
   */
  public MdvStaticDataDescFinder() {
    super();
    // Status is cleared after validation, so the finder always starts with one OK static-data
    // message.
    validateAvailDataDescs();
    getStatus().clear();
    getStatus().addStatusMessage(new StatusMessage(ResourcePool.STATIC_DATA,
        "", "", StatusCode.OK));
  }

  /**
   * Returns a copy of this object.
   */
  public Object copy(CopySettings settings) throws Exception {
    // The cast throws ClassCastException if the parent's copy is not an MdvStaticDataDescFinder.
    return  (MdvStaticDataDescFinder)super.copy(settings);
  }

  /**
   * Adds the given MdvDataDesc to the list of known DataDescs.
   * @param desc The mdv data desc to add
   */

  public void addMdvDataDesc(MdvDataDesc desc) {
    // Null descs are ignored rather than added.
    if (desc == null) {
      return;
    }
    addAvailDataDesc(desc);
  }

  /**
   * Sets up this finder from the given XML element, which must contain
   * DataDesc children.
   */

  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
    super.resolveXMLObjectRefs(element, bucket);
    JadeXMLUtils.getReqdChildrenElements(element, "DataDesc");
  }

  /**
   * Returns an XML element representation of this object.
   */

  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    if (null == element)
      return null;
    // Each available DataDesc becomes a child element. Descs whose toXML returns null are left
    // out.
    List dataDescs = getAvailDataDescs();
    Element ddElmt = null;
    for (Iterator i = dataDescs.iterator(); i.hasNext(); ) {
      ddElmt = ( (DataDesc) i.next()).toXML(bucket);
      if (null != ddElmt)
        element.addContent(ddElmt);
    }
    return element;
  }

  protected Class getCompatibleDataDescClass() {
    return MdvDataDesc.class;
  }

}
