package edu.lorvalix.rap.jade.model.taf;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.poi.POIValueObjectImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds the raw TAF list. getValues applies the current data filter on every call, and the result
 * is never cached.
 */
public class TafsVO extends POIValueObjectImpl {
  
  static final private Logger _log = Logger.getLogger(TafsVO.class.getName());
  
  private List _tafs;
  private Date _validTime;

  /**
   * Create a Tafs value object using current time as valid time.
   *
   * @param desc the TemporalDataDesc associated with the data
   * @param tafs the Tafs
   */
  public TafsVO(DataDesc desc, List tafs) {
    // A null desc fails here with a NullPointerException before the explicit check in the other
    // constructor runs.
    this(desc, tafs, JAMLocator.getJAMLocator().getJAM(
              desc.getJAMId()).getTimeManager().getDate());
  }

  public TafsVO(DataDesc desc, List tafs, Date validTime) {
    super(desc);
    // The list is stored as given, not copied, so later changes by the caller show up here.
    if ((desc == null) || (tafs == null) || (validTime == null)){
      throw new NullPointerException(
          "Cannot create TafsVO with a null "
          + " desc, dataLoadedTime or segs in TafsVO() ");
    }
    
    // store valid time
    _validTime = validTime;
    
    // now store the list of tafs
    _tafs = tafs;

  }

  public List getValuesList() {
    return (List) getValues();
  }
  
  public POI getPOI(double x, double y, double z) {
    
    // search the filtered Tafs for one at exactly the given location
    Iterator iter = ((List) getValues()).iterator();
    while (iter.hasNext()) {
      POI poi = (POI) iter.next();
      
      // Uses exact double equality over the filtered list, so coordinates must match exactly. The
      // first match wins.
      if (poi.getX() == x && poi.getY() == y && poi.getZ() == z) {
        return poi;
      }
    }
    
    return null;
  }
  
  public Collection getPOIs() {
    return (Collection) getValues();
  }
  
  /**
   * Returns the time at which each Taf in this TafsVO
   * is valid.
   * 
   * @return the Date when each Taf is valid
   */
  public Date getValidTime() {
    return _validTime;
  }
  
  /**
    * Return the Tafs as a List.  The DataFilter associated with
    * this data will be applied to the list before it is returned.
    * 
    * @return a filtered list of all Tafs -- Tafs filtered out by
    * DataFilter are not returned 
    */
  public Object getValues() {
    // If there is a filter, apply it and return the filtered Tafs
    if (getDataFilter() != null) {
      Object filteredTafsObject = getDataFilter().filterData(_tafs);
      // A null or non-List filter result falls back to the unfiltered list, with a warning.
      if ((filteredTafsObject != null)
          && (filteredTafsObject instanceof List)) {
        List filteredTafs = (List)filteredTafsObject;
        _log.log(RapLogLevel.METHOD_DETAIL,
            "Filter returned " + filteredTafs.size() + " of " + _tafs.size() + 
            " tafs in TafsVO.getValues()");
              
        return filteredTafs;
      }

      _log.log(RapLogLevel.DVLPR_WARNING,
          "The DataFilter on this TafsVO should return a List, " +
          "rather than a " +
          (filteredTafsObject == null ? "null" : filteredTafsObject.getClass().getName()) + 
          ".  Returning unfiltered List of tafs. ");
      return _tafs;
    } else {  // if no filter, return original taf list
      return _tafs;
    }
  }

  public String toString() {
    String result = "TafsVO = ";
    result += "Tafs: " + _tafs + "\n";
    return result;
  }
}
