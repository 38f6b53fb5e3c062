package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewAdapter;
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
public class XSectInfoPanel extends JPanel implements DLContainerViewListener {

    private DLContainerView _dlcView = null;
    private List<DataLayerView> _listenedViews = new ArrayList<DataLayerView>();
    private JLabel _infoLabel = new JLabel(" ");

    /** Only a layer's visibility and name change the line. */
    private DataLayerViewListener _viewListener = new DataLayerViewAdapter() {
        public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
            syncWithView();
        }

        public void displayNameChanged(DataLayerViewEvent e) {
            syncWithView();
        }
    };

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
            view.removeDataLayerViewListener(_viewListener);
        }
        _listenedViews.clear();

        StringBuilder text = new StringBuilder();
        if (_dlcView != null) {
            for (DataLayerView view : _dlcView.getDataLayerViews()) {
                view.addDataLayerViewListener(_viewListener);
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
}
