package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * SkewTZoomOutToolbarButton is an extension of JButton which uses a Swing Action to
 * return to the previous zoom.  The class registers itself with the DLContainerView's
 * state manager as a managed component and also registers with the DLContainerView's 
 * Cursor Manager.
 */
public class SkewTZoomOutToolbarButton extends JButton
{
   //
   // STATIC VARIABLES
   //
   
   private static Logger _log = Logger.getLogger(SkewTZoomOutToolbarButton.class.getName());
   
   
   //
   // MEMBER VARIABLES
   //
   
   /**
    * the parent DLContainerView for the previous zoom command
    */
   private DLContainerView _dlcview = null;
   
   /**
    * additional dlContainerViews that are zoomed out along with the parent view
    */
   private List _dlcViews = new Vector();
   
   /**
    * the Action to do for the tool
    */
   private Action _action = new SkewTZoomOutToolbarButton.ZoomAction();
   

   //
   // CONSTRUCTOR METHODS
   //
   
   /**
    * constructor with no Icon
    * @param dlcview the parent DLContainerView 
    * @param tooltip the String to set as the tooltip for this button (null for no tooltip)
    */
   public SkewTZoomOutToolbarButton(DLContainerView dlcview, String tooltip)
   {
      // Reject a null view here, before anything is set up, since the action and the JAM lookups
      // below both dereference it.
      super();
      
      if ( dlcview == null )
         throw new NullPointerException("Cannot create " +
               "SkewTZoomOutToolbarButton with null DLContainerView.");
      _dlcview = dlcview;
      
      _action.putValue(Action.SHORT_DESCRIPTION, tooltip);
      _action.putValue(Action.MNEMONIC_KEY, new Integer(109)); 
      // The button keeps listening to the action's properties, so icons that the other
      // constructors put on the action after this call still reach the button.
      setAction(_action);
      
      // add self as ManagedGUIComponent to state and cursor managers:
      try 
      { 
         // If registration fails, the exception is only logged and the button is still built, just
         // without state or cursor management.
         JAMLocator.getJAMLocator().getJAM(dlcview.getJAMId()).getStateManager().addManagedComponent(this);
         JAMLocator.getJAMLocator().getJAM(dlcview.getJAMId()).getCursorManager().addManagedComponent(this);
      }
      catch(Exception ex) 
      { 
         LoggerUtils.logStackTrace(_log,ex);
      }
   }
   
   
   /**
    * constructor with Icon Filename and tooltip
    * @param dlcview the parent DLContainerView 
    * @param iconFilename the String filename the use to find the icon for this button
    * @param tooltip the String to set as the tooltip for this button (null for no tooltip)
    */
   public SkewTZoomOutToolbarButton(DLContainerView dlcview, String iconFilename, 
                                String tooltip)
   {
      this(dlcview, tooltip);
      
      ImageIcon toolbarIcon = new ImageIcon(iconFilename);
      _action.putValue(Action.SMALL_ICON, toolbarIcon);
   }
   
   
   /**
    * constructor with Icon File URL and tooltip
    * @param dlcview the parent DLContainerView 
    * @param iconFileUrl the URL of the location of the icon image to be used for this button
    * @param tooltip the String to set as the tooltip for this button (null for no tooltip)
    */
   public SkewTZoomOutToolbarButton(DLContainerView dlcview, URL iconFileUrl,
                                String tooltip)
   {
      this(dlcview, tooltip);
      
      ImageIcon toolbarIcon = new ImageIcon(iconFileUrl);
      _action.putValue(Action.SMALL_ICON, toolbarIcon);
   }
   
   
   /**
    * constructor with Icon image and tooltip
    * @param dlcview the parent DLContainerView
    * @param icon the Image of the toolbar's icon
    * @param tooltip the String to set as the tooltip for this button (null for no tooltip)
    */
   public SkewTZoomOutToolbarButton(DLContainerView dlcview, Image icon, String tooltip)
   {
      this(dlcview, tooltip);
      
      ImageIcon toolbarIcon = new ImageIcon(icon);
      _action.putValue(Action.SMALL_ICON, toolbarIcon);
   }
   
   
   //
   // PUBLIC METHODS
   //
   
   /**
    * add another dlcvView that will zoom out along with the one on the toolbar
    */
   public void addDLContainerView(DLContainerView newView)
   {
      // Duplicates are kept, so a view added twice is zoomed out twice per click.
      _dlcViews.add(newView);
   }
   
   /**
    * remove a dlcvView that was zooming out along with the one on the toolbar
    */
   public boolean removeDLContainerView(DLContainerView oldView)
   {
      // Only the first matching entry is removed; returns false if the view was never added.
      return(_dlcViews.remove(oldView));
   }

   //
   // INNER CLASSES (to implement Action for CommandButton)
   //
   
   /**
    * ZoomAction is an extension of AbstractAction used to do the actionPerformed
    * work needed to execute a zoom out action
    */
   private class ZoomAction extends AbstractAction
   {
      public void actionPerformed(ActionEvent e)
      {
         // Events from any other source are ignored.
         if ( e == null || e.getSource() != SkewTZoomOutToolbarButton.this)
            return;
         
         // create command and execute
         try
         {
            // The parent view is always zoomed out first, then each added view in the order it was
            // added.
            PreviousZoomCommand command = new PreviousZoomCommand(_dlcview);
            JAMLocator.getJAMLocator().getJAM(_dlcview.getJAMId()).executeCommand(new HourGlassCommand(command));
            
            //second view
            Iterator iter = _dlcViews.iterator();
            while(iter.hasNext())
            {
               DLContainerView view = (DLContainerView)iter.next();
               PreviousZoomCommand viewCommand = new PreviousZoomCommand(view);
               // Every command goes through the parent view's JAM, not the added view's own.
               JAMLocator.getJAMLocator().getJAM(_dlcview.getJAMId()).executeCommand(new HourGlassCommand(viewCommand));
            }
         }
         catch(Exception ex)
         {
            // An exception here ends the loop, so any added views not yet reached are not zoomed
            // out for this click.
            _log.warning("Exception while getting JAM from JAMLocator:" 
                  + ex);
            _log.throwing(ZoomAction.class.getName(), "actionPerformed",
                  ex);
         }
      }
   }
   
}
