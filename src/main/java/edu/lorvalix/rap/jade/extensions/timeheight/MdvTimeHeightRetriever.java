/*
 * Fetches a time-height cross section at one lon-lat point from an MDV data server and turns the
 * reply into an NDimVO. retrieve checks the constraints map, builds a CompileTimeHeightRequestMsg
 * with a one-point waypoint list, the time range, the encoding, the altitude limits (converted to
 * kilometres) and one read part per field, sends it, and hands the reply to getDataSet. getDataSet
 * matches the file's fields to the requested ones by name and decodes each vertical plane with
 * scale, bias and log transform into a time-by-altitude data set. It then sets the retriever's
 * status from the valid times and whether any real value turned up. An optional overridden server
 * URL, read from and written to XML, replaces the descriptor's URL for every request.
 */
package edu.lorvalix.rap.jade.extensions.timeheight;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvStatusUtil;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalRetrieverServerImpl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Field;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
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
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.unit.UnitType;
import edu.lorvalix.rap.util118.Convert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The MdvTimeHeightRetriever retrieves Mdv data files from a DataServer (through 
 * a DataDesc object), and parses the Mdv file returned from the DataServer to build a 
 * ValueObject given various parameters such as lat-lon location, time, and altitude range.
 */

public class MdvTimeHeightRetriever extends MdvTemporalRetrieverServerImpl {
	// ///////////////////////////////////////////////////////////
	// static members
	// ///////////////////////////////////////////////////////////
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss z");
    /**
     * Shared by every instance; warnings here cover unit conversion failures, empty replies and
     * invalid constraints.
     */
    private static final Logger _log = 
        Logger.getLogger(MdvTimeHeightRetriever.class.getName());
	/**
	 * XML attribute name under which the overridden server URL is read in resolveXMLObjectRefs and
	 * written in toXML.
	 */
	private static final String OVERRIDDEN_URL_ATTR = "overriddenURL";
    /**
     * Constraint key for a JadeLonLatPoint; validateConstraints rejects the map unless this value
     * is of that type.
     */
    public static final String LON_LAT_LOCATION = "location";
    /**
     * Constraint key for a double[] of altitude range, read as [low, high]; addAltitudeParts reads
     * the same key through an equal string literal.
     */
    public static final String ALTITUDE_RANGE = "timeHeightAltitudeRange";
    //  use the values below in the constraints map
    public static final String TIME_RANGE = "time range key";
    
    // ///////////////////////////////////////////////////////////
	// data members
	// ///////////////////////////////////////////////////////////

	private DsUrl _overriddenURL = null;

    // ///////////////////////////////////////////////////////////////
	// persistence methods
	// ///////////////////////////////////////////////////////////////

