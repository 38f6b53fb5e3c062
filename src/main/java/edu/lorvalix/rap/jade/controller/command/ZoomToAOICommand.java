/*
 * Zooms a DLContainerView so that it fits the world polygon of an AreaOfInterest. The view is kept
 * as the command's only target, and the area is a field. execute runs only when both are present.
 * During XML loading the view is looked up by its id in the bucket, and the area is resolved
 * through JadeXMLUtils. toXML writes the view id as an attribute and embeds the area's own XML as
 * a child element.
 */
package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * ZoomToAOICommand tells a DLContainerView to zoom/fit the given AOI.
 */

public class ZoomToAOICommand extends JadeCommand {

  private static final Logger _log =
      Logger.getLogger( ZoomToAOICommand.class.getName() );
  private AreaOfInterest _aoi = null;

  public ZoomToAOICommand() {
    super();
  }

  public DLContainerView getDLContainerView() {
    if ( getTargets().size() == 0 ) {
      return null;
    }
    return ( DLContainerView ) getTargets().get( 0 );
  }

  /**
   * A null view is ignored; any other view replaces all existing targets, so there is at most one
   * view.
   */
  public void setDLContainerView( DLContainerView dlcView ) {
    if ( dlcView != null ) {
      removeAllTargets();
      addTarget( dlcView );
    }
  }

  public AreaOfInterest getAOI() {
    return _aoi;
  }

  /**
   * A null argument is ignored, so once an area has been set it cannot be cleared.
   */
  public void setAOI( AreaOfInterest aoi ) {
    if ( aoi != null ) {
      _aoi = aoi;
    }
  }

  public void execute() {
    DLContainerView dlcView = getDLContainerView();
    // If either the view or the area is missing, execute does nothing.
    if ( dlcView == null || _aoi == null ) {
      return;
    }
    dlcView.zoomToWorldPoly( _aoi.getWorldPolygon() );
  }

  public void initFromXML( Element element, Map bucket ) throws Exception {
    super.initFromXML( element, bucket );
  }

  @SuppressWarnings("unchecked")
  public void resolveXMLObjectRefs( Element element, Map bucket )
      throws Exception {

    super.resolveXMLObjectRefs( element, bucket );

    Attribute dlcViewAttrib =
        JadeXMLUtils.getReqdAttribute( element, "DLContainerView" );
    DLContainerView dlcView =
        ( DLContainerView ) bucket.get( dlcViewAttrib.getValue() );
    if ( dlcView == null ) {
      _log.log( RapLogLevel.SEVERE,
          "ZoomToAOICommand: resolveXMLObjectRefs() received a "
              + "null DLContainerView element/attribute." );
      // Returning here also skips the area lookup, so the command is left without a view and
      // without an area.
      return;
    }
    setDLContainerView( dlcView );

    // The area is resolved only after the view has been found and set.
    AreaOfInterest aoi = ( AreaOfInterest ) JadeXMLUtils.resolveReferencedObject(
        element, "AreaOfInterest", bucket );
    if ( aoi == null ) {
      _log.log( RapLogLevel.SEVERE,
          "ZoomToAOICommand: resolveXMLObjectRefs() received a "
              + "null AreaOfInterest element/attribute." );
      return;
    }
    setAOI( aoi );
  }

  public String toString() {
    return "ZoomToAOICommand";
  }

  public Element toXML( Map bucket ) {

    Element ourElement = super.toXML( bucket );

    // When there is not exactly one target, the element is returned without the view attribute or
    // the area child.
    if ( getTargets().size() != 1 ) {
      _log.severe( "ZoomToAOICommand: toXML( Map ) does not have one DLCView " +
          "exactly!" );
      return ourElement;
    }

    DLContainerView dlcView = ( DLContainerView ) getTargets().get( 0 );
    ourElement.setAttribute( "DLContainerView", dlcView.getId() );
    // The area is written as a nested element, not as an id, so its full content is stored with
    // the command.
    if ( _aoi != null ) {
      ourElement.addContent( _aoi.toXML( bucket ) );
    }

    return ( ourElement );
  }
}
