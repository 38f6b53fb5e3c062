/*
 * Stores values on a grid of one or more axes, where each axis holds its own values array and each
 * cell variable holds one flat array with one entry per grid cell, the first axis varying fastest.
 * The constructor and setMultipliers fix a stride per axis, and getCellIndex and getCellCoords use
 * those strides to turn coordinates into a flat index and back. Type-specific ValuesManager
 * objects, chosen by setValuesManager from the first value or array stored for a dimension, do all
 * array access, conversion and min/max work. Min/max results are cached per dimension and dropped
 * when values or units change. The static merge, split, subset and overlap methods build new
 * datasets from existing ones, matching cells through their axis values.
 */
package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.misc.OrderedMap;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Represents an N-dimensional dataset, with one or more values of that
 * domain enclosed by each cell. A common example is a 2-Dimensional set
 * with temporal/spatial axes, and enclosed values of actual phenomenon such
 * as temperature or wind speed.
 */

public class NDimDataSet implements Serializable
{

    /**
     * Wraps the single cell variable in a one-element array, so the overloads that take no name
     * work on it as variable index 0.
     */
    public NDimDataSet(Dimension[] axes, Dimension cellVariable)
    {
        this(axes, new Dimension[] {cellVariable});
    }

    /**
     * Registers every axis, in order, with no values yet, so the order of the axes fixes each
     * axis's cardinality and stride. Each cell variable's size is overwritten with the product of
     * the axis sizes: axes of sizes 3 and 4 give 12 cells and strides [1, 3]. With no axes the
     * product stays 1. Values arrays and managers are only created later, by the setters.
     */
    public NDimDataSet(Dimension[] axes, Dimension[] cellVariables)
    {

        
        if (null == axes || null == cellVariables)
        {
            throw new RuntimeException("NDimDataSet received null axes "
                                        + "or cellVariables.");
        }

        int[] axisSizes = new int[axes.length];

        int totalNumCells = 1;
        for (int i = 0; i < axes.length; i++)
        {
            totalNumCells *= axes[i].getSize();
            // A null value marks the axis as present but without values; setValuesManager later
            // sees the null and allocates an array of the axis size.
            _dimsToValues.put(axes[i], null);
            axisSizes[i] = axes[i].getSize();
        }

        _cellVariables = cellVariables;
        for (int j = 0; j < _cellVariables.length; j++)
        {
            _cellVariables[j].setSize(totalNumCells);
            _cellVarsToValues.put(_cellVariables[j], null);
        }

        // Must run after the loop above, because setMultipliers reads the axis sizes back through
        // getAxis.
        setMultipliers(axisSizes);

    }
    
    public String getName()
    {
        return _name;

    } 

    public void setName(String name)
    {
        _name = name;
    }
    
    /**
     * Does nothing when the units already match. Otherwise the axis values are converted through
     * the axis's ValuesManager and stored back, and the Dimension's unit is replaced last, so an
     * exception from createConverter leaves both the values and the unit unchanged.
     */
    public void convertAxisValuesTo(Dimension dim, Unit targetUnit) 
                                                throws ConversionException
    {
        Unit origUnit = dim.getUnit();
        if (!origUnit.equals(targetUnit))
        {
            UnitConverter converter = 
                UnitConverter.createConverter(dim.getUnit(), targetUnit);
                
            Object axisValues = getAxisValues(dim);
            axisValues = getValuesManager(dim).convertValues(axisValues, converter);

            _dimsToValues.put(dim, axisValues);

            // Clears the cached min/max of every axis, not only this one; getAxisMinMax recomputes
            // them on next use.
            _dimsToMinMax.clear();

            dim.setUnit(targetUnit);
        }
    }
    
