package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeCopySettings;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectRetriever;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Retriever implementation that retrieves previously cached MetarsVO.
 */
public class MetarsVOCacheRetriever extends ValueObjectRetriever
  implements MetarsRetriever {

  private static final Logger _log =
    Logger.getLogger(MetarsVOCacheRetriever.class.getName());

  public static final String CACHE_ID_ATTR = "cacheId";

  /** Filter that the retriever applies to the old MetarsVO before returning
   *  what's left.
   */
  private DataFilter  _filter;

  /**
   * Copies this retriever along with its DataFilter.
   */
  public Object copy( CopySettings settings ) throws Exception {
    MetarsVOCacheRetriever copy = (MetarsVOCacheRetriever)super.copy(settings);

    DataFilter copiedFilter = null;
    // A null filter stays null; Copyable filters are copied through JadeCopySettings, others
    // through clone().
    if (getFilter() instanceof Copyable) {
      copiedFilter = (DataFilter)((Copyable)getFilter()).copy(new JadeCopySettings());
    } else if (getFilter() != null) {
      copiedFilter = (DataFilter)getFilter().clone();
    } /* end if */
    copy.setFilter(copiedFilter);
    return copy;
  } /* end copy */

  /**
   * Return the DataFilter associated with this retriever.  The
   * retriever will apply this filter to a cached MetarsVO and return
   * what's left.
   */
  public DataFilter getFilter() {
    return _filter;
  } /* end getFilter */

  protected ValueObject makeValueObject( DataDesc d, List metars ) {
    return new MetarsVO(d,metars);
  } /* end makeValueObject */


  /*
   * Resolves the DataFilter and cache DataLayer references from the given xml element.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
    // The filter reference is optional, but the cache layer is required.
    DataFilter filter = (DataFilter)ReferencedObjectUtils.resolveReferencedObject(
      element, "DataFilter", bucket);
    if (null != filter) {
      setFilter(filter);
    } /* end if */

    DataLayer cache = (DataLayer)ReferencedObjectUtils.resolveReferencedObject(
      element, CACHE_ID_ATTR, bucket);
    if (null == cache) {
      throw new InvalidXMLException("No DataLayer available for " +
        "metarsVOCacheRetriever " + getId());
    } /* end if */
    setCache(cache);
    
  } /* end resolveXMLObjectRefs */


  public Element toXML( Map bucket ) {
    Element element = super.toXML(bucket);
    if ( null == element ) {
      return null;
    } /* end if */
    if (null != getCache()) {
      element = JadeXMLUtils.setAttributeOrContent(
          element, getCache(), CACHE_ID_ATTR, getJAMId());
    } /* end if */
    if (null != getFilter()) {
      try {
        element = JadeXMLUtils.setAttributeOrContent(
          element, (JadeXMLizable)getFilter(), "DataFilter", getJAMId());
      } catch (ClassCastException cce) {
        _log.log(RapLogLevel.DVLPR_WARNING, "MetarsVOCacheRetriever " + getId() +
          " toXML(): Cannot store DataFilter in xml - it is not JadeXMLizable");      
      } /* end try/catch */
    } /* end if */
    return element;
  } /* end toXML */

  /*
   * Return the (filtered) cached value object.
   */
  public ValueObject retrieve( DataDesc d, Map constraints ) {

    getStatus().clear();
      // With no filter, the cached value object itself is returned, unfiltered, along with a
      // warning status.
      if (_filter == null) {
        _log.log(RapLogLevel.DVLPR_WARNING, getId() + ": cannot retrieve with null "+ 
                 "DataFilter");
        getStatus().addStatusMessage(ResourcePool.NOT_LOADED, 
                                    "Cannot retrieve data",
                                    getId() + " cannot retrieve data will null DataFilter", 
                                    StatusCode.WARNING);
        return getCache().getValueObject();
      } /* end if */
    // Requires non-null constraints; a "stations" list is needed only when the filter is temporal.
    List stationNames = (List)constraints.get("stations");
    MetarsVO vo = (MetarsVO)getCache().getValueObject();
    if (vo == null) {
      // An empty cache returns null without adding a status message.
      return null;
    }

    // The keys are set on the shared filter, so they stay in effect for later calls and copies.
    if (_filter instanceof TemporalDataFilter) {
      // Retrieve only the stations we currently need
      String[] keysToKeep = new String[0];
      keysToKeep = (String[])stationNames.toArray(keysToKeep);
      ((TemporalDataFilter)_filter).setKeysToKeep(keysToKeep);
    }
    // vo.getValues() applies the cached object's own filter before this one.
    List filteredList = (List) _filter.filterData(vo.getValues());
    // filteredList is declared as a List, so this resolves to the List overload, not the Object
    // one.
    ValueObject valueObj = makeValueObject(d, filteredList);
    setDataLoadedStatus(valueObj);
    return valueObj;
  } //end retrieve


  protected ValueObject makeValueObject(
    DataDesc desc,
    Object   filteredData ) {
    List filteredList = (List)filteredData;
    return new MetarsVO(desc, filteredList);
  } //makeValueObject


  /**
   * Set the DataFilter that this retriever should use when getting data
   * from a cache data layer.
   */
  public void setFilter( DataFilter filter ) {
    _filter = filter;
  } /* end setFilter */

}
