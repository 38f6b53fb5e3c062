/*
 * Joins the MdvDataDesc and UrlDataDesc contracts without adding members.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDesc;

public interface MdvFileDataDesc extends MdvDataDesc, UrlDataDesc {
}
