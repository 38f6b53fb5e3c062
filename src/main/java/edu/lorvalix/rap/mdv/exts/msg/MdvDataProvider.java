package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.mdv.core.Mdv;

/**
 *   A MDV data provider.  This interface provides one routine.
 */
public interface MdvDataProvider {

  /**  
   * Returns a MDV data object based on the content of the request
   * object.  This routine can be locally implemented by 'unpacking'
   * a request object and creating a Mdv object based on the request
   * and doing file I/O or remote data retrieval, if necessary.  Or,
   * this request object can be sent over the network as a
   * server-request, and a Mdv object parsed from the reply can be
   * returned.
   *
   * @param request  A java object containing the relevant information
   * 		needed to request subsets of a data object.
   * @return   A Mdv object that is a subset of the entire Mdv
   *		object as dictated by the 'request' object
   */

  public Mdv getMdvData(RequestMsg request);

}
