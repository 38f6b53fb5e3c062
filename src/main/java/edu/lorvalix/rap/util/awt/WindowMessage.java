/*
 * Shows a modal AWT dialog holding a single large bold label and a Close button. The dialog is
 * owned by a new frame made only for it.
 */
package edu.lorvalix.rap.util.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WindowMessage extends Dialog {
    public WindowMessage(String message_text) {
	super(new Frame(), "", true);
	Font myFont = new Font ("SansSerif", Font.BOLD, 24);
	Label message = new Label(message_text);
	message.setFont(myFont);
	Button closeButton = new Button("Close");
	closeButton.addActionListener(new CloseHandler());
	setLayout(new BorderLayout());
	add(message, "Center");
	add(closeButton, "South");
	pack();
    }

    class CloseHandler implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    dispose();
	    // Disposes the dialog first and then its owner, the frame created in the constructor.
	    getOwner().dispose();
	}
    }
}
