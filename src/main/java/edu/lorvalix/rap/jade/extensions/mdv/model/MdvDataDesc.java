package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;

/**
 * Represents the basic information necessary to uniquely identify an object
 * containing data in the Mdv format.
 */
public interface MdvDataDesc extends DataDesc {
  /**
   * Returns an array of Strings representing the names of the fields which
   * are associated with this object.
   */
  public String[] getMdvFieldNames();

  /**
   * Sets the names of the fields which are associated with this object.
   */
  public void setMdvFieldNames(String[] mdvFieldNames);

  /** Returns the DsUrl for this MdvDataDesc. May be null. */
  public DsUrl getURL();
  /**
   * Returns the header reply kept with this desc. MdvDataDescImpl returns null, since it never
   * assigns it.
   */
  public ReadAllHdrsReplyMsg getDataHdrs();

}
