/*
 * Stand-in for the MDV data files an MDV data server would serve (none can be had here). Writes a
 * few times of a small made-up model grid, and a topography grid, with the project's own
 * mdv.core classes, for MdvDataServer and for the local-file layers.
 */
package edu.lorvalix.rap.stubs.mdv;

import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.Float32Data;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.util.time.TimeUtils;
import edu.lorvalix.rap.util.unit.IcaoStdAtmos;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes sample MDV files under a data directory:
 * <pre>
 *   mdv/model/yyyymmdd/hhmmss.mdv   fields DBZ (dBZ), U, V (m/s), TEMP, DEWPT (C), RH (%)
 *                                   on pressure levels (mb), one file per time
 *   mdv/topo/topo.mdv               field TOPO (m), one surface level
 * </pre>
 * Both are lat-lon grids over 110W-100W, 35N-42N at 0.25 degrees. A storm drifts east-north-east
 * from one time to the next.
 * <p>
 * Arguments: dataDir [start yyyyMMddHHmmss UTC] [count] [interval minutes]; the defaults are
 * 20080430180000, 6 and 60.
 */
public class MdvSampleData
{
  public static final String MODEL_DIR = "mdv/model";
  public static final String TOPO_FILE = "mdv/topo/topo.mdv";

  public static final float MIN_LON = -110f;
  public static final float MIN_LAT = 35f;
  public static final float DELTA = 0.25f;
  public static final int NX = 41;
  public static final int NY = 29;
  public static final float[] LEVELS_MB =
    { 1000, 925, 850, 700, 600, 500, 400, 300, 250, 200, 150, 100 };

  public static final float MISSING = -9999f;

  private static final IcaoStdAtmos _atmos = new IcaoStdAtmos();

  public static void main(String[] args) throws Exception
  {
    if (args.length < 1)
    {
      System.err.println("usage: MdvSampleData dataDir [yyyyMMddHHmmss] [count] [intervalMinutes]");
      System.exit(2);
    }
    Date start = parseTime(args.length > 1 ? args[1] : "20080430180000");
    int count = args.length > 2 ? Integer.parseInt(args[2]) : 6;
    int interval = args.length > 3 ? Integer.parseInt(args[3]) : 60;
    write(new File(args[0]), start, count, interval);
  }

  /**
   * Write count model files, interval minutes apart from start, and the topography file.
   */
  public static void write(File dataDir, Date start, int count, int intervalMinutes)
    throws IOException
  {
    SimpleDateFormat day = utcFormat("yyyyMMdd");
    SimpleDateFormat hms = utcFormat("HHmmss");
    for (int i = 0; i < count; i++)
    {
      Date time = new Date(start.getTime() + i * intervalMinutes * TimeUtils.ONE_MINUTE_IN_MS);
      File file = new File(dataDir, MODEL_DIR + "/" + day.format(time) + "/" + hms.format(time) + ".mdv");
      writeMdv(makeModel(time, i), file);
      System.out.println("wrote " + file);
    }
    File topo = new File(dataDir, TOPO_FILE);
    writeMdv(makeTopo(start), topo);
    System.out.println("wrote " + topo);
  }

  public static Date parseTime(String text) throws ParseException
  {
    return utcFormat("yyyyMMddHHmmss").parse(text);
  }

  private static SimpleDateFormat utcFormat(String pattern)
  {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format;
  }

  static void writeMdv(Mdv mdv, File file) throws IOException
  {
    file.getParentFile().mkdirs();
    CSerializableOutputStream out =
      new CSerializableOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    try
    {
      mdv.writeCSerial(out);
    }
    finally
    {
      out.close();
    }
  }

