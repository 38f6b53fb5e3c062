/*
 * Fetches a vertical cross-section from an MDV data server and wraps the reply in a value object.
 * retrieve checks the constraint map for an XSECT_PATH and an ALTITUDE_UNITS entry, and
 * createRequest turns the path waypoints and the data description's times into a
 * ReadVsectRequestMsg. Encoding, vertical-level type, field name, optional interpolation-disable
 * and sample-count parts are then appended, and the message is sent through MdvCommunicator.
 * Encoding, compression and the interpolation flag are instance state, read from and written back
 * to XML attributes. Time-search margins come from the parent retriever when it is mode-based, and
 * from fixed defaults otherwise.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.model.xsect.XSectRetriever;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.MdvVsect;
import edu.lorvalix.rap.mdv.core.VsectWayPt;
import edu.lorvalix.rap.mdv.exts.msg.FileSearchPart;
import edu.lorvalix.rap.mdv.exts.msg.MdvCommunicator;
import edu.lorvalix.rap.mdv.exts.msg.ReadEncodingPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVsectReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.ReadVsectRequestMsg;
import edu.lorvalix.rap.mdv.exts.msg.ReplyMsg;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AffineConversion;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * @jade.data_retriever type="server" displayName="MDV1 Cross-Section"
 * paramClassMapKey="MdvXSectRetrieverServerParamClasses" paramsClass="edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalRetrieverServerParams"
 * 
 * Data Retriever class for retrieving X-SECT data from an MDVP dataserver and
 * creating MdvVO objects to hold them.
 */
