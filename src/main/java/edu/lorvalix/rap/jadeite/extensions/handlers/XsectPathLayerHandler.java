/*
 * Builds a map layer that draws the cross-section paths of an XSectController.
 * resolveXMLObjectRefs stores the controller id from the element, and handleElement later uses it.
 * handleElement creates an XSectControllerDataLayer with a unique id, binds it to the controller
 * found in the JAM and marks it non-selectable and 2D. It then adds the layer to the config's
 * container, names its view, gives the view an XSectPathRenderer, and hands the view to the
 * inherited group and visibility handling.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.XSectControllerDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.XSectPathRenderer;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class XsectPathLayerHandler
    extends LayerHandler
    implements JadeiteHandler
{
  private static final String HELP_TEXT =
      "";
  
  //---------------------------------------------------------------------------
  // Class Members
  //---------------------------------------------------------------------------
  
  /** The class logger. */
  public static final Logger _log = Logger.getLogger(XsectPathLayerHandler.class.getName());
  
  /** LOCATION = "location" attribute value. */
  public static final String LOCATION_ATTR = "location";
  
  private static final String COLORSCALE_ATTR = "colorscale";
  
  /**
   * Filled by resolveXMLObjectRefs; it must run before handleElement or the lookup below cannot
   * find the controller.
   */
  private String _xsectControllerId = "";
  
  //---------------------------------------------------------------------------
  // Overridden Methods
  //---------------------------------------------------------------------------
  
  /**
   * Creates a layer that draws the XSection paths of the configured XSectController.
   */
  public void handleElement(final Element element, final JAM jam, final JadeiteConfig config)
      throws HandlerException
  {
    String name = parseName(element);
    
    // Create a DataLayer within the JAM
    XSectControllerDataLayer pathDataLayer = new XSectControllerDataLayer();
    // The id is made unique against the JAM bucket, so two path layers with the same display name
    // do not collide.
    pathDataLayer.setId(TwoPassXMLUtils.generateUniqueId(name + " DataLayer ", "", jam.getBucket()));
    
    Object xsectControllerObj = jam.get(_xsectControllerId);
    // The layer is built before this check, but it is added to the container only afterwards, so a
    // missing controller throws before anything is registered.
    if (!(xsectControllerObj instanceof XSectController))
    {
      throw new HandlerException(getClass().getName() + " could not find a XSectController with id = "
          + _xsectControllerId);
    }
    XSectController xsectController = (XSectController) xsectControllerObj;
    
    // The layer draws whatever paths this controller holds, so it must be the same controller the
    // cross-section image handler uses.
    pathDataLayer.setXSectController(xsectController);
    // Set the display name
    pathDataLayer.setDisplayName(name);
    
    // Jade cannot pickup and measure data for this layer
    pathDataLayer.setSelectable(false);
    
    // Paths are two dimensional
    pathDataLayer.setIs2D(true);
    
    if (config.isXSectEnabled())
    {}
    
    // Add the DataLayer to the DataLayerContainer
    config.getDLContainerView().getDLContainer().addDataLayer(pathDataLayer);
    
    // Get the DataLayerView for the DataLayer
    DataLayerView view = config.getDLContainerView().getDataLayerView(pathDataLayer);
    // The view is fetched from the container after the add, so the layer must be added first; the
    // name is set on both the layer and its view.
    view.setDisplayName(name);
    
    // Set a custom renderer for the DataLayer
    DataLayerRenderer defaultRenderer = view.getDataLayerRenderer();
    // The default renderer is replaced only when it is not already an XSectPathRenderer, so an
    // existing one is kept.
    if (!(defaultRenderer instanceof XSectPathRenderer))
    {
      XSectPathRenderer customRenderer = new edu.lorvalix.rap.jade.view.renderer.XSectPathRenderer();
      view.setDataLayerRenderer(customRenderer);
    }
    
    // Runs after the renderer swap so that group handling sees the final view.
    manageGroups(view, element, jam.getBucket(), config, "MAPS_MENU", "none");
    
    setVisibility(view, element);
    
  } // end handleElement()
  
  public void resolveXMLObjectRefs(final Element rootElement, final Map bucket) throws Exception
  {
    super.resolveXMLObjectRefs(rootElement, bucket);
    
    // xsectControllerId
    Attribute xsectControllerId = JadeXMLUtils.getReqdAttribute(rootElement, "xsectControllerId");
    // The attribute is required; the parent's resolution runs first.
    _xsectControllerId = xsectControllerId.getValue();
  }
  
} // end XsectPathLayerHandler.java
