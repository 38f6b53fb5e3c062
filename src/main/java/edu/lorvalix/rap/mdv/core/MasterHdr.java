package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class for handling MDV master header
 *
 */
public class MasterHdr implements CSerializable, Cloneable, Serializable 
{
  /**
   * Fixed size of the serialized header block, including the leading and trailing byte counts.
   * getStreamBytes returns it whatever the fields hold.
   */
  public static final int NUM_BYTES = 1024;
  
  /**
   * Strings are written into fixed-width slots: 512 bytes for info and 128 each for name and
   * source, 768 bytes together.
   */
  private static final int INFO_LEN    =  512;
  private static final int NAME_LEN    =  128;
  /**
   * The unused counts hold reserved slots in the layout. readCSerial skips them and writeCSerial
   * fills them with zeros, so changing any count shifts every later field.
   */
  private static final int USER_DATA_SI32_LEN = 8; 
  private static final int UNUSED_SI32_LEN = 5; 
  private static final int USER_DATA_FL32_LEN = 6; 
  private static final int UNUSED_FL32_LEN = 12; 
  
  /////////////
  // Structure
  /////////////
  private int _structId;                    /* identifier */  
  private int _revisionNumber;              /* revision number */
  
  private Date _timeGen;                    /* time at which file was generated */
  private Date _userTime;                   /* data time, set by user for special needs */
  private Date _timeBegin;                  /* start times for gathering data */
  private Date _timeEnd;                    /* end times for gathering data */
  private Date _timeCentroid;               /* central time of data */
  private Date _timeExpire;                 /* expire time -- data should not be used after this time */
  
  private int _numDataTimes;                /* number of data time entries in the index */
  private int _indexNumber;                 /* index number for this data type */
  
  private int _dataDimension;               /* data dimension, 2 by default */
  private int _dataCollectionType;          /* data collection type */
  private int _userData;                    /* user-determined data */
  private int _nativeVlevelType;            /* native vertical coord type of the data */
  private int _vlevelType;                  /* vertical coord type */
  private boolean _vlevelIncluded;          /* flag set to TRUE if vlevel headers stored */
  private int _gridOrderDirection;          /* grid orientation */
  private int _gridOrderIndices;            /* grid index ordering */
  private int _nFields;                     /* number of fields */
  private int _maxNx;                       /* maximum nx over the fields */
  private int _maxNy;                       /* maximum ny over the fields */
  private int _maxNz;                       /* maximum nz over the fields */
  private int _nChunks;                     /* number of chunks */
  private int _fieldHdrOffset;              /* byte offset for field headers */
  private int _vlevelHdrOffset;             /* byte offset for vlevel headers */
  private int _chunkHdrOffset;              /* byte offset for chunk headers */
  private boolean _fieldGridsDiffer;        /* flag indicating whether field grids are different */
  private int _userDataSi32[];              /* general purpose integers */
  private Date _timeWritten;                /* time when file was written, as read from the stream */
  private float _userDataFl32[];            /* general purpose floating point */                          
  private float _sensorLon;                 /* sensor locations */
  private float _sensorLat;
  private float _sensorAlt;
  private String _datasetInfo;              /* Information array */
  private String _datasetName;              /* name */
  private String _datasetSource;            /* source */
  
  /**
   * Constructor
   */
  public MasterHdr()
  {
    _structId              = Mdv.MASTER_HEAD_MAGIC_COOKIE;
    _revisionNumber        = Mdv.REVISION_NUMBER;
    // Only the generation time takes the current clock; every other time starts at the epoch.
    _timeGen               = new Date();
    _userTime              = new Date(0);
    _timeBegin             = new Date(0);
    _timeEnd               = new Date(0);
    _timeCentroid          = new Date(0);
    _timeExpire            = new Date(0);
    _timeWritten           = new Date(0);
    _numDataTimes          = 0;
    _indexNumber           = 0;
    _dataDimension         = 2;
    _dataCollectionType    = 0;
    _userData              = 0;
    _nativeVlevelType      = 1;
    _vlevelType            = 1;
    _vlevelIncluded        = false;
    _gridOrderDirection    = 4;
    _gridOrderIndices      = 0;
    _nFields               = 0;
    _maxNx                 = 0;
    _maxNy                 = 0;
    _maxNz                 = 0;
    _nChunks               = 0;
    _fieldHdrOffset        = 0;
    _vlevelHdrOffset       = 0;
    _chunkHdrOffset        = 0;
    _fieldGridsDiffer      = false;
    _userDataSi32          = new int[USER_DATA_SI32_LEN];
    for (int i = 0; i < USER_DATA_SI32_LEN; i++ )
      _userDataSi32[i] = 0;
    _userDataFl32          = new float[USER_DATA_FL32_LEN];
    for (int i = 0; i < USER_DATA_FL32_LEN; i++ )
      _userDataFl32[i] = 0;
    _sensorLon             = 0;
    _sensorLat             = 0;
    _sensorAlt             = 0;
    _datasetInfo           = "";
    _datasetName           = "";
    _datasetSource         = "";
  }
  