public class MdvXSectRetrieverServerImpl extends RetrieverImpl implements
        MdvRetriever, XSectRetriever {
    private static final Logger _log = Logger.getLogger(MdvXSectRetrieverServerImpl.class.getName());

    /**
     * XML attribute name that resolveXMLObjectRefs reads and toXML always writes for the
     * interpolation flag.
     */
    public static final String DISABLE_VSECT_INTERP_ATTR = "disableVsectInterp";
    public static final String SERVERURL_XML_ATTRIBUTE = "serverUrl";
    public static final String TUNNELURL_XML_ATTRIBUTE = "tunnelUrl";

    /**
     * Search margins in seconds (3600 = one hour), used only when the parent retriever is not an
     * MdvModeBasedTemporalRetrieverServerImpl.
     */
    private static final int DEFAULT_MDV_GENTIME_CLOSEST_MARGIN = 3600; // 1 hr
    private static final int DEFAULT_MDV_FCSTTIME_CLOSEST_MARGIN = 3600; 

    /**
     * Both values start at the inherited defaults; toXML writes an attribute for either one only
     * when it differs from its default.
     */
    private int _mdvEncodingType = DEFAULT_ENCODING_TYPE;
    private int _mdvCompressionType = DEFAULT_COMPRESSION_TYPE;
    /**
     * Defaults to true, so every request carries the disable-interpolation part unless XML or the
     * setter turns it off.
     */
    private boolean _disableVsectIterp = true;
    
    /**
     * Set only through setParentRetriever; it is read only by the two margin getters, which fall
     * back to defaults when it is null.
     */
    private MdvTemporalRetrieverServerImpl _parentRetriever;

    public void setParentRetriever(Retriever parentRetriever) {
        // Rejects null and any other Retriever type; the ternary keeps the message from calling
        // getClass() on null.
        if (parentRetriever == null || 
            !(parentRetriever instanceof MdvTemporalRetrieverServerImpl)) {
            throw new IllegalArgumentException(
                    "Cannot create with null retriever, or " +
                    (parentRetriever == null ? "null" : parentRetriever.getClass().getName()) + 
                    " when expecting a  MdvTemporalRetrieverServerImpl" + 
                    " in MdvXSectRetrieverServerImpl( Retriever r )");
        }
        _parentRetriever = (MdvTemporalRetrieverServerImpl)parentRetriever;

        // Reuses the parent's post-processor, so value objects built by makeValueObject are
        // post-processed the same way as the parent's.
        setVOPostProcessor(parentRetriever.getVOPostProcessor());
    }

    /*
     * Does nothing but gather the information together for subclasses.
     */
    protected void addReadEncodingPart(ReadVsectRequestMsg req) {
        // Encoding and compression come from the getters, so subclasses can change them by
        // overriding getEncodingType or getCompressionType.
        req.addReadEncodingPart(getEncodingType(), getCompressionType(),
                ReadEncodingPart.SCALING_ROUNDED, 0F, 0F);
    }

    protected void addReadVlevelTypePart(ReadVsectRequestMsg req,
            Map constraints) {

        // Precondition: validateConstraints must already have confirmed this is a non-null Unit,
        // or the next line throws NullPointerException.
        Unit altitudeUnits = (Unit) constraints.get("ALTITUDE_UNITS");

        /*
         * Here is where we figure out how to pass the units from what we
         * requested out to the Mdv server.
         */
        int mdvVlevelType = Mdv.VERT_TYPE_UNKNOWN;
        // Only the first type of the DISTANCE category counts as distance; any other unit type
        // goes to the unitless or pressure branches.
        if (altitudeUnits.getUnitType().equals(
                UnitCategory.DISTANCE.getTypes()[0])) {
            // Distance units: the vlevel type depends on the unit conversion.
            mdvVlevelType = getMdvVlevelType(altitudeUnits);
        } else {
            // Could be a unitless coordinate, some mdvp vlevel types
            // do not have distance units.
            if (altitudeUnits.getAtomicUnits().length == 1
                    && altitudeUnits.getAtomicUnits()[0]
                            .equals(AtomicUnit.UNITLESS)) {

                // Symbols match case-insensitively, so "ETA" and "eta" both give VERT_TYPE_ETA.
                if (altitudeUnits.getSymbol().equalsIgnoreCase("eta")) {
                    mdvVlevelType = Mdv.VERT_TYPE_ETA;
                } else if (altitudeUnits.getSymbol().equalsIgnoreCase(
                        "sigmap")) {
                    mdvVlevelType = Mdv.VERT_TYPE_SIGMA_P;
                } else if (altitudeUnits.getSymbol().equalsIgnoreCase(
                        "sigmaz")) {
                    mdvVlevelType = Mdv.VERT_TYPE_SIGMA_Z;
                } else {
                    // An unknown unitless symbol only logs a warning; the request still goes out
                    // with VERT_TYPE_UNKNOWN.
                    _log.warning("Unrecognized unitless vertical unit in "
                                    + this.getClass().getName() + ":"
                                    + altitudeUnits);
                }
            } else {
                // Any unit that is neither distance nor a single unitless atom is sent as
                // pressure.
                mdvVlevelType = Mdv.VERT_TYPE_PRESSURE;
            }
        }
        req.addReadVlevelTypePart(mdvVlevelType);
    }

    public Object copy(CopySettings settings) throws Exception {
        MdvXSectRetrieverServerImpl copy = null;
        try {
            // Copying is left to the superclass; any failure is rethrown with this class named in
            // the message and the cause kept.
            copy = (MdvXSectRetrieverServerImpl) super.copy(settings);
        } catch (Exception ex) {
            throw new Exception("MdvXSectRetrieverServerImpl: copy (CopySettings) "
                        + "could not make a copy and received an unexpected "
                        + "exception.", ex);
        }
        
        /*
         * Any instance variables that should be copied need to happen here.
         */
        
        return copy;
    }

    protected int getCompressionType() {
        return (_mdvCompressionType);
    }

    protected int getEncodingType() {
        return (_mdvEncodingType);
    }

    public void resolveXMLObjectRefs(Element element, Map bucket ) 
       throws Exception {
       super.resolveXMLObjectRefs(element, bucket);
 
       // get the mdv encoding type
       String encodingTypeStr = element.getAttributeValue( "encodingType" );
       // A missing attribute keeps the current value; a label not found in ENC_TYPE_LABELS also
       // leaves it unchanged, because the loop only assigns on a match.
       if( encodingTypeStr != null ) {
          // ENC_TYPE_LABELS and ENC_TYPES are parallel arrays: the label at index i maps to the
          // type at index i.
          for( int i = 0; i < ENC_TYPE_LABELS.length; i++ ) {
             if( ENC_TYPE_LABELS[i].equals( encodingTypeStr ) ) {
                _mdvEncodingType = ENC_TYPES[i]; 
                break;
             }
          }
       }
       
       // get the mdv compression type
       String compressionTypeStr = element.getAttributeValue("compressionType");
       if( compressionTypeStr != null ) {
          // Same parallel-array lookup as for encoding, using COMPR_TYPE_LABELS and COMPR_TYPES.
          for( int i = 0; i < COMPR_TYPE_LABELS.length; i++ ) {
             if( COMPR_TYPE_LABELS[i].equals( compressionTypeStr ) ) {
                _mdvCompressionType = COMPR_TYPES[i]; 
                break;
             }
          }
       }
       
       // Runs after both lookups, so it checks the final encoding and compression pair together
       // with the raw attribute strings.
       MdvTemporalRetrieverServerImpl.validateCompressionType(_mdvEncodingType, 
             _mdvCompressionType, encodingTypeStr, compressionTypeStr, getId());

       // get the disable vsect interp flag
       Attribute disableAttr = element.getAttribute( DISABLE_VSECT_INTERP_ATTR );
       if( disableAttr != null ) {
          // JDOM's getBooleanValue throws DataConversionException for text it cannot read as a
          // boolean, and that exception leaves this method.
          boolean temp = disableAttr.getBooleanValue();
          setDisableVsectInterp( temp );
       }
    }

    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        // A null from the superclass means there is no element to extend, so no attributes are
        // added.
        if (null == element) {
            return (null);
        }
        
        // set the MDV encoding type
        if (_mdvEncodingType != DEFAULT_ENCODING_TYPE) {
           // Reverse lookup from type to label; a type that is not in ENC_TYPES writes no
           // attribute.
           for( int i = 0; i < ENC_TYPES.length; i++ ) {
              if( ENC_TYPES[i] == _mdvEncodingType ) {
                 element.setAttribute( "encodingType", ENC_TYPE_LABELS[i] );
                 break;
              }
           }
        }
        
        // Set the MDV compression type   
        if( _mdvCompressionType != DEFAULT_COMPRESSION_TYPE ) {
           for( int i = 0; i < COMPR_TYPES.length; i++ ) {
              if( COMPR_TYPES[i] == _mdvCompressionType ) {
                 element.setAttribute( "compressionType", COMPR_TYPE_LABELS[i] );
                 break;
              }
           }
        }
        
        // write out the disable vsect interp flag
       element.setAttribute( DISABLE_VSECT_INTERP_ATTR, 
                Boolean.toString( getDisableVsectInterp() ));
        
        return element;
    }

    /**
     * Factory hook; subclasses can override it to return another value object built from the same
     * reply and vsect.
     */
    protected ValueObject makeValueObject(MdvDataDesc desc, ReplyMsg reply,
            MdvVsect vsect) {
        return (new MdvXSectVO(desc, reply, vsect, getVOPostProcessor()));
    }

    public ValueObject retrieve(DataDesc desc, Map constraints) 
      throws RetrieverException {
        // Clearing first keeps status from an earlier retrieval from carrying over into this one.
        getStatus().clear();
        // The instanceof test rejects any description that is not an MdvTemporalDataDesc,
        // including null, with a RetrieverException.
        if (desc == null || !(desc instanceof MdvTemporalDataDesc)) {
            throw new RetrieverException("DataDesc parameter in "
                            + "MdvXSectRetrieverServerImpl.retrieve() is either null"
                            + " or not a MdvTemporalDataDesc.  Cannot retrieve "
                            + " data. ", desc, constraints);
        }

        // Invalid constraints return null instead of throwing; the reason is only logged inside
        // the validators.
        if ( ! validateConstraints(constraints) ) {
          return null;
        }

        MdvTemporalDataDesc mdvDesc = (MdvTemporalDataDesc) desc;

        /*
         * The constraints are validated in validateConstraints() above.
         */
        XSectPath xsectPath = (XSectPath) constraints.get("XSECT_PATH");
        // The request has to exist before the encoding, vlevel type, field, interpolation and
        // sample parts are appended to it.
        ReadVsectRequestMsg req = createRequest(mdvDesc, constraints);
        addReadEncodingPart(req);
        addReadVlevelTypePart(req, constraints);
        String[] mdvFieldNames = mdvDesc
                .getMdvFieldNames();
        
        // XSECT requests should always include field names.
        for (String fieldName: mdvFieldNames) {
            // Empty names are skipped, so a description listing "" adds no field part for that
            // entry.
            if ( !fieldName.equals("") ) {
                req.addReadFieldNamePart( fieldName );
            }
        }
        
        if (getDisableVsectInterp()) {
        	req.addVsectDisableInterpPart();
        }
        
        // Tells the server how many samples to take along the path, as reported by the XSectPath.
        req.addVsectNSamplesPart(xsectPath.getNumSamplePoints());
        
        CSerializableInputStream input_stream = null;
        ReadVsectReplyMsg reply = null;
        Mdv mdvFile = null;
        MdvVsect vsect = null;
        try {
            MdvCommunicator communicator = new MdvCommunicator();
            // The raw reply is wrapped in ReadVsectReplyMsg below before its error code and vsect
            // are read.
            DsServerMsg replyMsg = communicator.sendMessage(req, mdvDesc.getURL(), 
                                                            30000, true);
            reply = new ReadVsectReplyMsg(replyMsg);
            // A nonzero error code is printed to standard output, then thrown; the catch below
            // turns it into a RetrieverException.
            if (reply.getError() != 0) {
                reply.print(System.out);
                throw new Exception(
                        "Server reply had an error in MdvXSectRetrieverServerImpl.retrieve(): "
                                + "DataReplyMsg error number: "
                                + reply.getError());
            }
            
            vsect = reply.getVsect();
            // A successful reply that has no vsect is treated as an error in the same way.
            if (vsect == null) {
                throw new Exception(
                        "Server reply returned null mdv vsect in "
                                + "MdvXSectRetrieverServerImpl.retrieve().");
            }

        } catch (Throwable t) {
            t.printStackTrace();
            LoggerUtils.logStackTrace(_log, t);

            throw new RetrieverException(
                    "Error in MdvTemporalRetrieverServerImpl.retrieve().", t,
                    mdvDesc, constraints);
        } finally {
            if (null != input_stream) {
                try {
                    input_stream.close();
                } catch (IOException ioe) {
                    // Failed to close the input stream. Log it.
                  _log.log(RapLogLevel.METHOD_BOUNDARY, "Failed to close inStream: "
                          + ioe);
                }
            }
        }

        // reply and vsect are both non-null here, because every failure path above throws.
        ValueObject valueObj = makeValueObject(mdvDesc, reply, vsect);

        MdvVO mdvVO = null;
        // If a subclass factory returns something other than an MdvVO, the valid-at status is set
        // with a null MdvVO.
        if (valueObj instanceof MdvVO) {
          mdvVO = (MdvVO) valueObj;
        }
        MdvStatusUtil.setValidAtStatus(getJAMId(), getStatus(),
                                       mdvDesc, mdvVO);
        return valueObj;
    }

    protected ReadVsectRequestMsg createRequest(MdvTemporalDataDesc mdvDesc, 
                                                Map constraints) 
      throws RetrieverException {
        
        // validateConstraints has already guaranteed that this is an XSectPath with at least one
        // waypoint.
        XSectPath xsectPath = (XSectPath) constraints.get("XSECT_PATH");
        
        Vector<VsectWayPt> wayPts = new Vector<VsectWayPt>();
        List latLons = xsectPath.getWayPoints();
        for (Object latLon: latLons ) {
            LonLatPoint pt = (LonLatPoint) latLon;
            // LonLatPoint coordinates are passed in longitude, latitude order to build each
            // VsectWayPt, keeping the path order.
            VsectWayPt wayPt = new VsectWayPt(pt.getLongitude(), pt.getLatitude());
            wayPts.add(wayPt);
        }

        ReadVsectRequestMsg req;
        // A non-null generation time marks forecast data, and that also requires a non-null lead
        // time.
        if ( mdvDesc.getFcstGenTime() != null ) {
            // dataDesc indicates we are dealing with forecast data,
            // so create a forecast request
            Integer fcstLeadSecs = mdvDesc.getFcstLeadSecs();
            
            // A forecast description without a lead time cannot form a specified-forecast request,
            // so it fails here instead of later.
            if ( fcstLeadSecs == null ) {
              throw new RetrieverException( "Error in MdvXSectRetrieverServerImpl.retrieve()."
                  + "  mdvDesc is  a forecast, but returned null from getFcstLeadSecs()." , 
                  mdvDesc, constraints );
            }
            
            int leadSecs = fcstLeadSecs.intValue();
            _log.log(RapLogLevel.METHOD_DETAIL,
                    "Getting mdv forecast data from model with " +
                    "gen time: " +  mdvDesc.getFcstGenTime() +
                    " lead time (seconds): " + leadSecs);
            // Specified-forecast mode asks for the run at the given generation time with the given
            // lead seconds, within the forecast margin.
            req = new ReadVsectRequestMsg( mdvDesc.getURL().toString(), 
                                           FileSearchPart.READ_SPECIFIED_FORECAST_MODE,
                                           getFcstTimeMargin(),
                                           mdvDesc.getFcstGenTime(), 
                                           leadSecs, wayPts );
        } 
        else {
            // data desc indicates non-forecast data, request the closest time
            req = new ReadVsectRequestMsg( mdvDesc.getURL().toString(), 
                                           FileSearchPart.READ_CLOSEST_MODE,
                                           getGenTimeMargin(),
                                           mdvDesc.getTimeRange().getTimeCentroid(),
                                           0,
                                           wayPts);
        }
        
        return req;
    }
    
    private int getFcstTimeMargin() {
        // For a mode-based parent, both margins return the same parent value; otherwise each
        // returns its own 3600-second default.
        if (_parentRetriever instanceof MdvModeBasedTemporalRetrieverServerImpl) {
            return ((MdvModeBasedTemporalRetrieverServerImpl)_parentRetriever).getMarginInSecs();
        }
        return DEFAULT_MDV_FCSTTIME_CLOSEST_MARGIN;
    }

    private int getGenTimeMargin() {
        if (_parentRetriever instanceof MdvModeBasedTemporalRetrieverServerImpl) {
            return ((MdvModeBasedTemporalRetrieverServerImpl)_parentRetriever).getMarginInSecs();
        }
        return DEFAULT_MDV_GENTIME_CLOSEST_MARGIN;
    }

    protected boolean validateConstraints(Map constraints) {
      // first check xsect path param
    		
      Object pathParam = constraints.get( "XSECT_PATH" );
      // The instanceof test also rejects null; a value of the wrong type fails the same way as a
      // missing one.
      if ( pathParam == null || ! (pathParam instanceof XSectPath) ) {
        // missing or invalid path object
        _log.log(RapLogLevel.DVLPR_WARNING, 
                        "Invalid parameter XSECT_PATH"
                        + " in the constraints given to "
                        + "MdvXSectRetrieverServerImpl.retrieve()."
                        + "  pathParam = " + pathParam);
        return false;
      }
      
      XSectPath path = (XSectPath) pathParam;
      List wayPoints = path.getWayPoints();
      // Only an empty path is rejected; a single waypoint passes.
      if ( wayPoints.size() == 0 ) {
        // empty cross section!!
        _log.log(RapLogLevel.DVLPR_WARNING, 
                "The XSectPath parameter given to the "
                + "MdvXSectRetrieverServerImpl has ZERO waypoints in it."
                + "  Therefore, invalid constraint.");
        return false;
      }
      
      // Unit checks run last, so a bad path is reported even when the units are also wrong.
      if ( ! validateAltUnitsConstraint( constraints ) ) {
        // altitutde units constraint failed
        return false;
      }
      
      // if made it this far, all is well
      return true;
    }

    protected boolean validateAltUnitsConstraint(Map constraints) {

      // first check to be sure it's present and non-null
      Object altUnitsParam = constraints.get("ALTITUDE_UNITS");
      // Rejects a missing or non-Unit entry before the cast below.
      if ( altUnitsParam == null || ! (altUnitsParam instanceof Unit) ) {
        // missing or invalid altitudeUnits objects
        _log.log(RapLogLevel.DVLPR_WARNING, 
                "Invalid parameter ALTITUDE_UNITS"
                + " in the constraints given to "
                + "MdvXSectRetrieverServerImpl.retrieve()."
                + "  altitudeUnits = " + altUnitsParam);
        return false;
      }

      // now check that units is of the correct type
      Unit altUnits = (Unit) altUnitsParam;
      // get list of all known altitude type units
      List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());
      // Accepts any altitude-category type; addReadVlevelTypePart later tells distance, unitless
      // and other units apart.
      if ( ! altTypes.contains(altUnits.getUnitType()) ) {
        _log.log(RapLogLevel.DVLPR_WARNING, 
            "Invalid parameter ALTITUDE_UNITS"
            + " in the constraints given to "
            + "MdvXSectRetrieverServerImpl.retrieve()."
            + "  UnitType = " + altUnits.getUnitType()
            + " is not an altitude UnitType");
        return false;
      }

      // if we made it this far, then all is well
      return true;
    }
    
    private int getMdvVlevelType(Unit altitudeUnits) {
        /*
         * The following  extracts the scaleFactor from an AffineUnitConversion from 
         * the requested altitudeUnit conversion. A scale below one selects
         * vlevel type 15, otherwise vlevel type 4 is used.
         */
        AffineConversion conversion = ((AffineConversion) altitudeUnits
                .getConversion());

        //  scaleFactor = scaleY = scaleX in AffineConversion transform.
        int vlevelType = (conversion.getTransform().getScaleX() < 1) ?
                Mdv.VERT_FLIGHT_LEVEL : Mdv.VERT_TYPE_Z;
        return vlevelType;
    }

    /**
     * Sets whether vertical-section interpolation is disabled in requests.
     *
     * @param disable true to disable interpolation, false otherwise.
     */
    public void setDisableVsectInterp(boolean disable) {
        // retrieve reads this through getDisableVsectInterp, so a change affects the next request
        // built.
        _disableVsectIterp = disable;
    }

    /**
     * Returns whether vertical-section interpolation is disabled in requests.
     *
     * @return true if interpolation is disabled
     */
    public boolean getDisableVsectInterp() {
        return (_disableVsectIterp);
    }

    public void setMdvEncodingType(int mdvEncodingType) {
        // Unlike the XML path, these setters do not call validateCompressionType, so an invalid
        // encoding and compression pair can be set here.
        _mdvEncodingType = mdvEncodingType;
    }
    
    public void setMdvCompressionType(int mdvCompressionType) {
        _mdvCompressionType = mdvCompressionType;
    }
}
