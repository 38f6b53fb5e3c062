package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.Point;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
  <code>FieldHdr</code> represents a Multi-dimensional Data
  (MDV) field header as defined in MDV specification.
*/

public class FieldHdr implements CSerializable, Cloneable, Serializable {

  /**
    Number of bytes used for this structure when it
    is written to a stream.
  */
  public static final int NUM_BYTES = 416;

  private static final int MAX_PROJ_PARAMS = 8;
  public static final int LONG_FIELD_LEN = 64;
  public static final int SHORT_FIELD_LEN = 16;
  public static final int TRANSFORM_LEN = 16;
  public static final int UNITS_LEN = 16;
  private static final int USER_DATA_SI32_LEN = 10;
  private static final int UNUSED_SI32_LEN = 4;

  private static final int USER_DATA_FL32_LEN = 4;
  private static final int UNUSED_FL32_LEN = 3;

  private static final int UNUSED_CHAR_LEN = 16;

  private int _structId;              /* 14143 */
  private int _fieldCode;

  private Date _userTime1;

  private int _forecastDelta;
  private Date _userTime2;
  private Date _userTime3;
  private Date _forecastTime;
  private Date _userTime4;

  private int _nx;                    /* geometry of array */
  private int _ny;
  private int _nz;
  private int _projType;              /* PROJ_xxx */

  private int _encodingType;          /* ENCODING_xxx */
  private int _dataElementNbytes;
  private int _fieldDataOffset;
  private int _volumeSize;
  private int[] _userDataSi32;

  private int _compressionType;       /* COMPRESSION_xxx */
  private int _transformType;         /* TRANSFORM_xxx */
  private int _scalingType;           /* SCALING_xxx */
  private int _nativeVlevelType;      /* VERT_TYPE_xxx */
  private int _vlevelType;            /* VERT_TYPE_xxx */
  private boolean _dzConstant;
  private int _dataDimension;
  private boolean _zoomClipped;
  private boolean _zoomNoOverlap;

  /*
   * Projection parameters
   *
   * The projection origin lat/lon
   * is the center of the data rectangle. The
   * origin of the data rectangle grid is (minx, miny) above.
   * This grid's origin is the left, lower corner of the data.
   *
   * The origin lat/lon is also the true lat/lon origin for
   * projections like LATLON.
   */
  private float _projOriginLat;       /* in degrees */
  private float _projOriginLon;       /* in degrees */
  private float[] _projParams;
  private float _vertReference;

  /*
   * grid spacing
   */

  private float _gridDx;               /* delta x, y, z */
  private float _gridDy;
  private float _gridDz;

  /*
   * Grid origin
   * This is the lower left of the data rectangle grid.
   */

  private float _gridMinx;           /* x, y, z of lower left corner */
  private float _gridMiny;
  private float _gridMinz;

  /*
   * Data encoding information
   */

  protected float _scale;
  protected float _bias;
  protected float _badDataValue;
  protected float _missingDataValue;
  private float _projRotation;

  private float[] _userDataFl32;

  /*
   * Data value range. This is always in floats;
   */

  private float _minValue;
  private float _maxValue;

  /*
   * Names. These are all null terminated strings
   */

  private String _fieldNameLong;
  private String _fieldName;
  private String _units;
  private String _transform;

  public static final int UNKNOWN_SIZE = Integer.MAX_VALUE;
  public static final float UNKNOWN_RESOLUTION = Float.MAX_VALUE;

