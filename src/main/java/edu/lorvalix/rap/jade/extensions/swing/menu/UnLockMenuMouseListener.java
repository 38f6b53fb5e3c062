/*
 * Builds the right-click unlock menu for a DataLayerJTreeTable. When the clicked node is a layer
 * view, its single data layer becomes the only target. When the clicked node is a group, every
 * data layer in the group becomes a target. The targets are passed to the generator as an array. A
 * click on any other node, outside all rows, or from another component clears the commands.
 */
package edu.lorvalix.rap.jade.extensions.swing.menu;

import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;
import edu.lorvalix.rap.jade.extensions.menu.UnLockVisitableMenuGenerator;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTable;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public class UnLockMenuMouseListener extends MenuMouseListener {

	public UnLockMenuMouseListener(MenuGenerator generator) {
		super(generator);
	}

	/**
	 * Accepts only UnLockVisitableMenuGenerator, which is narrower than the MenuGenerator type the
	 * constructor takes.
	 */
	protected boolean isValidGenerator(MenuGenerator generator){
    	return generator instanceof UnLockVisitableMenuGenerator;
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
        	clearCommands();
        	return;
        }

        //get DataLayerJTreeTable
        DataLayerJTreeTable jtreeTable =
            (DataLayerJTreeTable)event.getSource();

        //Get which tree item was acted on...
        TreePath clickedPath = jtreeTable.getTree()
            .getPathForLocation(event.getX(),event.getY());
        if( clickedPath==null ) {
        	clearCommands();
        	return;
        }

        if ((clickedPath.getLastPathComponent()
                instanceof DataLayerViewGroup) ||
        		(clickedPath.getLastPathComponent()
                instanceof DataLayerView)) {

        	// In the case of UnLockVisitablve, we need a list
        	// of DataLayers, so build that whether there are several
        	// or only one
        	List targetList = new ArrayList();
        	if (clickedPath.getLastPathComponent()
        			instanceof DataLayerView) {
        		Visitable layer = ((DataLayerView)clickedPath.
        				getLastPathComponent()).getDataLayer();
        		targetList.add(layer);
        	} else {
        		DataLayerViewGroup group = (DataLayerViewGroup)clickedPath.
        				getLastPathComponent();
        		// The group's own list replaces the new one. An empty group therefore yields an
        		// empty target array for the generator.
        		targetList =  group.getDataLayers();
        	}

        	// A zero-length Object array makes toArray allocate an array of the list's size. For
        	// example, a three-layer group gives three targets.
        	Object[] targets = targetList.toArray(new Object[] {});

            MenuCommand[] commands =
            	getMenuGenerator().getCommands(targets);

            setCommands(commands);
        } else {
        	// Reached for tree nodes that are neither a layer view nor a group, so no stale
        	// commands remain.
        	clearCommands();
        	return;

        }

    }
}