    /**
     * An unknown name is ignored without any report.
     */
    public void convertCellValuesTo(String cellVarName, Unit targetUnit)
                                                throws ConversionException
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {
            return;
        }
        convertCellValuesTo(cellVar, targetUnit);
    }
    
    /**
     * Converts the first cell variable, which is the default target of every overload without a
     * name.
     */
    public void convertCellValuesTo(Unit targetUnit)
                        throws ConversionException
    {
        convertCellValuesTo(_cellVariables[0], targetUnit);
    }
    
    /**
     * Converts the values array, then, through convertCellVariableTo, the bad and missing markers
     * with the same converter, so the markers keep matching the converted cells. For example, a
     * missing value of 32 converted from Fahrenheit to Celsius becomes 0, and cells that held 32
     * now hold 0 and still read as missing.
     */
    public void convertCellValuesTo(Dimension cellVariable, Unit targetUnit)
                                                    throws ConversionException
    {
                
        Unit origUnit = cellVariable.getUnit();
        Object cellValues = _cellVarsToValues.get(cellVariable);

        if (!origUnit.equals(targetUnit))
        {
            UnitConverter converter = 
                      UnitConverter.createConverter(origUnit, targetUnit);
                      
            cellValues = getValuesManager(cellVariable).convertValues(cellValues, converter);
            _cellVarsToValues.put(cellVariable, cellValues);
            
            convertCellVariableTo(cellVariable, targetUnit, converter);
        
        }
    }
    
    /**
     * Markers that were never set stay absent, so they still read as NaN after the conversion.
     */
    private void convertCellVariableTo(Dimension cellVariable, Unit targetUnit,
                                            UnitConverter converter)
    {
        
        Double missingValue = (Double) _cellVarsToMissingVals.get(cellVariable);
        Double badValue = (Double) _cellVarsToBadVals.get(cellVariable);
                        
        if (null != badValue)
        {
            badValue = new Double(converter.convert(badValue.doubleValue()));
            _cellVarsToBadVals.put(cellVariable, badValue);
        }
        
        if (null != missingValue)
        {
            missingValue = new Double(converter.convert(missingValue.doubleValue()));
            _cellVarsToMissingVals.put(cellVariable, missingValue);
        }
        
        // A null entry is what getCellMinMax treats as stale, so the next min/max call recomputes
        // from the converted values.
        _cellVarsToMinMax.put(cellVariable, null);
        // The unit is set last, so a second call with the same target finds matching units and
        // does nothing.
        cellVariable.setUnit(targetUnit);
    }

    /**
     * "Extend" an axis by "extendBy" units, filling in missing values
     * for the new cells added by the extension.
     */
    public void extendAxis(Dimension targetAxis, int extendBy)
    {
        // Cells are stored with the lower-cardinality axes varying fastest. In the old array, each
        // run of multiplier * axisSize consecutive cells therefore belongs to one combination of
        // the higher axes, and multiplier * extendBy missing cells must follow each run. With axes
        // x=2 and y=3, extending y by 1 gives one run of 6 old cells followed by 2 new cells.
        // Extending x by 1 gives runs of 2 old cells then 1 new cell, three times.
        int axisSize = targetAxis.getSize();
        int cardinality = getCardinality(targetAxis);
        int multiplier = getMultiplier(cardinality);
        int contiguousOldCells = multiplier * axisSize;
        int contiguousNewCells = multiplier * extendBy;
        
        // The axis size is raised before the loop below, so newAxisSizes picks up the new size for
        // the target axis.
        targetAxis.setSize(axisSize + extendBy);
        
        Dimension[] allAxes = getAxes();
        int[] newAxisSizes = new int[allAxes.length];
        
        // extraCellCount starts at extendBy and is multiplied by every other axis size, which
        // gives the number of added cells: extending x=2 by 1 while y=3 adds 1 * 3 = 3 cells. Axes
        // are matched by name, not by identity.
        int extraCellCount = extendBy;
        for (int i = 0; i < allAxes.length; i++)
        {
            if (!allAxes[i].getName().equals(targetAxis.getName()))
            {
                extraCellCount *= allAxes[i].getSize();
                newAxisSizes[i] = allAxes[i].getSize();
            }
            else
            {
                newAxisSizes[i] = targetAxis.getSize();
            }
        }
        
        for (int i = 0; i < _cellVariables.length; i++)
        {
            int origSize = _cellVariables[i].getSize();
            int newSize = origSize + extraCellCount;

            // A cell variable without values only gets its size raised; setValuesManager creates
            // its array at the new size on the first write.
            _cellVariables[i].setSize(newSize);
            Object origValuesArray = getCellValues(_cellVariables[i]);
            
            if (origValuesArray != null)
            {
                
                ValuesManager valuesMgr = getValuesManager(_cellVariables[i]);
                Object extendedValuesArray = valuesMgr.createArray(newSize);
                
                // New cells get the variable's missing value, which is NaN when none was set. A
                // failed setValue is logged for that one cell, and the cell is left as createArray
                // produced it.
                Double missingValue = new Double(getMissingValue(_cellVariables[i])); 
                Object thisValue = missingValue;
                
                // counter runs from 1 to old + new within each run: the first contiguousOldCells
                // positions take the next original value in order, and the remaining positions
                // take the missing value.
                int counter = 1;
                int origValuesIndex = 0;
                for (int v = 0; v < newSize; v++)
                {                    
                    if (counter > (contiguousOldCells + contiguousNewCells))
                    {
                        counter = 1;
                    }
                    
                    if (counter <= contiguousOldCells)
                    {
                        // retrieve next orig value
                        thisValue = valuesMgr.getValue(origValuesArray, origValuesIndex);
                        origValuesIndex++;
                    }
                    else
                    {
                        thisValue = missingValue;
                    }

                    try
                    {
                        valuesMgr.setValue(v, extendedValuesArray, thisValue);
                    }
                    catch (Exception exc)
                    {
                        _log.warning("NDimDataSet.extendAxis: could not set "
                                        + "value " + thisValue + " at index " 
                                        + v + " of cell dimension " 
                                        + _cellVariables[i].getName() 
                                        + ": " + exc);
                    }

                    counter++;
                }
                
                _cellVarsToValues.put(_cellVariables[i], extendedValuesArray);
            }
            
        }

        // Strides are recomputed from the new sizes, and every stride above the extended axis
        // grows: y's stride goes from 2 to 3 when x grows from 2 to 3. The axis values array is
        // not touched here; setAxisValue grows it after calling this method.
        setMultipliers(newAxisSizes);
        
    }
    
    /**
     * The Object overloads treat anything that is not a Number, null included, as a normal value;
     * numbers are compared as doubles through the double overload of the same name.
     */
    public boolean isBadValue(Object value)
    {
        return (value instanceof Number) ? 
                isBadValue(((Number) value).doubleValue()) : false;
    }
    
    public boolean isMissingValue(Object value)
    {
        return (value instanceof Number) ? 
                isMissingValue(((Number) value).doubleValue()) : false;
    }
    
    public boolean isErrorValue(Object value)
    {
        return (value instanceof Number) ? 
                isErrorValue(((Number) value).doubleValue()) : false;
    }
    
    public boolean isBadValue(String cellVarName, Object value)
    {
        return (value instanceof Number) ? 
                isBadValue(cellVarName, ((Number) value).doubleValue()) : false;
    }
    
    public boolean isMissingValue(String cellVarName, Object value)
    {
        return (value instanceof Number) ? 
                isMissingValue(cellVarName, ((Number) value).doubleValue()) : false;
    }

    public boolean isErrorValue(String cellVarName, Object value)
    {
        return (value instanceof Number) ? 
                isErrorValue(cellVarName, ((Number) value).doubleValue()) : false;
    }
    
    public boolean isBadValue(Dimension cellVariable, Object value)
    {
        return (value instanceof Number) ? 
                isBadValue(cellVariable, ((Number) value).doubleValue()) : false;
    }
    
    public boolean isMissingValue(Dimension cellVariable, Object value)
    {
        return (value instanceof Number) ? 
                isMissingValue(cellVariable, ((Number) value).doubleValue()) : false;
    }
    
    public boolean isErrorValue(Dimension cellVariable, Object value)
    {
        return (value instanceof Number) ? 
                isErrorValue(cellVariable, ((Number) value).doubleValue()) : false;
    }    
    
    /**
     * Compares against the first cell variable's marker.
     */
    public boolean isBadValue(double value)
    {
        return isMatchingValue(value, getBadValue());
    }

    public boolean isMissingValue(double value)
    {
        return isMatchingValue(value, getMissingValue());
    }

    /**
     * A value is an error if it matches either marker. When neither marker is set, both read as
     * NaN, so only NaN values count as errors.
     */
    public boolean isErrorValue(double value)
    {
        boolean isBad = isBadValue(value);
        boolean isMissing = isMissingValue(value);
        return (isBad || isMissing);
    }

    public boolean isBadValue(String cellVarName, double value)
    {
        return isMatchingValue(value, getBadValue(cellVarName));
    }
    
    public boolean isBadValue(Dimension cellVariable, double value)
    {
        return isMatchingValue(value, getBadValue(cellVariable));
    }
    
    public boolean isMissingValue(String cellVarName, double value)
    {
        return isMatchingValue(value, getMissingValue(cellVarName));
    }
    
    public boolean isMissingValue(Dimension cellVariable, double value)
    {
        return isMatchingValue(value, getMissingValue(cellVariable));
    }

    public boolean isErrorValue(String cellVarName, double value)
    {
        boolean isBad = isBadValue(cellVarName, value);
        boolean isMissing = isMissingValue(cellVarName, value);
        return (isBad || isMissing);
    }
    
    public boolean isErrorValue(Dimension cellVariable, double value)
    {
        boolean isBad = isBadValue(cellVariable, value);
        boolean isMissing = isMissingValue(cellVariable, value);
        return (isBad || isMissing);
    }
    
    
    /**
     * NaN never equals itself under ==, so it is handled separately. A NaN value matches only a
     * NaN target, and a number never matches a NaN target. Because unset markers read as NaN, a
     * NaN cell counts as both bad and missing while no marker is set, but not once a numeric
     * marker such as -999 is set.
     */
    private boolean isMatchingValue(double value, double target)
    {
        if (Double.isNaN(value))
        {
            return Double.isNaN(target);
        }
        return (Double.isNaN(target) ? false : (value == target));     
    }


    /**
     * Reads the first cell variable's marker; the result is NaN when it is unset.
     */
    public double getBadValue()
    {        
        return getBadValue(_cellVariables[0]);
    }
        
    /**
     * An unknown name yields NaN, the same as an unset marker.
     */
    public double getBadValue(String cellVarName)
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {
            return Double.NaN;
        }
        return getBadValue(cellVar);
    }
    
    public double getBadValue(Dimension cellVariable)
    {
        // Markers are kept as Double objects keyed by the Dimension object; an absent entry reads
        // as NaN.
        Double badValue = (Double) _cellVarsToBadVals.get(cellVariable);
        return (null == badValue) ? Double.NaN : badValue.doubleValue();
    }
    
    public double getMissingValue()
    {
        return getMissingValue(_cellVariables[0]);
    }
    
    public double getMissingValue(String cellVarName)
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {
            return Double.NaN;
        }
        return getMissingValue(cellVar);
    }
    
    public double getMissingValue(Dimension cellVariable)
    {
        Double missingValue = (Double) _cellVarsToMissingVals.get(cellVariable);
        return (null == missingValue) ? Double.NaN : missingValue.doubleValue();
    }
    
    

    /**
     * Reads through the axis's ValuesManager, so the axis needs values and a manager from
     * setAxisValue or setAxisValues first.
     */
    public Object getAxisValue(Dimension axisDim, int index)
    {
        Object axisValues = getAxisValues(axisDim);
        return getValuesManager(axisDim).getValue(axisValues, index);
    }    
    
    /**
     * cellIndex is used here as a position along this axis's values, not as a flat cell index.
     */
    public double getAxisValueDouble(Dimension axisDim, int cellIndex)
    {
        Object axisValues = getAxisValues(axisDim);
        return getValuesManager(axisDim).getValueDouble(axisValues, cellIndex);
    }

    /**
     * Returns the stored array, or null for an axis without values or for a Dimension that is not
     * an axis.
     */
    public Object getAxisValues(Dimension dim)
    {
        return _dimsToValues.get(dim);
    }
    
    /**
     * Get all the axis values for the cell specified by the cellIndex.
     */
    public Object[] getAxisValues(int cellIndex)
    {
        // Splits the flat index into one coordinate per axis, then reads each axis's value at its
        // coordinate. The result is in getAxes() order, which is the form getCellIndex(Object[])
        // takes back.
        int[] cellCoords = getCellCoords(cellIndex);
        Dimension[] axes = getAxes();
        Object[] axisValues = new Object[axes.length];

        for (int i = 0; i < axes.length; i++)
        {
            axisValues[i] = getAxisValue(axes[i], cellCoords[i]);
        }
        
        return axisValues;
    }

    /**
     * Locate the cell index that represents a cell corresponding to 
     * the given set axis values. The length of the axesTargetValues
     * array must be the same as the number of axes in this dataset.
     *
     * @throws Exception if no data cell matches the given set of values.
     */
    public int getCellIndex(Object[] axesTargetValues)
        throws Exception
    {
    
        // Searches each axis for its target value and then combines the found coordinates into a
        // flat index. Numeric axes are expected to be sorted ascending, as sortedUnion produces
        // them.
        Dimension[] axes = getAxes();
        
        if (axesTargetValues.length != axes.length)
        {
            throw new Exception("NDimDataSet.getAxisIndices has "
                                + axes.length + ", but received "
                                + axesTargetValues.length + " axis values");
        }
        
        int[] cellCoords = new int[axes.length];
        
        // first find what axis values represent this group of values:
        int foundCount = 0;
        for (int i = 0; i < axes.length; i++)
        {
            
            // castValue converts the target to the axis's stored type, so valueEquals compares
            // values of the same type.
            ValuesManager vm = getValuesManager(axes[i]);
            
            Object thisAxisValues = getAxisValues(axes[i]);
            int valuesCount = vm.getArraySize(thisAxisValues);
            
            Object targetValue = vm.castValue(axesTargetValues[i]);
            
            // use binary search to find axis value corresponding to given value
            int minIndex = 0;
            int maxIndex = valuesCount - 1;

            // Each round tests the low, middle and high positions. For numeric values, min or max
            // moves onto the middle (not past it), so the search ends without a match when the
            // middle equals one end. On [10,20,30,40,50], target 40 tests 10, 30 and 50, sets min
            // to 2, then finds 40 at position 3. Target 35 instead sets max to 3; the middle
            // becomes 2, which equals min, and the search throws.
            while (true)
            {

                // check if current value matches the given value
                int curIndex = (int) Math.floor((minIndex + maxIndex) / 2);

                if (vm.valueEquals(targetValue, thisAxisValues, minIndex))
                {
                    cellCoords[i] = minIndex;
                    foundCount++;
                    break;
                }

                if (vm.valueEquals(targetValue, thisAxisValues, curIndex))
                {
                    cellCoords[i] = curIndex;
                    foundCount++;
                    break;
                }

                if (vm.valueEquals(targetValue, thisAxisValues, maxIndex))
                {
                    cellCoords[i] = maxIndex;
                    foundCount++;
                    break;
                }

                Object thisValue = vm.getValue(thisAxisValues, curIndex);
                if (thisValue instanceof Number)
                {
                    // target value is missing; make sure we haven't traversed
                    // the whole range:
                    if (minIndex == curIndex || maxIndex == curIndex)
                    {
                        throw new Exception("NDimDataSet.getAxisIndices could "
                                            + "not find index for value "
                                        + axesTargetValues[i] + " in axis "
                                            + "#" + i);
                    }

                    if (((Number) thisValue).doubleValue() 
                        < ((Number) targetValue).doubleValue())
                    {
                        minIndex = curIndex;
                    }
                    else if (((Number) thisValue).doubleValue() 
                        > ((Number) targetValue).doubleValue())
                    {
                        maxIndex = curIndex;
                   }
                }
                else if (Math.abs(maxIndex - minIndex) <= 1)
                {
                    throw new Exception("NDimDataSet.getAxisIndices could "
                                        + "not find index for value "
                                        + axesTargetValues[i] + " in axis "
                                        + "#" + i);
                }
                else
                {
                    // Non-numeric values are not ordered, so the window shrinks by one from each
                    // end per round. It scans inward until min and max are at most one apart, and
                    // then the check above throws.
                    minIndex++;
                    maxIndex--;
                }
            }
        }
        
        if (foundCount < axes.length)
        {
            throw new Exception("NDimDataSet.getAxisIndices could "
                                + "not find axis indices for all target values");
        }
        
        // The coordinates are in getAxes() order, which is the stride order getCellIndex(int[])
        // uses.
        return getCellIndex(cellCoords);
        
    }

    /**
     * Cardinality is the axis's 1-based position in _dimsToValues, the same numbering that
     * getMultiplier and getAxis(int) use.
     */
    public int getCardinality(Dimension dim)
    {
        return _dimsToValues.indexOf(dim) + 1;
    }

    /**
     * The flat index is the sum of each coordinate times its stride. With axis sizes 3 and 4
     * (strides 1 and 3), coordinates (2, 1) give 2*1 + 1*3 = 5. Coordinates are not range-checked
     * here.
     */
    public int getCellIndex(int[] cellCoords)
    {
        int cellIndex = 0;

        for (int i = 0; i < cellCoords.length; i++)
        {
            int cardinality = i + 1;
            int multiplier = getMultiplier(cardinality);

            cellIndex += (cellCoords[i] * multiplier);
        }

        return cellIndex;
    }

    /**
     * Inverse of getCellIndex(int[]): takes the highest-cardinality coordinate first by dividing
     * by its stride, then continues with the remainder. With strides 1 and 3, index 5 gives 5/3 =
     * 1 for the second axis and remainder 2 for the first, so (2, 1).
     */
    public int[] getCellCoords(int cellIndex)
    {
        int axisCount = getNumAxes();
        
        int[] coords = new int[axisCount];
        
        for (int cardinality = axisCount; cardinality > 0; cardinality--)
        {
            int multiplier = getMultiplier(cardinality);
            if (cellIndex >= multiplier)
            {
                coords[cardinality - 1] = cellIndex / multiplier;
                cellIndex -= (coords[cardinality - 1] * multiplier);
            }
            else
            {
                // An index below the stride can only have coordinate 0 on that axis, the same
                // result integer division would give.
                coords[cardinality - 1] = 0;
            }
        }
        
        return coords;
    }
    
    public Object getCellValues(String cellVarName)
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {
            return null;
        }
        return getCellValues(cellVar);
    }

    /**
     * Index 0 of this array is the variable used by every overload that takes no name or
     * Dimension.
     */
    public Dimension[] getCellVariables()
    {
        return _cellVariables;
    }
    
    public Object getCellValues()
    {
        return getCellValues(_cellVariables[0]);
    }
    
    /**
     * null until values are stored by setCellValues or by the first setCellValue.
     */
    public Object getCellValues(Dimension cellVariable)
    {
        return _cellVarsToValues.get(cellVariable);
    }

    public Object getCellValue(String cellVarName, int cellIndex)
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {
            return null;
        }
        return getCellValue(cellVar, cellIndex);
    }
    
    public Object getCellValue(int cellIndex)
    {
        return getCellValue(_cellVariables[0], cellIndex);
    }
    
    /**
     * The manager is looked up by the same Dimension, so it exists once values have been stored
     * through a setter.
     */
    public Object getCellValue(Dimension cellVariable, int cellIndex)
    {
        Object cellValues = getCellValues(cellVariable);
        return getValuesManager(cellVariable).getValue(cellValues, cellIndex);
    }

    public double getCellValueDouble(String cellVarName, int cellIndex)
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {
            return Double.NaN;
        }
        return getCellValueDouble(cellVar, cellIndex);
    }
    
    public double getCellValueDouble(int cellIndex)
    {
        return getCellValueDouble(_cellVariables[0], cellIndex);
    }
    
    public double getCellValueDouble(Dimension cellVariable, int cellIndex)
    {
        Object cellValues = getCellValues(cellVariable);
        return getValuesManager(cellVariable).getValueDouble(cellValues, cellIndex);
    }
    
    public Object getCellValueSubset(String cellVarName, int[][] axisIndexRanges)
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {
            return null;
        }
        return getCellValueSubset(cellVar, axisIndexRanges);
    }
    
    public Object getCellValueSubset(int[][] axisIndexRanges)
    {
        return getCellValueSubset(_cellVariables[0], axisIndexRanges);
    }
    
    /**
     * axisIndexRanges holds an inclusive [start, end] pair per axis, in getAxes() order. The
     * subset is copied in the dataset's own order, first axis fastest: ranges {{1,2},{0,1}} give a
     * size of 2*2 = 4 and visit (1,0), (2,0), (1,1), (2,1). Axes without a range stay at
     * coordinate 0.
     */
    public Object getCellValueSubset(Dimension cellVariable, int[][] axisIndexRanges)
    {
        Object cellValueSubset;
        
        int[] currentCellCoords = new int[getNumAxes()];
        int subsetSize = 1;
        
        for (int i = 0; i < axisIndexRanges.length; i++)
        {
            currentCellCoords[i] = axisIndexRanges[i][0];
            int range = axisIndexRanges[i][1] - axisIndexRanges[i][0] + 1; 
            subsetSize *= range;      
        }
        
        ValuesManager manager = getValuesManager(cellVariable);        
        Object cellValues = getCellValues(cellVariable);
        
        // The same manager creates the subset array, so it has the same element type as the source
        // values.
        Object subsetArray = manager.createArray(subsetSize);
        
        int cellIndex = 0;
        for (int j = 0; j < subsetSize; j++)
        {
            cellIndex = getCellIndex(currentCellCoords);
            Object cellValue = manager.getValue(cellValues, cellIndex);
            
            try
            {
                manager.setValue(j, subsetArray, cellValue);
            }
            catch (Exception exc)
            {
                // A failed copy is logged, and that subset position keeps whatever createArray put
                // there.
                _log.warning("NDimDataSet.getCellValueSubset: could not set "
                                + "value for index " + j + " in subset: "
                                + exc);
            }
            
            // move to next cell
            currentCellCoords = incrementCellCoords(currentCellCoords, axisIndexRanges);         
        }
        
        cellValueSubset = subsetArray; 
        return cellValueSubset;   
    
    }

    /**
     * Start and end are passed unchanged to the manager's getSubset; subset() passes inclusive
     * bounds.
     */
    public Object getAxisValueSubset(Dimension axis, int startIndex, 
                                        int endIndex) throws Exception
    {
        Object axisValues = getAxisValues(axis);
        return getValuesManager(axis).getSubset(axisValues, startIndex, endIndex);
    }

    /**
     * Linear search by name over the cell variables: the first match wins, and null means no
     * variable has that name.
     */
    public Dimension getCellVariable(String cellVarName)
    {
        Dimension retCellVar = null;

        for (int i = 0; i < _cellVariables.length; i++)
        {
            if (_cellVariables[i].getName().equals(cellVarName))
            {
                retCellVar = _cellVariables[i];
                break;
            }
        }

        return retCellVar;
    }

    /**
     * Axes come back in the key order of _dimsToValues, which is the order every coordinate and
     * stride array follows.
     */
    public Dimension[] getAxes()
    {
        return (Dimension[]) _dimsToValues.keySet().toArray(new Dimension[0]);
    }

    /**
     * cardinality is 1-based: getAxis(1) returns the key of entry 0, the first axis.
     */
    public Dimension getAxis(int cardinality)
    {
        return (Dimension) _dimsToValues.getEntryAt(cardinality - 1)[0];
    }
    
    /**
     * Matches by name, and logs a warning before returning null when no axis matches.
     */
    protected Dimension getAxis(String axisName)
    {
        Dimension retAxis = null;

        Dimension[] axes = getAxes();
        for (int i = 0; i < axes.length; i++)
        {
            if (axes[i].getName().equals(axisName))
            {
                retAxis = axes[i];
                break;
            }
        }

        if (null == retAxis)
        {
            _log.warning("NDimDataSet.getAxis: '" + axisName + "' is not "
                        + "an existing axis.");
        }

        return retAxis;
    }

    /**
     * Caches per axis. A present key counts as cached even when the result is null, so only the
     * _dimsToMinMax.clear() calls in the setters and converters force a recomputation.
     */
    private Object getAxisMinMax(Dimension dim)
    {
        if (!_dimsToMinMax.containsKey(dim))
        {
            Object axisValues = getAxisValues(dim);
            Object minMax = getValuesManager(dim).getAxisMinMax(axisValues);        
            _dimsToMinMax.put(dim, minMax);         
        }
           
        return _dimsToMinMax.get(dim);
    }

    /**
     * A null entry means stale: the setters and converters put null here. If the manager itself
     * returns null, the result is recomputed on every call. The current bad and missing markers
     * are passed to the manager together with the values.
     */
    private Object getCellMinMax(Dimension cellVar)
    {

        Object cellMinMax = _cellVarsToMinMax.get(cellVar);
        
        if (null == cellMinMax)
        {
            Object cellValues = getCellValues(cellVar);
            double badValue = getBadValue(cellVar);
            double missingValue = getMissingValue(cellVar);
            
            cellMinMax = getValuesManager(cellVar).getCellMinMax(cellValues, 
                                                               badValue, missingValue);
            _cellVarsToMinMax.put(cellVar, cellMinMax);
        }
        
        return cellMinMax;
    }

    /**
     * NaN when the axis has no min/max result.
     */
    public double getMaxAxisValue(Dimension dim)
    {
        Object minMaxArray = getAxisMinMax(dim);
        
        if (null != minMaxArray)
        {
            return getValuesManager(dim).getMax(minMaxArray);
        }
        return Double.NaN;
    }

    /**
     * Works on the first cell variable; NaN when no min/max result exists.
     */
    public double getMaxCellValue()
    {
        Object minMaxArray = getCellMinMax(_cellVariables[0]);
        
        if (null != minMaxArray)
        {
            return getValuesManager(_cellVariables[0]).getMax(minMaxArray);
        }
        return Double.NaN;
    }
    
    /**
     * An unknown name and a missing min/max result both give NaN.
     */
    public double getMaxCellValue(String cellVarName)
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {
            return Double.NaN;
        }
        Object minMaxArray = getCellMinMax(cellVar);
        
        if (null != minMaxArray)
        {
            return getValuesManager(cellVar).getMax(minMaxArray);
        }
        return Double.NaN;
    }

    public double getMinAxisValue(Dimension dim)
    {
        Object minMaxArray = getAxisMinMax(dim);

        if (null != minMaxArray)
        {
            return getValuesManager(dim).getMin(minMaxArray);
        }
        return Double.NaN;
    }

    public double getMinCellValue()
    {
        Object minMaxArray = getCellMinMax(_cellVariables[0]);
        
        if (null != minMaxArray)
        {
            return getValuesManager(_cellVariables[0]).getMin(minMaxArray);
        }
        return Double.NaN;
    }
    
    public double getMinCellValue(String cellVarName)
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {
            return Double.NaN;
        }
        Object minMaxArray = getCellMinMax(cellVar);
        
        if (null != minMaxArray)
        {
            return getValuesManager(cellVar).getMin(minMaxArray);
        }
        return Double.NaN;
    }

    /**
     * Each key of _dimsToValues is an axis, whether or not it has values yet.
     */
    public int getNumAxes()
    {
        return _dimsToValues.size();
    }
    
    /**
     * @return true if the NDimDataSet contains data for the given cell variable,
     *              or axis (if <code>dim</code> is an axis).
     */
    public boolean hasValidData(Dimension dim)
    {
        if (null == dim)
        {
            return false;
        }
        
        // Cell values are looked up first and axis values second, so one method serves both kinds
        // of Dimension. For an axis the markers come back NaN, because markers are kept only for
        // cell variables.
        Object values = getCellValues(dim);
        if (null == values)
        {
            values = getAxisValues(dim);
        }
        
        if (null == values)
        {
            return false;
        }
        
        double badValue = getBadValue(dim);
        double missingValue = getMissingValue(dim);
        return getValuesManager(dim).hasValidData(values, badValue, missingValue);
    }

    /**
     * Sets the first cell variable's marker. The String and Dimension overloads ignore an unknown
     * name or a null Dimension.
     */
    public void setBadValue(double badValue)
    {
        _cellVarsToBadVals.put(_cellVariables[0], new Double(badValue));
    }
    
    /**
     * getCellVariable returns null for an unknown name, and the Dimension overload then returns
     * without storing anything.
     */
    public void setBadValue(String cellVarName, double badValue)
    {
        setBadValue(getCellVariable(cellVarName), badValue);
    }

    public void setBadValue(Dimension cellVariable, double badValue)
    {
        if (null == cellVariable)
        {
            return;
        }
        _cellVarsToBadVals.put(cellVariable, new Double(badValue));
    }
    
    public void setMissingValue(double missingValue)
    {
        _cellVarsToMissingVals.put(_cellVariables[0], new Double(missingValue));
    }
    
    public void setMissingValue(String cellVarName, double missingValue)
    {
        setMissingValue(getCellVariable(cellVarName), missingValue);
    }
    
    public void setMissingValue(Dimension cellVariable, double missingValue)
    {
        if (null == cellVariable)
        {
            return;
        }
        _cellVarsToMissingVals.put(cellVariable, new Double(missingValue));
    }

    /**
     * The order matters. setValuesManager first allocates an array of the axis size when none
     * exists and fixes or checks the element type, and only then can the values be fetched.
     * Writing past the end grows the axis: on a size-3 axis, index 4 extends the axis and every
     * cell variable by 2, then copies the old 3 values into a new 5-slot array.
     */
    public void setAxisValue(Dimension dim, int axisIndex, Object value)
    {
        setValuesManager(dim, value, true);

        Object axisValues = getAxisValues(dim);
        if (null == axisValues)
        {
            throw new RuntimeException("NDimDataSet.setAxisValue: no "
                                            + "values defined for Dimension '"
                                            + dim.getName() + "'");
        }

        if (axisIndex > dim.getSize() - 1)
        {
            // extendAxis pads every cell variable with missing values and resets the strides, but
            // leaves the axis values array at its old length; the block below grows it.
            extendAxis(dim, (axisIndex - dim.getSize() + 1));
        }

        try
        {
            ValuesManager axisMgr = getValuesManager(dim);
            int oldAxisSize = axisMgr.getArraySize(axisValues);
            if (oldAxisSize < dim.getSize())
            {
                Object grownValues = axisMgr.createArray(dim.getSize());
                for (int i = 0; i < oldAxisSize; i++)
                {
                    axisMgr.setValue(i, grownValues, axisMgr.getValue(axisValues, i));
                }
                axisValues = grownValues;
            }
            axisMgr.setValue(axisIndex, axisValues, value);
        }
        catch (Exception exc)
        {
            _log.warning("NDimDataSet.setAxisValue for Dimension '"
                           + dim.getName() + "' failed: " + exc);
            // On failure the stored axis array stays as it was and the min/max cache is not
            // cleared; any extension done above stays in place.
            return;
        }
        
        // The grown array replaces the old one, and every axis min/max cache entry is dropped.
        _dimsToValues.put(dim, axisValues);
        _dimsToMinMax.clear();
    }

    /**
     * Sets the values array for the specified axis, as well as some internal
     * objects for managing that axis.
     *
     * @throws RuntimeException if the specified values are not of the
     *      same type as those already defined.
     */
    public void setAxisValues(Dimension dim, Object values)
    {
        // The array is stored before setValuesManager runs, so the manager sees non-null values
        // and allocates nothing. A Dimension that is not yet a key becomes an axis, which is how
        // merge builds its axes. Strides are not recomputed here.
        _dimsToValues.put(dim, values);
        
        // Throws a RuntimeException when the values differ in type from the manager already
        // registered for this axis.
        setValuesManager(dim, values,true); 

        _dimsToMinMax.clear();
    }

    /**
     * Writes to the first cell variable.
     */
    public void setCellValue(int cellIndex, Object value)
    {
        setCellValue(_cellVariables[0], cellIndex, value);
    }
    
    /**
     * An unknown name is ignored.
     */
    public void setCellValue(String cellVarName, int cellIndex, Object value)
    {
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {            
            return;
        }
        setCellValue(cellVar, cellIndex, value);
    }

    /**
     * On the first write, setValuesManager creates a cell array of the variable's size, so single
     * values can be set without calling setCellValues; it also casts the value through any
     * existing manager and checks it against that manager. A failed write is logged as severe and
     * leaves the min/max cache as it was.
     */
    public void setCellValue(Dimension cellVariable, int cellIndex, 
                                                                Object value)
    {
        setValuesManager(cellVariable, value, false);
        Object cellValues = getCellValues(cellVariable);
        if (null == cellValues)
        {
            throw new RuntimeException("NDimDataSet.setCellValue: no "
                                        + "values defined for Dimension '" 
                                        + cellVariable.getName() + "'");
        }
        try
        {
            getValuesManager(cellVariable).setValue(cellIndex, cellValues, value);
        }
        catch (Exception exc)
        {
            _log.severe("NDimDataSet.setCellValue for Dimension '"
                          + cellVariable.getName() + "' failed: " + exc);
            return;
        }
        // Storing the array again and nulling the cache entry makes the next min/max call
        // recompute.
        _cellVarsToValues.put(cellVariable, cellValues);
        _cellVarsToMinMax.put(cellVariable, null);

    }   
    
    /**
     * Set the values for the FIRST cell variable only. To set values for
     * secondary cell variables, use {@link #setCellValues(String, Object)}.
     */
    public void setCellValues(Object values)
    {
        setCellValues(_cellVariables[0], values);
    }
    
    /**
     * Only names already in _cellVariables are accepted; an unknown name is ignored.
     */
    public void setCellValues(String cellVarName, Object values)
    {        
        Dimension cellVar = getCellVariable(cellVarName);
        if (null == cellVar)
        {            
            return;
        }
        setCellValues(cellVar, values);
        
    }

    /**
     * Sizes the new variable to the product of the current axis sizes and appends it, so it can be
     * found by name. It has no values or manager until setCellValues or setCellValue is called.
     */
    public void addCellVariable(Dimension cellVariable)
    { 
        int cellArraySize = 1;        
        Dimension[] axes = getAxes();
        
        for (int i = 0; i < axes.length; i++)
        {
            cellArraySize *= axes[i].getSize();
        }
        
        cellVariable.setSize(cellArraySize);
        
        List existingCellVars = new ArrayList(Arrays.asList(getCellVariables()));
        existingCellVars.add(cellVariable);
                    
        _cellVariables = (Dimension[]) existingCellVars.toArray(new Dimension[0]);
        _cellVarsToValues.put(cellVariable, null);
        _cellVarsToMinMax.put(cellVariable, null);
        
    }
    
    
    /**
     * Does not add the Dimension to _cellVariables; name lookup needs addCellVariable or
     * initCellVariable. The array is stored first, so setValuesManager allocates nothing and only
     * picks or checks the manager.
     */
    public void setCellValues(Dimension cellVariable, Object values)
    {
        _cellVarsToValues.put(cellVariable, values);
        setValuesManager(cellVariable, values, false);
        _cellVarsToMinMax.put(cellVariable, null);
    }


    /**
     * cardinality is 1-based, so the first axis uses _multipliers[0].
     */
    private int getMultiplier(int cardinality)
    {
        return _multipliers[cardinality - 1];
    }

    /**
     * Advances the coordinates like an odometer whose fastest digit is the first axis: an axis at
     * its range end resets to its start and carries into the next axis. With ranges {{0,1},{0,2}},
     * (1,0) becomes (0,1). After the last coordinate every axis resets to its start. The array is
     * changed in place and also returned.
     */
    private int[] incrementCellCoords(int[] cellCoords, 
                                        int[][] axisIndexRanges)
    {
        boolean incremented = false;
        
        int minRangeValue = 0;
        int maxRangeValue = 0;
        
        for (int i = 0; i < cellCoords.length && !incremented; i++)
        {
            minRangeValue = axisIndexRanges[i][0];
            maxRangeValue = axisIndexRanges[i][1];
            if (cellCoords[i] != maxRangeValue)
            {
                cellCoords[i]++;
                incremented = true;
            }
            else
            {
                cellCoords[i] = minRangeValue;
            }
        }
        
        return cellCoords;
    }

    /**
     * The stride of axis i is the stride of axis i-1 times that axis's size, and the first axis
     * has stride 1: sizes 3, 4 and 5 give strides 1, 3 and 12. Only the length of axisSizes is
     * used; the sizes are read back through getAxis, so the Dimension sizes must already be
     * updated.
     */
    private void setMultipliers(int[] axisSizes)
    {
        _multipliers = new int[axisSizes.length];

        for (int i = 0; i < axisSizes.length; i++)
        {
            if (i == 0)
            {
                _multipliers[i] = 1;
            }
            else
            {
                Dimension lowerCardAxis = getAxis(i);
                int lowerCardAxisMultiplier = getMultiplier(i);
                int multiplier = lowerCardAxisMultiplier 
                                    * lowerCardAxis.getSize();
                _multipliers[i] = multiplier;
            }
        }
    }
    
    /**
     * Creates and assign an appropriate ValuesManager for the given
     * values and axis.
     */
    private void setValuesManager(Dimension dim, Object value, 
                                    boolean dimIsAxis)
    {
        // A new values array is allocated only when the matching map has no array for this
        // dimension yet, and it is sized by dim.getSize().
        ValuesManager manager = null;
        Object valuesArray = null;
        boolean createValuesArray = false;

        if (dimIsAxis && null == _dimsToValues.get(dim))
        {
            createValuesArray = true;
        }
        else if (!dimIsAxis && null == _cellVarsToValues.get(dim))
        {
            createValuesArray = true;
        }

        // When a manager is already registered, the value first goes through its castValue, so the
        // type checks below see the converted value.
        ValuesManager preexistingMgr = (ValuesManager) _valuesManagers.get(dim);
        if (preexistingMgr != null)
        {
            value = preexistingMgr.castValue(value);
        }
        
        // An array and a single boxed value of the same primitive type map to the same manager, so
        // whichever is stored first fixes the type. The branches are tried in order, and every
        // non-null value passes the Object test, so the final error is reached only for null.
        if ((value instanceof double[]) || (value instanceof Double))
        {

            manager = DOUBLES_MANAGER;

            if (createValuesArray)
            {
                valuesArray = new double[dim.getSize()];
            }
        }
        else if ((value instanceof long[]) || (value instanceof Long))
        {

            manager = LONGS_MANAGER;

            if (createValuesArray)
            {
                valuesArray = new long[dim.getSize()];
            }
        }
        else if ((value instanceof float[]) || (value instanceof Float))
        {
            manager = FLOATS_MANAGER;

            if (createValuesArray)
            {
                valuesArray = new float[dim.getSize()];
            }
        }
        else if ((value instanceof short[]) || (value instanceof Short))
        {

            manager = SHORTS_MANAGER;

            if (createValuesArray)
            {
                valuesArray = new short[dim.getSize()];
            }
        }
        else if ((value instanceof int[]) || (value instanceof Integer))
        {
            manager = INTS_MANAGER;

            if (createValuesArray)
            {
                valuesArray = new int[dim.getSize()];
            }
        }
        else if ((value instanceof byte[]) || (value instanceof Byte))
        {
            manager = BYTES_MANAGER;

            if (createValuesArray)
            {
                valuesArray = new byte[dim.getSize()];
            }
        }
        else if ((value instanceof char[]) || (value instanceof Character))
        {
            manager = CHARS_MANAGER;

            if (createValuesArray)
            {
                valuesArray = new char[dim.getSize()];
            }
        }
        else if ((value instanceof boolean[]) || (value instanceof Boolean))
        {
            manager = BOOLEANS_MANAGER;

            if (createValuesArray)
            {
                valuesArray = new boolean[dim.getSize()];
            }
        }
        
        else if ((value instanceof Object[]) || (value instanceof Object))
        {
            manager = OBJECTS_MANAGER;

            if (createValuesArray)
            {
                valuesArray = new Object[dim.getSize()];
            }
        }
        else
        {
            String msg = value == null
                         ? "NULL"
                         : value.getClass().getName();

            throw new RuntimeException("NDimDataSet.setValuesManager: "
                                       + "unsupported value type: "
                                       + msg);
        }
        
        // Managers are compared by identity, which works because each dataset owns one instance
        // per type. An existing manager is never replaced, and a newly created array is stored
        // only when no manager existed before.
        if (null != preexistingMgr)
        {
            if (preexistingMgr != manager)
            {
                throw new RuntimeException("NDimDataSet.setValuesManager: "
                                        + "value type: " 
                                        + value.getClass().getName()
                                        + " does not match existing "
                                        + "ValuesManager " 
                                        + preexistingMgr.getClass().getName());
            }
        }
        else
        {
            if (createValuesArray)
            {
                if (dimIsAxis)
                {
                    _dimsToValues.put(dim, valuesArray);
                }
                else
                {
                    _cellVarsToValues.put(dim, valuesArray);
                }
            }
            
            _valuesManagers.put(dim, manager);
        }
    }

    /**
     * null for a dimension that has never had values stored.
     */
    public ValuesManager getValuesManager(Dimension dim)
    {
        return (ValuesManager) _valuesManagers.get(dim);
    }

    /**
     * Leaves every map empty, _cellVariables empty and _multipliers null, for merge to fill in.
     */
    private NDimDataSet()
    {
    }
    
    /**
     * Merge 2 NDimDataSet objects. The axes of the first
     * will be used to create axes of the resultant dataset. If the units
     * do not match, the second dataset will be changed to match those 
     * of the first. The axis values (and corresponding cell values)
     * from each will be merged. All cell variables will be included.
     */
    public static NDimDataSet merge(NDimDataSet origSet, NDimDataSet newSet)
        throws Exception
    {

        // Axes are paired by position and must have the same names. For each axis the result holds
        // the sorted union of both sets' values, so it covers every coordinate of either input.
        // Cells found in neither input keep the missing value that initCellVariable fills in.
        Dimension[] origAxes = origSet.getAxes();
        Dimension[] newAxes = newSet.getAxes();
        
        if (origAxes.length != newAxes.length)
        {
            throw new Exception("NDimDataSet.merge cannot handle NDimDataSet "
                                + "with differing numbers of axes.");
        }
        
        NDimDataSet mergedSet = new NDimDataSet();
        
        // merge axes:
        int totalNumCells = 1;
        
        int[] axisSizes = new int[origAxes.length];
      
        for (int i = 0; i < origAxes.length; i++)
        {

            if (!origAxes[i].getName().equals(newAxes[i].getName()))
            {
                throw new Exception("NDimDataSet.merge: new axis[" + i + "] "
                      + "'" + newAxes[i].getName() 
                      + "' is not equivalent to pre-existing axis[" + i+ "] " 
                      + "'" + origAxes[i].getName() + "'");
            }

            if (!origAxes[i].getUnit().equals(
                                    newAxes[i].getUnit()))
            {

                // newSet is changed in place: its axis values and unit are converted to the first
                // set's unit before the union is built.
                newSet.convertAxisValuesTo(newAxes[i], origAxes[i].getUnit());
            }
            
            try
            {
            
                ValuesManager origValuesMgr = origSet.getValuesManager(origAxes[i]);
                ValuesManager newValuesMgr = newSet.getValuesManager(newAxes[i]);
                
                // The union is built with origSet's manager, so the merged axis has origSet's
                // element type.
                Object sortedUnionArray = sortedUnion(
                                        origValuesMgr, origSet.getAxisValues(origAxes[i]),
                                        newValuesMgr, newSet.getAxisValues(newAxes[i]));
                
                axisSizes[i] = origValuesMgr.getArraySize(sortedUnionArray);
                Dimension mergedAxis = new Dimension(origAxes[i].getName(),
                                                    origAxes[i].getUnit(),
                                                    axisSizes[i]);
                                            
                // Adding the axis together with its values registers it on mergedSet; after the
                // loop, setMultipliers derives the strides from these sizes.
                mergedSet.setAxisValues(mergedAxis, sortedUnionArray);         
                

                totalNumCells *= axisSizes[i];
            }
            catch (Exception exc)
            {
                throw new Exception("NDimDataSet.merge failed to merge "
                                    + "'" + origAxes[i].getName() + "' "
                                    + "axes: " + exc);
            }
        }
        
        mergedSet.setMultipliers(axisSizes);

        // init empty cell variables:
        Dimension[] origCells = origSet.getCellVariables();

        // Every origSet cell value is copied, error values included, to the merged cell with the
        // same axis values, which getCellIndex(Object[]) locates in the merged axes.
        for (int i = 0; i < origCells.length; i++)
        {
            Dimension mergedCell = initCellVariable(mergedSet, origSet,
                                                origCells[i], totalNumCells);
                                                
            for (int c = 0; c < origCells[i].getSize(); c++)
            {
                Object[] axisValuesAtCoords = origSet.getAxisValues(c);
                int mergedCellIndex = mergedSet.getCellIndex(axisValuesAtCoords);
                Object origValue = origSet.getCellValue(origCells[i], c);
      
                mergedSet.setCellValue(mergedCell, mergedCellIndex, origValue);
            }

        }
        
        Dimension[] newCells = newSet.getCellVariables();

        // newSet variables are applied second, and only where the value is neither bad nor
        // missing, so they overwrite origSet values at shared coordinates but never with an error
        // marker. A variable with the same name is reused and converted from its own unit to the
        // merged unit when the units differ; any other variable is added as new.
        for (int i = 0; i < newCells.length; i++)
        {
        
            UnitConverter converter = null;
            ValuesManager newSetVM = null;

            // need to check if we're amending to an existing cell var
            // or need to add a new cell var to the merged set: 
            Dimension mergedCell = mergedSet.getCellVariable(newCells[i].getName());
            if (mergedCell == null)
            {
                mergedCell = initCellVariable(mergedSet, newSet,
                                                newCells[i], totalNumCells);
            } 
            else if (!mergedCell.getUnit().equals(newCells[i].getUnit()))
            {
                // need unit conversion
                
                converter = UnitConverter.createConverter(newCells[i].getUnit(),
                                                             mergedCell.getUnit());
                newSetVM = newSet.getValuesManager(newCells[i]);
            
            }
                                                
            for (int cellIndex = 0; cellIndex < newCells[i].getSize(); cellIndex++)
            {
                Object newValue = newSet.getCellValue(newCells[i], cellIndex);
                
                // Error status is judged against newSet's own markers, before any unit conversion.
                if (!newSet.isErrorValue(newCells[i], newValue))
                {
                    Object[] axisValuesAtCoords = newSet.getAxisValues(cellIndex);
                    int mergedCellIndex = mergedSet.getCellIndex(axisValuesAtCoords);
                
           
                    if (converter != null)
                    {
                        newValue = newSetVM.convertValue(newValue, converter);
                    }
                   
                    mergedSet.setCellValue(mergedCell, mergedCellIndex, newValue);
                }
            }

        }
        
        return mergedSet;
    }
    
    /**
     * @param xAxisIndex the index of the first axis value that will be included
     *              in the second resulting NDimDataSet.
     */
    public static NDimDataSet[] split(NDimDataSet dataSet, int xAxisIndex)
        throws Exception
    {
              
        // Splits along the first axis just before xAxisIndex: a size-10 axis split at 4 gives
        // positions 0..3 and 4..9. An index of 0, or one past the last position, returns the input
        // alone in a one-element array.
        Dimension[] axes = dataSet.getAxes();
        Dimension xAxis = axes[0];
        
        int maxXIndex = xAxis.getSize() - 1;
        
        if (xAxisIndex == 0 || maxXIndex < xAxisIndex)
        {
            return new NDimDataSet[] {dataSet};
        }
        
        NDimDataSet firstSet = subset(dataSet, 0, xAxisIndex - 1);
        NDimDataSet secondSet = subset(dataSet, xAxisIndex, maxXIndex);
        return new NDimDataSet[] {firstSet,secondSet};

    }
    
    /**
     * Create a subset of the given <code>dataset</code>, using only
     * the x axis values between <code>startXAxisIndex</code> and
     * <code>endXAxisIndex</code>. If the given <code>dataSet</code>
     * is 1-Dimensional, the start/end values will be relative to it's
     * only axis. Axis values and all corresponding cell values between
     * the given values are retained.
     *
     * All axes are included in the subset NDimDataSet.
     */
    public static NDimDataSet subset(NDimDataSet dataSet, 
                                     int startXAxisIndex, 
                                     int endXAxisIndex)
        throws Exception
    {
      
        // Only the first axis is narrowed, to the inclusive range given; every other axis keeps
        // its full range. Axes and cell variables are cloned, and the clones' sizes are set for
        // the subset.
        Dimension[] axes = dataSet.getAxes();
        Dimension[] cellVars = dataSet.getCellVariables();
        int[][] axisIndexRanges = new int[axes.length][];
        Dimension[] newSetAxes = new Dimension[axes.length];
        Object[] newAxisValues = new Object[axes.length];
                
        for (int i = 0; i < axes.length; i++)
        {
        
            newSetAxes[i] = (Dimension) axes[i].clone();
            
            int axisStartIndex;
            int axisEndIndex;
            
            if (i == 0)
            {
                axisStartIndex = startXAxisIndex;
                axisEndIndex = endXAxisIndex;
                // The bounds are inclusive: start 2 and end 5 give a size of 4.
                newSetAxes[i].setSize(axisEndIndex - axisStartIndex + 1);
            }
            
            else
            {
                // all cell values should be included along axes 1...n
                axisStartIndex = 0;
                axisEndIndex = newSetAxes[i].getSize() - 1;
            }      
            
            axisIndexRanges[i] = new int[] {axisStartIndex, axisEndIndex};
            
            newAxisValues[i] = dataSet.getAxisValueSubset(axes[i], axisStartIndex, axisEndIndex);
                     
        }
        
        Dimension[] newCellVars = new Dimension[cellVars.length];
        Object[] newCellValues = new Object[cellVars.length];
        
        for (int i = 0; i < cellVars.length; i++)
        {
       
            newCellVars[i] = (Dimension) cellVars[i].clone();                                
                         
            // getCellValueSubset walks the ranges in the dataset's own order, first axis fastest,
            // so the copied values already sit at the right flat indices for the subset's strides.
            Object cellSubsetValues = dataSet.getCellValueSubset(cellVars[i], axisIndexRanges);
            newCellValues[i] = cellSubsetValues;
            int cellSubsetSize = dataSet.getValuesManager(cellVars[i])
                                            .getArraySize(cellSubsetValues);
            
            newCellVars[i].setSize(cellSubsetSize);
        }
        
        // The constructor resets each cell variable's size to the product of the axis sizes and
        // computes the strides; the values are attached afterwards.
        NDimDataSet subset = new NDimDataSet(newSetAxes, newCellVars);
        
        for (int i = 0; i < newSetAxes.length; i++)
        {
            subset.setAxisValues(newSetAxes[i], newAxisValues[i]);
        }
       
        for (int i = 0; i < newCellVars.length; i++)
        {
            subset.setCellValues(newCellVars[i], newCellValues[i]);
        }
        
        return subset;
    }
    
    /**
     * @param firstSet starting values set
     * @param secondSet set to be combined with the first set if its range
     *                  overlaps that of the first set. 
     * @return a set of NDimDataSets. If no overlap exists between the 2 given 
     *          sets, the starting <code>firstSet</code> and <code>secondSet</code> 
     *          arguments are returned. If the x axis range of one set contains
     *          that of the other, the single merged set is returned. Otherwise,
     *          the first response value is the set with the lower x axis maximum,
     *          merged with the overlapping portion of the other set, while the
     *          second response value contains the portion of the other set's
     *          values which do not overlap.
     */
    public static NDimDataSet[] overlap(NDimDataSet firstSet, NDimDataSet secondSet)
        throws Exception
    {

        // Only the first axis of each set is compared. If either set has no values on that axis,
        // both sets are returned unchanged. A NaN min or max is widened to the largest finite
        // bound, so that side counts as reaching as far as possible.
        Dimension firstXAxis = firstSet.getAxis(1);
        Dimension secondXAxis = secondSet.getAxis(1);
        
        ValuesManager firstVM = firstSet.getValuesManager(firstXAxis);
        ValuesManager secondVM = secondSet.getValuesManager(secondXAxis);
        
        Object firstXValues = firstSet.getAxisValues(firstXAxis);
        Object secondXValues = secondSet.getAxisValues(secondXAxis);
        
        if (firstXValues == null || secondXValues == null)
        {
           return new NDimDataSet[] {firstSet, secondSet};
        }
        
        Object firstMinMax = firstVM.getAxisMinMax(firstXValues);
        double firstXMin = firstVM.getMin(firstMinMax);
        double firstXMax = firstVM.getMax(firstMinMax);

        Object secondMinMax = secondVM.getAxisMinMax(secondXValues);
        double secondXMin = secondVM.getMin(secondMinMax);
        double secondXMax = secondVM.getMax(secondMinMax);
          
        if (Double.isNaN(firstXMin))
        {
            firstXMin = -Double.MAX_VALUE;
        }
        
        if (Double.isNaN(firstXMax))
        {
            firstXMax = Double.MAX_VALUE;
        }
        
        if (Double.isNaN(secondXMin))
        {
            secondXMin = -Double.MAX_VALUE;
        }
        
        if (Double.isNaN(secondXMax))
        {
            secondXMax = Double.MAX_VALUE;
        }
        
        if (firstXMax < secondXMin || secondXMax < firstXMin)
        {
            // no overlap
            return new NDimDataSet[] {firstSet, secondSet};
        }
        
        // check if all second set is already included:
        if ((firstXMin <= secondXMin && firstXMax >= secondXMax)
            || (firstXMin >= secondXMin && firstXMax <= secondXMax))
        {
            // Containment in either direction merges with firstSet as the base, so firstSet's axis
            // units and order of cell variables come first.
            return new NDimDataSet[] {merge(firstSet, secondSet)};
        }
        
        NDimDataSet masterSet = null;
        NDimDataSet extendingSet = null;
        Dimension extendingXAxis = null;
        double masterXMax = -1;
        
        // The set with the lower maximum becomes the master. With first spanning 0..10 and second
        // spanning 5..15, first is the master with maximum 10. Second is split at its first value
        // above 10, the part up to 10 is merged into first, and the rest is returned on its own.
        if (firstXMax > secondXMax)
        {
        
            masterSet = secondSet;
            masterXMax = secondXMax;
            
            extendingSet = firstSet;
            extendingXAxis = firstXAxis;
        }
        else
        {
            masterSet = firstSet;
            masterXMax = firstXMax;
            
            extendingSet = secondSet;
            extendingXAxis = secondXAxis;
        }
        
        int extensionIndex = -1;
        // The first stored position whose value exceeds masterXMax becomes the split point; split
        // keeps everything before it in the first piece.
        for (int i = 0; i < extendingXAxis.getSize(); i++)
        {
            double thisXValue = extendingSet.getAxisValueDouble(extendingXAxis, i);
            if (thisXValue > masterXMax)
            {
                extensionIndex = i;
                break;
            }
        }
        
        NDimDataSet[] splitExtendingSet = split(extendingSet, extensionIndex);
        NDimDataSet overlappingSet = splitExtendingSet[0];
        NDimDataSet nonoverlappingSet = splitExtendingSet[1];
        
        NDimDataSet mergedMasterSet = merge(masterSet, overlappingSet);
        
        return new NDimDataSet[] {mergedMasterSet, nonoverlappingSet};

    }
    
    private static Dimension initCellVariable(NDimDataSet targetSet, 
                                                NDimDataSet templateSet,
                                                Dimension templateCell,
                                                int cellSize)
    {
    
        // Creates a variable with the template's name and unit, sized for the target, and copies
        // the template's markers to it. Its array is filled with the missing value (NaN when
        // unset) through the template's manager, so it has the template's element type. The
        // variable is appended to the target's list unless an equal one is already there.
        Dimension mergedCell = new Dimension(templateCell.getName(),
                                        templateCell.getUnit(),
                                        cellSize);
    
        double newMissingValue = templateSet.getMissingValue(templateCell);
        targetSet.setMissingValue(mergedCell, newMissingValue);
        
        double newBadValue = templateSet.getBadValue(templateCell);
        targetSet.setBadValue(mergedCell, newBadValue);
            
        ValuesManager valuesMgr = templateSet.getValuesManager(templateCell);
        Object missingValsArray = valuesMgr.createArray(cellSize, 
                Double.valueOf(newMissingValue));
        
        targetSet.setCellValues(mergedCell, missingValsArray);        
        
        // make sure we add new cell dimension to List of cell vars
        // on the merged set:
        Dimension[] targetCells = targetSet.getCellVariables();
        if (targetCells == null)
        {
            targetCells = new Dimension[] {mergedCell};
            targetSet._cellVariables = targetCells;
        }
        else
        {
            List targetCellList = new ArrayList(Arrays.asList(targetCells));
            if (!targetCellList.contains(mergedCell))
            {
                targetCellList.add(mergedCell);
                targetSet._cellVariables = (Dimension[]) 
                                        targetCellList.toArray(new Dimension[0]);
            }
        }
        
        return mergedCell;
    }  

    private static Object sortedUnion(ValuesManager vm1, Object valuesArray1,
                                  ValuesManager vm2, Object valuesArray2)
        throws Exception
    {
        // Duplicates are removed through a HashSet of boxed values, so equality is the equals of
        // the boxed type. Values from the second array are cast to the first array's type
        // beforehand, so both arrays are compared in one type. The set's iteration order is
        // arbitrary, so the result is sorted at the end.
        Set uniqueValues = new HashSet();
        
        int array1Size = vm1.getArraySize(valuesArray1);
        for (int i = 0; i < array1Size; i++)
        {
            Object thisValue = vm1.getValue(valuesArray1, i);
            uniqueValues.add(thisValue);
        }
        
        int array2Size = vm2.getArraySize(valuesArray2);
        for (int i = 0; i < array2Size; i++)
        {
        
            Object thisValue = vm2.getValue(valuesArray2, i);
            
            // convert values of 2nd array to same format
            // as those of the first
        
            thisValue = vm1.castValue(thisValue);
            uniqueValues.add(thisValue);
        }
        
        int count = 0;
        Object unionArray = vm1.createArray(uniqueValues.size());
        for (Iterator i = uniqueValues.iterator(); i.hasNext();)
        {
            vm1.setValue(count, unionArray, i.next());
            count++;
        }
        
        vm1.sort(unionArray);

        return unionArray;
    }

    // members ------------------------------------------------------------

    private static final Logger _log =
        Logger.getLogger(NDimDataSet.class.getName());

    /**
     * Each dataset has its own manager instances, and setValuesManager compares managers by
     * identity against these fields.
     */
    private ValuesManager DOUBLES_MANAGER = new DoublesManager();
    private ValuesManager LONGS_MANAGER = new LongsManager();
    private ValuesManager FLOATS_MANAGER = new FloatsManager();
    private ValuesManager SHORTS_MANAGER = new ShortsManager();
    private ValuesManager INTS_MANAGER = new IntsManager();
    private ValuesManager BYTES_MANAGER = new BytesManager();
    private ValuesManager CHARS_MANAGER = new CharsManager();
    private ValuesManager BOOLEANS_MANAGER = new BooleansManager();    
    private ValuesManager OBJECTS_MANAGER = new ObjectsManager();

    private String _name;

    /**
     * One ValuesManager per axis or cell variable Dimension, fixed by the first value or array
     * stored for it.
     */
    private Map _valuesManagers = new HashMap();

    /**
     * Keys are the axes, in cardinality order; the values are the axis value arrays, null until
     * set.
     */
    private OrderedMap _dimsToValues = new OrderedMap();
    /**
     * Axis min/max cache: a present key counts as cached, and any change to an axis clears the
     * whole map.
     */
    private Map _dimsToMinMax = new HashMap();
    /**
     * Missing and bad markers per cell variable, stored as Double; an absent entry reads as NaN.
     */
    private Map _cellVarsToMissingVals = new HashMap(); 
    private Map _cellVarsToBadVals = new HashMap(); 
    
    /**
     * Cell variables in order; index 0 is the default for overloads without a name. Starting empty
     * gives the private constructor a list that initCellVariable can extend.
     */
    private Dimension[] _cellVariables = new Dimension[0];
    /**
     * The flat cell array of each cell variable, indexed by getCellIndex and null until set.
     */
    private Map _cellVarsToValues = new HashMap();
    /**
     * Cell min/max cache, where a null entry means stale.
     */
    private Map _cellVarsToMinMax = new HashMap();

    /**
     * Stride per axis, indexed by cardinality - 1; null until setMultipliers runs.
     */
    private int[] _multipliers = null;
    
}
