package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.Date;

/**
 * Class to handle GenPoly format
 */
public class GenPoly
{
    private Date    _time;          ///< time for this generic polygon
    private int     _nVertices;     ///< number of vertices (and thus _latitudes and _longitudes) in this polygon
    private int     _nFields;       ///< number of fields
    private int     _nLevels;       ///< number of levels
    private int     _nameLength;    ///< length of _name
    private int     _fieldInfoLength;   ///< length of field information
    private int     _textLength;    ///< length of _text
    private int     _bufferLength;  ///< length of the buffer
    private int     _id;            ///< id of this polygon
    private int     _closedFlag;    ///< 0 if not a closed polygon, else != 0

    private float[] _latitudes;     ///< vertex latitudes
    private float[] _longitudes;    ///< vertex longitudes

    private float   [][] _fieldValues;  ///< field values [_nFields][_nLevels]
    private String  _name;          ///< name of this generic polygon
    private String  []_fieldNames;  ///< field names
    private String  []_units;       ///< field units
    private String  _text;          ///< descriptive text


    /**
     * Default constructor for GenPoly object.  Use only if you plan to populate members manually.
     */
    public GenPoly(){}

    /**
     * Constructor for GenPoly object that reads data from a CSerializableInputStream
     * @param stream The InputStream
     * @throws IOException
     */
    public GenPoly (CSerializableInputStream stream) throws IOException
    {
        // Header fields must be read in exactly this order because the stream carries no tags: a
        // Unix time, then nine ints, then two floats.
        setTime          (stream.readUnixDate());
        setNumVertices   (stream.readInt());
        setNumFields     (stream.readInt());
        setNumLevels     (stream.readInt());
        setNameLength    (stream.readInt());
        setFieldInfoLength (stream.readInt());
        setTextLength    (stream.readInt());
        setBufferLength  (stream.readInt());
        setId            (stream.readInt());
        setClosedFlag    (stream.readInt());
        
        // skip two floats that are not used
        stream.readFloat();
        stream.readFloat();
        
        // Each vertex takes 8 bytes (two 4-byte floats), so 10 vertices need at least 80 remaining
        // bytes. A negative or oversized count fails here, before any array is allocated.
        checkLength(stream, getNumVertices(), 8);
        float []tempLatitudes = new float[getNumVertices()];
        float []tempLongitudes = new float[getNumVertices()];
        // Latitude and longitude are interleaved per vertex in the stream, not stored as two
        // separate blocks.
        for(int i=0;i<tempLatitudes.length;i++)
        {
            tempLatitudes[i]    = stream.readFloat();
            tempLongitudes[i]   = stream.readFloat();
        }
        
        // Item size 1 only rejects a negative field count here; the real size bound is the next
        // check.
        checkLength(stream, getNumFields(), 1);
        // The product is widened to long so a large field count times level count cannot overflow
        // int before the comparison.
        checkLength(stream, (long) getNumFields() * getNumLevels(), 4);
        // Values arrive field-major: all levels of field 0, then all levels of field 1, and so on,
        // giving [field][level].
        _fieldValues = new float[getNumFields()][];
        for (int i=0; i<getNumFields(); i++)
        {
            _fieldValues[i] = new float[getNumLevels()];
            for (int j=0; j<getNumLevels(); j++)
            {
                _fieldValues[i][j] = stream.readFloat();
            }
        }
        
        // The stored length includes a trailing terminator byte that is cut off below. A length of
        // 0 passes this check, but substring(0, -1) then throws StringIndexOutOfBoundsException.
        checkLength(stream, getNameLength(), 1);
        byte []nameBytes    = new byte[getNameLength()];
        stream.read(nameBytes, 0, nameBytes.length);
        // new String(byte[]) decodes with the platform default charset.
        _name = new String(nameBytes).substring(0, nameBytes.length - 1); // we don't want the '\0'

        checkLength(stream, getFieldInfoLength(), 1);
        byte []fieldInfoBytes = new byte[getFieldInfoLength()];
        stream.read(fieldInfoBytes, 0, fieldInfoBytes.length);
        String fieldInfo = new String(fieldInfoBytes);
        fieldInfo = fieldInfo.substring(0, fieldInfo.length() - 1);
        _fieldNames = new String[getNumFields()];
        _units = new String[getNumFields()];
        // Entries are expected as "name:units" separated by commas, one per header field. Fewer
        // entries than getNumFields(), or an entry without ':', throws
        // ArrayIndexOutOfBoundsException.
        String[] fieldNameAndUnits = fieldInfo.split(",");
        for (int i=0; i<getNumFields(); i++)
        {
            String[] tokens = fieldNameAndUnits[i].split(":");
            _fieldNames[i] = tokens[0];
            _units[i] = tokens[1];
        }
        
        // Same terminator rule as the name: a length of 0 makes the substring below throw.
        checkLength(stream, getTextLength(), 1);
        byte []textBytes    = new byte[getTextLength()];
        stream.read(textBytes, 0, textBytes.length);
        _text = new String(textBytes).substring(0, textBytes.length - 1); // we don't want the '\0'

        // The vertex arrays are stored only after every section has parsed; a failure above throws
        // out of the constructor.
        setLatitudes(tempLatitudes);
        setLongitudes(tempLongitudes);
    } // end of constructor

