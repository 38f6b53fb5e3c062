package edu.lorvalix.rap.jade.extensions.swing.menu;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JMenuItem;

/**
 * A MenuActionListener is an <code>java.awt.event.ActionListener</code> used
 * to wrap a MenuCommand.
 */
public class MenuActionListener implements ActionListener
{

	private static final Logger _log 
		= Logger.getLogger( MenuActionListener.class.getName() );

	private String _jamId = "";
	
	/**
	 * Constructor
	 * 
	 * @param jamId the jam id to execute the command on
	 */
	public MenuActionListener( String jamId )
	{
		// Null is rejected at construction, so _jamId is never null.
		if ( jamId == null )
            throw new NullPointerException( "MenuActionListener: received a null jamId in " +
               "MenuActionListener( String )" );
		
		_jamId = jamId;
	}
	
	/**
	 * Delegates to the MenuCommand wrapped within the 
	 * JMenuItem which is the source of this event.
	 * @param event the event
	 */
	public void actionPerformed( ActionEvent event )
	{
		if ( event == null || event.getSource() == null )
			return;
		
	    // The source must be a JMenuItem that holds its MenuCommand as a client property keyed by
	    // the MenuCommand class name.
	    JMenuItem menuItem = ( JMenuItem ) event.getSource();
        MenuCommand cmd = 
            ( MenuCommand ) menuItem.getClientProperty( MenuCommand.class.getName() );

		try
        {
            // Runs the command wrapped in an HourGlassCommand. Any failure is logged and shown in
            // an error dialog, not rethrown.
            JAMLocator.getJAMLocator().getJAM( _jamId ).
                    executeCommand( new HourGlassCommand( cmd ) );
        }
		catch ( Exception e )
        {
            _log.warning( "JViz.MenuActionListener.actionPerformed: could not execute" +
            	" command: " + e );
            SwingConfigSettingUtils.showErrorDialog( "Command failed:\n" + e.getMessage());
        }
	}
}