  /**
   * The model grid at one time; step moves the storm.
   */
  static Mdv makeModel(Date time, int step)
  {
    int nz = LEVELS_MB.length;
    float[][] dbz = new float[nz][NX * NY];
    float[][] u = new float[nz][NX * NY];
    float[][] v = new float[nz][NX * NY];
    float[][] temp = new float[nz][NX * NY];
    float[][] dewpt = new float[nz][NX * NY];
    float[][] rh = new float[nz][NX * NY];

    // storm centre drifts from 106W 38N by 0.4 deg east and 0.1 deg north per step
    double stormLon = -106.0 + 0.4 * step;
    double stormLat = 38.0 + 0.1 * step;
    for (int z = 0; z < nz; z++)
    {
      double heightKm = _atmos.pres2ht(LEVELS_MB[z]) / 1000.0;
      double stdTempC = _atmos.ht2temp(heightKm * 1000.0) - 273.15;
      double jet = 5.0 + 30.0 * Math.exp(-Math.pow((heightKm - 11.0) / 4.0, 2));
      for (int y = 0; y < NY; y++)
      {
        double lat = MIN_LAT + y * DELTA;
        for (int x = 0; x < NX; x++)
        {
          double lon = MIN_LON + x * DELTA;
          int i = y * NX + x;
          double dLon = lon - stormLon;
          double dLat = lat - stormLat;
          double r2 = (dLon * dLon + dLat * dLat) / 1.2;
          double core = Math.exp(-r2) * Math.max(0.0, 1.0 - heightKm / 14.0);
          double value = 60.0 * core - 5.0 + 10.0 * Math.sin(lon * 1.3) * Math.cos(lat * 1.7) * core;
          dbz[z][i] = value < 0.0 ? MISSING : (float) value;
          // westerly jet plus a vortex around the storm
          u[z][i] = (float) (jet + 8.0 * dLat * Math.exp(-r2));
          v[z][i] = (float) (-8.0 * dLon * Math.exp(-r2) + 2.0 * Math.sin(lon / 2.0));
          double t = stdTempC + 0.8 * (38.5 - lat) + 1.5 * Math.cos(lon);
          double depression = 3.0 + 2.0 * heightKm - 6.0 * Math.exp(-r2);
          double td = t - Math.max(0.5, depression);
          temp[z][i] = (float) t;
          dewpt[z][i] = (float) td;
          rh[z][i] = (float) (100.0 * saturationVapourPressure(td) / saturationVapourPressure(t));
        }
      }
    }

    MasterHdr master = new MasterHdr(time, time);
    master.setDataDimension(3);
    master.setNativeVlevelType(Mdv.VERT_TYPE_PRESSURE);
    master.setVlevelType(Mdv.VERT_TYPE_PRESSURE);
    master.setVlevelIncluded(true);
    master.setGridOrderDirection(Mdv.ORIENT_SN_WE);
    master.setNumDataTimes(1);
    master.setFieldsNMax(NX, NY, nz);
    master.setDatasetName("Sample model");
    master.setDatasetInfo("Made-up model grid for the MDV data server stand-in");
    master.setDatasetSource("MdvSampleData");
    Mdv mdv = new Mdv(master);
    mdv.addField(makeField(1, "DBZ", "Reflectivity", "dBZ", dbz, Mdv.VERT_TYPE_PRESSURE, LEVELS_MB));
    mdv.addField(makeField(2, "U", "U wind component", "m/s", u, Mdv.VERT_TYPE_PRESSURE, LEVELS_MB));
    mdv.addField(makeField(3, "V", "V wind component", "m/s", v, Mdv.VERT_TYPE_PRESSURE, LEVELS_MB));
    mdv.addField(makeField(4, "TEMP", "Temperature", "C", temp, Mdv.VERT_TYPE_PRESSURE, LEVELS_MB));
    mdv.addField(makeField(5, "DEWPT", "Dew point", "C", dewpt, Mdv.VERT_TYPE_PRESSURE, LEVELS_MB));
    mdv.addField(makeField(6, "RH", "Relative humidity", "%", rh, Mdv.VERT_TYPE_PRESSURE, LEVELS_MB));
    master.setOffsets();
    mdv.updateDataOffsets();
    return mdv;
  }

