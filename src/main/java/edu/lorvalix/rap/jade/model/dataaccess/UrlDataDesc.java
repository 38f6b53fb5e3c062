package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * UrlDataDesc is a simple data descriptor for referencing data by a URL.
 * Although an address string (URL in the case), isn't guaranteed to be unique
 * for each description.
 */
public interface UrlDataDesc extends DataDesc
{
    /**
     * Returns representative URL string
     */
    String getUrlString();

    /**
     * Sets representative URL string
     */
    void setUrlString(String urlString);
}
