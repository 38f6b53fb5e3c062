package edu.lorvalix.rap.jazz.apps.jazz;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts Jazz the way a user does, through Jazz.main, and waits for its frame; a Jazz error
 * dialog shown instead is closed and its text thrown. Jazz keeps one JAM with id "jam".
 */
final class JazzRunner
{
    static final String JAM_ID = "jam";

    private JazzRunner() {}

    /**
     * Runs Jazz.main with the arguments and returns the Jazz frame once main is done. Error
     * dialogs shown on the way are closed, and their text is thrown as an AssertionError.
     */
    static JFrame start(final String... args) throws Exception
    {
        stop();
        Thread main = new Thread(new Runnable() {
            public void run() { Jazz.main(args); }
        });
        main.start();
        StringBuilder errors = new StringBuilder();
        for (int i = 0; i < 300 && main.isAlive(); i++) {
            String error = errorText();
            if (error != null) {
                errors.append(error).append('\n');
            }
            Thread.sleep(100);
        }
        if (main.isAlive()) {
            throw new AssertionError("Jazz.main did not return");
        }
        if (errors.length() > 0) {
            throw new AssertionError("Jazz refused " + args[args.length - 1] + ": " + errors);
        }
        idle();
        return frame();
    }

    /** Closes every window and releases the JAM, as loading a new configuration does. */
    static void stop() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window window : Window.getWindows()) {
                    window.dispose();
                }
            }
        });
        try {
            JAMLocator.getJAMLocator().removeJAM(JAM_ID).cleanUp();
        } catch (IllegalArgumentException none) {
            // no Jazz loaded
        }
    }

    static JAM jam()
    {
        return JAMLocator.getJAMLocator().getJAM(JAM_ID);
    }

    static JFrame frame()
    {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && frame.getTitle().equals(Jazz.FRAME_TITLE)) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    /** Lets the event queue and the JAM's command thread finish what they have. */
    static void idle() throws Exception
    {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
            Thread.sleep(200);
        }
    }

    /** The text of a visible error dialog, closing it; null if there is none. */
    static String errorText()
    {
        for (Window window : Window.getWindows()) {
            if (window.isVisible() && window instanceof JDialog
                && "Jazz Error".equals(((JDialog) window).getTitle())) {
                StringBuilder text = new StringBuilder();
                for (JLabel label : labels(((JDialog) window).getContentPane())) {
                    text.append(label.getText()).append(' ');
                }
                window.dispose();
                return text.toString();
            }
        }
        return null;
    }

    private static List<JLabel> labels(Container container)
    {
        List<JLabel> labels = new ArrayList<JLabel>();
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel) {
                labels.add((JLabel) c);
            } else if (c instanceof Container) {
                labels.addAll(labels((Container) c));
            }
        }
        return labels;
    }

    static JMenuItem menuItem(JFrame frame, String menuName, String itemName)
    {
        JMenuBar bar = frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu.getText().equals(menuName)) {
                for (int j = 0; j < menu.getItemCount(); j++) {
                    JMenuItem item = menu.getItem(j);
                    if (item != null && itemName.equals(item.getText())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + menuName + " > " + itemName);
    }
}
