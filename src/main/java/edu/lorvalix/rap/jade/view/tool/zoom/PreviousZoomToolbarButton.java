/*
 * Toolbar toggle button that, on each press, sends a PreviousZoomCommand inside an
 * HourGlassCommand for every parent view of its ZoomTool and then clears its selected state. The
 * tooltip-only constructor does the setup and registers the button with the JAM's state and cursor
 * managers. The three icon constructors chain to it and set the icon on the same action.
 */
package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class 
PreviousZoomToolbarButton extends JToggleButton {
	private static Logger _log = Logger.getLogger(PreviousZoomToolbarButton.class.getName());
	private ZoomTool _zoomTool = null;
	private Action _action = null;
	
	public
	PreviousZoomToolbarButton(ZoomTool zoomTool, String tooltip) {
        super();
		_action = new ZoomAction();
	
        // Throws before _zoomTool is set, because actionPerformed relies on the tool for its
        // parent views and JAM id.
        if (zoomTool == null) {
            throw new NullPointerException("Cannot create PreviousZoomToolbarButton with null tool.");
        }

		_zoomTool = zoomTool;
        _action.putValue(Action.SHORT_DESCRIPTION, tooltip);
        setAction(_action);

        // Registration errors, such as a failed JAM lookup, are logged with their stack trace and
        // do not stop construction.
        try {
            JAMLocator.getJAMLocator().getJAM(zoomTool.getJAMId()).getStateManager().addManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(zoomTool.getJAMId()).getCursorManager().addManagedComponent(this);
        } catch ( Exception ex ) {
            LoggerUtils.logStackTrace(_log, ex);
        }    		
	}
	
	public
    PreviousZoomToolbarButton(ZoomTool zoomTool, String iconFilename, String tooltip) {
		this(zoomTool, tooltip);
        ImageIcon toolbarIcon = new ImageIcon(iconFilename);
        _action.putValue(Action.SMALL_ICON, toolbarIcon);  	    
	}
	
	public
    PreviousZoomToolbarButton(ZoomTool zoomTool, URL iconFileUrl, String tooltip) {
		this(zoomTool, tooltip);
        ImageIcon toolbarIcon = new ImageIcon(iconFileUrl);
        _action.putValue(Action.SMALL_ICON, toolbarIcon);    		
	}
	
	public
    PreviousZoomToolbarButton(ZoomTool zoomTool, Image icon, String tooltip) {
		this(zoomTool, tooltip);
        ImageIcon toolbarIcon = new ImageIcon(icon);
        _action.putValue(Action.SMALL_ICON, toolbarIcon);    		
	}
	
	private class ZoomAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			if (e == null) {
				return;
			} else if (e.getSource() != PreviousZoomToolbarButton.this) {
				return;
			}
			
			// getParentViews() is read again on each iteration. Each view gets its own command,
			// and a failure for one is logged while the rest still run.
			for (int i = 0; i < _zoomTool.getParentViews().length; i++) {
		        PreviousZoomCommand command2 = new PreviousZoomCommand(_zoomTool.getParentViews()[i]);
		        try {
		            JAMLocator.getJAMLocator().getJAM(_zoomTool.getJAMId()).executeCommand(
		                new HourGlassCommand(command2)
		            );
		        } catch ( Exception ex ) {
		            _log.warning(
		                "Exception while getting JAM from JAMLocator:"
		                + ex );
		            _log.throwing(
		                this.getClass().getName(), "actionPerformed", ex);
		        }			    	
		    }
			
			// Reset tool state
			setSelected(false);
		}		
	}
}
