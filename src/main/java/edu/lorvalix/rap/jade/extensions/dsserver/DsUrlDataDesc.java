/*
 * Adds a get and set pair for a DsUrl to the DataDesc contract.
 */
package edu.lorvalix.rap.jade.extensions.dsserver;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;

public interface DsUrlDataDesc extends DataDesc {

  DsUrl getURL();

  void setURL( DsUrl url );
}
