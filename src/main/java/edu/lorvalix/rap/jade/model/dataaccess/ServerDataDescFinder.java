package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * Defines an interface for implementations of <code>DataDescFinderIF</code>
 * to inform newly created data layers that the processing of their associated
 * dataset should be made by the appserver.
 *
 */
public interface ServerDataDescFinder
{
}
