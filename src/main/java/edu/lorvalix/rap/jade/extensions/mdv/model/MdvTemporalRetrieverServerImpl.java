package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.extensions.latestmodtime.LatestModifiedTimeRetriever;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.exts.msg.FileSearchPart;
import edu.lorvalix.rap.mdv.exts.msg.MdvCommunicator;
import edu.lorvalix.rap.mdv.exts.msg.ReadEncodingPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadLatestValidModTimePart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVolumeReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.ReadVolumeRequestMsg;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitType;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Retriever that requests MDV volumes from an MDV server.
 */

public class MdvTemporalRetrieverServerImpl extends RetrieverImpl implements MdvRetriever, LatestModifiedTimeRetriever {

    /**
     * XML attribute name for whether field file headers are requested; the default is true.
     */
    public static final String READ_FILE_FIELD_HDRS_ATTR = "readFileFieldHeaders";

    //////////////////////////////////////////////////////////////////////
    //
    // Member variables
    //
    /**
     * encoding type to use when retrieving data from server.
     * This value must be set at init-time so that xml attribute encodingType
     * can change it - default is BYTE, 1.
     */
    protected int _mdvEncodingType = DEFAULT_ENCODING_TYPE;
    
    /**
     * compression type to use when retrieving data from server.
     * This value must be set at init-time so that xml attribute encodingType
     * can change it - default is RL_GZIP, 5.
     */
    protected int _mdvCompressionType = DEFAULT_COMPRESSION_TYPE;

    /** name of gen time closest margin XML attribute */
    private static final String GENTIME_MARGIN_ATTR = "gentimeMarginSecs";
    /** name of forecast time closest margin XML attribute */
    private static final String FCSTTIME_MARGIN_ATTR = "fcsttimeMarginSecs";

    /** How close MDVCachingRetriever should look for MDV gen times, if this retriever contacts an MDV server.  */
    protected int _mdvGentimeClosestMargin = 0;
    /** How close MDVCachingRetriever should look for MDV fcst times, if this retriever contacts an MDV server.  */
    protected int _mdvFcsttimeClosestMargin = 0;

    /** logger - all logging done through this object */
    private static final Logger _log = Logger.getLogger(MdvTemporalRetrieverServerImpl.class.getName());

    /** valid compression types for each encoding type */
    public static final Map<Integer, int[]> ENCODING_2_COMPRESSIONS = new HashMap<Integer, int[]>();

    /** whether the field file headers are requested from the server */
    private boolean _readFieldFileHeaders = true;

    static{
        // Allowed compression types per encoding type. validateCompressionType reads this table.
        ENCODING_2_COMPRESSIONS.put( 0, new int[] {0} );
        ENCODING_2_COMPRESSIONS.put( 1, new int[] {0, 1, 5, 6} );
        ENCODING_2_COMPRESSIONS.put( 2, new int[] {0, 5, 6} );
        ENCODING_2_COMPRESSIONS.put( 5, new int[] {0, 5, 6} );
    }
        
