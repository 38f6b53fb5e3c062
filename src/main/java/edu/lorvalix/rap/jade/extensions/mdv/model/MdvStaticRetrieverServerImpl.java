package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.exts.msg.FileSearchPart;
import edu.lorvalix.rap.mdv.exts.msg.MdvCommunicator;
import edu.lorvalix.rap.mdv.exts.msg.ReadEncodingPart;
import edu.lorvalix.rap.mdv.exts.msg.ReadVolumeReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.ReadVolumeRequestMsg;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * MDV server retriever whose main intended use is static data.
 */
public class MdvStaticRetrieverServerImpl extends RetrieverImpl implements MdvRetriever
{
  /**
   * The XML attribute name for the server URL parameter.
   * This property does not have a default, but must be set.
   */
  public static final String SERVERURL_XML_ATTRIBUTE = "serverUrl";
  
  /**
   * The XML attribute name for the tunnel URL parameter.
   * If this attribute is not set then no tunneling will be attempted
   * as part of the request call.
   */
  public static final String TUNNELURL_XML_ATTRIBUTE = "tunnelUrl";
  
  /**
   * The XML attribute name for the read timeout parameter.
   * If neither this attribute nor the connect timeout attribute are set,
   * then MdvCommunicator's default timeout will be used.
   * If both are set then the settings will be used within the sendMessage() call. 
   * If only one is set then an exception will be thrown because they must be used as a pair.
   */
  public static final String READ_TIMEOUT_ATTRIBUTE = "readTimeoutMs";
  
  /**
   * The XML attribute name for the connect timeout parameter.
   * If neither this attribute nor the read timeout attribute are set,
   * then MdvCommunicator's default timeout will be used.
   * If both are set then the settings will be used within the sendMessage() call. 
   * If only one is set then an exception will be thrown because they must be used as a pair.
   */
  public static final String CONNECT_TIMEOUT_ATTRIBUTE = "connectTimeoutMs";
  
  /**
   *  Logger for this class.
   */
  private static final Logger _log = Logger.getLogger(MdvStaticRetrieverServerImpl.class.getName());
  
  /**
   * The server URL that should be contacted to retrieve data.
   */
  private String _serverUrlString = null;
   
  /**
   * The tunnel URL that should be contacted to retrieve data.
   */
  private String _tunnelUrlString = null;
  
  /**
   * Read timeout to use
   * in the message communicator when retrieving data.
   */
  private int _readTimeoutMs = 0;

  /**
   * Connect timeout to use
   * in the message communicator when retrieving data.
   */
  private int _connectTimeoutMs = 0;
  
  /**
   * Should this retriever use the _connectTimeoutMs?
   */
  private boolean _hasAConfiguredConnectTimeout = false;
  
  /**
   * Should this retriever use the _readTimeoutMs?
   */
  private boolean _hasAConfiguredReadTimeout = false;
  
  /**
   * Null constructor. 
   */
  public MdvStaticRetrieverServerImpl() 
  {
    // This leaves the server URL null until setServerUrl or resolveXMLObjectRefs sets it.
    super();
  }
  
  /**
   * Constructs a new object with the given server URL
   * @param serverUrl The url of the server to get data from this
   * object must not be null.
   */
  public MdvStaticRetrieverServerImpl( String serverUrl )
  {
    super();
    if( serverUrl == null )
      throw new NullPointerException( "Cannot create with null serverUrl, in MdvStaticRetrieverServerImpl()" );
    _serverUrlString = serverUrl;
  }
  
  /**
   * Constructs a new object with the given server URL and tunnel URL
   * @param serverUrl The url of the server to get data from this
   * object must not be null.
   * @param tunnelUrl The tunnel url to contact when retrieving data.
   * If null then no tunneling is done.
   */
  public MdvStaticRetrieverServerImpl( String serverUrl, String  tunnelUrl )
  {
    super();
    if( serverUrl == null )
      throw new NullPointerException( "Cannot create with null serverUrl in MdvStaticRetrieverServerImpl()" );
    _serverUrlString = serverUrl;
    _tunnelUrlString = tunnelUrl;
  }
  
