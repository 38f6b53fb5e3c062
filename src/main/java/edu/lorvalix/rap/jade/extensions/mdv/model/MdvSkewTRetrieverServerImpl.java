package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.jade.model.skewT.Sounding;
import edu.lorvalix.rap.jade.model.skewT.SoundingsVO;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldData;
import edu.lorvalix.rap.mdv.core.Float32Data;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.MdvVsect;
import edu.lorvalix.rap.mdv.exts.msg.ReadEncodingPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVsectRequestMsg;
import edu.lorvalix.rap.mdv.exts.msg.ReplyMsg;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 *  A MdvSkewTRetrieverServer implementation.
 *
 */
public class MdvSkewTRetrieverServerImpl extends MdvXSectRetrieverServerImpl {
  private static final Logger _log =
      Logger.getLogger(MdvSkewTRetrieverServerImpl.class.getName());

  private static final String IGNORE_ACTUAL_RETRIEVAL_ATTRIBUTE =
      "ignoreActualRetrieval";
  private boolean _ignoreActualRetrieval = false;

  /**
   *  This method is overidden so that the vsect request is modified to
   *  include a "read encoding" directive requesting float encoding. This
   *  class also overrides addReadVlevelTypePart() so that the user's desired
   *  vertical levels are ignored.
   *
   *@param  req  the vsect request msg.
   */
  protected void addReadEncodingPart(ReadVsectRequestMsg req) {
    // makeValueObject returns null for any field whose data is not Float32Data, so the encoding
    // requested here decides whether a sounding can be built at all.
    req.addReadEncodingPart(ReadEncodingPart.ENCODING_FLOAT32, ReadEncodingPart.COMPRESSION_NONE,
        ReadEncodingPart.SCALING_ROUNDED, 0.0f, 0.0f);
  }

  /**
   *  This method is overidden so that the user's desired
   *  vertical levels are ignored.  All we want is a sounding, so we
   *  shouldn't care about what vertical levels they want.
   *
   *@param  req  the vsect request msg.
   */
  protected void addReadVlevelTypePart(ReadVsectRequestMsg req, Map constraints) {
    // the sounding ignores whatever vlevels the user asked for...
    return;
  }

