/*
 * Links a toggle button to one MouseTool so the two always show the same state. A click runs the
 * button's action, which sets the tool active to match the button's new selection. The tool
 * reports changes back through the ToolListener callbacks, which set the button's selected and
 * enabled state. With a ButtonGroup, activating one tool deactivates the tools of the other
 * MouseToolToggleButtons in the group. Every constructor chains to the (tool, tooltip, action)
 * one, which registers the listener and installs the action, and the others then add an icon to
 * that action.
 */
package edu.lorvalix.rap.jade.view.tool;

import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * This class pairs a button with a MouseTool.
 */
public class MouseToolToggleButton extends JToggleButton implements ToolListener {

    private static final Logger _log = Logger.getLogger(MouseToolToggleButton.class.getName());

    private MouseTool _mouseTool = null;

    /**
     * The constructor always replaces this default with the action it is given, or with a new
     * MouseAction when none is given.
     */
    private Action _action = new MouseAction();

    private ButtonGroup _buttonGroup;

    public MouseToolToggleButton(MouseTool mouseTool, String tooltip, Action action) {
        super();

        // Without a caller-supplied action, the default MouseAction makes clicks turn the tool on
        // and off.
        if (action == null) {
            action = new MouseAction();
        }
        _action = action;

        if (mouseTool == null) {
            throw new NullPointerException("Cannot create "
                    + MouseToolToggleButton.class.getSimpleName() + " with null tool.");
        } else {
            _mouseTool = mouseTool;
            // Registration happens before the button reads any tool state, so later activation and
            // enable changes reach this button.
            _mouseTool.addToolListener(this);
        }

        String toolTip = tooltip;
        // "ShortDescription" is the Action.SHORT_DESCRIPTION key, which the button shows as its
        // tooltip.
        _action.putValue("ShortDescription", toolTip);

        // The tooltip is stored before setAction so that the button picks it up when the action is
        // installed.
        setAction(_action);
        setEnabled(_mouseTool.isEnabled());
    }

    public MouseToolToggleButton(MouseTool mouseTool, String icon_filename, String tooltip,
            Action action) {
        this(mouseTool, tooltip, action);
        try {
            ImageIcon toolbarIcon = new ImageIcon(icon_filename);
            _action.putValue("SmallIcon", toolbarIcon);
        } catch (Exception e) {
            // A failed load is only logged, and the button stays usable without an icon.
            _log.severe("Could not load image "
                    + (icon_filename != null ? icon_filename : "null"));
        }
    }

    public MouseToolToggleButton(MouseTool mouseTool, String icon_filename, String tooltip) {
        this(mouseTool, icon_filename, tooltip, null);
    }

    public MouseToolToggleButton(MouseTool mouseTool, URL icon_file_url, String tooltip) {
        // The cast is needed because a bare null would be ambiguous between the (String, Action)
        // and (String, String) constructors.
        this(mouseTool, tooltip, (Action) null);

        if (icon_file_url == null) {
            throw new NullPointerException("Icon file URL cannot be null");
        } else {
            try {
                ImageIcon toolbarIcon = new ImageIcon(icon_file_url);
                _action.putValue("SmallIcon", toolbarIcon);
            } catch (Exception e) {
                _log.severe("Could not load image " + icon_file_url.toExternalForm());
                LoggerUtils.logStackTrace(_log, e);
            }
        }
    }

    public MouseToolToggleButton(MouseTool mouseTool, URL icon_file_url, String tooltip,
            ButtonGroup buttonGroup) {
        this(mouseTool, icon_file_url, tooltip);
        // The group is stored but this button is not added to it here; activationChanged only
        // reads the group.
        _buttonGroup = buttonGroup;
    }

    public MouseToolToggleButton(MouseTool mouseTool, Image icon, String tooltip) {
        this(mouseTool, tooltip, (Action) null);

        if (icon == null) {
            throw new NullPointerException("Icon cannot be null");
        } else {
            _action.putValue("SmallIcon", new ImageIcon(icon));
        }
    }

    public void activationChanged(EventObject event) {
        // Events from any other tool are ignored, so a shared listener list cannot change this
        // button.
        if (event.getSource() != _mouseTool) {
            return;
        }

        boolean isActive = _mouseTool.isActive();

        if (_buttonGroup != null) {

            // Clearing the group first lets setSelected below reselect only this button.
            _buttonGroup.clearSelection();

            if (isActive) {
                Enumeration<AbstractButton> selectedObjects = _buttonGroup.getElements();
                while (selectedObjects.hasMoreElements()) {
                    Object o = selectedObjects.nextElement();
                    // Other button types in the group are only deselected; their tools are not
                    // touched.
                    if (o instanceof MouseToolToggleButton) {
                        MouseToolToggleButton b = (MouseToolToggleButton) o;
                        if (b != this) {
                            // Example: A and B share a group and B's tool is active; selecting A
                            // sets B's tool inactive, and the direct call then deselects B. The
                            // recursion ends because B's tool is now inactive, so B's call skips
                            // this loop.
                            b._mouseTool.setActive(false);
                            b.activationChanged(new EventObject(b._mouseTool));
                        }
                    }
                }
            }
        }

        setSelected(isActive);
    }

    public void enableChanged(EventObject event) {
        if (event.getSource() != _mouseTool) {
            return;
        }

        setEnabled(_mouseTool.isEnabled());
    }

    // Inner Classes
    private class MouseAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                return;
            }

            if (e.getSource() != MouseToolToggleButton.this) {
                return;
            }
            // A toggle button flips its selection before its action fires, so the tool follows the
            // state the user just chose.
            if (MouseToolToggleButton.this.isSelected()) {
                _mouseTool.setActive(true);
            } else {
                _mouseTool.setActive(false);
            }
        }
    }
}