    /**
     * The three trailing arguments are the scaling type, scale and bias.
     */
    protected void addReadEncodingPart(ReadVolumeRequestMsg req) {
        // encoding, compression, scaling type, scale, bias
        req.addReadEncodingPart(getEncodingType(), getCompressionType(), ReadEncodingPart.SCALING_ROUNDED, 0.0f, 0.0f);
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
	public Object copy(CopySettings settings) throws Exception {
		MdvTemporalRetrieverServerImpl copy = (MdvTemporalRetrieverServerImpl) super.copy(settings);
		// The encoding and compression types are copied onto the copy explicitly.
		copy._mdvCompressionType = this._mdvCompressionType;
        copy._mdvEncodingType = this._mdvEncodingType;
        // A new JAM id is generated only when the settings ask for it. A failure is rethrown as a
        // TransferException naming this retriever.
        if ( (null != settings) && (settings.isValueTrue("key_GenerateJamId")) ) {
		    try {
		    	JadeXMLUtils.initInBucket( copy, getJAMId() );
		    } catch ( Exception e ) {
		    	throw new TransferException( "MdvTemporalRetrieverServerImpl " + getId() + " could not be copied:\n" + e );
		    }
		} 
		return copy;
	}
    
	/**
	 * The compression type.  Could be in conflict with encoding type.
	 * @return the compression type.
	 */
    protected int getCompressionType() {
    	return this._mdvCompressionType;
    }
    
    /**
     * The encoding type.  Could be in conflict with compression type.
     * @return the encoding type.
     */
    protected int getEncodingType(){
    	return _mdvEncodingType;
    }
    
    /**
     * Set the encoding type.
     */
    protected void setEncodingType( int encodingType ){
        // Only these five values are accepted; any other throws without changing the current type.
        switch (encodingType) {
        case ReadEncodingPart.ENCODING_ASIS:
        case ReadEncodingPart.ENCODING_INT8:
        case ReadEncodingPart.ENCODING_INT16:
        case ReadEncodingPart.ENCODING_FLOAT32:
        case ReadEncodingPart.ENCODING_RGBA32:
        	_mdvEncodingType = encodingType;
        	break;
        default:
        	throw new RuntimeException("Unknown encoding type: " + encodingType+"");
        }
    }
    
    /**
     *  @param element the xml Element to deserialize
     *  @param bucket a Map of ids to JAM objects for this jam.
     *  @say The XML attributes used to initialize an instance of this retriever
     *
     *  @xmlattr serverUrl String no longer supported; only logged if present.
     *  @req false
     *  @xmlattr tunnelUrl String no longer supported; only logged if present.
     *  @req false
     *  @xmlattr gentimeMarginSecs int the gen time closest margin, in seconds.
     *  @req false
     *  @xmlattr fcsttimeMarginSecs int the forecast time closest margin, in seconds.
     *  @req false
     */
    @Override
	public void initFromXML(Element element, Map bucket) throws Exception {
        super.initFromXML(element, bucket);

        // these attributes are no longer used, only reported
        Attribute serverAttr = element.getAttribute("serverUrl");
        if (serverAttr != null) {
        	_log.finer("The serverUrl attribute is no longer supported for this class.  id=" + getId());	
        }
	    Attribute tunnelAttr = element.getAttribute("tunnelUrl");
	    if (tunnelAttr != null) {
	    	_log.finer("The tunnelUrl attribute is no longer supported for this class.  id=" + getId());
	    }

        Attribute genTimeMarginAttr = element.getAttribute(GENTIME_MARGIN_ATTR);
        if (genTimeMarginAttr != null) {
        	// getIntValue throws if the attribute is not an integer. Without the attribute the
        	// margin stays 0.
        	_mdvGentimeClosestMargin = genTimeMarginAttr.getIntValue();
        }
        Attribute fcstTimeMarginAttr = element.getAttribute(FCSTTIME_MARGIN_ATTR);
        if (fcstTimeMarginAttr != null) {
        	_mdvFcsttimeClosestMargin = fcstTimeMarginAttr.getIntValue();
        }
	}
    
    /**
     * @return an XML document Element representing this object.
     * @say create a new element with configured attributes
     */
    @Override
	public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element) return null;
      
        // don't add attributes if they are same as system default
        if (_mdvEncodingType != DEFAULT_ENCODING_TYPE) {
	        // add the encoding type 
        	for(int i = 0; i < ENC_TYPES.length; ++i){
        		if ((ENC_TYPES[i]) == _mdvEncodingType) {
        			element.setAttribute("encodingType", ENC_TYPE_LABELS[i]);
        			break;
        		}
        	}
        }
        if (_mdvCompressionType != DEFAULT_COMPRESSION_TYPE) {
	        // add compression type here - if is not default
        	for(int i = 0; i < COMPR_TYPES.length; ++i){
        		if (COMPR_TYPES[i] == _mdvCompressionType) {
        			element.setAttribute("compressionType", COMPR_TYPE_LABELS[i]);
        			break;
        		}
        	}
        }
        
