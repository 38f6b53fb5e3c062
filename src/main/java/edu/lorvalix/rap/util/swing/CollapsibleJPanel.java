package edu.lorvalix.rap.util.swing;

import java.awt.AWTError;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 *  The CollapsibleJPanel can be "closed" or "opened."  A user is able to:<br>
 *  Open it and see the contents (if closed).<br>
 *  Close it and see only the open button (if open).<br>
 *
 *
 */
public class CollapsibleJPanel extends JPanel {

    /**  Button that opens the panel  */
    private JButton _openButton;

    /**  Button that closes the panel */
    private JButton _closeButton;

    /**  The actual contents of this panel */
    private JPanel _contentPane;

    /**  Listeners that are told of open/close events */
    private List<ChangeListener> _listeners = new ArrayList<ChangeListener>();

    /**
     *  The CollapsiblePanel can perform many unexpected operations if the user
     * ignores the fact that its state is an internal JPanel.  Set this to true
     * to enable the "strict" tests of what is added/change on the panel
     *
     */
    private boolean _enableChecking = false;

    /**
     *  Constructor
     *
     */
    public CollapsibleJPanel() {
        // Both arrows sit at the same bounds in a null-layout panel, and only one is visible at a
        // time. The close arrow starts visible, so the panel starts open.
        _openButton = new BasicArrowButton(BasicArrowButton.SOUTH);
        _closeButton = new BasicArrowButton(BasicArrowButton.NORTH);
        _openButton.setVisible(false);

        _contentPane = new JPanel();

        // init the button handlers
        ActionListener buttonHandler = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // A visible open arrow means the panel is closed now and this click opens it.
                boolean openPanel = _openButton.isVisible();
                _closeButton.setVisible(openPanel);
                _openButton.setVisible(!openPanel);
                _contentPane.setVisible(openPanel);

                // if the panel is collapsed, force the size
                if (!openPanel) {
                    // The closed height is the open arrow's preferred height plus the top and
                    // bottom insets; the width is unchanged. Example: arrow 16, insets 2 and 2,
                    // gives 20.
                    Dimension closedSize =
                        new Dimension(
                            getWidth(),
                            _openButton.getPreferredSize().height
                                + getInsets().top
                                + getInsets().bottom);
                    setPreferredSize(closedSize);
                    // also fix the minimum, maximum and current size
                    setMinimumSize(closedSize);
                    setMaximumSize(closedSize);
                    setSize(closedSize);
                } else {
                    // unset the forced sizes
                    setPreferredSize(null);
                    setMinimumSize(null);
                    setMaximumSize(null);
                }

                // Listeners run after all sizes and visibility are updated, so isOpen() already
                // reports the new state.
                invalidate();

                notifyListeners();
            }
        };
        _openButton.addActionListener(buttonHandler);
        _closeButton.addActionListener(buttonHandler);
        // JPanel's constructor calls setLayout before field initializers run, when the flag is
        // still false. The flag stays off until the constructor's own setLayout and add calls are
        // done.
        _enableChecking = false;

        // create the layout

        setLayout(new BorderLayout(0, 0));
        // A null layout lets both arrows overlap at the same position.
        JPanel buttonPanel = new JPanel(null);
        buttonPanel.setOpaque(false);
        Dimension buttonSize = _openButton.getPreferredSize();
        buttonPanel.setPreferredSize(buttonSize);
        buttonPanel.setSize(buttonSize);
        _openButton.setBounds(0, 0, buttonSize.width, buttonSize.height);
        _closeButton.setBounds(0, 0, buttonSize.width, buttonSize.height);

        buttonPanel.add(_openButton);
        buttonPanel.add(_closeButton);

        add(buttonPanel, BorderLayout.WEST);
        add(_contentPane, BorderLayout.CENTER);

        // From here on, add and setLayout on this panel throw AWTError. Users go through
        // getContentPane().
        _enableChecking = true;

    }

    /**
     *  If the checks are enabled, dissallow adding directly to this panel.
     *
     */
    protected void addImpl(Component comp, Object constraints, int index) {
        // AWTError is an Error, so ordinary catch(Exception) blocks do not catch it.
        if (_enableChecking) {
            throw new AWTError(
                "Cannot add components directly to a CollapsiblePanel! "
                    + "Instead, add to the container obtained from getContentPane().");
        } else {
            super.addImpl(comp, constraints, index);
        }
    }

    /**
     *  If the checks are enabled, disallow changing this panel's layout
     *
     */
    public void setLayout(LayoutManager mgr) {
        if (_enableChecking) {
            throw new AWTError(
                "Cannot set the layout of a CollapsiblePanel! "
                    + "Instead, set the layout of the container obtained from getContentPane().");
        } else {
            super.setLayout(mgr);
        }
    }

    /**
     *  Get the content pane that stores the user-added elements.  This should
     * be used as the container for all elements added to this panel.
     *
     */
    public Container getContentPane() {
        return _contentPane;
    }

    /**
     *  Add the given listener
     *
     */
    public void addChangeListener(ChangeListener listener) {
        _listeners.add(listener);
    }

    /**
     *  Notify the listeners that this panel changed
     *
     */
    private void notifyListeners() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : _listeners) {
            listener.stateChanged(event);
        }
    }

    /**
     *  Is this panel currently opened?
     *
     */
    public boolean isOpen() {
        // The open state is derived only from the close arrow's visibility.
        return _closeButton.isVisible();
    }
}
