/*
 * Abstract base for Mdv finders that reuses DataDescFinder's behavior and types copy results as
 * MdvDataDescFinder.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.util.transfer.CopySettings;

public abstract class MdvDataDescFinderImpl extends DataDescFinder implements MdvDataDescFinder {
  //////////////////////////////////////////////////
  // COPYABLE INTERFACE METHODS
  
  public Object copy(CopySettings settings) throws Exception {
    // Throws ClassCastException if the superclass copy returns something other than an
    // MdvDataDescFinder.
    return (MdvDataDescFinder)super.copy(settings);
  }
}
