package edu.lorvalix.rap.jade.view.tool.shuffle;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Tool that opens and closes the Data Layer order dialog.
 */
public class ShuffleTool extends MouseToolImpl
{
	private static Logger _log = Logger.getLogger( ShuffleTool.class.getName() );

	/**
	 * The dialog is reset to this size every time it is opened, replacing any size the user set.
	 */
	public static final int FRAME_WIDTH = 250;
	public static final int FRAME_HEIGHT = 300;
	
	/**
	 * Constructor
	 */
	public ShuffleTool( DLContainerView parentView, JFrame app, String jamId )
	{
		super( parentView, jamId );
	}

	/**
	 * Mouse input on the map is ignored. This tool acts only through openShuffle and closeShuffle.
	 */
	public void mouseClicked(MouseEvent e)
	{
		//Do nothing
	}

	public void mouseDragged(MouseEvent e)
	{
		//Do nothing
	}

	public void mouseEntered(MouseEvent e)
	{
		//Do nothing
	}

	public void mouseExited(MouseEvent e)
	{
		//Do nothing
	}

	public void mouseMoved(MouseEvent e)
	{
		//Do nothing
	}

	public void mousePressed(MouseEvent e)
	{
		//Do nothing
	}

	public void mouseReleased(MouseEvent e)
	{
		//Do nothing
	}

	/**
	 * Shows the shuffle dialog next to the application frame.
	 * 
	 * @param dlcView the DLContainerView whose layers the shuffle dialog edits.
	 * @param appFrame the Top most frame of the application.
	 */
	public void openShuffle( DLContainerView dlcView, JFrame appFrame )
	{
		ShuffleOpenDNDListDialog shuffle = ShuffleOpenDNDListDialog.getShuffleOpenDNDListDialog( dlcView, appFrame );
		// getLocationOnScreen needs the frame to be showing on screen, or it throws.
		Point framePos = appFrame.getLocationOnScreen();
		// Point.move sets an absolute position, so the dialog lands 470 pixels right of and 20
		// pixels below the frame's corner. Example: a frame at (100, 50) puts the dialog at (570,
		// 70).
		framePos.move( (int)framePos.getX() + 470, (int)framePos.getY() + 20 );
		shuffle.setLocation( framePos );
		shuffle.setSize( FRAME_WIDTH, FRAME_HEIGHT );
		shuffle.setResizable( true );
		shuffle.setVisible( true );
	}
	
	/**
	 * Hides the shuffle dialog, if one exists.
	 */
	public void closeShuffle()
	{
		ShuffleOpenDNDListDialog shuffle = ShuffleOpenDNDListDialog.getCurrentShuffleDialog();
		if( null != shuffle )
		{
			// The dialog is only hidden, not disposed. Opening it again for the same view reuses
			// it.
			shuffle.setVisible( false );
		}		
	}
}
