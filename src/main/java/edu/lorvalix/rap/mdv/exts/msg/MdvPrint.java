/*
 * Turns integer codes from MDV header fields (projection, vertical type, encoding, collection,
 * orientation, data order, compression, scaling and chunk ids) into printable labels and axis unit
 * strings. Each method is static and keeps no state, so any of them can be called alone and in any
 * order. The label methods send unmatched codes to _labelledInt, which keeps the raw number in the
 * text, while the three unit methods fall back to a fixed string instead.
 */
package edu.lorvalix.rap.mdv.exts.msg;

/**
 *  Miscellaneous printing utility methods.
 */
public class MdvPrint{

  //
  //  The following methods return labels corresponding to given
  //  integer values for various header parameters.
  //

  static public String projType2Str(int proj_type){

    // Case order does not affect the lookup; code 2 has no case, so projType2Str(2) returns
    // "Unknown Projection Type: 2".
    switch(proj_type){
    case  0: return("Latitude/Longitude Grid (units in degrees)");
    case  3: return("Lambert Conformal"); 
    case  4: return("Mercator"); 
    case  5: return("Polar Stereographic");
    case  6: return("Polar Stereographic Equidistant");
    case  7: return("Cylindrical Equidistant"); 
    case  8: return("Flat (Cartesian) (units in KM)"); 
    case  1: return("ARTCC");
    case  -1: return("Native");
    case  12: return("Oblique Stereographic");
    case  9: return("Polar Radar"); 
    case  13: return("RHI Radar"); 
    case  10: return("Radial");
    case  11: return("Vert section"); 
    case  14: return("Time-height profile");
    default: return(_labelledInt("Unknown Projection Type", proj_type));
    }

  }

  /**
   * There is no case 19 here, so vertType2Str(19) returns "Unknown Vertical Type: 19", while
   * vertTypeZUnits(19) still gives "ft agl".
   */
  static public String vertType2Str(int vert_type){

    switch(vert_type){
    case  0: return("Unknown");
    case  15: return("Flight level");
    case  2: return("Sigma P"); 
    case  6: return("ETA"); 
    case  3: return("Pressure (units mb)"); 
    case  5: return("Sigma Z"); 
    case  7: return("Theta"); 
    case  4: return("Constant Altitude (units KM MSL)");
    case  1: return("Surface"); 
    case  12: return("Satelite Image");
    case  8: return("Mixed");
    case  9: return("Elevation angles - radar");
    case  17: return("Azimuth angles - radar RHI");
    case  10: return("Composite");
    case  13: return("Variable");
    case  14: return("Field specifc Var. elev. scan");
    case  16: return("Earth Conformal Image");
    case  11: return("Cross Secional View");
    case  18:  return("Tops"); 
    default: return(_labelledInt("Unknown Vertical Type", vert_type));
    }
  }


  /**
   * Unmatched projections default to "km" rather than an unknown label; native (-1) gives an empty
   * string and radial (10) gives "m".
   */
  static public String projType2XUnits(int proj_type){

    switch(proj_type){
    case  0: return("deg");
    case  3: return("km"); 
    case  4: return("km"); 
    case  5: return("km");
    case  6: return("km");
    case  7: return("km"); 
    case  8: return("km"); 
    case  1: return("km");
    case  -1: return("");
    case  9: return("km"); 
    case  13: return("km"); 
    case  10: return("m");
    case  14: return("sec");
    default: return("km");
    }
  }

  /**
   * For the radar types 9, 13 and 10 the Y axis is in degrees while X is in km or m; time-height
   * (14) gives "" here against "sec" for X.
   */
  static public String projType2YUnits(int proj_type){

    switch(proj_type){
    case  0: return("deg");
    case  3: return("km"); 
    case  4: return("km"); 
    case  5: return("km");
    case  6: return("km");
    case  7: return("km"); 
    case  8: return("km"); 
    case  1: return("km");
    case  -1: return("");
    case  9: return("deg"); 
    case  13: return("deg"); 
    case  10: return("deg");
    case  14: return("");
    default: return("km");
    }
  }

  /**
   * Unitless or unmatched codes, including 0, give an empty string, so callers can append the
   * result without a check.
   */
  static public String vertTypeZUnits(int vert_type){

    switch(vert_type){
    case  15: return("FL");
    case  2: return("SigmaP"); 
    case  6: return("ETA"); 
    case  3: return("mb"); 
    case  5: return("SigmaZ"); 
    case  7: return("Theta"); 
    case  4: return("km");
    case  1: return(""); 
    case  12: return("");
    case  8: return("Mixed");
    case  9: return("deg");
    case  17: return("deg");
    case  10: return("");
    case  13: return("deg");
    case  14: return("deg");
    case  11: return("");
    case  18:  return("km"); 
    case  19:  return("ft agl"); 
    default: return("");
    }
  }