    /**
     * Creates a copy of the MdvTimeHeightRetriever object.  Initializes the 
     * copy in this retriever's bucket only if the key_GenerateJamId setting 
     * is true.
     * @param settings The copy settings; may be null.
     */
    public Object copy(CopySettings settings) throws Exception {
    	// The superclass does the actual copy; this method only adds registration of the copy in
    	// the bucket of this retriever's JAM id.
    	MdvTimeHeightRetriever copy = (MdvTimeHeightRetriever) super.copy(settings);
        // When settings is null or the flag is not true, the copy is returned without being
        // registered.
        if ( null != settings && ((settings.isValueTrue("key_GenerateJamId"))) ) {
            try	{
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
            catch (Exception e)	{
                // Any registration failure is rethrown as a TransferException that carries this
                // retriever's id and the cause.
                throw new TransferException(
                        "MdvTimeHeightRetriever " + getId() + " could not be copied:\n" + e);
            }
        }
        return copy;
    }

    /**
     * Helper method to add the necessary multipart commands to the header of the Mdv
     * CompileTimeHeightRequestMsg object necessary to restrict the altitude range of 
     * the requested Mdv data and reformat requested data accordingly.
     * @param req The CompileTimeHeightRequestMsg object to add the apropriate multiparts to
     * @param constraints The Map of constraints which determine the altitude range (in other units)
     */  
     public void addAltitudeParts(CompileTimeHeightRequestMsg req, Map constraints) {
        // Indexes 0 and 1 are read with no length check, so the range must hold at least two
        // values; validateConstraints only checks that it is a double[].
        double[] altitudeRange = (double[]) constraints.get("timeHeightAltitudeRange");
                // The units of the range come from the ALTITUDE_UNITS entry, which
                // validateConstraints requires to be an altitude-category Unit.
                Unit altitudeUnits = (Unit) constraints.get("ALTITUDE_UNITS");
                // Starts as a copy of the input values and is overwritten with kilometre values
                // only if the converter can be created.
                double[] mdvAltitudeRange = { altitudeRange[0], altitudeRange[1] };
                int mdvVlevelType;
                
                //log a warning and add no altitude parts if the units cannot be converted
                try {
                    //mdvVlevelType represents the type of altitude units (km,pressure,etc)
                    //convert the altitude range to kilometers (the type currently used for 
                    //all mdv requests here)
                	UnitConverter altitudeConverter = UnitConverter.createConverter(altitudeUnits, Unit.KILOMETERS_UNIT);
                    // For example, a range of 0 to 10000 in metres becomes 0 to 10 in kilometres.
                    mdvAltitudeRange[0] = altitudeConverter.convert(altitudeRange[0]);
                    mdvAltitudeRange[1] = altitudeConverter.convert(altitudeRange[1]);
                    // The vertical type sent to the server matches the kilometre values, so limits
                    // and type always describe the same axis.
                    mdvVlevelType = Mdv.VERT_TYPE_Z;

                } catch (ConversionException ce) {
                    MdvTimeHeightRetriever._log.warning( "MdvTimeHeightRetriever.addAltitudeParts - "+
                        "could not get UnitConverter: " + ce);
                    // On conversion failure the method returns before adding either part, so the
                    // request goes out with no altitude limits at all.
                    return;
                }
                // Limits travel to the server as floats, so a double range loses precision beyond
                // float resolution.
                req.addReadVlevelLimitsPart((float) mdvAltitudeRange[0], (float) mdvAltitudeRange[1]);
                req.addReadVlevelTypePart (mdvVlevelType);
     
    }
    
    /**
     * Turns the server reply into a data set with time and altitude axes and one cell variable per
     * requested field; a null return tells retrieve to abort without an error.
     */
    private NDimDataSet getDataSet(DsMessage replyMsg, Field[] reqFields, Map constraints) throws Throwable {        
        CompileTimeHeightReplyMsg reply = new CompileTimeHeightReplyMsg(replyMsg);
        // Throws if the reply carries an error code or no MDV file; retrieve wraps that into a
        // RetrieverException.
        Mdv mdvFile = getMdvFile(reply);
        Map fieldIdsToMdvUnits = new HashMap();
        Map fieldIdsToMdvFields = new HashMap();
        Map fieldIdsToReqFields = new HashMap();
        // The unit manager is looked up from the JAM of this retriever's id, so that id must be
        // set before retrieve runs.
        UnitManager unitMgr = 
        (UnitManager) JAMLocator.getJAMLocator().getJAM(getJAMId()).get("unitManager");
        
        // After the loop these hold the headers of the last field in the file, and they alone fix
        // the axis sizes and vertical levels for every field.
        FieldHdr sampleFieldHdr = null;
        VlevelHdr sampleVLevelHdr = null;
        
        for (int i=0; i<mdvFile.getMasterHdr().getNFields(); i++) {
            sampleFieldHdr = mdvFile.getField(i).getFieldHeader();
            sampleVLevelHdr = mdvFile.getField(i).getVlevelHeader();
            
            for (Field reqField : reqFields) {
                String reqFieldId = reqField.getDataFieldId();
                // A file field is matched to a request when its name equals the request's field id
                // exactly.
                if (sampleFieldHdr.getFieldName().equals(reqField.getDataFieldId())) {
                    fieldIdsToMdvFields.put(reqFieldId, mdvFile.getField(i));
                    
                    // An empty units string in the file is read as unitless so that the unit
                    // manager still gets a symbol.
                    String units =
                    (sampleFieldHdr.getUnits().equals("")) ? AtomicUnit.UNITLESS.getSymbol(): sampleFieldHdr.getUnits();
                    Unit unitObj = unitMgr.getUnit(units);
                    fieldIdsToMdvUnits.put(reqFieldId, unitObj);
                    // The matched request Field takes the file's unit, and the later per-field
                    // conversion converts to this unit.
                    reqField.setUnit(unitObj);
                }
                // With duplicate ids in the request only the first Field object is kept for that
                // id.
                if (!fieldIdsToReqFields.containsKey(reqFieldId)){
                    fieldIdsToReqFields.put(reqFieldId, reqField);
                }                    
            }
        }
        
        // A null header means the file had no fields; one vertical level or fewer gives no height
        // profile, and both cases return null.
        if (sampleFieldHdr == null || sampleFieldHdr.getNz() <= 1) {
            _log.fine("MdvTimeHeightRetriever.getDataSet: No vertical levels found in returned Mdv file.");
            return null;
        }
        
        // The file had fields but none matched a requested name, which is also a silent abort.
        if (fieldIdsToMdvFields.isEmpty()) {
            _log.
            warning
            ("MdvTimeHeightRetriever.getDataSet: could not find required " +
                "fields in returned Mdv file.");
            return null;
        }
        
        // A partial match is treated as an error rather than an abort, so every requested field
        // must be present in the file.
        if (fieldIdsToMdvFields.size() != reqFields.length) {
            throw new Exception("MdvTimeHeightRetriever.getDataSet: " +
                "expected " + reqFields.length + " fields, " +
                "received " + fieldIdsToMdvFields.size() + " fields.");
        }
        
        Dimension[] cellVariables = new Dimension[reqFields.length];
        for (int i=0; i<reqFields.length; i++) {            
            // Looks the field up by id and gets the first Field stored for it in the matching
            // loop.
            Field reqField = (Field) fieldIdsToReqFields.get(reqFields[i].getDataFieldId());
            Unit mdvUnit = (Unit)fieldIdsToMdvUnits.get(reqField.getDataFieldId());
            cellVariables[i] = new Dimension(reqFields[i].getDataFieldId(), mdvUnit);
        }
        // The time axis length is the sample header's Nx, so each column of the cross section is
        // one valid time.
        Dimension timeAxis = new Dimension(UnitCategory.TIME.getName(), new Unit(AtomicUnit.SECOND), sampleFieldHdr.getNx());
        // Altitude values start in kilometres to match the requested vertical type and are
        // converted to the caller's units at the end.
        Dimension altAxis = new Dimension(UnitCategory.ALTITUDE.getName(), Unit.KILOMETERS_UNIT, sampleFieldHdr.getNz());
        
        
        NDimDataSet dataSet = new NDimDataSet(new Dimension[]{timeAxis,altAxis},cellVariables);
        double[] altitudeValues= new double[sampleFieldHdr.getNz()];
        float[] vlevels = sampleVLevelHdr.getVlevelParams();
        // Shared across all fields: one real value in any field is enough to mark the retrieval as
        // having data.
        boolean foundGoodValue = false;
        
        for (Object o : fieldIdsToMdvFields.entrySet()) {
        	// Entries are keyed by request field id with the matching MDV field as value, as put
        	// in the matching loop.
        	Map.Entry<String, edu.lorvalix.rap.mdv.core.Field> entry = (Map.Entry)o;
            String thisReqFieldId = entry.getKey();            
            Field reqField = (Field)fieldIdsToReqFields.get(thisReqFieldId);
            edu.lorvalix.rap.mdv.core.Field mdvField = entry.getValue();            
            FieldData rawData = mdvField.getData();
            FieldHdr fieldHdr = mdvField.getFieldHeader();
            float scale = fieldHdr.getScale();
            float bias = fieldHdr.getBias();
            boolean isNatLogged = 
            (fieldHdr.getTransformType() == Mdv.MDV_TRANSFORM_LOG) ? true : false;            
            // Sentinels are decoded the same way as data so that decoded cells can be compared
            // directly against them.
            float badValue = decodeValue(thisReqFieldId, (float)rawData.getRawBadDataValue(),
                scale, bias, isNatLogged);
            float missingValue = decodeValue(thisReqFieldId, (float)rawData.getRawMissingDataValue(),
                scale, bias, isNatLogged);            
            dataSet.setBadValue(thisReqFieldId, badValue);            
            dataSet.setMissingValue(thisReqFieldId, missingValue);
            
            // Cells are stored plane by plane: the cell for level altIndex and in-plane position
            // valIndex sits at altIndex*planeDataCount + valIndex; with 24 cells per plane, level
            // 2 position 5 goes to 53.
            int planeDataCount = rawData.getNx() * rawData.getNy();
            // Sized from this field's Nx and Ny but from the sample header's level count.
            float[] cellValues = new float[planeDataCount * altitudeValues.length];
            // initialize cell values to missingValue
            Arrays.fill(cellValues, missingValue);
            for (int altIndex=0; altIndex<altitudeValues.length; altIndex++) {
                // Level heights come from the sample vertical header, so every field shares the
                // same altitude values.
                altitudeValues[altIndex] = vlevels[altIndex];
                
                
                // The plane decoder is chosen by the stored encoding; a field whose data is of
                // another FieldData type leaves every cell at the missing value.
                if (rawData instanceof Int8Data) {
                    byte[] byteValues = ((Int8Data)rawData).getPlaneData(altIndex);
                    // A null plane ends the level loop for this field, leaving that level and all
                    // higher ones at the missing value.
                    if (byteValues == null) break;
                    for (int valIndex=0; valIndex<byteValues.length; valIndex++) {
                        // Bytes are read as unsigned, so a stored -1 becomes 255 before scale and
                        // bias apply.
                        float fValue = (float)(Convert.toUnsigned(byteValues[valIndex]));   
                        int index = altIndex*planeDataCount + valIndex;
                        cellValues[index] = decodeValue(thisReqFieldId, fValue,
                            scale, bias, isNatLogged);                        
                        if (!foundGoodValue) {
                            // has not found a good value yet
                            if ((cellValues[index] != badValue) &&
                                (cellValues[index] != missingValue)) {
                                foundGoodValue = true;
                            }
                        }
                    }                    
                }
                
                else if (rawData instanceof Int16Data) {
                    short[] shortValues = ((Int16Data)rawData).getPlaneData(altIndex);
                    if (shortValues == null) break;
                    for (int valIndex=0; valIndex<shortValues.length; valIndex++) {
                        // Shorts are likewise read as unsigned, 0 to 65535, before decoding.
                        float fValue = (float)(Convert.shortToUnsigned(shortValues[valIndex]));
                        int index = altIndex*planeDataCount + valIndex;
                        cellValues[index] = decodeValue(thisReqFieldId, fValue, 
                            scale, bias, isNatLogged);
                        if (!foundGoodValue) {
                            // has not found a good value yet							
                            if ((cellValues[index] != badValue) &&
                                (cellValues[index] != missingValue)) {
                                foundGoodValue = true;
                            }
                        }                        
                    }		    
                }
                
                else if (rawData instanceof Float32Data) {
                    // Float planes are not widened, but still go through decodeValue, so scale,
                    // bias and the log transform apply to them as well.
                    float[] floatValues = ((Float32Data)rawData).getPlaneData(altIndex);
                    if (floatValues == null) break;
                    for (int valIndex=0; valIndex<floatValues.length; valIndex++) {                        
                        int index = altIndex * planeDataCount + valIndex;
                        cellValues[index] = decodeValue(thisReqFieldId, floatValues[valIndex],
                            scale, bias, isNatLogged);
                        if (!foundGoodValue) {
                            // has not found a good value yet
                            if ((cellValues[index] != badValue) &&
                                (cellValues[index] != missingValue)) {
                                foundGoodValue  = true;
                            }
                        }
                    }
                }
            }
            
            // Sentinels are set again with the finished cell values, using the same decoded bad
            // and missing values as before the loop.
            dataSet.setBadValue(thisReqFieldId, badValue);            
            dataSet.setMissingValue(thisReqFieldId, missingValue);
            dataSet.setCellValues(thisReqFieldId, cellValues);
            if (reqField.getUnit() != null) {
                // Converts cells to the Field's unit, which the matching loop set to the file's
                // own unit.
                dataSet.convertCellValuesTo(thisReqFieldId, reqField.getUnit());
            }
            
        }
        
        //building time axis values and converting altitude axis values 
        double[] timeValues= new double[sampleFieldHdr.getNx()];
        // One Date per valid time; each fills the next slot of the Nx-long time array in order.
        Vector timeList = reply.getValidTimeList();
        int timeIndex = 0;
        
        for ( Enumeration<Date> elems = timeList.elements(); elems.hasMoreElements(); ){
            Date d = elems.nextElement();
            // Integer division turns milliseconds into whole seconds since the epoch, so 1500 ms
            // becomes 1.
            timeValues[timeIndex] = d.getTime() / 1000;
            timeIndex++;
        }
        
        // Status precedence: no valid times first, then no real value in any field, otherwise the
        // status is cleared.
        if (timeList.size() == 0) {
            // no valid times
            MdvStatusUtil.setNoDataFoundStatus(getJAMId(), getStatus(), "");
        }else if (!foundGoodValue) {
            MdvStatusUtil.setNoDataAvailable(getJAMId(), getStatus(), "");
        }
        else {
            getStatus().clear();
        }
        
        // Axis values are set only after all cells are filled, and the altitude axis is converted
        // last, from kilometres to ALTITUDE_UNITS.
        dataSet.setAxisValues(timeAxis, timeValues);
        dataSet.setAxisValues(altAxis, altitudeValues);
        Unit altitudeUnits = (Unit)constraints.get("ALTITUDE_UNITS");
        dataSet.convertAxisValuesTo(altAxis, altitudeUnits);
        
        return dataSet;
    }
    
    /**
     * Wraps the data set, fields, load time and descriptor in an NDimVO; retrieve passes the
     * current time as the load time.
     */
    protected NDimVO makeValueObject(NDimDataSet dataSet, Field[] fields, Date dataLoadedTime, DataDesc dataDesc) {
        NDimVO vo = new NDimVO(fields, dataLoadedTime, dataDesc);
        vo.setDataSet(dataSet);
        return vo;
    }
    
    /**
     * Retrieve a ValueObject (VO).
     */
    public ValueObject retrieve(DataDesc dataDesc, Map constraints) throws RetrieverException {

    	// Clearing first keeps messages from an earlier call off this retrieval's status.
    	this.getStatus().clear();

    	// note: dataDesc is custom-cast to mdv desc below
    	if (dataDesc == null ||
    		!(dataDesc instanceof MdvTemporalDataDesc)) {
    		throw new RetrieverException(
                "DataDesc parameter in MdvTimeHeightRetriever.retrieve() " +
                "is either null or not a DataDescImpl.  " + 
                "Cannot retrieve data for retriever with id '"
                + this.getId() + ". ", dataDesc, constraints);
        }

    	// Only the temporal MDV descriptor supplies the server URL and field names used below.
    	MdvTemporalDataDesc mdvDesc = (MdvTemporalDataDesc) dataDesc;
    	
        // validate some of the parameters (lat-lon location, altitude range and units)
    	if (!this.validateConstraints(constraints)) {
            // Invalid constraints stop the call before any request is built; the reason has
            // already been logged by validateConstraints.
            throw new RetrieverException("Could not retrieve mdv data in MdvTimeHeightRetriever.retrieve() due to invalid retriever constraints.", dataDesc, constraints);
        }
    	
        // validateConstraints does not check this key, so the map must also hold a TimeRange under
        // TIME_RANGE.
        TimeRange timeRange = (TimeRange)constraints.get(MdvTimeHeightRetriever.TIME_RANGE);
        JadeLonLatPoint lonLatPoint = (JadeLonLatPoint) constraints.get(MdvTimeHeightRetriever.LON_LAT_LOCATION);

        // A zero-length interval is only logged; the request is still sent.
        if (timeRange.getDuration() == 0L) {
            // timeSeries requested has a zero length time interval
            _log.warning(
                "Requested time interval for time series is zero length."
            );
        }
        
        // Retrieve the Mdv file from the Mdv server.
        DsUrl url = mdvDesc.getURL();
         
        // When set from XML, the overriding URL replaces the descriptor's URL for both the request
        // body and the destination.
        if (_overriddenURL != null) {
				url = _overriddenURL;
		}
                 
        // Create an MDV CompileTimeHeight request for this time series
        VsectWayPt[]wayPoints = {
	        new VsectWayPt(lonLatPoint.getLongitude(), lonLatPoint.getLatitude())
        };

        // Requests the valid times between start and end of the range at the single waypoint built
        // from the location constraint.
        CompileTimeHeightRequestMsg req = 
        	new CompileTimeHeightRequestMsg(
                url.toString(),
                TimeListOptionsPart.TIME_LIST_VALID_MODE,
                    timeRange.getStartTime(),
                    timeRange.getEndTime(),
                    new Date(0),
                wayPoints);
        
        // Encoding and compression come from the superclass settings; scaling mode is rounded.
        req.addReadEncodingPart(getEncodingType(),
	    						getCompressionType(),
                            ReadEncodingPart.SCALING_ROUNDED,
                            0.0f,
                            0.0f);
                
        // Must come after the request is built and before sending; a unit conversion failure here
        // only drops the altitude limits.
        addAltitudeParts(req, constraints);        
                
        // One Field per descriptor field name, id and display name both set to that name, and each
        // name becomes a read-field part of the request.
        Field[] fields = new Field[mdvDesc.getMdvFieldNames().length];
        for (int i=0; i< mdvDesc.getMdvFieldNames().length; i++) {
	        String fieldName = mdvDesc.getMdvFieldNames()[i];
	        fields[i] = new Field();
	        fields[i].setDataFieldId(fieldName);
	        fields[i].setDisplayName(fieldName);
	        req.addReadFieldNamePart(fieldName);
        }
        // Asks for the reply data as a single buffer.
        req.addReadAsSingleBufferPart();
        
        //  receive the data from the MDV server and parse into a NDimDataSet
        NDimDataSet dataSet;         
        try {
            MdvCommunicator communicator = new MdvCommunicator();
            // Sends to the same URL that the request names, so the override applies to both.
            DsServerMsg replyMsg = communicator.sendMessage(req, url, 30000, true);
            dataSet = this.getDataSet(replyMsg, fields, constraints);
            // dataSet is null if we need to abort the retrieve for some reason
            if (dataSet == null) {
                // A null data set, from no levels or no matching fields, makes retrieve return
                // null rather than throw.
                return null;
	        }
        } catch (Throwable t) {
	        // Any failure while sending, reading the file or building the data set, including a
	        // field count mismatch, is wrapped with the descriptor and constraints.
	        throw new RetrieverException(
	            "Could not retrieve and/or parse data",
                t, dataDesc, constraints
            );
        }
        
        // Create new value object with the large data set
        ValueObject valueObj = this.makeValueObject(dataSet, fields, new Date(), dataDesc);
            
        String timeRangeString;
        // SimpleDateFormat is not thread-safe, so the shared static formatter is used only under
        // its own lock.
        synchronized (DATE_FORMAT) {
            timeRangeString =
                DATE_FORMAT.format(timeRange.getStartTime()) + " - " +
                DATE_FORMAT.format(timeRange.getEndTime());
        }
            
        // Added after getDataSet has set or cleared the status, so the VALID_AT message sits
        // alongside any no-data message set there.
        this.getStatus().addStatusMessage(new StatusMessage(
            ResourcePool.VALID_AT,
                timeRangeString,
            "",
            StatusCode.OK
         ));
           
        return valueObj;    	
    }    

    /**
     * Overridden because we need to check an additional constraints specific to the 
     * MdvTimeHeightRetriever: altitude range - the range itself and the altitude units
     *
     * @param constraints A map of constraints to validate
     * @return True if constraints are valid or false otherwise
     */
    protected boolean validateConstraints(Map constraints) {
		// Checks run in order of range, units, then location; the first failure logs its reason
		// and returns false.
		Object altParam = constraints.get(ALTITUDE_RANGE);
		if (altParam != null && altParam instanceof double[]) {
			// Mdv altitude range
			Object altUnits = constraints.get("ALTITUDE_UNITS");
            
			if (altUnits != null && altUnits instanceof Unit) {
				//verify that the convertible units are a valid altitude type
				List<UnitType> altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());
				// Units must be of a type in the altitude category; any other type is rejected
				// even if conversion to kilometres could exist.
				if ( !(altTypes.contains(((Unit)altUnits).getUnitType()) )) {
					MdvTimeHeightRetriever._log.log(RapLogLevel.DVLPR_WARNING,
							"Invalid parameter " + "ALTITUDE_UNITS"
								+ " in the constraints given to "
								+ "MdvTimeHeightRetriever.retrieve().  altUnits = " + altUnits
								+ " and must be one of feet, meters, flight level, or pressure.");
					return false;
				}				
				Object lonLatLocation = constraints.get(MdvTimeHeightRetriever.LON_LAT_LOCATION);
				
				if (lonLatLocation != null && lonLatLocation instanceof JadeLonLatPoint) {
                    return true;
                }
                else {
                    // Names the wrong class in the log message, or NULL when the location is
                    // absent.
                    String msg = (null == lonLatLocation) ? "NULL" : "an instance of " + lonLatLocation.getClass().getName();
                    MdvTimeHeightRetriever._log.log(RapLogLevel.DVLPR_WARNING,
                                "Invalid parameter " + MdvTimeHeightRetriever.LON_LAT_LOCATION +
                                    " in the constraints given to " +
                                    "MdvTimeHeightRetriever.retrieve()." + "  The lon-lat location must be a non-null instanceof JadeLonLatPoint, but is " + msg);
                    return false;
                }
			}else {
				MdvTimeHeightRetriever._log.log(RapLogLevel.DVLPR_WARNING,
						"Invalid parameter " + "ALTITUDE_UNITS" 
							+ " in the constraints given to " 
							+ "MdvTimeHeightRetriever.retrieve().  altitudeUnits = " + altUnits);
						return false;
            }
		} else {
			MdvTimeHeightRetriever._log.log(RapLogLevel.DVLPR_WARNING,
				"Invalid parameter " + ALTITUDE_RANGE 
					+ " in the constraints given to " 
					+ "MdvTimeHeightRetriever.retrieve().  altitude = " + altParam);
                    return false;
		}      
    }    
        
