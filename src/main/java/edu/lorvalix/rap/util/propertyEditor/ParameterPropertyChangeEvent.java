package edu.lorvalix.rap.util.propertyEditor;

import javax.swing.event.ChangeEvent;

/**
 * A ChangeEvent that also tells which table row was edited.
 */
public class ParameterPropertyChangeEvent extends ChangeEvent {

  private int _row;

  public ParameterPropertyChangeEvent( Object source, int row ) {
    super( source );
    _row = row;
  }

  public int getRow() {
    return _row;
  }
}
