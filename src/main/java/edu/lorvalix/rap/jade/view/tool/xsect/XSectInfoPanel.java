package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One line above the cross-section view naming the layers it shows. It
 * follows the container view: layers added, removed or reordered, and each
 * layer's visibility and display name.
 */
public class XSectInfoPanel extends JPanel
        implements DLContainerViewListener, DataLayerViewListener {

    private DLContainerView _dlcView = null;
    private List<DataLayerView> _listenedViews = new ArrayList<DataLayerView>();
    private JLabel _infoLabel = new JLabel(" ");

    public XSectInfoPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        add(_infoLabel);
    }

    /**
     * Show the layers of the given cross-section view; null shows nothing.
     */
    public void setDLContainerView(DLContainerView view) {
        if (_dlcView != null) {
            _dlcView.removeDLCViewListener(this);
        }
        _dlcView = view;
        if (_dlcView != null) {
            _dlcView.addDLCViewListener(this);
        }
        syncWithView();
    }

    /**
     * Listen to the view's current layers and rewrite the line.
     */
    private void syncWithView() {
        for (DataLayerView view : _listenedViews) {
            view.removeDataLayerViewListener(this);
        }
        _listenedViews.clear();

        StringBuilder text = new StringBuilder();
        if (_dlcView != null) {
            for (DataLayerView view : _dlcView.getDataLayerViews()) {
                view.addDataLayerViewListener(this);
                _listenedViews.add(view);
                if (view.isVisible() && view.getDisplayName() != null) {
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(view.getDisplayName());
                }
            }
        }
        // A blank keeps the label's height when nothing is shown.
        _infoLabel.setText(text.length() > 0 ? text.toString() : " ");
        revalidate();
        repaint();
    }

    // DLContainerViewListener

    public void dataLayerViewAdded(DLContainerViewEvent e) {
        syncWithView();
    }

    public void dataLayerViewRemoved(DLContainerViewEvent e) {
        syncWithView();
    }

    public void dataLayerViewsReorganized(DLContainerViewEvent e) {
        syncWithView();
    }

    public void groupChanged(DLContainerViewEvent e) {
        syncWithView();
    }

    public void groupAdded(DLContainerViewEvent e) {
        syncWithView();
    }

    public void groupsReorganized(DLContainerViewEvent e) {
        syncWithView();
    }

    public void groupRemoved(DLContainerViewEvent e) {
        syncWithView();
    }

    // DataLayerViewListener: only visibility and name change the line.

    public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
        syncWithView();
    }

    public void displayNameChanged(DataLayerViewEvent e) {
        syncWithView();
    }

    public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
    }

    public void dataLayerViewImageChanged(DataLayerViewEvent e) {
    }

    public void menuNameChanged(DataLayerViewEvent e) {
    }

    public void optionChanged(DataLayerViewEvent e) {
    }

    public void currentColorScaleChanged(DataLayerViewEvent e) {
    }
}
