package edu.lorvalix.rap.util.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A class which causes a java app to exit when a window is closed.
 * When closing, a dialog appears to confirm the exiting.
 */
public class ExitOnCloseWithDialog extends WindowAdapter {
    
    private IExit parent;
    
    public ExitOnCloseWithDialog(IExit parent) {
        this.parent = parent;
    }
    
    public void windowClosing(WindowEvent we) {
        ExitDialog modalDialog = new ExitDialog();
        // Blocks because the dialog is modal, so the answer below is final.
        modalDialog.show();
        boolean answer = modalDialog.doExit();
        if(answer) {
            System.out.println("GOODBYE !!! " + we);
            // The parent's exit hook runs before the window is disposed and the VM exits. Choosing
            // NO leaves everything open.
            parent.exit();
            we.getWindow().dispose();
            System.gc();
            System.exit(0);
        }
    }
}
