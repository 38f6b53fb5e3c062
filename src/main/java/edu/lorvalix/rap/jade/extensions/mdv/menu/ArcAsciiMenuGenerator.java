/*
 * Builds the menu entries for a data layer target. Only the first target is used; if it is an
 * MdvDataLayer whose value object is an MdvVO, the result is a single ExportAsciiCommand bound to
 * that layer, otherwise a warning is logged and EMPTY_ARRAY is returned.
 */
package edu.lorvalix.rap.jade.extensions.mdv.menu;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Returns a list of the 1 commands that we want 
 * to appear.
 *
 */
public class ArcAsciiMenuGenerator extends MenuGenerator {

    private static final Logger _log = Logger.getLogger(ArcAsciiMenuGenerator.class.getName());

    /**
     * Each command in our menu just takes one argument, the data layer
     */
    public MenuCommand[] getCommands(Object[] targets) {

        if (targets.length < 1) {
            _log.warning("ArcAsciiMenuGenerator.getCommands: must submit an MDV layer as a target");
            return EMPTY_ARRAY;
        }

        // A wrong-typed target is cleared in the caller's own array rather than returned at once,
        // so every rejection ends at the single null check below.
        if (!(targets[0] == null) && !(targets[0] instanceof MdvDataLayer)) {
            _log.warning("ArcAsciiMenuGenerator.getCommands: target must be an MDV layer.");
            targets[0] = null;
        }

        if (!(targets[0] == null)) {

            Object targetVO = ((MdvDataLayer) targets[0]).getValueObject();

            // A null value object is let through here; only a value object of another type clears
            // the target.
            if (!(targetVO == null) && !(targetVO instanceof MdvVO)) {
                _log.warning("ArcAsciiMenuGenerator.getCommands: target must have an MdvVO as its value object");
                targets[0] = null;
            }
        }

        if (null == targets[0]) {
            return EMPTY_ARRAY;
        }

        //There is only one kind of command
        List retCommands = new ArrayList();
        retCommands.add(new ExportAsciiCommand(targets[0]));

        return (MenuCommand[]) retCommands.toArray(new MenuCommand[0]);
    }
}
