/*
 * Builds the right-click menu of transfer commands for a DataLayerJTreeTable. On each right click
 * it finds the clicked tree node and picks a primary target: the clicked layer view, the clicked
 * group, or null. It also picks a secondary target: the layer's group, the group itself, or the
 * container. The secondary target is stored on the container view before the generator is asked
 * for commands, so the generator can read it from the parent target it receives.
 */
package edu.lorvalix.rap.jade.extensions.swing.menu;

import edu.lorvalix.rap.jade.appcore.JadeTransferable;
import edu.lorvalix.rap.jade.appcore.TransferTarget;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;
import edu.lorvalix.rap.jade.extensions.transfer.menu.TransferMenuGenerator;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTable;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTableModel;

import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public class TransferMenuMouseListener extends MenuMouseListener {

    private DLContainerView _dlcView = null;


    public TransferMenuMouseListener(TransferMenuGenerator generator,DLContainerView dlcView) {
    	super(generator);
    	_dlcView = dlcView;
    }

    /**
     * Accepts only TransferMenuGenerator, the same type the constructor requires.
     */
    protected boolean isValidGenerator(MenuGenerator generator) {
    	return generator instanceof TransferMenuGenerator;
    }

    public void mouseClicked(MouseEvent event) {
        if( event==null || event.getSource()== null ) {
            return;
        }

        //Only respond to right clicks
        if( event.getButton() != MouseEvent.BUTTON3 ) {
           return;
        }

        //Ensure the DataLayerJTreeTable is the source before casting
        if (!(event.getSource() instanceof DataLayerJTreeTable)) {
        	// Clears the commands when the click comes from another component, so commands from an
        	// earlier click are not left in place.
        	clearCommands();
        	return;
        }

        //get DataLayerJTreeTable
        DataLayerJTreeTable jtreeTable =
            (DataLayerJTreeTable)event.getSource();

        //Get which tree item was acted on...
        TreePath clickedPath = jtreeTable.getTree()
            .getPathForLocation(event.getX(),event.getY());
        // getPathForLocation returns null when the click falls outside every row, so there is no
        // node to act on.
        if( clickedPath==null ) {
        	clearCommands();
        	return;
        }

        //Get the DLContainer that was acted on...
        DLContainer dlc = _dlcView.getDLContainer();

        //if this is a Non valid foreground DLContainer then we want the
        //model's DLContainer which is the background
        DLContainerView dlcView =
        	((DataLayerJTreeTableModel)
        			jtreeTable.getTree().getModel()).getDLCView();
        // The table model's container is used only when both its view and its container are
        // non-null; otherwise the container from _dlcView is kept.
        if( (null != dlcView) && (null != dlcView.getDLContainer())) {
        	dlc = dlcView.getDLContainer();
        }

        // Stays null when the clicked node is neither a layer view nor a group, and the generator
        // then receives null as the first array element.
        JadeTransferable primaryTarget = null;

        // Example: clicking layer L in group G gives primary L and secondary G. A layer with no
        // group keeps secondary dlc. Clicking group G makes both targets G.
        Object secondaryTarget = dlc;
        if( clickedPath.getLastPathComponent() instanceof DataLayerView ) {
        	DataLayerView clickedView = ((DataLayerView)clickedPath.
                    getLastPathComponent());
        	primaryTarget = clickedView;
            DataLayerViewGroup group = _dlcView.getDataLayerViewGroup(clickedView);
            if( null != group ) {
                secondaryTarget = group;
            }
        } else if( clickedPath.getLastPathComponent()
                instanceof DataLayerViewGroup ) {
            primaryTarget = (DataLayerViewGroup)clickedPath.getLastPathComponent();
            secondaryTarget = primaryTarget;
        }

        TransferTarget parentTarget = _dlcView;

        // Must run before getCommands, because the generator receives parentTarget and reads the
        // secondary target through it.
        parentTarget.setSecondaryTarget(secondaryTarget);

        MenuCommand[] commands =
            getMenuGenerator().getCommands(new Object[] {primaryTarget,parentTarget});

        setCommands(commands);
    }
}
