/*
 * Prompts for one line of text in a modal dialog whose constructor builds the text field and the
 * Apply and Cancel buttons and then shows itself, so the constructor returns only once the dialog
 * is disposed. The caller then reads getResponse: the typed text after Apply, or null after Cancel
 * or closing the window.
 */
package edu.lorvalix.rap.graphics;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * GetStringDialog prompts the user for a string.
 */
public class GetStringDialog extends Dialog implements ActionListener, WindowListener
{
    TextField _text;
    String _response = "";

    public GetStringDialog(Frame parent, String title)
    {
        super(parent, title, true);
        _text = new TextField(_response, 50);
        add(_text, BorderLayout.CENTER);

        Panel button_panel = new Panel(new FlowLayout(FlowLayout.CENTER));
        Button b = new Button("Apply");
        b.addActionListener(this);
        button_panel.add(b);
        b = new Button("Cancel");
        b.addActionListener(this);
        button_panel.add(b);
        add(button_panel, BorderLayout.SOUTH);
        addWindowListener(this);

        pack();
        // Showing a modal dialog blocks here until an action or window-closing handler disposes
        // it.
        show();
    }

    /**
     * Get the string entered by the user in the text field.
     */
    public String getResponse()
    {
        return _response;
    }

    public void actionPerformed(ActionEvent e)
    {
        // A Button's action command defaults to its label, so these strings must match the button
        // texts.
        if (e.getActionCommand().equals("Apply"))
        {
            _response = _text.getText();
        }
        else if (e.getActionCommand().equals("Cancel"))
        {
            _response = null;
        }
        dispose();
    }

    public void windowClosing(WindowEvent e)
    {
        _response = null;
        dispose();
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }
}
