package edu.lorvalix.rap.util.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 *  This is a basic "About" window for a typical RAP Java application.
 *  It displays:
 *  <ul>
 *      <li> The name and version in large font </li>
 *      <li> A description of the application </li>
 *  </ul>
 *
 *
 */
public class AboutWindow extends JFrame {

    /**  The name of the application */
    private String _appName;

    /**  The version of the application */
    private String _appVersion;

    /**  A short description of the application */
    private String _appDescription;

    /**
     *  Constructor
     *
     */
    public AboutWindow(String applicationName, String applicationVersion, String appDescription) {
        // Name and version are required. A null description is allowed and leaves only the title
        // and the Close button.
        super("About " + applicationName);
        if (applicationName == null || applicationVersion == null) {
            throw new NullPointerException();
        }
        _appName = applicationName;
        _appVersion = applicationVersion;
        _appDescription = appDescription;
        init();
    }

    /**
     *  Perform the post-constructor initialization for this class
     *
     */
    private void init() {
        setResizable(false);
        // Fixed at 450x300 and not resizable, so a long description wraps inside this area instead
        // of growing the window.
        setSize(450, 300);
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());

        // construct the center panel
        JPanel centerPanel = new JPanel(new BorderLayout());
        // The panels copy the frame's white background so the whole window matches.
        centerPanel.setBackground(getBackground());
        // add app name and version label
        JLabel contentTitleLabel = new JLabel(_appName + " " + _appVersion,
            JLabel.CENTER);
        contentTitleLabel.setFont(new Font("Arial", Font.BOLD, 24));
        centerPanel.add(contentTitleLabel, BorderLayout.NORTH);

        if (_appDescription != null) {
            // add app description
            JTextArea descriptionLabel = new JTextArea();
            // The leading newline leaves a blank line between the title and the description.
            descriptionLabel.setText("\n" + _appDescription);
            descriptionLabel.setLineWrap(true);
            descriptionLabel.setWrapStyleWord(true);
            descriptionLabel.setEditable(false);
            descriptionLabel.setAlignmentY(JTextArea.CENTER_ALIGNMENT);
            centerPanel.add(descriptionLabel, BorderLayout.CENTER);
        }

        add(centerPanel, BorderLayout.CENTER);

        // add the close button
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Hides rather than disposes, so the same window can be shown again by a later
                // click.
                setVisible(false);
            }
        });

        JPanel bottomPanel = new JPanel();
        bottomPanel.setBackground(getBackground());
        bottomPanel.add(closeButton);

        add(bottomPanel, BorderLayout.SOUTH);
    }

}
