package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.SubLayersCapable;
import edu.lorvalix.rap.jade.controller.ZoomViewVisitable;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.SubLayersListener;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataDesc;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSSettings;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSUrlRetrieverImpl;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSCapabilities;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSLayerCapabilities;
import edu.lorvalix.rap.util.geo.ProjectedRect;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A data layer fetched through WMS. It holds the view bounds, the image size and a visibility flag
 * for each sub layer, which become the query constraints. It tells sub layer listeners when
 * visibilities change.
 */
public class MdvWMSDataLayer extends MdvDataLayer implements ZoomViewVisitable, SubLayersCapable
 
{
    public static final Logger _log = Logger.getLogger(MdvWMSDataLayer.class.getName());
    
    /**
     * constant used to identify the constraint holding the image width.
     */
    public static final String IMAGE_WIDTH_CONSTRAINT = "IMAGE_WIDTH_CONSTRAINT";

    /**
     * constant used to identify the constraint holding the image height.
     */
    public static final String IMAGE_HEIGHT_CONSTRAINT = "IMAGE_HEIGHT_CONSTRAINT";
    
    /**
     * Constant used as XML attribute name for the visibleSubLayers
     * of some layer.
     */
    public static final String VISIBLE_SUBLAYERS_XML_ATTR = "visibleSubLayers"; 
    
    
    private ProjectedRect _viewRect;

    private Integer _width;
    private Integer _height;
    
    /**
     * Maps each sub layer title from the capabilities to its visibility. Insertion order is kept,
     * so the visible list built from it follows the order the capabilities gave.
     */
    private LinkedHashMap <String,Boolean> _subLayersVisibilities= new LinkedHashMap <String,Boolean>();
    
    /**
     * Sub layer names read from the JAM attribute. They are only consulted when the data desc
     * finder is set.
     */
    private ArrayList<String> _initialSubLayers = new ArrayList<String>();
    
    private List<SubLayersListener> _subLayerListeners = new ArrayList<SubLayersListener>();
    

    
    /** no-arg constructor used by reflection */
    public MdvWMSDataLayer() {}

    
    /**
     * Constructor for use by copy()
     * @param layer
     * @param settings
     * @throws Exception
     */
    private MdvWMSDataLayer (MdvWMSDataLayer layer, CopySettings settings) throws Exception
    {
        super(layer, settings);
    }
    
