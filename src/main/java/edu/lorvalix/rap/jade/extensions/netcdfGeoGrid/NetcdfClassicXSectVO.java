package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.util.geo.LonLatAltPoint;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * This class provides storage for a netCDF CDM vertical cross section file.
 * 
 * The public interface supports:
 * 
 * 1) An array of long/lat points
 * 2) An array of vertical levels
 * 3) An array of data arrays, which need to match the dimensionality of the points and levels arrays.
 * 
 * Data arrays have three or four dimensions; any other dimensionality is
 * skipped with a warning.
 */
public class NetcdfClassicXSectVO extends ValueObjectImpl {
    private static final Logger _log = Logger.getLogger(NetcdfClassicXSectVO.class.getName());
    
    /** a place to store the number of points in the z dimension */
    private int numVLevels = 0;
    
    /** a place to store the point locations in the z dimension */
    private float[] vlevels = new float[0];
    
    /** Units for the vertical dimension (z) */
    private Unit vlevelUnit = Unit.KILOMETERS_UNIT;
    
    /** a place to store the number of long/lat points */
    private int numSamplePts = 0;
    
    /** a place to store the long/lat points */
    private LonLatAltPoint[] samplePts = new LonLatAltPoint[0];
    
    /** a place to store the array(s) of data in the iterator direction (x) */
    private List<Array> dataArrays = new ArrayList<Array>();
    
    /** a place to store the units of the array(s) of data in the iterator direction (x) */
    private List<String> dataArrayUnits = new ArrayList<String>();
    
    /**
     * Constructs a NetcdfClassicXSectVO from the given netCDF CDM file, using the
     * default variable names "x0, z0, lat0, lon0, alt0" and a list of variables to be rendered.
    * @param desc a DataDesc describing what data is needed
     * @param fileName the path of the netCDF file to read
    * @param dataFieldNames a list of field names to read
     */
    public NetcdfClassicXSectVO(DataDesc desc, String fileName, List<String> dataFieldNames) {
        this(desc, fileName, "x0", "z0", "lat0", "lon0", "alt0", dataFieldNames);
    }
    
