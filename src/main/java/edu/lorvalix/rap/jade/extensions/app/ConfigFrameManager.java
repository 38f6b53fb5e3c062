/*
 * Shows one reusable configuration window for a data layer view. The source component of an action
 * supplies the view through a client property, and each show rebuilds the window's content with a
 * panel from the factory. The frame is created lazily, kept between calls and released by dispose.
 */
package edu.lorvalix.rap.jade.extensions.app;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanel;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanelFactory;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * <code>ConfigFrameManager</code> presents the data layer configuration GUI
 * window for the data layer view attached to the source of an action.
 * 
 */
public class ConfigFrameManager implements ActionListener {

    public static final String CONFIG_FRAME_TITLE = "Data Layer Configuration";

    public static final String DLVIEW_PROPERTY = "DLVIEW_PROPERTY";

    /**
     * Null until the first show and again after dispose, when the next show creates a new frame.
     */
    private JFrame _configFrame;

    private DataLayerConfigPanelFactory _dlConfigPanelFactory;

    public ConfigFrameManager(DataLayerConfigPanelFactory dlConfigPanelFactory) {
	_dlConfigPanelFactory = dlConfigPanelFactory;
    }

    public void actionPerformed(ActionEvent e) {
	// The source must be a JComponent; a missing DLVIEW_PROPERTY yields a null view, which
	// showConfiguration ignores.
	if (e == null || e.getSource() == null) {
	    return;
	}
	JComponent menuItem = (JComponent) e.getSource();
	DataLayerView view = (DataLayerView) menuItem
		.getClientProperty(DLVIEW_PROPERTY);
	showConfiguration(view);
    }

    public void showConfiguration(DataLayerView view) {
	if (view == null)
	    return;
	Box configBox = new Box(BoxLayout.Y_AXIS);

	if (_configFrame == null) {
	    _configFrame = new JFrame(CONFIG_FRAME_TITLE);
	    _configFrame.getContentPane().setLayout(new FlowLayout());
	    configBox.setAlignmentX(Component.LEFT_ALIGNMENT);
	    _configFrame.getContentPane().add(configBox);
	} else {
	    // When the frame is reused, the previous box is removed so only the new view's panel is
	    // shown.
	    _configFrame.getContentPane().removeAll();
	    _configFrame.getContentPane().add(configBox);
	}

	DataLayer configLayer = view.getDataLayer();
	// The view's display name goes into the title only when the view has a data layer.
	if (configLayer != null) {
	    _configFrame.setTitle(CONFIG_FRAME_TITLE + " for "
		    + view.getDisplayName());
	} else {
	    _configFrame.setTitle(CONFIG_FRAME_TITLE);
	}

	DataLayerConfigPanel dlConfigPanel = _dlConfigPanelFactory
		.createDataLayerConfigPanel(view);
	// A null panel leaves the box empty, but the window is still packed and shown.
	if (null != dlConfigPanel) {
	    dlConfigPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    configBox.add(dlConfigPanel);
	}

	configBox.revalidate();
	_configFrame.pack();
	_configFrame.setVisible(true);
    }

    public void dispose() {
	if (_configFrame != null) {
	    _configFrame.dispose();
	    _configFrame = null;
	}

    }
}