    /**
     * Divides the available byte count instead of multiplying count by itemSize, so the product
     * cannot overflow. With 17 bytes available and itemSize 8, at most 2 items are allowed.
     */
    private static void checkLength(CSerializableInputStream stream, long count, int itemSize) throws IOException
    {
        if (count < 0 || count > stream.available() / itemSize)
            throw new IOException("Length " + count + " exceeds remaining data");
    }
    
    /**
     * Determine whether or not polygon is valid
     * @return Whether or not the polygon is valid
     */
    public boolean isValid()
    {
        // Exactly two vertices, both at lat 90 / lon 180, is the only case reported invalid. Any
        // other shape is valid, including zero vertices. Throws NullPointerException if the arrays
        // were never set.
        if (_latitudes.length == 2 && _longitudes.length == 2 )
        {
            if ( _latitudes[0] == 90 && _longitudes[0] == 180 && _latitudes[1] == 90 && _longitudes[1] == 180 )
                return false;
        }
        
        return true;
    }
    
    /**
     * Routine to get the vertices latitudes
     * @return The latitudes
     */
    public float[] getLatitudes() { return _latitudes; }
    
    /**
     * Routine to get the vertices longitudes
     * @return The longitudes
     */
    public float[] getLongitudes() { return _longitudes; }
    
    /**
     * Routine to set the vertices latitudes
     * @param latitudes the latitudes
     */
    public void setLatitudes( float[] latitudes ) { _latitudes = latitudes; }
    
    /**
     * Routine to set the vertices longitudes
     * @param longitudes The longitudes
     */
    public void setLongitudes( float[] longitudes ) { _longitudes = longitudes; }
    
