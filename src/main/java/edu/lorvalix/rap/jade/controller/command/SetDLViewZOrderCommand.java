/*
 * Reorders the layers inside one DLContainerView. Callers, or XML loading, fill a map from
 * DataLayerView id to target position; execute then looks up each id in the container and moves
 * that layer to its stored index. The container is held as the command's only target, and
 * setDLContainerView replaces any earlier one. XML support works in two passes: the container and
 * the per-layer positions are restored in resolveXMLObjectRefs, and toXML writes them back as one
 * container attribute plus one DLViewZOrder child per layer that can still be found.
 */
package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class SetDLViewZOrderCommand extends JadeCommand {

  private static final Logger _log =
      Logger.getLogger( SetDLViewZOrderCommand.class.getName() );
  private static final String DLVIEW_ZORDER_ELEMENT = "DLViewZOrder";
  private static final String DLVIEW_ID_ATTR = "dlViewId";
  private static final String DLVIEW_ZORDER_ATTR = "zOrder";

  /**
   * Keyed by DataLayerView id. Adding the same id again overwrites its index, so the last index
   * given for an id wins.
   */
  private Map<String, Integer> _idToIndexMap = new HashMap<String, Integer>();

  public SetDLViewZOrderCommand() {
    super();
  }

  /**
   * The container is always the first target; null means none has been set yet, and execute then
   * does nothing.
   */
  public DLContainerView getDLContainerView() {
    if ( getTargets().size() == 0 ) {
      return null;
    }
    return ( DLContainerView ) getTargets().get( 0 );
  }

  /**
   * A null view is ignored and keeps the current target; any other view clears all targets first,
   * so the command holds at most one container.
   */
  public void setDLContainerView( DLContainerView dlcView ) {
    if ( dlcView != null ) {
      removeAllTargets();
      addTarget( dlcView );
    }
  }

  /**
   * Null or empty ids are dropped without notice, so they never reach execute or toXML.
   */
  public void addDLViewZOrderIndex( String dlViewId, int index ) {
    if ( dlViewId == null || dlViewId.equals( "" ) ) {
      return;
    }
    _idToIndexMap.put( dlViewId, new Integer( index ) );
  }

  public boolean removeDLViewZOrderIndex( String dlViewId ) {
    if ( dlViewId == null || dlViewId.equals( "" ) ) {
      return false;
    }
    // Returns true only if the id actually had a stored index.
    return _idToIndexMap.remove( dlViewId ) != null;
  }

  public void clearDLViewZOrderIndices() {
    _idToIndexMap.clear();
  }

  public void execute() {

    DLContainerView dlcView = getDLContainerView();
    if ( dlcView == null ) {
      return;
    }

    // HashMap iteration order is not defined, so the order in which layers are moved is not
    // defined either. For example, {"a"->0, "b"->2} moves "a" to 0 and "b" to 2 in whichever order
    // the map yields them.
    Set<Map.Entry<String, Integer>> entries =
        _idToIndexMap.entrySet();
    Iterator<Map.Entry<String, Integer>> entriesIter =
        entries.iterator();
    while ( entriesIter.hasNext() ) {
      Map.Entry<String, Integer> entry = entriesIter.next();
      DataLayerView dlView =
          getDLContainerView().getDataLayerView( entry.getKey() );
      // Ids with no matching layer in the container are skipped without logging.
      if ( dlView == null ) {
        continue;
      }
      getDLContainerView().moveDataLayerView( entry.getValue().intValue(),
          dlView );
    }
  }

  public void initFromXML( Element element, Map bucket ) throws Exception {
    super.initFromXML( element, bucket );
  }

  @SuppressWarnings("unchecked")
  public void resolveXMLObjectRefs( Element element, Map bucket )
      throws Exception {

    super.resolveXMLObjectRefs( element, bucket );

    // The attribute value is used as the key into the bucket of objects already created during
    // loading.
    Attribute dlcViewAttrib =
        JadeXMLUtils.getReqdAttribute( element, "DLContainerView" );
    DLContainerView dlcView =
        ( DLContainerView ) bucket.get( dlcViewAttrib.getValue() );
    if ( dlcView == null ) {
      _log.log( RapLogLevel.SEVERE,
          "SetDLViewZOrderCommand: resolveXMLObjectRefs() received a "
              + "null DLContainerView element/attribute." );
      // Returning here leaves the command without a target and without any z-order entries.
      return;
    }
    setDLContainerView( dlcView );

    List<Element> zorderElems = element.getChildren( DLVIEW_ZORDER_ELEMENT );
    Iterator<Element> zorderElemIter = zorderElems.iterator();
    while ( zorderElemIter.hasNext() ) {
      Element zorderElem = zorderElemIter.next();
      // A child is used only if both dlViewId and zOrder are present and non-empty; any other
      // child is logged and skipped.
      if ( zorderElem.getAttribute( DLVIEW_ID_ATTR ) == null
          || zorderElem.getAttribute( DLVIEW_ID_ATTR ).getValue().equals( "" ) ||
          zorderElem.getAttribute( DLVIEW_ZORDER_ATTR ) == null
          || zorderElem.getAttribute( DLVIEW_ZORDER_ATTR ).getValue().equals( "" ) ) {
        _log.log( RapLogLevel.WARNING,
            "SetDLViewZOrderCommand: resolveXMLObjRefs received a "
                + DLVIEW_ZORDER_ELEMENT + " element with either a null/empty "
                + DLVIEW_ID_ATTR +
                " or a null/empty " + DLVIEW_ZORDER_ATTR +
                " attribute.  Ignoring...." );
        continue;
      }
      // JDOM's getIntValue throws DataConversionException for non-integer text, and that exception
      // aborts the rest of this method.
      addDLViewZOrderIndex( zorderElem.getAttribute( DLVIEW_ID_ATTR ).getValue(),
          zorderElem.getAttribute( DLVIEW_ZORDER_ATTR ).getIntValue() );
    }
  }

  public String toString() {

    return "SetDLViewZOrderCommand";
  }

  public Element toXML( Map bucket ) {

    Element ourElement = super.toXML( bucket );

    // The element is returned without a DLContainerView attribute or any children when there is
    // not exactly one target.
    if ( getTargets().size() != 1 ) {
      _log.log( RapLogLevel.SEVERE,
          "SetDLViewZOrderCommand: toXML( Map ) does not have one DLCView " +
              "exactly!" );
      return ourElement;
    }

    DLContainerView dlcView = ( DLContainerView ) getTargets().get( 0 );
    ourElement.setAttribute( "DLContainerView",
        dlcView.getId() );

    Set<Map.Entry<String, Integer>> entries =
        _idToIndexMap.entrySet();
    Iterator<Map.Entry<String, Integer>> entriesIter =
        entries.iterator();
    while ( entriesIter.hasNext() ) {
      Map.Entry<String, Integer> entry = entriesIter.next();
      DataLayerView dlView =
          getDLContainerView().getDataLayerView( entry.getKey() );
      // Entries whose layer is no longer in the container are left out, so a save and reload drops
      // them.
      if ( dlView == null ) {
        continue;
      }
      Element zorderElem = new Element( DLVIEW_ZORDER_ELEMENT );
      zorderElem.setAttribute( DLVIEW_ID_ATTR, dlView.getId() );
      // The index is written as decimal text so that getIntValue can read it back on load.
      zorderElem.setAttribute( DLVIEW_ZORDER_ATTR, "" + entry.getValue().intValue() );
      ourElement.addContent( zorderElem );
    }

    return ( ourElement );
  }

}
