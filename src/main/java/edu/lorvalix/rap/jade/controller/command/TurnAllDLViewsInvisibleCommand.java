/*
 * Hides every layer in each target DLContainerView by calling setVisible(false) on each
 * DataLayerView the container lists. A target is added either through setDLContainerView, which
 * replaces all targets, or during XML loading, which appends one. toXML saves a single container
 * id and refuses to write it when the target count is not exactly one.
 */
package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * TurnAllDLViewsInvisibleCommand sets the visibility of a collection
 * of DataLayerViews to be not visible.
 *
 */
public class TurnAllDLViewsInvisibleCommand extends JadeCommand
{
    private static final Logger _log =
        Logger.getLogger( TurnAllDLViewsInvisibleCommand.class.getName() );

    /**
    * Constructs a TurnAllDLViewsInvisibleCommand object without any
    * targets, yet.
    * @see #addTarget
    */
    public TurnAllDLViewsInvisibleCommand()
    {
        super();
    }

    /**
    * Replaces the targets with the given dlcView.
    * @param dlcView DLCView object
    **/
    public void setDLContainerView( DLContainerView dlcView )
    {
        // A null view is ignored, and the existing targets are kept.
        if ( dlcView != null )
        {
            removeAllTargets();
            addTarget( dlcView );
        }
    }

    /**
    * Sets all Layers in the target DLCViews as invisible.
    ***/
    public void execute()
    {
        // Every target container is processed, not only the first one.
        Iterator dlcViewIter = getTargets().iterator();
        while ( dlcViewIter.hasNext() )
        {
          DLContainerView dlcView = ( DLContainerView ) dlcViewIter.next();
          List dlViews = dlcView.getDataLayerViews();
          Iterator<DataLayerView> dlViewIter = dlViews.iterator( );
          while ( dlViewIter.hasNext() )
          {
              DataLayerView thisView = dlViewIter.next();
              // A failure on one layer is logged and the loop moves on, so the remaining layers
              // are still hidden.
              try
              {
                  thisView.setVisible( false );
              }
              catch ( Throwable t )
              {
                  _log.log( RapLogLevel.DVLPR_WARNING,
                                "Could not setVisible() on the DataLayerView " +
                                  thisView.getId() +
                                " in TurnAllDLViewsInvisibleCommand.execute()." );
                  _log.throwing( getClass().getName(), "execute()", t );
              }
          }
        }
    }

    public void initFromXML( Element element, Map bucket ) throws Exception {
        super.initFromXML( element, bucket );
    }

    @SuppressWarnings("unchecked")
    public void resolveXMLObjectRefs( Element element, Map bucket )
        throws Exception
    {
        super.resolveXMLObjectRefs( element, bucket );

        // The container is found by using the attribute value as a key into the bucket of objects
        // already loaded.
        Attribute dlcViewAttrib =
            JadeXMLUtils.getReqdAttribute( element, "DLContainerView" );
        DLContainerView dlcView =
            (DLContainerView) bucket.get( dlcViewAttrib.getValue() );
        if ( dlcView == null )
        {
            _log.severe( "TurnAllDLViewsInvisibleCommand: " +
                             "resolveXMLObjectRefs received a null " +
                             "DLContainerView parameter." );
            return;
        }
        // This adds to the existing targets instead of replacing them, so resolving twice leaves
        // two targets, and toXML then refuses to save.
        addTarget( dlcView );
    }

    public String toString()
    {
        return "TurnAllDLViewsInvisibleCommand";
    }
    public Element toXML( Map bucket )
    {
        Element ourElement = super.toXML( bucket );

        // With zero or several targets, the element is returned without a DLContainerView
        // attribute.
        if ( getTargets().size() != 1 )
        {
            _log.severe( "TurnAllDLViewsInvisibleCommand: " +
                            "toXML( Map ) does not have one DLCView exactly!" );
            return ourElement;
        }

        DLContainerView dlcView = (DLContainerView) getTargets().get( 0 );
        ourElement.setAttribute( "DLContainerView", dlcView.getId() );

        return ourElement;
    }
}
