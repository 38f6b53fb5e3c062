package edu.lorvalix.rap.jade.view.widget;

import javax.swing.tree.TreeModel;

/**
 * A TreeTableModel is used for a TreeTable in much the same manner
 * as a Swing TreeModel is used for a JTree. It is a TreeModel with
 * additional methods describing the table columns.
 */
public interface TreeTableModel extends TreeModel {
	public int getColumnCount();
	public String getColumnName(int column);
	public Class getColumnClass(int column);
	/**
	 * A cell is addressed by tree node plus column instead of by table row.
	 */
	public Object getValueAt(Object node, int column);
	public boolean isCellEditable(Object node, int column);
	public void setValueAt(Object aValue, Object node, int column);
}
