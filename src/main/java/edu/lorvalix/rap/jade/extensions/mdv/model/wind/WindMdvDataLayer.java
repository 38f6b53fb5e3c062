package edu.lorvalix.rap.jade.extensions.mdv.model.wind;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.wind.WindDataLayer;
import edu.lorvalix.rap.jade.model.wind.WindRetriever;
import edu.lorvalix.rap.jade.model.wind.WindVO;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A model implementation of the WindDataLayer class for data
 * obtained from MDV formatted data files.
 */
public class WindMdvDataLayer extends WindDataLayer implements Copyable{

  private static final Logger _log = Logger.getLogger(WindMdvDataLayer.class.getName());
  
  public static final double DEFAULT_ALTITUDE = 1000.0;
  public static final String DEFAULT_DISPLAY_NAME = "Wind Mdv";
  
  /**
   * Defaults to 1000 meters; the value and its units are always replaced together by setAltitude.
   */
  private double _altitude = DEFAULT_ALTITUDE;
  private Unit _altitudeUnits = new Unit( AtomicUnit.METER );
  
  public WindMdvDataLayer() {
    super();
    setDisplayName( DEFAULT_DISPLAY_NAME );
  }
  
  public WindMdvDataLayer(DataDescFinder finder, WindRetriever retriever)
  throws RetrieverException, NullPointerException, InvalidFinderException, InvalidRetrieverException  {
    super(finder, retriever);
  }
  
  /**
   * Copy constructor
   */
  protected WindMdvDataLayer(WindMdvDataLayer l, CopySettings settings) throws Exception{
    super(l, settings);
    // setAltitude checks the units again and revalidates the value object. If the source's units
    // are not an altitude type, the copy keeps the default altitude and units. The Unit instance
    // is passed on, not duplicated.
    setAltitude(l.getAltitude(), l._altitudeUnits); 
  }
  
  /**
   * Make a copy of this object.
   */
  public Object copy(CopySettings settings) throws edu.lorvalix.rap.jade.appcore.TransferException{
    WindMdvDataLayer copy = null;
    try{
      copy = new WindMdvDataLayer(this, settings);
      // A new JAM id is set up only when the setting is present and true; a null settings object
      // copies without one.
      if(null != settings && settings.isValueTrue("key_GenerateJamId")){
        edu.lorvalix.rap.jade.appcore.JadeXMLUtils.initInBucket(copy, getJAMId());
      }
      return copy;
    }
    catch(Exception e){
      // Any failure, including one from the superclass copy, is reported as a TransferException
      // carrying the cause's text.
      throw new edu.lorvalix.rap.jade.appcore.TransferException("WindMdvDataLayer " + getId() + " could not be copied: " + e);
    }
  }
  /**
   * @return altitude used to constrain the retrieval.
   */
  public double getAltitude() {
    return _altitude;
  }
  
  /**
   * @return units of the altitude used to constrain the retrieval.
   */
  public Unit getAltitudeUnits() {
    return _altitudeUnits;
  }
  
  /**
   * These key names must match the keys WindMdvTemporalRetrieverServerImpl.validateConstraints
   * requires. "msc" is its MSC_CONSTRAINT_KEY. A fresh map is built on each call.
   */
  protected Map getConstraints() {
    Map constraints =  new java.util.HashMap();
    constraints.put("ALTITUDE", new Double( getAltitude() ) );
    constraints.put("ALTITUDE_UNITS", getAltitudeUnits() );
    constraints.put("msc", getModelSpaceCoordinator());
    return constraints;
  }

  /**
   * Convenience method for casting to a WindVO returned by getValueObject()
   */
  public WindVO getWindVO() {
    return (WindVO) getValueObject();
  }

  public void setAltitude(double altitude, Unit units)
  throws RetrieverException {
    List altTypes = Arrays.asList( UnitCategory.ALTITUDE.getTypes() );
    // A unit outside the ALTITUDE category is logged and ignored: no exception, and altitude,
    // units and value object stay unchanged.
    if ( !altTypes.contains( units.getUnitType() ) ) {
      _log.severe( "WindMdvDataLayer " + getId() +" cannot setAltitude because it got an invalid unit of " + units);
      return;
    }
    // Both fields are set before revalidating, so the next retrieval sees the new altitude with
    // its own units.
    _altitudeUnits = units;
    _altitude = altitude;
    revalidateValueObject();
  }

  /** Sets the finder on the superclass
   * ensuring that its an instance of MdvDataDescFinder.
   */
  public void setDataDescFinder(DataDescFinder finder)
  throws InvalidFinderException {
    // Only MDV finders are accepted. Anything else is rejected before the superclass sees it.
    if ( !( finder instanceof  MdvDataDescFinder) ) {
      throw new InvalidFinderException( MdvDataDescFinder.class, finder.getClass() );
    }

    super.setDataDescFinder(finder);
  }

  /**
   * Overrides the superclass setRetriever to ensure retriever is a WindMdvTemporalRetrieverServerImpl.
   * @param r The retriever to pass to the WindDataLayerImpl
   */
  public void setRetriever(Retriever r) throws InvalidRetrieverException {
    if ( (r != null) &&
        ( r instanceof WindMdvTemporalRetrieverServerImpl) ) {
      super.setRetriever(r);
      return;
    }
    throw new InvalidRetrieverException(WindMdvTemporalRetrieverServerImpl.class, r == null ? null : r.getClass() );
  }
  
  /**
   * Validate the DataDesc, adds some extra validation beyond the superlass.
   * @param desc It should be a MdvDataDesc or InvalidDataDescException will be thrown.
   */
  protected boolean validateDataDesc(DataDesc desc) 
  throws InvalidDataDescException, NullPointerException {
    // The superclass checks run first, so their exceptions take precedence over the MDV type
    // check.
    super.validateDataDesc(desc);
    if ( !( desc instanceof MdvDataDesc ) ) {
      throw new InvalidDataDescException(MdvDataDesc.class, desc.getClass() );
    }
    return true;
  }
}
