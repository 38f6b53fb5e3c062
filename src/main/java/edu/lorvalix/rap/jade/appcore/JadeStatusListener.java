package edu.lorvalix.rap.jade.appcore;

/**
 * Called synchronously from JadeStatusManager.setStatusText while that manager's lock is held.
 */
public interface JadeStatusListener
{
	/**
	 * Method called whenever our status changes so users can appropriately
	 * update their GUIs.
	 * 
	 * @param oldStatus
	 * @param newStatus
	 */
	public void statusChanged(String oldStatus, String newStatus);
}
