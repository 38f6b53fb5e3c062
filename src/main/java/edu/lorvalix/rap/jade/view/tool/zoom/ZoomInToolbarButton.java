package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.view.tool.ToolListener;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * ZoomInToolbarButton is an extension of JToggleButton which uses a Swing Action for
 * an ZoomTool.  The class registers itself as a ToolListener of the ZoomTool
 * to keep its toggle state in step with the tool's activation.
 *
 */
public class ZoomInToolbarButton extends JToggleButton implements ToolListener
{
   //
   // STATIC VARIABLES
   //
   
   /**
    * tooltip to use for this button
    */
   private static final String DEFAULT_TOOLTIP = "Zoom In";
   
   /**
    * the name of the file containing the default Icon
    */
   private static final String ICON_FILENAME = "/edu/lorvalix/rap/jazz/apps/jazz/images/zoom_in.png";
   

   //
   // MEMBER VARIABLES
   //
   
   /**
    * the zoom tool to call the action on
    */
   private ZoomTool _zoomTool = null;
   
   /**
    * the Action to do for the tool
    */
   private Action _action = new ZoomAction();
   

   //
   // CONSTRUCTOR METHODS
   //
   
   /**
    * constructor
    * @param zoomTool the ZoomTool to be used by this button 
    */
   public ZoomInToolbarButton(ZoomTool zoomTool)
   {
      super();
      
      if ( zoomTool == null )
         throw new NullPointerException("Cannot create ZoomInToolbarButton with null tool.");
      _zoomTool = zoomTool;
      // Registering keeps the toggle state in step when the tool is activated or deactivated from
      // elsewhere.
      _zoomTool.addToolListener(this);
      
      // set up default icon and tooltip:
      URL iconUrl = ZoomInToolbarButton.class.getResource(ICON_FILENAME);
      ImageIcon toolbarIcon = (iconUrl != null) ? new ImageIcon(iconUrl) : new ImageIcon(ICON_FILENAME);
      _action.putValue(Action.SHORT_DESCRIPTION, DEFAULT_TOOLTIP);
      _action.putValue(Action.SMALL_ICON, toolbarIcon);
      // The action is set last, so the button picks up the tooltip and icon already on it.
      setAction(_action);
   }

   
   //
   // PUBLIC METHODS
   //
   
   /**
    * activationChanged implements ToolListener interface method to make
    * sure the button is in the right toggle state
    */
   public void activationChanged(EventObject event)
   {
      // Events from any other tool are ignored.
      if ( event.getSource() != _zoomTool )
         return;
      
      // setSelected does not fire an ActionEvent, so this does not loop back into ZoomAction.
      setSelected(_zoomTool.isActive());
   }
   

   /**
    * ignore enable changes
    */
   public void enableChanged(EventObject event)
   {
   }
   
   
   //
   // INNER CLASSES (to implement Action for CommandButton)
   //
   
   /**
    * ZoomAction is an extension of AbstractAction used to activate or deactivate
    * the zoom tool when the button is toggled
    */
   private class ZoomAction extends AbstractAction
   {
      public void actionPerformed(ActionEvent e)
      {
         // Only clicks on this button change the tool.
         if ( e == null || e.getSource() != ZoomInToolbarButton.this)
            return;
         
         // if the toggle button is now selected, make the tool active
         if ( isSelected() )
         {
            _zoomTool.setActive(true);
         }
         // else the button is deselected, so make the tool inactive
         else
         {
            _zoomTool.setActive(false);
         }
      }
   }
   
}