    /**
     * Gives the reply's MDV file or throws, so getDataSet can assume a non-null file.
     */
    private Mdv getMdvFile (CompileTimeHeightReplyMsg reply) throws Throwable {
        
        if (reply.getError() != 0) {
            // The full reply is printed to standard output before the exception is thrown.
            reply.print(System.out);
            throw new Exception
            ("MdvTimeHeightRetriever.getMdvFile: DataReplyMsg error number " + reply.getError());
        }
        
        Mdv mdvFile = reply.getDataMultipart();
        if (mdvFile == null) {
            throw new Exception("MdvTimeHeightRetriever.getMdvFile: file is null");
        }
        return mdvFile;
    }
    
    /**
     * Decoding order is scale and bias, then exponent for a log transform, then the optional
     * post-processor for this field name.
     */
    private float decodeValue(String fieldName, float fValue, float scale, float bias,
        boolean isNatLogged) {
        
        // A zero scale skips the linear step entirely, bias included; for example raw 100 with
        // scale 0.5 and bias -10 gives 40.
        if (scale != 0) {
            fValue = (fValue * scale) + bias;
        }
        if (isNatLogged) {
            // Log-transformed fields store natural logs, so a linear result of 0 becomes 1.
            fValue = (float)Math.exp(fValue);
        }
        // The post-processor sees the fully decoded value, and sentinels go through it too, so
        // decoded cells still match them.
        if (getVOPostProcessor() != null) {
            fValue =
            (float)getVOPostProcessor().applyPostProcessing(fieldName, fValue);
        }
        return fValue;
    }    
   
    // ///////////////////////////////////////////////////////////////
    // XML Conversion methods
    // ///////////////////////////////////////////////////////////////

    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {

		// The superclass resolves its own references before the overridden URL is read.
		super.resolveXMLObjectRefs(element, bucket);

		// See if the element contains an overridden url
		Attribute overriddenURLAttr = element.getAttribute(OVERRIDDEN_URL_ATTR);
		if (overriddenURLAttr != null) {
			// Only a present attribute sets the override; when it is absent, any value already
			// held stays unchanged.
			_overriddenURL = new DsUrl(overriddenURLAttr.getValue());
    }

    }
    
    public Element toXML(Map bucket) {
    
    	// The superclass builds the element; the overridden URL is added only when both the
    	// element and the override exist.
    	Element element = super.toXML(bucket);
    
    	if (null == element) {
    		return null;
    }

		if (_overriddenURL != null) {
			// Written under the same attribute name that resolveXMLObjectRefs reads, so the
			// override survives a save and reload.
			element.setAttribute(OVERRIDDEN_URL_ATTR, _overriddenURL.toString());
    }   

        return element;    
} 
}
