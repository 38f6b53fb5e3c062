package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * SkewTZoomTool is a ZoomTool which also zooms any added views along with its parent views
 *
 */
public class SkewTZoomTool extends ZoomTool
{
   //
   // STATIC VARIABLES
   //
   
   private static Logger _log = Logger.getLogger(SkewTZoomTool.class.getName());
   

   //
   // MEMBER VARIABLES
   //
   
   /**
    * additional dlContainerViews that are zoomed along with the parent views
    */
   private List _dlcViews = new Vector();
   
   
   //
   // CONSTRUCTOR METHODS
   //
   
   /**
    * constructor for use with 1 parent views.
    * @param parentView the DLContainerView for which this is a tool
    * @param jamId the id of the jam used to run application commands on
    */
   public SkewTZoomTool(DLContainerView parentView, String jamId)
   {
      super(parentView, jamId);
   }
   

   //
   // PUBLIC METHODS
   //
   
   /**
    * add another dlcvView that will zoom along with the parent view,
    * synchronizing its zoom history with the parent's
    */
   public void addDLContainerView(DLContainerView newView)
   {
      // The zoom history is synchronized before the view joins the list, so its previous-zoom
      // steps line up with the parent's. This is skipped if either view has no coordinator.
      ViewSpaceCoordinator parentVSC = getParentView().getViewSpaceCoordinator() ;
      ViewSpaceCoordinator newVSC    = newView.getViewSpaceCoordinator() ;
      if (parentVSC != null  &&  newVSC != null)
         newVSC.synchZoomHistory( parentVSC ) ;
      _dlcViews.add(newView);
   }
   
   public boolean removeDLContainerView(DLContainerView oldView)
   {
      return(_dlcViews.remove(oldView));
   }
   
   
   //
   // PROTECTED METHODS
   //
   
   /**
    * this processes the away the zoom step is executed. It creates a PushZoomCommand
    * with the information from the ZoomingStructure for this tool.
    */
   protected void createAndExecPushZoomCommand()
   {
      // The added views are pushed inside this loop, so with two parent views each added view gets
      // two pushes per zoom step.
      for (int i = 0; i < getParentViews().length; i++)
      {
      // create the zoom command using zoom rectangle points
         PushZoomCommand2 command = new PushZoomCommand2(
               getParentViews()[i], new Point2D.Double(
                     getZoomingStruct().getZoomRect().getX(), 
                     getZoomingStruct().getZoomRect().getY()), 
                     getZoomingStruct().getZoomRect().getWidth(), 
                     getZoomingStruct().getZoomRect().getHeight());
                     
                  // send command through jam to execute:
                  try 
                  { 
                     // A failure for this parent is only logged; the added views still get their
                     // commands.
                     JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(new HourGlassCommand(command)); 
                  }
                  catch(Exception ex) 
                  { 
                     _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                     _log.throwing(ZoomTool.class.getName(), 
                                   "createAndExecPushZoomCommand", ex);
                  }
                  
                  PushZoomCommand2 windStaffZoomCommand = null;
                  Iterator iter = _dlcViews.iterator();
                  while(iter.hasNext())
                  {
                     DLContainerView view = (DLContainerView)iter.next();
                     // Added views keep their full width: x is fixed at 0 and the width is the
                     // view's own pixel width, so only y and height follow the zoom rectangle. A
                     // zoom rect of (40, 100, 200, 50) on a 300-wide added view gives (0, 100,
                     // 300, 50).
                     double newWidth = view.getWidth();
                windStaffZoomCommand = new PushZoomCommand2(
                   view, new Point2D.Double(0,
                         getZoomingStruct().getZoomRect().getY()),
                         newWidth, 
                         getZoomingStruct().getZoomRect().getHeight());
                     
                     
                     try 
                     { 
                  if ( windStaffZoomCommand != null)
                  {
                     JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
                           new HourGlassCommand(windStaffZoomCommand)); 
                  }
                     }
                     catch(Exception ex) 
                     { 
                        _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                        _log.throwing(ZoomTool.class.getName(), 
                                      "createAndExecPushZoomCommand", ex);
                     }
                  }
                     
      }
   }

}
