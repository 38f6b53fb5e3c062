package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.util.unit.JadeUnitManager;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.logging.Logger;

/** Maps mdv vertical level types to units of the native unit system.
*/
public class MdvUnit
{
  private static final Logger _log = Logger.getLogger(MdvUnit.class.getName());

  /** MDV_VLEVEL_TYPE Unit type ID string
   */
  public static final String MDV_VLEVEL_TYPE_ETA_SYMBOL = "eta";
  public static final String MDV_VLEVEL_TYPE_SIGMAP_SYMBOL = "sigmap";
  public static final String MDV_VLEVEL_TYPE_SIGMAZ_SYMBOL = "sigmaz";
  public static final String MDV_VLEVEL_TYPE_ELEV_SYMBOL = "deg";


  /** Get the mdv unit for the specified Vlevel type.
    * Returns null if there is not a defined unit in JADE for the type.
    */
  public static Unit getVertUnit (int mdv_vert_type) {
    JadeUnitManager unit_manager = (JadeUnitManager)JadeUnitManager.getInstance();
    Unit vert_unit = null;
       
    String unit_symbol=null;
    String unit_name=null;
      
    switch (mdv_vert_type)
      {
        case Mdv.VERT_TYPE_UNKNOWN: vert_unit = null;
          break;
            
        case Mdv.VERT_TYPE_SURFACE: vert_unit = null;
          break;
	  
        // Sigma P, Sigma Z, Eta and Theta are looked up by symbol in the unit manager. The result
        // is null when the manager defines no unit under that symbol.
        case Mdv.VERT_TYPE_SIGMA_P: // Sigma P 
          unit_symbol = MdvUnit.MDV_VLEVEL_TYPE_SIGMAP_SYMBOL;
          unit_name   = "Sigma P";
          vert_unit = unit_manager.getUnit(unit_symbol);
          break;
	  
        case Mdv.VERT_TYPE_PRESSURE: // Pressure in MilliBars
          vert_unit = Unit.MILLIBARS_UNIT;
          break;
	  
        case Mdv.VERT_TYPE_Z: // Altitude in KiloMeters
          vert_unit = Unit.KILOMETERS_UNIT; 
          break;

        case Mdv.VERT_TYPE_SIGMA_Z: // SigmaZ
          unit_symbol = MdvUnit.MDV_VLEVEL_TYPE_SIGMAZ_SYMBOL;
          unit_name   = "Sigma Z";
          vert_unit = unit_manager.getUnit(unit_symbol);
          break;
	  
        case Mdv.VERT_TYPE_ETA: // Eta
          unit_symbol = MdvUnit.MDV_VLEVEL_TYPE_ETA_SYMBOL;
          unit_name   = "ETA";
          vert_unit = unit_manager.getUnit(unit_symbol);
          break;
	  
        case Mdv.VERT_TYPE_THETA:  // Potential temperature
          unit_symbol = "theta"; 
          unit_name = "THETA";
          vert_unit = unit_manager.getUnit(unit_symbol);
          break;
	  
        case Mdv.VERT_TYPE_MIXED: // Constant vert level
          vert_unit = null;
          break;
	  
        case Mdv.VERT_TYPE_ELEV: // Radar elevation angle in degrees
          unit_symbol = MdvUnit.MDV_VLEVEL_TYPE_ELEV_SYMBOL;
          // The lookup key is "degElev", not the value of MDV_VLEVEL_TYPE_ELEV_SYMBOL.
          vert_unit = unit_manager.getUnit("degElev");
          break;
	  
        case Mdv.VERT_TYPE_COMPOSITE:
          vert_unit = null;
          break;

        case Mdv.VERT_TYPE_CROSS_SEC:
          vert_unit = null;
          break;
	  
        case Mdv.VERT_TYPE_SATELLITE_IMAGE:
          vert_unit = null;
          break;
	  
        case Mdv.VERT_TYPE_VARIABLE_ELEV:
          vert_unit = null;    
          break;   	
	  
        case Mdv.VERT_FIELDS_VARIABLE_ELEV:
          vert_unit = null;
          break;   	
          
        case Mdv.VERT_FLIGHT_LEVEL: // Flight Level
          vert_unit = Unit.FLIGHT_LEVEL_UNIT; 
          break;
          
        case Mdv.VERT_TYPE_EARTH_IMAGE:
          vert_unit = null;
          break;
          
        case Mdv.VERT_TYPE_AZ: // Azimuth; falls back to kilometers when no degAz unit is defined.
          unit_symbol="deg";
          vert_unit = unit_manager.getUnit("degAz");
          if (vert_unit==null) {
             vert_unit = Unit.KILOMETERS_UNIT;
          }
          break;
	  
        case Mdv.VERT_TYPE_TOPS:
          vert_unit = null;
          break;
	  
        case Mdv.VERT_TYPE_AGL: // Altitude in feet
          vert_unit = Unit.FEET_UNIT;
          break;
      } // switch

      return vert_unit;
  }

} // class
