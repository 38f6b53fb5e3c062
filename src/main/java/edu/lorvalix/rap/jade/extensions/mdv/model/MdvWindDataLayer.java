package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An MdvDataLayer specilization for wind data, given either as speed and
 * direction fields or as U and V component fields.
 *
 */
public class MdvWindDataLayer extends MdvDataLayer implements Copyable
{
  private static final Logger _log = Logger.getLogger(MdvWindDataLayer.class.getName());

  /** xml element name  */ 
  public static final String MDV_WINDATALAYER_ELEMENT = "MdvWindDataLayer";

  /** xml attribute  */ 
  public static final String SPEED_MDV_FIELDNAME_ATTRIBUTE = "windSpeedMdvFieldName";

  /** xml attribute  */ 
  public static final String DIR_MDV_FIELDNAME_ATTRIBUTE = "windDirMdvFieldName";

  /** xml attribute -- used instead of speed and direction */ 
  public static final String U_COMPONENT_MDV_FIELDNAME_ATTRIBUTE = "uComponentMdvFieldName";

  /** xml attribute -- used instead of speed and direction */ 
  public static final String V_COMPONENT_MDV_FIELDNAME_ATTRIBUTE = "vComponentMdvFieldName";

  public static final int WIND_BARB_SPACING_MIN = 1;
  public static final int WIND_BARB_SPACING_MAX = 20;

  /**
   * Defaults used when the JAM gives no speed or direction names.
   */
  private String _speedMdvFieldName = "WIND";
  private String _wdirMdvFieldName = "WDIR";

  // Either both are set, or both are null.  Can't have one and not the other.
  private String _uComponentMdvFieldName = null;

  // Either both are set, or both are null.  Can't have one and not the other.
  private String _vComponentMdvFieldName = null;

  /**
   * No arg constructor for reflection
   */
  public MdvWindDataLayer() {
  }
  
  /**
   * @param finder
   * @param retriever
   * @throws RetrieverException, NullPointerException
   */
  public MdvWindDataLayer(MdvDataDescFinder finder, MdvRetriever retriever ) 
      throws RetrieverException, NullPointerException, InvalidFinderException, InvalidRetrieverException
  {
    super(finder, retriever);
  }
  
  /**
   * used by self.copy().
   * @param layer
   * @param settings
   * @throws Exception
   */
  private MdvWindDataLayer(MdvWindDataLayer layer, CopySettings settings) throws Exception
  {
    super(layer, settings);
    setWindSpeedMdvFieldName(layer.getWindSpeedMdvFieldName());
    setWindDirMdvFieldName(layer.getWindDirMdvFieldName());
    setUCommponentMdvFieldName(layer.getUComponentMdvFieldName());
    setVComponentMdvFieldName(layer.getVComponentMdvFieldName());
  }
  
  /**
   * Deep copies this, all the way down to subcomponents
   * 
   * @return deep copied Object of type: <code> this.getClass() </code>
   */
  public Object copy(CopySettings settings) throws TransferException
  {
    MdvWindDataLayer copy = null;
    try
    {
        copy = new MdvWindDataLayer(this, settings);
        if ((null != settings)
                && (settings.isValueTrue("key_GenerateJamId")))
        {
            JadeXMLUtils.initInBucket(copy, getJAMId());
        }
    }
    catch (Exception e)
    {
        throw new TransferException("MdvWindDataLayer " + getId()
                + " could not be copied: " + e);            
    }    
    return copy;
  }

  /**
   * True when either component name is set. resolveXMLObjectRefs sets both together, but the
   * public setters can set one alone.
   */
  public boolean useUAndVComponentInsteadOfSpeedAndDir()
  {
    return _uComponentMdvFieldName != null 
        || _vComponentMdvFieldName !=null;     
  }
  
  public String getWindDirMdvFieldName()
  {
      return _wdirMdvFieldName;
  }

  public String getWindSpeedMdvFieldName()
  {
      return _speedMdvFieldName;
  }
  
  public String getUComponentMdvFieldName()
  {
      return _uComponentMdvFieldName;
  }

  public String getVComponentMdvFieldName()
  {
      return _vComponentMdvFieldName;
  }
  