  /**
   * Returns the url of the server to get data from.
   */
  public String getServerUrl()
  {
    return _serverUrlString;
  }
  
  /**
   * Returns the tunnel url, or null if no tunneling is done.
   */
  public String getTunnelUrl()
  {
    return _tunnelUrlString;
  }

  /** 
   * Reads the server url, tunnel url and timeouts from the xml.
   */
  @Override
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception 
  {
     super.resolveXMLObjectRefs(element, bucket);
    
     // get serverUrl from the xml.
     Attribute serverAttr = JadeXMLUtils.getReqdAttribute(element,SERVERURL_XML_ATTRIBUTE);
         
     // set the serverUrl to the string that came from  xml
     setServerUrl(serverAttr.getValue());
     
     // When the attribute is absent the tunnel URL keeps its current value; it is not reset to
     // null.
     Attribute tunnelAttr = element.getAttribute(TUNNELURL_XML_ATTRIBUTE);
     
     if( tunnelAttr != null )
     {
       setTunnelUrl(tunnelAttr.getValue());
     }

     
     
     // If neither attribute is present, the timeout values and flags keep whatever they held
     // before.
     String readTimeoutStr = element.getAttributeValue(READ_TIMEOUT_ATTRIBUTE);
     String connectTimeoutStr = element.getAttributeValue(CONNECT_TIMEOUT_ATTRIBUTE);
     
     
     if( readTimeoutStr != null )
     {
       try
       {
         // Integer.parseInt rejects non-digits and values beyond int range, such as 3000000000;
         // negative and zero values are accepted unchanged.
         int readTimeoutMs = Integer.parseInt( readTimeoutStr );
         // The value and its flag are stored before the pairing check below, so a missing connect
         // timeout throws with the read timeout already configured.
         this.setReadTimeout( readTimeoutMs );
         if( connectTimeoutStr == null )
         {
           throw new InvalidXMLException( "The read timeout attribute was set, which "
               + "requires that the connect timeout attribute is also set: "
               + this.getId() );
         }
       }
       catch( InvalidXMLException ixx )
       {
         // Rethrown as is, so the Throwable catch below does not rewrap the pairing error as a
         // parse error.
         throw ixx;
       }
       catch( Throwable t )
       {
         throw new InvalidXMLException( "Read timeout value must be an integer "
             + "number of milliseconds.  Value set was: "+ readTimeoutStr + " " 
             + this.getId(), t );
       }  
     }
     
     if( connectTimeoutStr != null )
     {
       try
       {
         int connectTimeoutMs = Integer.parseInt( connectTimeoutStr );
         // Same order as the read timeout: stored first, then checked against its partner.
         this.setConnectTimeout( connectTimeoutMs );
         if( readTimeoutStr == null )
         {
           throw new InvalidXMLException( "The connect timeout attribute was set, which "
               + "requires that the read timeout attribute is also set: "
               + this.getId() );
         }
       }
       catch( InvalidXMLException ixx )
       {
         throw ixx;
       }
       catch( Throwable t )
       {
         throw new InvalidXMLException( "Connect timeout value must be an integer "
             + "number of milliseconds.  Value set was: "+ connectTimeoutStr + " " 
             + this.getId(), t );
       }  
     }
  }
  
  /**
   * toXML overridden to include the serverUrl when writing xml.
   */
  @Override
  public Element toXML(Map bucket)
  {
    Element element = super.toXML(bucket);
    
    // A null element from the superclass is passed through without the URL attributes added.
    if (null==element)
    {
      return null;
    }
    
    element.setAttribute(SERVERURL_XML_ATTRIBUTE,this.getServerUrl());
    
    if( null != this.getTunnelUrl() )
    {
      // This attribute is optional.
      element.setAttribute(TUNNELURL_XML_ATTRIBUTE,this.getTunnelUrl()); 
    }
    
    return element;
  }
  
