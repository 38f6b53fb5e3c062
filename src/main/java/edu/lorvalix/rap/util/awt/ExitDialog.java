/*
 * Shows a modal YES/NO exit confirmation owned by a newly created Frame. It records the choice for
 * doExit(), which the window-closing handler reads once the modal show() returns.
 */
package edu.lorvalix.rap.util.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal dialog asking whether to exit.
 *
 * @see ExitOnCloseWithDialog
 */
class ExitDialog extends Dialog {
    
    private boolean answer = false;
    
    public ExitDialog() {
        // The last argument makes the dialog modal, so show() blocks its caller until a button
        // disposes the dialog.
        super(new Frame(), "Exit?", true);
        Label message = new Label("Do you really want to exit?");
        Button yes = new Button("YES");
        Button no = new Button("NO");
        yes.addActionListener(new YesHandler());
        no.addActionListener(new NoHandler());

        setLayout(new BorderLayout());
        add(message, BorderLayout.CENTER);  // ADD MESSAGE TO DIALOG
        Panel buttonPanel =  new Panel();              // ADD BUTTONS TO DIALOGUE     
        buttonPanel.setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(yes, BorderLayout.WEST);
        buttonPanel.add(no, BorderLayout.EAST);

        pack();
    }
    
    /**
     * @return true if the user chose to exit
     */
    public boolean doExit() { 
        // False unless YES was pressed, including while the dialog is still open.
        return answer;
    }

    class YesHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Both handlers dispose the dialog and then its owner, so the Frame made in the
            // constructor is released as well.
            answer = true;
            dispose();
            getOwner().dispose();
        }
    }

    class NoHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            answer = false;
            dispose();
            getOwner().dispose();
        }
    }
}
