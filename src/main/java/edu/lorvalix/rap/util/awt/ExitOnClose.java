package edu.lorvalix.rap.util.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A class which causes the VM to exit when the window is closed.
 */
public class ExitOnClose extends WindowAdapter {

    public void windowClosing(WindowEvent we) {
        System.out.println("GOODBYE !!! " + we);
        // Disposes the window and then ends the VM with status 0.
        we.getWindow().dispose();
        System.gc();
        System.exit(0);
    }
}
