package edu.lorvalix.rap.jade.extensions.swing.menu;

import edu.lorvalix.rap.jade.controller.command.DeleteCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTable;
import edu.lorvalix.rap.util.transfer.Deleteable;

import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * Offers a Delete command for rows of a DataLayerJTreeTable whose object is Deleteable and
 * currently reports isDeleteable.
 */
public class DeleteMenuMouseListener extends MenuMouseListener {
    public DeleteMenuMouseListener(MenuGenerator generator) {
        super(generator);
    }

    /**
     * @see MenuMouseListener#isValidGenerator(MenuGenerator generator)
     */
    protected boolean isValidGenerator(MenuGenerator generator) {
        // Requires an exact class match, so subclasses of MenuGenerator are not accepted.
        return generator.getClass().equals(MenuGenerator.class);
    }

    /**
     * Update the MenuCommands supported by this listener.
     * 
     * @param event
     *            the MouseEvent to interpret.
     */
    public void mouseClicked(MouseEvent event) 
    {
        // Clicks other than button 3 leave the current commands as they are.
        if (event == null || event.getSource() == null
                || event.getButton() != MouseEvent.BUTTON3) {
            return;
        }

        // The menu commands supported by a target depend on the type of object
        // it is.  Find the object that was clicked.
        if (!(event.getSource() instanceof DataLayerJTreeTable)) {
            clearCommands();
            return;
        }

        // Get the object that was clicked, and build the command list.
        DataLayerJTreeTable jtreeTable = (DataLayerJTreeTable) event.getSource();
        
        // If no tree path lies under the click, there is no object
        // to tie MenuCommands to, so clear the commands and return.
        TreePath clickedPath = jtreeTable.getTree()
            .getPathForLocation(event.getX(), event.getY());
        if (clickedPath == null) {
            clearCommands();
            return;
        }

        // If for any reason the selected object is not Deleteable,
        // quit, we only allow deletion for Deleteable Objects.
        if (!(clickedPath.getLastPathComponent() instanceof Deleteable)) {
            clearCommands();
            return;
        }

        // If the selected object is not Deleteable, quit.
        Deleteable objectToDelete = (Deleteable) clickedPath.getLastPathComponent();
        
        // An object that is Deleteable by type but not at present gets no menu. Each rejection
        // clears the commands left from an earlier click.
        if (!objectToDelete.isDeleteable()) {
            clearCommands();
            return;
        }
        
        DeleteCommand deleteCmd = new DeleteCommand(objectToDelete);
        
        Object[] targets = new Object[1];
        // The generator gets the wrapped DeleteCommand as its target and decides which commands
        // result.
        targets[0] = new MenuCommand(deleteCmd, "Delete");
        setCommands(getMenuGenerator().getCommands(targets));
    }

}
