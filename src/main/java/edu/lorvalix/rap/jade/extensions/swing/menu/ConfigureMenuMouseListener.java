package edu.lorvalix.rap.jade.extensions.swing.menu;

import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;
import edu.lorvalix.rap.jade.util.viewConfig.ViewConfigUtil;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanelFactory;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTable;

import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.tree.TreePath;

/**
 * Offers a Configure command for DataLayerView rows of a DataLayerJTreeTable.
 */
public class ConfigureMenuMouseListener extends MenuMouseListener {
    public static final String CONFIG_MENU = "Configure";
    private DataLayerConfigPanelFactory _configPanelFactory = null;
    private JFrame _configFrame = null;

    public ConfigureMenuMouseListener(MenuGenerator generator,
	    DataLayerConfigPanelFactory configPanelFactory) {
	super(generator);
	_configPanelFactory = configPanelFactory;
    }

    /**
     * @see MenuMouseListener#isValidGenerator(MenuGenerator generator)
     */
    @Override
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
    @Override
    public void mouseClicked(MouseEvent event) 
    {
	// Clicks other than button 3 leave the current commands as they are.
	if(event == null || event.getSource() == null
		|| event.getButton() != MouseEvent.BUTTON3) {
	    return;
	}

	// The menu commands supported by a target depend on the type of object
	// it is.  Find the object that was clicked.
	if (!(event.getSource() instanceof DataLayerJTreeTable)) {
            // Every rejected click clears the commands, so a popup never shows commands left from
            // an earlier click.
            clearCommands();
            return;
        }

	// Get the object that was clicked, and build the command list.
        DataLayerJTreeTable jtreeTable = (DataLayerJTreeTable) event.getSource();
        TreePath clickedPath = jtreeTable.getTree().getPathForLocation(event.getX(), event.getY());
        if (clickedPath == null) {
            clearCommands();
            return;
        }
        
        // If for any reason the selected object is not a DataLayerView,
        // quit, we only allow configuration for DataLayerViews
        if (!(clickedPath.getLastPathComponent() instanceof DataLayerView)) {
            clearCommands();
            return;
        }

        // Create the menu command.
        DataLayerView viewToConfigure = (DataLayerView) clickedPath.getLastPathComponent();
        Object[] targets = new Object[1];
        // The generator receives the ConfigureCommand as its target and decides which commands
        // result.
        targets[0] = new ConfigureCommand(viewToConfigure);
        setCommands(getMenuGenerator().getCommands(targets));
    }
    
    private void openDataLayerViewConfiguration(DataLayerView view) {
        Box configBox = new Box(BoxLayout.Y_AXIS); 
        // The returned frame is kept and passed back on the next call, then sized to its preferred
        // size plus a fixed margin.
        _configFrame = ViewConfigUtil.openDataLayerViewConfiguration(view, 
               _configPanelFactory,  configBox, _configFrame, "XSect Data Layer Configuration");
        configBox.revalidate();
        _configFrame.setSize(_configFrame.getPreferredSize().width+6, 
               _configFrame.getPreferredSize().height+23);
        _configFrame.setVisible(true);
    
    }
    
    private class ConfigureCommand extends MenuCommand {
        public ConfigureCommand(DataLayerView viewToConfigure) {
            super("Configure");
            addTarget(viewToConfigure);
            setIsEnabled(true);  // always can configure
        }
        
        public void execute() {
            // A command with no target does nothing; only the first target is used.
            if (getTargets().isEmpty()) {
                return;
            }
            
            DataLayerView viewToConfigure = (DataLayerView) getTargets().get(0);
            openDataLayerViewConfiguration(viewToConfigure);
        }
    }
}