  /**
   * The part of the reading process that constructs a value object.
   * This method is meant to be overriden in subclasses which may
   * instantiate different VO classes depending on input parameters.
   * For instance the base implementation intantiates an RGB or non-RGB VO 
   * based on the input mdv field types.
   * @param desc The MdvDataDesc that specifies what data is needed.
   * @param planeIndex
   * @param reply
   * @param mdvFile The mdv file that was read from the server.
   */
  protected MdvVO makeValueObject
  ( 
      MdvDataDesc desc, 
      int planeIndex, 
      ReadVolumeReplyMsg reply, 
      Mdv mdvFile
  )
  {
    // Use the encoding type to determine if this is an RGB image or a regular MDV field.
    // only use the first field.
    int encodingType = mdvFile.getField( 0 ).getFieldHeader().getEncodingType();
    
    // encoding type 7 is the RGBA encoding
    if( encodingType == Mdv.MDV_RGBA )
    {
      return new MdvRGBAVOImpl( desc, planeIndex, reply, mdvFile );
    }
    else
    {
      return new MdvVOImpl( desc, planeIndex, reply, mdvFile );
    }
  }
  
  /**
   * Retrieve data from the mdv server described in the given dataDesc
   * and constraints.
   * 
   * @param d Must be a MdvDataDesc.  Each field specified in this
   *   object will be retrieved from the server and built into one VO returned.
   * @param constraints Known constraints:
   *  ALTITUDE - Double value of the altitude at which data is desired.
   *  ALTITUDE_UNITS - The units of the ALTITUDE constraint. Must be an
   *    altitude unit.
   *  BOUNDING_BOX - Optional OrientedLonLatArea limiting the horizontal extent.
   *  DECIMATION_DIMENSION - Optional Dimension used to decimate the data.
   *  
   * Any null parameter passed in causes an exception.
   * 
   * @throws RetrieverException with the exception as a nested cause if anything went wrong.
   *    specifically:
   *    if the dataDesc is null;
   *    if the constraints are invalid;
   *    if the reply from the server has an error (e.g. no such file on disk);
   *    if the communication with the server fails for some reason.
   *    
   * @return - The valueObject that represents the data retrieved.
   */
  @Override
  public ValueObject retrieve( DataDesc d, Map constraints ) throws RetrieverException
  {
    // Cleared first, so a call that throws below leaves no status from an earlier retrieve.
    getStatus().clear();
    
    if( d == null || !(d instanceof MdvDataDesc) )
    {
      throw new RetrieverException( 
          "DataDesc parameter in MdvStaticRetrieverServerImpl.retrieve() is either null"
          + " or not a MdvDataDesc.  Cannot retrieve  data. ", d, constraints );
    }
    
    // This check is what makes the later casts of ALTITUDE, ALTITUDE_UNITS and BOUNDING_BOX
    // succeed. A failed check returns false rather than throwing.
    if( ! validateConstraints( constraints ))
    {
      throw new RetrieverException( 
          "Could not retrieve mdv data in MdvStaticRetrieverServerImpl.retrieve() due to invalid retriever constraints.", d, constraints );
    }
    
    MdvDataDesc mdvDesc = (MdvDataDesc)d;

    ReadVolumeRequestMsg req = null;
    
    // This is different from the instance timestamp of the data because
    // the mdv server returns the data that is closest to some other date
    // that we provide.
    Date now = JAMLocator.getJAMLocator().getJAM( this.getJAMId() ).getTimeManager().getDate();

    _log.log(RapLogLevel.METHOD_DETAIL, "Getting mdv data from model with current time: " + now);
    
    req = new ReadVolumeRequestMsg( this.getServerUrl(), FileSearchPart.READ_CLOSEST_MODE, 86400, now, 0);
    
    // Need to define what the server should read and what format to reply with.
    this.addReadEncodingPart( req );
        
    // optionally non-constraint parts
    OrientedLonLatArea area = (OrientedLonLatArea) constraints.get("BOUNDING_BOX");
    if (area != null)
    {
      // The request takes the y bounds before the x bounds: min y, min x, max y, max x. Each is
      // narrowed from double to float.
      Rectangle2D.Double bbox = area.getBounds();
      req.addReadHorizLimitsPart((float)bbox.getMinY(), 
                                 (float)bbox.getMinX(), 
                                 (float)bbox.getMaxY(), 
                                 (float)bbox.getMaxX());
    }
      
    Dimension decimateDim = (Dimension)constraints.get( "DECIMATION_DIMENSION" );

    if (null != decimateDim)
    {
      // Dimension holds ints, so the double round trip gives back the same width and height.
      req.addDecimatePart(new Double(decimateDim.getWidth()).intValue(),
                          new Double(decimateDim.getHeight()).intValue());
    }

    String[] mdvFieldNames = mdvDesc.getMdvFieldNames();
    // One part is added per field name, in the order the desc gives them. An empty array adds no
    // field parts.
    for (int i = 0; i < mdvFieldNames.length; i++)
    {
      String fieldName = mdvFieldNames[i];
      req.addReadFieldNamePart( fieldName );
    }
    
    // retrieve a single slice at the altitude specified by the
    // constraints.
    double mdvAltitude = ((Double)constraints.get("ALTITUDE")).doubleValue();
    
    Unit altUnit = (Unit)constraints.get("ALTITUDE_UNITS");
    
    UnitConverter mdvAltConverter = null;
    // Set up the unit converter; the server expects kilometers.
    try
    {
      // For example, 3000 in meters converts to 3.0. The converter is kept to turn the file's
      // altitude back into the caller's units after the read.
      mdvAltConverter = UnitConverter.createConverter(altUnit, Unit.KILOMETERS_UNIT);
      mdvAltitude = mdvAltConverter.convert(mdvAltitude);
    }
    catch( Exception exc )
    {
      // A failed conversion is wrapped, so callers only ever see a RetrieverException from this
      // step.
      exc.printStackTrace();
      throw new RetrieverException( "MdvStaticRetrieverServerImpl.retrieve could not convert altitude units.", exc, d, constraints );
    }
    
    req.addReadVlevelLimitsPart((float)mdvAltitude, (float)mdvAltitude);
    req.addReadVlevelTypePart(Mdv.VERT_TYPE_Z); // hard coded for now.
    
    req.addReadAsSingleBufferPart();

    CSerializableInputStream input_stream = null;
    
    ReadVolumeReplyMsg reply = null;
    
    Mdv mdvFile = null;
    
    try
    {
      // Communicate with the server on the given serverUrl connection (hostname:portnum)
      MdvCommunicator communicator = new MdvCommunicator();
      
      // Get the reply message from the server.
      DsServerMsg replyMsg = null;
      
      // Custom timeouts are used only when both flags are set. If a caller set just one through
      // its setter, the default-timeout call is made and that value is not used.
      if( hasAConfiguredReadTimeout() && hasAConfiguredConnectTimeout() )
      {
        replyMsg = communicator.sendMessage(req, this.getServerUrl(), this.getTunnelUrl(),
            this.getReadTimeout(), this.getConnectTimeout(), true);
      }
      else
      {
        replyMsg = communicator.sendMessage(req, this.getServerUrl(), this.getTunnelUrl(), 
            true);
      }
      
      // Parse the server reply message into the ReadVolumeReplyMsg containing volumes and other info.
      reply = new ReadVolumeReplyMsg( replyMsg );
      
      // So far so good in getting data from the server.
      // check if the server gave us an error message.
      if( reply.getError() != 0 )
      {
        // The reply is printed to standard output before the error is raised. The throw is caught
        // below and wrapped.
        reply.print(System.out);
        throw new Exception("Server reply had an error in MdvStaticRetrieverServerImpl.retrieve(): DataReplyMsg error number: " + reply.getError());
      }
      
      // Parse the ReadVolumeReplyMsg and thus make a (hopefully valid) mdv file
      mdvFile = reply.getDataMultipart();
      
      if( mdvFile == null )
      {
        throw new Exception("Server reply returned null mdv file in MdvStaticRetrieverServerImpl.retrieve().");
      }

    }// try communicating with server 
    catch( Throwable t )
    {
      // Every failure in the exchange reaches the caller as a RetrieverException carrying the
      // original message and cause, including the reply error and null file cases above.
      throw new RetrieverException( "Error in MdvStaticRetrieverServerImpl.retrieve(): " + t.getMessage(), t, mdvDesc, constraints );
    }
    finally
    {
      if ( null!= input_stream )
      {
        try
        {
          input_stream.close();
        }
        catch (IOException ioe)
        {
          _log.log(RapLogLevel.METHOD_BOUNDARY,"Failed to close inStream: " + ioe);
        }
      }
    }
    
    
    // build the valueObject
    // Subclasses may over ride the makeValueObject method for different data
    // to be output.
    MdvVO valueObj = this.makeValueObject( mdvDesc, (int)mdvAltitude, reply, mdvFile );

    // Construct the status information, starting with the standard label.
    this.getStatus().clear();
    // Status is cleared again so it holds only this call's messages: the static-data label first,
    // then the altitude if one is added.
    this.getStatus().addStatusMessage( new StatusMessage( ResourcePool.STATIC_DATA, "", "", StatusCode.OK ) );

    float[] voAltArray = (float[])valueObj.getValues(MdvVO.ALTITUDE_AXIS_NAME);
    
    // Only the first altitude axis value is shown. A null or empty axis adds no altitude message.
    if( voAltArray != null && voAltArray.length > 0 )
    {
      // Use the altitude determined from the MDV file instead of the request,
      // converted back to the requested units.
      double displayAltitude = mdvAltConverter.unconvert(voAltArray[0]);

      // mdvAltConverter is non-null here because a failed conversion threw earlier. For example,
      // an axis value of 3.0 shown in meters becomes 3000.
      MdvStatusUtil.setAltitudeStatus(valueObj, this.getStatus(), displayAltitude, altUnit);
    }

    return valueObj;
  }

