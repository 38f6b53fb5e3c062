/*
 * Keeps a weather report as one normalized text string and reduces it to a single descriptor for
 * its worst condition. The constructor trims and uppercases the input and turns null into an empty
 * string; noConditions then only tests for emptiness, and every per-condition is method throws
 * UnsupportedOperationException. The instance getWorst caches the result of the static getWorst,
 * which compares the whole normalized string against fixed lists of known combinations, tested top
 * to bottom, and returns the descriptor of the first list that contains it. Strings found in no
 * list come back unchanged, with a logged warning when they contain a space.
 */
package edu.lorvalix.rap.datatype;

import java.util.logging.Logger;

public class WeatherConditionsStringImpl implements WeatherConditions {
    /**
     * Set only in the constructor and never null, since null input is stored as an empty string.
     */
    private String _weatherConditions;
    /**
     * Cache for the instance getWorst; null until the first call.
     */
    private String _worstWeatherString;
    /**
     * Shared by all instances and by the static getWorst, which uses it to warn about unmatched
     * multi-word strings.
     */
    protected static final Logger _log = Logger.getLogger(WeatherConditionsStringImpl.class.getName());;
    
    /**
     * Example: "  -ra br " is stored as "-RA BR"; null and whitespace-only input both become "",
     * so noConditions is true for them.
     */
    public WeatherConditionsStringImpl(String weatherConditions) {
        if (weatherConditions != null) {
            _weatherConditions = weatherConditions.trim().toUpperCase();
        } else {
            _weatherConditions = "";
        }
    }
    
    /**
     * The field is assigned only in the constructor and is never null there, so emptiness alone
     * decides the result.
     */
    public boolean noConditions() {
        return (_weatherConditions == null || _weatherConditions.isEmpty());
    }

    /**
     * Token-level queries are not supported by this representation: this and every following is
     * method throw, so through this class only noConditions and getWorst give answers.
     */
    public boolean isLiquidPrecipitation() {
        throw new UnsupportedOperationException();
    }

    public boolean isFrozenPrecipitation() {
        throw new UnsupportedOperationException();
    }

    public boolean isUnknownPrecipitation() {
        throw new UnsupportedOperationException();
    }

    public boolean isFog() {
        throw new UnsupportedOperationException();
    }

    public boolean isDustStorm() {
        throw new UnsupportedOperationException();
    }

    public boolean isFreezingFog() {
        throw new UnsupportedOperationException();
    }

    public boolean isMist() {
        throw new UnsupportedOperationException();
    }

    public boolean isHaze() {
        throw new UnsupportedOperationException();
    }

    public boolean isSquall() {
        throw new UnsupportedOperationException();
    }

    public boolean isFunnelCloud() {
        throw new UnsupportedOperationException();
    }

    public boolean isThunderstorm() {
        throw new UnsupportedOperationException();
    }

    public boolean isHail() {
        throw new UnsupportedOperationException();
    }

    public boolean isSmallHail() {
        throw new UnsupportedOperationException();
    }

    public boolean isFreezingDrizzle() {
        throw new UnsupportedOperationException();
    }

    public boolean isFreezingRain() {
        throw new UnsupportedOperationException();
    }

    public boolean isVolcanicAsh() {
        throw new UnsupportedOperationException();
    }

    public boolean isClearSky() {
        throw new UnsupportedOperationException();
    }

    public boolean isFrost() {
        throw new UnsupportedOperationException();
    }

    public boolean isScatteredClouds() {
        throw new UnsupportedOperationException();
    }

    public boolean isFewClouds() {
        throw new UnsupportedOperationException();
    }

    public boolean isBrokenClouds() {
        throw new UnsupportedOperationException();
    }

    public boolean isOvercast() {
        throw new UnsupportedOperationException();
    }

    public boolean isIcePellets() {
        throw new UnsupportedOperationException();
    }

    public boolean isBlowingSnow() {
        throw new UnsupportedOperationException();
    }

    public boolean isLightFreezingDrizzle() {
        throw new UnsupportedOperationException();
    }

    public boolean isDrizzle() {
        throw new UnsupportedOperationException();
    }

    public boolean isLightRain() {
        throw new UnsupportedOperationException();
    }