  /**
   *  Sets up this retriever from the given XML element.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception {
    // The parent reads its own settings first. This method then adds only the ignore flag on top
    // of them.
    super.resolveXMLObjectRefs(element, bucket);
    //this might be null if no data is to be requested.
    Attribute ignoreAttr = element.getAttribute(IGNORE_ACTUAL_RETRIEVAL_ATTRIBUTE);
    // When the attribute is absent the flag keeps its current value, false by default. JDOM's
    // getBooleanValue throws if the text is not a boolean.
    if (ignoreAttr != null) {
      _ignoreActualRetrieval = ignoreAttr.getBooleanValue();
    }
  }

  /**
   *  Converts this object to an XML element. Returns null if this object is
   *  not valid.
   */
  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    if (null == element) {
      return null;
    }
    // The flag is written even when false, so resolveXMLObjectRefs restores the same value on
    // reload.
    element.setAttribute(IGNORE_ACTUAL_RETRIEVAL_ATTRIBUTE, Boolean.toString(_ignoreActualRetrieval));
    return element;
  }

  /**
   * Builds a single sounding from the temperature, dewpoint (or RH) and
   * wind fields of the given vsect. Returns a SingleSoundingVO with no
   * sounding if the vsect is null, and null if the required fields are
   * missing, are not Float32 data, or have units that cannot be found.
   */
    protected ValueObject makeValueObject(MdvDataDesc origDesc, ReplyMsg reply, MdvVsect vsect) {
      if (vsect == null) {
        return new SingleSoundingVO(origDesc); //vsect is null
      }

      // This cast relies on retrieve having rejected any desc that is not an MdvSkewTDataDesc.
      MdvSkewTDataDesc skewTdesc = (MdvSkewTDataDesc)origDesc;

      Field tempField = vsect.getField(skewTdesc.getTempMdvFieldName());
      Field dewpField = vsect.getField(skewTdesc.getDewpMdvFieldName());
      Field rhField = vsect.getField(skewTdesc.getRhMdvFieldName());
      Field uField = vsect.getField(skewTdesc.getUWindMdvFieldName());
      Field vField = vsect.getField(skewTdesc.getVWindMdvFieldName());

      // Temperature and at least one of dewpoint or RH are required. The wind fields are optional.
      if (tempField == null || (dewpField == null && rhField == null)) {
        _log.log(RapLogLevel.DVLPR_WARNING,
                 "The MdvSkewTRetrieverServerImpl cannot find the MdvFields " +
                 " called " + skewTdesc.getTempMdvFieldName() +
                 ", and " + skewTdesc.getDewpMdvFieldName() +
                 " or " + skewTdesc.getRhMdvFieldName() +
                 ", " + skewTdesc.getUWindMdvFieldName() +
                 ", " + skewTdesc.getVWindMdvFieldName() +
                 " from the server: " + skewTdesc.getURL());
        return null;
      }

      FieldData tempFieldData = tempField.getData();
      FieldData dewpFieldData = null;
      FieldData uWindFieldData = null;
      FieldData vWindFieldData = null;
      if (dewpField != null) {
        dewpFieldData = dewpField.getData();
      }
      FieldData rhFieldData = null;
      if (rhField != null) {
        rhFieldData = rhField.getData();
      }
      // Wind data is read only when both components exist. With only one component, both winds are
      // later reported as 0.
      if (!(uField == null || vField == null)) {
        uWindFieldData = uField.getData();
        vWindFieldData = vField.getData();
      }
      //only Float32 field data is supported

      if (!
          (tempFieldData instanceof Float32Data &&
           (dewpField == null || dewpFieldData instanceof Float32Data) &&
           (rhField == null || rhFieldData instanceof Float32Data) &&
           (uField == null || vField == null || uWindFieldData instanceof Float32Data) &&
           (uField == null || vField == null || vWindFieldData instanceof Float32Data))) {
        _log.log(RapLogLevel.DVLPR_WARNING,
                 "The MdvSkewTRetrieverServerImpl found MdvFields  called " +
                 skewTdesc.getTempMdvFieldName() +
                 ", " + skewTdesc.getDewpMdvFieldName() +
                 ", " + skewTdesc.getRhMdvFieldName() +
                 ", " + skewTdesc.getUWindMdvFieldName() +
                 ", " + skewTdesc.getVWindMdvFieldName() +
                 " from the server: " + skewTdesc.getURL() +
                 " that returned data that is not in Float32!!!  Using null SkewTVO.");
        return null;
      }

      //MAYBE ALL THIS CLEANUP BELONGS IN FIELD OR FIELDDATA OR PROXY ?
      float[][] tempFloatData = cleanUpBadValues(tempFieldData);
      float[][] dewpFloatData = null;
      if (dewpField != null) {
        dewpFloatData = cleanUpBadValues(dewpFieldData);
      }
      float[][] rhFloatData = null;
      if (rhField != null) {
        rhFloatData = cleanUpBadValues(rhFieldData);
      }
      float[][] uFloatData = null;
      float[][] vFloatData = null;
      if (!(uField == null || vField == null)) {
        uFloatData = cleanUpBadValues(uWindFieldData);
        vFloatData = cleanUpBadValues(vWindFieldData);
      }

      // numAlts is the smallest Nz among temperature, u wind, and dewpoint (or RH when dewpoint is
      // absent or not smaller). For example, temp 40, u 35 and dewpoint 30 give 30. The v field's
      // Nz is not compared here; the loop below bounds it by array length instead.
      int numAlts = tempField.getFieldHeader().getNz();
      if (uField != null && uField.getFieldHeader().getNz() < numAlts) {
        numAlts = uField.getFieldHeader().getNz();
      }
      if (dewpField != null && dewpField.getFieldHeader().getNz() < numAlts) {
        numAlts = dewpField.getFieldHeader().getNz();
      }
      else if (rhField != null && rhField.getFieldHeader().getNz() < numAlts) {
        numAlts = rhField.getFieldHeader().getNz();
      }
      // Levels the loop never reaches keep the Java default of 0.0.
      double[] tempData = new double[numAlts];
      double[] dewpData = new double[numAlts];
      double[] uData = new double[numAlts];
      double[] vData = new double[numAlts];

      UnitConverter tempConverter = null;
      UnitConverter dewpConverter = null;
      UnitConverter rhConverter = null;
      UnitConverter pressConverter = null;
      // If a unit lookup fails, the exception is logged and null is returned, so no sounding is
      // built.
      try {
        UnitManager unitMgr = (UnitManager) JAMLocator.getJAMLocator().getJAM(getJAMId()).get("unitManager");

        //set up temp converter
        Unit givenTempUnit = unitMgr.getUnit(tempField.getFieldHeader().getUnits());
        // Temperature goes to Celsius because computeDewp takes and returns degrees Celsius.
        Unit desiredTempUnit = unitMgr.getUnit(AtomicUnit.DEGREE_C.getSymbol());
        tempConverter = UnitConverter.createConverter(givenTempUnit, desiredTempUnit);
        //set up dewpoint or RH and pressure converters
         if (dewpField != null) {
           Unit givenDewpUnit = unitMgr.getUnit(dewpField.getFieldHeader().getUnits());
           Unit desiredDewpUnit = unitMgr.getUnit(AtomicUnit.DEGREE_C.getSymbol());
          dewpConverter = UnitConverter.createConverter(givenDewpUnit, desiredDewpUnit);
        }
        else {
          // In the RH branch, computeDewp works in pascals, so level pressures in millibars are
          // converted here.
          Unit givenRHUnit = unitMgr.getUnit(rhField.getFieldHeader().getUnits());
          Unit ratioRHUnit = unitMgr.getUnit(AtomicUnit.RATIO.getSymbol());
          rhConverter = UnitConverter.createConverter(givenRHUnit, ratioRHUnit);
          Unit givenPressUnit = unitMgr.getUnit("mb");
          pressConverter = UnitConverter.createConverter(givenPressUnit, Unit.PASCALS_UNIT);
        }
      }
      catch (Exception e) {
        _log.log(RapLogLevel.DVLPR_WARNING,
                 "Exception trying to obtain units for skewT variables: "+
                 "Temp, Dewpoint, RH, and/or Pressure. Maybe MDV's \"units:\" for "+
                 "these fields are not defined in the application's units "+
                 "definition file?"+e);
        return null;
      }


      // Vertical levels come from the temperature field only and are applied to every other field.
      float[] vlevels = tempField.getVlevelHeader().getVlevelParams();
      int[] vlevelTypes = tempField.getVlevelHeader().getVlevelTypes();
      double[] altitudes = new double[numAlts];

      try {
        //set up altitude converter
        UnitConverter fltLvlToMillibars = UnitConverter.createConverter(Unit.
            FLIGHT_LEVEL_UNIT, Unit.MILLIBARS_UNIT);
        UnitConverter kmToMillibars = UnitConverter.createConverter(Unit.
            KILOMETERS_UNIT, Unit.MILLIBARS_UNIT);

        // The loop stops at the shortest of numAlts and every data array, so no index runs past a
        // field's rows. A level type matching none of the three branches below leaves its altitude
        // at 0.0.
        for (int i = 0; i < numAlts && i < tempFloatData.length && (uFloatData == null || i < uFloatData.length) && (vFloatData == null || i < vFloatData.length) && (dewpField == null || i < dewpFloatData.length) && (rhField == null || i < rhFloatData.length); i++) {
          //Need to convert vertical level to altitude based on vertical level type.
          if (vlevelTypes[i] == Mdv.VERT_FLIGHT_LEVEL) {
            //flight level
            altitudes[i] = fltLvlToMillibars.convert(vlevels[i]);
          }
          else if (vlevelTypes[i] == Mdv.VERT_TYPE_PRESSURE) {
            altitudes[i] = vlevels[i];
            //pressure, no need to convert
          }
          else if (vlevelTypes[i] == Mdv.VERT_TYPE_Z) {
            //height in km
            altitudes[i] = kmToMillibars.convert(vlevels[i]);
          }

          //obtain the data from it's cache in Float32 format
          tempData[i] = tempConverter.convert(tempFloatData[i][0]);
          if (dewpField != null) {
            dewpData[i] = dewpConverter.convert(dewpFloatData[i][0]);
          }
          else {
            // This needs tempData[i], set just above, and this level's altitude in millibars
            // converted to pascals.
            dewpData[i] = computeDewp(rhConverter.convert(rhFloatData[i][0] * 100)
                , tempData[i], pressConverter.convert(altitudes[i]));
          }
          // Missing winds are reported as zero, so the sounding always has u and v arrays of full
          // length.
          if (uField == null || vField == null) {
            //For mdv, we want to return them even if they are
            //not available.
            uData[i] = 0.0;
            vData[i] = 0.0;
          }
          else {
            uData[i] = uFloatData[i][0];
            vData[i] = vFloatData[i][0];
          }
        }
      }
      catch (Exception e) {
        // Any exception ends the loop. Levels filled so far are kept, the rest stay 0.0, and a
        // sounding is still returned.
        LoggerUtils.logStackTrace(_log, e);
      }

      // The NamedLocation is a placeholder until the caller
      // fills in the origin ...
      Sounding sounding = new Sounding(new NamedLocation(),
                                       altitudes, tempData, dewpData, uData,
                                       vData);
      // retrieve replaces the empty NamedLocation with the requested origin.
      SingleSoundingVO vo = new SingleSoundingVO(skewTdesc);
      vo.setSounding(sounding);
      return vo;
    }

    /**
     * Replaces bad and missing values with NaN in the array returned by getPlaneData, and returns
     * that same array. Callers treat the first index as the vertical level and read only column 0.
     */
    private float[][] cleanUpBadValues(FieldData fieldData) {
        float[][] data = ((Float32Data) fieldData).getPlaneData();
        double rawBadDataValue = fieldData.getRawBadDataValue();
        double rawMissingDataValue = fieldData.getRawMissingDataValue();
        for (int i = 0; i < data.length; i++) {
          for (int j = 0; j < data[i].length; j++) {
            // Float values are compared to the double sentinels within 1e-5 instead of with ==. A
            // float widened to double can differ slightly from the stored double.
            if (Math.abs(data[i][j]-rawBadDataValue)<0.00001 || Math.abs(data[i][j]-rawMissingDataValue)<0.00001) {
              data[i][j] = Float.NaN;
            }
          }
        }
        return data;
    }

  /**
   * rh is in percent, temp in degrees C, and pressure in pascals. The result is degrees C. For
   * example, temp 0 and rh 100 give a saturation pressure of about 610 Pa, ln(610) ≈ 6.41, (229.99
   * - 4947.23) / (6.41 - 23.68) ≈ 273.14 K, which is about 0 C.
   */
  private double computeDewp(double rh, double temp, double pressure) {
    // Temperatures below -80 are evaluated at -80.
    double x = Math.max(-80.0, temp - .01);
    double e_sub_s = 610.5851 +
        x * (44.40316 + x * (1.430341 + x * (.02641412 +
                                              x *
                                              (0.0002995057 + x * (2.031998e-6 + x * (6.936113e-09 + x * (2.564861e-12 - x * (3.704404e-14))))))));
    double es_td = rh * .01 * e_sub_s;
    double mixing_ratio = .622 * es_td / (pressure - es_td);
    // The tiny offset keeps es above zero so Math.log stays finite when rh is 0.
    double rr = mixing_ratio + 0.00000001;

    double es = pressure * rr / (0.622 + rr);

    double esln = Math.log(es);
    double dewp = (35.86 * esln - 4947.232500) / (esln - 23.683700);
    return dewp - 273.15;
  }

  /**
   *  Retrieves one sounding for each NamedLocation in the List in the
   *  CONSTRAINT param ORIGINS in the given constraints map.
   *
   *  @param desc The description of the sounding data to be returned.
   *  @param constraints The retrieval parameters.
   *  @return a SoundingsVO containing one Sounding for each location in ORIGINS.
   */
  public ValueObject retrieve(DataDesc desc, Map constraints) throws
      RetrieverException {
    // Status is cleared on every call, so only messages from this retrieval remain.
    getStatus().clear();
    if (desc == null || !(desc instanceof MdvSkewTDataDesc)) {
      throw new RetrieverException(
          "DataDesc parameter in MdvSkewTRetrieverServerImpl.retrieve() is " +
          "either null or not a MdvSkewTDataDesc.  Cannot retrieve  data. ",
          desc, constraints);
    }

    SoundingsVO allSoundingsVO = new SoundingsVO(desc);
    // ORIGINS must be a List of NamedLocation; a null or other type fails here.
    // validateConstraints checks that shape.
    List soundingLocations = (List) constraints.get("ORIGINS");
    Iterator locIter = soundingLocations.iterator();
    while (locIter.hasNext()) {
      NamedLocation loc = (NamedLocation) locIter.next();
      // With the ignore flag set, each location gets an empty sounding and no server request is
      // made.
      if (_ignoreActualRetrieval) {
        //do nothing but add an empty sounding
        Sounding sounding = new Sounding(loc, new double[0], new double[0],
                                           new double[0], new double[0], new double[0]);
        allSoundingsVO.addSounding(sounding);
      } else {
        // Each origin is sent as a one-point cross-section path. XSECT_PATH is written into the
        // caller's constraints map and overwritten for each location.
        XSectPath path = new XSectPath();
        path.addWayPoint(loc);
        //TODO - modify constraints to make XSECTPATH a
        //List of NamedLocations
        constraints.put("XSECT_PATH", path);
        // Null results are skipped, so the result can hold fewer soundings than ORIGINS has
        // locations.
        SingleSoundingVO oneSoundingVO = (SingleSoundingVO)super.retrieve(desc, constraints);
        //sometimes the skewTVO can be null, so we have to check for that...
        if (oneSoundingVO != null && oneSoundingVO.getSounding() != null) {
          oneSoundingVO.getSounding().setLocation(loc);
          allSoundingsVO.addSounding(oneSoundingVO.getSounding());
          }
      }

    }
    return allSoundingsVO;
  }

  /**
   * A single null or non-NamedLocation entry rejects the whole ORIGINS list.
   */
  protected boolean validateConstraints(Map constraints) {
    Object listParam = constraints.get("ORIGINS");
    if (listParam == null || !(listParam instanceof List)) {
      _log.log(RapLogLevel.DVLPR_WARNING,
               "Invalid parameter ORIGINS in the constraints " +
               "given to MdvSkewTRetrieverServerImpl.retrieve().  pathParam = " +
               (listParam==null?"null":listParam.getClass().getName()) +
               " when expecting a List full of NamedLocation objects. ");
      return false;
    }

    Iterator locIter = ((List)listParam).iterator();
    while (locIter.hasNext()) {
      Object potentialLocation = locIter.next();
      if (potentialLocation == null || !(potentialLocation instanceof NamedLocation)) {
        _log.log(RapLogLevel.DVLPR_WARNING,
                 "Invalid parameter ORIGINS in the constraints " +
                 "given to MdvSkewTRetrieverServerImpl.retrieve().  The parameter is a List, "+
                 "but it contains a "+(potentialLocation==null?"null":potentialLocation.getClass().getName())+
                 " when expecting a List full of NamedLocation objects. Ignoring ALL!");
      return false;
      }
    }
    return super.validateConstraints(constraints);
  }

  /**
   * Requested altitude units are always accepted because addReadVlevelTypePart ignores requested
   * levels.
   */
  protected boolean validateAltUnitsConstraint(Map constraints) {
    return true;
  }

  /**
   * Carries the single sounding built by makeValueObject back through super.retrieve.
   */
  private class SingleSoundingVO extends ValueObjectImpl {
    private Sounding _sounding = null;
    public SingleSoundingVO(DataDesc desc) {
      super(desc);
    }

    public Object getValues() {
        return _sounding;
    }
    public Sounding getSounding() {
      return _sounding;
    }
    public void setSounding(Sounding sounding) {
      _sounding = sounding;
    }

  }
}
