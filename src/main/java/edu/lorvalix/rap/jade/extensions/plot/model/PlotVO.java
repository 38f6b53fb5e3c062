package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class PlotVO extends ValueObjectImpl {

  private static final Logger _log = Logger.getLogger(PlotVO.class.getName());
  private List _datasets = new ArrayList();

  /**
   * Create new PlotVO, of which a PlotVO instance is the representation of a dim==1 
   * data model. 
   * 
   * @param desc descripton of this DataLayer
   * @param datasets contents of this DataLayer
   */
  public PlotVO(DataDesc desc, List datasets) {
    // Java requires the super call first, so the parent receives desc before the null check runs.
    super(desc);
    if (desc == null || datasets == null) {
      throw new NullPointerException("PlotVO: Cannot create PlotVO with a null "
          + " desc or datasets in constructor");
    }
    // The caller's list is kept by reference, not copied, so later changes to it show through
    // getValues.
    _datasets = datasets;
  }

  /**
   * Return all the points of interest of this model.
   *
   * @return a Collection of PlotPoint instances
   */
  public Collection getPOIs() {
    // Returns the same, possibly filtered, list as getValues.
    return (Collection) getValues();
  }

  /**
   * Accessor for contents; those have been set in this class's ctor.
   */
  public Object getValues() {
    // See ValueObjectImpl for javadocs
    if (getDataFilter() != null) {
      // The filter receives the raw dataset list. A non-List result is ignored with a warning, and
      // the unfiltered list is returned instead.
      Object filteredPlot = getDataFilter().filterData(_datasets);
      if (!(filteredPlot instanceof List)) {
        _log.log(RapLogLevel.DVLPR_WARNING, "PlotVO: The DataFilter on this PlotVO "
            + "should return a List, rather than a "
            + (filteredPlot == null ? "null" : filteredPlot.getClass().getName())
            + ".  Returning unfiltered List of datasets in getValues(). ");
        return _datasets;
      }
      return filteredPlot;
    }
    return _datasets;
  }

  /**
   * Print out this instance on one line so it can be seen in a debugger. Includes
   * all Objects in the underlying plot. 
   * @return description of this object including underlying plot contents.
   */
  public String toString() {
    String result = "PlotVO = ";
    result += "PlotVO: " + _datasets + "\n";
    return result;
  }
}