    public boolean isHeavyRain() {
        throw new UnsupportedOperationException();
    }

    public boolean isLightSnow() {
        throw new UnsupportedOperationException();
    }

    public boolean isHeavySnow() {
        throw new UnsupportedOperationException();
    }

    public boolean isHeavyThunderstorm() {
        throw new UnsupportedOperationException();
    }

    public boolean isLightFreezingRain() {
        throw new UnsupportedOperationException();
    }

    public boolean isHeavyFreezingRain() {
        throw new UnsupportedOperationException();
    }

    public boolean isSnowGrains() {
        throw new UnsupportedOperationException();
    }

    public boolean isHeavyFreezingDrizzle() {
        throw new UnsupportedOperationException();
    }

    /**
     * Return String which best describes the worst weather condition present in the weather conditions.
     * The result is cached, but recomputed while it still contains more than one condition.
     * @return String Worst weather condition described by the given weather string.
     */
    public String getWorst() {
        // The cached value is reused only when it has no space. Results that contain one, "RA SN",
        // "+RA SN" or an unrecognised multi-word input passed through, are recomputed on every
        // call, and for unrecognised input the warning is logged again each time. Example: "BR HZ"
        // yields "HZ", which is then cached; "RA FZFG" matches no list, so each call logs and
        // returns "RA FZFG".
        if (_worstWeatherString == null || _worstWeatherString.indexOf(' ') != -1) {
            _worstWeatherString = getWorst(_weatherConditions);
        }
            
       return _worstWeatherString;
    }
    
