package edu.lorvalix.rap.util.widget;

import java.util.Stack;

import javax.swing.event.HyperlinkEvent;

/* History manages a stack of URLs. The current
 * URL is stored separately from the stacks.
 * This allows the back stack to be checked for
 * the next URL in isolation. */

public class WebBrowserHistory
{
    /**
     * _history holds the pages behind the current one and _future the pages ahead of it; _current
     * is on neither stack.
     */
    protected Stack _history = new Stack();
    protected Stack _future = new Stack();
    protected HyperlinkEvent _current;

    public void add(HyperlinkEvent url) {
        // HyperlinkEvent keeps Object equality, so only the very same event object is treated as a
        // repeat. Any add clears the forward stack.
        if (_current != null &&
        	!_current.equals(url))
            _history.push(_current);

        _future.removeAllElements();
        _current = url;
    }

    public HyperlinkEvent getCurrent() {
        return _current;
    }

    public boolean canBack() {
        return !_history.empty();
    }

    public HyperlinkEvent back() {
    	// Throws EmptyStackException when the stack is empty; callers check canBack or canForward
    	// first.
    	HyperlinkEvent result = (HyperlinkEvent)_history.pop();
        _future.push(_current);
        _current = result;
        return result;
    }

    public boolean canForward() {
        return !_future.empty();
    }

    public HyperlinkEvent forward() {
    	HyperlinkEvent result = (HyperlinkEvent)_future.pop();
        _history.push(_current);
        _current = result;
        return result;
    }

    
}
