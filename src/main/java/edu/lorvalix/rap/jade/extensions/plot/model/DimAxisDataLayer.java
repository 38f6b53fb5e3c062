package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * An {@link AxisDataLayer AxisDataLayer} implementation which plots values for
 * a given Dimension;
 * <P>When a DimAxisDataLayer is created, it is configured as a horizontal axis.
 * In order to plot values to the left of such a data layer, you must
 * invoke {@link #setOrientation(String) setOrientation} on your DimAxisDataLayer 
 * with the {@link AxisDataLayer#VERTICAL AxisDataLayer.VERTICAL} constant.
 */
public class DimAxisDataLayer extends AxisDataLayer implements Copyable {
  private static final Logger _log = 
    Logger.getLogger(DimAxisDataLayer.class.getName());

  /**
   * Name for attribute in id which represents the name of our associated 
   * Dimension.
   */
  public static final String DIMENSION_NAME_ATTRIB = "dimensionName";
  /**
   * Name for attribute in id which represents symbol of the unit of our 
   * associated Dimension.
   */
  public static final String DIMENSION_UNIT_SYMBOL_ATTRIB = "unitSymbol";
  
  /**
   * The Dimension which this AxisDataLayer represents.
   */
  private Dimension _plottedDim;


  /**
   * Constructs a new instance.
   */
  public DimAxisDataLayer() {
    // Every instance starts horizontal, including those built through the Dimension constructor,
    // which delegates here.
    setOrientation("HORIZONTAL");
  }

  /**
   * Constructs a new instance using the given Dimension as our plotted dimension.
   * @param dim our plotted Dimension.
   */
  public DimAxisDataLayer(Dimension dim) {
    // Runs the no-arg constructor first, so the orientation is set before the dimension is
    // assigned.
    this();
    setPlottedDimension(dim);
  }

  /**
   * Copy constructor used in {@link #copy copy}. 
   * @param layer the instance to copy.
   */
  protected DimAxisDataLayer(DimAxisDataLayer layer, CopySettings settings) throws Exception {
    super(layer, settings);
    // The dimension is cloned so that setUnit on the copy, which changes its Dimension, acts on a
    // separate instance. A source with no plotted dimension throws NullPointerException here,
    // which copy reports as a TransferException.
    setPlottedDimension((Dimension) layer.getPlottedDimension().clone());
  }

  /**
   * Overrides parent to ensure that the units of the new DataLayer match our 
   * units before adding it.
   * @param plottedLayer the new DataLayer to add.
   * @see AxisDataLayer#addPlottedDataLayer
   */
  public boolean addPlottedDataLayer(NDimDataLayer plottedLayer) {
    // Unit conversion is attempted only after the parent accepts the layer. A rejected layer
    // returns false and is left untouched.
    if (super.addPlottedDataLayer(plottedLayer)) {
      NDimVO vo = plottedLayer.getNDimVO();
      if (null == vo) {
        // data not loaded yet; defer unit conversion until real data comes in
        return true;
      }
      Dimension matchingDim = 
        vo.getDimension(getPlottedDimension().getName());
      Unit ourUnit = getUnit();

      // matchingDim must be non-null here. A layer whose data has no dimension of our name fails
      // canPlot, and it would throw NullPointerException at this point.
      if (!ourUnit.equals(matchingDim.getUnit())) {
        // the plotted layer's units do not match ours; attempt a conversion
        DataLayer layer = (DataLayer) plottedLayer;
        try {
          // The converted VO is handed back to the layer through setValueObject.
          vo.convertAxisValues(matchingDim, ourUnit);
          layer.setValueObject(vo);
        } catch (ConversionException ce) {
          // A failed conversion is only logged. The layer stays added in its original units, and
          // true is still returned.
          _log.severe("DimAxisDataLayer.addPlottedDataLayer: could not convert plotted layer " +
                              layer.getDisplayName() + " to units " + ourUnit);
        }

      }
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Indicates that we can render any NDimDataLayer, even one still pending
   * data retrieval, as long as it has a dimension with our plotted dimension's
   * name and a unit of the same type.
   */
  public boolean canPlot(NDimDataLayer nDimLayer) {
    NDimVO vo = nDimLayer.getNDimVO();
    if (null == vo) {
      // data not yet loaded; assume there will be a matching dimension
      return true;
    }
    Dimension matchingDim = vo.getDimension(getPlottedDimension().getName());
    if (matchingDim == null) {
      // no dimension with a matching name
      return false;
    }
    // Only the unit type must agree, not the exact unit. addPlottedDataLayer converts differing
    // units of the same type to ours.
    if (!matchingDim.getUnit().equalTypes(getUnit())) {
      // new layer has a dim with our name, but a different unit type
      return false;
    }
    return true;
  }

  /**
   * Get the dimension which this AxisDataLayer represents.
   * @return the Dimension instance used to represent our dimension.
   */
  public Dimension getPlottedDimension() {
    return _plottedDim;
  }
  /**
   * Returns the minimum value of our dimension axis, according to 
   * <code>vo</code>.
   * @param vo the vo to get the min value from.
   * @return the minimum value of our dimension axis, in our current units.
   */
  protected double getMin(NDimVO vo) {
    // vo must contain a dimension with our plotted dimension's name. getMax makes the same lookup.
    Dimension matchingDim = 
      vo.getDimension(getPlottedDimension().getName());
    return vo.getMinAxisValue(matchingDim);

  }
  /**
   * Returns the maximum value of our dimension axis, according to <code>vo</code>.
   * @param vo the vo to get the max value from.
   * @return the maximum value of our dimension axis, in our current units.
   */
  protected double getMax(NDimVO vo) {
    Dimension matchingDim = 
      vo.getDimension(getPlottedDimension().getName());
    return vo.getMaxAxisValue(matchingDim);
  }

  /**
   * Gets the units of our dimension.
   * @return the units of our dimension.
   */
  public Unit getUnit() {
    // Throws NullPointerException while no plotted dimension is set, as after the no-arg
    // constructor.
    return getPlottedDimension().getUnit();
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
   * Parses dimension name and unit details.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
    // The parent is resolved before the JAM id is read for the unit lookup.
    super.resolveXMLObjectRefs(element, bucket);
    
    String dimName = 
      JadeXMLUtils.getReqdAttribute(element, DIMENSION_NAME_ATTRIB).getValue();
    String unitSymbol =
      JadeXMLUtils.getReqdAttribute(element, DIMENSION_UNIT_SYMBOL_ATTRIB).getValue();
    // The required attributes are read outside the try, so their failures propagate unchanged. Any
    // failure in the unit lookup or Dimension creation becomes an InvalidXMLException that carries
    // the cause only as text.
    try {
      Unit unit =
        JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager().getUnit(unitSymbol);
      setPlottedDimension(new Dimension(dimName, unit, 0));
    } catch (Exception exc) {
      throw new InvalidXMLException("DimAxisDataLayer.resolveXMLObjectRefs: Could " +
                                    "not set plotted dimension: " + exc);
    }
  }

  /**
   * Sets the plotted dimension.
   * @param dim the new plotted dimension.
   */
  public void setPlottedDimension(Dimension dim) {
    _plottedDim = dim;
  }
  /**
   * Sets the units of our associated dimension.
   * @param newUnit the new Unit
   */
  public void setUnit(Unit newUnit) {
    // Our unit is changed first, so getUnit() inside the loop returns the new unit. The list is
    // then walked while holding its lock.
    getPlottedDimension().setUnit(newUnit);
    NDimDataLayer layer = null;
    NDimVO vo = null;
    Dimension matchingDim = null;
    synchronized (_plottedLayers) {
      Iterator i = _plottedLayers.iterator();
      while (i.hasNext()) {
        layer = (NDimDataLayer) i.next();
        vo = layer.getNDimVO();
        if (null == vo) {
          // data not loaded yet; defer unit conversion until real data comes in
          continue;
        }
        // The same precondition applies as in addPlottedDataLayer: a loaded layer must have a
        // dimension with our name.
        matchingDim = vo.getDimension(getPlottedDimension().getName());
        Unit ourUnit = getUnit();
        if (!ourUnit.equals(matchingDim.getUnit())) {
          // the plotted layer's units do not match ours; attempt a conversion
          try {
            vo.convertAxisValues(matchingDim, ourUnit);
            ((DataLayer)layer).setValueObject(vo);
          } catch (ConversionException ce) {
            _log.severe("DimAxisDataLayer.setUnit: could not convert plotted layer " +
                ((DataLayer)layer).getDisplayName() + " to units " + ourUnit);
          }
        }
      }
    }
  }
  /**
   * Does nothing.
   * @return <code>EMPTY_ARRAY</code>.
   */
  public AxisDataLayer[] split() {
    _log.warning("DimAxisDataLayer.split is not implemented.");
    return AxisDataLayer.EMPTY_ARRAY;
  }

  /**
   * Adds the name and units of our dimension.
   * @return {@inheritDoc}
   */
  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    if (null == element) {
      return null;
    }
    // These two attributes are exactly what resolveXMLObjectRefs requires on read. The symbol must
    // be one the JAM's unit manager can resolve.
    element.setAttribute(DIMENSION_NAME_ATTRIB, getPlottedDimension().getName());
    element.setAttribute(DIMENSION_UNIT_SYMBOL_ATTRIB, 
                         getPlottedDimension().getUnit().getSymbol());
    return element;
  }

  public Object copy(CopySettings settings) throws TransferException {
    DimAxisDataLayer copy = null;
    try {
      copy = new DimAxisDataLayer(this, settings);
      if (null != settings && 
          settings.isValueTrue("key_GenerateJamId")) {
        JadeXMLUtils.initInBucket(copy, getJAMId());
      }
      return copy;
    } catch (Exception e) {
      // Any failure, including a missing plotted dimension, surfaces here. The cause is included
      // only as text.
      throw new TransferException("DimAxisDataLayer " + getId() + 
                                  " could not be copied: " + e);
    }
  }

}
