package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.model.dataaccess.Field;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;

/**
 * Indicates that this object is a model data object whose ValueObject instances
 * return an {@link edu.lorvalix.rap.jade.model.dataaccess.NDimVO NDimVO}.
 * <P>
 * You can configure this class with a {@link ModelSpaceCoordinator} which indicates
 * that its field(s) should be passed to the <code>ModelSpaceCoordinator</code> for
 * dynamic transformation of units.
 * <P>
 * Any given <code>NDimDataLayer</code> may have multiple {@link Field Field}s,
 * but only one primary field.
 */
public interface NDimDataLayer {
  /**
   * Gets a field whose name matches the given one, if it is represented by
   * this <code>NDimDataLayer</code>, otherwise <code>null</code> is returned.
   * @param fieldName the name of the <code>Field</code> to retrieve.
   * @return a field whose name matches the given <code>fieldName</code>.
   */
  public Field getField(String fieldName);
  /** 
   * Gets all the Field instances represented by this DataLayer, either the
   * primary field or an overlay. 
   * @return the fields represented by this DataLayer.
   */
  public Field[] getFields();
  /**
   * Gets the primary field.
   * @return the primary field represented by this DataLayer, if it has a primary
   *   field, otherwise <code>null</code>.
   */
  public Field getPrimaryField();

    /** 
   * Returns the current NDimVO value object.  
   * @return An NDimVO value object containing
   * a slice or all the data requested for this DataLayer's getValueObject() in
   * its current coordinate space, or <code>null</code> if its value object has not
   * been initialized.
   */
  public NDimVO getNDimVO();

  /** 
   * Sets the coordinator which chooses the units for this DataLayer's
   * represented fields.
   * @param coordinator a <code>ModelSpaceCoordinator</code> which will choose
   * the units for this DataLayer's represented fields.
   * @param freeFlyingActive indicates whether or not free-flying should be
   * started or stopped at this time.
   */
  public void setModelSpaceCoordinator(ModelSpaceCoordinator coordinator, 
                                       boolean freeFlyingActive);

}
