package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Field data abstract base class.
 * Derived classes provide access to the data; the encoding type
 * determines the type.
 */
public abstract class FieldData implements CSerializable, Serializable
{
    protected int _encodingType;

    int _nx;
    int _ny;
    int _nz;

    double _scale;
    double _bias;

    double _badDataValue;
    double _missingDataValue;
    
    /** Compression type */
    protected int _compressionType = 0;
    /** Field volume size in bytes */
    protected int _fieldVolSize = 0;

    /**
     * Construct a FieldData instance from the specified parameters.
     */
    protected FieldData( int encoding_type, int nx, int ny, int nz, double scale, double bias,
        double bad_data_value, double missing_data_value, int compressionType, int fieldVolSize
        )
    {
        _encodingType = encoding_type;
        _nx = nx;
        _ny = ny;
        _nz = nz;
        _scale = scale;
        _bias = bias;
        _badDataValue = bad_data_value;
        _missingDataValue = missing_data_value;
        _compressionType = compressionType;
        _fieldVolSize = fieldVolSize;
    }


    /**
     * Print the field data in human readable format.
     *
     * @param stream The stream to dump the output to
     */
    public abstract void print( PrintStream stream );


    /**
     * Return the number of bytes that will be output when this
     * instance is written out.
     *
     * @return The number of bytes written to the stream
     */
    public abstract int getStreamBytes();


    /**
     * Return the nx for this data instance.
     *
     * @return The nx for this data instance
     */
    public int getNx()
    {
        return _nx;
    }


    /**
     * Return the ny for this data instance.
     *
     * @return The ny for this data instance
     */
    public int getNy()
    {
        return _ny;
    }


    /**
     * Return the nz for this data instance.
     *
     * @return The nz for this data instance
     */
    public int getNz()
    {
        return _nz;
    }


    /**
     * Return the scale for this data instance.
     *
     * @return The scale for this data instance
     */
    public double getScale()
    {
        return _scale;
    }


    /**
     * Return the bias for this data instance.
     *
     * @return The bias for this data instance
     */
    public double getBias()
    {
        return _bias;
    }


    /**
     * Return the raw bad data value for this data instance.
     *
     * @return The raw bad data value for this data instance
     */
    public double getRawBadDataValue()
    {
        return _badDataValue;
    }


    /**
     * Return the raw missing data value for this data instance.
     *
     * @return The raw missing data value for this data instance
     */
    public double getRawMissingDataValue()
    {
        return _missingDataValue;
    }


    /**
     * Return the cooked bad data value for this data instance.
     *
     * @return The cooked bad data value for this data instance
     */
    public double getCookedBadDataValue()
    {
        return (_badDataValue * _scale) + _bias;
    }


    /**
     * Return the cooked mssing data value for this data instance.
     *
     * @return The cooked missing data value for this data instance
     */
    public double getCookedMissingDataValue()
    {
        return (_missingDataValue*_scale) + _bias;
    }


    /**
     * Get a single value from the 3D structure.
     *
     * @param x the value from the 0th dimension
     * @param y the value from the 1st dimension
     * @param z the value from the 2nd dimension
     *
     * @return The appropriate data point
     */
    public abstract double getData(int x,int y,int z);


    /**
     * Get the byte volume data.
     *
     * @return The raw field data.
     */
    public abstract byte[] getByteVolumeData();


   /**
    * Returns all the Field data in a meaningful manner.
    */
    public String toString()
    {
        String reply = "FieldData\n---------\n" +
            "Nx: " + getNx() + "\n" +
            "Ny: " + getNy() + "\n" +
            "Nz: " + getNz() + "\n" +
            "Scale: " + getScale() + "\n" +
            "Bias: " + getBias() + "\n" +
            "Bad (raw): " + _badDataValue + "\n" +
            "Missing (raw): " + _missingDataValue + "\n" +
            "Bad (cooked): " + getCookedBadDataValue() + "\n" +
            "Missing (cooked): " + getCookedMissingDataValue()+ "\n";
        return reply;
    }

}
