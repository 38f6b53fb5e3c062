package edu.lorvalix.rap.jade.view.config;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * <p>
 * This is the command that applies the configuration of a ConfigPanel. It calls
 * DataLayerView::applyConfiguration()
 * </p>
 */
public class ConfigurationCommand extends JadeCommand {
    private static final Logger _log = Logger
            .getLogger(ConfigurationCommand.class.getName());

    /**
     * Constructs a ConfigurationCommand. Adds the DataLayerView that is passed
     * in to the list of target views.
     * 
     * @param dlView
     */
    public ConfigurationCommand(DataLayerView dlView) {
        // The given view becomes the only target that execute() acts on.
        addTarget(dlView);
    }

    /**
     * Constructs a ConfigurationCommand. Adds all of the DataLayerView's in the
     * array that is passed in to the list of target view that should be acted
     * upon when execute() is called.
     * 
     * @param dlViews
     * @throws NullPointerException
     *             if dlViews is null
     */
    public ConfigurationCommand(DataLayerView[] dlViews) {
        // A null array throws NullPointerException here, before any target is added.
        for (int i = 0; i < dlViews.length; i++) {
            addTarget(dlViews[i]);
        }
    }

    /**
     * Calls applyConfiguration on the target view or views.
     */
    public void execute() {
        Iterator viewIter = getTargets().iterator();
        while (viewIter.hasNext()) {
            DataLayerView view = (DataLayerView) viewIter.next();
            // Each view is applied in its own try block, so a failure on one view is logged and
            // the remaining views are still configured.
            try {
                view.applyConfiguration();
            } catch (Throwable t) {
                // Any Throwable, errors included, is logged rather than rethrown, so the caller
                // never sees a failed apply.
                _log.log(RapLogLevel.DVLPR_WARNING,
                        "Could not applyConfiguration on the DataLayerView "
                                + view.getId()
                                + " in ConfigurationCommand execute().");
                _log.throwing(this.getClass().getName(), "execute()", t);
            }
        }
    }
}
