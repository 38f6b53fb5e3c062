package edu.lorvalix.rap.jade.model.xsect;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;

/**I.e., a DataLayer for visualizing data as it changes along a path in two fixed 
 * dimensions.
 *
 */
public interface XSectDataLayer extends AltitudeVisitable { 
 	/**
 	 * Constraint key under which the layer's path is handed to retrievers; see
 	 * XSectDataLayerImpl.getConstraints.
 	 */
 	public static final String XSECT_PATH = "XSECT_PATH";
  
  /** The default behavior is to delete the old path and add the new one
   * @param xsectPath XSectPath that defines the line along which the xsection will be taken.
   */
  public void setPath(XSectPath xsectPath);
  
  /** Get the xsection path associated with this XSection layer.
   * @return XSectPath for this xsection layer..
   */
  public XSectPath getPath();
  	
  /**  The XSectionLayer does not get data of its own, it gets the data from its parent (or by talking to the parent or by asking the parent to ask the parent's parent (etc.) for the data.  This method sets what its parent is.
 * @param p DataLayer whose data will be used to supply data for this xsection layer.
 */
public void setParentDataLayer(DataLayer p);
  
  /** It does not get data of its own, it gets the data from its parent.
 * @return The parent of this DataLayer
 */
public DataLayer getParentDataLayer();
}
