package edu.lorvalix.rap.spdbFormats.symprod;

/**
 * A symprod icon named for the display to draw. Its data stays raw in the buffer; nothing here
 * can draw it.
 */
public class NamedIconObject extends SymprodObject {
  
  public NamedIconObject(SymprodObject object) {
    super(object);
    setObjectType(NAMED_ICON_OBJECT);
  }
}
