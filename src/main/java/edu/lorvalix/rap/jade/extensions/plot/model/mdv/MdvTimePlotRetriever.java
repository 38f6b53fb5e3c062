package edu.lorvalix.rap.jade.extensions.plot.model.mdv;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.extensions.dsserver.DsUrlDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvStatusUtil;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalRetrieverServerImpl;
import edu.lorvalix.rap.jade.extensions.plot.model.TimePlotRetriever;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Field;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.mdv.core.FieldData;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.Float32Data;
import edu.lorvalix.rap.mdv.core.Int16Data;
import edu.lorvalix.rap.mdv.core.Int8Data;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.mdv.core.VsectWayPt;
import edu.lorvalix.rap.mdv.exts.msg.CompileTimeHeightReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.CompileTimeHeightRequestMsg;
import edu.lorvalix.rap.mdv.exts.msg.MdvCommunicator;
import edu.lorvalix.rap.mdv.exts.msg.ReadEncodingPart;
import edu.lorvalix.rap.mdv.exts.msg.TimeListOptionsPart;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util118.Convert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 *  Retrieves a time-altitude cross section from an Mdv file given desired altitude and time ranges, x-y location.
 *  and field(s), using DsServer for the data retrieval
 * 
 */

public class MdvTimePlotRetriever extends MdvTemporalRetrieverServerImpl implements TimePlotRetriever {

	private static final Logger _log = Logger.getLogger(MdvTimePlotRetriever.class.getName());   
        /**
         * This is the format of the time range in the VALID_AT status message.
         */
        private static final DateFormat DATE_FORMAT    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    
    /**
     *  Constructs this MdvTimePlotRetriever object and sets the encoding type used for the request
     */
    public MdvTimePlotRetriever() {
        // set the encoding type
        this.setEncodingType(ReadEncodingPart.ENCODING_FLOAT32); 
    }
    
    /**
     *  Makes a valid and unique copy of this instance.
     * 
     *  @param copySettings   null or instance of the Settings class containing any settings to guide the copy.  For example, a setting of "key_GenerateJamId" and the boolean true will result in a JamId being generated.
     *  @return simple copy of this MdvTimePlotRetriever
     *  @throws Exception if execution failed for any reason
     */
    public Object copy(CopySettings copySettings) throws Exception {        
    	
        MdvTimePlotRetriever clone;
        clone = (MdvTimePlotRetriever)super.copy(copySettings);
        
        // A new JamId is only generated when key_GenerateJamId is true; otherwise the clone keeps
        // the one it inherited.
        if ((null != copySettings) && (copySettings.isValueTrue("key_GenerateJamId"))) {
            // clear the inherited jam id in the invalid copy
            // create a valid unique one
            try {
                JadeXMLUtils.initInBucket(clone, this.getJAMId());
            }
            catch (Exception e) {                
                // Any failure here is reported as a TransferException naming this retriever's id.
                throw new TransferException("MdvTimePlotRetriever "+this.getId()+" could not be copied:\n"+e);
            }
        }
        
        return clone;
    }
    
    /** 
     * Add the CompileTimeHeight parts to the request to restrict the read in the altitude dimension
     * 
     * @param req - the request to which the parts will be added
     * @param altitudeRange - altitude range
     * @param altitudeUnits - altitude Units
     */
    public void addAltitudeParts(CompileTimeHeightRequestMsg req, double[] altitudeRange, Unit altitudeUnits) {      
      double[] mdvAltitudeRange = new double[]{altitudeRange[0],altitudeRange[1]}; // mdv units are kilometers
      int mdvVlevelType = Mdv.VERT_TYPE_Z;
      // Convert the altitude range to kilometers
      try {
        UnitConverter altitudeConverter = UnitConverter.createConverter(altitudeUnits, Unit.KILOMETERS_UNIT);
        mdvAltitudeRange[0] = altitudeConverter.convert(altitudeRange[0]);
        mdvAltitudeRange[1] = altitudeConverter.convert(altitudeRange[1]);
      } catch (ConversionException ce) {
        // we could not get a converter - log message and don't put altitude request parts:      
        _log.warning("MdvTimePlotRetriever.addAltitudeParts - could not get UnitConverter: " + ce);
        // Without a converter, no altitude limits are added, so the request is sent with no
        // altitude restriction.
        return;
      }

      // Limits go out as floats in kilometers, so some double precision is lost.
      req.addReadVlevelLimitsPart((float) mdvAltitudeRange[0], (float) mdvAltitudeRange[1]);
      req.addReadVlevelTypePart(mdvVlevelType);  
    }
        
