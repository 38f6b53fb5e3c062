/*
 * A cross-section layer that has no data source of its own: it borrows its parent layer's JAM id,
 * DataDescFinder, display name and altitude units, and rebuilds its value object whenever the
 * path, the altitude units or the parent's data descs change. setPath, setAltitudeUnits and the
 * parent-event methods all call revalidateValueObject, and getConstraints hands the current path
 * and units to the retriever for that rebuild. Events from any layer other than the current parent
 * make this layer unregister from that layer. toXML writes the unit symbol and parent id, and
 * resolveXMLObjectRefs reads them back, restoring the parent before the units.
 */
package edu.lorvalix.rap.jade.model.xsect;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
  * Cross section data layer.<p>
  */
public class XSectDataLayerImpl extends DataLayer implements XSectDataLayer, DataLayerListener, Copyable {
	private static final Logger _log = Logger.getLogger(XSectDataLayerImpl.class.getName());
 	public static final String ALTITUDE_UNITS_ATTR = "altitudeUnits";

	/**
	 * Appended to the parent's display name, so a parent named "Wind" gives "Wind Cross Section".
	 */
	private static final String DEFAULT_DISPLAYNAME_EXTENSION = " Cross Section";
	
	private static final String PARENT_DATA_LAYER_ID_ATTR = "parentDataLayerId";  // for XML
	
	/**
	 * Stays null until setPath is called; revalidating with a null path fails, and setPath's
	 * handler then clears the value object.
	 */
	private XSectPath _xsectPath = null;
  
    //the DataLayer whose data is the parent, i.e., what this one is an xsect from
  private DataLayer _parentLayer = null;     
 	//the altitude units
	private Unit _altitudeUnits = new Unit(AtomicUnit.METER);
  
  
  // -----------------------
	// Constructors
	// -----------------------
  
  /**
	 * No Argument Constructor
	 */
	public XSectDataLayerImpl() {
		super();
	}
	/**
	 * setParentDataLayer copies the parent's JAM id, finder, name and units, and registers this
	 * layer as the parent's listener.
	 */
	public XSectDataLayerImpl(DataLayer parent) {
		super();
		setParentDataLayer(parent);
	}
	
	/**
	 * Clones a XSectDataLayer
	 */
  protected XSectDataLayerImpl(XSectDataLayerImpl layer, CopySettings copySettings) throws Exception {
  	super(layer, copySettings);
		// The parent is set first because it overwrites the units with the parent's; the source
		// layer's own units are applied afterwards so they take precedence.
		setParentDataLayer(layer.getParentDataLayer());
		// The path is cloned so the copy can change its path on its own. If the source path is
		// null the copy gets a null path too.
		setPath(layer.getPath() == null ? null : (XSectPath) (layer.getPath().clone()));
		setAltitudeUnits(layer.getAltitudeUnits());
	}

	/**
	 * @see edu.lorvalix.rap.util.transfer.Copyable#copy(CopySettings)
	 */
	public Object copy(CopySettings copySettings) throws TransferException {
		XSectDataLayerImpl layerCopy = null;
		try 
		{
			// With "key_GenerateJamId" true, the copy is registered through initInBucket under
			// this layer's JAM id.
			layerCopy = new XSectDataLayerImpl(this, copySettings);
			if (null != copySettings && copySettings.isValueTrue("key_GenerateJamId")) {
				JadeXMLUtils.initInBucket(layerCopy, getJAMId());
			}
		} 
		catch (Exception e) 
		{
			// Any failure in the clone constructor or registration is rethrown as a
			// TransferException carrying only the message text.
			throw new TransferException(getClass().getName() + ": copy() (layer id = (" + getId() + ") could not be copied: " + e);
		}
		return layerCopy;
	}
	
  //--------------------------------
  // Properties
  //--------------------------------

	protected Map getConstraints() {
		// A new map is built on each call, so callers can't change this layer's state through it;
		// the path entry may be null.
		Map constraints = new HashMap();
		constraints.put(XSECT_PATH, _xsectPath);
		constraints.put(ALTITUDE_UNITS, getAltitudeUnits());
		return constraints;
	}

  public DataLayer getParentDataLayer() {
    return (_parentLayer);
  }
  
