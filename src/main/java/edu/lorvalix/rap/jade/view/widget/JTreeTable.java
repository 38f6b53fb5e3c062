package edu.lorvalix.rap.jade.view.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A JTable whose tree column (the column whose class is TreeTableModel) shows a JTree and
 * whose other columns show values of the tree's visible rows. The JTree is the renderer of
 * the tree column; it is as tall as the table, so tree coordinates equal table coordinates
 * in that column. Clicks in the tree column go to the tree (expanding and collapsing), unless
 * the tree is editable and its cell editor accepts the click: then the tree cell editor's
 * component edits the table cell.
 */
public class JTreeTable extends JTable {

    /** the tree that renders the tree column */
    private TreeTableCellRenderer _tree;

    public JTreeTable(TreeTableModel treeTableModel) {
        super();

        _tree = new TreeTableCellRenderer(treeTableModel);
        _tree.setShowsRootHandles(true);
        super.setModel(new TreeTableModelAdapter(treeTableModel, _tree));

        // The table's row selection is shown by the tree as well.
        getSelectionModel().addListSelectionListener(new SelectionSynchronizer());

        setDefaultRenderer(TreeTableModel.class, _tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

        // Rows of table and tree must line up exactly.
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        _tree.setRowHeight(getRowHeight());
    }

    /**
     * @return the tree that draws the tree column
     */
    public JTree getTree() {
        return _tree;
    }

    /**
     * Shows another TreeTableModel in this table.
     */
    public void setTreeTableModel(TreeTableModel treeTableModel) {
        _tree.setModel(treeTableModel);
        super.setModel(new TreeTableModelAdapter(treeTableModel, _tree));
    }

    /**
     * Sets whether the tree column's nodes can be edited with the tree's cell editor.
     */
    public void setTreeEditable(boolean editable) {
        _tree.setEditable(editable);
    }

    public void setTreeCellRenderer(TreeCellRenderer renderer) {
        _tree.setCellRenderer(renderer);
    }

    public void setTreeCellEditor(TreeCellEditor editor) {
        _tree.setCellEditor(editor);
    }

    /**
     * Keeps the tree's row height equal to the table's.
     */
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (_tree != null && _tree.getRowHeight() != rowHeight) {
            _tree.setRowHeight(rowHeight);
        }
    }

    /**
     * The JTree used as renderer of the tree column. It is laid out over the full table
     * height and, for each cell, painted shifted up so that the cell's row shows.
     */
    private class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        /** the row being painted */
        private int _visibleRow;

        public TreeTableCellRenderer(TreeTableModel model) {
            super(model);
        }

        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            g.translate(0, -_visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            _visibleRow = row;
            return this;
        }
    }

    /**
     * Editor of the tree column. It hands the edit to the tree's cell editor; a click that
     * editor does not want is passed to the tree.
     */
    private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            TreePath path = _tree.getPathForRow(row);
            Object node = path.getLastPathComponent();
            return _tree.getCellEditor().getTreeCellEditorComponent(_tree, node, isSelected,
                    _tree.isExpanded(row), _tree.getModel().isLeaf(node), row);
        }

        public boolean isCellEditable(EventObject e) {
            TreeCellEditor treeEditor = _tree.getCellEditor();
            boolean treeEditing = _tree.isEditable() && treeEditor != null;
            if (!(e instanceof MouseEvent)) {
                return treeEditing && treeEditor.isCellEditable(e);
            }

            MouseEvent me = (MouseEvent) e;
            int column = columnAtPoint(me.getPoint());
            if (column < 0) {
                return false;
            }
            // The same click in the tree's coordinates
            Rectangle cell = getCellRect(0, column, true);
            MouseEvent treeEvent = new MouseEvent(_tree, me.getID(), me.getWhen(),
                    me.getModifiers(), me.getX() - cell.x, me.getY(), me.getClickCount(),
                    me.isPopupTrigger(), me.getButton());
            if (treeEditing && treeEditor.isCellEditable(treeEvent)) {
                return true;
            }

            // Not an edit: let the tree handle the press (e.g. on an expand handle).
            if (me.getID() != MouseEvent.MOUSE_PRESSED) {
                return false;
            }
            _tree.dispatchEvent(treeEvent);
            _tree.dispatchEvent(new MouseEvent(_tree, MouseEvent.MOUSE_RELEASED, me.getWhen(),
                    me.getModifiers(), me.getX() - cell.x, me.getY(), me.getClickCount(),
                    me.isPopupTrigger(), me.getButton()));
            return false;
        }
    }

    /**
     * Selects in the tree the rows selected in the table.
     */
    private class SelectionSynchronizer implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                _tree.setSelectionRows(getSelectedRows());
            }
        }
    }
}