  /**
    Constructs a <code>FieldHdr</code> and sets its values to default
    values.
  */
  public FieldHdr() {
    
    // The structure id is written back unchanged by writeCSerial. A header read from a stream
    // keeps whatever id the stream held. Fields not assigned in this constructor (vertical level
    // types, dz flag, data dimension, zoom flags, min and max value) keep Java's 0 or false.
    _structId = Mdv.FIELD_HEAD_MAGIC_COOKIE;

    _fieldCode = 0;
    // Dates default to the Unix epoch, so none is null after construction.
    _userTime1 = new Date(0);
    _forecastDelta = 0;
    _userTime2 = new Date(0);
    _userTime3 = new Date(0);
    _forecastTime = new Date(0);
    _userTime4 = new Date(0);

    _nx = 0;
    _ny = 0;
    _nz = 0;
    _projType = 0;

    // Encoding 1 pairs with 1 byte per element, the same result updateDataElementNbytes gives for
    // it.
    _encodingType = Mdv.MDV_INT8;
    _dataElementNbytes = 1;
    _fieldDataOffset = 0;
    _volumeSize = 0;

    _userDataSi32 = new int[USER_DATA_SI32_LEN];
    for (int i = 0; i < USER_DATA_SI32_LEN; i++) {
      _userDataSi32[i] = 0;
    }
    _compressionType = 0;
    _transformType = 0;
    _scalingType = 0;

    _projOriginLat = 0;
    _projOriginLon = 0;
    _projParams = new float[MAX_PROJ_PARAMS];
    for (int i = 0; i < MAX_PROJ_PARAMS; i++) {
      _projParams[i] = (float) 0.0;
    }

    _vertReference = (float) 0.0;

    _gridDx = 0;
    _gridDy = 0;
    _gridDz = 0;

    _gridMinx = 0;
    _gridMiny = 0;
    _gridMinz = 0;

    // With scale 1 and bias 0, realValue = scale * rawData + bias equals the raw value.
    _scale = (float) 1.0; // in case no scaling is used.
    _bias = (float) 0.0;
    _badDataValue = 0;
    _missingDataValue = 0;

    _projRotation = 0;

    _userDataFl32 = new float[USER_DATA_FL32_LEN];
    for (int i = 0; i < USER_DATA_FL32_LEN; i++) {
      _userDataFl32[i] = 0;
    }

    _fieldNameLong = "";
    _fieldName = "";
    _units = "";
    _transform = "";
  }


  /**
    Constructs a <code>FieldHdr</code> with the given code and names.
  */
  public FieldHdr(int fieldCode, String fieldName, String fieldNameLong) {
    // The default constructor runs first, so every field not set here has its default value. The
    // names are stored exactly as given, with no check for null.
    this();
    _fieldCode = fieldCode;
    _fieldName = fieldName;
    _fieldNameLong = fieldNameLong;
  }


  /**
    Constructs a <code>FieldHdr</code> from the given byte stream.
    @param in byte stream to read field header data from.
    @exception IOException there is a problem reading the stream.
  */
  public FieldHdr(CSerializableInputStream in) throws IOException {
    // This constructor skips the default one, so the three fixed-length arrays must be allocated
    // here before readCSerial fills them by index. Every other field comes only from the stream.
    _userDataSi32 = new int[USER_DATA_SI32_LEN];
    _projParams = new float[MAX_PROJ_PARAMS];
    _userDataFl32 = new float[USER_DATA_FL32_LEN];
    readCSerial(in);
  }

  
  /**
    Sets the values in an <code>FieldHdr</code> to value
    that indicate to the rest of the Mdv package
    that the values in the header are unknown.
  */
  public void unspecifyAllGeometry() {
    // Sizes become Integer.MAX_VALUE, while spacings, origins and rotation become Float.MAX_VALUE,
    // and the projection type becomes -1. Projection parameters, vertical reference, volume size
    // and the data fields are left as they were.
    _nx = UNKNOWN_SIZE;
    _ny = UNKNOWN_SIZE;
    _nz = UNKNOWN_SIZE;

    _gridDx = UNKNOWN_RESOLUTION;
    _gridDy = UNKNOWN_RESOLUTION;
    _gridDz = UNKNOWN_RESOLUTION;

    _gridMinx = UNKNOWN_RESOLUTION;
    _gridMiny = UNKNOWN_RESOLUTION;
    _gridMinz = UNKNOWN_RESOLUTION;

    _projType = -1;
    _projOriginLat = UNKNOWN_RESOLUTION;
    _projOriginLon = UNKNOWN_RESOLUTION;
    _projRotation = UNKNOWN_RESOLUTION;
  }


  /**
    Returns a copy of this field header.
    @return copy of this field hdr.
  */
  public Object clone() {
    try {
      // super.clone() is shallow, so the _userDataSi32, _projParams and _userDataFl32 arrays and
      // the Date objects are copied here, and changes to either header are not seen by the other.
      FieldHdr copy = (FieldHdr) super.clone();
      copy._userDataSi32 = _userDataSi32.clone();
      copy._projParams = _projParams.clone();
      copy._userDataFl32 = _userDataFl32.clone();
      copy._userTime1 = copyDate(_userTime1);
      copy._userTime2 = copyDate(_userTime2);
      copy._userTime3 = copyDate(_userTime3);
      copy._forecastTime = copyDate(_forecastTime);
      copy._userTime4 = copyDate(_userTime4);
      return copy;
    } catch (CloneNotSupportedException exc) {
      // This shouldn't happen since we are cloneable
      throw new IllegalStateException("Error cloning FieldHdr object");
    }
  }


