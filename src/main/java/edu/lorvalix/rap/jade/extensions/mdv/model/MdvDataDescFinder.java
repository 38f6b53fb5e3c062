/*
 * Marks data-desc finders for Mdv data; adds nothing to DataDescFinderIF.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;

public interface MdvDataDescFinder extends DataDescFinderIF {  
}
