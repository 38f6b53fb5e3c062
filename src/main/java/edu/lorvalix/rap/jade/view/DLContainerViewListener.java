package edu.lorvalix.rap.jade.view;

/**
 * This is an interface template for implementing listener interfaces.
 *
 */
public interface DLContainerViewListener 
{
	/**
	 * Notified when a DataLayerView is added to, removed from or reordered in this
	 * DLContainerView; changes to groups have their own callbacks below.
	 */
	public void dataLayerViewAdded(DLContainerViewEvent e);
	public void dataLayerViewRemoved(DLContainerViewEvent e);
	public void dataLayerViewsReorganized(DLContainerViewEvent e);
  /**
   * One DataLayerViewGroups in this DLContainerView has been altered.
   *
   * @param e
   */
  public void groupChanged(DLContainerViewEvent e);
  /**
   * A new DataLayerViewGroup has been added to this DLContainerView.
   *
   * @param e
   */
  public void groupAdded(DLContainerViewEvent e);
  /**
   * The order of DataLayerViewGroups in this DLContainerView has been altered.
   *
   * @param e
   */
  public void groupsReorganized(DLContainerViewEvent e);
  /**
   * One DataLayerViewGroups in this DLContainerView has been removed.
   *
   * @param e
   */
  public void groupRemoved(DLContainerViewEvent e);
}