  private static Date copyDate(Date d) {
    return d == null ? null : (Date) d.clone();
  }


  /**
    Converts the given Lat and Lon to an array index, based on the grid
    parameters stored in this field header.
    <p>
    paranoia: May want to allow for a projection type and corresponding 
    in/out units for lat lon values.
  */ 
  public Point latLonToXY(float lat, float lon) {
    // Longitude is measured against the x origin and spacing, and latitude against the y ones, so
    // the grid values are taken to be in the same units as lat and lon. Math.round rounds half
    // up, as getXIndex and getYIndex do. With _gridMinx -105 and _gridDx 0.5, lon -103.8 gives
    // 2.4, so x is 2. An offset of -0.7 cells gives -1, matching getXIndex. A spacing of 0 throws
    // no exception; the result comes from rounding an infinite or NaN quotient.
    int x = Math.round((lon - _gridMinx) / _gridDx);
    int y = Math.round((lat - _gridMiny) / _gridDy);

    return new Point(x,y);   
  }
  
  
  /**
    Reads the field header from a byte stream.
    @param in byte stream to read the header from.
  */
  public void readCSerial(CSerializableInputStream in) throws IOException {

    int ignore;

    // Leading struct size, not checked

    ignore = in.readInt();

    // The read order below must match writeCSerial field for field. A field added, removed or
    // moved in one method and not the other shifts every later value.
    _structId = in.readInt();
    _fieldCode = in.readInt();
    _userTime1 = in.readUnixDate();
    _forecastDelta = in.readInt();
    _userTime2 = in.readUnixDate();
    _userTime3 = in.readUnixDate();
    _forecastTime = in.readUnixDate();
    _userTime4 = in.readUnixDate();
    _nx = in.readInt();
    _ny = in.readInt();
    _nz = in.readInt();
    _projType = in.readInt();
    _encodingType = in.readInt();
    _dataElementNbytes = in.readInt();
    _fieldDataOffset = in.readInt();
    _volumeSize = in.readInt();
    for (int i = 0; i < USER_DATA_SI32_LEN; i++) {
      _userDataSi32[i] = in.readInt();
    }
    _compressionType = in.readInt();
    _transformType = in.readInt();
    _scalingType = in.readInt();
    _nativeVlevelType = in.readInt();
    _vlevelType = in.readInt();
    _dzConstant = in.readCBoolean();
    _dataDimension = in.readInt();
    _zoomClipped = in.readCBoolean();
    _zoomNoOverlap = in.readCBoolean();
    // Four reserved ints are read and dropped. writeCSerial writes zeros there, so nothing stored
    // in them survives a read followed by a write.
    for (int i = 0; i < UNUSED_SI32_LEN; i++) {
      ignore = in.readInt();
    }
    _projOriginLat = in.readFloat();
    _projOriginLon = in.readFloat();
    for (int i = 0; i < MAX_PROJ_PARAMS; i++) {
      _projParams[i] = in.readFloat();
    }
    _vertReference = in.readFloat();
    _gridDx = in.readFloat();
    _gridDy = in.readFloat();
    _gridDz = in.readFloat();
    _gridMinx = in.readFloat();
    _gridMiny = in.readFloat();
    _gridMinz = in.readFloat();
    _scale = in.readFloat();
    _bias = in.readFloat();
    _badDataValue = in.readFloat();
    _missingDataValue = in.readFloat();
    _projRotation = in.readFloat();
    for (int i = 0; i < USER_DATA_FL32_LEN; i++) {
      _userDataFl32[i] = in.readFloat();
    }
    _minValue = in.readFloat();
    _maxValue = in.readFloat();

    // The three reserved floats are likewise dropped. The cast to int only lets the value go into
    // the ignore variable.
    for (int i = 0; i < UNUSED_FL32_LEN; i++) {
      ignore = (int) in.readFloat();
    }
    _fieldNameLong = in.readString(LONG_FIELD_LEN);
    _fieldName = in.readString(SHORT_FIELD_LEN);
    _units = in.readString(UNITS_LEN);
    _transform = in.readString(TRANSFORM_LEN);
    // The reserved 16 characters are read to keep the stream aligned and then dropped.
    // writeCSerial writes 16 zero bytes in their place.
    String _unused = in.readString(UNUSED_CHAR_LEN);
    // The trailing frame word is read and ignored, so a mismatch with the leading one goes
    // unnoticed.
    ignore = in.readInt();
  }


