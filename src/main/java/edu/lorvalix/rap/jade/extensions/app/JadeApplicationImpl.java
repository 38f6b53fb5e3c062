/*
 * Holds the application's JAM and a list of exit listeners that subclasses notify through
 * fireApplicationExited.
 */
package edu.lorvalix.rap.jade.extensions.app;

import edu.lorvalix.rap.jade.appcore.JAM;

import java.util.ArrayList;
import java.util.List;

public class JadeApplicationImpl implements JadeApplication {

	private JAM _jam;

	private List<ApplicationExitListener> _applicationExitListeners = new ArrayList<ApplicationExitListener>();

	protected void setJAM(JAM jam) {
		_jam = jam;
	}

	public JAM getJAM() {
		return _jam;
	}

	/**
	 * Clears the current JAM and releases it. Subclasses may override this
	 * and call super.clear().
	 * 
	 */
	public void clear() {
		// The JAM is cleared before the reference is dropped; afterwards getJAM returns null.
		if (_jam != null) {
			_jam.clear();
		}
		_jam = null;
	}

	public void addApplicationExitListener(ApplicationExitListener listener) {
		// Null is ignored; the same listener may be added twice and is then notified twice.
		if (listener != null) {
			_applicationExitListeners.add(listener);
		}
	}

	public boolean removeApplicationExitListener(ApplicationExitListener listener) {
		return listener != null && _applicationExitListeners.remove(listener);
	}

	public void clearApplicationExitListeners() {
		_applicationExitListeners.clear();
	}

	protected void fireApplicationExited(ApplicationExitEvent event) {
		// Listeners run in registration order; one that adds or removes listeners during this loop
		// would trigger ConcurrentModificationException.
		for (ApplicationExitListener listener : _applicationExitListeners) {
			listener.applicationExited(event);
		}
	}


}
