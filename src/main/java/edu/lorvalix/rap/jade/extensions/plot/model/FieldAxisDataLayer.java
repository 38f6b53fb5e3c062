package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.dataaccess.Field;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * An {@link AxisDataLayer AxisDataLayer} implementation which plots values for a
 * given field type e.g. "reflectivity."
 * <P>When a FieldAxisDataLayer is created, it is configured as a vertical axis.
 * The orientation can be changed with {@link #setOrientation(String) setOrientation}.
 */
public class FieldAxisDataLayer extends AxisDataLayer implements Copyable {
  private static final Logger _log = 
    Logger.getLogger(FieldAxisDataLayer.class.getName());

  /**
   * Constructs a new instance.
   */
  public FieldAxisDataLayer() {
    // Unlike DimAxisDataLayer, a new field axis starts vertical.
    setOrientation("VERTICAL");
  }
  
  /**
   * Copy constructor.
   * @param layer the object to copy.
   */
  protected FieldAxisDataLayer(FieldAxisDataLayer layer, CopySettings settings) throws Exception {
    super(layer, settings);
  }

  /**
   * Makes sure the units of the new DataLayer match our 
   * units before adding it.
   * @param plottedLayer the new DataLayer to add.
   * @see AxisDataLayer#addPlottedDataLayer
   */
  public boolean addPlottedDataLayer(NDimDataLayer plottedLayer) {
    if (super.addPlottedDataLayer(plottedLayer)) {
      Unit existingUnit = getUnit();
      Field primaryField = plottedLayer.getPrimaryField();
      // existingUnit is null only when no plotted layer is present to supply one.
      if (null == existingUnit) {
        return true; //existingUnit not set yet
      }
      // set the new layer's units to match ours
      if (!existingUnit.equals(primaryField.getUnit())) {
        // The field is switched to our unit without a type check. canPlot is where unit-type
        // compatibility is tested.
        primaryField.setUnit(existingUnit);
      }
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns <code>true</code> if the field of the given NDimDataLayer's primary
   * field is of the same type as our field, or if a Unit has not yet been chosen.
   */
  public boolean canPlot(NDimDataLayer nDimLayer) {
    Field newField = nDimLayer.getPrimaryField();
    String[] fieldTypes = getFieldTypes();

    // An axis with no plotted layers accepts a field of any type.
    if (fieldTypes.length == 0) {
      // There is no primary field yet, so we'll let *any* field be plotted.
      return true;
    }
    boolean fieldTypeMatches = false;
    // The match flag only ever goes from false to true, so scanning past a match gives the same
    // result.
    for (int j = 0; j < fieldTypes.length; j++) {
      if (fieldTypes[j].equals(newField.getType())) {
        fieldTypeMatches = true;
      }
    }
    if (!fieldTypeMatches) {
      return false;
    }
    
    Unit existingUnit = getUnit();
    if (null == existingUnit) { 
      return true; // there is no existing unit; anything we plot will match
    }
    else { // there is an existing unit; we cannot plot unless we match
      // A different unit of the same type is accepted, because addPlottedDataLayer then sets the
      // field to our unit.
      return (newField.getUnit().equalTypes(existingUnit));
    }
  }
  
  /**
   * Get the field types which this AxisDataLayer represents.
   * @return the field types represented by this AxisDataLayer.
   */
  protected String[] getFieldTypes() {
    // Collects distinct primary-field types in first-seen order. The result is an empty array when
    // nothing is plotted.
    List<String> fieldTypes = new ArrayList<String>();
    Field primaryField;
    synchronized (_plottedLayers) {
      for (NDimDataLayer plottedLayer: _plottedLayers) {
        primaryField = plottedLayer.getPrimaryField();
        if (!fieldTypes.contains(primaryField.getType())) {
          fieldTypes.add(primaryField.getType());
        }
      }
    }
    return fieldTypes.toArray(new String[0]);
  }

  /**
   * Returns the maximum value of our field axis, according to <code>vo</code>.
   * @param vo the vo to get the max value from.
   * @return the maximum value of our field axis, in our units.
   */
  protected double getMax(NDimVO vo) {
    return vo.getMaxFieldValue();
  }

  /**
   * Returns the minimum value of our field axis, according to <code>vo</code>.
   * @param vo the vo to get the min value from.
   * @return the minimum value of our field axis, in our units.
   */
  protected double getMin(NDimVO vo) {
    return vo.getMinFieldValue();
  }
  
  /**
   * Gets the units of the field represented by our axis.
   * @return the units of the field represented by our axis.
   */
  public Unit getUnit() {
    // the unit of the first plotted layer's primary field is taken as ours
    
    Unit unit = null;
    // Returns null when no layer is plotted.
    synchronized (_plottedLayers){
      for (Iterator i = _plottedLayers.iterator(); i.hasNext(); ) {
        NDimDataLayer layer = (NDimDataLayer) i.next();
        unit = layer.getPrimaryField().getUnit();
        break;
      }
    }
    return unit;
  }

  /**
   * Sets the units of the field represented by our axis.
   * @param newUnit the new units for the field represented by our axis.
   */
  public void setUnit(Unit newUnit) {
    synchronized (_plottedLayers) {
      for (Iterator i = _plottedLayers.iterator(); i.hasNext(); ) {
        NDimDataLayer layer = (NDimDataLayer) i.next();
        Field primaryField = layer.getPrimaryField();
        // Only fields whose unit differs are changed, and unit types are not checked here.
        if (!primaryField.getUnit().equals(newUnit)) {
          primaryField.setUnit(newUnit);
        }
      }
    }
  }

  /**
   * (Does nothing).
   * @param otherAxis the other AxisDataLayer.
   * @return <code>false<code>.
   */
  public boolean merge(AxisDataLayer otherAxis) {
    return false;
  }

  /**
   * Does nothing.
   * @return <code>EMPTY_ARRAY</code>.
   */
  public AxisDataLayer[] split() {
    return AxisDataLayer.EMPTY_ARRAY;
  }

  public Object copy(CopySettings settings) throws TransferException {
    FieldAxisDataLayer copy = null;
    try {
      copy = new FieldAxisDataLayer(this, settings);
      if (null != settings && 
          settings.isValueTrue("key_GenerateJamId")) {
        JadeXMLUtils.initInBucket(copy, getJAMId());
      }
      return copy;
    } catch (Exception e) {
      throw new TransferException("FieldAxisDataLayer " + getId() + 
                                  " could not be copied: " + e);
    }
  }
}
