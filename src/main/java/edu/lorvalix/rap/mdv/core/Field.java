package edu.lorvalix.rap.mdv.core;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * The field_t struct, which includes header and data.
 * @see FieldHdr, FieldData, VlevelHdr
 */
public class Field implements Serializable
{
    private FieldHdr _fieldHeader;
    private VlevelHdr _vlevelHeader;
    private FieldData _data;

    private FieldHdr _fieldHeaderFile = null;
    private VlevelHdr _vlevelHeaderFile = null;


    /**
     * Construct a field instance.
     */
    public Field()
    {
        _fieldHeader = new FieldHdr();
        _vlevelHeader = new VlevelHdr();
        _data = null;
    }


    /**
     * Construct a field instance from the specified headers.
     *
     * @param field_hdr The field header instance to use
     * @param vlevel_hdr The vlevel header instance to use
     */
    public Field( FieldHdr field_hdr, VlevelHdr vlevel_hdr )
    {
        _fieldHeader = field_hdr;
        _vlevelHeader = vlevel_hdr;
        _data = null;
    }


    /**
     * Construct a field instance from the specified headers and the data.
     *
     * @param field_hdr The field header instance to use
     * @param vlevel_hdr The vlevel header instance to use
     * @param data The field data instance
     */
    public Field( FieldHdr field_hdr, VlevelHdr vlevel_hdr, FieldData data )
    {
        _fieldHeader = field_hdr;
        _vlevelHeader = vlevel_hdr;
        _data = data;
    }


    /**
     * Mark all geometry in the field header as unspecified.
     */
    public void unspecifyAllGeometry()
    {
        _fieldHeader.unspecifyAllGeometry();
    }


    /**
     * Print the field header in an abbreviated format
     *
     * @param stream The stream to dump the output to
     */
    public void printFieldHeader( PrintStream stream )
    {
        _fieldHeader.print( stream );
    }


    /**
     * Print the field header in verbose format
     *
     * @param stream The stream to dump the output to
     */
    public void printFieldHeaderFull( PrintStream stream )
    {
        _fieldHeader.printFull( stream );
    }


    /**
     * Print the vlevel header in an abbreviated format
     *
     * @param stream The stream to dump the output to
     */
    public void printVlevelHeader( PrintStream stream )
    {
        _vlevelHeader.print( stream, _fieldHeader.getFieldNameLong(), _fieldHeader.getNz() );
    }


    /**
     * Print the vlevel header in a verbose format
     *
     * @param stream The stream to dump the output to
     */
    public void printVlevelHeaderFull( PrintStream stream )
    {
        _vlevelHeader.printFull( stream, _fieldHeader.getFieldNameLong(), _fieldHeader.getNz() );
    }


    /**
     * Print the data in an abbreviated format
     *
     * @param stream The stream to dump the output to
     */
    public void printData( PrintStream stream )
    {
        _data.print( stream );
    }


    /**
     * Return the field header found in this field instance.
     *
     * @return The FieldHdr found in this field instance
     */
    public FieldHdr getFieldHeader()
    {
        return _fieldHeader;
    }


    /**
     * Return the vlevel header found in this field instance.
     *
     * @return The VlevelHdr found in this field instance
     */
    public VlevelHdr getVlevelHeader()
    {
        return _vlevelHeader;
    }


    /**
     * Set the field header found in the file.
     *
     * @param field_hdr The field header instance found in the file
     */
    public void setFieldHeaderFile( FieldHdr field_hdr )
    {
        _fieldHeaderFile = field_hdr;
    }


    /**
     * Return the field header found in the file.
     *
     * @return The FieldHdr instance found in the file
     */
    public FieldHdr getFieldHeaderFile()
    {
        return _fieldHeaderFile;
    }


    /**
     * Set the vlevel header found in the file.
     *
     * @param vlevel_hdr The vlevel header instance found in the file
     */
    public void setVlevelHeaderFile( VlevelHdr vlevel_hdr )
    {
        _vlevelHeaderFile = vlevel_hdr;
    }


    /**
     * Return the vlevel header found in the file.
     *
     * @return The VlevelHdr instance found in the file
     */
    public VlevelHdr getVlevelHeaderFile()
    {
        return _vlevelHeaderFile;
    }


    /**
     * Return the field data found in this field instance.
     *
     * @return The FieldData found in this field instance
     */
    public FieldData getData()
    {
        return _data;
    }


    /**
     * Return the field volume size found in this field instance.
     *
     * @return The volume size from the field header
     */
    public int getVolumeSize()
    {
        return _fieldHeader.getVolumeSize();
    }

}
