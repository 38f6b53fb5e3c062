/*
 * Collects the numeric ids and display labels of SPDB product types as constants, with each id
 * beside its label, and the final class has no methods. A few families also carry sub-type
 * numbers. These reuse small values such as 101, which also appears among the product ids.
 */
package edu.lorvalix.rap.spdbFormats;

/**
 * Ids and labels of the SPDB product types.
 */

@SuppressWarnings({"javadoc"})
public final class SpdbProducts
{

	public static final int ASCII_ID = 50;
	public static final String ASCII_LABEL = "ASCII generic data";

    public static final int FLT_PATH_ID = 69;
	public static final String FLT_PATH_LABEL = "Flight Path Data";

	public static final int TREC_PT_FORECAST_ID = 100;
	public static final String TREC_PT_FORECAST_LABEL = "CTREC Reflectivity Forecast Data";

   // Here 101 is a product id. The same number appears as TSTORMS_PROD_TYPE and
   // MAD_MICROBURST_DATA_TYPE, so a bare 101 needs its context to be read.
   public static final int STATION_REPORT_ID = 101;
	public static final String STATION_REPORT_LABEL = "Mesonet Station Report Data";

   public static final int IRSA_FORECAST_ID = 102;
	public static final String IRSA_FORECAST_LABEL = "Snow Rate Forecast Data";

   public static final int STATION_REPORT_ARRAY_ID = 103;
	public static final String STATION_REPORT_ARRAY_LABEL = "Mesonet Station Report Array Data";

	public static final int LTG_ID = 200;
	public static final String LTG_LABEL = "Lightning Data";
	public static final int SIGMET_ID = 201;
	public static final String SIGMET_LABEL = "NWS SIGMET Data";
	public static final int SIGAIRMET_ID = 203;
	public static final String SIGAIRMET_LABEL = "SIGMET and AIRMET Data";
	public static final int BDRY_ID = 300;
	public static final String BDRY_LABEL = "Boundary Data";
	public static final int SNDG_ID = 301;
	public static final String SNDG_LABEL = "Sounding Data";

	/*
	 * Taiwan lightning
	 */
	public final static int TWN_LTG_ID = 400;
	public final static String TWN_LTG_LABEL = "Taiwan Lightning Data";

	public final static int SYMPROD_ID = 900;
	public final static String SYMPROD_LABEL = "Symbolic Product Data";

	public final static int AC_POSN_ID = 20001;
	// Unlike AC_DATA_LABEL, this label is an upper-case token rather than a descriptive phrase.
	public final static String AC_POSN_LABEL = "AC_POSN";
	public final static int AC_DATA_ID = 20002;
	public final static String AC_DATA_LABEL = "Aircraft Position with Data";

	public final static int TSTORMS_ID = 20020;
	public final static String TSTORMS_LABEL = "TITAN_STORMS";
	// A data type within the TITAN_STORMS product, kept apart from the product ids.
	public final static int TSTORMS_PROD_TYPE = 101;

	public final static int MAD_ID = 20100;
	public final static String MAD_LABEL = "MAD Family";
	// Data types 101 to 103 tell records apart within the MAD product family.
	public final static int MAD_MICROBURST_DATA_TYPE = 101;
	public final static int MAD_CONVERGENCE_DATA_TYPE = 102;
	public final static int MAD_TURBULENCE_DATA_TYPE = 103;

	public final static int TREC_GAUGE_ID = 20200;
	public final static String TREC_GAUGE_LABEL = "TREC_GAUGE";

	public final static int ZR_PARAMS_ID = 20300;
	public final static String ZR_PARAMS_LABEL = "ZR_PARAMS";

	public final static int ZRPF_ID = 20400;
	public final static String ZRPF_LABEL = "ZR_POINT_FORECAST";

	public final static int VERGRID_REGION_ID = 20500;
	public final static String VERGRID_REGION_LABEL = "VERGRID_REGION";
}
