package edu.lorvalix.rap.jade.view.tool.lonlat;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * LonLatTool will not display a JTextFrame that will show a cursor's x/y
 * coordinates in Lon/Lat given screen X/Y positions, it will just print out
 *  to stdout the X,Y at the time of the mouse click on the view.
 */
public class LonLatTool extends MouseToolImpl
{
   
    // Static Utilities.

       // Logging System Access.
    private static final Logger _log = Logger.getLogger(LonLatTool.class.getName());

    private static final String LONLAT_TOOL = "Lon/Lat Inspector";

    private String _jamID;

       // Constructors.

      /**
       * @param parentView The DLContainerView this tool works on.
       */
    public LonLatTool
   (DLContainerView parentView, String jamId)
    {  super(parentView, jamId);
    }


    // Virtual Functions (not declared final and often overriden by sub-classes).

      /**
       * Ignores a mouse move event.
       * @param e The MouseEvent instance that describes the user's action.
       */
    public void mouseMoved(MouseEvent e)
    {      
    }

      /**
       * Ignores a mouse press event.
       * @param e The MouseEvent instance that describes the user's action.
       */
    public void mousePressed(MouseEvent e)
    {
    }

      /**
       * Ignores a mouse release event.
       * @param e The MouseEvent instance that describes the user's action.
       */
    public void mouseReleased(MouseEvent e)
    {    
    }

      /**
       * Ignores a mouse entered event.
       * @param e The MouseEvent instance that describes the user's action.
       */
    public void mouseEntered(MouseEvent e)
    {
    }

      /**
       * Ignores a mouse exited event.
       * @param e The MouseEvent instance that describes the user's action.
       */
    public void mouseExited(MouseEvent e)
    {
    }

      /**
       * Forwards a mouse drag event to mouseMoved.
       * @param e The MouseEvent instance that describes the user's action.
       */
    public void mouseDragged(MouseEvent e)
    {
    	// mouseMoved is empty in this class, so drags have no effect.
    	this.mouseMoved(e);
    }

      /**
       * Prints the clicked location in Lon/Lat to stdout.
       * @param e The MouseEvent instance that describes the user's action.
       */
    public void mouseClicked(MouseEvent e)
    {
       if ((null != e) && (this.isActive()))
    {
       // This assumes the event comes from a DLContainerView; any other source throws
       // ClassCastException.
       DLContainerView source = (DLContainerView)e.getSource();
             
       
       // Grab the xform object we'll use for the conversion.
       ViewSpaceCoordinator vsc = source.getViewSpaceCoordinator();
       // If there is no coordinator, or no xform below, the click prints nothing.
       if ( vsc == null) return;
       Point2D.Double lonLatPoint = null;
  
       // Grab the XFormFactory instance.
       XformFactory xfmFctory = XformFactory.getInstance();
       // This is the same SCREEN to WORLD span that LocatorTool uses, built on each click.
       Xform xformToUse = xfmFctory.createXform(vsc, new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
       if ( xformToUse == null) return;

       // Do xform.
       lonLatPoint =  xformToUse.xform(new Point2D.Double( e.getX(), e.getY()), new Point2D.Double());
       // These are raw doubles, X then Y, with no precision setting, for example "-105.27,
       // 40.015".
       System.out.println(lonLatPoint.getX() + ", " + lonLatPoint.getY());
       
    }

    
    }
    
}