  /**
    Returns a string representation.
    @return string representation.
  */
  public String toString() {
    // Returns the long field name only, which is empty for a header built by the default
    // constructor.
    return _fieldNameLong;
  }


  /**
    Prints the field header chunk to the specified stream.
    By default this is the same as <code>printFull()</code>.
    <p>
    This is provided so that inheriting classes can override this function
    to provide custom behavior.

    @param stream print stream to print to.
  */
  public void print(PrintStream stream) {
    printFull(stream);
  }


  /**
    Prints the <code>FieldHdr</code> to the specified stream.
    Includes a description of each value along with the value.

    @param stream print stream to print to.
  */
  public void printFull(PrintStream stream) {
    // Dates are printed in GMT whatever the local time zone is.
    DateFormat fmt = new SimpleDateFormat("d MMM yyyy HH:mm:ss zzz");
    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));

    stream.println();
    stream.println("             MDV field header");
    stream.println("             ----------------");
    stream.println();

    stream.println("struct_id:             " + _structId);

    stream.println();
    stream.println("field_code:            " + _fieldCode);
    stream.println("user_time1:            " + fmt.format(_userTime1));
    stream.println("forecast_delta:        " + _forecastDelta);
    stream.println("user_time2:            " + fmt.format(_userTime2));
    stream.println("user_time3:            " + fmt.format(_userTime3));
    stream.println("forecast_time:         " + fmt.format(_forecastTime));
    stream.println("user_time4:            " + fmt.format(_userTime4));
    stream.println("nx:                    " + _nx);
    stream.println("ny:                    " + _ny);
    stream.println("nz:                    " + _nz);
    stream.println("proj_type:             " + Mdv.projTypeToString(_projType));
    stream.println("encoding_type:         " + Mdv.encodingTypeToString(_encodingType));
    stream.println("data_element_nbytes:   " + _dataElementNbytes);
    stream.println("field_data_offset:     " + _fieldDataOffset);
    stream.println("volume_size:           " + _volumeSize);
    for (int i = 0; i < USER_DATA_SI32_LEN; i++) {
      stream.println("user_data_si32[" + i + "]:     " + _userDataSi32[i]);
    }
    stream.println("compression_type:      " + _compressionType);
    stream.println("transform_type:        " + _transformType);
    stream.println("scaling_type:          " + _scalingType);
    stream.println("native_vlevel_type:    " + _nativeVlevelType);
    stream.println("vlevel_type:           " + _vlevelType);
    stream.println("dz_constant:           " + _dzConstant);
    stream.println("data dimension:           " + _dataDimension);
    stream.println("zoom_clipped:           " + _zoomClipped);
    stream.println("zoom_no_overlap:           " + _zoomNoOverlap);

    stream.println();
    stream.println("proj_origin_lat:       " + _projOriginLat);
    stream.println("proj_origin_lon:       " + _projOriginLon);
    for (int i = 0; i < MAX_PROJ_PARAMS; i++) {
      stream.println("proj_param[" + i + "]:         " + _projParams[i]);
    }
    stream.println("vert_reference:        " + _vertReference);

    stream.println();
    stream.println("grid_dx:               " + _gridDx);
    stream.println("grid_dy:               " + _gridDy);
    stream.println("grid_dz:               " + _gridDz);
    stream.println("grid_minx:             " + _gridMinx);
    stream.println("grid_miny:             " + _gridMiny);
    stream.println("grid_minz:             " + _gridMinz);
    stream.println("scale:                 " + _scale);
    stream.println("bias:                  " + _bias);
    stream.println("bad_data_value:        " + _badDataValue);
    stream.println("missing_data_value:    " + _missingDataValue);
    stream.println("proj_rotation:         " + _projRotation);
    for (int i = 0; i < USER_DATA_FL32_LEN; i++) {
      stream.println("user_data_fl32[" + i + "]:     " + _userDataFl32[i]);
    }
    stream.println("min_value:             " + _minValue);
    stream.println("max_value:             " + _maxValue);

    stream.println();
    stream.println("field_name_long:       <" + _fieldNameLong + ">");
    stream.println("field_name:            <" + _fieldName + ">");
    stream.println("units:                 <" + _units + ">");
    stream.println("transform:             <" + _transform + ">");

    stream.println();
  }


  /**
    Writes the contents of this field header to
    the given byte stream.
    @param out stream to write this field header to.
    @exception IOException there is a problem writing to the stream.
  */
  public void writeCSerial(CSerializableOutputStream out) throws IOException {

    // The leading and trailing frame words both hold 408, the byte count between them. 408 plus
    // the two 4-byte frame words gives NUM_BYTES, 416, so changing the layout means changing both
    // 408s and NUM_BYTES together.
    out.writeInt(408);
    out.writeInt(_structId);
    out.writeInt(_fieldCode);
    out.writeUnixDate(_userTime1);
    out.writeInt(_forecastDelta);
    out.writeUnixDate(_userTime2);
    out.writeUnixDate(_userTime3);
    out.writeUnixDate(_forecastTime);
    out.writeUnixDate(_userTime4);
    out.writeInt(_nx);
    out.writeInt(_ny);
    out.writeInt(_nz);
    out.writeInt(_projType);
    out.writeInt(_encodingType);
    out.writeInt(_dataElementNbytes);
    out.writeInt(_fieldDataOffset);
    out.writeInt(_volumeSize);
    for (int i = 0; i < USER_DATA_SI32_LEN; i++) {
      out.writeInt(_userDataSi32[i]);
    }
    out.writeInt(_compressionType);
    out.writeInt(_transformType);
    out.writeInt(_scalingType);
    out.writeInt(_nativeVlevelType);
    out.writeInt(_vlevelType);
    out.writeCBoolean(_dzConstant);
    out.writeInt(_dataDimension);
    out.writeCBoolean(_zoomClipped);
    out.writeCBoolean(_zoomNoOverlap);
    // Reserved slots are always written as zero, whatever was read into them.
    for (int i = 0; i < UNUSED_SI32_LEN; i++) {
      out.writeInt(0);
    }
    out.writeFloat(_projOriginLat);
    out.writeFloat(_projOriginLon);
    for (int i = 0; i < MAX_PROJ_PARAMS; i++) {
      out.writeFloat(_projParams[i]);
    }
    out.writeFloat(_vertReference);
    out.writeFloat(_gridDx);
    out.writeFloat(_gridDy);
    out.writeFloat(_gridDz);
    out.writeFloat(_gridMinx);
    out.writeFloat(_gridMiny);
    out.writeFloat(_gridMinz);
    out.writeFloat(_scale);
    out.writeFloat(_bias);
    out.writeFloat(_badDataValue);
    out.writeFloat(_missingDataValue);
    out.writeFloat(_projRotation);

    for (int i = 0; i < USER_DATA_FL32_LEN; i++) {
      out.writeFloat(_userDataFl32[i]);
    }
    out.writeFloat(_minValue);
    out.writeFloat(_maxValue);

    for (int i = 0; i < UNUSED_FL32_LEN; i++) {
      out.writeFloat(0.0f);
    }
    // Names are written with widths 64, 16, 16 and 16, the same constants readCSerial reads them
    // back with. The constants must stay identical in both methods.
    out.writeString(_fieldNameLong, LONG_FIELD_LEN);
    out.writeString(_fieldName, SHORT_FIELD_LEN);
    out.writeString(_units, UNITS_LEN);
    out.writeString(_transform, TRANSFORM_LEN);

    // These sixteen zero bytes fill the UNUSED_CHAR_LEN string that readCSerial reads and
    // discards.
    for (int i = 0; i < UNUSED_CHAR_LEN; i++) {
      out.writeByte(0);
    }
    // The closing frame word must carry the same value as the leading one.
    out.writeInt(408);
    
  }


  /**
    Returns the number of bytes that this header
    contains when written to the stream.
    @return number of bytes to be written to stream.
  */
  public int getStreamBytes() {
    // This is a constant that does not depend on the header's contents. It must track the byte
    // count writeCSerial emits.
    return NUM_BYTES;
  }



  /**
    Returns the long name of this hdr's field.
    @return long name of this field.
  */
  public String getFieldNameLong() {
    return _fieldNameLong;
  }
  
  /**
    Sets the long name of the field in this header.
    @param longFieldName to change the long name to.
  */
  public void setFieldNameLong(String longFieldName) {
    _fieldNameLong = longFieldName;
  }

  /**
    Returns the name of this hdr's field.
    @return name of this field.
  */
  public String getFieldName() {
    return _fieldName;
  }


  /**
    Sets the name of the field in this header.
    @param fieldName to change the name to.
  */
  public void setFieldName(String fieldName) {
    _fieldName = fieldName;
  }

  /**
    Returns the min x coordinate value of the corner of 
    the plane represented by this field header.
    @return min x coordinate value for the specified corner.
  */
  public float getGridMinX() {
    return _gridMinx;
  }

  /**
    Sets the min x coordinate value of the corner of this
    field header's plane.
    @param minx new min x coordinate value for the specified corner.
  */
  public void setGridMinX(float minx) {
    _gridMinx = minx;
  }

  /**
    Returns the min y coordinate value of the corner of 
    the plane represented by this field header.
    @return min y coordinate value for the specified corner.
  */
  public float getGridMinY() {
    return _gridMiny;
  }

  /**
    Sets the min y coordinate value of the corner of this
    field header's plane.
    @param miny new min y coordinate value for the specified corner.
  */
  public void setGridMinY(float miny) {
    _gridMiny = miny;
  }

  /**
    Returns the min z coordinate value of the corner of 
    the plane represented by this field header.
    @return min z coordinate value for the specified corner.
  */
  public float getGridMinZ() {
    return _gridMinz;
  }

  /**
    Sets the min z coordinate value of the corner of this
    field header's plane.
    @param minz new min z coordinate value for the specified corner.
  */
  public void setGridMinZ(float minz) {
    _gridMinz = minz;
  }
  
  /**
    Returns the number of points in the x dimension of this
    field header's plane geometry.
    @return number of x points.
  */
  public int getNx() {
    return _nx;
  }

  /**
    Updates the <code>FieldHdr</code>'s number of x points
    to the given value.  This will generally be called
    before allocating a data array to accomodate the new array size.
    @param nx new number of x points.
  */
  public void setNx(int nx) {
    // This does not update _volumeSize; call updateVolumeSize afterwards. The same holds for setNy
    // and setNz.
    _nx = nx;
  }

  /**
    Returns the number of points in the y dimension of this
    field header's header's plane geometry.
    @return number of y points.
  */
  public int getNy() {
    return _ny;
  }

  /**
    Updates the <code>FieldHdr</code>'s number of y points
    to the given value.  This will generally be called
    before allocating a data array to accomodate the new array size.
    @param ny new number of y points.
  */
  public void setNy(int ny) {
    _ny = ny;
  }

  /**
    Returns the number of points in the z dimension of this
    field header's plane's geometry.
    @return number of z points.
  */
  public int getNz() {
    return _nz;
  }

  /**
    Updates the <code>FieldHdr</code>'s number of z points
    to the given value.  This will generally be called
    before allocating a data array to accomodate the new array size.
    @param nz new number of z points.
  */
  public void setNz(int nz) {
    _nz = nz;
  }

  /**
    Sets this fields forcast lead time.
    Set to zero for non forcast data.
  */
  public void setForecastDelta(int forecastDelta) {
    _forecastDelta = forecastDelta;
  }

  /**
    Returns the forcast lead time for this field.
    @return forcast lead time.
  */
  public int getForecastDelta() {
    return _forecastDelta;
  }

  /**
    Sets the forcast time for this field header.
  */
  public void setForecastTime(Date forecastTime) {
    // The Date is stored by reference, so later changes to the passed object show through this
    // header.
    _forecastTime = forecastTime;
  }

  /**
    Returns the forcast time for this field.
    @return forcast time as a <code>Date</code>.
  */
  public Date getForecastTime() {
    return _forecastTime;
  }

  /**
    Returns the step size in the x direction for this field.
    @return step size in the x direction.
  */
  public float getGridDx() {
    return _gridDx;
  }

  /**
    Updates the field header's step size in the x direction
    to the given value.
    @param gridDx new step size in the x direction.
  */
  public void setGridDx(float gridDx) {
    _gridDx = gridDx;
  }

  /**
    Returns the step size in the y direction for this field.
    @return step size in the y direction.
  */
  public float getGridDy() {
    return _gridDy;
  }

  /**
    Updates the field header's step size in the y direction
    to the given value.
    @param gridDy new step size in the y direction.
  */
  public void setGridDy(float gridDy) {
    _gridDy = gridDy;
  }

  /**
    Returns the step size in the z direction for this field.
    @return step size in the z direction.
  */
  public float getGridDz() {
    return _gridDz;
  }

  /**
    Updates the field header's step size in the z direction
    to the given value.
    @param gridDz new step size in the z direction.
  */
  public void setGridDz(float gridDz) {
    _gridDz = gridDz;
  }

  /**
    Updates this field hdr's value for the data array encoding type.
    The encoding should be one of the <code>ENCODING_xxx</code> constants
    in <code>Mdv</code>.
    @param encoding_type new value for the encoding type.
  */
  public void setEncodingType(int encoding_type) {
    // This only stores the type. _dataElementNbytes and _volumeSize keep their old values until
    // updateDataElementNbytes and then updateVolumeSize are called.
    _encodingType = encoding_type;
  }
  
  /**
    Sets the number of bytes per data element from the encoding type.
  */
  public void updateDataElementNbytes() {
   
    // Any encoding type outside 2 through 6, including unknown values, leaves 1 byte per element.
    // The mapping is 2 to 2 bytes, 3 and 5 to 4 bytes, and 4 and 6 to 8 bytes.
    _dataElementNbytes = 1;    	
    if (_encodingType == Mdv.MDV_INT16) {
      _dataElementNbytes = 2;
    } else if (_encodingType == Mdv.MDV_INT32) {
      _dataElementNbytes = 4;
    } else if (_encodingType == Mdv.MDV_INT64) {
      _dataElementNbytes = 8;
    } else if (_encodingType == Mdv.MDV_FLOAT32) {
      _dataElementNbytes = 4;
    } else if (_encodingType == Mdv.MDV_FLOAT64) {
      _dataElementNbytes = 8;
    }
  }


  /**
    Returns the encoding type used for the field hdr's data arrays.
    @return encoding used for the data array.
  */
  public int getEncodingType() {
    return _encodingType;
  }

  /**
    Updates this field hdr's value for the data array compression type.
    The encoding should be one of the <code>COMPRESSION_xxx</code> constants
    in <code>Mdv</code>.
    @param compression_type new value for the compression type.
  */
  public void setCompressionType(int compression_type) {
    _compressionType = compression_type;
  }

  /**
    Returns the compression type used for the field hdr's data arrays.
    @return compression used for the data array.
  */
  public int getCompressionType() {
    return _compressionType;
  }

  
  /**
    Returns the angular rotation of the projection
    for the plane geometry represented by this field hdr.
    The rotation is defined in degrees counter clockwise.
    @return rotational angle (in degrees)
   */
  public double getProjectionRotation() {
    // The value is stored as a float and widened to double on return.
    return _projRotation;
  }
  
  /**
    Gets the projection type for this field header.
    @return projection type.
  */
  public int getProjectionType() {
    return _projType;
  }


  /**
    Sets the projection type for this field header.
  */
  public void setProjectionType(int projType) {
    _projType = projType;
  }


  /**
    Returns the projection parameter value represented by
    the given index.
    @exception ArrayIndexOutOfBoundsException param_num is out of range.
  */
  public float getProjParam(int param_num) {
    // Valid indexes run from 0 to 7 (MAX_PROJ_PARAMS - 1).
    return _projParams[param_num];   
  }


  /**
    Sets the projection parameter number 'param_num' to the
    given value 'projParam'.
    @param param_num projection parameter to update.
    @param projParam new projection parameter value.
    @exception ArrayIndexOutOfBoundsException param num is out of range.
  */
  public void setProjParam(int param_num, float projParam) {
     // Indexes run from 0 to 7. Copies made by clone() have their own array, so the change
     // shows only in this header.
     _projParams[param_num] = projParam;
  }

  /** 
    Returns the latitude for the origin of this field hdr's projection. 
  */
  public float getProjOriginLat() {
    return _projOriginLat;
  }


  /** 
    Updates the latitude for the origin of this field hdr's projection.
    @param projOriginLat new latitude value for the origin
    of the projection represented by this field hdr.
  */
  public void setProjOriginLat(float projOriginLat) {
    _projOriginLat = projOriginLat;
  }


  /** 
    Returns the longitude for the origin of this field hdr's projection. 
  */
  public float getProjOriginLon() {
    return _projOriginLon;
  }


  /** 
    Updates the longitude for the origin of this field hdr's projection.
    @param projOriginLon new longitude value for the longitude of
    the origin of the projection represented by this field hdr.
  */
  public void setProjOriginLon(float projOriginLon) {
    _projOriginLon = projOriginLon;
  }


  /**
    Returns the string describing the data units for this volume.
    @return description of data units for this volume.
  */
  public String getUnits() {
    return _units;
  }

  /**
    Updates the string describing the data units for this volume.
    @param units Description of data units for this volume.
  */
  public void setUnits(String units) {
    _units = units;
  }


  /**
    Returns the scale factor for this field hdr.
    The actual real data value is calculated (for
    unmodified data) by 
    <pre><code>
      realValue = scale * rawData + bias
    </code></pre>
  */
  public float getScale() {
    return _scale;
  }


  /**
    Returns the bias factor for this field hdr.
    The actual real data value is calculated (for
    unmodified data) by 
    <pre><code>
      realValue = scale * rawData + bias
    </code></pre>
  */
  public float getBias() {
    return _bias;
  }
  
  
  /**
    Returns the value used to represent bad data
    in the data array for this field.
  */
  public float getBadDataValue() {
    return _badDataValue;
  }
  
  
  /**
    Updates the bad data value.  
    See <code>getBadDataValue()</code>.
    @param badDataValue new bad data value.
  */
  public void setBadDataValue(float badDataValue) {
    _badDataValue = badDataValue;
  }
  
  
  /**
    Returns the value used to represent missing data
    in the data array for this field.
  */
  public float getMissingDataValue()  {
    return _missingDataValue;
  }
  
  
  /**
    Updates the missing data value.  
    See <code>getMissingDataValue()</code>.
    @param missingDataValue new missing data value.
  */
  public void setMissingDataValue(float missingDataValue) {
    _missingDataValue = missingDataValue;
  }
  
  
  /**
    Returns offset to the location of the data array in 
    the MDV file that this field belongs to.
  */
  public int getDataOffset() {
    return _fieldDataOffset;
  }

  
  /**
    Updates the data file offset.
    @param data_offset new data file offset.
  */
  public void setDataOffset(int data_offset) {
    _fieldDataOffset = data_offset;
  }
  

  /**
    Returns the volume size of this field.
    This is the number of points in this volume
    (nx * ny * nz) multiplied by the number of bytes per data element.
  */
  public int getVolumeSize() {
    // This is the stored value, which only updateVolumeSize recomputes. Changing nx, ny, nz or the
    // encoding does not refresh it.
    return _volumeSize;
  }
  
  
  public int getTransformType() {
    return _transformType;
  }


  /**
    Updates the volume size of this field to the current
    values of (nx * ny * nz) * dataElementNbytes.
    Use of this function is preferable/necessary if
    nx, ny, or nz has been updated.
  */
  public void updateVolumeSize() {
    // This is plain int arithmetic, and the product wraps without error once it passes
    // Integer.MAX_VALUE. For example, 2000 * 2000 * 1000 * 1 is 4,000,000,000, which does not fit.
    // After unspecifyAllGeometry each size is Integer.MAX_VALUE, so the product wraps as well. The
    // element size is used as stored, so call updateDataElementNbytes first if the encoding
    // changed.
    _volumeSize = _nx * _ny * _nz * _dataElementNbytes;
  }


  /**
    Given the x value in grid coordinates, this function
    computes the nearest cube index for this field.
    paranoia we may want to distinguish grid type.
    @param x_value x value in grid coordinates.
    @return nearest cube index to this value.
  */
  public int getXIndex(float x_value) {
    // Math.round rounds half up, so points below the origin get negative indexes: 0.7 cells below
    // gives -1. The result is not clamped to the grid size. A NaN quotient rounds to 0.
    return Math.round((x_value - _gridMinx) / _gridDx);
  }
  

  /**
    Given the y value in grid coordinates, this function
    computes the nearest cube index for this field.
    paranoia we may want to distinguish grid type.
    @param y_value y value in grid coordinates.
    @return nearest cube index to this value.
  */
  public int getYIndex(float y_value) {
    return Math.round((y_value - _gridMiny) / _gridDy);
  }
  

  /**
    Returns the minimum scaled data value of the data
    associated with this field.
  */
  public float getMinValue() {
    return _minValue;
  }
  
  
  /**
    Updates the minimum scaled data value associated
    with this field.
    @param minValue new minimum scaled data value.
  */
  public void setMinValue(float minValue) {
    _minValue = minValue;
  }


  /**
    Returns the maximum scaled data value of the data
    associated with this field.
  */
  public float getMaxValue() {
    return _maxValue;
  }
  
  
  /**
    Updates the maximum scaled data value associated
    with this field.
    @param maxValue new maximum scaled data value.
  */
  public void setMaxValue(float maxValue) {
    _maxValue = maxValue;
  }

  public void setNativeVlevelType(int nativeVlevelType) {
    _nativeVlevelType = nativeVlevelType;
  }

  public int getNativeVlevelType() {
    return _nativeVlevelType;
  }

  public void setVlevelType(int vlevelType) {
    _vlevelType = vlevelType;
  }

  public int getVlevelType() {
    return _vlevelType;
  }

  public int getDataDimension() {
    return _dataDimension;
  }

  public boolean isZoomClipped() {
    return _zoomClipped;
  }

  public boolean isZoomNoOverlap() {
    return _zoomNoOverlap;
  }

  public void setFieldCode(int fieldCode) {
    _fieldCode = fieldCode;
  }
}