    /**
     * Return String which best describes the worst weather condition present in the weather conditions.
     * Unrecognised strings are returned unchanged.
     * @param wx weather string
     * @return String Best descriptor.
     */
    public static String getWorst(String wx) {
        // Empty input returns "" without logging; an instance built from null or blank text
        // reaches here with "".
        if (wx == null || wx.equals("")) {
            return "";
        }
        // Normalizes again so that raw input gets the same answer as the constructor-normalized
        // field; only outer whitespace is removed, so tokens must be separated by exactly one
        // space to match, and "BR  HZ" with two spaces matches no list.
        String pw = wx.trim().toUpperCase();
        
        // Every test is an exact whole-string comparison, so token order matters: "BR HZ" and "HZ
        // BR" are both listed for "HZ", and an order not listed falls through to the final else.
        // Branches are tried in order and the first match wins.
        if (pw.equals (   "FU")        
    
                 || pw.equals (   "BR FU")
                 || pw.equals (   "HZ FU")
                 || pw.equals (   "FU HZ")
                 ) {
             // FU outranks HZ and BR here: "HZ FU" yields "FU".
             return "FU";
        } else if (  pw.equals (   "HZ")
                  || pw.equals (   "BR HZ")
                  || pw.equals (   "HZ BR")
                  ) {
             return "HZ";
        } else if (  pw.equals (   "DU")
                  || pw.equals (   "SA")
                  ) {
             // "SA" is reported under the "DU" descriptor.
             return "DU";
        } else if (  pw.equals (   "BR VCFG")
                  || pw.equals (   "BR")
                  ) {
             // "BR VCFG" yields "BR"; the VCFG token is dropped.
             return "BR";
        } else if (  pw.equals (   "VCSH")
                  || pw.equals (   "VCSH VCFG")
                  || pw.equals (   "BCFG VCSH")
                  ) {
            return "VCSH";
       } else if (  pw.equals (   "TS")
                 || pw.equals (   "TS+")
                 || pw.equals (   "VCTS")
                 || pw.equals (   "TS VCSH")
                 || pw.equals (   "TS FG")
                 || pw.equals (   "TS HZ")
                 ) {
            // TS outranks an accompanying VCSH, FG or HZ: "TS FG" yields "TS", and "TS+" is listed
            // as its own string.
            return "TS";
       } else if (  pw.equals (   "FC")
                 || pw.equals (   "+FC")
                 ) {
            return "FC";
        } else if (  pw.equals (   "SS")
                  || pw.equals (   "DS")
                  ) {
             // "DS" is reported as "SS".
             return "SS";
        } else if (  pw.equals (   "BLSN BR")
                  || pw.equals (   "BLSN FZFG")
                  || pw.equals (   "-SN DRSN")
                  || pw.equals (   "-SN DRSN BR")
                  || pw.equals (   "DRSN")
                  || pw.equals (   "DRSN FZFG")
                  || pw.equals (   "SN DRSN FG")
                  ) {
            // DRSN outranks accompanying SN or -SN here: "-SN DRSN" and "SN DRSN FG" both yield
            // "DRSN".
            return "DRSN";
        } else if (   pw.equals (   "BLSN")
                  || pw.equals (   "SN BLSN FZFG")
                  || pw.equals (   "-SHSN DRSN")
                  ) {
            // "-SHSN DRSN" yields "BLSN" rather than "DRSN".
            return "BLSN";
        } else if (  pw.equals (   "FZFG")
                  || pw.equals (   "FZFG HZ")
                  ) {
             return "FZFG";
       } else if (  pw.equals (   "-DZ")
                 || pw.equals (   "-DZ BR")
                 || pw.equals (   "BR DZ")
                 || pw.equals (   "-DZ HZ")
                 || pw.equals (   "-DZ FG")
                 ) {
            return "-DZ";
      } else if (  pw.equals (   "DZ")
                 || pw.equals (   "DZ BR")
                 || pw.equals (   "DZ FG")
                 ) {
           return "DZ";
     } else if (  pw.equals (   "-FZDZ")
                || pw.equals (   "-FZDZ FZFG")
                ) {
          return "-FZDZ";
     } else if (  pw.equals (   "-FZDZ -SN")
               ) {
          // This combination with -SN gives the same "-FZDZ" descriptor as the branch above.
          return "-FZDZ";
     } else if (  pw.equals (   "FZDZ")
               || pw.equals (   "+FZDZ")
               || pw.equals (   "-FZDZ BR")
               || pw.equals (   "FZDZ FZFG")
               || pw.equals (   "+FZDZ FZFG")
               ) {
          // "-FZDZ BR" is ranked as "FZDZ", while "-FZDZ" alone gave "-FZDZ" above.
          return "FZDZ";
    
   } else if (  pw.equals (   "-RA")
             || pw.equals (   "-RA BR")
             || pw.equals (   "-RA FG")
             || pw.equals (   "BR -RA")
             || pw.equals (   "-RA HZ")
             ) {
        return "-RA";
  } else if (  pw.equals (   "RA")
            || pw.equals (   "RA BR")
            || pw.equals (   "RA FG")
            || pw.equals (   "BR RA")
            ) {
       return "RA";
  } else if (  pw.equals (   "+RA")
            || pw.equals (   "+RA FG")
            || pw.equals (   "+RA BR")
            ) {
       return "+RA";
   } else if (  pw.equals (   "-FZRA")
             || pw.equals (   "-FZRA BR")
             ) {
        return "-FZRA";
  } else if (  pw.equals (   "FZRA")
            || pw.equals (   "+FZRA")
            || pw.equals (   "FZRA BR")
            ) {
       return "FZRA";
    } else if (  pw.equals (   "RA SN")
              || pw.equals (   "SN RA")
              || pw.equals (   "RA -SN")
              || pw.equals (   "SN -RA")
              || pw.equals (   "-RA SN")
              || pw.equals (   "-RA SN FG")
              ) {
         // Light or moderate RA mixed with SN collapses to "RA SN"; this result contains a space,
         // so the instance cache recomputes it on every call.
         return "RA SN";
    } else if (  pw.equals (   "RA +SN")
              || pw.equals (   "+RA SN")
              || pw.equals (   "+SN RA")
              ) {
         // A plus sign on either token yields "+RA SN", as for "RA +SN" and "+SN RA".
         return "+RA SN";
    } else if (  pw.equals (   "-SN")
              || pw.equals (   "-SN BR")
              || pw.equals (   "-SN FG")
              || pw.equals (   "-SN FZFG")
              || pw.equals (   "FZFG -SN")
              || pw.equals (   "-SN HZ")
              ) {
         return "-SN";
    } else if (  pw.equals (   "SN")
              || pw.equals (   "SN BLSN")
              || pw.equals (   "SN FZFG")
              || pw.equals (   "FZFG SN")
              || pw.equals (   "SN BR")
              || pw.equals (   "SN BLSN")
              || pw.equals (   "-RA SN BR")
              || pw.equals (   "-SHRA SN BR")
              || pw.equals (   "SN FG")
              || pw.equals (   "-DZ SN BR")
              ) {
         // Some mixes of -RA, -SHRA or -DZ with SN and BR, such as "-RA SN BR", yield "SN".
         return "SN";
    } else if (  pw.equals (   "+SN")
              || pw.equals (   "+SN FG")
              || pw.equals (   "+SN BLSN")
              || pw.equals (   "+SN BR")
              ) {
         return "+SN";
    } else if (  pw.equals (   "UP")
              || pw.equals (   "UP BR")
              || pw.equals (   "-UP")
              || pw.equals (   "UP FG")
              || pw.equals (   "-UP BR")
              || pw.equals (   "-UP FG")
              ) {
         // The intensity sign is dropped: "-UP FG" yields "UP".
         return "UP";
    } else if (  pw.equals (   "SG")
              || pw.equals (   "-SG BR")
              || pw.equals (   "-SG")
              ) {
         return "SG";
    } else if (  pw.equals (   "PE")
              || pw.equals (   "-FZDZ PE SG BR")
              || pw.equals (   "-FZRA PE SN")
              || pw.equals (   "-FZRA SN PE")
              || pw.equals (   "RA PE BR")
              || pw.equals (   "-PE SN BLSN")
              || pw.equals (   "-SN PE")
              || pw.equals (   "-DZ PE BR")
              || pw.equals (   "-SN PE BR")
              || pw.equals (   "PE BR")
              || pw.equals (   "-RA PE BR")
              || pw.equals (   "-PE BR")
              || pw.equals (   "-RA PE")
              || pw.equals (   "SN PE FZFG")
              || pw.equals (   "SN PE FG")
              || pw.equals (   "-PE RA")
              ) {
         // Each listed combination containing PE yields "PE", even alongside -FZRA, as in "-FZRA
         // PE SN".
         return "PE";
    } else if (  pw.equals (   "-SHRA")
              || pw.equals (   "-SHRA SN")
              || pw.equals (   "-SHRA BR")
              || pw.equals (   "-SHRA HZ")
              ) {
         return "-SHRA";
    } else if (  pw.equals (   "SHRA")
              || pw.equals (   "SHRA SN")
              || pw.equals (   "SHRA BR")
              || pw.equals (   "SHRA HZ")
              ) {
         return "SHRA";
    } else if (  pw.equals (   "+SHRA")
              || pw.equals (   "+SHRA SN")
              || pw.equals (   "+SHRA BR")
              || pw.equals (   "+SHRA HZ")
              ) {
         return "+SHRA";
    } else if (  pw.equals (   "SHRA")
              || pw.equals (   "+SHRA")
              ) {
         return "SHRA";
    } else if (  pw.equals (   "-SHSN")
              || pw.equals (   "-SHSN HZ")
              || pw.equals (   "-SHSN FG")
              || pw.equals (   "-SHSN FZFG")
              || pw.equals (   "-SHSN BR")
              ) {
         return "-SHSN";
    } else if (  pw.equals (   "+SHSN")
              || pw.equals (   "-SHSN BR")
              ) {
         return "+SHSN";
    } else if (  pw.equals (   "-TSRA")
              || pw.equals (   "TSRA")
              || pw.equals (   "TS SHRA")
              || pw.equals (   "-TSRA BR")
              || pw.equals (   "TSRA BR")
              || pw.equals (   "TSRA FG")
              ) {
         // Every listed form without a plus sign, including "TSRA" and "TS SHRA", yields "-TSRA".
         return "-TSRA";
    } else if (  pw.equals (   "+TSRA")
              || pw.equals (   "TS +RA")
              || pw.equals (   "+TSRA FG")
              ) {
         // "TS +RA" is grouped with "+TSRA".
         return "+TSRA";
    } else {
        // Unmatched text is returned trimmed and uppercased; only text with a space is logged, so
        // a single unlisted token such as "GR" passes through silently.
        if (pw.indexOf(' ') != -1) {
            _log.warning(WeatherConditionsStringImpl.class.getName() + " could not get worst condition for: " + pw); 
        }    
        return pw;
    }
   }
}
