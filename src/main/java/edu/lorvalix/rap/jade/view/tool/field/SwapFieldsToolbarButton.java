package edu.lorvalix.rap.jade.view.tool.field;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * <p>Title: SwapFieldsToolbarButton</p>
 *
 * <p>Description: An SwapFields toolbar button. This is a special button that
 * works on swaping between two exclusive data sets.
 * </p>
 */
public class SwapFieldsToolbarButton
        extends JButton
        implements DataLayerViewListener {

    private static Logger _log =
            Logger.getLogger(SwapFieldsToolbarButton.class.getName());

    // Action member
    private Action _action = new SwapFieldsToolbarButton.SwapFieldsAction();

    // Origination data layer view pointer
    DataLayerView _prevView = null;
    /**
     * The two views most recently turned visible, oldest first. The button switches back to
     * _prevView.
     */
    DataLayerView _currView = null;

    /**
     * Constructor - will not add an icon image to the button.
     *
     * @param dlvg parent's DataLayerViewGroup
     * @param tooltip String
     */
    public SwapFieldsToolbarButton(DataLayerViewGroup dlvg, String tooltip) {
        // Link us to the Data Layer Group to listen for visibility change events
        dlvg.addDataLayerViewListener(this);
        // Search for the 1st visible view; this is to set the current view in case an action
        // was performed prior to this button being displayed
        List<DataLayerView> dlv_list = dlvg.getDataLayerViews(true);
        // The first visible view becomes current. _prevView stays null until another view turns
        // visible, so the button does nothing until then.
        for (DataLayerView view : dlv_list) {
            if (view.isVisible()) {
                _currView = view;
                break;
            }
        }

        // These are the keys behind Action.SHORT_DESCRIPTION and Action.SMALL_ICON, so they set
        // the tooltip and the icon.
        _action.putValue("ShortDescription", tooltip);
        setAction(_action);
    }

    public SwapFieldsToolbarButton(
            DataLayerViewGroup dlvg,
            String icon_filename,
            String tooltip) {
        // Delegating first registers the listener and installs the action before the icon is added
        // to it.
        this(dlvg, tooltip);

        ImageIcon toolbar_icon = new ImageIcon(icon_filename);
        _action.putValue("SmallIcon", toolbar_icon);
    }

    /**
     * Constructor
     *
     * @param icon_file_url URL of icon image
     * @param tooltip String
     */
    public SwapFieldsToolbarButton(
            DataLayerViewGroup dlvg,
            URL icon_file_url,
            String tooltip) {
        this(dlvg, tooltip);

        ImageIcon toolbar_icon = new ImageIcon(icon_file_url);
        _action.putValue("SmallIcon", toolbar_icon);
    }

    /**
     * Constructor
     *
     * @param icon icon image
     * @param tooltip String
     */
    public SwapFieldsToolbarButton(
            DataLayerViewGroup dlvg,
            Image icon,
            String tooltip) {
        this(dlvg, tooltip);

        ImageIcon toolbar_icon = new ImageIcon(icon);
        _action.putValue("SmallIcon", toolbar_icon);
    }

    private class SwapFieldsAction
            extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            // Only clicks coming from this button trigger a swap.
            if (e == null || e.getSource() != SwapFieldsToolbarButton.this) {
                return;
            }
            // This only makes the previous view visible. Nothing here hides the current one.
            if (_prevView != null)
                _prevView.setVisible(true);
        }
    }

    /**
     * Empty handlers are required by DataLayerViewListener; only visibility changes matter here.
     */
    public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {

    }

    public void dataLayerViewImageChanged(DataLayerViewEvent e) {

    }

    /**
     * dataLayerViewVisibilityChanged
     *
     * @param e DataLayerViewEvent
     */
    public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
        // Events that hide a view are ignored, so the pair changes only when some view turns
        // visible.
        DataLayerView event_view = e.getDataLayerView();
        // Catch any change which has the data layer view turned on.
        if (event_view.isVisible()) {
            // If the same view is reported visible twice, both fields end up pointing to it.
            _prevView = _currView;
            _currView = event_view;
        }
    }

    public void displayNameChanged(DataLayerViewEvent e) {

    }

    public void menuNameChanged(DataLayerViewEvent e) {

    }

    public void optionChanged(DataLayerViewEvent e) {

    }

    public void currentColorScaleChanged(DataLayerViewEvent e) {

    }
}
