package edu.lorvalix.rap.jade.view.tool.shuffle;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;

import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * <!-- OpenShuffleCommand -->
 * 
 * Command used to open the Shuffle Dialog window on the 
 * GUI with a list of the Data Layers. 
 * 
 */
public class OpenShuffleCommand extends JadeCommand
{
    private static final Logger _log = Logger.getLogger( OpenShuffleCommand.class.getName() );
	
	/**
	 * The DLContainerView where this command is taking place.
	 */
	private DLContainerView _dlcView = null;

	/**
	 * The Top most frame of the application.
	 */
	private JFrame _appFrame = null;

    /**
     * Constructor
     */
    public OpenShuffleCommand( ShuffleTool shuffleTool, DLContainerView dlcView, JFrame appFrame )
    {
    	// On a null tool the command keeps no target, view or frame, so execute opens nothing.
    	if( shuffleTool == null )
        {
            _log.severe("OpenShuffleCommand( ShuffleTool ) " +
                        "constructor received a null ShuffleTool parameter.");
            return;
        }
    
    	_dlcView = dlcView;
    	_appFrame = appFrame;
    	
        addTarget( shuffleTool );
    }
    
    /**
     * @param shuffleTool another ShuffleTool that should open the dialog
     */
    public void addShuffleToolTarget( ShuffleTool shuffleTool )
    {
        // This only adds to the targets. The view and frame stay those given to the constructor.
        super.addTarget( shuffleTool );
    }

    /**
     * {@inheritDoc}
     */
    public void execute()
    {
        // Every target tool is handed the same DLContainerView and frame. Each call goes through
        // the shared dialog, so several tools end up showing one dialog rather than one each.
        Iterator toolIter = getTargets().iterator();
    	
        while( toolIter.hasNext() ) 
        {
            ShuffleTool tool = (ShuffleTool) toolIter.next();
            tool.openShuffle( _dlcView, _appFrame );
        }
    }
}
