package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/** 
 *  Utility class to simplify marshalling of the existence of DataLayers w/o
 *  marshalling the entire DataLayers. The DataLayerMonitor registers as a
 *  DataLayerListener and resolves DataLayers from their Ids.
 */
public class DataLayerMonitor extends JadeXMLizableImpl 
  implements DataLayerListener
{
 /**
  * Constants
  */
  private static final Logger _log = 
    Logger.getLogger(DataLayerMonitor.class.getName());
  
  public static final String DATA_LAYER_MONITOR_ELEM = "DataLayerMonitor";
  public static final String DATA_LAYER_ID_ELEM = "DataLayerId";
  public static final String DATA_LAYER_ID_ATTR = "dataLayerId";
  public static final String DATA_LAYER_GROUP_ID_ATTR = "dataLayerGroupId";

 /**
  * Constructors
  */
  public DataLayerMonitor()
  {
  }
  
  public DataLayerMonitor(List dataLayers)
  {
    // The list must not be null, though it may contain null entries.
    addDataLayers(dataLayers);
  }

  public DataLayerMonitor(DataLayerViewGroup group)
  {
    addDataLayerViewGroup(group);
  }
  
 /**
  * addDataLayer
  * @param   DataLayer to monitor
  */
  public void addDataLayer(DataLayer layer)
  {
    if (layer == null)
    {
      // A null entry is logged and skipped, so the remaining layers in a list are still added.
      _log.log(RapLogLevel.DVLPR_WARNING,
               "DataLayerMonitor not adding a null DataLayer");
      return;
    }
    // This class keeps no list of its own. The layer's listener registration is the only link, and
    // every listener method here does nothing.
    layer.addDataLayerListener(this);
  }

  public void addDataLayerViewGroup(DataLayerViewGroup group)
  {
    // The group must not be null.
    addDataLayers(group.getDataLayers());
  }
  
 /**
  * addDataLayers
  * @param   List of DataLayers to monitor
  */
  public void addDataLayers(List layers)
  {
    for (Iterator i = layers.iterator(); i.hasNext(); /* */ )
    {
      DataLayer layer = (DataLayer)i.next();
      addDataLayer(layer);
    }
  }
  
 /**
  * Get XML Element for this object
  * @return String xml element
  * @see JadeXMLizable#getXMLElementName()
  */
  public String getXMLElementName()
  {
    return DATA_LAYER_MONITOR_ELEM;
  }

 /**
  * removeDataLayer
  * @param   DataLayer to remove
  */
  public boolean removeDataLayer(DataLayer dl)
  {
    // The layer must not be null. The result is whatever the layer reports about removing this
    // listener.
    return dl.removeDataLayerListener(this);
  }
  
 /**
  * Resolve any xml references this object has
  * @see JadeXMLizable#resolveXMLObjectRefs(Element, Map)
  * @throws Exception if we can't find a needed object in the bucket
  */
  public void resolveXMLObjectRefs(Element element, Map bucket)
    throws Exception
  {
    super.resolveXMLObjectRefs(element,bucket);
    
    // Each DataLayerId child names one layer through its required dataLayerId attribute.
    List dataLayerElems = element.getChildren(DATA_LAYER_ID_ELEM);
    Element curElem;
    Attribute idAttr;
    Iterator iter = dataLayerElems.iterator();
    DataLayer layer;
    while (iter.hasNext())
    {
      curElem   = (Element)iter.next();
      idAttr    = JadeXMLUtils.getReqdAttribute(curElem,DATA_LAYER_ID_ATTR);
      // The layer is looked up by id in the bucket of previously added references.
      layer     = (DataLayer)JadeXMLUtils.getObjectOfClass(idAttr,bucket,
                                                           DataLayer.class,
                                                           curElem);
      addDataLayer(layer);
    }
    
    // The group attribute is optional. When it is present, all of the group's layers are watched
    // in addition to any listed by id.
    Attribute dlgIdAttr = element.getAttribute(DATA_LAYER_GROUP_ID_ATTR);
    if (dlgIdAttr != null)
    {
      DataLayerViewGroup group = 
        (DataLayerViewGroup)JadeXMLUtils.getObjectOfClass(dlgIdAttr, bucket, 
                                                          DataLayerViewGroup.class,
                                                          element);
      addDataLayerViewGroup(group);
    }
  }
  
 /**
  * availDataDescsChanged
  * do nothing
  * @see DataLayerListener#availDataDescsChanged(DataLayerEvent)
  */
  public void availDataDescsChanged(DataLayerEvent e) {}
  
 /**
  * currentDataDescChanged
  * do nothing
  * @see DataLayerListener#currentDataDescChanged(DataLayerEvent)
  */
  public void currentDataDescChanged(DataLayerEvent e){}
  
 /**
  * dataChanged
  * do nothing
  * @see DataLayerListener#dataChanged(DataLayerEvent)
  */
  public void dataChanged(DataLayerEvent e){}

 /**
  * dataLayerVisibilityChanged
  * do nothing
  * @see DataLayerListener#dataLayerVisibilityChanged(DataLayerEvent)
  */
  public void dataLayerVisibilityChanged(DataLayerEvent e){}
 
 /**
  * statusChanged
  * do nothing
  * @see DataLayerListener#statusChanged(DataLayerEvent)
  */
  public void statusChanged(DataLayerEvent e){}
}
