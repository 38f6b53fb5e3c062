package edu.lorvalix.rap.util.widget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Swing based base web browser.
 *
 */
public class WebBrowser extends JPanel
{
	/**
	 * An enclosing pane
	 */
	private JPanel _internalPane;
	
	/**
	 * The tool bar that contain the various buttons
	 */
	private JToolBar _toolbar;
	
	/**
	 * The field showing the URL
	 */
	protected JTextField _urlField;
	
	/**
	 * The pane showing the HTML
	 */
	protected JEditorPane _editPane;
	
	/**
	 * Manages the history
	 */
	protected WebBrowserHistory _history = new WebBrowserHistory();
	
	/**
	 * The action to back up in history
	 */
	private Action _backAction;
	
	/**
	 * The action to move forward in history
	 */
	private Action _forwardAction;

	/**
	 * The action to go to the home page
	 */
	private Action _homeAction;

	/**
	 * The URL to display when the "home" action is requested
	 */
	private String _homeUrl;

	/**
	 * Flag for whether or not to display the URL field
	 */
	private boolean _showUrlField = false;
	
	/**
	 * Flag for whether or not to display the tool bar
	 */
	private boolean _showToolbar = false;

	/**
	 * Construct the browser
	 */
	public WebBrowser()
	{
		// An internal panel to put the URL field into
		_internalPane = new JPanel(new BorderLayout());
		
		// An URL field
		_urlField = new JTextField();
		// Pressing Enter in the URL field loads whatever text the field holds.
		_urlField.addActionListener(new LoadAction());
		
		// A tool bar
		_toolbar = new JToolBar();
		// The tool bar and URL field are built here, but showToolbar and setShowUrlField add them
		// to the layout; both start hidden.
		insertActions(_toolbar);
		
		// An editor pane (i. e. the actual browser)
		_editPane = new JEditorPane();
		_editPane.setEditable(false);
		_editPane.addHyperlinkListener(new LinkListener());
		// Gives the pane an HTMLDocument before any page has been loaded.
		_editPane.setDocument(new HTMLDocument());
		JScrollPane scrollpane = new JScrollPane(_editPane);
		
		_internalPane.add(scrollpane, BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		add(_internalPane, BorderLayout.CENTER);
	}

	/**
	 * Construct the browser, set the initial URL
	 */
	public WebBrowser(String initialUrl)
	{
		this();
		
		// A malformed initial URL shows an error dialog and leaves the pane empty.
		enterURL(initialUrl);
	}

	/**
	 * Insert actions into the toolbar
	 */
	protected void insertActions(JToolBar toolbar)
	{
		// Go back in history
		_backAction = new BackAction();
		// Back and forward start disabled because the history is empty. After each navigation they
		// are re-enabled from canBack and canForward.
		_backAction.setEnabled(false);
		toolbar.add(_backAction);

		// Go forward in history
		_forwardAction = new ForwardAction();
		_forwardAction.setEnabled(false);
		toolbar.add(_forwardAction);
		
		// Reload
		Action loadAction = new LoadAction();
		toolbar.add(loadAction);
		
		// Go to the home page
		_homeAction = new HomeAction();
		toolbar.add(_homeAction);
	}
	
	/**
	 * Determine if the tool bar should be displayed
	 */
	public void showToolbar(boolean showToolbar)
	{
		// Calls that repeat the current setting return early, so the tool bar is never added or
		// removed twice.
		if (showToolbar == _showToolbar)
			return;
		
		_showToolbar = showToolbar;
		if (showToolbar)
			add(_toolbar, BorderLayout.NORTH);
		else
			remove(_toolbar);
	}
	
	/**
	 * Determine if the URL text field should be displayed
	 */
	public void setShowUrlField(boolean showUrlField)
	{
		if (_showUrlField == showUrlField)
			return;
		
		_showUrlField = showUrlField;
		if (showUrlField)
			_internalPane.add(_urlField, BorderLayout.NORTH);
		else
			_internalPane.remove(_urlField);
	}
	
	/**
	 * Set the home url
	 */
	public void setHomeUrl(String url)
	{
		_homeUrl = url;
	}

	/**
	 * Go backwards in the history
	 */
	protected class BackAction
	extends AbstractAction
	{
	    public BackAction()
	    {
	        super("Back");
	        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control B"));
	        putValue(MNEMONIC_KEY, new Integer((int)'B'));
	        putValue(SHORT_DESCRIPTION, "Go to previous Page");
	    }

	    public void actionPerformed(ActionEvent event)
	    {
	    	// This action is enabled only while canBack is true, because back on an empty history
	    	// pops an empty stack. Passing false keeps the revisited page from being pushed into
	    	// the history again.
	    	HyperlinkEvent evt = _history.back();
	        browseTo(evt, false);
	        
	        // Update the enabling of the back and forward buttons
			_backAction.setEnabled(_history.canBack());
			_forwardAction.setEnabled(_history.canForward());
	    }
	}

	/**
	 * Go forward in the history
	 */
	protected class ForwardAction
	extends AbstractAction
	{
	    public ForwardAction()
	    {
	        super("Forward");
	        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control F"));
	        putValue(MNEMONIC_KEY, new Integer((int)'F'));
	        putValue(SHORT_DESCRIPTION, "Go to next Page");
	    }

	    public void actionPerformed(ActionEvent event)
	    {
	    	// Enabled only while canForward is true; passing false keeps the page from being added
	    	// to the history again.
	    	HyperlinkEvent evt = _history.forward();
	        browseTo(evt, false);
	        
	        // Update the enabling of the back and forward buttons
			_backAction.setEnabled(_history.canBack());
			_forwardAction.setEnabled(_history.canForward());
	    }
	}

	/**
	 * Simple reload
	 */
	protected class LoadAction
	extends AbstractAction
	{
	    public LoadAction()
	    {
	        super("Reload");
	        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control R"));
	        putValue(MNEMONIC_KEY, new Integer((int)'R'));
	        putValue(SHORT_DESCRIPTION, "Reload Current Page");
	    }

	    public void actionPerformed(ActionEvent event)
	    {
	        // Reloads from the field's current text, not from the history, so any edit in the
	        // field is what gets loaded.
	        enterURL(_urlField.getText());
	    }
	}

	/**
	 * Load the home page
	 */
	protected class HomeAction
	extends AbstractAction
	{
	    public HomeAction()
	    {
	        super("Home");
	        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control H"));
	        putValue(MNEMONIC_KEY, new Integer((int)'H'));
	        putValue(SHORT_DESCRIPTION, "Load Home Page");
	    }

	    public void actionPerformed(ActionEvent event)
	    {
	        enterURL(_homeUrl);
	    }
	}
	
	/**
	 * An internal class to handle hyper link activity
	 */
	protected class LinkListener
	implements HyperlinkListener
	{
		/**
		 * Handle the event by going directly to the URL
		 */
		public void hyperlinkUpdate(HyperlinkEvent event)
		{
			// Every hyperlink event is forwarded; browseTo loads only ACTIVATED ones.
			browseTo(event, true);
		}
	}

	/**
	 * Enter the URL of interest
	 */
	public void enterURL(String string)
	{
		URL url = null;
		try
		{
			url = new URL(string);
		}
		catch(MalformedURLException e)
		{
			handleException(e);
			return;
		}
		
		// A typed URL is wrapped as an ACTIVATED event from the pane, so it goes through the same
		// path, history included, as a clicked link.
		HyperlinkEvent event =
			new HyperlinkEvent(
					_editPane,
					HyperlinkEvent.EventType.ACTIVATED,
					url);
		
		browseTo(event, true);
	}

	/**
	 * Enter an event into the history
	 */
	protected void enterEventIntoHistory(HyperlinkEvent evt)
	{
		_history.add(evt);

		// Update the enabling of the back and forward buttons
		_backAction.setEnabled(_history.canBack());
		_forwardAction.setEnabled(_history.canForward());
	}

	/**
	 * Display the URL into the url field
	 */
	protected void showURL(String string)
	{
		if (string == null)
			return;
		
		_urlField.setText(string);
	}

	/**
	 * Go to the requested URL and add it to the history
	 */
	protected boolean browseTo(HyperlinkEvent event, boolean addEventToHistory)
	{
		// Nothing to do without an event
		if (event == null)
			return false;
		
		// Only look at activation
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			// Test for HTML Frame hyper link event
			if (event instanceof HTMLFrameHyperlinkEvent)
			{
				HTMLFrameHyperlinkEvent evt =
						(HTMLFrameHyperlinkEvent) event;
		
			    // The cast assumes the pane's document is an HTMLDocument, which is the case while
			    // it shows HTML frames.
			    HTMLDocument doc =
			    	(HTMLDocument) _editPane.getDocument();
			    
		    	doc.processHTMLFrameHyperlinkEvent(evt);
			}
			else
			// Another type of link
			{
				// A link whose target could not be parsed carries no URL
				if (event.getURL() == null)
					return false;

				// Display the URL
				try
				{
					// When the requested page is the one already shown,
					// reset the document so that the page is loaded again.
					if (event.getURL().equals(_editPane.getPage()))
						_editPane.setDocument(new HTMLDocument());

					// The URL field is updated only after setPage succeeds. On an IOException it
					// keeps its previous text.
					_editPane.setPage(event.getURL().toString());	        	
					showURL(event.getURL().toString());
				}
				catch(IOException e)
				{
					handleException(e);
					return false;
				}
			}
		}

		// Returns true for any non-null event, unless loading the page failed.
		if (addEventToHistory
				&& event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			enterEventIntoHistory(event);
		
		return true;
	}

	/**
	 * Show the requested message
	 */
	public void showMessage(Object msg, int type)
	{
		// The dialog title is always "Error", whatever message type is passed.
		JOptionPane.showMessageDialog(
				this, msg, "Error", type);		
	}
	
	/**
	 * Display the error message
	 */
	public void handleException(Exception e)
	{
		// Send message out
		e.printStackTrace();
			
		Throwable exc = e;
		// Only one level of cause is unwrapped, so a wrapped FileNotFoundException still gets the
		// "not found" message.
		if (exc.getCause() != null)
			exc = exc.getCause();
		
		if (exc instanceof FileNotFoundException)
			showMessage(exc.getMessage() + " not found",
					JOptionPane.ERROR_MESSAGE);
		else
		if (exc instanceof MalformedURLException)
			showMessage(exc.getMessage() + " is not a valid URL",
					JOptionPane.ERROR_MESSAGE);
		else
			showMessage(exc.getMessage(),
					JOptionPane.ERROR_MESSAGE);
	}
		
	/**
	 * Begin the main application
	 */
	public static void main(String [] args)
	{
		JFrame frame = new JFrame("Web browser");
		WebBrowser browser = null;
		
		// Browse any initial args
		for (int index = 0; index < args.length; ++index)
		{
			// Each argument builds a new browser, and only the one for the last argument is added
			// to the frame.
			browser = new WebBrowser(args[index]);
		}
		
		// With no arguments, a default start page is loaded.
		if (args.length == 0)
			browser = new WebBrowser("http://www.google.com");
		
		frame.getContentPane().add(browser);
		frame.setSize(500, 500);		
		frame.setVisible(true);
	}	
}