  /**
   * Constructor
   * @param timeGenerated
   * @param timeBegin
   */
  public MasterHdr(Date timeGenerated, Date timeBegin)
  {
    // Runs the no-argument constructor first so that every field the parameters do not cover keeps
    // its default.
    this();
    
    _timeGen               = timeGenerated;
    _timeBegin             = timeBegin;
    // End, centroid and expire all refer to the same Date object as begin, which is also the
    // caller's object, so mutating one mutates them all.
    _timeEnd               = timeBegin;
    _timeCentroid          = timeBegin;
    _timeExpire            = timeBegin;
  }
  
  /**
   * Constructor
   * @param stream
   * @throws IOException
   */
  public MasterHdr( CSerializableInputStream stream )
  throws IOException
  {
    // readCSerial fills these arrays in place and does not allocate them, so they must exist
    // before the call. The read assigns every other field.
    _userDataSi32          = new int[USER_DATA_SI32_LEN];
    _userDataFl32          = new float[USER_DATA_FL32_LEN];
    readCSerial(stream);
  }
  
  /** 
   * clone
   */
  @Override
  public Object clone()
  {
    // Shallow copy: the clone shares both user data arrays and all Date objects with this header,
    // so a changed array element shows in both.
    try 
    {
      return super.clone();
    } 
    catch (CloneNotSupportedException exc)
    {
      // Not reached while the class implements Cloneable.
      throw new IllegalStateException("Error cloning MasterHdr object");
    }
  }
  
  /**
   * Read a master header
   * @param stream
   * @throws IOException
   */
  @Override
  public void readCSerial( CSerializableInputStream stream )
  throws IOException 
  {
    int i = 0;
    
    // The leading byte count is consumed but not checked against NUM_BYTES.
    stream.readInt(); // skip length of block

    // Fields are read in exactly the order writeCSerial writes them. Any change here must be
    // mirrored there, or every later field is misread.
    _structId              = stream.readInt();
    _revisionNumber        = stream.readInt();
    
    _timeGen               = stream.readUnixDate();
    _userTime              = stream.readUnixDate();
    _timeBegin             = stream.readUnixDate();
    _timeEnd               = stream.readUnixDate();
    _timeCentroid          = stream.readUnixDate();
    _timeExpire            = stream.readUnixDate();
    
    _numDataTimes          = stream.readInt();
    _indexNumber           = stream.readInt();
    _dataDimension         = stream.readInt();
    _dataCollectionType    = stream.readInt();
    _userData              = stream.readInt();
    _nativeVlevelType      = stream.readInt();
    _vlevelType            = stream.readInt();
    _vlevelIncluded        = stream.readCBoolean();
    _gridOrderDirection    = stream.readInt();
    _gridOrderIndices      = stream.readInt();
    _nFields               = stream.readInt();
    _maxNx                 = stream.readInt();
    _maxNy                 = stream.readInt();
    _maxNz                 = stream.readInt();
    _nChunks               = stream.readInt();
    _fieldHdrOffset        = stream.readInt();
    _vlevelHdrOffset       = stream.readInt();
    _chunkHdrOffset        = stream.readInt();
    _fieldGridsDiffer      = stream.readCBoolean();
    for( i = 0; i < USER_DATA_SI32_LEN; i++ )
      _userDataSi32[i] = stream.readInt();
    // Kept as read, but writeCSerial writes the current time instead, so this value does not
    // survive a read and write round trip.
    _timeWritten           = stream.readUnixDate();

    // read unused integers
    for( i = 0; i < UNUSED_SI32_LEN; i++ )
      stream.readInt();

    for( i = 0; i < USER_DATA_FL32_LEN; i++ )
      _userDataFl32[i]    = stream.readFloat();
    _sensorLon             = stream.readFloat();
    _sensorLat             = stream.readFloat();
    _sensorAlt             = stream.readFloat();

    // skip unused floats
    for( i = 0; i < UNUSED_FL32_LEN; i++ )
      stream.readFloat();

    _datasetInfo           = stream.readString(INFO_LEN);
    _datasetName           = stream.readString(NAME_LEN);
    _datasetSource         = stream.readString(NAME_LEN);

    // Consuming the trailing count leaves the stream at the first byte after this block.
    stream.readInt();  // skip end length marker
  }
  
