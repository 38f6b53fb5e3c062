/*
 * A save dialog that lets the user export either one animated GIF file or a directory of static
 * GIFs. Two radio buttons in a group make that choice, and their listener changes the selection
 * mode, the file hiding and the extension filter for the chosen kind of output. launchSaver places
 * the buttons in a titled accessory panel before the base dialog runs. Callers read the choice
 * afterwards through asAnimatedGif and asMultipleGifs.
 */
package edu.lorvalix.rap.jade.view.tool;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * FileChooser which allows the user to choose a single animated Gif or multiple static images (in
 * Gif format).
 */
public class SaveAnimationTool extends FileChooser {

    // Logging.
    private static final Logger _log = Logger.getLogger(SaveAnimationTool.class.getName());

    // Static members
    private static final String[] _extensions = { "gif" };

    /**
     * In directory mode an empty list is passed, so no extension filter applies.
     */
    private static final String[] NO_EXTENSIONS = {};

    private static final String FILE_TYPE_ANIM = "Animation";

    private static final String FILE_TYPE_DIR = "Directory";

    private static final String TITLE = "Export Animation";

    /**
     * Built from the first entry of _extensions, so it gives ".gif".
     */
    public static final String FILE_SUFFIX = "." + _extensions[0];

    // Members
    private JRadioButton _singleGifButton = new JRadioButton("One Animated gif", true);

    private JRadioButton _multiGifButton = new JRadioButton("Many Static gifs", false);

    /**
     * The group keeps the two choices exclusive, and the single-GIF button starts out selected.
     */
    private ButtonGroup _buttonGroup = new ButtonGroup();

    private ActionListener _ourGifButtonActionListener = new OurButtonListener();

    public SaveAnimationTool() {
        super(_extensions, FILE_TYPE_ANIM, TITLE);

        // Setup the radio buttons for Gif output.
        _singleGifButton.addActionListener(_ourGifButtonActionListener);
        _multiGifButton.addActionListener(_ourGifButtonActionListener);
        _buttonGroup.add(_singleGifButton);
        _buttonGroup.add(_multiGifButton);
    }

    @Override
    public void launchSaver() {

        // Show the Gif "Many vs One" buttons.
        final JPanel accessoryPanel = new JPanel();

        // The panel is rebuilt on every launch, and adding the same radio buttons to it moves them
        // out of any earlier panel.
        Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        border = BorderFactory.createTitledBorder(border, "Save Animation As:");
        accessoryPanel.setBorder(border);
        accessoryPanel.add(_singleGifButton);
        accessoryPanel.add(_multiGifButton);
        accessoryPanel.setPreferredSize(new Dimension(165, 0));
        setAccessory(accessoryPanel);

        // The accessory must be set first so that the base launchSaver runs with the new panel in
        // place.
        super.launchSaver();
    }

    public boolean asAnimatedGif() {
        return _singleGifButton.isSelected();
    }

    public boolean asMultipleGifs() {
        return _multiGifButton.isSelected();
    }

    // Local Classes
    private class OurButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            if ((evt == null) || (evt.getSource() == null)) {
                return;
            }

            // The isSelected check matters because clicking an already selected radio button still
            // fires an action.
            if ((evt.getSource() == _singleGifButton) && _singleGifButton.isSelected()) {
                setFileHidingEnabled(false);
                // In single mode both files and directories are selectable and hidden files are
                // shown.
                setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

                // User is only allowed to save files with these extensions.
                resetChoosableFileFilters();

                setExtensions(_extensions, FILE_TYPE_ANIM);
            } else if ((evt.getSource() == _multiGifButton) && _multiGifButton.isSelected()) {
                setFileHidingEnabled(true);
                // In multi mode only directories can be chosen and hidden files are hidden again.
                setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                // User is only allowed to save files with these extensions.
                resetChoosableFileFilters();

                setExtensions(NO_EXTENSIONS, FILE_TYPE_DIR);
            }
        }
    }
}
