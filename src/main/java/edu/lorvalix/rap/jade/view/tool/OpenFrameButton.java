/*
 * Shows a given frame each time the button is clicked. The (frame, tooltip) constructor stores the
 * frame, puts the tooltip into the button's action and installs that action. The other
 * constructors call it first and then add an icon from a file name, a URL or an Image.
 */
package edu.lorvalix.rap.jade.view.tool;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

public class OpenFrameButton extends JButton {

    private static Logger _log = Logger.getLogger(OpenFrameButton.class.getName());

    /**
     * The frame may be null, and then a click does nothing.
     */
    private JFrame _frame = null;

    private Action _action = new OpenFrameAction();

    public OpenFrameButton(JFrame frame, String tooltip) {
        super();

        _frame = frame;
        _action.putValue("ShortDescription", tooltip);

        setAction(_action);
    }

    public OpenFrameButton(JFrame frame, String icon_filename, String tooltip) {
        this(frame, tooltip);

        ImageIcon toolbar_icon = new ImageIcon(icon_filename);
        _action.putValue("SmallIcon", toolbar_icon);
    }

    public OpenFrameButton(JFrame frame, URL icon_file_url, String tooltip) {
        this(frame, tooltip);

        ImageIcon toolbar_icon = new ImageIcon(icon_file_url);
        _action.putValue("SmallIcon", toolbar_icon);
    }

    public OpenFrameButton(JFrame frame, Image icon, String tooltip) {
        this(frame, tooltip);

        ImageIcon toolbar_icon = new ImageIcon(icon);
        _action.putValue("SmallIcon", toolbar_icon);
    }

    // Inner Classes
    private class OpenFrameAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                return;
            }

            // The click only counts when it comes from this button, even if the action is also
            // attached to other components.
            if (e.getSource() != OpenFrameButton.this) {
                return;
            }
            if (_frame != null) {
                // Calling setVisible(true) on a frame that is already showing leaves it shown.
                _frame.setVisible(true);
            }
        }
    }
}
