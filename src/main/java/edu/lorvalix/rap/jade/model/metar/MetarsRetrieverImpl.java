package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;

import java.util.logging.Logger;

/**
 * The base class for metar retrievers. Contains code that is in common 
 * between all metar retrievers.
 */

public abstract class MetarsRetrieverImpl extends RetrieverImpl
                                          implements MetarsRetriever {

  private static final Logger _log =
    Logger.getLogger(
      MetarsRetrieverImpl.class.getName());

  /**
   * Adds no state or setup beyond RetrieverImpl.
   */
  public MetarsRetrieverImpl() {
  } //ctor

} //end class MetarsRetrieverImpl
