/*
 * Turns component state changes into busy-cursor bookkeeping: each call finds the JAM for the
 * stored id and takes its CursorManager. Either wait state marks the component busy, and NORMAL
 * clears it.
 */
package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Component;
import java.util.logging.Logger;

public class DefaultJadeStateManagerListener 
	implements StateManagerListener {
	
	private static final Logger _log = 
		Logger.getLogger(DefaultJadeStateManagerListener.class.getName());
	
	private String _jamId;
	
	public DefaultJadeStateManagerListener(String jamId) {
		_jamId = jamId;
	}
	
	public void setJAMId(String jamId) { 
		_jamId = jamId;
	}

	public void stateChanged(Component c, StateManager.State newState) {
		try {
			// The JAM is looked up again on every event, so a later setJAMId takes effect on the
			// next state change.
			JAM jam = JAMLocator.getJAMLocator().getJAM(_jamId);
			CursorManager cursorMan = jam.getCursorManager();
			if (newState == StateManager.State.WAIT_ASYNC 
				|| newState == StateManager.State.WAIT_SYNC) 
			{
				cursorMan.addBusy(c);			
			} else if (newState == StateManager.State.NORMAL) {
				cursorMan.removeBusy(c);
			}
		} catch (Exception e) {
			LoggerUtils.logStackTrace(_log, e);
		}
	}
	

}