  /**
   * Convert this object to a string
   */
  @Override
  public String toString()
  {
    // Gives only name and info; printFull lists every field.
    return _datasetName + ": " + _datasetInfo;
  }
  
  /**
   * Print full details about this object to an output stream
   * @param stream
   */
  public void printFull( PrintStream stream )
  {
    int i = 0;
    // Dates are shown in GMT whatever the default time zone is. A new formatter is built on every
    // call.
    DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss zzz");
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    
    stream.println();
    stream.println("             MDV master header");
    stream.println("             -----------------");
    stream.println();
    stream.println("struct_id:             " + _structId);
    stream.println();
    stream.println("revision_number:       " + _revisionNumber);
    stream.println("time_gen:              " + dateFormat.format(_timeGen));
    stream.println("user_time:             " + dateFormat.format(_userTime));
    stream.println("time_begin:            " + dateFormat.format(_timeBegin));
    stream.println("time_end:              " + dateFormat.format(_timeEnd));
    stream.println("time_centroid:         " + dateFormat.format(_timeCentroid));
    stream.println("time_expire:           " + dateFormat.format(_timeExpire));
    stream.println("num_data_times:        " + _numDataTimes);
    stream.println("index_number:          " + _indexNumber);
    stream.println("data_dimension:        " + _dataDimension);
    stream.println("data_collection_type:  " + Mdv.collectionTypeToString(_dataCollectionType));
    stream.println("user_data:             " + _userData);
    stream.println("native_vlevel_type:    " + Mdv.vertTypeToString(_nativeVlevelType));
    stream.println("vlevel_type:           " + Mdv.vertTypeToString(_vlevelType));
    stream.println("vlevel_included:       " + _vlevelIncluded);
    stream.println("grid_order_direction:  " + Mdv.orientToString(_gridOrderDirection));
    stream.println("grid_order_indices:    " + Mdv.orderToString(_gridOrderIndices));
    stream.println("n_fields:              " + _nFields);
    stream.println("max_nx:                " + _maxNx);
    stream.println("max_ny:                " + _maxNy);
    stream.println("max_nz:                " + _maxNz);
    stream.println("n_chunks:              " + _nChunks);
    stream.println("field_hdr_offset:      " + _fieldHdrOffset);
    stream.println("vlevel_hdr_offset:     " + _vlevelHdrOffset);
    stream.println("chunk_hdr_offset:      " + _chunkHdrOffset);
    stream.println("field_grids_differ:    " + _fieldGridsDiffer);
    for( i = 0; i < USER_DATA_SI32_LEN; i++ )
      stream.println("user_data_si32[" + i + "]:     " + _userDataSi32[i]);
    stream.println("time_written:          " + dateFormat.format(_timeWritten));
    for( i = 0; i < USER_DATA_FL32_LEN; i++ )
      stream.println("user_data_fl32[" + i + "]:     " + _userDataFl32[i]);
    stream.println("sensor_lon:            " + _sensorLon);
    stream.println("sensor_lat:            " + _sensorLat);
    stream.println("sensor_alt:            " + _sensorAlt);
    stream.println();
    stream.println("data_set_info:         <" + _datasetInfo + ">");
    stream.println("data_set_name:         <" + _datasetName + ">");
    stream.println("data_set_source:       <" + _datasetSource+ ">");
    stream.println();
  }
  
