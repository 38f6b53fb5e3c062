package edu.lorvalix.rap.jade.extensions.app;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * SimpleJadeApp provides a simple, low-level framework for loading and quitting
 * a JADE application.
 * 
 * Sub-classing this class enables both simple and complex JADE applications:
 * it handles minimal layout operations and provides calls to
 * customize layout and post-load operations:
 * <ul>
 * <li>
 *  You present the frame of your application to layoutGUI(). <b>Do not</b> 
 *  rely on the {@link #getFrame} or
 *  {@link #getJAM} methods to be available until after the GUI is laid out.
 * </li><li>
 *  After you have finished loading a JADE application, you can execute whatever
 *  you need to in the {@link #afterLoadComplete} method. 
 * </li><li>
 *  To clean up, just override clear() and invoke super.clear() as
 *  you tie up your resources.
 * </li></ul>
 */
public abstract class SimpleJadeApp extends JadeApplicationImpl {
	private static final Logger _log = Logger.getLogger(SimpleJadeApp.class
			.getName());

	private String _appXMLVersion = null;

	private URL _currentlyLoadedConfigURL = null;

	private JFrame _frame;
	private String _frameTitle = "";
	private Dimension _frameSize;

	protected JFrame initFrame(String title) {
		final JFrame frame = new JFrame(title);
		// Closing the main window runs exit(), which ends the VM.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		return frame;
	}

	/**
	 * Reloads the JAM again and the lays out the GUI again.
	 * 
	 * @throws Exception
	 */
	public void reset() throws Exception {
		// Reloads the last loaded URL and version. Both are null until a load has succeeded.
		loadConfiguration(this.getCurrentlyLoadedConfigURL(), _appXMLVersion);
	}

	protected abstract void layoutGUI();

	/**
	 * Gracefully loads a configuration in the AWT event queue. This allows the
	 * application to display behaviors such as screen cursor changes, menu
	 * enablings, etc.
	 * 
	 * @param urlToLoad
	 *            The configuration to load.
	 * @param appXmlVersion
	 *            The application XML version passed on to the JAM loader.
	 * @throws Exception
	 *             Thrown on a problem while loading.
	 */
	protected void loadConfiguration(final URL urlToLoad,
			final String appXmlVersion) throws Exception {
		// On the event thread, loading runs directly, because invokeAndWait throws an Error when
		// called from that thread.
		if (EventQueue.isDispatchThread()) {
			doLoadJADEConfiguration(urlToLoad, appXmlVersion);
		} else {
			try {
				// wait for the Swing thread to finish before returning.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						try {
							doLoadJADEConfiguration(urlToLoad, appXmlVersion);
						} catch (Exception e) {
							// refuse to go on
							e.printStackTrace();
							// The exception is passed on to the caller through invokeAndWait.
							// The application quits with status 1 only when no JAM remains.
							if (getJAM() == null) {
								// @todo is all this necessary?
								System.exit(1);
							}
							throw new RuntimeException(e);
						}
					}
				});
			} catch (InvocationTargetException e) {
				// Any runtime exceptions thrown on the Swing thread will a
				// caught by
				// the invokeAndWait() call above, and the targetException will
				// be the runtime exception. Therefore, we need to check for any
				// runtime exceptions thrown on the Swing thread and re-throw
				// them.
				Throwable thrownFromWithinEventQueue = e.getTargetException();
				if (thrownFromWithinEventQueue instanceof Exception) {
					throw (Exception) thrownFromWithinEventQueue;
				} else {
					// Should never happen. Means some one on the Swing EDT
					// threw a throwable that wasn't an Exception!
					throw e;
				}
			}
		}
	}

	protected void doLoadJADEConfiguration(URL urlToLoad,
			String appXmlVersion) throws Exception {
		_log.warning("LOADING "+urlToLoad);
		
		// Restored in the finally block, whether or not the load succeeds.
		String origTitle = getFrame().getTitle();
		// When called on the Swing event thread this title is not painted
		// before the load finishes, since the thread is busy until then.
		getFrame().setTitle(_frameTitle + " - Loading configuration...");

		JAMLocator jl = JAMLocator.getJAMLocator();
		// Counted before the old JAM is removed, so the finally block can tell whether the new JAM
		// still needs registering.
		int jamCount = jl.getJAMCount();

		String oldJamId = null;
		JAM oldJam = null;

		String newJamId = null;
		JAM newJam = null; // save a reference to the JAM in case of cleanup.
		try {
			// This could throw an IAE if it is the very first model loaded.
			if (getJAM() != null) {
				// The old JAM leaves the locator before the load and is kept in oldJam for
				// reverting.
				oldJamId = getJAM().getId();
				oldJam = JAMLocator.getJAMLocator().removeJAM(oldJamId);
			}
		} catch (IllegalArgumentException iae) {
		}
        try {
            // loadAndSetJAM calls clear() first, which clears the current JAM and empties the
            // frame before the new model is read.
            loadAndSetJAM(urlToLoad, appXmlVersion);
            init(getJAM());

            // The load was successful.
            // Swap JAMs...
            newJam = getJAM();
            newJamId = newJam.getId();
            // The old JAM's resources are released only after the new JAM has loaded and init has
            // succeeded.
            if (null != oldJam) {
                // release the old JAM's resources to help free up memory
                oldJam.cleanUp();
                System.gc();
            }

        } catch (Exception ex) {

            // The load failed -- print the exception.
            ex.printStackTrace();
            String errorMessage = ex.toString();

            String text = "Could not load\n" + urlToLoad.toString()
                    + "\n\nDue to:\n" + errorMessage;

            if (oldJamId != null && oldJam != null) {
                text += "\n\nReverting to last loaded configuration";
            }

            // revert to the previously loaded JAM
            setJAM(oldJam);
            newJam = oldJam;
            newJamId = oldJamId;

            throw ex;
        } finally {
			if (newJamId != null && newJam != null) {
				// since the old_jam may have been removed, if there were no Jams in the
				// JAMLocator prior to this operation,
				// make sure the new JAM gets registered.
				if (jl.getJAMCount() < jamCount) {
					jl.addJAM(newJam, newJam.getId());
				}
			}

			getFrame().setTitle(origTitle);
			// _frameSize must already be set by doOneTimeInit. The frame is restored before
			// layoutGUI so layout starts from the configured size.
			getFrame().setSize(_frameSize);

			layoutGUI();
			getFrame().validate();

			// no JAM remains when the very first load fails
			if (getJAM() != null) {
				// It is rare for any views to be visible following loading, but this
				// situation can occur when the loading process is aborted while in the
				// middle of displaying all views.
				getJAM().makeRegisteredViewsVisible();

				// We don't want to execute the post-load stuff as a Swing event, because it
				// may be time consuming.
				getJAM().executeCommand(new JadeCommand() {
					public void execute() {
						// Runs through the JAM's executeCommand, so time-consuming post-load work
						// does not block the event thread.
						afterLoadComplete();
					}
				});
			}
		}
	}
	
	/**
	 * Convenience method to run directly after loading. Called in the
	 * JAM's thread, so you can schedule activities with
	 * {@link JAM#executeCommand}.
	 */
	protected void afterLoadComplete() {
		
	}

	/**
	 * Loads a JAM given a configuration and version. Uses these methods: 
	 * {@link JAM#loadModelFromXML}, {@link #setLoadedJAM}.
	 * 
	 */
	protected void loadAndSetJAM(URL urlToLoad, String appXmlVersion)
			throws Exception {
		// Clearing before the load lets the previous views release their resources and closes all
		// open windows.
		clear();
		JAM jam = JAM.loadModelFromXML(urlToLoad, appXmlVersion);
		setLoadedJAM(jam, urlToLoad, appXmlVersion);
	}

	/**
	 * Stores the loaded JAM together with the configuration URL and version
	 * it was loaded from.
	 * 
	 * @param jam
	 */
	protected void setLoadedJAM(JAM jam, URL currentlyLoadedConfigURL,
			String appXmlVersion) {
		setJAM(jam);
		_appXMLVersion = appXmlVersion;
		_currentlyLoadedConfigURL = currentlyLoadedConfigURL;
	}

	/**
	 * Sub-classes must override this and make sure to call super.clear()
	 * before clearing any other resources. This will allow existing JAM models
	 * to clean up resources in their views when a new JADE configuration is
	 * loaded.
	 * 
	 */
	public void clear() {
		super.clear();

		if (getFrame() != null) {
			getFrame().getRootPane().getContentPane().removeAll();
			getFrame().setJMenuBar(null);
		}

		// Disposes every window in the VM, the main frame and any configuration frames included.
		Window [] windows = Window.getWindows();
		for (Window window : windows) {
			window.dispose();
		}
		
		// Mouse tools are cleared for the whole application, not only for this frame.
		MouseToolImpl.clearAllMouseTools();
	}

	protected void exit() {
		// The frame is disposed before listeners are notified. The VM then exits with status 0
		// after the last listener returns.
		if (_frame != null)
			_frame.dispose();
		fireApplicationExited(new ApplicationExitEvent(this));
		System.exit(0);
	}

	/**
	 * Must run before any load, because doLoadJADEConfiguration and init use the frame and
	 * _frameSize.
	 */
	protected void doOneTimeInit(String frameTitle, Dimension frameSize) {
		_frameTitle = frameTitle;
		_frameSize = frameSize;

		_frame = initFrame(_frameTitle);

	}

	protected void init(JAM jam) {
		getFrame().setSize(_frameSize);
	}

	public JFrame getFrame() {
		return _frame;
	}

	public String getFrameTitle() {
		return _frameTitle;
	}

	public Dimension getFrameSize() {
		return _frameSize;
	}

	public void setFrameSize(Dimension size) {
		_frameSize = size;
		// Needs doOneTimeInit to have run; otherwise _frame is null.
		_frame.setSize(size);
	}

	public URL getCurrentlyLoadedConfigURL() {
		return _currentlyLoadedConfigURL;
	}

	public String getAppXMLVersion() {
		return _appXMLVersion;
	}

}
