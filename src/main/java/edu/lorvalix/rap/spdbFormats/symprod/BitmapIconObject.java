package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A bitmap icon drawn around the object's centroid. Its buffer holds the x and y dimensions
 * (ints), then one byte per pixel, row by row from the top, x varying fastest; non-zero is set.
 */
public class BitmapIconObject extends SymprodObject {
  
  protected int _bitmapXDim;
  protected int _bitmapYDim;
  
  /**
   *  the pixels, indexed [x][y]
   */
  protected boolean[][] _bitmap;
  
  public BitmapIconObject(SymprodObject object) throws IOException {
    super(object);
    setObjectType(BITMAP_ICON_OBJECT);
    CSerializableInputStream stream =
      new CSerializableInputStream(new ByteArrayInputStream(_buffer));
    _bitmapXDim = stream.readInt();
    _bitmapYDim = stream.readInt();
    _bitmap = new boolean[_bitmapXDim][_bitmapYDim];
    for (int y = 0; y < _bitmapYDim; y++) {
      for (int x = 0; x < _bitmapXDim; x++) {
        _bitmap[x][y] = stream.readByte() != 0;
      }
    }
  }
  
  public int getBitmapXDim() {
    return(_bitmapXDim);
  }
  
  public int getBitmapYDim() {
    return(_bitmapYDim);
  }
  
  public boolean[][] getBitmap() {
    return(_bitmap);
  }
}
