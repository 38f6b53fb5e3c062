package edu.lorvalix.rap.util.swing;

import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.text.TextUtils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  A class that collects miscellaneous common functions that developers may
 * need when dealing with Swing.  Avoid functions that are too task-specific
 * for this list
 *
 *
 */
public class SwingUtils extends JPanel {

    /**
     *  Shows an error dialog with the message and the wrapped stack trace of the cause.
     *
     */
    public static void showErrorDialog(Throwable cause, String message, Component parentComponent, int maxCharsPerLine) {
        String totalMessage = "";
        if (message != null) {
            totalMessage = message + "\n\n";
        }
        // A null message leaves only the stack trace. The cause must not be null.
        totalMessage = totalMessage + LoggerUtils.getStackTraceText(cause).toString();
        // The combined message and trace are wrapped together at maxCharsPerLine.
        totalMessage = TextUtils.insertLineWraps(totalMessage, maxCharsPerLine);
        JOptionPane.showMessageDialog(parentComponent, totalMessage, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     *  Shows an error dialog with the message and the wrapped stack trace of the cause.
     * This goes to a default 100 chars per line
     *
     */
    public static void showErrorDialog(Throwable cause, String message, Component parentComponent) {
        SwingUtils.showErrorDialog(cause, message, parentComponent, 100);
    }

    /**
     *  Try to pack the parent of this object
     *
     */
    public static void revalidateLayout(Container container) {
        // Same walk as ValueEditPanel.revalidateLayout. Without a parent only the container is
        // validated; otherwise the ancestors are validated up to the first Frame or Dialog, which
        // is packed.
        container.invalidate();
        Container c = container.getParent();
        if (c == null) {
            // no parent: only validate the container itself
            container.validate();
            return;
        }
        for (; c != null; c = c.getParent()) {
            // Invalidate the container
            c.invalidate();
            c.validate();
            // Packing resizes the window to the new preferred sizes, and the walk stops there.
            if (c instanceof java.awt.Frame) {
                ((java.awt.Frame) c).pack();
                return;
            } else if (c instanceof JFrame) {
                ((JFrame) c).pack();
                return;
            } else if (c instanceof java.awt.Dialog) {
                ((java.awt.Dialog) c).pack();
                return;
            } else if (c instanceof JDialog) {
                ((JDialog) c).pack();
                return;
            }
        }
    }
}
