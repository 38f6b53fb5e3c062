/*
 * Presents a TreeTableModel as a Swing TableModel whose rows are the JTree's currently visible
 * rows. Each row index is turned into the node at the end of that row's tree path, and values,
 * edits and editability are passed to the tree table model with that node. Two listeners keep
 * table views in step. Expanding or collapsing a node fires a table data change at once. Any tree
 * model change posts a whole-table update to run later on the event dispatch thread.
 */
package edu.lorvalix.rap.jade.view.widget;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

public class TreeTableModelAdapter extends AbstractTableModel {

	private JTree    _tree;
    private TreeTableModel _treeTableModel;
	
    
    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {    	
         _tree = tree;
         _treeTableModel = treeTableModel;

         // Install listeners that keep the table in sync with the tree.
         tree.addTreeExpansionListener(new OurExpansionListener());
         // The listener is given this adapter, so every event it builds names the adapter as its
         // source.
         treeTableModel.addTreeModelListener(new OurTreeModelListener(this));
    }
    
    public TreeTableModel getTreeTableModel(){
        return _treeTableModel;
    }
    
    // Wrappers, implementing TableModel interface.
    public int getColumnCount() {
        return _treeTableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return _treeTableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return _treeTableModel.getColumnClass(column);
    }

    public int getRowCount() {
		// The row count follows expansion state: collapsing a node removes its descendants' rows,
		// which is why the expansion listener refreshes the table.
		return _tree.getRowCount();
	}

    protected Object nodeForRow(int row) {
    	 TreePath treePath = _tree.getPathForRow(row);
    	 // JTree returns no path for a row outside its visible range, so such a row maps to a null
    	 // node, which is handed on unchanged to the tree table model.
    	 if (treePath==null)  return null;
         return treePath.getLastPathComponent();
    }

    public Object getValueAt(int row, int column) {
        return _treeTableModel.getValueAt(nodeForRow(row), column);
    }

    public boolean isCellEditable(int row, int column) {
         return _treeTableModel.isCellEditable(nodeForRow(row), column);

    }

    public void setValueAt(Object value, int row, int column) {
        _treeTableModel.setValueAt(value, nodeForRow(row), column);
    }


    /**
     * Listener to the tree for changes.
     */
    private class OurTreeModelListener implements TreeModelListener {
    
    	private TableModel _model;
    	
    	public OurTreeModelListener(TableModel model){
    		_model = model;
    	}
    	
        public void treeNodesChanged(TreeModelEvent e) {
        	// A TableModelEvent built from only a source covers every row and column, so each tree
        	// change, whatever its size, makes listeners re-read the whole table.
        	delayedFireTableStructureChanged(new TableModelEvent(_model));
        }

        public void treeNodesInserted(TreeModelEvent e) {
        	delayedFireTableStructureChanged(new TableModelEvent(_model));
        }

        public void treeNodesRemoved(TreeModelEvent e) {
        	delayedFireTableStructureChanged(new TableModelEvent(_model));
        }

        public void treeStructureChanged(TreeModelEvent e) {
        	delayedFireTableStructureChanged(new TableModelEvent(_model));
        }

    }

    /**
     * Listener to the treeexpansion for changes.
     */    
    private class OurExpansionListener implements TreeExpansionListener {

        public void treeExpanded(TreeExpansionEvent e) {
      		// Expansion changes which nodes occupy which rows, so all row data is declared
      		// changed.
      		fireTableDataChanged();       
        }
            
         public void treeCollapsed(TreeExpansionEvent e) {
      		fireTableDataChanged();       
        }

    }

    /** 
     * Slightly delayed TableStructureChanged
     */
    protected void delayedFireTableStructureChanged(TableModelEvent e) {
    	// invokeLater queues the event behind whatever is already pending on the event dispatch
    	// thread, so it fires only after the current tree model notification has returned.
    	SwingUtilities.invokeLater(new TableChange(e));
    }

    /**
     * Helper Class for delayedFireTableStructureChanged
     */
    private class TableChange implements Runnable{
    	
    	private TableModelEvent _event;
    	
    	public TableChange(TableModelEvent e){
    		_event = e;
    	}
    	
		public void run() {
			// Runs on the event dispatch thread and fires the stored event to this adapter's table
			// listeners.
			fireTableChanged(_event);
		}
    }
}