    /**
     * The private constructor only passes to the superclass, so this class carries over no view
     * bounds, image size or sub layer state. When settings ask for it, the copy is registered
     * under this layer's JAM id. Any failure comes back as a TransferException naming this layer.
     */
    public Object copy (CopySettings settings) throws TransferException
    {
        MdvWMSDataLayer copy = null;
        try
        {
            copy = new MdvWMSDataLayer(this, settings);
            if ((null != settings)
                    && (settings.isValueTrue("key_GenerateJamId")))
            {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
        }
        catch (Exception e)
        {
            throw new TransferException("WmsMdvDataLayer " + getId()
                    + " could not be copied: " + e);            
        }    
        
        return copy;
    }



    /**
     * checks that desc is a WMSDataDesc object.
     * @param desc
     * @return true if desc is a WMSDataDesc
     * @throws InvalidDataDescException
     * @throws NullPointerException
     */
    protected boolean validateDataDesc(DataDesc desc)
        throws InvalidDataDescException, NullPointerException
    {
        Class neededClass = WMSDataDesc.class;
        // A null desc fails the instanceof test, and getClass then throws NullPointerException, as
        // the throws clause declares.
        if (!(desc instanceof WMSDataDesc)) 
        {
            throw new InvalidDataDescException(neededClass, desc.getClass());
        }

        return true;
    }




  
  /**
   * Validates that the given retreiver is capable of handling data accesses for 
   * WMSDataDescs.
   * @param retriever
   * @throws InvalidRetrieverException if the given Retriever is NOT an instance
   *  or subclass of WMSUrlRetrieverImpl.
   */
  public void setRetriever(Retriever retriever) throws InvalidRetrieverException
  {
      Class neededClass = WMSUrlRetrieverImpl.class;
      if ((retriever != null) && (retriever instanceof WMSUrlRetrieverImpl))
      {
        super.setRetriever(retriever);
      }
      else
      {
        throw new InvalidRetrieverException(neededClass, retriever == null ? null : retriever.getClass());
      }
   }   
 
    /**
     * Returns a map that maps each applicable constraint name to its current 
     * value: the view bounds, the image size and the visible sub layers.
     * </p>
     * @return a Map that maps constraint names currently in use
     * to their values.
     */
    protected Map getConstraints()
    {
        WMSDataDesc curDesc;
        WMSSettings curSettings;

        HashMap constraints = new HashMap();

        curDesc = (WMSDataDesc) getCurrentDataDesc();
        curSettings = (curDesc != null) ? curDesc.getSettings() : null;

        // With no current desc or settings the map comes back empty. VIEW_BOUNDS is put even
        // before any zoom is set, so its value may be null. Width and height are only added as a
        // pair.
        if ((curDesc != null) && (curSettings != null))
        {
            constraints.put("VIEW_BOUNDS", _viewRect);
            if (_width != null && _height != null)
            {
                constraints.put(IMAGE_WIDTH_CONSTRAINT, _width);
                constraints.put(IMAGE_HEIGHT_CONSTRAINT, _height);
            }
            
            // Added once sub layers are known. The value is an empty string when none of them is
            // visible.
            if (_subLayersVisibilities.size() > 0)
            {
                constraints.put(VISIBLE_SUBLAYERS_XML_ATTR, getVisibleSubLayersString());
            }
        }

        return constraints;
    }

    /**
     * recieves a string of visibleLayers and changes the flags in _subLayersVisibilities 
     *
     */
    public void updateSubLayersVisibilities(String visibleSubLayersString)
    {
        // Works on a clone so that comparing it with the live map shows which entries changed.
        // Names that are not known sub layers are ignored, and names left out of the string keep
        // their current flag, so this call only turns layers on.
        boolean isDirty =false;
        HashMap <String,Boolean> tempMap = (HashMap <String,Boolean>)_subLayersVisibilities.clone();
        StringTokenizer selectedLayer = new StringTokenizer(visibleSubLayersString,",");
        while (selectedLayer.hasMoreElements()) 
        {   
            String currentVisibleLayer = selectedLayer.nextElement().toString();
            if (tempMap.containsKey(currentVisibleLayer))
            {
                tempMap.put(currentVisibleLayer, true);
            }
        }
        
        for (Map.Entry<String,Boolean> entry : tempMap.entrySet())
        {
            String key = entry.getKey();
            Boolean value = tempMap.get(key);
            
            if ((value != _subLayersVisibilities.get(key))&&(value != _subLayersVisibilities.get(key)))
            {
                _subLayersVisibilities.put(key, tempMap.get(key));
                isDirty = true;
            }
         
        }
           
        // The check sits after the loop, so one call fires at most one event to listeners.
        if (isDirty) 
        {
            fireSubLayersVisibilityChangedEvent(new DataLayerEvent(this));
        }
    }
    
    /**
     * creates a string of all the visibleLayers
     * @return str
     */
    public String getVisibleSubLayersString()
    {
        // Joins visible titles with commas in map order. For example, with A and C visible out of
        // A,B,C the result is "A,C". With none visible it is the empty string.
        String str = "";
        for (Map.Entry es : _subLayersVisibilities.entrySet())
         { 
             if ((Boolean)es.getValue()) 
             {
                 str=str.concat(es.getKey().toString()).concat(",");
             }
         }
             
        int lastIndex = str.lastIndexOf(',');  
        if (lastIndex != -1)
        {
            return str.substring(0, lastIndex);
        }   
        return str;
    }
    
    public void setDataDescFinder(DataDescFinderIF finder)
        throws InvalidFinderException
   {

      WMSDataDesc currDesc;

      // The current desc wins over the finder's; only when there is none are the finder's defaults
      // used. Either desc must be a WMSDataDesc, or the cast throws.
      currDesc = (WMSDataDesc) getCurrentDataDesc();
      
      //if NO current desc, then use defaults from the new finder
      if (currDesc == null)
      {
          currDesc = (WMSDataDesc) finder.getCurrentDataDesc();
      }
            
      WMSCapabilities capabilities = currDesc.getCapabilities(); 
      ArrayList <String> subLayersList = getInitialSubLayers();
     
      //if more than one initial layer thrown an error 
      //(only one MdvWMS layer can be created)
      if (subLayersList.size() > 1) 
      {
          _log.warning("More than one sublayer requested.  Only one MdvWMSDataLayer is allowed.");
          throw new InputMismatchException( "Only one sublayer can be requested for an MdvWmsDataLayer layer. ");
      }
      
      
      List <WMSLayerCapabilities> wmsLayersCapabilitiesList = (ArrayList) capabilities.getLayerCapabilities();
      
    
      //fill sublayerVisibilities map with all the legal  layer titles as false
      for (WMSLayerCapabilities titles : wmsLayersCapabilitiesList)
       {
           String title = titles.getTitle();
          _subLayersVisibilities.put(title, false);
       }
      
      // Counts requested names that match no advertised title.
      int bogusLayerCounter= 0;
      if (subLayersList.size() == 0)
      {
          _log.finest("MdvWmsDataLayer: no visible sub layers indicated in JAM, using all available MdvWMS Data Layers");
          for (WMSLayerCapabilities titles : wmsLayersCapabilitiesList)
          {
              String title = titles.getTitle();
             _subLayersVisibilities.put(title, true);
          }
      } 
      else
      {  
      // check if the initial sub layers given as input exist in the
      // map of all sublayers 
          
          for(String sub : subLayersList)
          {
              if (!_subLayersVisibilities.containsKey(sub))
              {
                  bogusLayerCounter++;
                  _log.warning("Validation in MdvWmsDataLayer: visible sub layer " + sub +
                          " does not correspond to an MdvWMS layer");
              }
              else
              {
                  _subLayersVisibilities.put(sub, true);
              }
          }
      
      }
      //catch potential errors
      if (bogusLayerCounter > 0 && bogusLayerCounter == subLayersList.size()) 
      {
          _log.warning("All visible sub layers indicated in JAM file do not exist, " +
          		"using all available MdvWms Data Layers");
          for(WMSLayerCapabilities layers : wmsLayersCapabilitiesList)
          {
              String title = layers.getTitle();
              _subLayersVisibilities.put(title, true);
          }   
      }
           
      //finally do finder super stuff
      super.setDataDescFinder(finder);
      
   }
   
   public ArrayList <String> getInitialSubLayers() 
   {
       return _initialSubLayers;
   }
   

    
    /**
     * @param width of view port (pixels)
     * @param height of view port (pixels)
     */
    public void setImageSize(Integer width, Integer height)
    {
        // Both sizes must be given. A null leaves the old size in place and throws. Unlike
        // setCurrentZoom, this does not revalidate the value object.
        if (width == null || height == null)
        {
            throw new NullPointerException("View size cannot be null");
        } else
        {
            _width = width;
            _height = height;
        }
    }

    /**
     * Sets the current view bounding box in terms of NW corner and SE corner.
     * The resulting WMS GetMap query is then one which reflects this bounding box
     * @param rectangle bounding box
     */
    public void setCurrentZoom (ProjectedRect rectangle)
    {
        // A null rectangle, or one without a NW corner, is logged and ignored, and the previous
        // bounds stay in use.
        if ((rectangle == null) || (rectangle.getNWcorner() == null))
        {
            _log.warning("WMSDataLayer zoom set with an empty LatLonArea rectangle box!");
        } 
        else
        {
            _viewRect = rectangle;
         
            // Retrieval failures are only logged, so callers never see them.
            try
            {
                revalidateValueObject();
            }
            catch (RetrieverException e)
            {
                LoggerUtils.logStackTrace(_log, e);
            }
           
        }
    }

  /**
   * Sets the subLayer visibility to be true/false. 
   * @param layerName layer's name
   * @param isOn boolean (true if visible)
   * 
   * @see edu.lorvalix.rap.jade.controller.SubLayersCapable#setSubLayerVisible(String, boolean)
   */    
    public void setSubLayerVisible(String layerName, boolean isOn) 
    {  
        // Any name is accepted. An unadvertised one becomes a new entry that isValidLayer then
        // reports as valid. No sub layer event is fired here.
        if (!isOn) 
        {
            _subLayersVisibilities.put(layerName, false);
        }
        else
        {
            _subLayersVisibilities.put(layerName, true);
        }
     
        try
        {
            revalidateValueObject();
        }
        catch (RetrieverException e)
        {
            LoggerUtils.logStackTrace(_log, e);
        }
    }
    
    /**
     * This method is used to get the initial layers form JAM.
     * it gets a string of all the layers and creates a collection of them
     * @param allLayers
     */
    public void setInitialSubLayers(String allLayers)
    {  
        // Appends to earlier calls' names. StringTokenizer skips empty tokens, so "a,,b" gives a
        // and b. Spaces stay part of the names.
        StringTokenizer layer = new StringTokenizer(allLayers,",");
        while (layer.hasMoreElements()) 
        {   
            _initialSubLayers.add(layer.nextElement().toString());
        }
    }          

     /**
     * Checks whether the layer is a valid sub layer.
     *
     * @param  layer layer's name
     * @return true if it exists.
     *
     * @see edu.lorvalix.rap.jade.controller.SubLayersCapable#isValidLayer(String)
     */
    public boolean isValidLayer(String layer)
    {
        return _subLayersVisibilities.containsKey(layer);
    }
    

    /**
     * Checks whether the layer is visible.
     *
     * @param  layer layer's name
     * @return true if it's visible.
     *
     * @see edu.lorvalix.rap.jade.controller.SubLayersCapable#isVisibleLayer(String)
     */
    public boolean isVisibleLayer(String layer)
    {
        // A name not in the map unboxes null and throws NullPointerException, so check
        // isValidLayer first.
        return  _subLayersVisibilities.get(layer);
    }
    

    
    
    /**
     * Returns value object this layer uses, which is MdvVO for this object.
     * </p>
     * 
     * @return MdvVO
     */
    public MdvVO getMdvVO()
    {
        return (MdvVO) super.getValueObject();
    }
 
    public void resolveXMLObjectRefs(Element element, Map bucket)
    throws Exception
    {
        
     Attribute visSubLayerAttr =
         element.getAttribute(VISIBLE_SUBLAYERS_XML_ATTR);
       
     // Read before the superclass call, because setDataDescFinder reads the initial sub layers
     // when it runs.
     if (visSubLayerAttr != null)
     {
         setInitialSubLayers(visSubLayerAttr.getValue());
     }
     super.resolveXMLObjectRefs(element, bucket);     
    }  
    
    /**
     * Returns the <code>Element</code> representing this instance in
     * XML bucket format.</p>
     * first calls Super.toXML(bucket) and then adds its own stuff
     * by defining an element in the bucket that should describe the object.  
     * after undoing bucketing in JadeXMLUtils.toXML(),
     * this element does replace the appropriate parent object ref element.
     * 
     * @param bucket a <code>Map</code> where every JadeXMLizableIF instance
     *        is bucketed under a String id key (which is unique within the
     *        scope of a JAM document). A Map is used for the bucket instead 
     *        of a JDOM document.  This prevents 'Element belongs to some 
     *        other Document' exceptions.
     * @return an <code>Element</code> describing <code>this</code> in the
     *         bucket
     */
    public Element toXML(Map bucket) 
    {
        Element element = super.toXML(bucket);
        if (null == element) 
        {
            return null;
        }
  
  
        //add the subLayers
        if( null != getVisibleSubLayersString() &&
            getVisibleSubLayersString().trim().length()>0)
        {
            element.setAttribute(VISIBLE_SUBLAYERS_XML_ATTR,
                                  getVisibleSubLayersString());
        }
        super.toXML(bucket); 
    
        // return it
        return element;
    }
    
    public void fireSubLayersVisibilityChangedEvent(DataLayerEvent e)
    {
        // Listeners are called in the order they were added, on the calling thread.
        for (Iterator it = _subLayerListeners.iterator(); it.hasNext();)
        {
            ((SubLayersListener) it.next()).subLayersVisibilityChanged(e);
        }
    }

    public void addSubLayerListener(SubLayersListener subLayerListener)
    {
        // A listener is registered at most once, judged by equals.
        if (!_subLayerListeners.contains(subLayerListener))
        {
            _subLayerListeners.add(subLayerListener);
        }
    }

    /**
     * @param subLayerListener
     * @return true if listener was removed
     */
    public boolean removeSubLayerListener(SubLayersListener subLayerListener)
    {
        return _subLayerListeners.remove(subLayerListener);
    }  
}
