/*
 * A value object that pairs a list of Fields with an NDimDataSet. Each method that takes no data
 * field id resolves the primary field, which is the first Field unless set otherwise. It then
 * delegates to the variant that takes an id, which reads the data set. The constructors never set
 * the data set, so setDataSet must run before any axis or cell access, or those calls fail on a
 * null _dataSet. When there are no fields, the id-less getters return NaN or null instead.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class NDimVO extends ValueObjectImpl {
    private static final Logger _log =
        Logger.getLogger(NDimVO.class.getName());

    /**
     * Built with Arrays.asList, so it is a fixed-size list backed by the constructor's array.
     */
    private List _fields;
    /**
     * Filled lazily by getPrimaryField; otherwise changed only by setPrimaryField.
     */
    private Field _primaryField;
    private NDimDataSet _dataSet;


    public NDimVO(Field[] fields, Date dataLoadedTime, DataDesc desc) {
        super(dataLoadedTime, desc);

        // The list shares the caller's array, so later writes to that array show through here.
        _fields = Arrays.asList(fields);
    }


    public NDimVO(Field[] fields, DataDesc desc) {
        super(desc);

        _fields = Arrays.asList(fields);
    }


    public void convertAxisValues(Dimension dim, Unit toUnit) throws ConversionException {
        // Converts axis values in place inside the data set; every holder of the same NDimDataSet
        // sees the change.
        _dataSet.convertAxisValuesTo(dim, toUnit);
    }


    public void convertFieldValues(Unit toUnit) throws ConversionException {
        Field primaryField = getPrimaryField();
        // With no fields defined, nothing is converted and no exception is raised.
        if (null != primaryField) {
            convertFieldValues(primaryField.getDataFieldId(), toUnit);
        }
    }


    public void convertFieldValues(String dataFieldId, Unit toUnit) throws ConversionException {
        _dataSet.convertCellValuesTo(dataFieldId, toUnit);
    }


    public Field getPrimaryField() {
        // Defaults to the first Field on the first call and caches it; an empty field list leaves
        // it null.
        if (null == _primaryField && !_fields.isEmpty()) {
            _primaryField = (Field)_fields.get(0);
        }

        if (null == _primaryField) {
            // Logs again on every call while no field exists, and the callers below turn the null
            // into NaN or null.
            _log.warning("NDimVO.getPrimaryField: no Fields defined.");
        }

        return _primaryField;
    }


    public Field[] getFields() {
        // Returns a new array each call, so callers cannot change the field list through it.
        return (Field[])_fields.toArray(new Field[0]);
    }


    public Field getField(String dataFieldId) {
        Field[] fields = getFields();
        // Linear search by data field id that returns the first match, or null when no field has
        // that id.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getDataFieldId().equals(dataFieldId)) {
                return fields[i];
            }
        }
        return null;
    }


    public double getBadValue() {
        Field primaryField = getPrimaryField();
        // NaN stands in for the bad value when there is no primary field.
        return (null != primaryField) ?
               getBadValue(primaryField.getDataFieldId()) : Double.NaN;
    }


    public double getBadValue(String dataFieldId) {
        return getDataSet().getBadValue(dataFieldId);
    }


    public double getMissingValue() {
        Field primaryField = getPrimaryField();
        return (null != primaryField) ?
                getMissingValue(primaryField.getDataFieldId()) : Double.NaN;
    }


    public double getMissingValue(String dataFieldId) {
        return getDataSet().getMissingValue(dataFieldId);
    }


    public NDimDataSet getDataSet() {
        return _dataSet;
    }

    public double getMaxAxisValue(Dimension dim) {
        return _dataSet.getMaxAxisValue(dim);
    }


    public double getMaxFieldValue() {
        Field primaryField = getPrimaryField();
        return (null != primaryField) ?
               getMaxFieldValue(primaryField.getDataFieldId()) : Double.NaN;
    }


    public double getMaxFieldValue(String dataFieldId) {
        return _dataSet.getMaxCellValue(dataFieldId);
    }


    public double getMinAxisValue(Dimension dim) {
        return _dataSet.getMinAxisValue(dim);
    }


    public double getMinFieldValue() {
        Field primaryField = getPrimaryField();
        return (null != primaryField) ?
                getMinFieldValue(primaryField.getDataFieldId()) : Double.NaN;
    }


    public double getMinFieldValue(String dataFieldId) {
        return _dataSet.getMinCellValue(dataFieldId);
    }


    public Dimension getDimension(String dimName) {
        // Matches axes by exact name and returns null when none match.
        Dimension[] dims = _dataSet.getAxes();
        for (int i = 0; i < dims.length; i++) {
            if (dims[i].getName().equals(dimName)) {
                return dims[i];
            }
        }
        return null;
    }


    public Object getValues() {
        Field primaryField = getPrimaryField();
        // Returns null instead of a value array when no primary field exists.
        return (null != primaryField) ?
               getValues(primaryField.getDataFieldId()) : null;
    }


    public Object getValues(String dataFieldId) {
        return _dataSet.getCellValues(dataFieldId);
    }


    public void setPrimaryField(Field primaryField) {
        // Accepts only a Field already in the list by equals; any other argument is silently
        // ignored and the previous primary stays.
        if (_fields.contains(primaryField)) {
          _primaryField = primaryField;
        }
    }


    public void setDataSet(NDimDataSet dataSet) {
        _dataSet = dataSet;
    }
}
