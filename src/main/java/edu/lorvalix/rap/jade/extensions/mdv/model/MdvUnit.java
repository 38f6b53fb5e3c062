package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.util.unit.JadeUnitManager;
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
        case 0: vert_unit = null;
          break;
            
        case 1: vert_unit = null;
          break;
	  
        // Sigma P, Sigma Z, Eta and Theta are looked up by symbol in the unit manager. The result
        // is null when the manager defines no unit under that symbol.
        case 2: // Sigma P 
          unit_symbol = MdvUnit.MDV_VLEVEL_TYPE_SIGMAP_SYMBOL;
          unit_name   = "Sigma P";
          vert_unit = unit_manager.getUnit(unit_symbol);
          break;
	  
        case 3: // Pressure in MilliBars
          vert_unit = Unit.MILLIBARS_UNIT;
          break;
	  
        case 4: // Altitude in KiloMeters
          vert_unit = Unit.KILOMETERS_UNIT; 
          break;

        case 5: // SigmaZ
          unit_symbol = MdvUnit.MDV_VLEVEL_TYPE_SIGMAZ_SYMBOL;
          unit_name   = "Sigma Z";
          vert_unit = unit_manager.getUnit(unit_symbol);
          break;
	  
        case 6: // Eta
          unit_symbol = MdvUnit.MDV_VLEVEL_TYPE_ETA_SYMBOL;
          unit_name   = "ETA";
          vert_unit = unit_manager.getUnit(unit_symbol);
          break;
	  
        case 7:  // Potential temperature
          unit_symbol = "theta"; 
          unit_name = "THETA";
          vert_unit = unit_manager.getUnit(unit_symbol);
          break;
	  
        case 8: // Constant vert level
          vert_unit = null;
          break;
	  
        case 9: // Radar elevation angle in degrees
          unit_symbol = MdvUnit.MDV_VLEVEL_TYPE_ELEV_SYMBOL;
          // The lookup key is "degElev", not the value of MDV_VLEVEL_TYPE_ELEV_SYMBOL.
          vert_unit = unit_manager.getUnit("degElev");
          break;
	  
        case 10:
          vert_unit = null;
          break;

        case 11:
          vert_unit = null;
          break;
	  
        case 12:
          vert_unit = null;
          break;
	  
        case 13:
          vert_unit = null;    
          break;   	
	  
        case 14:
          vert_unit = null;
          break;   	
          
        case 15: // Flight Level
          vert_unit = Unit.FLIGHT_LEVEL_UNIT; 
          break;
          
        case 16:
          vert_unit = null;
          break;
          
        case 17: // Azimuth; falls back to kilometers when no degAz unit is defined.
          unit_symbol="deg";
          vert_unit = unit_manager.getUnit("degAz");
          if (vert_unit==null) {
             vert_unit = Unit.KILOMETERS_UNIT;
          }
          break;
	  
        case 18:
          vert_unit = null;
          break;
	  
        case 19: // Altitude in feet
          vert_unit = Unit.FEET_UNIT;
          break;
      } // switch

      return vert_unit;
  }

} // class