  /**
   * This method is called before performing the mdv read on the given request.
   * Subclasses should override this method in order to read data in a different
   * format than the default setting.
   */
  protected void addReadEncodingPart( ReadVolumeRequestMsg req )
  {
    req.addReadEncodingPart( ReadEncodingPart.ENCODING_ASIS, ReadEncodingPart.COMPRESSION_ASIS,
                             ReadEncodingPart.SCALING_ROUNDED, 0.0F, 0.0F );
  }

  /**
   * Sets the url of the server to get data from.
   * @param url Must not be null.
   */
  public void setServerUrl( String url )
  {
    // Once set, the server URL can only be replaced by another non-null value.
    if( url == null )
      throw new NullPointerException( "Cannot set null url in MdvStaticRetrieverServerImpl.setServerUrl()." );
    _serverUrlString = url;
  }
  
  /**
   * Sets the tunnel url.
   * @param url The tunnel url, may be null.
   */
  public void setTunnelUrl( String url )
  {
    // OK to pass null as the url in here.
    _tunnelUrlString = url;
  }
  
  /**
   * Returns true if the UnitType of constraints altitudeUnits 
   * is an altitude UnitType.  The implementation checks against
   * the list of valid altitude units defined in UnitCategory.ALTITUDE.
   * Logs a warning if part of the constraints are invalid.
   * 
   * Altitude  constraint must be
   * a Double and altitudeUnits must be a Unit.
   * If the constraints contain a BOUNDING_BOX then it
   * must be an instance of the OrientedLonLatArea to be valid.
   * 
   * @param constraints
   * @return true if valid false otherwise.
   */
  protected boolean validateConstraints( Map constraints )
  {
    // Checks run in order and stop at the first failure. Each failure logs a warning and returns
    // false instead of throwing. A null map fails here with a NullPointerException.
    Object altParam = constraints.get("ALTITUDE");
    if( altParam == null || ! (altParam instanceof Double) )
    {
      _log.log( RapLogLevel.DVLPR_WARNING,
          "Invalid parameter ALTITUDE" 
          + " in the constraints given to MdvStaticRetrieverServerImpl.retrieve()."
          + "  altitude = " + altParam );
      return false;
    }
    
    // Check that altitude units exist and are what we expect.
    Object altUnitsParam = constraints.get("ALTITUDE_UNITS");
        
    if( altUnitsParam == null || !( altUnitsParam instanceof Unit) )
    {
      _log.log( RapLogLevel.DVLPR_WARNING,
          "Invalid parameter ALTITUDE_UNITS" 
          + " in the constraints given to MdvStaticRetrieverServerImpl.retrieve()."
          + "  altitudeUnits = " + altUnitsParam  );
      return false;
    }
    
    Unit altUnits = (Unit)altUnitsParam;
    
    // The unit's type must be one of the ALTITUDE category types. A Unit outside that category is
    // rejected even though it passed the instanceof check.
    List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes()); 
    
