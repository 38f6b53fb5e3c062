/*
 * Base for meteorogram views that draw into a single Swing panel. Subclasses rebuild _contentPanel
 * and then call relayout, which refreshes both the topmost ancestor and the panel itself so that
 * replaced children appear.
 */
package edu.lorvalix.rap.jade.extensions.meteorogram.view;

import java.awt.Container;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class MeteorogramComponentView
        extends MeteorogramView {
    protected JPanel _contentPanel = new JPanel();

    public MeteorogramComponentView() {
        super();
        _contentPanel = new JPanel();
    }

    public JComponent getComponent() {
        return _contentPanel;
    }

    /**
     * Invalidates and repaints the top-level ancestor, then runs the panel's own layout and
     * repaint. A panel not yet placed in any container only logs the problem, but the panel's own
     * layout still runs.
     */
    protected void relayout() {
        Container parent = _contentPanel.getParent();
        if (parent == null) {
            MeteorogramComponentView._log.log(Level.SEVERE, "Meteorogram Content Panel has null parent.");
        } else {
            while (parent.getParent() != null) {
                parent = parent.getParent();
            }
            parent.invalidate();
            parent.repaint();
        }

        _contentPanel.invalidate();
        _contentPanel.revalidate();
        _contentPanel.doLayout();
        _contentPanel.validate();
        _contentPanel.repaint();
    }
}