  /**
   * Codes between the listed ones are unmatched, so encodingType2Str(3) returns "Unknown Encoding
   * Type: 3".
   */
  static public String encodingType2Str(int encoding_type){
    switch(encoding_type){
    case 0: return("ENCODING_ASIS");
    case 1: return("ENCODING_INT8 (CHAR/BYTE)");
    case 2: return("ENCODING_INT16 (SHORT)");
    case 5: return("ENCODING_FLOAT32 (FLOAT)");
    case 7: return("ENCODING_RGBA32 (IMAGE)");
    case 10: return("PLANE_RLE8 - run-length encoded plane");
    default: return(_labelledInt("Unknown Encoding Type", encoding_type));
    }
  }

  static public String collectionType2Str(int collection_type){
    switch(collection_type){
    case 0: return("Measured");
    case 1: return("Extrapolated");
    case 2: return("Forecast");
    case 3: return("Synthesis");
    case 4: return("Mixed");
    default: return(_labelledInt("Unknown Collection Type", collection_type));
    }
  }

  static public String orientType2Str(int orient_type){
    switch(orient_type){
    case 0: return("ORIENT_OTHER");
    case 1: return("ORIENT_SN_WE");
    case 2: return("ORIENT_NS_WE");
    case 3: return("ORIENT_SN_EW");
    case 4: return("ORIENT_NS_EW");
    default: return(_labelledInt("Unknown Orientation", orient_type));
    }
  }

  /**
   * Codes 0 to 5 cover all six axis orders; orderType2Str(6) returns "Unknown Data Order: 6".
   */
  static public String orderType2Str(int order_type){
    switch(order_type){
    case 0: return("ORDER_XYZ");
    case 1: return("ORDER_YXZ");
    case 2: return("ORDER_XZY");
    case 3: return("ORDER_YZX");
    case 4: return("ORDER_ZXY");
    case 5: return("ORDER_ZYX");
    default: return(_labelledInt("Unknown Data Order", order_type));
    }
  }

  /**
   * -1 has its own case, so only negatives below it fall through; compressionType2Str(-2) returns
   * "Unknown compression type: -2".
   */
  static public String compressionType2Str(int compression_type){
    switch(compression_type){
    case -1: return("COMPRESSION_ASIS");
    case 0: return("COMPRESSION_NONE");
    case 1: return("COMPRESSION_RLE");
    case 2: return("COMPRESSION_LZO");
    case 3: return("COMPRESSION_ZLIB");
    case 4: return("COMPRESSION_BZIP");
    case 5: return("COMPRESSION_GZIP");
    case 6: return("COMPRESSION_GZIP_VOL");
    default: return(_labelledInt("Unknown compression type", compression_type));
    }
  }

  static public String scalingType2Str(int scaling_type){
    switch(scaling_type){
    case 0: return("SCALING_NONE");
    case 1: return("SCALING_ROUNDED");
    case 2: return("SCALING_INTEGRAL");
    case 3: return("SCALING_DYNAMIC");
    case 4: return("SCALING_SPECIFIED");
    default: return(_labelledInt("Unknown scaling type", scaling_type));
    }
  }

  /**
   * Code 6 has no case, so chunkId2Str(6) returns "Unknown chunk type: 6".
   */
  static public String chunkId2Str(int chunk_id){
    switch(chunk_id){
    case 0       : return("CHUNK_DOBSON_VOL_PARAMS");
    case 1       : return("CHUNK_DOBSON_ELEVATIONS");
    case 2       : return("CHUNK_NOWCAST_DATA_TIMES");
    case 3       : return("CHUNK_DSRADAR_PARAMS");
    case 4       : return("CHUNK_DSRADAR_ELEVATIONS");
    case 5       : return("CHUNK_VARIABLE_ELEV");
    case 7       : return("CHUNK_DSRADAR_AZIMUTHS");
    case 8       : return("CHUNK_TEXT_DATA");
    default      : return(_labelledInt("Unknown chunk type", chunk_id));
    }
  }

  //
  //  Helper methods.
  //

  static public String _labelledInt(String label, int num){
    // Joins label, colon, space and number; label "Unknown scaling type" with 9 gives "Unknown
    // scaling type: 9".
    return(label + ": " + num);
  }

}
