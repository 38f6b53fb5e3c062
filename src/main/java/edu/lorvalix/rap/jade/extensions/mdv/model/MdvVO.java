package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.mdv.exts.msg.ReplyMsg;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;

import java.util.List;

/**
 * Value object over MDV data. Methods without an argument act on the currently selected field, and
 * the overloads taking a name act on the named field.
 */
public interface MdvVO extends ValueObject
{

   /**
    * The axis name is taken from the altitude unit category, so it always matches
    * UnitCategory.ALTITUDE's name.
    */
   public final static String ALTITUDE_AXIS_NAME = UnitCategory.ALTITUDE.getName();

   /** Return the x/longitude grid cell width from the current field.
    * @return The grid cell widths.
    */
   public double getGridCellWidth ();

   /** Return the x/longitude grid cell width from the field represented
     * by fileName.
     * @return The grid cell widths.
    */
   public double getGridCellWidth (String fileName);

   /** Get the y/latitude grid cell height from the current field.
    * @return The grid cell heights.
    */
   public double getGridCellHeight ();

   /** Get the y/latitude grid cell height from the field represented
     * by fileName.
     * @return The grid cell heights.
    */
   public double getGridCellHeight (String fileName);

   /** Get the minimum x/longitude grid base position (Lower Left) from the current field.
     * @return The grid base position.
     */
   public double getGridMinX ();

   /** Get the minimum x/longitude grid base position (Lower Left) from field represented
     * by fileName.
     * @return The grid base position.
     */
   public double getGridMinX (String fileName);

   /** Get the minimum y/latitude grid base position (Lower Left) from the current field.
    * @return The grid base position.
    */
   public double getGridMinY ();

   /** Get the minimum y/latitude grid base position (Lower Left) from field represented
     * by fileName.
     * @return The grid base position.
     */
   public double getGridMinY (String fileName);

   
   /** Get a List of all the fieldfile names in this mdv file.
     * @return A list of all the fieldfile names in this mdv; each
     * member of the list is a String.
     */
   public List getMdvFieldNames ();

   
   //
   // MDV object accessor methods
   //
   
   public ReplyMsg getReplyMsg();

   /**
    * Gives the MDV object the headers and values are read from.
    */
   public Mdv getMdvFile();
   
   /** Get the mdv file's Master Header.
     * @return The Master Header.
     */
   public MasterHdr getMasterHeader ();

   /** Get the secondary field file header for the current field.
     * @return The field header.
     */
   public FieldHdr getFieldHeader ();

   /** Get the secondary field file header for the given field.
     * @return The field header.
     */
   public FieldHdr getFieldHeader (String fieldName);
   
   /** Get the secondary vertical level header the current field.
     * @return The vertical level header.
     */
   public VlevelHdr getVlevelHeader ();

   /** Get the secondary vertical level header for the selected field.
	* @return The vertical level header.
	*/
   public VlevelHdr getVlevelHeader (String fileName);
   
   //
   //  MDV Header files accessor methods
   //
   
   /** Get the mdv file's Master Header.
    * @return The master header.
    */
   public MasterHdr getMasterHeaderFile ();
   
   /** Get the secondary field file header for the current field.
     * @return The field header.
     */
   public FieldHdr getFieldHeaderFile ();

   /** Get the secondary field file header for the given field.
     * @return The field header.
     */
   public FieldHdr getFieldHeaderFile (String fileName);
   
   /** Get the secondary vertical level header the current field.
	* @return The vertical level header.
	*/
   public VlevelHdr getVlevelHeaderFile ();

   /** Get the secondary vertical level header for the selected field.
     * @return The vertical level header.
     */
   public VlevelHdr getVlevelHeaderFile (String fileName);

   //
   // Global Unit
   //
   
   /** Return the unit of measurement for the current field.
     * @return The unit of measurement.
     */
   public Unit getUnit();

   /** Return the unit of measurement for a given field.
     * @return The unit of measurement.
     */
   public Unit getUnit(String fileName);


   //
   // Field level data accessor methods
   //

   // Default getValues() signature is to return the values from the
   //  currently selected field. Use getValues(String) to specify a
   //  particular field to return values from.
   public Object getValues();
   /**
    * Same as getValues() but for the named field.
    */
   public Object getValues(String fieldName);
   /**
    * Float-array variants of getValues, for the current field or for the named field.
    */
   public float[] getValuesAsFloatArray();
   public float[] getValuesAsFloatArray(String fieldName);
        
   // Counts are for the currently selected field.
   public int getXCount();
   public int getYCount();
   public int getZCount();

   /**
    * These test one value against the current field. The overloads taking a field name test it
    * against that field instead.
    */
   public boolean isBadValue(float val);
   public boolean isMissingValue(float val);
   public boolean isBadValue(String fieldName, float val);
   public boolean isMissingValue(String fieldName, float val);

}