    if( !altTypes.contains( altUnits.getUnitType() ))
    {
      _log.log( RapLogLevel.DVLPR_WARNING,
          "Invalid parameter ALTITUDE_UNITS" 
          + " in the constraints given to MdvStaticRetrieverServerImpl.retrieve()."
          + "  UnitType = " + altUnits.getUnitType() + " is not an altitude UnitType" );
      return false;
    }
    
    Object orientedAreaParam = constraints.get("BOUNDING_BOX");
    
    // BOUNDING_BOX is optional, and its absence is valid.
    if( orientedAreaParam == null )
      return true;
    
    if( !(orientedAreaParam instanceof OrientedLonLatArea ))
    {
      _log.log( RapLogLevel.DVLPR_WARNING,
          "Invalid parameter BOUNDING_BOX" 
          + " in the constraints given to MdvStaticRetrieverServerImpl.retrieve()."
          + "  The orientedAreaParam must be an instanceof "
          + "OrientedLonLatArea" 
          + " but is an instance of "
          + orientedAreaParam.getClass().getName() + " instead." );
      return false;
    }
    
    return true;
  }

  /**
   * Specifies the number of milliseconds for the read timeout
   * to be used when the MdvCommunicator communicates with
   * the server.  This method internally sets the flag to indicate
   * that a read timeout is configured.
   * 
   * @param readTimeoutMs The read timeout time in milliseonds.
   */
  public void setReadTimeout( int readTimeoutMs )
  {
    // There is no range check. Any int, including zero or a negative value, is passed to the
    // communicator once both timeouts are set.
    this._readTimeoutMs = readTimeoutMs;
    this._hasAConfiguredReadTimeout = true;
  }
  
  /**
   * Specifies the number of milliseconds for the connect timeout
   * to be used when the MdvCommunicator communicates with
   * the server.  This method internally sets the flag to indicate
   * that a connect timeout is configured.
   * 
   * @param connectTimeoutMs The connect timeout time in milliseonds.
   */
  public void setConnectTimeout( int connectTimeoutMs )
  {
    this._connectTimeoutMs = connectTimeoutMs;
    this._hasAConfiguredConnectTimeout = true;
  }
  
  /**
   * Sets the internal flag to indicate that the 
   * default timeouts specified in the MdvCommunicator
   * communication should be used.
   */
  public void useDefaultTimeouts()
  {
    // Only the flags are cleared. The stored millisecond values stay and are still returned by the
    // getters.
    this._hasAConfiguredReadTimeout = false;
    this._hasAConfiguredConnectTimeout = false;
  }

  /**
   * Returns the read timeout value currently configured in this retriever.
   * @return The read timeout in milliseconds.
   */
  public int getReadTimeout()
  {
    return this._readTimeoutMs;
  }

  /**
   * Returns the connect timeout value currently configured in this retriever.
   * @return The connect timeout in milliseconds.
   */
  public int getConnectTimeout()
  {
    return this._connectTimeoutMs;
  }

  /**
   * Returns true if this retriever has a read timeout configured.
   */
  public boolean hasAConfiguredReadTimeout() 
  {
    return this._hasAConfiguredReadTimeout;
  }

  /**
   * Returns true if this retriever has a connect timeout configured.
   */
  public boolean hasAConfiguredConnectTimeout() 
  {
    return this._hasAConfiguredConnectTimeout;
  }
  
} // end of class