        // Always written, even when true. resolveXMLObjectRefs reads it back, not initFromXML.
        element.setAttribute(READ_FILE_FIELD_HDRS_ATTR, "" + _readFieldFileHeaders);
        return element;
    }

    
    /**
     * Returns an instance of (a subclass of) MdvVOImpl.
     * 
     * Subclasses may override this to supply their own value object.
     * @param desc
     * @param planeIndex
     * @param reply
     * @param mdvFile
     * @return an instance of (a subclass of) MdvVOImpl.
     */
    @SuppressWarnings("boxing")
	protected MdvVO makeValueObject(final MdvDataDesc desc, final int planeIndex, final ReadVolumeReplyMsg reply, final Mdv mdvFile) {
    	return new MdvVOImpl( desc,  planeIndex,  reply,  mdvFile,  getVOPostProcessor() );
    }

    /**
     * Resolve encodingType and compressionType attributes from XML strings.
     * @param element the xml Element to deserialize
     * @param bucket a Map of id to JAM object mappings
     * @throws InvalidXMLException if we could not find an appropriate encodingType or compressionType,
     * or the combination is not valid.
     * @say<br><ul>
     *  <li>Resolve encodingType attribute from XML string.</li>
     *  <li>Resolve compressionType attribute from XML string.</li>
     *  </ul>
     * @xmlattr encodingType String the string AbstractJadeEncodingType name, like BYTE, or FLOAT32.
     * @req false
     * @xmlattr compressionType String the string MdvRetriever name, like RL_GZIP, or BZIP.
     * @req false
     */
    @Override
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
    	
        // let the parent do his stuff
        super.resolveXMLObjectRefs(element, bucket);
        
        // define local variables
        String encodingTypeStr, compressionTypeStr;
        boolean foundMatch;
        // get the encoding type  
        encodingTypeStr = element.getAttributeValue("encodingType");
        if (encodingTypeStr != null) {
            foundMatch = false;
            for (int i = 0; i < ENC_TYPE_LABELS.length; ++i) {
                if (ENC_TYPE_LABELS[i].equals(encodingTypeStr)) {
                	_mdvEncodingType = ENC_TYPES[i];
                    foundMatch = true;
                    break;
                }
            }
            // did we find an appropriate match in the loop?
            if (!foundMatch) {
                throw new InvalidXMLException("encodingType attribute for Retriever with id '" + getId() + "' has invalid value '" + encodingTypeStr + "'");
            }
        }
        // get the compression type  
        compressionTypeStr = element.getAttributeValue("compressionType");
        if (compressionTypeStr != null) {
            foundMatch = false;
            for (int i = 0; i < COMPR_TYPE_LABELS.length; ++i) {
                if (COMPR_TYPE_LABELS[i].equals(compressionTypeStr)) {
                	_mdvCompressionType = COMPR_TYPES[i];
                    foundMatch = true;
                    break;
                }
            }
            // did we find an appropriate match in the loop?
            if (!foundMatch) {
                throw new InvalidXMLException("compressionType attribute for Retriever with id '" + getId() + "' has invalid value '" + compressionTypeStr + "'");
            }
        }
        // This runs even when neither attribute is present, so the defaults (encoding 1,
        // compression 5) are checked too; both are in the table. A label that matches nothing has
        // already thrown above, before this cross-check.
        validateCompressionType( _mdvEncodingType, _mdvCompressionType, encodingTypeStr, compressionTypeStr, getId() );
        
        Attribute readFieldFileHdrsAttr = element.getAttribute(READ_FILE_FIELD_HDRS_ATTR);
        if (readFieldFileHdrsAttr != null) {
        	// getBooleanValue throws if the value is not a boolean word.
        	_readFieldFileHeaders = readFieldFileHdrsAttr.getBooleanValue();
        }  
    }
    
    /**
     * Validates that a compressionType is valid based the encodingType.
     * @param encodingType the encodingType
     * @param compressionType the compressionType
     * @param encodingTypeStr a String for user consumption explaining encodingType
     * @param compressionTypeStr a String for user consumption explaining compressionType
     * @param retrieverId the id of the retriever – needed for error message to user.
     * @throws Exception if could not find a compressionType or there's an encodingType problem.
     */
    public static void validateCompressionType( int encodingType, int compressionType, String encodingTypeStr, String compressionTypeStr, String retrieverId ) throws Exception {
        // An encoding type with no entry in ENCODING_2_COMPRESSIONS fails here whatever the
        // compression type. This includes values that setEncodingType accepts.
        int[] validCompressionTypes = ENCODING_2_COMPRESSIONS.get( new Integer(encodingType) );
        if( validCompressionTypes == null ){
        	throw new InvalidXMLException( "Retriever " + retrieverId + " found no valid " + "compressionType" + " for " + "encodingType" + " '" + encodingType + "'" );
        }
        List<Integer> validTypeList = new ArrayList<Integer>();
        //Is the selected compression type valid for the encoding type?  
        for( int i=0; i< validCompressionTypes.length; i++){
        	if( compressionType == validCompressionTypes[i] ) {
        		return;
        	}
        	// Only the allowed types checked before a match are collected. On the failure path the
        	// loop has run to the end, so every allowed type for the encoding is in the list.
        	validTypeList.add( new Integer( validCompressionTypes[i] ) );
        }
        // if here, the compressionType is not valid for this encodingType
        StringBuffer buf = new StringBuffer();
        // Labels are listed in COMPR_TYPES order, not in the order of the map entry. Each is
        // followed by a space, so the message ends with a trailing blank.
        for( int i=0; i< COMPR_TYPES.length; i++){
        	if( validTypeList.contains( new Integer( COMPR_TYPES[i] ) ) )buf.append( COMPR_TYPE_LABELS[i]+" " );
        }
        String validTypeLabels = buf.toString();
        throw new InvalidXMLException("Retriever " + retrieverId + ": "
                    +"compressionType"+" '"+compressionType+"' is not valid for "+"encodingType"+" '"+encodingType+"'; valid  compression types are: " + validTypeLabels );
    }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Actions
    //
    /**
     * @param desc     the MdvTemporalDataDesc needed to retrieve the data.  
     * @param constraints     a Map of user-readable identifier Strings and their corresponding values.
     * The constraints object that is passed in is expected to have the keys ALTITUDE (a Double), 
     * ALTITUDE_UNITS (instance of edu.lorvalix.rap.util.unit.Unit ) and BOUNDING_BOX (instance of OrientedLonLatArea)
     * @return a MdvVO containing the requested data.
     * @throws RetrieverException if a problem occurs while trying to get the data.
     * @say<br><ul>
     *  <li>Validate the data desc and the constraints.</li>
     *  <li>Build the read request from the data desc and the constraints.</li>
     *  <li>Request the data from the server; on failure set the error
     *    status and throw a RetrieverException.</li>
     *  <li>Adjust the data desc times to those of the retrieved data.</li>
     *  <li>Set the valid time and altitude status.</li>
     *  <li>Return the requested MdvVO.</li>
     *  </ul>
     */
    @Override
    @SneakyThrows
    @SuppressWarnings({ "null", "boxing" })
	public ValueObject retrieve( DataDesc desc, Map constraints ) throws RetrieverException {
        	// Prepare to retrieve the data
        	getStatus().clear();//clear status, we'll add new ones
        		
			// Checked before the cast below, so a wrong desc type fails with a RetrieverException
			// rather than a ClassCastException.
			if(desc == null || !(desc instanceof  MdvTemporalDataDesc )){
				throw new RetrieverException( "DataDesc parameter in MdvTemporalRetrieverServerImpl.retrieve() is either null or not a MdvTemporalDataDesc.  Cannot retrieve  data. ", desc, constraints );
			}			       
			
			// Validation comes before the casts on ALTITUDE and ALTITUDE_UNITS below, which rely
			// on it.
			if ( !validateConstraints( constraints ) ) {
		    	// if the constraints did not validate, we should not attempt a retrieve 
				throw new RetrieverException( "Could not retrieve mdv data in MdvTemporalRetrieverServerImpl.retrieve() due to invalid retriever constraints.", desc, constraints );
		    }
	
			MdvTemporalDataDesc mdvDesc = (MdvTemporalDataDesc)desc;
	
			ReadVolumeRequestMsg req = createRequest( mdvDesc, constraints );
			// The request parts are appended in this order, before the vlevel parts added below.
			addReadEncodingPart(req);
			addReadFieldFileHeadersPart(_readFieldFileHeaders, req);
			addSpatialParts(constraints, req);
			addLatestModTimePart(constraints, req);
			addFieldNamePart(mdvDesc, req);
			
            double mdvAltitude = (Double) constraints.get("ALTITUDE");
            Unit appAltUnit = (Unit) constraints.get("ALTITUDE_UNITS");
            // assume km, need to get better units from app
            int vlevelType = Mdv.VERT_TYPE_Z;
            UnitConverter mdvAltConverter = null;
            if (appAltUnit.equals(Unit.FLIGHT_LEVEL_UNIT)){
                vlevelType = Mdv.VERT_FLIGHT_LEVEL;
            } else if (appAltUnit.equals(Unit.FEET_UNIT)){
                // Feet are turned into flight level by dividing by 100. For example, 35000 ft
                // becomes 350, sent with the same vlevel type as a flight-level unit.
                mdvAltitude /= 100;
                vlevelType = Mdv.VERT_FLIGHT_LEVEL;//convert feet to FL
            } else if (appAltUnit.equals(Unit.AGL_UNIT)){
                vlevelType = Mdv.VERT_TYPE_AGL;
            } else if (appAltUnit.equalTypes(Unit.COMPASS_DEGREES_UNIT) ) {
                vlevelType = Mdv.VERT_TYPE_ELEV;
            } else if (appAltUnit.getAtomicUnits().length == 1 && appAltUnit.getAtomicUnits()[0].equals( AtomicUnit.UNITLESS)) {
            	// The following should be consistent with MdvDataLayerRetriever.makeUnitFromMdv()
                 if (appAltUnit.getSymbol().equalsIgnoreCase("eta")) {//ETA coordinates
                     vlevelType = Mdv.VERT_TYPE_ETA;
                 } else if (appAltUnit.getSymbol().equalsIgnoreCase("sigmap")) {//SIGMAP coordinates
                     vlevelType = Mdv.VERT_TYPE_SIGMA_P;
                 }else if (appAltUnit.getSymbol().equalsIgnoreCase("sigmaz")) {//SIGMAZ coordinates
                     vlevelType = Mdv.VERT_TYPE_SIGMA_Z;
                 } else {
                     // An unknown unitless symbol only logs. The altitude stays unconverted and
                     // the initial vlevel type is kept.
                     _log.warning("Unrecognized unitless vertical unit in " + this.getClass().getName()+":"+appAltUnit);
                 }
            } else { //Some other non-standard unit
		    	// we should use our converter here
		        try {
		        	// AGL altitudes are not converted
		        	if( !appAltUnit.getName().equals( Unit.AGL_UNIT.getName() ) ){
				        // Any other altitude unit is converted to kilometres, keeping the initial
				        // vlevel type. For example, 3000 m becomes 3.0. A conversion failure is
				        // rethrown as a RetrieverException.
				        mdvAltConverter = UnitConverter.createConverter( appAltUnit, Unit.KILOMETERS_UNIT );
				        mdvAltitude = mdvAltConverter.convert( mdvAltitude);
		        	}
	            } catch (Exception exc) {
	        		exc.printStackTrace();
	        		throw new RetrieverException( "MdvTemporalRetrieverServerImpl.retrieve could not convert altitude units.", exc, desc, constraints );
	        	}
            }
            // The same value is given as both the lower and upper vlevel limit, so a single level
            // is asked for.
            req.addReadVlevelLimitsPart( (float)mdvAltitude, (float)mdvAltitude);
            req.addReadVlevelTypePart(vlevelType);
            req.addReadAsSingleBufferPart(); // this puts the grid, vlevels, time etc. in a separate part all in one buffer
	      
	        CSerializableInputStream input_stream = null;
			ReadVolumeReplyMsg reply = null;
			Mdv mdvFile = null;
			DsUrl url = mdvDesc.getURL();
			_log.fine(this.getId() + ": retrieving MDV data from " + url);
	    		
			try {
		        MdvCommunicator comm = new MdvCommunicator();
		        
				// Make the tunnel URL unique to this retriever by using its id as the last path element
				if( mdvDesc instanceof MdvTemporalDataDescImpl ){
					MdvTemporalDataDescImpl impl = (MdvTemporalDataDescImpl)mdvDesc;
					if( impl.isUsingUrlLogInfo() ){
						String fullUrl = url.toString();
						String tunnelUrl = mdvDesc.getURL().getTunnelUrl();
						if( tunnelUrl!= null && ! tunnelUrl.isEmpty() && tunnelUrl.length() != 0 ){
							// Replaces the last path element of the tunnel URL with this
							// retriever's id. For example, ".../a/b" becomes ".../a/<id>". The
							// data URL is rebuilt without its "?" parameter part.
							String newTunnelUrl = tunnelUrl.substring( 0, tunnelUrl.lastIndexOf( "/" ) ) + "/"+this.getId();
							//	get a url corresponding to mdvDesc minus the parameter part
							url = new DsUrl( fullUrl.substring( 0, fullUrl.indexOf("?") ) );
							url.setTunnelUrl( newTunnelUrl );
						}
					}
				}
		        DsServerMsg msg = null;	   
		        msg = comm.requestData(url, req, false);
		        reply = new ReadVolumeReplyMsg( msg );
				// A non-zero error code prints the reply to standard output before failing.
				if (reply.getError() != 0) {
		        	reply.print( System.out );
		            throw new Exception("Server reply had an error in MdvTemporalRetrieverServerImpl.retrieve(): DataReplyMsg error number: " + reply.getError());
		        }
	
		        mdvFile = reply.getDataMultipart();
		        if (mdvFile == null) {
		            throw new Exception("Server reply returned null mdv file in MdvTemporalRetrieverServerImpl.retrieve().");
		        }
			} catch (Throwable t) {
				// Use our utility class to set the server reply error status
				MdvStatusUtil.setServerReplyErrorStatus( getJAMId(), getStatus(), url.toString() );
				throw new RetrieverException( "Error in MdvTemporalRetrieverServerImpl.retrieve(): " + t.getMessage(), t, mdvDesc, constraints );
			} finally {
				if(null != input_stream){
					try {
						input_stream.close();
					} catch (IOException ioe) {
						_log.log( RapLogLevel.METHOD_BOUNDARY, "Failed to close inStream: " + ioe + "");
					}
				}
			}
			
			// The retrieve was successful; adjust the data desc times to those of the retrieved data
	        MdvTemporalDataDesc descToUse = mdvDesc;
	        MasterHdr masterHdr = mdvFile.getMasterHdr();
	        
	        // tell the DataLayer that uses this retriever, if present, whether the data is 2D
	        for(Iterator itr = _listeners.iterator(); itr.hasNext();) {
	        	Object listener = itr.next();
	        	if (listener instanceof DataLayer && ((DataLayer)listener).getRetriever() == this) {
	        		((DataLayer)listener).setIs2D(mdvFile.getField(0).getFieldHeader().getDataDimension() == 2);
	        		break;
	        	}
	        }
	        
	        Date datasGenTime = masterHdr.getTimeGen();
	        Date datasValidTime = masterHdr.getTimeCentroid();
	        // If there is not a datadesc forecast gentime reset both the gen and valid time
	        if (mdvDesc.getFcstGenTime() == null) {
	            _log.log(RapLogLevel.METHOD_DETAIL, "Resetting gen and valid times in TemporalRetrieverServerImpl.retrieve: GenTime = " + datasGenTime + " ValidTime = " + datasValidTime);
	            descToUse = (MdvTemporalDataDesc) mdvDesc.clone();
	            if(masterHdr.getDataCollectionType() == Mdv.DATA_FORECAST)  {
	                descToUse.setFcstGenTime(datasGenTime);
	            }
	            descToUse.setValidTime(datasValidTime);
	        } else {
	            // If the actual time doesn't match what was asked for
	            // then change the MdvTemporalDataDesc.
	            if(!datasGenTime.equals(mdvDesc.getFcstGenTime()) ||
	                    !datasValidTime.equals(mdvDesc.getValidTimeCentroid())){
	                _log.log(RapLogLevel.METHOD_DETAIL, "TemporalRetrieverServerImpl.retrieve: actualFcstTime = " + datasValidTime);
	                descToUse = (MdvTemporalDataDesc) mdvDesc.clone();
	                descToUse.setTimeRange(new JadeTimeRange(datasValidTime, datasValidTime));
	                if(masterHdr.getDataCollectionType() == Mdv.DATA_FORECAST) {
	                    descToUse.setFcstGenTime(datasGenTime);
	                }
	            }
	        }
	        
	        // The altitude value is passed as the plane index, truncated toward zero. For example,
	        // 35000 ft becomes 350.0 above and then plane index 350.
	        MdvVO valueObj = makeValueObject( descToUse, (int) mdvAltitude, reply,  mdvFile );
			
	        MdvStatusUtil.setValidAtStatus ( getJAMId(), getStatus(), descToUse, valueObj );

			// Set the altitude status
			float[] voAltArray = (float[])valueObj.getValues( MdvVO.ALTITUDE_AXIS_NAME);
			if( voAltArray != null && voAltArray.length > 0) {
				//altitude of the data found, not necessarily the requested altitude
				double displayAltitude = voAltArray[0];
				Unit displayAltUnit;
				//Use the vlevelType of the retrieved field if it has one
				if( valueObj.getFieldHeader().getVlevelType() > 1 ) {
					displayAltUnit = MdvUnit.getVertUnit( valueObj.getFieldHeader().getVlevelType());
				} else {
					// otherwise use the requested vertical level type
				displayAltUnit = MdvUnit.getVertUnit( vlevelType );
				}
				MdvStatusUtil.setAltitudeStatus( valueObj, getStatus(), displayAltitude, displayAltUnit );
			}
			return valueObj;
    }

	private void addReadFieldFileHeadersPart(boolean readFieldFileHeaders, ReadVolumeRequestMsg req) {
		if (readFieldFileHeaders) req.addReadFieldFileHeadersPart();
	}

	private void addFieldNamePart(MdvTemporalDataDesc mdvDesc, ReadVolumeRequestMsg req) {
		String mdvFieldNames[] = mdvDesc.getMdvFieldNames();
		// One field-name part per name, in array order. An empty array adds none.
		for (String fieldName: mdvFieldNames) {
			req.addReadFieldNamePart(fieldName);
		}
	}

	private void addLatestModTimePart(Map constraints, ReadVolumeRequestMsg req) {
		// The constraint key is this literal string. When it is absent, no latest-valid-mod-time
		// part is added.
		Date latestModTime = (Date) constraints.get("LATEST_MODIFICATION_TIME_CONSTRAINT_NAME");
		if (latestModTime != null) {
			req.addPart(new ReadLatestValidModTimePart(latestModTime));
		}
	}

	private void addSpatialParts(Map constraints, ReadVolumeRequestMsg req) {
		boolean clipDataToZoom = false;
		Boolean clipDataToZoomConstr = (Boolean)constraints.get("CLIP_DATA_TO_ZOOM");
		if(clipDataToZoomConstr != null){
			clipDataToZoom = clipDataToZoomConstr.booleanValue();
		}
		OrientedLonLatArea poly = (OrientedLonLatArea)constraints.get("BOUNDING_BOX");
		// Clipping happens only when CLIP_DATA_TO_ZOOM is true and a bounding box is present;
		// otherwise the full horizontal extent is asked for.
		if( clipDataToZoom ){
			if( poly != null ){
				Rectangle2D.Double bnds = poly.getBounds();   
				// The limits are sent as y min, x min, y max, x max. For example, bounds x=-105,
				// y=39, width 2, height 1 give 39, -105, 40, -103.
				req.addReadHorizLimitsPart((float) bnds.getY(), (float) bnds.getX(), (float)(bnds.getY()+bnds.getHeight()), (float)(bnds.getX()+bnds.getWidth()) );
			}
		}
		Dimension decimateDim = (Dimension) constraints.get("DECIMATION_DIMENSION");
		if( null != decimateDim ){
			// Decimation width and height are truncated to whole numbers.
			req.addDecimatePart( (new Double( decimateDim.getWidth() )).intValue(), (new Double( decimateDim.getHeight() )).intValue() );
		}
	}

	protected ReadVolumeRequestMsg createRequest(MdvTemporalDataDesc mdvDesc,
			Map constraints) throws RetrieverException {
		// A forecast desc must also give a lead time, or no request is built. Forecast requests
		// use the forecast-time margin, the gen time and the lead seconds. All others use the
		// gen-time margin and the centroid of the time range with lead 0.
		if (mdvDesc.getFcstGenTime() != null) {                                                      
	        Integer fcstLeadSecs = mdvDesc.getFcstLeadSecs();
	        if (fcstLeadSecs == null) {     
				throw new RetrieverException("Error in MdvTemporalRetrieverServerImpl.retrieve().  mdvDesc is  a forecast, but returned null from getFcstLeadSecs().", mdvDesc, constraints );  
	        }
	        int leadSecs = fcstLeadSecs.intValue();
	        _log.log(RapLogLevel.METHOD_DETAIL, "Getting mdv forecast data from model with gen time: " + mdvDesc.getFcstGenTime() + " lead time (seconds): " + leadSecs);
			return new ReadVolumeRequestMsg( mdvDesc.getURL().toString(), FileSearchPart.READ_SPECIFIED_FORECAST_MODE, _mdvFcsttimeClosestMargin, mdvDesc.getFcstGenTime(), leadSecs);                                                   
		} else {
			return new ReadVolumeRequestMsg( mdvDesc.getURL().toString(), FileSearchPart.READ_CLOSEST_MODE, _mdvGentimeClosestMargin, mdvDesc.getTimeRange().getTimeCentroid(), 0);                                                       
		}
	}

	/**
	 * Returns true only when ALTITUDE is a Double, ALTITUDE_UNITS is a Unit whose type is in the
	 * altitude category, and BOUNDING_BOX is either absent or an OrientedLonLatArea. Each failing
	 * case logs a warning and falls through to false.
	 */
	protected boolean validateConstraints(Map constraints) {
		boolean validateConstraintsOK = false;
        Object altParam = constraints.get("ALTITUDE");
        if (altParam == null || !(altParam instanceof Double)) {
            _log.log( RapLogLevel.DVLPR_WARNING,  "Invalid parameter "+"ALTITUDE"+" in the constraints given to MdvTemporalRetrieverServerImpl.retrieve().  altitude = " + altParam);
        } else {
	        // check altitude units here too
	        Object appAltUnitsParam = constraints.get("ALTITUDE_UNITS");
	        if (appAltUnitsParam == null || !(appAltUnitsParam instanceof Unit)) {  
	            _log.log( RapLogLevel.DVLPR_WARNING,  "Invalid parameter "+"ALTITUDE_UNITS"+" in the constraints given to MdvTemporalRetrieverServerImpl.retrieve().  altitudeUnits = " + appAltUnitsParam );
	        } else {
		        Unit appAltUnits = (Unit) appAltUnitsParam;
		        List<UnitType> altTypes = Arrays.asList( UnitCategory.ALTITUDE.getTypes() ) ;
		        if ( ! altTypes.contains( appAltUnits.getUnitType() )  ){
		        	_log.log( RapLogLevel.DVLPR_WARNING, "Invalid parameter "+"ALTITUDE_UNITS"+" in the constraints given to MdvTemporalRetrieverServerImpl.retrieve().  UnitType = " + appAltUnits.getUnitType() + " is not an altitude UnitType");
		        } else {
		        	//the above param is acceptable
		            Object bboxParam = constraints.get("BOUNDING_BOX");
		            if (bboxParam == null) {
		            	return true;
		            } else if (!(bboxParam instanceof OrientedLonLatArea)) {
                        _log.log( RapLogLevel.DVLPR_WARNING, "Invalid parameter "+"BOUNDING_BOX"+" in the constraints given to MdvTemporalRetrieverServerImpl.retrieve().  The bboxParam must"+
		                	" be an instanceof "+"OrientedLonLatArea"+" but is an instance of "+bboxParam.getClass().getName()+" instead." ); 	            
		            }  else {
		            	//BBOX is OK now
		            	return true;
		            }
	            }
	        }
	    }	       
		return validateConstraintsOK;
	}
}
