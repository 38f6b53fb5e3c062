package edu.lorvalix.rap.jade.view.config;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Command that calls syncAlphaCS on each DataLayerView target. Every target must be a
 * DataLayerView.
 */
public class SetAlphaCommand extends JadeCommand
{
    private static final Logger    _log =
        Logger.getLogger(SetAlphaCommand.class.getName());

    /**
     * Contructor: creates a SetAlphaCommand with a single DataLayerView
     * added as the target.
     */
    public SetAlphaCommand(DataLayerView dlView)
    {
        addTarget(dlView);
    }
    
    /**
     * Adds one target per element, in array order. A null array throws NullPointerException.
     */
    public SetAlphaCommand(DataLayerView[] dlViews)
    {
        for (int i=0; i < dlViews.length; i++)
        {
            addTarget(dlViews[i]);
        }
    }

    /**
     * Calls the syncAlphaCS method on each DataLayerView target.
     */
    public void execute()
    {
        // Loop over all targets
        Iterator viewIter = getTargets().iterator();
        
        while (viewIter.hasNext())
        {
            // The cast is outside the try, so a target of another type ends the loop with a
            // ClassCastException.
            final DataLayerView view = (DataLayerView)viewIter.next();

            // A failure on one view is logged and the loop moves on to the remaining views.
            try
            {
                view.syncAlphaCS(true); // let it fire the changed event
            }
            catch (Throwable t)
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                    "Could not syncAlphaCS on the DataLayerView " +
                    view.getId() + " in SetAlphaCommand execute().");
                _log.throwing(getClass().getName(), "execute()", t);
            }
        } // end while going over targets
    }
}
