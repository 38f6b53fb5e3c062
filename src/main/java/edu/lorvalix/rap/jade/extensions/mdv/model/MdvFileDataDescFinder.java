/*
 * Holds Mdv descs that callers add one at a time or that come in through XML, and reports its
 * status as static data. The constructor validates the avail list and sets a single OK status.
 * addMdvFileDataDesc adds each non-null desc through the superclass. getCompatibleDataDescClass
 * names MdvDataDesc as the type of desc this finder works with.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class MdvFileDataDescFinder extends MdvDataDescFinderImpl {
  private static final Logger _log = Logger.getLogger(MdvFileDataDescFinder.class.getName());
  
  /////////////////////////////////////////////////////////////////////////////
  // XML CONSTANTS
  
  public static final String MDV_FILE_DATADESCFINDER_ELEMENT = "MdvFileDataDescFinder";
  
  /////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  
  public MdvFileDataDescFinder() {
    validateAvailDataDescs();
    // Drops any status the superclass set, so the OK message added next is the only one.
    getStatus().clear();
    getStatus().addStatusMessage(new StatusMessage(
        ResourcePool.STATIC_DATA, "", "", StatusCode.OK));
  }
  
  public Object copy(CopySettings settings) throws Exception {
    return super.copy(settings);
  }
  
  public void addMdvFileDataDesc(MdvFileDataDesc desc) {
    // A null desc is skipped rather than added.
    if (desc == null) return;
    addAvailDataDesc(desc);
  }
  
  
  ///////////////////////////////////////////////////////////////////////////////
  // XMLOBJECT METHODS
  
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
    super.resolveXMLObjectRefs(element, bucket);

    JadeXMLUtils.getReqdChildrenElements(element, "DataDesc");
  }
  
  /**
   * Tells the superclass that this finder is compatible with MdvDataDesc descs.
   */
  protected Class getCompatibleDataDescClass() {
    return MdvDataDesc.class;
  }
}
