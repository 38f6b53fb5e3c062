package edu.lorvalix.rap.jade.model.image;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

/**
 * Interface for image Retrievers. Labels constraints used for retrieval.
 */
public interface ImageRetriever extends Retriever  {
  
  /**
   * LON_LAT_RECT_CONSTRAINT defines the constraint to request data from
   * a bounding box.
   */
  public static final String LON_LAT_RECT_CONSTRAINT = "LLBBox";

  /**
   * If a specific width for the returned image is requested, the
   * width is set with this constraint.
   */
  public static final String IMAGE_WIDTH = "ImageWidth";

  /**
   * If a specific height for the returned image is requested, the
   * height is set with this constraint.
   */
  public static final String IMAGE_HEIGHT = "ImageHeight";

  /**
   * Requests a particular color for the layer.
   */
  public static final String LAYER_COLOR = "LayerColor";

}