  /**
   * Called by JadeXMLUtils.createObject(Element element, Map bucket) immediately 
   * after creating this object.
   * Set any subcomponent from the bucket of objects created by JadeXMLUtils.
   * If an id ref is expected, the method dereferences it and sets it here.
   * Also associates the retriever with a VOPostProcessor that normalizes
   * values of the wind direction field.
   * 
   * @param element JDOM element representing this instance
   * @param bucket a <code>Map</code> of JadeXMLizableIF instances keyed by their
   * java generated id.
   * @throws Exception
   */
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
  {
      super.resolveXMLObjectRefs(element, bucket);
      
      Attribute speedMdvFieldNameAttr =
          element.getAttribute(SPEED_MDV_FIELDNAME_ATTRIBUTE);
      Attribute wdirMdvFieldNameAttr =
          element.getAttribute(DIR_MDV_FIELDNAME_ATTRIBUTE);
  
      Attribute uCompMdvFieldNameAttr =
          element.getAttribute(U_COMPONENT_MDV_FIELDNAME_ATTRIBUTE); 
      Attribute vCompMdvFieldNameAttr =
          element.getAttribute(V_COMPONENT_MDV_FIELDNAME_ATTRIBUTE); 
      
      // The two naming schemes exclude each other. Any speed or direction attribute together with
      // any U or V attribute is rejected, and within a scheme both names must be present. With
      // none of the four, the current names are kept.
      boolean speedOrDirSet =
          speedMdvFieldNameAttr != null
          || wdirMdvFieldNameAttr != null;
      boolean uOrVSet=
          uCompMdvFieldNameAttr != null
          || vCompMdvFieldNameAttr != null;
      
      if (speedOrDirSet && uOrVSet)
      {
          throw new InvalidXMLException(getId()
              + ": Either " + U_COMPONENT_MDV_FIELDNAME_ATTRIBUTE + " and " + V_COMPONENT_MDV_FIELDNAME_ATTRIBUTE 
              + " must be set, OR " + SPEED_MDV_FIELDNAME_ATTRIBUTE + " and " + DIR_MDV_FIELDNAME_ATTRIBUTE
              + ". The two groups cannot both be used"
          );          
      }    
      
      if (speedOrDirSet)
      {
          if (null == speedMdvFieldNameAttr || null == wdirMdvFieldNameAttr)
          {
              throw new InvalidXMLException(getId()
                  + ": Both " + SPEED_MDV_FIELDNAME_ATTRIBUTE + " and " + DIR_MDV_FIELDNAME_ATTRIBUTE
                  + " must be set if either is set"
              );
          }
          setWindSpeedMdvFieldName(speedMdvFieldNameAttr.getValue());
          setWindDirMdvFieldName(wdirMdvFieldNameAttr.getValue());
      }  
      else if (uOrVSet)
      {
          if (null == uCompMdvFieldNameAttr || null == vCompMdvFieldNameAttr)
          {
              throw new InvalidXMLException(getId()
                  + ": Both " + U_COMPONENT_MDV_FIELDNAME_ATTRIBUTE + " and " + V_COMPONENT_MDV_FIELDNAME_ATTRIBUTE 
                  + " must be set if either is set"
              );
          }
          setUCommponentMdvFieldName(uCompMdvFieldNameAttr.getValue());
          setVComponentMdvFieldName(vCompMdvFieldNameAttr.getValue());
      }    
      
      // Built after the names are resolved, so it normalizes the chosen direction field. In U and
      // V mode this is still the direction name, "WDIR" by default. It is attached only if a
      // retriever is already set.
      if (getRetriever() != null)
      {
          getRetriever().setVOPostProcessor(new MdvWindVOPostProcessor(getWindDirMdvFieldName()));
      }
  }  
  
  
  /**
   * Returns the <code>Element</code> representing this instance in
   * XML bucket format.</p>
   * first calls Super.toXML(bucket) and then adds its own stuff
   * by defining an element in the bucket that should describe the object.    
   * after undoing bucketing in JadeXMLUtils.toXML(),
   * this element does replace the appropriate parent object ref element. 
   * @param bucket a <code>Map</code> of JadeXMLizableIF instances keyed by 
   * their java generated id.
   * @return an <code>Element</code> describing <code>this</code> in the
   *      bucket
   */
  public Element toXML(Map bucket) 
  {
      Element element = super.toXML(bucket);
      if (null == element) 
      {
          return null;
      }
             
      // Writes one naming scheme only, so the saved element passes the exclusivity check when it
      // is read back.
      boolean uOrVUsed =
          _uComponentMdvFieldName != null 
          && _vComponentMdvFieldName !=null;     
      
      if (uOrVUsed)
      {
          element.setAttribute(U_COMPONENT_MDV_FIELDNAME_ATTRIBUTE,
              getUComponentMdvFieldName()
          );
          element.setAttribute(V_COMPONENT_MDV_FIELDNAME_ATTRIBUTE,
              getVComponentMdvFieldName()
          );
      } else
      {
          element.setAttribute(SPEED_MDV_FIELDNAME_ATTRIBUTE,
              getWindSpeedMdvFieldName()
          );
          element.setAttribute(DIR_MDV_FIELDNAME_ATTRIBUTE,
              getWindDirMdvFieldName()
          );
      }
      
      // return it
      return element;
  }

  
  public void setWindDirMdvFieldName(String name)
  {
      // A null name is ignored, so the speed and direction names are never null.
      if (name != null)
      {
          _wdirMdvFieldName = name;
      }
  }
  
  public void setWindSpeedMdvFieldName(String name)
  {
      if (name != null)
      {
          _speedMdvFieldName = name;
      }
  }

  /**
   * The U and V fields are written to JAM instead of speed and
   * direction when both *CompMdvFields are set.
   * @param name
   */
  public void setUCommponentMdvFieldName(String name)
  {
      // Null is accepted and clears the name. Clearing both returns the layer to speed and
      // direction mode.
      _uComponentMdvFieldName = name;
  }

  /**
   * The U and V fields are written to JAM instead of speed and
   * direction when both *CompMdvFields are set.
   * @param name
   */
  public void setVComponentMdvFieldName(String name)
  {
      _vComponentMdvFieldName = name;
  }
}