  /**
   * A surface grid of terrain height: a north-south ridge in the west of the grid.
   */
  static Mdv makeTopo(Date time)
  {
    float[][] topo = new float[1][NX * NY];
    for (int y = 0; y < NY; y++)
    {
      double lat = MIN_LAT + y * DELTA;
      for (int x = 0; x < NX; x++)
      {
        double lon = MIN_LON + x * DELTA;
        double ridge = Math.exp(-Math.pow((lon + 106.5) / 1.5, 2)) * (1.0 + 0.3 * Math.sin(lat * 2.0));
        topo[0][y * NX + x] = (float) (1200.0 + 2800.0 * ridge - 60.0 * (lon + 110.0));
      }
    }
    MasterHdr master = new MasterHdr(time, time);
    master.setDataDimension(2);
    master.setNativeVlevelType(Mdv.VERT_TYPE_SURFACE);
    master.setVlevelType(Mdv.VERT_TYPE_SURFACE);
    master.setVlevelIncluded(true);
    master.setGridOrderDirection(Mdv.ORIENT_SN_WE);
    master.setNumDataTimes(1);
    master.setFieldsNMax(NX, NY, 1);
    master.setDatasetName("Sample terrain");
    master.setDatasetInfo("Made-up terrain for the MDV data server stand-in");
    master.setDatasetSource("MdvSampleData");
    Mdv mdv = new Mdv(master);
    mdv.addField(makeField(1, "TOPO", "Terrain height", "m", topo, Mdv.VERT_TYPE_SURFACE, new float[] { 0 }));
    master.setOffsets();
    mdv.updateDataOffsets();
    return mdv;
  }

  private static Field makeField(int code, String name, String longName, String units,
                                 float[][] planes, int vlevelType, float[] levels)
  {
    FieldHdr hdr = new FieldHdr(code, name, longName);
    hdr.setUnits(units);
    hdr.setProjectionType(Mdv.PROJ_LATLON);
    hdr.setProjOriginLat(MIN_LAT);
    hdr.setProjOriginLon(MIN_LON);
    hdr.setNx(NX);
    hdr.setNy(NY);
    hdr.setGridDx(DELTA);
    hdr.setGridDy(DELTA);
    hdr.setGridMinX(MIN_LON);
    hdr.setGridMinY(MIN_LAT);
    hdr.setNativeVlevelType(vlevelType);
    return floatField(hdr, vlevelType, levels, planes);
  }

  /**
   * A float field of the planes, one per level, on the header's horizontal grid: the header gets
   * the levels, uncompressed 32-bit floats, MISSING as bad and missing value and the planes' range.
   */
  static Field floatField(FieldHdr hdr, int vlevelType, float[] levels, float[][] planes)
  {
    int nz = planes.length;
    hdr.setNz(nz);
    hdr.setGridMinZ(levels[0]);
    hdr.setGridDz(nz > 1 ? levels[1] - levels[0] : 0f);
    hdr.setVlevelType(vlevelType);
    hdr.setEncodingType(Mdv.MDV_FLOAT32);
    hdr.updateDataElementNbytes();
    hdr.setCompressionType(Mdv.MDV_COMPRESSION_NONE);
    hdr.updateVolumeSize();
    hdr.setBadDataValue(MISSING);
    hdr.setMissingDataValue(MISSING);
    float min = Float.MAX_VALUE;
    float max = -Float.MAX_VALUE;
    for (float[] plane : planes)
    {
      for (float value : plane)
      {
        if (value != MISSING)
        {
          min = Math.min(min, value);
          max = Math.max(max, value);
        }
      }
    }
    hdr.setMinValue(min);
    hdr.setMaxValue(max);
    Float32Data data = new Float32Data(hdr);
    data.setPlaneData(hdr.getNx(), hdr.getNy(), nz, planes);
    return new Field(hdr, new VlevelHdr(vlevelType, levels), data);
  }

  /**
   * Saturation vapour pressure over water in mb (Magnus form).
   */
  private static double saturationVapourPressure(double tempC)
  {
    return 6.112 * Math.exp(17.67 * tempC / (tempC + 243.5));
  }

} // end class MdvSampleData
