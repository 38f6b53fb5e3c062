/*
 * Holds one symbolic product: four times, two data-type words, a bounding box, a label and an
 * ordered list of drawable objects. readCSerial parses the fixed header and the offset table. It
 * then reads each object as a generic SymprodObject, and the object's type code picks the subclass
 * that re-parses its buffer. writeCSerial writes the same header, builds the offset table from
 * each object's byte size, and writes the objects with their padding in the layout readCSerial
 * expects. print and render walk the object list in order.
 */
package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.graphics.WorldZoom;
import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.Graphics;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class Product implements CSerializable {
  /**
   * Size taken for the fixed header that precedes the offset table; the offset arithmetic in both
   * readCSerial and writeCSerial starts from it.
   */
  private static final int HEADER_BYTES     = 128;
  private static final int LABEL_LEN        = 80;
  
  /**
   *  product generation time
   */
  protected Date        _generateTime;
  
  /**
   *  product received time
   */
  protected Date        _receivedTime;
  
  /**
   *  product start time
   */
  protected Date        _startTime;
  
  /**
   *  product expire time
   */
  protected Date        _expireTime;
  
  /**
   *  bounding box
   */
  protected Box         _boundingBox;
  
  /**
   *  product label
   */
  protected String      _label;
  
  /**
   *  vector of SymprodObjects
   */
  protected Vector      _objects;
  
  protected int _dataType;
  protected int _dataType2;
  
  /**
   * Times start at the epoch, the label is empty and there are no objects, so print and
   * writeCSerial work on a new product.
   */
  public Product() {
    setGenerateTime(new Date(0));
    setReceivedTime(new Date(0));
    setStartTime(new Date(0));
    setExpireTime(new Date(0));
    setBoundingBox(new Box());
    setLabel("");
    setObjects(new Vector());
  }
  
  public Product(CSerializableInputStream stream) throws IOException {
    this();
    readCSerial(stream);
  }
  
  /* CSerializable methods */
  
  public void readCSerial(CSerializableInputStream stream) throws IOException {
    // Fields come in the order writeCSerial writes them, so a change on one side needs the same
    // change on the other.
    Date gt = stream.readUnixDate();
    setGenerateTime(gt);
    Date rt = stream.readUnixDate();
    setReceivedTime(rt);
    Date st = stream.readUnixDate();
    setStartTime(st);
    Date et = stream.readUnixDate();
    setExpireTime(et);
    
    int dt1 = stream.readInt();
    setDataType(dt1);
    
    int dt2 = stream.readInt();
    setDataType2(dt2);
    
    setBoundingBox(new Box(stream));
    
    int num_objects = stream.readInt();
    
    // Spare word that writeCSerial writes as zero; its value is read and dropped.
    stream.readInt();
    
    String label = stream.readString(LABEL_LEN);
    setLabel(label);
    
    // A negative count is rejected; zero is allowed and yields an empty object list.
    if (num_objects < 0) {
      throw new IOException("invalid number of objects: " + num_objects);
    }
    
    // Only the first offset is kept. The rest are read just to move past the table, and later
    // objects are read directly one after another.
    int first_offset = 0;
    for (int i = 0; i < num_objects; i++) {
      int offset = stream.readInt();
      if (i == 0) {
        first_offset = offset;
      }
    }
    // Bytes consumed so far. Example: with 3 objects this gives 128 + 12 = 140, while writeCSerial
    // pads the table to 4 entries and records 144 as the first offset, so 4 bytes are skipped
    // below.
    int bytes_read = HEADER_BYTES + num_objects * 4;
    
    _objects = new Vector();
    for (int i = 0; i < num_objects; i++) {
      // reposition stream if necessary
      if (i == 0 && first_offset > bytes_read) {
        int skip_bytes = first_offset - bytes_read;
        stream.skipBytes(skip_bytes);
        bytes_read += skip_bytes;
      }
      
      // read objects
      SymprodObject object = new SymprodObject(stream);
      bytes_read += object.getNumStreamBytes();
      switch(object.getObjectType()) {
        case SymprodObject.TEXT_OBJECT: {
          TextObject text_object = new TextObject(object);
          _objects.addElement(text_object);
        }
        break ;
        
        case SymprodObject.POLYLINE_OBJECT: {
          PolylineObject polyline_object = new PolylineObject(object);
          _objects.addElement(polyline_object);
        }
        break ;
        
        case SymprodObject.STROKED_ICON_OBJECT: {
          StrokedIconObject stroked_icon_object = new StrokedIconObject(object);
          _objects.addElement(stroked_icon_object);
        }
        break ;
        
        case SymprodObject.NAMED_ICON_OBJECT: {
          NamedIconObject named_icon_object = new NamedIconObject(object);
          _objects.addElement(named_icon_object);
        }
        break ;
        
        case SymprodObject.BITMAP_ICON_OBJECT: {
          BitmapIconObject bitmap_icon_object = new BitmapIconObject(object);
          _objects.addElement(bitmap_icon_object);
        }
        break ;
        
        case SymprodObject.ARC_OBJECT: {
          ArcObject arc_object = new ArcObject(object);
          _objects.addElement(arc_object);
        }
        break ;
        
        case SymprodObject.RECTANGLE_OBJECT: {
          RectangleObject rectangle_object = new RectangleObject(object);
          _objects.addElement(rectangle_object);
        }
        break ;
        
        case SymprodObject.CHUNK_OBJECT: {
          ChunkObject chunk_object = new ChunkObject(object);
          _objects.addElement(chunk_object);
        }
        break ;
        
        case SymprodObject.ICONLINE_OBJECT: {
          IconLineObject iconLineObject = new IconLineObject(object);
          _objects.addElement(iconLineObject);
        }
        break ;
        
        // An unknown type code ends the read with an IOException, and _objects keeps the objects
        // already added.
        default:
          throw new IOException("object type " + object.getObjectType() + " unknown");
      }
    }
  }
  
  public void print(PrintStream stream) {
    stream.println();
    stream.println("Product information:");
    stream.println("   data type = " + _dataType + " (" + dehashInt32To4Chars(_dataType) + ")");
    stream.println("   data type2 = " + _dataType2 + " (" + dehashInt32To4Chars(_dataType2) + ")");
    stream.println("   generate time = " + _generateTime.toGMTString());
    stream.println("   received time = " + _receivedTime.toGMTString());
    stream.println("   start time = " + _startTime.toGMTString());
    stream.println("   expire time = " + _expireTime.toGMTString());
    stream.println("   bounding box = " + _boundingBox);
    stream.println("   num objects = " + _objects.size());
    stream.println("   label = " + _label);
    
    Enumeration obj_enum = _objects.elements();
    while (obj_enum.hasMoreElements()) {
      SymprodObject object = (SymprodObject)obj_enum.nextElement();
      object.print(stream);
    }
  }
  
  /**
   * Unpacks the four bytes of a type word into characters, lowest byte first. Example: 0x41424344
   * gives "DCBA". Zero yields four NUL characters.
   */
  private static String dehashInt32To4Chars(int id_int) {
      char[] id_string = new char[4];
      
      if (id_int != 0) {
          id_string[3] = (char)((id_int & 0xff000000) >> 24);
          id_string[2] = (char)((id_int & 0x00ff0000) >> 16);
          id_string[1] = (char)((id_int & 0x0000ff00) >> 8);
          id_string[0] = (char)(id_int & 0x000000ff);
      }
      return new String(id_string);
  }

  public void writeCSerial(CSerializableOutputStream stream) throws IOException {
    stream.writeUnixDate(_generateTime);
    stream.writeUnixDate(_receivedTime);
    stream.writeUnixDate(_startTime);
    stream.writeUnixDate(_expireTime);
    stream.writeInt(_dataType);
    stream.writeInt(_dataType2);
    stream.writeObject(_boundingBox);
    stream.writeInt(_objects.size());
    stream.writeInt(0);
    stream.writeString(_label, LABEL_LEN);
    
    // One table entry per object, in the same order the objects are written below: its offset
    // from the start of the product, past the header, the padded table and the padded objects
    // before it.
    int offset = HEADER_BYTES + (_objects.size() + _objects.size() % 2) * 4;
    // Example: 3 objects of 40, 60 and 20 stream bytes get offsets 144, 184 and 244, followed by
    // one zero entry.
    Enumeration object_enum = _objects.elements();
    while (object_enum.hasMoreElements()) {
      SymprodObject object = (SymprodObject)object_enum.nextElement();
      stream.writeInt(offset);
      offset += object.getNumStreamBytes();
    }
    // An odd count gets an extra zero entry, matching the (n + n % 2) * 4 used for the first
    // offset.
    if (_objects.size() % 2 == 1) {
      stream.writeInt(0);
    }
    
    object_enum = _objects.elements();
    while (object_enum.hasMoreElements()) {
      SymprodObject object = (SymprodObject)object_enum.nextElement();
      stream.writeObject(object);
      // The padding that SymprodObject.readCSerial skips after each object.
      stream.write(new byte[object.getNumPaddingBytes()]);
    }
  }
  
  /**
   * Draws objects in list order, so later objects land on top of earlier ones. An exception from
   * one object ends the loop and skips the rest.
   */
  public void render(Graphics g, WorldZoom zoom) throws SymprodNotYetImplementedException {
    Enumeration obj_enum = _objects.elements();
    while (obj_enum.hasMoreElements()) {
      SymprodObject object = (SymprodObject)obj_enum.nextElement();
      object.render(g, zoom);
    }
  }
  
  /* property get/set methods */
  
  public void setGenerateTime(Date gen_time) {
    _generateTime = gen_time;
  }
  
  public Date getGenerateTime() {
    return(_generateTime);
  }
  
  public void setReceivedTime(Date rec_time) {
    _receivedTime = rec_time;
  }
  
  public Date getReceivedTime() {
    return(_receivedTime);
  }
  
  public void setStartTime(Date start_time) {
    _startTime = start_time;
  }
  
  public Date getStartTime() {
    return(_startTime);
  }
  
  public void setExpireTime(Date expire_time) {
    _expireTime = expire_time;
  }
  
  public Date getExpireTime() {
    return(_expireTime);
  }
  
  /**
   * Stores a new Box built from the argument rather than the argument itself; getBoundingBox
   * returns that stored Box.
   */
  public void setBoundingBox(Box box) {
    _boundingBox = new Box(box);
  }
  
  public Box getBoundingBox() {
    return(_boundingBox);
  }
  
  public void setLabel(String label) {
    _label = label;
  }
  
  public String getLabel() {
    return(_label);
  }
  
  /**
   * The Vector is kept as given, so callers that change it change what print, render and
   * writeCSerial see.
   */
  public void setObjects(Vector objects) {
    _objects = objects;
  }
  
  public Vector getObjects() {
    return(_objects);
  }
  
  public int getDataType() {
    return _dataType;
  }
  
  public void setDataType(int dataType) {
    _dataType = dataType;
  }
  
  public int getDataType2() {
    return _dataType2;
  }
  
  public void setDataType2(int dataType2) {
    _dataType2 = dataType2;
  }
  
  public String toString() {
	  // Summarises the type words and object count, then adds one tab-indented line per object.
	  String str = "Product: dataType:" + _dataType + " dataType2:" + _dataType2 + " objects=" + _objects.size();
	  for (Object obj : this.getObjects()) {
		  str = str + "\n\t" + obj.toString();
	  }
	  return str;
  }

  /** Object type 8: a chunk of data kept raw in the object's buffer. */
  public static class ChunkObject extends SymprodObject {
    /**
     * Keeps only what the base object holds; no fields are parsed from its buffer.
     */
    public ChunkObject(SymprodObject object) { super(object); }
  }
}
