/*
 * Decodes the fields of a gridded MDV data file into one n-dimensional data set keyed by field
 * name, and serves units, values, bad and missing markers, grid geometry and headers from it. The
 * full constructor hands the field list to getDataSet, which decodes each field's byte, short or
 * float planes through scale, bias, log transform and the optional post-processor into flat float
 * arrays, then builds X, Y and altitude axes. While building, it fills maps from field name to
 * Field, grid deltas and grid minimums, which the getters read afterwards. Most no-argument
 * getters resolve the default field, the first stored entry, and delegate to the named form. An
 * unknown name yields null, NaN or an empty array with a warning rather than an exception.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.VOPostProcessor;
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldData;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.Float32Data;
import edu.lorvalix.rap.mdv.core.Int16Data;
import edu.lorvalix.rap.mdv.core.Int8Data;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.mdv.exts.msg.ReplyMsg;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.OrderedMap;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util118.Convert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MdvVOImpl implements MdvVO {
  
  
  private static final Logger _log = Logger.getLogger( MdvVOImpl.class.getName() );


  /**
   * May be null; getMasterHeaderFile checks for that before use.
   */
  protected final ReplyMsg _replyMsg;
  /**
   * May be null; only getMasterHeader reads it, with a null check, since the data set is built
   * from the field list instead.
   */
  protected final Mdv _mdvFile;
  /**
   * Taken from the JAM time manager when the object is built, not from the data itself.
   */
  protected final Date _dataLoadedTime;

  /** support for DataFilters */
  protected DataFilter _dataFilter = null;

  /** the description of the data that this object holds */
  protected final MdvDataDesc _mdvDesc;
  
  /**
   * May be null; when set, decodeValue runs it on every decoded value, including the bad and
   * missing markers.
   */
  private VOPostProcessor _postProcessor;


  /**
   * Maps the stored field name (description name or header name, see getDataSet) to its Field, in
   * the order the fields were given; the first entry is the default field used whenever a name is
   * null.
   */
  protected OrderedMap _mdvFields = new OrderedMap();
  /**
   * Maps field name to float[]{ gridMinX, gridMinY }; the map is untyped, so the getters cast the
   * value back to float[].
   */
  private Map _fieldName2GridMin = new HashMap();
  /**
   * Maps field name to { dx, dy }, filled in getDataSet under the same names as _mdvFields.
   */
  private Map<String, Double[]> _fieldName2GridDelta = new HashMap<String, Double[]>();
  
  
  /**
   * Built once in the constructor and never replaced; all value, unit, bad and missing lookups go
   * through it.
   */
  private NDimDataSet _dataSet;


  /**
   * Uses every field of the file, in file order, so field 0 becomes the default field.
   */
  public MdvVOImpl( MdvDataDesc mdvDesc, int origPlaneIndex, ReplyMsg reply, Mdv mdvFile ) {
    this( mdvDesc, reply, mdvFile, origPlaneIndex, MdvVOImpl.getListOfFieldsWithDefault( mdvFile ), null );
  }
  
  
  public MdvVOImpl( MdvDataDesc mdvDesc, int origPlaneIndex, ReplyMsg reply, Mdv mdvFile, VOPostProcessor postProcessor ) {
    this( mdvDesc, reply, mdvFile, origPlaneIndex, MdvVOImpl.getListOfFieldsWithDefault( mdvFile ), postProcessor );
  }
  

  public MdvVOImpl( MdvDataDesc mdvDesc, ReplyMsg reply, Mdv mdvFile, int origPlaneIndex, List mdvFields ) {
    this( mdvDesc, reply, mdvFile, origPlaneIndex, mdvFields, null );
  }


  /**
   * Preconditions: mdvFields and mdvDesc are non-null, and mdvFields holds at least one field,
   * because getDataSet reads its vertical-level header and grid sizes from the fields.
   */
  public MdvVOImpl( MdvDataDesc mdvDesc, ReplyMsg reply, Mdv mdvFile, int origPlaneIndex, List mdvFields, VOPostProcessor postProcessor ) {

    if( mdvFields == null || mdvDesc == null ) {
      throw new NullPointerException( "Cannot create MdvVOImpl with a null  mdvFields or mdvDesc in MdvVOImpl() " );
    }

    _dataLoadedTime = JAMLocator.getJAMLocator().getJAM( mdvDesc.getJAMId() ).getTimeManager().getDate();

    _replyMsg = reply;
    _mdvFile = mdvFile;
    _mdvDesc = mdvDesc;
    // Must be assigned before getDataSet runs, because decodeValue reads it while the fields are
    // decoded.
    _postProcessor = postProcessor;

    // A failure while building the data set is logged and rethrown, so no object is returned
    // without its data set.
    try {
      // Also fills _mdvFields and the two grid maps as a side effect, so those are empty only if
      // this call fails.
      _dataSet = getDataSet( mdvDesc, mdvFields );
    } catch( Exception exc ) {
      _log.warning( exc.getMessage() );
      exc.printStackTrace();
      throw new IllegalStateException( "Could not build the data set in MdvVOImpl(): " + exc.getMessage(), exc );
    }
  }
  
  
  public Unit getUnit()
  {
    // The default field is the first stored field; its header name is then used as the lookup key.
    FieldHdr hdr = this.getFieldHeader((String) null);
    if(hdr == null)
    {
      _log.warning("MdvVOImpl.getUnit found no default Field; returning null");
      return null;
    }
    else 
    {
      return this.getUnit(hdr.getFieldName());
    }
  }
  
  
  public Unit getUnit( String fieldName )
  {
    // Cell variables are checked first; only when none matches is the name compared with the axis
    // names "X", "Y" and ALTITUDE_AXIS_NAME.
    Dimension cellVar = _dataSet.getCellVariable( fieldName );
    if( cellVar != null )
    {
      return cellVar.getUnit();
    }
    
    Dimension[] axes = _dataSet.getAxes();
    for( int i = 0; i < axes.length; i++ )
    {
      if( axes[ i ].getName().equals( fieldName ) )
      {
        return axes[ i ].getUnit();
      }
    }
    
    _log.warning("MdvVOImpl.getUnit: '" + fieldName + "' does not correspond to any data; returning null.");
    return null;
    
  }
  
  
  /**
   * Decodes the bad and missing values within an MDV field.<p>
   *
   * @param field the mdv field to decode values for
   *
   * @return Returns an array with the first element being the bad value
   * and the second element being the missing value.
   */
  protected float[] decodeErrorValues( Field field ) {
    // The markers come straight from the header as floats, with no unsigned conversion, and pass
    // through the same decodeValue as the cells, so they compare equal to decoded cell values.
    FieldHdr hdr = field.getFieldHeader();
    float decodedBadValue = decodeValue( field, hdr.getBadDataValue() );
    float decodedMissingValue = decodeValue( field, hdr.getMissingDataValue() );
    return new float[] { decodedBadValue, decodedMissingValue };
  }
  

  /**
   * Decodes the values within an MDV field.<p>
   * When possible, converts unsigned byte and short values to floats.
   *
   * @param field the mdv field to decode values for
   * @return Returns an array of decoded values from the Mdv field 
   * in the order of <x><y>.
   */
  protected Object decodeValues( Field field ) {

    FieldData rawData = field.getData();
    // The result is flat, of length nx*ny*nz, with plane z at indices z*nx*ny onward; e.g. nx=4,
    // ny=3 gives 12 per plane, so z=2, i=5 lands at 29.
    int planeDataCount = rawData.getNx() * rawData.getNy();
    int zCount = rawData.getNz();
    
    float[] floatValues = new float[planeDataCount * zCount];
    
    if( rawData instanceof Int8Data ) {
      
      Int8Data data = (Int8Data)rawData;
      
      for( int z = 0; z < zCount; z++ ) {
        byte[] byteValues = data.getPlaneData( z );

        // A null plane makes the whole field decode to an empty array, discarding planes already
        // filled.
        if( byteValues == null ) {
          // Safety check
          return new float[0];
        }

        for( int i = 0; i < byteValues.length; i++ ) {
          // The byte goes through Convert.toUnsigned before scale and bias are applied.
          float unsignedFloat = Convert.toUnsigned( byteValues[i] );
          int index = ( z * planeDataCount ) + i;
          floatValues[index] = decodeValue( field, unsignedFloat );
        }

      }

    } else if( rawData instanceof Int16Data ) {
      
      Int16Data data = (Int16Data)rawData;
      
      for( int z = 0; z < zCount; z++ ) {
        short[] shortValues = data.getPlaneData( z );

        if( shortValues == null ) {
          // Safety check
          return new float[0];
        }

        for( int i = 0; i < shortValues.length; i++ ) {
          // The short is handled the same way as bytes, via Convert.shortToUnsigned, before
          // decoding.
          float unsignedFloat = Convert.shortToUnsigned( shortValues[i] );
          int index = ( z * planeDataCount ) + i;
          floatValues[index] = decodeValue( field, unsignedFloat );
        }

      }

    } else if( rawData instanceof Float32Data ) {
    
      Float32Data data = (Float32Data)rawData;
      
      for( int z = 0; z < zCount; z++ ) {
        float[] mdvFloatValues = data.getPlaneData( z );

        if( mdvFloatValues == null ) {
          // Safety check
          return new float[0];
        }

        for( int i = 0; i < mdvFloatValues.length; i++ ) {
          int index = ( z * planeDataCount ) + i;
          floatValues[index] = decodeValue( field, mdvFloatValues[i] );
        }

      }
      
    } else {
      // Other encodings are not decoded; getDataSet still stores the empty array as the field's
      // cell values.
      _log.log( RapLogLevel.DVLPR_WARNING,
                "MdvVOImpl.decodeValues(): Mdv file has data of unsupported type " +
                Mdv.encodingTypeToString( field.getFieldHeader().getEncodingType() ) +
                "; returning an empty float[0] array."
                );
      return new float[0];
    }
    
    return floatValues;
  }


  /** for DataFilter support */
  public DataFilter getDataFilter() {
    return this._dataFilter;
  }


  public Date getDataLoadedTime() {
    return _dataLoadedTime;
  }

  public DataDesc getDataDesc() {
    return _mdvDesc;
  }


  protected boolean isDataNaturalLogged( Field field ) {
    FieldHdr hdr = field.getFieldHeader();
    // A field without a header counts as not log-transformed.
    return hdr != null && hdr.getTransformType() == Mdv.MDV_TRANSFORM_LOG;
  }


  public boolean isBadValue( float value ) {
    return isBadValue( null, value );
  }


  public boolean isBadValue( String fieldName, float value ) {
    float badValue = getBadValue( fieldName );

    // A NaN bad value means none is defined, so nothing matches; the explicit check also avoids
    // relying on NaN never equalling itself.
    return !Float.isNaN( badValue ) && value == badValue;
  }


  public boolean isMissingValue( float value ) {
    return isMissingValue( null, value );
  }


  public boolean isMissingValue( String fieldName, float value ) {
    float missingValue = getMissingValue( fieldName );
    // Same rule as isBadValue: a NaN missing value never matches any input.
    return !Float.isNaN( missingValue ) && value == missingValue;
  }


  public FieldHdr getFieldHeader() {
    return getFieldHeader( (String) null );
  }


  public FieldHdr getFieldHeader( String fieldName ) {

    Field field = null;

    // Any failure of the lookup, including an unknown name, is logged and turned into a null
    // result.
    try {
      field = getMdvField( fieldName );
    } catch( Throwable t ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find Mdv Field '" + fieldName + "' in MdvVOImpl.getFieldHeader(). " +
                "Return null."
                );
      return null;
    }

    return field.getFieldHeader();
  }


  public FieldHdr getFieldHeaderFile() {
    return getFieldHeaderFile( (String) null );
  }


  public FieldHdr getFieldHeaderFile( String fieldName ) {

    Field field = null;

    try {
      // Same lookup as getFieldHeader, but returns the field's getFieldHeaderFile header.
      field = getMdvField( fieldName );
    } catch( Throwable t ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find Mdv Field '" + fieldName + "' in MdvVOImpl.getFieldHeader(). " +
                "Return null."
                );
      return null;
    }

    return field.getFieldHeaderFile();
  }


  public VlevelHdr getVlevelHeader() {
    return getVlevelHeader( (String) null );
  }


  public VlevelHdr getVlevelHeader( String fieldName ) {

    Field field = null;

    try {
      // Same lookup, returning the field's vertical-level header, or null when the field is not
      // found.
      field = getMdvField( fieldName );
    } catch( Throwable t ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find Mdv Field '" + fieldName + "' in MdvVOImpl.getFieldHeader(). " +
                "Return null."
                );
      return null;
    }

    return field.getVlevelHeader();
  }


  public VlevelHdr getVlevelHeaderFile() {
    return getVlevelHeaderFile( (String) null );
  }


  public VlevelHdr getVlevelHeaderFile( String fieldName ) {

    Field field = null;

    try {
      // Same lookup, returning the field's getVlevelHeaderFile header.
      field = getMdvField( fieldName );
    } catch( Throwable t ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find Mdv Field '" + fieldName + "' in MdvVOImpl.getFieldHeader(). " +
                "Return null."
                );
      return null;
    }

    return field.getVlevelHeaderFile();
  }


  public double getGridCellWidth() {
    // Resolves the default field's header name and uses it as the key; NaN when no field can be
    // found.
    FieldHdr hdr = this.getFieldHeader( (String) null );
    if( hdr == null ) {
      return Double.NaN;
    }
    return this.getGridCellWidth( hdr.getFieldName() );
  }


  public double getGridCellWidth( String fieldName ) {
    // Index 0 holds dx; a name not stored by getDataSet gives NaN.
    Double[] deltas = _fieldName2GridDelta.get( fieldName );
    if( deltas == null ) {
      return Double.NaN;
    }

    return deltas[ 0 ];
  }


  public double getGridCellHeight() {
    FieldHdr hdr = this.getFieldHeader( (String) null );
    if( hdr == null ) {
      return Double.NaN;
    }
    return this.getGridCellHeight( hdr.getFieldName() );
  }


  public double getGridCellHeight( String fieldName ) {
    // Index 1 holds dy.
    Double[] deltas = _fieldName2GridDelta.get( fieldName );
    if( deltas == null ) {
      return Double.NaN;
    }

    return deltas[ 1 ];
  }


  public double getGridMinX() {
    FieldHdr hdr = this.getFieldHeader( (String) null );
    if( hdr == null ) {
      return Double.NaN;
    }
    return this.getGridMinX( hdr.getFieldName() );
  }


  public double getGridMinX( String fieldName ) {
    // Index 0 holds gridMinX, widened from float to double on return.
    float[] mins = (float[])_fieldName2GridMin.get( fieldName );
    if( mins == null ) {
      return Double.NaN;
    }

    return mins[ 0 ];
  }


  public double getGridMinY() {
    FieldHdr hdr = this.getFieldHeader( (String) null );
    if( hdr == null ) {
      return Double.NaN;
    }
    return this.getGridMinY( hdr.getFieldName() );
  }


  public double getGridMinY( String fieldName ) {
    // Index 1 holds gridMinY.
    float[] mins = (float[])_fieldName2GridMin.get( fieldName );
    if( mins == null ) {
      return Double.NaN;
    }

    return mins[ 1 ];
  }


  protected Field getMdvField( String fieldName )
    throws MdvFieldNotFoundException {

    // With no fields this throws MdvFieldNotFoundException.
    if( _mdvFields.isEmpty() ) {
      throw new MdvFieldNotFoundException( "No Mdv Fields stored in MdvVOImpl.getMdvField()." );
    }

    Field field = null;

    // getEntryAt returns a key/value pair, so [1] is the Field of the first stored entry.
    if( fieldName == null ) {
      // the first field is the default one
      field = (Field) _mdvFields.getEntryAt( 0 )[1];
    } else {
      field = (Field) _mdvFields.get( fieldName );
    }

    // An unknown name is logged only at finest level here; the public callers log their own
    // warning and return null.
    if( field == null ) {
      _log.finest( "Cannot find Mdv Field " + fieldName + " in MdvVOImpl.getMdvField()." );
      throw new MdvFieldNotFoundException( "Cannot get Mdv Field " + fieldName +
                                           " in MdvVOImpl.getMdvField()." );
    }

    return field;
  }


  public MasterHdr getMasterHeader() {
    return ( _mdvFile == null ? null : _mdvFile.getMasterHdr() );
  }


  public MasterHdr getMasterHeaderFile() {
    return ( _replyMsg == null ? null : _replyMsg.getMasterHdrFile() );
  }


  public ReplyMsg getReplyMsg() {
    return _replyMsg;
  }


  public Mdv getMdvFile() {
    return _mdvFile;
  }

  public List getMdvFieldNames() {
    // Names come from the description, which may differ from the keys actually stored when
    // getDataSet fell back to header names.
    return Arrays.asList( _mdvDesc.getMdvFieldNames() );
  }//getMdvFieldNames

  public float getMissingValue() {
    return getMissingValue( null );
  }


  protected float getMissingValue( String fieldName ) {
    
    // A null name is replaced by the default field's header name before the data-set lookup.
    if( fieldName == null ) {
      FieldHdr fieldHdr = this.getFieldHeader( (String) null );
      if( fieldHdr != null ) {
        fieldName = fieldHdr.getFieldName();
      }
    }
    
    if( fieldName == null ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find missing value for field: " + fieldName + " in MdvVOImpl.getMissingValue( String ). " +
                "Returning NaN" );
      return Float.NaN;
    }

    // The data set holds the decoded missing marker set in getDataSet, narrowed back to float
    // here.
    return (float)_dataSet.getMissingValue( fieldName );
  }


  public float getBadValue() {
    return getBadValue( null );
  }


  protected float getBadValue( String fieldName ) {
    
    if( fieldName == null ) {
      // Same default-field resolution as getMissingValue.
      FieldHdr fieldHdr = this.getFieldHeader( (String) null );
      if( fieldHdr != null ) {
        fieldName = fieldHdr.getFieldName();
      }
    }
    
    if( fieldName == null ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find bad value for field: " + fieldName + " in MdvVOImpl.getBadValue( String ). " +
                "Returning NaN" );
      return Float.NaN;
    }

    return (float)_dataSet.getBadValue( fieldName );
  }


  /**
   * Decodes a value based on a field's scale, bias, and transform type.<p>
   *
   * @param field the mdv field that this value is associated with
   * @param value the value to transform
   * @return the transformed value
   */
  protected float decodeValue(final Field field, final float value)
  {
    float retValue = value;

    float scale = field.getFieldHeader().getScale();
    // A NaN or zero scale leaves the value unscaled and skips the bias as well; e.g. raw 100,
    // scale 0.5, bias -32 gives 18.
    if (!Float.isNaN(scale) && scale != 0)
      retValue = value * scale + field.getFieldHeader().getBias();
    // The exponential is applied after scale and bias, so a log-transformed 18 becomes exp(18).
    if (isDataNaturalLogged(field))
      retValue = (float)Math.exp(retValue);
    if (this._postProcessor != null)
      retValue = (float)this._postProcessor.applyPostProcessing(field.getFieldHeader().getFieldName(), retValue);

    return retValue;
  }

  
  public float getValueAt( int index ) {
    FieldHdr hdr = this.getFieldHeader( (String) null );
    if( hdr == null ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find values for default field  in MdvVOImpl.getValues(). " +
                "Returning missing value" );
      // With no default field, the fallback missing value resolves to NaN.
      return this.getMissingValue();
    }
    return this.getValueAt( hdr.getFieldName(), index );
  }

  
  public float getValueAt( String fieldName, int index ) {
    float ret;
    
    try {
      // Fetches the whole field array on every call; an index outside it is caught below.
      ret = this.getValuesAsFloatArray( fieldName )[ index ];
    } catch( IndexOutOfBoundsException exc ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Index " + index + " is out of bounds in MdvVOImpl.getValueAt(String, int). " +
                "Returning missing value.", exc );
      // Returns the default field's missing value, not that of the named field.
      ret = this.getMissingValue();
    }
    
    return ret;
  }
  
  
  public Object getValues() {
    FieldHdr hdr = this.getFieldHeader( (String) null );
    if( hdr == null ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find values for default field  in MdvVOImpl.getValues(). " +
                "Returning float[0]" );
      return new float[0];
    }
    return this.getValues( hdr.getFieldName() );
  }
  
  
  public Object getValues( String fieldName ) {
    
    // Cell values are looked up first; only when none are found are the axes searched by name.
    Object values = _dataSet.getCellValues( fieldName );
    if( values == null ) {
      Dimension[] axes = _dataSet.getAxes();
      for( int i = 0; i < axes.length; i++ ) {
        if( axes[ i ].getName().equals( fieldName ) ) {
          values = _dataSet.getAxisValues( axes[ i ] );
          break;
        }
      }
    }
    
    if( values == null ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find values for field: " + fieldName + " in MdvVOImpl.getValues( String ). " +
                "Returning float[0]" );

      return new float[0];
    }
    
    return values;
  }


  public float[] getValuesAsFloatArray() {
    FieldHdr hdr = this.getFieldHeader( (String) null );
    if( hdr == null ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "Cannot find values for default field  in MdvVOImpl.getValues( Field ). " +
                "Returning float[0]" );
      return new float[0];
    }
    return this.getValuesAsFloatArray( hdr.getFieldName() );
  }

  
  public float[] getValuesAsFloatArray( String fieldName ) {
    // Casts whatever getValues returns, so the result is the stored cell array or the empty array
    // from a failed lookup.
    return (float[]) this.getValues( fieldName );
  }


  public int getXCount() {
    // Reads the axis through getAxis with index 1, 2 or 3; returns -1 when getAxis gives null.
    Dimension xDim = _dataSet.getAxis( 1 );
    return xDim != null ? xDim.getSize() : -1;
  }


  public int getYCount() {
    Dimension yDim = _dataSet.getAxis( 2 );
    return yDim != null ? yDim.getSize() : -1;
  }


  public int getZCount() {
    Dimension zDim = _dataSet.getAxis( 3 );
    return zDim != null ? zDim.getSize() : -1;
  }


  public String toStringAttributes() {

    String result = "";

    // Reports the length of each stored field's decoded array, looked up by its header name.
    List keys = new ArrayList( _mdvFields.values() );
    Iterator keyIter = keys.iterator();
    while( keyIter.hasNext() ) {
      Field field = (Field) keyIter.next();
      result += "Field " + field.getFieldHeader().getFieldName() + " has values " +
          "Size = " + getValuesAsFloatArray( field.getFieldHeader().getFieldName() ).length + ", ";
    }

    return result;
  }


  public String toString() {
    String result = "MdvVOImpl = ";
    result += "Loaded at: " + _dataLoadedTime + "\n";
    String[] fieldNames = _mdvDesc.getMdvFieldNames();

    // With no description names, one block is printed for the default field; the X and Y counts
    // are shared by all fields.
    if( fieldNames.length == 0 ) {
      result += "------- For field: 0 -------------\n";
      result += "X dim: " + getXCount() + "\n";
      result += "Y Dim: " + getYCount() + "\n";
      result += "Cell Width: " + getGridCellWidth() + "\n";
      result += "Cell Height: " + getGridCellHeight() + "\n";
      result += "Min X Lon: " + getGridMinX() + "\n";
      result += "Min Y Lat: " + getGridMinY() + "\n";
      result += "Missing Value: " + getMissingValue() + "\n";
      result += "---------------------------------\n";
    } else {
      for( int i = 0; i < fieldNames.length; i++ ) {
        result += "------- For field: " + fieldNames[ i ] + " -------------\n";
        result += "X dim: " + getXCount() + "\n";
        result += "Y Dim: " + getYCount() + "\n";
        result += "Cell Width: " + getGridCellWidth( fieldNames[ i ] ) + "\n";
        result += "Cell Height: " + getGridCellHeight( fieldNames[ i ] ) + "\n";
        result += "Min X Lon: " + getGridMinX( fieldNames[ i ] ) + "\n";
        result += "Min Y Lat: " + getGridMinY( fieldNames[ i ] ) + "\n";
        result += "Missing Value: " + getMissingValue( fieldNames[ i ] ) + "\n";
        result += "---------------------------------\n";
      }
    }

    result += toStringAttributes() + "\n";
    return result;
  }


  protected static List getListOfFieldsWithDefault( Mdv mdvFile ) {

    List fields = new ArrayList();

    // Field 0 is added without a null check; the loop then adds fields from index 1 until getField
    // first returns null, e.g. a 3-field file stops at getField(3).
    fields.add( mdvFile.getField( 0 ) );

    Field tempField = null;
    for( int i = 1; ( tempField = mdvFile.getField( i ) ) != null; i++ ) {
      fields.add( tempField );
    }

    return fields;
  }


  /** for DataFilter Support */
  public void setDataFilter( DataFilter dataFilter ) {
    _dataFilter = dataFilter;
  }


  /**
   * Builds the data set from the given fields, naming them after the
   * description's field names when those match the fields in order.
   */
  private NDimDataSet getDataSet( MdvDataDesc mdvDesc, List mdvFields ) throws Exception {
    String[] descNames = null;
    boolean useDesc = false;
    if( mdvDesc != null ) {
      descNames = mdvDesc.getMdvFieldNames();
      // Description names are used only when their count equals the field count and each one
      // matches, in position, the field's short or long header name; otherwise every field keeps
      // its header name.
      if( descNames != null && descNames.length == mdvFields.size() ) {
        useDesc = true;
        for( int i = 0; i < mdvFields.size(); i++ ) {
          Field mdvField = (Field)mdvFields.get( i );
          String curFieldName = descNames[ i ];
          if( ! mdvField.getFieldHeader().getFieldName().equals( curFieldName ) &&
              ! mdvField.getFieldHeader().getFieldNameLong().equals( curFieldName ) ) {
            useDesc = false;
            break;
          }
        }
      }
    }
    
    
    int fieldCnt = mdvFields.size();
    Dimension[] cellVariables = new Dimension[ fieldCnt ];
    Map fieldName2ErrorValues = new HashMap();
    Map fieldName2CellValues = new HashMap();

    // The unit manager is fetched under the key "unitManager" from the JAM of the description.
    UnitManager unitMgr =
        (UnitManager)JAMLocator.getJAMLocator().getJAM( this.getDataDesc().getJAMId() ).get( "unitManager" );
    
    Field field = null;
    FieldHdr fieldHdr = null;
    VlevelHdr vlevelHdr = null;
    

    for( int i = 0; i < fieldCnt; i++ ) {
      field = (Field)mdvFields.get( i );
      fieldHdr = field.getFieldHeader();

      String fieldName = "";
      if( useDesc ) {
        fieldName = descNames[ i ];
      } else {
        fieldName = fieldHdr.getFieldName();
      }
      
      // Only the first field's vertical-level header is kept; it sets the altitude unit and axis
      // values for all fields.
      if( vlevelHdr == null ) {
        vlevelHdr = field.getVlevelHeader();
      }
      
      // A name repeated among the fields replaces the earlier map entry, while cellVariables still
      // gets one slot per field.
      _mdvFields.put( fieldName, field );

      // Going through the float's string form gives the shortest decimal, so 0.1f becomes 0.1
      // rather than the widened 0.10000000149011612.
      double dx = Double.parseDouble( fieldHdr.getGridDx() + "" );
      double dy = Double.parseDouble( fieldHdr.getGridDy() + "" );

      _fieldName2GridDelta.put( fieldName, new Double[] { dx, dy } );
      _fieldName2GridMin.put( fieldName, new float[] { fieldHdr.getGridMinX(), fieldHdr.getGridMinY() } );

      // An empty units string, or a symbol the unit manager does not know, falls back to the
      // unitless unit.
      String unitStr = ( fieldHdr.getUnits().equals( "" ) ? AtomicUnit.UNITLESS.getSymbol() :
                         fieldHdr.getUnits() );
      Unit unit = unitMgr.getUnit( unitStr );
      if( unit == null ) {
        _log.warning( "MdvVOImpl.getDataSet could not find Unit for symbol '" + unitStr + "'. " +
                         "Please make sure you have a units.xml file which includes this symbol, " +
                         "and that your xml config file defines a UnitManager which points to this units.xml file.  " +
                         "Using a 'unitless' Unit instead." );
        unit = unitMgr.getUnit( AtomicUnit.UNITLESS.getSymbol() );
      }

      cellVariables[ i ] = new Dimension( fieldName, unit );
      
      // Decoded markers are kept apart and applied to the data set after it exists, together with
      // the cell values.
      float[] errorValues = decodeErrorValues( field );
      fieldName2ErrorValues.put( fieldName, errorValues );
      
      Object cellValues = decodeValues( field );
      fieldName2CellValues.put( fieldName, cellValues );
    }

    Unit mdvAltUnit = null;
    
    // The first vertical-level type picks the altitude unit; any type not listed uses kilometers.
    switch( vlevelHdr.getVlevelTypes()[ 0 ] ) {
      case Mdv.VERT_TYPE_PRESSURE:
        mdvAltUnit = Unit.MILLIBARS_UNIT;
        break;
      case Mdv.VERT_TYPE_Z:
        mdvAltUnit = Unit.KILOMETERS_UNIT;
        break;        
      case Mdv.VERT_FLIGHT_LEVEL:
        mdvAltUnit = Unit.FLIGHT_LEVEL_UNIT;
        break;
      case Mdv.VERT_TYPE_AGL:
        mdvAltUnit = Unit.AGL_UNIT;
        break;
      default:
        mdvAltUnit = Unit.KILOMETERS_UNIT;
        break;
    }
    
    // The grid sizes come from the last field processed, so all fields are taken to share one nx,
    // ny and nz.
    Dimension altAxis = new Dimension( ALTITUDE_AXIS_NAME, mdvAltUnit, fieldHdr.getNz() );
    Dimension xAxis = new Dimension( "X", new Unit( AtomicUnit.UNITLESS ), fieldHdr.getNx() );
    Dimension yAxis = new Dimension( "Y", new Unit( AtomicUnit.UNITLESS ), fieldHdr.getNy() );

    // Axis order is X, Y, altitude; the cell arrays from decodeValues follow the same
    // plane-by-plane layout.
    NDimDataSet dataSet = new NDimDataSet( new Dimension[] { xAxis, yAxis, altAxis }, cellVariables );
    // The altitude axis values are the vertical-level parameters of the first field.
    dataSet.setAxisValues( altAxis, vlevelHdr.getVlevelParams() );

    Map.Entry entry = null;
    // Entries are visited in hash order, which is fine because each field's markers and values are
    // set independently.
    for( Iterator entryIter = fieldName2CellValues.entrySet().iterator(); entryIter.hasNext(); ) {
      entry = (Map.Entry) entryIter.next();
      String fieldName = (String) entry.getKey();
      Object cellValues = entry.getValue();
      
      float[] errorValues = (float[]) fieldName2ErrorValues.get( fieldName );
      
      dataSet.setBadValue( fieldName, errorValues[ 0 ] );
      dataSet.setMissingValue( fieldName, errorValues[ 1 ] );
      dataSet.setCellValues( fieldName, cellValues );
    }
    
    return dataSet;

  }
  
  
  public double[] getDataRange()
  {
    // Returns a NaN pair whatever the data holds; no range is computed.
    return new double [] { Double.NaN, Double.NaN };
  }

}//MdvVOImpl