  /**
   * Write this object to a serializable output stream
   * @param stream
   * @throws IOException
   */
  @Override
  public void writeCSerial(CSerializableOutputStream stream)
  throws IOException
  {
    // 1016 is NUM_BYTES (1024) less 8, the space taken by this leading count and the trailing one.
    // Both counts must stay equal.
    int i = 0;

    // leading byte count of the block
    stream.writeInt(1016);

    // write the master_hdr_t structure -- the byte count field is added above
    //  --> we have to write the unix dates individually
    stream.writeInt(_structId);
    stream.writeInt(_revisionNumber);

    stream.writeUnixDate(_timeGen);
    stream.writeUnixDate(_userTime);
    stream.writeUnixDate(_timeBegin);
    stream.writeUnixDate(_timeEnd);
    stream.writeUnixDate(_timeCentroid);
    stream.writeUnixDate(_timeExpire);

    stream.writeInt(_numDataTimes);
    stream.writeInt(_indexNumber);
    stream.writeInt(_dataDimension);
    stream.writeInt(_dataCollectionType);
    stream.writeInt(_userData);
    stream.writeInt(_nativeVlevelType);
    stream.writeInt(_vlevelType);
    stream.writeCBoolean(_vlevelIncluded);
    stream.writeInt(_gridOrderDirection);
    stream.writeInt(_gridOrderIndices);
    stream.writeInt(_nFields);
    stream.writeInt(_maxNx);
    stream.writeInt(_maxNy);
    stream.writeInt(_maxNz);
    stream.writeInt(_nChunks);
    stream.writeInt(_fieldHdrOffset);
    stream.writeInt(_vlevelHdrOffset);
    stream.writeInt(_chunkHdrOffset);
    stream.writeCBoolean(_fieldGridsDiffer);
    for( i = 0; i < USER_DATA_SI32_LEN; i++ )
      stream.writeInt(_userDataSi32[i]);
    
    // time written is always the current time
    stream.writeUnixDate(new Date());

    // write the unused ints
    for( i = 0; i < UNUSED_SI32_LEN; i++ )
      stream.writeInt(0);

    // write the floats to the buffer
    for( i = 0; i < USER_DATA_FL32_LEN; i++ )
      stream.writeFloat(_userDataFl32[i]);
    stream.writeFloat(_sensorLon);
    stream.writeFloat(_sensorLat);
    stream.writeFloat(_sensorAlt);

    // write the unused floats to the buffer
    for( i = 0; i < UNUSED_FL32_LEN; i++ )
      stream.writeFloat(0.0f);

    // write the strings
    stream.writeString(_datasetInfo, INFO_LEN);
    stream.writeString(_datasetName, NAME_LEN);
    stream.writeString(_datasetSource, NAME_LEN);

    // trailing byte count of the block
    stream.writeInt(1016);
  }
  
  /**
   * Get the number of bytes in this object when serialized
   * @return
   */
  public int getStreamBytes()
  {
    return NUM_BYTES;
  }
  
  /**
   * Get number of fields
   * @return
   */
  public int getNFields()
  {
    return _nFields;
  }

  /**
   * setOffsets reads this count, so set it before calling setOffsets.
   */
  public void setNFields( int num_fields )
  {
    _nFields = num_fields;
  }
  
  /**
   * Get number of chunks
   * @return
   */
  public int getNChunks()
  {
    return _nChunks;
  }
  public void setNChunks( int num_chunks )
  {
    _nChunks = num_chunks;
  }
  /**
   * Set native vlevel type
   * @param nativeVlevelType
   */
  public void setNativeVlevelType(int nativeVlevelType)
  {
    _nativeVlevelType = nativeVlevelType;
  }
  
  /**
   * Set the vlevel type
   * @param vlevelType
   */
  public void setVlevelType(int vlevelType)
  {
    _vlevelType = vlevelType;
  }
  
  /**
   * Is vlevel info included?
   * @return
   */
  public boolean isVlevelIncluded()
  {
    return _vlevelIncluded;
  }
  
  /**
   * Set vlevel included flag
   * @param vlevelIncluded
   */
  public void setVlevelIncluded(boolean vlevelIncluded)
  {
    // setOffsets reads this flag to place the chunk headers, so set it before calling setOffsets.
    _vlevelIncluded = vlevelIncluded;
  }
  
  /**
   * Get data collection type
   * @return
   */
  public int getDataCollectionType()
  {
    return _dataCollectionType;
  }
  
  /**
   * Get dataset name
   * @return
   */
  public String getDatasetName()
  {
    return _datasetName;
  }
  
  /**
   * Get overidden dataset name
   * @return
   */
  public String getOverriddenDatasetName ()
  {
    // Returns the text between the first "<name>" and the first "</name>" after it in the dataset name, so
    // "x<name>abc</name>" gives "abc". Returns null when either tag is missing.
    String tag = "name";
    String openTag = "<" + tag + ">";
    String closeTag = "</" + tag + ">";
    
    int indexOfOpenTag = _datasetName.indexOf(openTag );
    if(indexOfOpenTag > -1) 
    {
      int indexOfCloseTag = _datasetName.indexOf(closeTag, indexOfOpenTag + openTag.length());
      
      return indexOfCloseTag < 0 ? null : _datasetName.substring(indexOfOpenTag + openTag.length(),indexOfCloseTag);
    } 
    else 
    {
      return null;
    }
  }
  
  /**
   * Get dataset source
   * @return
   */
  public String getDatasetSource()
  {
    return _datasetSource;
  }

