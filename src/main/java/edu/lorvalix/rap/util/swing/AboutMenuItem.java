package edu.lorvalix.rap.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 *  A JMenuItem that launches an AboutWindow
 *
 *
 */
public class AboutMenuItem extends JMenuItem {

    /**  The name of the application */
    private String _appName;

    /**  The version of the application */
    private String _appVersion;

    /**  The "About" window */
    private AboutWindow _aboutWindow;

    /**
     *  Constructor
     *
     */
    public AboutMenuItem(String applicationName, String applicationVersion, String applicationDescription) {
        // The label is built before the null check, so a null name or version still fails with
        // NullPointerException. The description may be null.
        super("About " + applicationName);
        if (applicationName == null || applicationVersion == null) {
            throw new NullPointerException();
        }
        _appName = applicationName;
        _appVersion = applicationVersion;
        init(applicationDescription);
    }

    /**
     *  Perform the post-constructor initialization for this class
     *
     */
    private void init(String appDescription) {
        // The listener reads _aboutWindow only when clicked, so the window can be assigned after
        // registration.
        addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                _aboutWindow.setVisible(true);
            }
        });
        // construct application's About window
        _aboutWindow = new AboutWindow(_appName, _appVersion, appDescription);
    }

}
