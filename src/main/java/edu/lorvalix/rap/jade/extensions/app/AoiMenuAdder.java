/*
 * Adds one menu item for each named user area of interest from the container view's coordinator;
 * choosing an item zooms that same view to the area.
 */
package edu.lorvalix.rap.jade.extensions.app;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AoiMenuAdder {

	public AoiMenuAdder() {
		
	}
	
	@SuppressWarnings("serial")
	public void addAOIs(JMenu menu, DLContainerView dlcv) {
		ViewSpaceCoordinator vsc = dlcv.getViewSpaceCoordinator();
		// Without a coordinator the menu is left unchanged.
		if (vsc != null) {
			List aoiList = vsc.getUserAOIs();
			for (Object anAoiList : aoiList) {
				// Every list element is cast, so anything other than an AreaOfInterest throws
				// ClassCastException.
				AreaOfInterest aoi = (AreaOfInterest) anAoiList;

				// The test skips areas with a null or empty name, while the label and the stored
				// key both come from the world polygon's name.
				if (aoi.getName() != null && !aoi.getName().equals("")) {
					JMenuItem aoiItem = new JMenuItem(aoi.getWorldPolygon()
							.getName());
					aoiItem.putClientProperty("AOIName", aoi.getWorldPolygon()
							.getName());
					aoiItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							JMenuItem menuItem = (JMenuItem) e.getSource();
							// The key stored above is read back from whichever item fired the
							// event and passed to the view's zoom.
							String aoiName = (String) menuItem
									.getClientProperty("AOIName");
							if (aoiName == null) {
								System.out
										.println("ERROR in SwingJadeApp.aoiItem.ActionListener.actionPerformed()");
								return;
							}
							dlcv.zoomToNamedAOI(aoiName);
						}
					});
					menu.add(aoiItem);
				}
			}
		}
	}

}
