package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * This class is an implementation of TableCellEditor for parameter values.
 */
public class ParamValueCellEditor implements TableCellEditor, IPropertyEditorListener {

  private Vector listenerList = new Vector();

  private Object value;

  private IPropertyEditor editor;

  private int row;

  private int column;

  /**
   * Indexed by table row. Each element must be an IParameter.
   */
  private ArrayList paramInfo;

  private JTable theTable;

  public ParamValueCellEditor( ArrayList paramInfo ) {
    this.paramInfo = paramInfo;
  }

  /**
   * Get the component used to edit a particular cell. This is just a wrapper around
   * #getCellEditor() in #IParameter
   *
   * @param table the JTable that is asking the editor to edit; can be null
   * @param value the value of the cell to be edited; it is up to the specific editor to interpret and draw the value.
   * For example, if value is the string "true", it could be rendered as a string or it could be rendered as a check box
   * that is checked. null is a valid value
   * @param isSelected true is the cell is to be rendered with highlighting
   * @param _row the row of the cell being edited
   * @param _column the column of the cell being edited
   * @return the component for editing
   */
  public Component getTableCellEditorComponent( JTable table, Object value,
      boolean isSelected, int _row, int _column ) {
    try {

      // The table and cell are remembered for propertyChange and stopCellEditing, so this must run
      // before either.
      this.theTable = table;
      row = _row;
      column = _column;

      // The row passed by the table is used directly as the index into paramInfo.
      IParameter param = (IParameter) paramInfo.get( _row );
      
      Component editorComp =  param.getCellEditor();
      editor = null;
      this.value = value;
      // Change listeners are attached only to IPropertyEditor components.
      if ( editorComp instanceof IPropertyEditor ) {
          editor = (IPropertyEditor) editorComp;
          editor.addListener( this );
          editor.addListener( param );
      }
      return editorComp;

    } catch ( Throwable t ) {
      // On failure the table receives no editor component.
      Log.error( "ParamValueCellEditor.getTableCellEditorComponent( ... )", t );
            return null;
    }

  }

  public int getRow() {
    return row;

  }

  public int getColumn() {
    return column;
  }

  public void addCellEditorListener( CellEditorListener l ) {
    listenerList.addElement( l );
  }

  public void removeCellEditorListener( CellEditorListener l ) {
    listenerList.removeElement( l );
  }

  /**
   * Notifies all CellEditorListeners in #listenerList that editing stopped
   *
   * @param value
   * @param committingChange not used here
   * @param rowNumber the row being edited; -1 notifies no listeners
   */
  public void propertyChange( Object value, boolean committingChange,
      int rowNumber ) {

    // Stored before notifying, because JTable.editingStopped reads getCellEditorValue.
    this.value = value;

    // Set before notifying so JTable.editingStopped writes the value into rowNumber.
    theTable.setEditingRow( rowNumber );

    if ( rowNumber != -1 ) {
      // Iterating from the end keeps the loop valid when a listener removes itself during
      // editingStopped, as JTable does.
      for ( int i = listenerList.size() - 1; i >= 0; i-- ) {
        ChangeEvent changeEvent = new ParameterPropertyChangeEvent( this,
            rowNumber );
        ( (CellEditorListener) listenerList.elementAt( i ) )
            .editingStopped( changeEvent );
      }
    }
  }

  /**
   * Notifies all CellEditorListeners in #listenerList that editing stopped, with the current
   * #row.
   *
   * @param value
   */
  public void propertyChange( Object value ) {
    // Uses the row from the last getTableCellEditorComponent call.
    propertyChange( value, false, row );

  }

  public Object getCellEditorValue() {
    return value;
  }

  public void setCellEditorValue( Object _value ) {
    this.value = _value;
  }

  public boolean isCellEditable( EventObject anEvent ) {
    return true;
  }

  public boolean shouldSelectCell( EventObject anEvent ) {
    return true;
  }

  public boolean stopCellEditing() {
    if ( editor == null ) {
      propertyChange( value, false, row );
      return true;
    }
    value = editor.getValue();
    
    // String concatenation turns the value into text, with null becoming "null".
    propertyChange( "" + value, false, row );
    return true;
  }

  public void cancelCellEditing() {
    
  }
}
