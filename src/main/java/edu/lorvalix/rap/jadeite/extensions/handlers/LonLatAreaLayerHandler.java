/*
 * Builds a 2D LonLatArea data layer for each Layer element routed to this handler. initFromXML
 * must run first: it resolves the view referenced by the DLContainerView attribute into _dlcView.
 * handleElement then uses _dlcView to add the layer, share the view-space coordinator and fetch
 * the matching view. The inherited LayerHandler helpers read the name, menu name, group membership
 * and visibility from the element.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.model.latlon.LonLatAreaDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.latlon.LonLatAreaRenderer;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Handles the specific XML expressed for LonLatArea layers defined in the XML elements.
 */
public class LonLatAreaLayerHandler extends LayerHandler implements JadeiteHandler
{
  
  // finals
  private static final String HELP_TEXT = "";
  public static final Logger _log = Logger.getLogger(LonLatAreaLayerHandler.class.getName());
  public static final String DL_CONTAINER_VIEW_ATTR = "DLContainerView";

  protected  DLContainerView _dlcView;
  


  public String getHelpText() {
    return HELP_TEXT;
  }


  public void handleElement(Element element, JAM jam, JadeiteConfig config) throws HandlerException
  {
      String name = parseName(element);

      LonLatAreaDataLayer lonLatAreaDataLayer = new LonLatAreaDataLayer();
      // The id is built from the display name and checked against the bucket, so the display name
      // is kept separate from the identifier.
      String lonLatAreaDataLayerId = TwoPassXMLUtils.generateUniqueId(name + " DataLayer ", "", jam.getBucket());
      lonLatAreaDataLayer.setId(lonLatAreaDataLayerId);
      lonLatAreaDataLayer.setDisplayName(name);
      lonLatAreaDataLayer.setIs2D(true);

      // Sharing the container view's coordinator places this layer in the same view space as the
      // other layers.
      lonLatAreaDataLayer.setViewSpaceCoordinator(_dlcView.getViewSpaceCoordinator());

      // The layer must be in the container before the next call, because its view is looked up by
      // the layer.
      _dlcView.getDLContainer().addDataLayer(lonLatAreaDataLayer);
      DataLayerView view = _dlcView.getDataLayerView(lonLatAreaDataLayer);
      view.setDisplayName(name);
      
      String menu_name = parseMenuName(element);
      if (menu_name != null)
        view.setMenuName(menu_name);
      
      DataLayerRenderer defaultRenderer = view.getDataLayerRenderer();
      // The renderer is replaced only when the view did not already get a LonLatAreaRenderer by
      // default.
      if (!(defaultRenderer instanceof LonLatAreaRenderer))
      {
        LonLatAreaRenderer customRenderer = new LonLatAreaRenderer();
        view.setDataLayerRenderer(customRenderer);
      }
      
      // With "none" as both defaults, an element without menuGroup is passed to the config's
      // default-menu-group call with "none" and made selectable. An element without
      // visibilityGroups is passed to the default-visibility-group call with "none".
      manageGroups(view, element, jam.getBucket(), config, "none", "none");
      // Throws HandlerException if the vis attribute is missing, after the layer has already been
      // added and grouped.
      setVisibility(view, element);        
  }

  
  /**
   * Resolves the DLContainerView this handler adds its layers to.
   *
   * @param element the XML element to process
   * @param bucket the bucket
   */
  public void initFromXML(Element element, Map bucket ) throws Exception
  {
    super.initFromXML(element, bucket);

    // get the DLContainerView and store it
    try
    {
      // An InvalidXMLException here is rethrown as a HandlerException that prints the whole
      // element. A null result leaves _dlcView as it was.
      DLContainerView dlContainerView = (DLContainerView)ReferencedObjectUtils.resolveReferencedObject( element, DL_CONTAINER_VIEW_ATTR, bucket );
      if ( null != dlContainerView )
        _dlcView = dlContainerView;
    }
    catch(InvalidXMLException ixe)
    {
      // required, throw handler exception
      throw new HandlerException("DLContainerView attribute required for element: \n\n"+
                                 new XMLOutputter().outputString(element));
    }    
  }
}