  public XSectPath getPath() {
  	return _xsectPath;
  }

  /**
   * @return the value object
   */
  public ValueObject getValueObject() {
    return super.getValueObject();
  }
  
  
  //--------------------------------
  // Methods
  //--------------------------------

	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
		super.resolveXMLObjectRefs(element, bucket);
		// The parent is looked up by id in the bucket as a DataLayer and set like any parent, so
		// it also adopts that parent's units before any saved units are applied.
		Attribute parentLayerId = JadeXMLUtils.getReqdAttribute(element, PARENT_DATA_LAYER_ID_ATTR);
		DataLayer parentLayer = (DataLayer)JadeXMLUtils.getObjectOfClass(parentLayerId, bucket, DataLayer.class, element);
		setParentDataLayer(parentLayer);
		// Units
		Attribute unitSymbolAttr = element.getAttribute(ALTITUDE_UNITS_ATTR);
		// Without the attribute, the units taken from the parent remain.
		if (unitSymbolAttr != null) {
			try {
				UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(
						getJAMId()).getUnitManager();
				Unit unit = unitMgr.getUnit(unitSymbolAttr.getValue());
				// An unknown symbol falls back to meters rather than leaving the units unset.
				if (null == unit) {
					_log.severe(getClass().getName() + ": resolveXMLObjectRefs() - could not retrieve Unit " + unitSymbolAttr + "; using METER as altitude Unit.");
					unit = new Unit(AtomicUnit.METER);					
				}
        setAltitudeUnits(unit);
			} catch (Exception exc) {
				_log.severe(getClass().getName() + ": resolveXMLObjectRefs() - could not set altitude Unit: " + exc);
			}
		}
	}

  /**
   * Transform the object into an XML element; Don't forget to add "Attributes" to
   *   super's Element since that does not add any.
   * @return Element converted from the object.
   * @see org.jdom.Element
   */
  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    if (null == element) {
      return null;
    }
	  // This symbol is what resolveXMLObjectRefs passes to the UnitManager on reload.
	  element.setAttribute(ALTITUDE_UNITS_ATTR, getAltitudeUnits().getSymbol());
		element.setAttribute(PARENT_DATA_LAYER_ID_ATTR,_parentLayer.getId());
    
    return element;
  }
  
  public void setDataDescFinder(DataDescFinder descfin) throws InvalidFinderException 
	{
      super.setDataDescFinder(descfin);
	}
  
  public void setParentDataLayer(DataLayer p) {
    // A null parent only clears the reference; the listener registration, name, finder and units
    // are left as they were.
    if (p == null) {
      _parentLayer = null;
    } else { // not null
			// The JAM id is copied first so this layer belongs to the same JAM as its parent.
			setJAMId(p.getJAMId());
      _parentLayer = p;
  	  // Registering here is what lets the parent's desc-change events trigger revalidation below.
  	  _parentLayer.addDataLayerListener(this);
  	  setDisplayName(p.getDisplayName() + DEFAULT_DISPLAYNAME_EXTENSION); // should deal with localization
  	  // A failure to take the parent's finder is logged and the remaining settings are still
  	  // applied.
  	  try {
  	    setDataDescFinder(p.getDataDescFinder());
  	  } catch (Throwable t) {
					_log.log(RapLogLevel.SEVERE, getClass().getName() + ": setParentDataLayer() (for xsect name = " + getDisplayName() + ") could not setDataDescFinder() ");
				}
  	  try {
        // A parent that isn't AltitudeVisitable throws ClassCastException here, which is caught.
        setAltitudeUnits(( (AltitudeVisitable) p).getAltitudeUnits());
      } catch (Exception e) { // the parent may not be AltitudeVisitable; keep the current units
        _log.log(RapLogLevel.DVLPR_WARNING, getClass().getName() + ": setParentDataLayer() (for xsect name = " + getDisplayName() + ") could not setAltitudeUnits() ");
      }
    } //done setting the parent
  }
  
  public void setPath(XSectPath xsectPath) {
    _xsectPath = xsectPath;
    try {
       // Rebuilds the value object for the new path; on any failure the value object is set to
       // null.
       revalidateValueObject(); 
    } catch (Exception e) {
    	setValueObject(null);

			// The log message names the likely cause: no path, a path with zero waypoints, or
			// otherwise a full stack trace.
			if (_xsectPath == null) {
				_log.log(RapLogLevel.DVLPR_WARNING,getClass().getName() + ": setPath() cannot load value object because the XSectPath is null. ");
			} else if (_xsectPath.getWayPoints().size() == 0) {
				_log.log(RapLogLevel.DVLPR_WARNING,getClass().getName() + ": setPath() cannot load value object because the XSectPath.getWayPoints().size() = 0.");
			} else { // it is some other exception
				LoggerUtils.logStackTrace(_log, e);
			}
    }
  }
  
  /**
   * @see edu.lorvalix.rap.jade.model.DataLayer#setRetriever(Retriever)
   */
	public void setRetriever(Retriever da) throws InvalidRetrieverException {
		super.setRetriever(da);
	}
  
  /**
	* @see edu.lorvalix.rap.jade.model.DataLayer#validateDataDesc(DataDesc)
	*/
	protected boolean validateDataDesc(DataDesc desc) throws InvalidDataDescException, NullPointerException {
		// Every desc is accepted, since the data comes through the parent's finder.
		return true;
	}
	

  //--------------------------------
  // AltitudeVisitable Methods
  //--------------------------------

	public void setCurrentAltitude(double altitude, Unit units) {
		// Only the units are used; the altitude value is ignored.
		setAltitudeUnits(units);
	}
	public void setAltitudeIntervals(double[] altitudes, Unit units) 
	{
	}
	public double getCurrentAltitude() {
		// NaN means no current altitude; getMinMaxAltitude likewise reports no range with null.
		return Double.NaN;
	}	
	public double[] getMinMaxAltitude() {
		return null;
	}
	public Unit getAltitudeUnits() 
	{
		return _altitudeUnits;
	}	
	/**
	 * Sets the reference altitude units
	 * @param units
	 */
	public void setAltitudeUnits(Unit units) {
		// Units whose type is not one of the ALTITUDE category types are rejected with a log,
		// leaving the units and value object unchanged.
		List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());
		if (!altTypes.contains(units.getUnitType())) {
			_log.severe(getClass().getName() + ": setAltitudeUnits() (for xsect name = " + getDisplayName() + ") cannot do so because it got an invalid unit of " + units);
			return;
		}
    _altitudeUnits = units;     	
    // Only accepted units trigger a rebuild; a failure clears the value object.
    try {
      revalidateValueObject(); 
    } catch (Exception e) {
    	setValueObject(null);
      e.printStackTrace();
    }  

	}
  
  /**
   * These methods are used to listen to changes in the parent.
   */
  public void availDataDescsChanged(DataLayerEvent ignore)
  {
    // A layer that was once a parent stays registered after setParentDataLayer switches parents,
    // so its first event here unregisters this layer from it.
    if (ignore.getSource() != _parentLayer) {
    	( (DataLayer) ignore.getSource()).removeDataLayerListener(this);
    } else {
	  try {
       revalidateValueObject(); 
    } catch (Exception e) {
      LoggerUtils.logStackTrace(_log, e);
    }
    }
  }

  public void currentDataDescChanged(DataLayerEvent ignore)
  {
    // Same rule as availDataDescsChanged: only the current parent's events cause a rebuild.
    if (ignore.getSource() != _parentLayer) {
    	( (DataLayer) ignore.getSource()).removeDataLayerListener(this);
    } else {
	  try {
       revalidateValueObject(); 
    } catch (Exception e) {
      LoggerUtils.logStackTrace(_log, e);
    }
  }
  }

  /**
   * Stops listening to any layer other than the parent.  The draw methods are in the DataLayerView
   * @param e the event which implies that the data value object has changed
   */
  public void dataChanged(DataLayerEvent e) { 
    // Data changes from the parent need no action here; only other sources are unregistered.
    if (e.getSource() != _parentLayer) {
    	( (DataLayer) e.getSource()).removeDataLayerListener(this);
    }

  }
  
  /**
   * Status and visibility events are ignored.
   */
  public void statusChanged(DataLayerEvent e) {}

  public void dataLayerVisibilityChanged(DataLayerEvent e) {}
  
}