    /**
     * Routine to get the time for this GenPoly object
     * @return The Date object that contains the time for this GenPoly
     */
    public Date getTime()                   { return _time; }
    /**
     * Routine to get the number of vertices for this GenPoly object
     * @return The number of vertices for this GenPoly object
     */
    public int getNumVertices()             { return _nVertices; }
    /**
     * Routine to get the number of fields for this GenPoly object
     * @return the number of fields for this GenPoly object
     */	
    public int getNumFields()               { return _nFields; }
    /**
     * Routine to get the number of levels for this GenPoly object
     * @return The number of levels for this GenPoly object
     */
    public int getNumLevels()               { return _nLevels; }
    /**
     * Routine to get the length of the name for this GenPoly object
     * @return The length of the name string
     */
    public int getNameLength()              { return _nameLength; }
    /**
     * Routine to get the length of the field info for this GenPoly object
     * @return The length of the field info string
     */
    public int getFieldInfoLength()         { return _fieldInfoLength; }
    /**
     * Routine to get the length of the text for this GenPoly object
     * @return The length of the text field
     */
    public int getTextLength()              { return _textLength; }
    /**
     * Routine to get the length of the buffer for this GenPoly object
     * @return The length of the buffer for this GenPoly object
     */
    public int getBufferLength()            { return _bufferLength; }
    /**
     * Routine to get the id for this GenPoly object
     * @return The id of this GenPoly object
     */
    public int getId()                      { return _id; }
    /**
     * Routine to get the closed flag for this GenPoly object
     * @return Zero if closed flag is not set, else some integer != 0
     */
    public int getClosedFlag()              { return _closedFlag; }
    /**
     * Routine to get the value for the (single-level) GenPoly object
     * @param fieldName The field name that belongs to the object
     * @return The field's value on the single level
     */
    public float getFieldValue(String fieldName)  { return getFieldValue(fieldName, 0); }
    /**
     * Returns the first exact, case-sensitive match, so with duplicate names the earlier field
     * wins. Returns -1 when there is no match.
     */
    public int getFieldIndexByName(String fieldName)
    {
        for (int i=0; i<_fieldNames.length; i++)
        {
            if (_fieldNames[i].equals(fieldName))
                return i;
        }
        
        return -1;
    }
    /**
     * Routine to get the value on a single level for the GenPoly object
     * @param fieldName the field name that belongs to the GenPoly object
     * @param levelIndex The index of the level (zero if it is the first level)
     * @return The field value
     */
    public float getFieldValue(String fieldName, int levelIndex)
    {
        // Only the upper bound is checked; a negative levelIndex throws
        // ArrayIndexOutOfBoundsException instead of returning NaN.
        if (levelIndex >= getNumLevels())
        {
            return Float.NaN;
        }
        else
        {
            int fieldIndex = getFieldIndexByName(fieldName);
            if (fieldIndex == -1)
            {
                return Float.NaN;
            }
            else
            {
                return _fieldValues[fieldIndex][levelIndex];
            }
        }
    }
    /**
     * Routine to get the name of the GenPoly object
     * @return The name of this GenPoly object
     */
    public String getName()                 { return _name; }
    /**
     * Routine to get array with the field names for the GenPoly object
     * @return Array of field names for this GenPoly object
     */
    public String[] getFieldNames()               { return _fieldNames; }
    /**
     * Routine to get the units of a particular field
     * @param fieldName The name of the field
     * @return The unit for the specified field name
     */
    public String getUnits(String fieldName)
    {
        // An unknown field name gives null rather than an exception.
        int fieldIndex = getFieldIndexByName(fieldName);
        if (fieldIndex == -1)
            return null;
        else
            return _units[fieldIndex];
    }
    /**
     * Routine to get the text for this GenPoly object
     * @return The text
     */
    public String getText()                 { return _text; }

    /**
     * Set the time for this GenPoly object
     * @param time the time
     */
    public void setTime(Date time)                  { _time = time; }
    /**
     * Set the number of vertices for this GenPoly object
     * @param numVertices the number of vertices the GenPoly object has
     */
    public void setNumVertices(int numVertices)     { _nVertices = numVertices; }
    /**
     * Set the number of fields in this GenPoly object
     * @param nFields The number of fields
     */
    public void setNumFields(int nFields)           { _nFields = nFields; }
    /**
     * Set the number of levels in this GenPoly object
     * @param nLevels The number of levels
     */
    public void setNumLevels(int nLevels)           { _nLevels = nLevels; }
    /**
     * Set the length of the name
     * @param nameLength The length of the name string
     */
    public void setNameLength(int nameLength)       { _nameLength = nameLength; }
    /**
     * Set the length of the field info
     * @param fieldInfoLength The length of the field info string
     */
    public void setFieldInfoLength(int fieldInfoLength)       { _fieldInfoLength = fieldInfoLength; }
    /**
     * Set the length of the text
     * @param textLength The length of the text string
     */
    public void setTextLength(int textLength)       { _textLength = textLength; }
    /**
     * Set the length of the buffer
     * @param bufferLength The length of the buffer
     */
    public void setBufferLength(int bufferLength)       { _bufferLength = bufferLength; }
    /**
     * Set the GenPoly object's id
     * @param id The id
     */
    public void setId(int id)                   { _id = id; }
    /**
     * Set the closed flag for this GenPoly object
     * @param closedFlag The closed flag, zero is not set.
     */
    public void setClosedFlag(int closedFlag)   { _closedFlag = closedFlag; }

}
