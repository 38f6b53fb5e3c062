package edu.lorvalix.rap.util.log;

/**
* Set of message severity levels for use in logging.
*/
public final class Severity{

    /**
    * "This code will immediately become unusable or will corrupt data."
    */
    public static final int FATAL=0,

    /**
    * "This code has behaved unexpectedly and should at some point be
    * debugged.  I can still function, but something's wrong.  For
    * example, an operation on a valid input returned bad data, or a
    * NULL pointer was realized."
    */
                            ERROR=1,

    /**
    * "This code executed improperly but as intended.  For
    * example, the user input an invalid (but not contradictory)
    * value, or a requested operation outside the bounds of a
    * recognized array length, or a valid input resulted in a
    * flagged but expected result."
    */
                            WARNING=2,

    /**
    * This message is for informational purposes only.
    */
                            INFO=3,
    /**
    * "This code is functioning as intended.  This severity is
    * generally reserved for general debugging purposes."
    */
                            DEBUG=4,

    /**
    * Use this severity for extremely verbose logging level.  For
    * example: log every single case of goofy data during parsing or
    * validation that the programmer would like to revisit later.
    */
                            VERBOSE_DEBUG=5,                       
    /**
    * This severity is solely for use by automated test environments.  Use it
    * when adding code that logs messages from unit tests.
    */
                            TEST=6;


    /**
     * This class is never instantiated. Lower numbers mean more severe, and callers compare with
     * <= (for example sev <= WARNING), so new levels must keep this order.
     */
    private Severity(){};

    /**
    * Return English rendering of severity level.
    * @return null if in does not correspond to a severity level.
    */
    public static String asText(int in){
      // Values outside 0 to 6 match no case and return null.
      String rc=null;
      switch(in){
        case(FATAL): rc="FATAL:";
                     break;
        case(ERROR): rc="ERROR:";
                     break;
        case(WARNING): rc="WARNING:";
                     break;
        case(INFO): rc="INFO:";
                     break;
        case(DEBUG): rc="DEBUG:";
                     break;
        case(VERBOSE_DEBUG): rc="VERBOSE_DEBUG:";
                     break;                             
        case(TEST): rc="TEST:";
                     break;
      } // end of switch
      return rc;
    } // end asText


    /**
    * Return severity level named in the given text.
    * @return code for INFO level severity, if in is unrecognizable.
    */
    public static int asInt(String in){
        // The input must not be null. Matching is by case-insensitive substring, and the first
        // test that hits wins. For example, "error_fatal" gives FATAL, "information" gives INFO,
        // and unrecognised text gives INFO.
        int rc=INFO;
        String logLevel=in.trim().toUpperCase();
        if(logLevel.indexOf("FATAL")!=-1){
            rc=FATAL;
        }else if(logLevel.indexOf("ERROR")!=-1){
            rc=ERROR;
        }else if(logLevel.indexOf("WARNING")!=-1){
            rc=WARNING;
        }else if(logLevel.indexOf("INFO")!=-1){
            rc=INFO;
        }else if((logLevel.indexOf("DEBUG")!=-1) && (logLevel.indexOf("VERBOSE")==-1)){
            rc=DEBUG;
        }else if(logLevel.indexOf("VERBOSE")!=-1){
            rc=VERBOSE_DEBUG;                         
        }else if(logLevel.indexOf("TEST")!=-1){
            rc=TEST;
        }
        return rc;
    } // end asInt
} // end class Severity
