package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * UrlDataDescFinder is a simple data descriptor for referencing data using a
 * server location string.
 */
public interface UrlDataDescFinder
{
    /**
     * Returns the server url for this finder
     */
    String getServerUrl();

    /**
     * Sets the server url for this finder
     */
    void setServerUrl(String serverUrl);
}
