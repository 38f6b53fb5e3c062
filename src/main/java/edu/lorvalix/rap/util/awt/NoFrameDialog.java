/*
 * Builds a modal yes/cancel dialog, owned by a new frame, that records which button was pressed.
 * Each constructor fills a text area with the message, adds Yes and Cancel in a bottom row and
 * sizes the dialog with pack. The constructors do not show the dialog, so the caller must make it
 * visible. Because it is modal, showing it blocks until a handler sets the answer and disposes the
 * dialog, and doExit then returns the choice.
 */
package edu.lorvalix.rap.util.awt;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class NoFrameDialog extends JDialog {

    /**
     * Stays false unless Yes is pressed, so closing the window by other means reads as Cancel.
     */
    private boolean answer = false;
    private JTextArea message = null;

    public NoFrameDialog(String message_text) {
	// The owner is a fresh frame that is never shown, so the dialog has no visible parent.
	super(new JFrame(), "", true);
	Font myFont = new Font ("SansSerif", Font.BOLD, 20);
	message = new JTextArea(message_text);
	message.setFont(myFont);
	JButton yes = new JButton("Yes");
	JButton no = new JButton("Cancel");
	yes.addActionListener(new YesHandler());
	no.addActionListener(new NoHandler());

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(message, "Center");
	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new BorderLayout());
	getContentPane().add(buttonPanel, "South");
	buttonPanel.add(yes, "West");
	buttonPanel.add(no, "East");
	pack();
    }

    public NoFrameDialog(String [] message_text) {
	super(new JFrame(), "Exit?", true);
	Font myFont = new Font ("SansSerif", Font.BOLD, 20);
	int rows = message_text.length;
	int columns = 1;
	// The width in columns is the longest line's length plus one, and at least 1. For example,
	// lines of 5 and 12 characters give 2 rows and 13 columns.
	for(int i = 0; i < rows;i++) {
	    int row_size = message_text[i].length()+1;
	    if(row_size > columns) columns =row_size;
	}
	message = new JTextArea("",rows,columns);
	message.setLineWrap(true);
	for(int i = 0; i < message_text.length;i++) {
	    message.append(message_text[i]);
	    // A separator follows every line, the last one included.
	    message.append(System.getProperty("line.separator"));
	}
	message.setFont(myFont);
	JButton yes = new JButton("Yes");
	JButton no = new JButton("Cancel");
	yes.addActionListener(new YesHandler());
	no.addActionListener(new NoHandler());

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(message, "Center");
	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new BorderLayout());
	getContentPane().add(buttonPanel, "South");
	buttonPanel.add(yes, "West");
	buttonPanel.add(no, "East");
	pack();
    }

    public boolean doExit() {
	return answer;
    }

    class YesHandler implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    answer = true;
	    dispose();
	}
    }

    class NoHandler implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    answer=false;
	    dispose();
	}
    }
}