  /** Get the dataSet given the dsmessage from dsserver
  *
  * @param replyMsg dsserver reply - must be formatted as a CompileTimeHeightReplyMsg
  * @param reqFields the requested fields  
  * @param constraints - the plot retriever constraints
  * @return the dataSet
  * @throws Throwable on error
  */
  private NDimDataSet getDataSet(DsMessage replyMsg, Field[] reqFields, Map constraints) throws Throwable {

      // get the Mdv file data from the reply message
      CompileTimeHeightReplyMsg reply = new CompileTimeHeightReplyMsg(replyMsg);
      Mdv mdvFile = getMdvFile(reply);

      // Create the needed data collections
      Map fieldIdsToMdvUnits  = new HashMap();	// map of requested field ids to the Unit of the mdv field
      Map fieldIdsToMdvFields = new HashMap();  // map of requested field ids to mdv fields
      Map fieldIdsToReqFields = new HashMap();  // map of requested field ids to requested field          
      
      // Get the unit manager
      UnitManager unitMgr = (UnitManager) JAMLocator.getJAMLocator().getJAM(getJAMId()).
								get("unitManager");
      
      // Initialize the FieldHdr and VlevelHdr variables - the headers of the last field read
      // are used as a sample for all fields
      FieldHdr sampleFieldHdr = null;
      VlevelHdr sampleVLevelHdr = null;
      
      // Loop through all the mdv fields in the mdv file looking for the ones we are retrieving
      // look at their FieldHdrs for desired data
      for (int i = 0; i < mdvFile.getMasterHdr().getNFields(); i++) {
          // These sample headers are overwritten for every field in the file, so after the loop
          // they hold the headers of the last field in the file, not of the last requested one.
          // Their Nx, Nz and vlevels size both axes for all fields.
          sampleFieldHdr = mdvFile.getField(i).getFieldHeader();      
          sampleVLevelHdr = mdvFile.getField(i).getVlevelHeader();
          // check against all the fields that we requested
          for (int j = 0; j < reqFields.length; j++) {        	  
              String reqFieldId = reqFields[j].getDataFieldId();  
              // check to see if this is one of the fields we are looking for
              // if so - save field for later and get its units
              if (sampleFieldHdr.getFieldName().equals(reqFields[j].getDataFieldId()) ||
                  sampleFieldHdr.getFieldNameLong().equals(reqFields[j].getDataFieldId()) ) {
                  fieldIdsToMdvFields.put(reqFieldId,mdvFile.getField(i));
                  // now get the mdv unit associated with this field and convert from mdv unit name to a Unit class
                  String units = sampleFieldHdr.getUnits().equals("")?AtomicUnit.UNITLESS.getSymbol():sampleFieldHdr.getUnits(); 
                  Unit unit = unitMgr.getUnit(units);
                  // An unknown unit name falls back to unitless instead of failing the retrieval.
                  if (unit == null){
                	  _log.info(getId() + ": null (invalid!) Unit found for the MDV unit named '" +units + "'.  Defaulting to unitless");
                	  unit = Unit.UNITLESS_UNIT;
                  }                 
                  fieldIdsToMdvUnits.put(reqFieldId, unit);
              }
              // The first Field given for an id is the one kept.
              if (!fieldIdsToReqFields.containsKey(reqFieldId)) {
                  fieldIdsToReqFields.put(reqFieldId,reqFields[j]);                  
              }
          }
      }
      
      // error-checking
      if (fieldIdsToMdvFields.isEmpty()) {
            throw new Exception("MdvTimePlotRetriever.getDataSet: could not find required fields in returned Mdv file.");
      } 
      // Every requested field id must match exactly one key. Duplicate ids in reqFields collapse
      // into one map entry, so they also end up here and throw.
      if (fieldIdsToMdvFields.size()!= reqFields.length) {
            throw new Exception("MdvTimePlotRetriever.getDataSet: expected "+ reqFields.length + " fields, received "+ fieldIdsToMdvFields.size() + " fields.");
      }

      // construct a 2D data set with time and altitude axes MDV data      
      // First set up cell variables and axes
      // -----------------------------------------------
      // Cell variables have a name and a unit.
      Dimension[] cellVariables = new Dimension[reqFields.length];
      
      for (int i = 0; i < reqFields.length; i++) {
      	// Cell variables follow the order of reqFields, not the order of the mdv file.
      	Field reqField = (Field) fieldIdsToReqFields.get(reqFields[i].getDataFieldId());
      	// The cell variable starts in the MDV unit; conversion to the requested unit happens after
      	// the values are set.
      	Unit mdvUnit = (Unit) fieldIdsToMdvUnits.get(reqField.getDataFieldId());
      	cellVariables[i] = new Dimension(reqFields[i].getDataFieldId(), mdvUnit);
      }
      // set up the axes for NDimDataSet
      Dimension timeAxis = new Dimension(UnitCategory.TIME.getName(), new Unit(AtomicUnit.SECOND), sampleFieldHdr.getNx());
      // units are kilometers
      Dimension altAxis  = new Dimension(UnitCategory.ALTITUDE.getName(), Unit.KILOMETERS_UNIT, sampleFieldHdr.getNz());    

      // The axis order is time, then altitude.
      NDimDataSet dataSet = new NDimDataSet(new Dimension[] {timeAxis, altAxis},  cellVariables);

      // set the altitude and time values, and convert to requested altitude units (only the altitudes)
      double[] altitudeValues = new double[sampleFieldHdr.getNz()];
      float[] vlevels = sampleVLevelHdr.getVlevelParams();
      
      boolean foundGoodValue = false;
      Map.Entry entry = null;
      // for each field in the mdv file repeat the below 
      Iterator fieldIterator = fieldIdsToMdvFields.entrySet().iterator();
        while (fieldIterator.hasNext()) {
            entry = (Map.Entry)fieldIterator.next();
            String thisReqFieldId = (String)entry.getKey();
            Field reqField = (Field)fieldIdsToReqFields.get(thisReqFieldId);
            edu.lorvalix.rap.mdv.core.Field mdvField = (edu.lorvalix.rap.mdv.core.Field)entry.getValue();
            FieldData rawData = mdvField.getData();
            FieldHdr fieldHdr = mdvField.getFieldHeader();
            float scale = fieldHdr.getScale();
            float bias = fieldHdr.getBias();
            // Transform type 1 is the only one decoded, as a natural log; every other type only
            // gets scale and bias.
            boolean isNatLogged = (fieldHdr.getTransformType() == Mdv.MDV_TRANSFORM_LOG);
      
            // Bad and missing markers go through the same decoding as the data, including
            // post-processing. This lets the comparisons below against decoded cells find them.
            float badValue = decodeValue(thisReqFieldId,(float)rawData.getRawBadDataValue(),scale,bias,isNatLogged);
            float missingValue = decodeValue(thisReqFieldId,(float)rawData.getRawMissingDataValue(),scale,bias,isNatLogged);
            dataSet.setBadValue(thisReqFieldId, badValue);
            dataSet.setMissingValue(thisReqFieldId, missingValue);

            // set up and initialize the cell values 
            int planeDataCount = rawData.getNx() * rawData.getNy();
            // The buffer holds Nx*Ny cells per level for every level, laid out level by level. For
            // example, with Nx=10, Ny=1 and altIndex=2, the cell read fourth on that level (i=3)
            // lands at index 2*10+3 = 23.
            float[] cellValues = new float[planeDataCount*altitudeValues.length];
            // Prefilling with the missing value means every level after a break below, and any
            // cell not covered by plane data, reads as missing rather than as zero.
            Arrays.fill(cellValues, missingValue);

            // set the cell values
            for (int altIndex = 0; altIndex < altitudeValues.length; altIndex++) {
                // Levels are written inside the field loop, so each field rewrites the same
                // vlevels. A level is only stored once some field's loop reaches it.
                altitudeValues[altIndex] = vlevels[altIndex];
                
                // get the data values at this altitude; stop at the first altitude without plane data
                if (rawData instanceof Int8Data) {
                    byte[] byteValues = ((Int8Data)rawData).getPlaneData(altIndex);
                    if (byteValues != null) {
                        int v = 0;

                        for (int i = 0; i < byteValues.length; i++) {
                            // Byte values are taken as unsigned before scale and bias are applied,
                            // so the sign bit is not read as a negative value.
                            float fValue = Convert.toUnsigned(byteValues[i]);                          
                            // each cell value is indexed by an unique altitude cell and time step
                            int b = altIndex * planeDataCount + v++;
                            cellValues[b] = decodeValue(thisReqFieldId,fValue,scale,bias,isNatLogged);
                            
                            // This flag is shared by all fields, so one good cell in any field is
                            // enough to avoid the ALL_DATA_MISSING warning.
                            if (!foundGoodValue) {                                
                                if (cellValues[b] != badValue && cellValues[b] != missingValue) {
                                    foundGoodValue = true;
                                }
                            }
                        }
                    } else {
                        // A level without plane data ends reading for this field. That level and
                        // all higher ones keep the prefilled missing value.
                        break;
                    }
                }
                else if (rawData instanceof Int16Data) {
                    short[] shortValues = ((Int16Data)rawData).getPlaneData(altIndex);
                    if (shortValues != null) {
                        int v = 0;
                        for (int i = 0; i < shortValues.length; i++) {
                            float fValue = Convert.shortToUnsigned(shortValues[i]);                           
                            // each cell value is indexed by an unique altitude cell and time step
                            int b = altIndex * planeDataCount + v++;
                            cellValues[b] = decodeValue(thisReqFieldId,fValue,scale,bias, isNatLogged);

                            if (!foundGoodValue) {                                
                                if (cellValues[b] != badValue && cellValues[b] != missingValue) {
                                    foundGoodValue = true;
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
                else if (rawData instanceof Float32Data) {
                    float[] floatValues = ((Float32Data)rawData).getPlaneData(altIndex);
                    if (floatValues != null) {
                        int v = 0;
                        for (int i = 0; i < floatValues.length; i++) {                           
                            // each cell value is indexed by an unique altitude cell and time step
                            int b = altIndex * planeDataCount + v++;
                            cellValues[b] = decodeValue(thisReqFieldId,floatValues[i],scale,bias, isNatLogged);
                            if (!foundGoodValue) {
                                if (cellValues[b] != badValue && cellValues[b] != missingValue) {
                                    foundGoodValue = true;
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }

            // set the bad and missing data values of the data set
            dataSet.setBadValue(thisReqFieldId,badValue);
            dataSet.setMissingValue(thisReqFieldId,missingValue);

            // Cell values have to be in the data set before they can be converted in place.
            dataSet.setCellValues(thisReqFieldId, cellValues);
            // convert the data values from the units they were expressed in within the mdv file (just a string)
            // to be the units of the actual field ordered (these may be the same units the data came back in!)
            try {
            	// If conversion fails, the values stay in the MDV unit and only a log entry is
            	// written; the retrieval goes on.
            	dataSet.convertCellValuesTo(thisReqFieldId, reqField.getUnit());
            } catch (ConversionException ce) {
            	// used in error message
            	Dimension cellVar = dataSet.getCellVariable(thisReqFieldId);
            	_log.info("Cannot convert MDV field name '" + cellVar.getUnit().getSymbol() + "' " +
            			"to desired unit '" + reqField.getUnit().getSymbol() + "'");
            }
        }
              
      // Now the time axis
      double[] timeValues = new double[sampleFieldHdr.getNx()];
      Vector timeList = reply.getValidTimeList();      
      int timeIndex = 0;
      Enumeration elems = timeList.elements();
    
      while (elems.hasMoreElements()) {
          Date date = (Date) elems.nextElement();
          // Integer division drops the milliseconds. For example, 1500 ms becomes 1 s.
          long timeTemp = date.getTime() / 1000l;
          timeValues[timeIndex] = timeTemp;
         timeIndex++;
      }
      
      // Status rules, in order: no valid times sets no-data, all cells bad or missing sets a
      // warning, otherwise the status is cleared.
      if (timeList.size() == 0) {
    	  MdvStatusUtil.setNoDataFoundStatus(getJAMId(), getStatus(),"");
      } else if (!foundGoodValue) {
          // all values are bad or missing - set the status to warning
          getStatus().addStatusMessage(new StatusMessage("ALL_DATA_MISSING", 
                  "", "", StatusCode.WARNING));
      } else {
          // data was found
          getStatus().clear();
      }  

      // set the time values of the axis
      dataSet.setAxisValues(timeAxis, timeValues);
      // set the altitude values of the axis
      dataSet.setAxisValues(altAxis, altitudeValues);
      // convert the altitude units retrieved in MDV file to the ones requested by the user
      Unit altitudeUnits = (Unit)constraints.get("ALTITUDE_UNITS");
      // Altitudes are placed on the axis in kilometers first and only then converted. Swapping
      // these two steps would mislabel the values.
      dataSet.convertAxisValuesTo(altAxis, altitudeUnits);
      return dataSet;
    }
    
    /**
     * Override to make the type specific to the type of plot to construct.
     * 
     * @param dataSet
     * @param primaryField
     * @param fields
     * @param dataLoadedTime
     * @param dataDesc
     * @return the value object
     */
    protected NDimVO makeValueObject(NDimDataSet dataSet, Field primaryField, Field[] fields, Date dataLoadedTime, DataDesc dataDesc) {
    	// Building the value object the same way for every plot lets subclasses change only the
    	// type they return.
    	NDimVO vo = new NDimVO(fields, dataLoadedTime, dataDesc);
    	vo.setPrimaryField(primaryField);
    	vo.setDataSet(dataSet);
    	return vo;
    }
    
    /**
     * @param dataDesc   the description on where to find the data from which to make a copy.  In this case, a DsUrlDataDesc containing a URL to the data server
     * @param constraints the constraints on what data to retrieve.  See DataRetriever for guidance on setting retriever parameters 
     * @return     the time altitude cross section value object
     * @throws RetrieverException if data could not be retrieved for any reason
     */    
    public ValueObject retrieve(DataDesc dataDesc, Map constraints)	throws RetrieverException {
        	// Clearing first keeps status from an earlier call from mixing with this one.
        	getStatus().clear();
            
    	  // This rejects both null and any description that is not a DsUrlDataDesc.
    	  if (dataDesc == null || ! (dataDesc instanceof DsUrlDataDesc)) {
              throw new RetrieverException("DataDesc parameter in MdvTimePlotRetriever.retrieve()" +
              										" is either null or not a DataDescImpl.  Cannot retrieve data for retriever with id '" + getId() + ". ", dataDesc, constraints);
          }
    	  
    	  // Validation runs before the casts below, so ALTITUDE_RANGE, ALTITUDE_UNITS, TIME_RANGE,
    	  // LON_LAT_LOCATION and FIELDS are non-null and of the expected type there.
    	  if (! validateConstraints(constraints)) {
    	      throw new RetrieverException("Could not retrieve mdv data in MdvTimePlotRetriever.retrieve()" +
    											" due to invalid retriever constraints.", dataDesc, constraints);
      }

		// get the constraints and do retrieval
    	JadeTimeRange timeRange = (JadeTimeRange)constraints.get("TIME_RANGE");
    	JadeLonLatPoint lonLatPoint = (JadeLonLatPoint)constraints.get("LON_LAT_LOCATION");
    	  
    	// A zero-length interval is only logged; the request is still sent.
    	if (timeRange.getDuration() == 0) {
    		_log.warning("Requested time interval for time series is zero length.");
    	}

    	// get the model for this data desc
    	DsUrlDataDesc mdvDesc = (DsUrlDataDesc)dataDesc;

    	Field[] fields = (Field[])constraints.get("FIELDS");
    	Field primaryField = (Field)constraints.get("PRIMARY_FIELD");
  
        
    	// Build the MDV request for all the desired data
    	// in this case that means we are building a CompileTimeHeight DS message

    	// -----------------------------------
    	// Construct vert section way points     
    	VsectWayPt[] wayPoints = new VsectWayPt[1];
    	// A single waypoint makes the cross section a vertical column over one lon-lat point.
    	wayPoints[0] = new VsectWayPt(lonLatPoint.getLongitude(), lonLatPoint.getLatitude());
                          
    	// build the request DS message:   	
 
    	CompileTimeHeightRequestMsg req = new CompileTimeHeightRequestMsg( mdvDesc.getURL().toString(), // URL
    															  TimeListOptionsPart.TIME_LIST_VALID_MODE, // time list mode
    							                                      timeRange.getStartTime(), // start time
    							                                      timeRange.getEndTime(), // end time
    							                                      new Date(0), // begin data time 
    							                                      wayPoints); // way points                       


    
    	// Tell the server the encoding and compression to use for the returned data
    	req.addReadEncodingPart(this.getEncodingType(), this.getCompressionType(), ReadEncodingPart.SCALING_ROUNDED, 0.0f, 0.0f);
     
    	// restrict the read to the altitude and unit requested
    	double[] altitudeRange = (double[])constraints.get("ALTITUDE_RANGE");
        Unit altitudeUnits = (Unit) constraints.get("ALTITUDE_UNITS");
        addAltitudeParts(req, altitudeRange, altitudeUnits);
    
        // set the field names in the request
        StringBuffer fieldNames = new StringBuffer();
        // Each field id is both requested from the server and collected for the log line.
        for (Field field:fields) {        	
        	req.addReadFieldNamePart(field.getDataFieldId());
            fieldNames = fieldNames.append(field.getDataFieldId()).append(" ");
        } 
      
        // The reply comes back as one buffer.
        req.addReadAsSingleBufferPart();
        // tell the server to return one large buffer
        
        _log.fine(getId()+": requesting time series information for "+timeRange+" for url "+mdvDesc.getURL()+" for fields "
                +fieldNames+" for lon: "+lonLatPoint.getLongitude()+", lat: "+lonLatPoint.getLatitude()
                +" at altitude range "+altitudeRange[0]+"-"+altitudeRange[1]+" " + altitudeUnits.getSymbol());
 
        // Do the request from DsServer
        NDimDataSet dataSet = null;
        try {
        	MdvCommunicator communicator = new MdvCommunicator();
	        // The same timeout value is passed for both timeout arguments.
	        int timeoutMs = 90000; // 90 seconds
	        DsServerMsg replyMsg = communicator.sendMessage(req, mdvDesc.getURL(), timeoutMs, timeoutMs, true);

	        // create a 2D data set and return it
	        dataSet = getDataSet(replyMsg, fields, constraints);
        } catch(Throwable t) {
        	throw new RetrieverException("Could not retrieve and/or parse data", t, dataDesc, constraints);
        }
        // The load time is the time this call completes, not the data time.
        NDimVO valueObj = makeValueObject(dataSet, primaryField, fields, new Date(), dataDesc); // Time loaded == now

        String timeRangeString;
        synchronized (DATE_FORMAT) {
            timeRangeString = DATE_FORMAT.format(timeRange.getStartTime()) + " - " + DATE_FORMAT.format(timeRange.getEndTime());
        }
        // VALID_AT reports the requested range, not the times actually returned.
        getStatus().addStatusMessage(new StatusMessage(ResourcePool.VALID_AT, timeRangeString, "", StatusCode.OK));
        
        return valueObj;

  }
  
  /**
   * Validate the constraints given to the retriever.
   * 
   * @param constraints
   * @return true if valid
   */
  protected boolean validateConstraints(Map constraints) {
  	
    Object altParam = constraints.get("ALTITUDE_RANGE");
    // The instanceof test alone would also reject null.
    if (altParam==null || !(altParam instanceof double[])) {
      _log.log(RapLogLevel.DVLPR_WARNING, "Invalid parameter " + "ALTITUDE_RANGE" + 
												" in the constraints given to MdvTimePlotRetriever.retrieve(). " +
												" altitude = " + altParam);
      return false; 
    }
    Object altUnits = constraints.get("ALTITUDE_UNITS");
    if (altUnits==null || !(altUnits instanceof Unit)) {
    	_log.log(RapLogLevel.DVLPR_WARNING, "Invalid parameter " + "ALTITUDE_UNITS" + 
    											" in the constraints given to MdvTimePlotRetriever.retrieve(). " +
    											" altitudeUnits = " + altUnits);
      return false; 
    }
    
    // The unit's type must be one of the ALTITUDE category types.
    List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());
      if (! altTypes.contains(((Unit)altUnits).getUnitType())) {
          _log.log(RapLogLevel.DVLPR_WARNING, "Invalid parameter " + "ALTITUDE_UNITS" + 
													" in the constraints given to MdvTimePlotRetriever.retrieve(). " +
													" altUnits = " + altUnits + " and must be one of feet, meters, flight level, or pressure.");
          return false; 	
      }

    Object timeRange = constraints.get("TIME_RANGE");
    if (timeRange==null || !(timeRange instanceof JadeTimeRange)) {
      String msg = (null==timeRange)?("NULL"):("an instance of "+timeRange.getClass().getName());  
      _log.log(RapLogLevel.DVLPR_WARNING, "Invalid parameter " + "TIME_RANGE" + " in " +
											"the constraints given to MdvTimePlotRetriever.retrieve()." +
											"  The time range must be a non-null instanceof JadeTimeRange" +
											", but is " + msg);      
      return false;
    }
    
    Object lonLatLocation = constraints.get("LON_LAT_LOCATION");
    if (lonLatLocation==null || !(lonLatLocation instanceof JadeLonLatPoint)) {
      String msg = (null==lonLatLocation)?("NULL"):("an instance of "+lonLatLocation.getClass().getName());  
      _log.log(RapLogLevel.DVLPR_WARNING, "Invalid parameter " + "LON_LAT_LOCATION" + 
												" in the constraints given to MdvTimePlotRetriever.retrieve()." +
												"  The lon-lat location must be a non-null instanceof " +
												"JadeLonLatPoint, but is "+msg);
      return false;
    }
    Object fields = constraints.get("FIELDS");
    if (fields == null || ! (fields instanceof Field[])) {
      String msg = (null==fields)?("NULL"):("an instance of "+fields.getClass().getName());  
      _log.log(RapLogLevel.DVLPR_WARNING, "Invalid parameter " + "FIELDS" + 
												" in the constraints given to MdvTimePlotRetriever.retrieve()." +
												"  The object must be a non-null instanceof Field[]" +
												", but is "+msg);
      return false;
    }

    return true;
  }
  
    /** 
	  *  Process a dsmessage from dsserver
	  * 
	  * @param reply     the reply message returned from dsserver
	  * @return the mdv file
	  * @throws Throwable if failed
	  */
    private Mdv getMdvFile(CompileTimeHeightReplyMsg reply) throws Throwable {
        Mdv mdvFile = null;

        // A nonzero error code dumps the reply to standard output before throwing.
        if (reply.getError() != 0) {
            reply.print(System.out);
            throw new Exception("MdvTimePlotRetriever.getMdvFile: DataReplyMsg error " +
                    "number " + reply.getError());
        }

        // get the data Multipart from the reply
        mdvFile = reply.getDataMultipart();

        // A reply with no data multipart fails here instead of later in getDataSet.
        if (mdvFile == null) {
            throw new Exception("MdvTimePlotRetriever.getMdvFile: file is null");
        }

        return mdvFile;
    }
    /**
     * Decode the value using scale, bias and posstprocessing.
     * 
     * @param fieldName
     * @param fValue
     * @param scale
     * @param bias
     * @param isNatLogged
     * @return the float value
     */
    private float decodeValue(String fieldName, float fValue, float scale, float bias, boolean isNatLogged) {
      // A zero scale means the raw value is used as is, and the bias is skipped too. With scale
      // 0.5, bias 10 and raw 20 the result is 20.
      if (scale != 0.0){
      	fValue=(fValue*scale)+bias;
      }              
      
      // The order is scale and bias, then exp, then post-processing. A raw value of 4 with scale
      // 0.5 and bias 0 gives exp(2), about 7.389.
      if (isNatLogged) {
      	fValue = (float)Math.exp(fValue);
      }
      
      if (getVOPostProcessor()!=null){
      	fValue = (float)getVOPostProcessor().applyPostProcessing(fieldName, fValue);
      }
      
      return fValue;
    }

}
