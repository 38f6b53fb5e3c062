package edu.lorvalix.rap.jade.model.xsect;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

/**
 * An <code>XSectRetriever</code> represents the data retrieval
 * necessary to construct a vertical cross section through an area.
 */
public interface XSectRetriever extends Retriever {
  /** Name of the parameter that allows the setting of an XSectPath */
  public static final String XSECT_PATH = "XSECT_PATH";

  /**
   * Allow the cross section retriever to get its information 
   * (altitude points) from the given <code>parent</code> retriever.
   *
   * @param parent the parent retreiver to use when getting the 
   *   Z axis
   */
  public void setParentRetriever(Retriever parent);
}
