/*
 * Callbacks for changes to a DataLayerViewGroup and its member views.
 */
package edu.lorvalix.rap.jade.view;

public interface GroupListener {
	public void groupChanged(GroupEvent e);
	public void groupDLViewAdded(GroupEvent e);
	public void groupDLViewRemoved(GroupEvent e);

}