  /**
   * Get overriden dataset source
   * @return
   */
  public String getOverriddenDatasetSource()
  {
    // Same rule as getOverriddenDatasetName, applied to "<source>" tags in the dataset source.
    String tag = "source";
    String openTag = "<" + tag + ">";
    String closeTag = "</" + tag + ">";
  
    int indexOfOpenTag = _datasetSource.indexOf(openTag);
    if(indexOfOpenTag > -1) 
    {
      int indexOfCloseTag = _datasetSource.indexOf(closeTag, indexOfOpenTag + openTag.length());
    
      return indexOfCloseTag < 0 ? null : _datasetSource.substring(indexOfOpenTag + openTag.length(),indexOfCloseTag);
    } 
    else 
    {
      return null;
    }
  }
  
  /**
   * Get dataset info
   * @return
   */
  public String getDatasetInfo()
  {
    return _datasetInfo;
  }
 
  /**
   * Get sensor latitude
   * @return
   */
  public float getSensorLat()
  {
    return _sensorLat;
  }
  
  /**
   * Get sensor longitude
   * @return
   */
  public float getSensorLon()
  {
    return _sensorLon;
  }

  /**
   * Get sensor altitude
   * @return
   */
  public float getSensorAltitude()
  {
    return _sensorAlt;
  }
  
  /**
   * Get centroid time
   * @return
   */
  public Date getTimeCentroid()
  {
    return _timeCentroid;
  }

  /**
   * Get generation time
   * @return
   */
  public Date getTimeGen()
  {
    return _timeGen;
  }

  /**
   * Get begin time
   * @return
   */
  public Date getTimeBegin()
  {
    return _timeBegin;
  }
  
  /**
   * Get end time
   * @return
   */
  public Date getTimeEnd()
  {
    return _timeEnd;
  }
  
  /**
   * Get how data is ordered
   * @return
   */
  public int getDataOrdering()
  {
    // Returns the grid index ordering, not the grid order direction.
    return _gridOrderIndices;
  }

  /**
   * Set offsets for related headers/fields
   */
  public void setOffsets()
  {
    // Field headers start right after this header, whose size is NUM_BYTES. The result depends on
    // _nFields and _vlevelIncluded, so set both before calling this.
    _fieldHdrOffset = NUM_BYTES; 
    // Each field takes 416 bytes here; with 3 fields the vlevel headers start at 1024 + 1248 =
    // 2272.
    _vlevelHdrOffset = _fieldHdrOffset + (_nFields * FieldHdr.NUM_BYTES);
    
    if (_vlevelIncluded) 
    {
      // Each field adds 1024 bytes of vlevel header; with 3 fields the chunk headers start at 2272
      // + 3072 = 5344.
      _chunkHdrOffset = _vlevelHdrOffset + (_nFields * VlevelHdr.NUM_BYTES);
    } 
    else 
    {
      // Without vlevel headers the chunk headers follow the field headers directly, so both
      // offsets are equal.
      _chunkHdrOffset = _vlevelHdrOffset;
    }
  }

  /**
   * Set data dimension
   * @param dataDimension
   */
  public void setDataDimension( int dataDimension )
  {
    _dataDimension = dataDimension;
  }
  
  /**
   * Set data collection type
   * @param dataCollectionType
   */
  public void setDataCollectionType( int dataCollectionType )
  {
    _dataCollectionType = dataCollectionType;
  }
  
  /**
   * Set grid order direction
   * @param gridOrderDirection
   */
  public void setGridOrderDirection( int gridOrderDirection )
  {
    _gridOrderDirection = gridOrderDirection;
  }
  
  /**
   * Set number of data times
   * @param numDataTimes
   */
  public void setNumDataTimes( int numDataTimes )
  {
    _numDataTimes = numDataTimes;
  }
  
  /**
   * Set field max dimensions
   * @param maxNX
   * @param maxNY
   * @param maxNZ
   */
  public void setFieldsNMax( int maxNX, int maxNY, int maxNZ )
  {
    // Stored as given and not checked against the field headers.
    _maxNx = maxNX;
    _maxNy = maxNY;
    _maxNz = maxNZ;
  }
  
  /**
   * Set field grids differ flag
   * @param differ
   */
  public void setFieldGridsDiffer( boolean differ )
  {
    _fieldGridsDiffer = differ;
  }
  
  /**
   * Set dataset info
   * @param info
   */
  public void setDatasetInfo( String info )
  {
    _datasetInfo = info;
  }
  
  /**
   * Set dataset name
   * @param name
   */
  public void setDatasetName( String name )
  {
    _datasetName = name;
  }
  
  /**
   * Set dataset source
   * @param source
   */
  public void setDatasetSource( String source )
  {
    _datasetSource = source;
  }
  
  
}  // class MasterHdr
