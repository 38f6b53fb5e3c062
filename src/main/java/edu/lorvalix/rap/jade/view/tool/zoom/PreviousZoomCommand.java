/*
 * Command that calls previousZoom on each DLContainerView in its target list when executed;
 * targets are added through the constructor or addDLContainerViewTarget and removed with
 * removeDLContainerViewTarget.
 */
package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;

import java.util.Iterator;
import java.util.logging.Logger;

public class
PreviousZoomCommand 
    extends JadeCommand
{
    private static final Logger _log
        = Logger.getLogger(
            PreviousZoomCommand.class.getName() );


    public
    PreviousZoomCommand(
        DLContainerView     dlcview )
    {
        // Null is logged at severe level and not added, leaving an empty target list on which
        // execute is a no-op.
        if ( dlcview == null ) {
        	_log.severe(
                "PreviousZoomCommand( DLContainerView ) constructor " +
                "received a null DLContainerView parameter.");
        } else {
        	addTarget(dlcview);
        }
    }


  
    public
    PreviousZoomCommand()
    {
        // nothing
    }


    public void
    addDLContainerViewTarget(
        DLContainerView     dlcview )
    {
        super.addTarget(
            dlcview );
    }

  
    public void
    execute()
    {
        DLContainerView  dlcview;
        
        Iterator dlcviewIter = getTargets().iterator();
      
        while( dlcviewIter.hasNext() ) {  
            dlcview = (DLContainerView)dlcviewIter.next();  
            dlcview.previousZoom();
        }
    }
  

    public boolean
    removeDLContainerViewTarget(
        DLContainerView   view )
    {
        // Returns whatever the inherited removeTarget reports for the given view.
        return super.removeTarget(
            view );
    }

}
