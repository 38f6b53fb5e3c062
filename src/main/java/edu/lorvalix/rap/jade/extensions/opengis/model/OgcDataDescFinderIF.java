/*
 * Adds a settable service URL to the data description finder contract for OGC-backed sources.
 */
package edu.lorvalix.rap.jade.extensions.opengis.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;

public interface OgcDataDescFinderIF extends DataDescFinderIF {
    public void setServiceUrl(String serviceUrl);
    public String getServiceUrl();
}