    /**
     * Constructs a NetcdfClassicXSectVO from the given netCDF CDM file, using the
     * given coordinate variable names and a list of variables to be rendered.
    * @param desc a DataDesc describing what data is needed
     * @param fileName the path of the netCDF file to read
     * @param xVarName the name for the iterator direction (x) 
     * @param zVarName the name for the z variable 
     * @param latVarName the name for the latitude (y) variable  
     * @param lonVarName the name for the longitude (x) variable 
     * @param altVarName the name for the altitude (z) variable 
    * @param dataFieldNames a list of field names to read
     */
    public NetcdfClassicXSectVO(DataDesc desc, String fileName, String xVarName, 
            String zVarName, String latVarName, String lonVarName, String altVarName, 
            List<String> dataFieldNames) {
        
        // Any exception while opening or reading is printed and rethrown below, so no half-filled
        // object is returned.
        NetcdfFile ncFile = null;
        try {
            ncFile = NetcdfFile.open(fileName);
            
            Variable samplePtsVar = ncFile.findVariable(xVarName);
            Variable vlevelsVar = ncFile.findVariable(zVarName);
            Variable latsVar = ncFile.findVariable(latVarName);
            Variable lonsVar = ncFile.findVariable(lonVarName);
            Variable altsVar = ncFile.findVariable(altVarName);
            
            // The sample point count comes from the first dimension of the x variable. The lat,
            // lon and alt arrays must hold at least this many values along their kept dimension.
            numSamplePts = samplePtsVar.getDimension(0).getLength();
            samplePts = new LonLatAltPoint[numSamplePts];
            
            
            // Lat, lon and alt keep their last dimension, since the 1-based index equals their
            // rank, and every other index is fixed at 0. The z variable keeps its first dimension.
            // For example, a lat variable of shape [1, 1, 50] gives 50 values.
            Array altsArray1D = reduceToOneDimension(altsVar.read(), altsVar.getShape().length);
            Array latsArray1D = reduceToOneDimension(latsVar.read(), latsVar.getShape().length);
            Array lonsArray1D = reduceToOneDimension(lonsVar.read(), lonsVar.getShape().length);
            Array vlevelsArray1D = reduceToOneDimension(vlevelsVar.read(), 1);
            
            // The level count is the size of the reduced z array, so a z variable of shape [40, 1]
            // gives 40 levels.
            numVLevels = (int) vlevelsArray1D.getSize();
            vlevels = new float[numVLevels];
            Index latsIndex = latsArray1D.getIndex();
            Index lonsIndex = lonsArray1D.getIndex();
            Index altsIndex = altsArray1D.getIndex();
            int i;
            LonLatAltPoint samplePoint = null;
            // samplePts follows the x index order, which is the same x the renderers use to index
            // the data arrays.
            for (i = 0; i < numSamplePts; i++) {
                samplePoint = new LonLatAltPoint(
                        lonsArray1D.getFloat(lonsIndex.set(i)), 
                        latsArray1D.getFloat(latsIndex.set(i)), 
                        altsArray1D.getFloat(altsIndex.set(i)));
                samplePts[i] = samplePoint;
            }
            Index vlevelIndex = vlevelsArray1D.getIndex();
            for (i = 0; i < numVLevels; i++) {
                vlevelIndex.set(i);
                vlevels[i] = vlevelsArray1D.getFloat(vlevelIndex);
            }
            
            // get the Unit for the vlevels from the variable (careful: may be null!)
            UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(null).getUnitManager();
            Unit unit = unitMgr.getUnit(vlevelsVar.getUnitsString());
            // A missing or unknown unit symbol falls back to kilometres, so vlevelUnit is never
            // left null here.
            if (null == unit) {
                _log.warning(getClass().getName() + 
                        ": constructor() - could not find a valid Unit (with symbol = " + 
                        vlevelsVar.getUnitsString() + 
                        ") from the z0 variable. Using KM as default for vlevel units.");
                unit = Unit.KILOMETERS_UNIT;
            }            
            vlevelUnit = unit;
            
            // get the data arrays
            for (String fieldName : dataFieldNames) {
                    // Variables that are absent or not 3-D or 4-D are skipped. dataArrays can then
                    // be shorter than dataFieldNames, but it stays the same length and order as
                    // dataArrayUnits.
                    Variable thisVar = ncFile.findVariable(fieldName);
                    if (thisVar == null) {
                        _log.warning(getClass().getName() + 
                                ": variable " + fieldName + " not found in data.");
                        continue;
                    }
                    // This reads the whole variable into memory.
                    Array values = thisVar.read();
                    if (values.getShape().length < 3 || values.getShape().length > 4) {
                        _log.warning(getClass().getName() + 
                                ": variable " + fieldName + " has unsupported dimensionality ["
                                + values.getShape().length + "]");
                    } else {
                        dataArrays.add(values);
                        dataArrayUnits.add(thisVar.getUnitsString());
                    }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Could not read " + fileName + ": " + e.getMessage(), e);
        } finally {
            if (ncFile != null) {
                try {
                    ncFile.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
            }
        }
        
    }
    
    /* 
     * Although the "getValues" API is "required", this class does not
     * need a value in the values[] slot as the renderer gets the info it needs
     * from the lon/lat/level/data arrays
     * @see edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl#getValues()
     */
    @Override
    public Object getValues() {
        return null;
    }
    
    /**
     * @return the float[] of vlevels values 
     */
    public float[] getVLevels() {
        // This returns the stored array itself, so changes made by a caller show up in this
        // object.
        return vlevels;
    }
    
    /**
     * @return the number of points along the iterator direction (x) 
     */
    public int getNumSamplePts() {
        return numSamplePts;
    }
    
    /**
     * @return the array of lat/lon/alt points 
     */
    public LonLatAltPoint[] getSamplePoints() {
        return samplePts;
    }
    
    /**
     * @return the number of sampling points in the z dimension 
     */
    public int getNumVLevels() {
        return numVLevels;
    }
    
    /**
     * @return Unit of the vertical tick levels
     */
    public Unit getVLevelsUnit() {
        return vlevelUnit;
    }
    
    /**
     * @return the array of dataArrays
     */
    public List<Array> getDataArrays() {
        return dataArrays;
    }
    
    /**
     * @return the array of strings of the dataArray's units
     */
    public List<String>getDataArraysUnits() {
        return dataArrayUnits;
    }
    
    
    /**
    * This method reduces the given array to 1 dimension by keeping only
    * the specified dimension. Other index 'depths' are set to 1 so only the first
    * array element will be provided.
    * @param array the <code>Array</code> containing the data.
    * @param dimensionToKeep the dimension with the data you desire. (Note: 1 based here.)
    * @return an <code>Array</code> 
    * @throws InvalidRangeException 
    */
   private Array reduceToOneDimension(
       Array array, int dimensionToKeep)
       throws InvalidRangeException {
       
       // dimensionToKeep is 1-based and must lie between 1 and the array's rank.
       int[] arrayShape = array.getShape();
       int lenOfKeptDimension = arrayShape[dimensionToKeep - 1];
       
       int origins[] = new int[arrayShape.length];
       Arrays.fill(origins, 0);
       
       // For example, shape [2, 3, 50] with dimension 3 kept gives origin [0, 0, 0] and section
       // shape [1, 1, 50].
       int newShape[] = new int[arrayShape.length];
       Arrays.fill(newShape, 1);
       newShape[dimensionToKeep - 1] = lenOfKeptDimension;
       
       // section reduces the rank by dropping the length-1 dimensions, which leaves a 1-D array of
       // the kept length.
       Array oneDimArray = array.section(origins, newShape);
       Array.arraycopy(oneDimArray, 0, oneDimArray, 0, 1);
       
       return oneDimArray;
   }
}
