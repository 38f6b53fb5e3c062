package edu.lorvalix.rap.jade.view.widget;

import java.util.EventObject;

/**
 * Base for the cell editors of the tree table: Swing's AbstractCellEditor with no value of its
 * own, and a click that starts an edit does not select the cell. fireEditingStopped is reachable
 * from the whole package, so one editor can end the edit of another (the tree cell editor stops
 * the table's editor of the tree column).
 */
public class AbstractCellEditor extends javax.swing.AbstractCellEditor {

    public Object getCellEditorValue() {
        return null;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return false;
    }

    /**
     * Tells every listener that editing has stopped.
     */
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }
}
