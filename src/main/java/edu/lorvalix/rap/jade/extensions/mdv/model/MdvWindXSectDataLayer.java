/*
 * A cross-section layer that stores no wind field names of its own. Every wind getter and setter
 * delegates to the parent layer through getParentWindDataLayer, so a MdvWindDataLayer parent must
 * be set before any of them is called. setParentDataLayer rejects parents of other types, and
 * getParentWindDataLayer logs them and returns null. copy builds a new layer through the private
 * copy constructor.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.logging.Logger;

/**
 * A cross section layer of an MdvWindDataLayer; the wind field names
 * are those of the parent layer.
 *
 */
public class MdvWindXSectDataLayer extends MdvXSectDataLayer implements Copyable
{
  
  private static final Logger _log = Logger.getLogger(MdvWindXSectDataLayer.class.getName());
  
  private static final String DEFAULT_DISPLAYNAME_EXTENSION = " Cross Section"; 

  /**
   * No arg constructor for reflection
   */
  public MdvWindXSectDataLayer() {
  }
  
  /**
   * @param layer parent data layer
   */
  public MdvWindXSectDataLayer(DataLayer layer ) 
  {
    super(layer);
  }
    
  /**
   * used by self.copy().
   * @param layer
   * @param settings
   * @throws Exception
   */
  private MdvWindXSectDataLayer(MdvWindXSectDataLayer layer, CopySettings settings) throws Exception
  {
    super(layer, settings);
  }
  
  /**
   * Deep copies this, all the way down to subcomponents
   * 
   * @return deep copied Object of type: <code> this.getClass() </code>
   */
  public Object copy(CopySettings settings) throws TransferException
  {
    MdvWindXSectDataLayer copy = null;
    try
    {
        copy = new MdvWindXSectDataLayer(this, settings);
        // When the settings mark "key_GenerateJamId" true, the copy and this layer's JAM id are
        // passed to JadeXMLUtils.initInBucket. Without such settings, including null settings,
        // that step is skipped.
        if ((null != settings)
                && (settings.isValueTrue("key_GenerateJamId")))
        {
            JadeXMLUtils.initInBucket(copy, getJAMId());
        }
    }
    catch (Exception e)
    {
        // Any failure, whether in the copy constructor or in initInBucket, is reported as a
        // TransferException whose message carries this layer's id and the cause's text.
        throw new TransferException("MdvWindXSectDataLayer " + getId()
                + " could not be copied: " + e);            
    }    
    return copy;
  }
  
  public void setParentDataLayer(DataLayer layer)
  {
      super.setParentDataLayer(layer);
      
      // A null parent passes the check. Any non-null parent that is not a MdvWindDataLayer throws
      // IllegalArgumentException.
      if (layer != null
          && !(layer instanceof MdvWindDataLayer)
      )
      {
          throw new IllegalArgumentException(
              "Cannot MdvWindXSectDataLayer.setParentDataLayer() with a "
              + layer.getClass().getName() 
              + " when expecting a MdvWindDataLayer. "
          );
      }
  }

  public MdvWindDataLayer getParentWindDataLayer()
  {
      
      // A parent of the wrong type is logged as severe and answered with null instead of an
      // exception. A missing parent also yields null, through the cast of null.
      if (getParentDataLayer() != null
          && !(getParentDataLayer() instanceof MdvWindDataLayer)
      )
      {
          _log.severe(
              "In MdvWindXSectDataLayer.getParentWindDataLayer(), "
              + "the parent layer is a " 
              + getParentDataLayer().getClass().getName()
              + " instead of a MdvWindDataLayer as expected.  Hence, "
              + "dunno what to do and returning null."
          );
          return null;
      }
      return (MdvWindDataLayer)getParentDataLayer();      
  }
  
  /**
   * Each delegate calls the returned layer directly, so without a MdvWindDataLayer parent it
   * throws NullPointerException.
   */
  public String getWindDirMdvFieldName()
  {
      return getParentWindDataLayer().getWindDirMdvFieldName();
  }

  public String getWindSpeedMdvFieldName()
  {
      return getParentWindDataLayer().getWindSpeedMdvFieldName();
  }
  
  /**
   * This changes the parent's own field, and the parent's setter ignores null, so passing null
   * leaves the name unchanged.
   */
  public void setWindDirMdvFieldName(String name)
  {
      getParentWindDataLayer().setWindDirMdvFieldName(name);
  }
  
  public void setWindSpeedMdvFieldName(String name)
  {
      getParentWindDataLayer().setWindSpeedMdvFieldName(name);
  }
  
  /**
   * True when the parent has either the U or the V component name set.
   */
  public boolean useUAndVComponentInsteadOfSpeedAndDir()
  {
      return getParentWindDataLayer().useUAndVComponentInsteadOfSpeedAndDir();
  }
  
  public String getUComponentMdvFieldName()
  {
      return getParentWindDataLayer().getUComponentMdvFieldName();
  }

  public String getVComponentMdvFieldName()
  {
      return getParentWindDataLayer().getVComponentMdvFieldName();
  }
      
}
