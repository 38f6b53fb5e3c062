package edu.lorvalix.rap.util.math;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static routines that compute stability indices from one upper-air sounding. Internally,
 * temperatures are in K, pressures in Pa, mixing ratio in kg/kg and winds in m/s. Results are
 * converted to display units only when stored as strings.
 */
public class UpperAirStabilityIndices {
        private static final String NOT_AVAILABLE = "Not Available";

        public static final String LAPSE = "Lapse";

        public static final String SHEAR = "Shear";

        public static final String VGP = "VGP";

        /**
         * The value stored under this name is "direction/speed" text, not a number. getValue and
         * cleanUpNonNumbers handle entries with this name separately.
         */
        public static final String CELL = "CELL";

        public static final String WET_BULB_ZERO_HEIGHT = "Wet Bulb Zero Height";

        public static final String SHOWALTER = "Showalter";

        public static final String STORM_RELATIVE_HELICITY = "Storm Relative Helicity";

        public static final String CONVECTIVE_INHIBITION = "Convective Inhibition";

        public static final String CONVECTIVE_AVAILABLE_POTENTIAL_ENERGY = "Convective Available Potential Energy";

        public static final String NEGATIVE_AREAS = "Negative Areas";

        public static final String POSITIVE_AREAS = "Positive Areas";

        public static final String SEVERE_WEATHER_THREAT = "Severe Weather Threat";

        public static final String TOTAL_TOTALS = "Total Totals";

        public static final String K = "K";

        public static final String LIFTED_INDEX = "Lifted Index";

        public static final String LFC_PRESSURE = "LFC Pressure";

        public static final String LFC_TEMPERATURE = "LFC Temperature";

        public static final String EL_PRESSURE = "EL Pressure";

        public static final String EL_TEMPERATURE = "EL Temperature";

        public static final String CONVECTIVE_TEMPERATURE = "Convective Temperature";

        public static final String CCL_PRESSURE = "CCL Pressure";

        public static final String CCL_TEMPERATURE = "CCL Temperature";

        public static final String LCL_PRESSURE = "LCL Pressure";

        public static final String LCL_TEMPERATURE = "LCL Temperature";

        public static final String MIX_RATIO = "Mix Ratio";

        public static final String MIXED_LAYER_PRESSURE = "Mixed Layer Pressure";

        public static final String MIXED_LAYER_TEMPERATURE = "Mixed Layer Temperature";

        public static final String PRECIPITABLE_WATER = "Precipitable Water";

        public static final String TD = "Td";

        public static final String T = "T";

        /**
         * Matches the forms Double.toString gives for finite values, such as "-9999.0" or
         * "1.0E-5", and rejects "NaN" and "Infinity".
         */
        private static final String REGEX_NUMBER = "[-+]?([0-9]*\\.)?[0-9]+([eE][-+]?[0-9]+)?";

        private static final Pattern numberPattern = Pattern.compile(REGEX_NUMBER);

        /**
         * Calculate stability indices from upper air sounding data.
         *
         * @param temperatures
         *            The temperature values at altitude in Celsius (C).
         * @param pressures
         *            Pressure values at altitude in mb.
         * @param dewPoints
         *            Dew Point values at altitude in Celsius (C).
         * @param uWind
         *            U wind component values at altitude in meters per second (m/s).
         * @param vWind
         *            V wind component values at altitude in meters per second (m/s).
         * @return a list with the calculated stability indices.
         */
        public static List calculateIndices(double[] temperatures, double[] pressures, double[] dewPoints, double[] uWind,
                        double[] vWind) {

                // All five arrays must have the same length. A mismatch throws before anything is
                // reversed or converted.
                if (temperatures.length != pressures.length
                                || pressures.length != dewPoints.length
                                || dewPoints.length != uWind.length
                                || uWind.length != vWind.length)
                        throw new RuntimeException(
                                        "Upper air data arrays are not of equal length. Can not calculate");

                // Sounding values are given "top to bottom". We need them "bottom to top" for analysis.
                boolean ascending = isPressureAscending(pressures);
                // isPressureAscending is true as soon as one pair of adjacent positive pressures
                // falls with index. Only when no pair does are the five arrays reversed, and this
                // happens in place, so the caller's arrays stay reversed after this returns.
                if (!ascending)
                        reverseSoundingData(temperatures, pressures, dewPoints, uWind, vWind);

                double[] t = convertTemperatureFromCelsiusToKelvin(temperatures);
                double[] p = convertFromMillibarsToPascals(pressures);
                double[] r = deriveMixRatio(p, dewPoints);

                List list;
                // Any read past either end of a short or incomplete sounding ends up here. The
                // whole result then becomes the fixed list of "-9999" values rather than a partial
                // one.
                try {
                    list = sndg_anal(t, p, r, uWind, vWind, t.length);
                } catch(IndexOutOfBoundsException e) {
                    list = getInvalidIndices();
                }
                return list;
        }

        /**
         * Expects level 0 at the surface, with pressure falling as the index rises. Units are K
         * for t, Pa for p, kg/kg for r and m/s for the winds. Later blocks reuse values set
         * earlier (t500, t850, r850, klcl, cape), so the blocks must keep their order.
         */
        private static List sndg_anal(double[] t, double[] p, double[] r,
                        double[] u, double[] v, int nlevs) {


                /*--------------------------------------------------
                 *                  Constants
                 *--------------------------------------------------*/

                int max_levs = 100;
                double zero = 273.15;
                double Rd = 287.05;
                double Cp = 1004.0;
                double G = 9.8;
                // Converts m/s to knots.
                double XMS2KTS = 1.94;
                double RCP, CPR, cape;
                double plfc, pel, area_pos, area_neg, area_pos2, area_neg2;
                double t500, t700, t850, r700, r850, plcl8, prec_w, akindex;
                double thelcl2, pcl500;
                double thelcl, swi, pccl, tccl, thccl;
                double xlaps, totals, sweat, Td850, v850, dir850, v500, dir500;
                double tlfc, tel, alifted, vgpi, tlcl, plcl;
                double hwbz, tot_pres, tot_mixr, tot_temp,
                                sum_delta, avg_temp, avg_mixr, avg_pres, delta_p;
                double avg_th, avg_t_dew, avg_temp2, avg_th2, tlcl2, plcl2,
                                parcel500, th850, d850, tlcl8, theta, dew_t,
                                conv_temp, the_scratch, thw_scratch, thwlcl, thelcl8, thwet, twet,
                                slope, tmixr, rh,
                                sreh, m_storm, scratch1,
                                scratch2;
                int k850, k700, k500, k300, k, kk, k6km,
                                klcl, klfc, kel, kccl;

                boolean is_lfc = false;

                // RCP is the dry-air Poisson exponent, about 0.2859. CPR is its inverse and turns
                // a temperature and potential temperature back into a pressure.
                RCP = Rd / Cp;
                CPR = Cp / Rd;
                k850 = 1;
                k700 = 2;
                k500 = 3;
                k300 = Integer.MAX_VALUE;         /* To allow for sounding that don't go high enough */
                area_pos = 0.0;
                area_pos2 = 0.0;
                area_neg = 0.0;
                area_neg2 = 0.0;
                prec_w = 0.0;
                plfc = 0.0;
                tlfc = 0.0;
                pel = 0.0;
                tel = 0.0;
                cape = 0.0;
                sreh = 0.0;
                vgpi = 0.0;
                alifted = 0.0;
                akindex = 0.0;
                totals = 0.0;
                sweat = 0.0;


                /*---------------------------------------------------------------
                 *       Find the level indices of the special levels.
                 *
                 *          k850 - Approximate 850  
                 *          k700 - Approximate 700  
                 *          k500 - Approximate 500  
                 *          k300 - Approximate 300  
                 *
                 *            the - holds equiv pot temperatures for each level.
                 *            r   - 1D array of mixing ratio in non-dim. units.
                 *      
                 *---------------------------------------------------------------*/
                double[] the = new double[nlevs];
                // Each k ends as the highest level whose pressure is still at or above the named
                // surface, so interpolating between k and k+1 brackets that surface. Levels with a
                // missing (-9999) pressure never qualify.
                for (k = 0; k<nlevs; k++) {
                        if (p[k] >= 85000.0)
                                k850 = k;
                        if (p[k] >= 70000.0)
                                k700 = k;
                        if (p[k] >= 50000.0)
                                k500 = k;
                        if (p[k] >= 30000.0)
                                k300 = k;
                }

                // These floors let the interpolations below read index k+1. A sounding too short
                // for k500+1 throws and ends in the -9999 list.
                k850 = Math.max(0, k850);
                k700 = Math.max(2, k700);
                // k300 stays Integer.MAX_VALUE only when no level is at or above 300 mb. It is
                // then clamped to nlevs, and the later read of p[k300] throws.
                k300 = Math.min(k300, nlevs);

                /*---------------------------------------------------------------
                 *         Find the Height of the Wet-bulb Zero.  Calculate
                 *         theta_e along the sounding.
                 *---------------------------------------------------------------*/
                hwbz = -9999.0;
                for (k = 0; k<nlevs; k++) {
                /*
                  Potential temperature, Dewpoint, LCL, and equiv. potential temperature.
                 */

                        theta = t[k] * Math.pow(100000.0 / p[k], RCP);
                        dew_t = t_dew(p[k], r[k]);
                        tlcl = t_lcl(t[k], dew_t);
                        plcl = 100000.0 * Math.pow(tlcl / theta, CPR);
                        the[k] = theta_e(p[k], t[k], r[k], tlcl);

                /*
                     Compute wet bulb.  First, find relative humidity.
                 */

                        rh = e_sub_s(dew_t) / e_sub_s(t[k]);
                        thwet = theta_wetb(the[k]);
                        twet = satlft(thwet, p[k]);
                        // Only the first (lowest) level whose wet-bulb temperature is at or below
                        // zero sets the height; satlft returns that temperature in C. The height
                        // is the standard-atmosphere height for that pressure, and it is forced to
                        // 0 when the surface itself qualifies. It stays -9999 if no level does.
                        if (hwbz < 0. && twet <= 0.0) {
                                hwbz = std_atmos(p[k]);
                                if (k == 0)
                                        hwbz = 0.0;
                        }
                }

                /*---------------------------------------------------------------
                 *       Calculate Precipitable Water, Section II.g of AWS-90-500-1
                 *  Calculation of this number is NOT straightforward.  Knowing the
                 *  height of the tropopause is important.  A method would be to
                 *  put in 300 mb data at a pressure closely below the tropopause.
                 *---------------------------------------------------------------*/

                prec_w = prec_water(p, r, nlevs);

                /*---------------------------------------------------------------
                 * Calculate mixing ratio weighted mean average (AVG,AVGTH,AVGT)
                 * over lowest 110 mb of the pressure profile.
                 *---------------------------------------------------------------*/
                tot_pres = 0.0;
                tot_mixr = 0.0;
                tot_temp = 0.0;
                sum_delta = 0.0;
                avg_temp = t[0];
                avg_mixr = r[0];
                avg_pres = p[0];
                // Pressure-weighted trapezoid averages over the layers whose top lies within 11000
                // Pa (110 mb) of the surface. Example: levels at 100000, 95000 and 90000 Pa with
                // 300, 296 and 292 K give (5000*298 + 5000*294) / 10000 = 296 K.
                for (k = 1; k<nlevs; k++) {
                        if (p[k] >= (p[0] - 11000.0)) {
                                delta_p = p[k - 1] - p[k];
                                sum_delta = sum_delta + delta_p;
                                tot_pres = tot_pres + delta_p * .5 * (p[k] + p[k - 1]);
                                tot_mixr = tot_mixr + delta_p * .5 * (r[k] + r[k - 1]);
                                tot_temp = tot_temp + delta_p * .5 * (t[k] + t[k - 1]);
                        }
                }

                // With no level inside the 110 mb band, the surface values set above are used
                // unchanged.
                if (sum_delta > 0.) {
                        avg_temp = tot_temp / sum_delta;
                        avg_mixr = tot_mixr / sum_delta;
                        avg_pres = tot_pres / sum_delta;
                }
                avg_th = avg_temp * Math.pow((100000.0 / avg_pres), RCP);
                avg_t_dew = t_dew(avg_pres, avg_mixr);


                /*---------------------------------------------------------------
                 *  Determine Convective Available Potential Energy and
                 *  CONVECTIVE INHIBITION, using integration from the LFC
                 *  (level of free convection) to EL (equilibrium level).
                 *---------------------------------------------------------------*/

                /*
                 *    (1) By definition, CAPE is an integration from the LFC to the 
                 *  EL of the difference between the calculated temperature of an
                 *  air parcel, from it's reaching the equilibrium level, and the 
                 *  actual environmental temperature, converted to potential 
                 *  temperatures.  Therefore, get parcel temperature (parcel_T),
                 *  from the LCL where parcel_TH = environ_TH, uses the moist adiabat 
                 *  equations to reach the environmental pressure at equilibrium 
                 *  level, then get information.
                 *
                 *  (2) Boyle's Law and Chemistry formulas were used to calculate 
                 *  the pressure of the environment (average of 2 pressure levels), 
                 *  the height difference (delta_z) between levels; the parcel's 
                 *  potential temp (parcel_TH) comes from conservation of equivalent 
                 *  potential temp using tlcl, plcl, k, of the level.
                 *
                 *  (3) After finding the EL, compute area.  This is done by 
                 *  integrating from the LFC to the EL the positive area from the 
                 *  sounding.
                 *
                 *  (4) And do CCL.
                 */

                /*
                 *   Lifted Index compares the environmental temperature at 500mb
                 *   with the temperature of the mixed layer parcel lifted to 500mb.
                 */

                avg_temp2 = avg_temp + 2.0;
                avg_temp2 = avg_temp;
                // The mixed-layer parcel is taken dry to its LCL, then moist to 500 mb. A negative
                // lifted index means the parcel ends warmer than the environment.
                avg_th2 = avg_temp2 * Math.pow((100000.0 / avg_pres), RCP);
                tlcl2 = t_lcl(avg_temp2, avg_t_dew);
                plcl2 = 100000.0 * Math.pow((tlcl2 / avg_th2), CPR);
                thelcl2 = theta_e(plcl2, tlcl2, avg_mixr, tlcl2);
                // Linear in pressure between the two levels bracketing 500 mb. Example: 260 K at
                // 52000 Pa and 256 K at 48000 Pa give 260 + (-4 / -4000) * (-2000) = 258 K.
                t500 = t[k500] + (t[k500 + 1] - t[k500]) / (p[k500 + 1] - p[k500]) * (50000.0 - p[k500]);
                parcel500 = compT_fr_The(thelcl2, 50000.0);
                alifted = t500 - parcel500;

                /*---------------------------------------------------------------
                 * Calculate Showalter Stability Index using 850mb temp and its equiv
                 *  then lifted.  This is a measure of stability.
                 *---------------------------------------------------------------*/

                if (k850 == 0) {
                        t850 = t[k850];
                        r850 = r[k850];
                }
                else {
                        t850 = t[k850] + (t[k850 + 1] - t[k850]) / (p[k850 + 1] - p[k850]) * (85000.0 - p[k850]);
                        r850 = r[k850] + (r[k850 + 1] - r[k850]) / (p[k850 + 1] - p[k850]) * (85000.0 - p[k850]);
                }

                // Uses the same parcel method as the lifted index, but starts from interpolated
                // 850 mb values instead of the mixed layer. t500 must already be set.
                th850 = t850 * Math.pow((100000.0 / 85000.0), RCP);
                d850 = t_dew(85000.0, r850);
                tlcl8 = t_lcl(t850, d850);
                plcl8 = 100000.0 * Math.pow((tlcl8 / th850), CPR);
                thelcl8 = theta_e(plcl8, tlcl8, r850, tlcl8);
                pcl500 = compT_fr_The(thelcl8, 50000.0);
                swi = t500 - pcl500;

                /*---------------------------------------------------------------
                 *   Calculate the temperature and pressure at the LCL.
                 *---------------------------------------------------------------*/
                tlcl = t_lcl(avg_temp, avg_t_dew);
                plcl = 100000.0 * Math.pow((tlcl / avg_th), CPR);

                for (k = 0; k<nlevs; k++) {
                        if (p[k] <= plcl)
                                break;
                }
                // klcl is the first level at or above the LCL, or the top level when the LCL lies
                // above the sounding.
                klcl = Math.min(k, nlevs - 1);


                /*---------------------------------------------------------------
                 *    Do CCL
                 *---------------------------------------------------------------*/

                thelcl = theta_e(plcl, tlcl, avg_mixr, tlcl); /* Calc equiv. pot. temp. */
                thwlcl = theta_wetb(thelcl);

                // Walks down from 500 mb to the first level whose saturation mixing ratio reaches
                // the mixed-layer mean, and takes the CCL one level above it. If no level
                // qualifies, k ends at 0 and kccl is 1.
                for (k = k500; k>0; k--) {
                        tmixr = r_sub_s(p[k], t[k]);
                        if (tmixr >= avg_mixr)
                                break;
                }
                kccl = Math.min(k + 1, nlevs - 1);
                tmixr = r_sub_s(p[kccl], t[kccl]);
                slope = 0.;
                // The slope is snapped to 0 or 0.5. The CCL is therefore either level kccl or the
                // midpoint between kccl-1 and kccl, never any other fraction.
                if (Math.abs(tmixr - r_sub_s(p[kccl - 1], t[kccl - 1])) > 0.00001) {
                        slope = (tmixr - avg_mixr) / (tmixr - r_sub_s(p[kccl - 1], t[kccl - 1]));
                        if (slope < 0)
                                slope = 0.;
                        else
                                slope = 0.5;
                }
                tccl = t[kccl] - slope * (t[kccl] - t[kccl - 1]);
                pccl = p[kccl] - slope * (p[kccl] - p[kccl - 1]);
                thccl = tccl * Math.pow((100000.0 / pccl), RCP);
                // Brings the CCL potential temperature down the dry adiabat to surface pressure,
                // capped at 50 C (323.15 K).
                conv_temp = Math.min((50.0 + zero), thccl * Math.pow((p[0] / 100000.0), RCP));

                /*
                 *   For Accuracy in Convective Temperature, find theta-e of the 500 mb temp.
                 *   This will be the hottest thetae found, so look only at
                 *   temperatures below this level and above the LCL that are warmer than this.
                 *   Go below 500 mb for slightly more accurate return in most cases.
                 */

                the_scratch = theta_e(p[k500], t[k500], r_sub_s(p[k500], t[k500]), t[k500]);
                thw_scratch = theta_wetb(the_scratch);
                // When the 500 mb wet-bulb theta does not exceed the parcel's, is_lfc forces the
                // LFC branch below, and the search starts just under 500 mb.
                if (thw_scratch > thwlcl) {
                        for (k = k500 - 1; k >= klcl; k--) {
                                the_scratch = theta_e(p[k], t[k], r_sub_s(p[k], t[k]), t[k]);
                                thw_scratch = theta_wetb(the_scratch);
                                if (thw_scratch < thwlcl) {
                                        break;
                                }
                        }
                }
                else {
                        is_lfc = true;
                        k = k500 - 1;
                }

                // Scans downward for the first level whose saturated wet-bulb theta exceeds the
                // parcel's by 0.7 K or more. If no level qualifies, kk ends just below the last
                // level checked.
                for (kk = k; kk >= klcl; kk--) {
                        the_scratch = theta_e(p[kk], t[kk], r_sub_s(p[kk], t[kk]), t[kk]);
                        thw_scratch = theta_wetb(the_scratch);
                        if (thw_scratch >= (thwlcl + 0.7)) {
                                break;
                        }
                }

                if (kk < 0)
                        kk = 0;
                // When no LFC is found, plfc, tlfc, pel and tel keep their starting 0. Those
                // outputs then read 0 mb and -273.15 C, and CAPE and both area pairs stay 0.
                klfc = 1;

                if (kk > klcl || is_lfc) {
                        /*--------------------------------------------------
                         *----              LFC FOUND                   -----
                         *--------------------------------------------------
                         *  LFC Height and pressure equation:  This is done by 
                         *  finding the first accurance of a layer having a 
                         *  temperature greater than the atmosphere, or Td 
                         *  calculated to have an equivilant pot temp from the 
                         *  initial theta_e.  Using linear interpolation 
                         *  technique, should make the process accurate.
                         */

                        klfc = kk + 1;
                        scratch1 = theta_e(p[klfc], t[klfc], r_sub_s(p[klfc], t[klfc]), t[klfc]);
                        scratch2 = theta_wetb(scratch1);

                        // thw_scratch still holds the value from the last level the scan above
                        // evaluated, which is level kk when that scan broke.
                        if (thw_scratch != scratch2)
                                slope = (scratch2 - thwlcl) / (scratch2 - thw_scratch);
                        else
                                slope = 0.5;
                        tlfc = t[klfc] - slope * (t[klfc] - t[klfc - 1]);
                        plfc = p[klfc] - slope * (p[klfc] - p[klfc - 1]);

                        boolean found = false;
                        // The EL is the first level, counting up from the LFC, whose saturated
                        // wet-bulb theta exceeds the parcel's by 1.5 K or more and whose pressure
                        // is below plfc. Without such a level, the top level is used.
                        for (k = klfc; k<nlevs; k++) {
                                the_scratch = theta_e(p[k], t[k], r_sub_s(p[k], t[k]), t[k]);
                                thw_scratch = theta_wetb(the_scratch);
                                if (thw_scratch >= (thwlcl + 1.5) &&
                                    p[k] < plfc) {
                                        found = true;
                                        break;
                                }
                        }
                        if (!found) {
                                pel = p[nlevs - 1];
                                tel = t[nlevs - 1];
                                kel = nlevs - 1;
                        }
                        else {
                                kel = Math.min(k, nlevs - 1);
                                scratch1 = theta_e(p[kel - 1], t[kel - 1], r_sub_s(p[kel - 1], t[kel - 1]), t[kel - 1]);
                                scratch2 = theta_wetb(scratch1);

                                if (thw_scratch != scratch2)
                                        slope = (thw_scratch - thwlcl) / (thw_scratch - scratch2);
                                else
                                        slope = .5;
                                tel = t[kel] - slope * (t[kel] - t[kel - 1]);
                                pel = p[kel] - slope * (p[kel] - p[kel - 1]);
                                // An interpolated EL above the top of the sounding is pulled back
                                // to the top level.
                                if (pel < p[nlevs - 1]) {
                                        pel = p[nlevs - 1];
                                        tel = t[nlevs - 1];
                                }
                        }

                        /*--------------------------------------------------
                         *---   Area Calculation of CAPE and CINHIB      ----*
                         *--------------------------------------------------
                         * Note: Execute routine only if EL found -- p(kel) must
                         *       be less than p(klfc).
                         */

                        if (pel < plfc && kel > klfc) {
                                /*
                                 * Postive Area:
                                 */

                                int npts = kel - klfc + 1;
                                double[] t_sub = new double[npts];
                                System.arraycopy(t, klfc, t_sub, 0, npts);

                                double[] p_sub = new double[npts];
                                System.arraycopy(p, klfc, p_sub, 0, npts);

                                // compute_area zeroes its two area arguments on entry, so the
                                // values passed here have no effect.
                                Area area = compute_area(t_sub, p_sub,
                                                npts, thelcl, area_pos, area_neg);

                                area_pos = area.area_pos;
                                area_neg = area.area_neg;
                                cape = area_pos;

                                /*
                                 * Negative Area:
                                 */

                                area = compute_area(t, p, klfc + 1, thelcl, area_pos, area_neg);

                                area_pos2 = area.area_pos;
                                area_neg2 = area.area_neg;
                        }
                }

                /*--------------------------------------------------
                 *---  Calculate Storm Relative Helicity
                 *      Storm motion calculated from the mean wind
                 *--------------------------------------------------*/

                m_storm = 0.;

                // Storm motion and helicity are computed only when the LCL lies below the k300
                // level; otherwise both stay 0.
                if (plcl > p[k300] && klcl < k300) {
                        m_storm = storm_motion(p, u, v, nlevs);
                        sreh = storm_helicity(p, u, v, m_storm, nlevs);
                }
                /*--------------------------------------------------------------
                 *              Calculate Shear                    
                 *--------------------------------------------------------------*/

                k6km = -9999;
                // k6km is the first level above 6000 m of standard height. If no level qualifies,
                // it stays -9999, the shear line throws, and the result is the -9999 list.
                for (k = 1; k<nlevs; k++) {
                        if (std_atmos(p[k]) > 6000. && k6km == -9999)
                                k6km = k;
                }

                // Magnitude of the vector difference between the surface and 6 km winds, converted
                // to knots at 1.94 per m/s.
                double shear = 1.94 * Math.sqrt(
                                Math.pow((u[k6km] - u[0]), 2.0) +
                                Math.pow((v[k6km] - v[0]), 2.0));

                /*--------------------------------------------------------------
                 *    Calculate Vector Generation Potential Index of AWS-90-5-1
                 *--------------------------------------------------------------*/

                vgpi = vgp_gt(p, u, v, cape, nlevs);

                /*--------------------------------------------------------------
                 *    Calculate Lifted Index                              
                 *    This index was calculated prior to LCL process!
                 *--------------------------------------------------------------*/

                /*--------------------------------------------------------------
                 *     Calculate K Index                                  
                 *--------------------------------------------------------------*/

                t700 = t[k700] + (t[k700 + 1] - t[k700]) / (p[k700 + 1] - p[k700]) * (70000.0 - p[k700]);
                r700 = r[k700] + (r[k700 + 1] - r[k700]) / (p[k700 + 1] - p[k700]) * (70000.0 - p[k700]);
                // All temperatures here are in K. T850 - T500 and Td850 - (T700 - Td700) leave a
                // single 273.15 offset, and subtracting zero removes it to give C.
                akindex = t850 - t500 +
                                t_dew(85000.0, r850) - (t700 - t_dew(70000.0, r700)) - zero;

                /*--------------------------------------------------------------
                 *     Subroutine Total Total (Total Totals Tornadic Potential) 
                 *--------------------------------------------------------------*/

                t500 = t[k500] + (t[k500 + 1] - t[k500]) / (p[k500 + 1] - p[k500]) * (50000.0 - p[k500]);
                // Gives C per km between the 700 and 500 mb standard heights, about 3007 m and
                // 5565 m. Example: a 15 K difference gives 1000 * 15 / 2558, about 5.9 C/km.
                xlaps = 1000.0 * (t700 - t500) / (std_atmos(50000.0) - std_atmos(70000.0));
                // The two added and two subtracted Kelvin offsets cancel, so totals is already in
                // C.
                totals = t850 + t_dew(85000.0, r850) - 2 * t500;

                /*--------------------------------------------------------------
                 *   Calculate Severe Weather Threat Index
                 *--------------------------------------------------------------*/

                Td850 = t_dew(85000.0, r850) - zero;

                double first; //12.*Td850
                // Negative terms are floored at zero before the sum.
                if (Td850 <= 0)
                        first = 0.;
                else
                        first = 12. * Td850;

                double second; //+20.*(totals-49.)
                if ((totals - 49) < 0)
                        second = 0.;
                else
                        second = 20. * (totals - 49.);

                double third; //+2.*spd850
                double fourth; //spd500;
                v850 = Math.sqrt((u[k850] * u[k850]) + (v[k850] * v[k850])) * XMS2KTS;
                // Gives the direction the wind blows from, clockwise from north. Example: u 0 and
                // v -10 give 0 (from north); u -10 and v 0 give 90 (from east).
                dir850 = Math.atan2((-1.0 * u[k850]), (-1.0 * v[k850])) * 180. / 3.14159;
                if (dir850 < 0.)
                        dir850 += 360;

                v500 = Math.sqrt((u[k500] * u[k500]) + (v[k500] * v[k500])) * XMS2KTS;
                dir500 = Math.atan2((-1.0 * u[k500]), (-1.0 * v[k500])) * 180. / 3.14159;
                if (dir500 < 0.)
                        dir500 += 360;

                third = 2 * v850;

                fourth = v500;

                double fifth;
                // The directional term counts only when four conditions hold: 850 mb from 90 to
                // 250 degrees, 500 mb from 210 to 310, winds veering with height, and both speeds
                // at least 7.717 kt.
                if (dir850 < 90. || dir850 > 250. || dir500 < 210. || dir500 > 310.
                                || dir500 - dir850 < 0. || v850 < 7.717
                                || v500 < 7.717)
                        fifth = 0.;
                else
                        fifth = 125. * (Math.sin((dir500 - dir850) * 3.14159 / 180.) + 0.2);

                sweat = first + second + third + fourth + fifth;

                List stabIndices = new ArrayList();
                stabIndices.add(new Index(T, "C", (t[0] - zero) + ""));
                stabIndices.add(new Index(TD, "C", (t_dew(p[0], r[0]) - zero) + ""));
                stabIndices.add(new Index(PRECIPITABLE_WATER, "PW", "mm", "" + (prec_w * 1000)));
                stabIndices.add(new Index(MIXED_LAYER_TEMPERATURE, "C", "" + (avg_temp - zero)));
                stabIndices.add(new Index(MIXED_LAYER_PRESSURE, "mb", (avg_pres / 100) + ""));
                stabIndices.add(new Index(MIX_RATIO, "g/kg", (avg_mixr * 1000) + ""));
                stabIndices.add(new Index(LCL_TEMPERATURE, "C", (tlcl - zero) + ""));
                stabIndices.add(new Index(LCL_PRESSURE, "mb", (plcl / 100) + ""));
                stabIndices.add(new Index(CCL_TEMPERATURE, "C", (tccl - zero) + ""));
                stabIndices.add(new Index(CCL_PRESSURE, "mb", (pccl * .01) + ""));
                stabIndices.add(new Index(CONVECTIVE_TEMPERATURE, "Tc", "C", "" + (conv_temp - zero)));
                stabIndices.add(new Index(EL_TEMPERATURE, "C", (tel - zero) + ""));
                stabIndices.add(new Index(EL_PRESSURE, "mb", (pel * .01) + ""));
                stabIndices.add(new Index(LFC_TEMPERATURE, "C", (tlfc - zero) + ""));
                stabIndices.add(new Index(LFC_PRESSURE, "mb", (plfc * .01) + ""));
                stabIndices.add(new Index(LIFTED_INDEX, "LI", "C", alifted + ""));
                stabIndices.add(new Index(K, "C", akindex + ""));
                stabIndices.add(new Index(TOTAL_TOTALS, "TT", "C", totals + ""));
                stabIndices.add(new Index(SEVERE_WEATHER_THREAT, "SWEAT", "", sweat + ""));
                stabIndices.add(new Index(POSITIVE_AREAS, "", area_pos + ""));               //Used for CAPE calculation only
                stabIndices.add(new Index(NEGATIVE_AREAS, "", area_neg + ""));               //Used for CAPE calculation only
                stabIndices.add(new Index(CONVECTIVE_AVAILABLE_POTENTIAL_ENERGY, "CAPE", "Joules/kg", cape + ""));
                stabIndices.add(new Index(CONVECTIVE_INHIBITION, "CIN", "", area_neg2 + ""));
                stabIndices.add(new Index(STORM_RELATIVE_HELICITY, "m^2/s^2", sreh + ""));
                stabIndices.add(new Index(SHOWALTER, "SWI", "C", swi + ""));
                stabIndices.add(new Index(WET_BULB_ZERO_HEIGHT, "HWBZ", "m", hwbz + ""));
                // m_storm packs direction * 100 + speed in knots. Example: 225 degrees and 19.4 kt
                // give 22519.4, shown as "225/19".
                stabIndices.add(new Index(CELL, "", "" + (long) Math.floor(m_storm / 100) + "/" +
                                Math.round(m_storm - Math.floor(m_storm / 100) * 100)));
                stabIndices.add(new Index(VGP, "", vgpi + ""));
                stabIndices.add(new Index(SHEAR, "", shear + ""));
                stabIndices.add(new Index(LAPSE, "L57", "C/km", "" + xlaps));

                // Values that are not plain numbers, such as "NaN" or "Infinity", become "Not
                // Available" so that getValue can parse the rest.
                cleanUpNonNumbers(m_storm, stabIndices);

                return stabIndices;
        }

        /**
         * Must list the same 30 names, in the same order, as sndg_anal, and getIndexCount must
         * agree with that count.
         */
        private static List getInvalidIndices() {
                List stabIndices = new ArrayList();
                stabIndices.add(new Index(T, "C", "-9999"));
                stabIndices.add(new Index(TD, "C", "-9999"));
                stabIndices.add(new Index(PRECIPITABLE_WATER, "PW", "mm", "-9999"));
                stabIndices.add(new Index(MIXED_LAYER_TEMPERATURE, "C", "-9999"));
                stabIndices.add(new Index(MIXED_LAYER_PRESSURE, "mb", "-9999"));
                stabIndices.add(new Index(MIX_RATIO, "g/kg", "-9999"));
                stabIndices.add(new Index(LCL_TEMPERATURE, "C", "-9999"));
                stabIndices.add(new Index(LCL_PRESSURE, "mb", "-9999"));
                stabIndices.add(new Index(CCL_TEMPERATURE, "C", "-9999"));
                stabIndices.add(new Index(CCL_PRESSURE, "mb", "-9999"));
                stabIndices.add(new Index(CONVECTIVE_TEMPERATURE, "Tc", "C", "-9999"));
                stabIndices.add(new Index(EL_TEMPERATURE, "C", "-9999"));
                stabIndices.add(new Index(EL_PRESSURE, "mb", "-9999"));
                stabIndices.add(new Index(LFC_TEMPERATURE, "C", "-9999"));
                stabIndices.add(new Index(LFC_PRESSURE, "mb", "-9999"));
                stabIndices.add(new Index(LIFTED_INDEX, "LI", "C", "-9999"));
                stabIndices.add(new Index(K, "C", "-9999"));
                stabIndices.add(new Index(TOTAL_TOTALS, "TT", "C", "-9999"));
                stabIndices.add(new Index(SEVERE_WEATHER_THREAT, "SWEAT", "", "-9999"));
                stabIndices.add(new Index(POSITIVE_AREAS, "", "-9999"));               //Used for CAPE calculation only
                stabIndices.add(new Index(NEGATIVE_AREAS, "", "-9999"));               //Used for CAPE calculation only
                stabIndices.add(new Index(CONVECTIVE_AVAILABLE_POTENTIAL_ENERGY, "CAPE", "Joules/kg", "-9999"));
                stabIndices.add(new Index(CONVECTIVE_INHIBITION, "CIN", "", "-9999"));
                stabIndices.add(new Index(STORM_RELATIVE_HELICITY, "m^2/s^2", "-9999"));
                stabIndices.add(new Index(SHOWALTER, "SWI", "C", "-9999"));
                stabIndices.add(new Index(WET_BULB_ZERO_HEIGHT, "HWBZ", "m", "-9999"));
                stabIndices.add(new Index(CELL, "", "-9999"));
                stabIndices.add(new Index(VGP, "", "-9999"));
                stabIndices.add(new Index(SHEAR, "", "-9999"));
                stabIndices.add(new Index(LAPSE, "L57", "C/km", "-9999"));
                return stabIndices;
        }

        /**
         * Calculate Equivalent Potential Temperature (Bolton, Poisson etc.)
         *
         * @param pres_Pa   pressure (Pa).
         * @param temp_K    temperature (K).
         * @param w_non     mixing ratio (non-dim).
         * @param tlcl_K    temperature at lcl (K).
         * @return          equivalent potential temperature (K).
         */
        private static double theta_e(double pres_Pa, double temp_K, double w_non,
                        double tlcl_K) {
                double pp, tt, rr, tlc, xx, p1, p2, power;

                pp = pres_Pa;
                tt = temp_K;
                rr = w_non + 1.e-08;
                tlc = tlcl_K;

                // Example: a mixing ratio of 0.01 gives 0.2854 * 0.9972, about 0.2846.
                power = .2854 * (1 - .28 * rr);
                xx = tt * Math.pow((100000.0 / pp), power);
                p1 = 3.376 / tlc - 0.00254;
                p2 = rr * 1000 * (1 + .81 * rr);

                return (xx * Math.exp(p1 * p2));
        }

        /**
         * Calculate Lifting Condensation Level
         *
         * @param temp_K  temperature (K).
         * @param tdew_K  dewpoint temperature (K).
         * @return        temperature at the lcl (K).
         */
        private static double t_lcl(double temp_K, double tdew_K) {
                double tt, tttd, denom;

                tt = temp_K;
                tttd = tdew_K;

                // With equal temperature and dew point, the log term is 0 and the result equals
                // the dew point.
                denom = 1 / (tttd - 56.) + Math.log(tt / tttd) / 800.;
                return 1 / denom + 56.0;
        }

        /**
         * Calculate Dew Point Temperature
         *
         * @param pressure      pressure (Pa)
         * @param mixingRatio   mixing ratio (non-dim.)
         * @return              dew point temperature (K)
         */
        private static double t_dew(double pressure, double mixingRatio) {
                double p, rr, es, esln;

                p = pressure;
                // The 1.e-08 keeps es above zero for a dry level, so Math.log stays finite.
                rr = mixingRatio + 1.e-08;
                es = p * rr / (0.622 + rr);
                esln = Math.log(es);

                // Example: es of 611 Pa gives a log of 6.415 and a result of about 273.16 K.
                return ((35.86 * esln - 4947.2325) / (esln - 23.6837));
        }

        /**
         * Calculate mixing ratio as a function of pressure and temperature.
         *
         * @param pres_Pa  pressure (Pa)
         * @param temp_K   tempertaure (K).
         * @return         mixing ratio (non-dim).
         */
        private static double r_sub_s(double pres_Pa, double temp_K) {
                double es = e_sub_s(temp_K);
                return (0.622 * es) / (pres_Pa - es);
        }

        /**
         * Calculate saturation vapor pressure as a function of temperature
         * Bolton, 1980, MWR 108, pp 1046-1053.
         *
         * @param  temp_K  temperature (K).
         * @return         saturation vapor pressure (Pa).
         */
        private static double e_sub_s(double temp_K) {
                double[] c = {
                        610.5851, 44.40316,
                        1.430341, 2.641412e-02, 2.995057e-04, 2.031998e-06,
                        6.936113e-09, 2.564861e-12, -3.704404e-14
                };
                double x;

                // Temperatures colder than -80 C are evaluated as -80 C. At 273.16 K the result is
                // c[0], about 610.6 Pa.
                x = Math.max(-80.0, temp_K - 273.16);
                return (c[0] + x * (c[1] + x * (c[2] + x *
                                (c[3] + x * (c[4] + x *
                                (c[5] + x * (c[6] + x * (c[7] + x * c[8]))))))));
        }

        /**
         * Calculate Wet Bulb Potential Temperature (Bolton, 1980, MWR 108, pp 1046-1053)
         *
         * @param thetae_K  equivalent potential temperature (K).
         * @return          wet bulb potential temperature (K).
         */
        private static double theta_wetb(double thetae_K) {
                double[] c = {-1.00922292e-10, -1.47945344e-08,
                        -1.7303757e-06, -1.2709e-04, 1.15849867e-06,
                        -3.518296861e-09, 3.5741522e-12};

                double[] d = {0, -3.5223513e-10, -5.7250807e-08, -5.83975422e-06,
                        4.72445163e-08, -1.13402845e-10, 8.729580402e-14};

                double answer;
                // Inputs above 475 K are evaluated as 475 K. A separate polynomial handles values
                // above 335.5 K.
                double x = Math.min(475.0, thetae_K);

                if (x <= 335.5) {
                        answer = c[0] + x * (c[1] + x * (c[2] + x *
                                        (c[3] + x * (c[4] + x * (c[5] + x * c[6])))));
                }
                else {
                        answer = d[0] + x * (d[1] + x * (d[2] + x *
                                        (d[3] + x * (d[4] + x * (d[5] + x * d[6])))));
                }

                return (answer + 273.15); /* Return answer in (K) */
        }

        /**
         * Calculate the Precipitable Water from the surface up to 300 mb.
         * Calculation of this number is NOT straightforward.
         *
         * @param pres_Pa    pressure (Pa).
         * @param w_non      mixing ratio (non-dim).
         * @param nlevels    number of levels.
         * @return           precipitable water (m).
         */
        private static double prec_water(double[] pres_Pa, double[] w_non, int nlevels) {
                double RHO_W = 1000.0;
                double G = 9.8;
                double sum = 0.0;
                int k;

                // Scans down from the top to the highest level whose pressure is above 30000 Pa
                // (300 mb). If none qualifies, k ends at 0 and the sum is 0.
                for (k = nlevels-1; k>0; k--) {
                if (pres_Pa[k] > 30000.0)
                        break;
                }

                for (int kk = k; kk>0; kk--) {
                        sum = sum + (.5 * (w_non[kk] + w_non[kk - 1]) *
                                 Math.abs((pres_Pa[kk] - pres_Pa[kk - 1])));
                }

                // Dividing by g and the density of water gives metres. Example: a constant 0.01
                // kg/kg over 70000 Pa gives 700 / 9800, about 0.071 m, shown as 71 mm.
                return sum / (G * RHO_W);
        }

        /**
         * Calculate the parcel's temperature from its Equivalent Potential temperature.
         *
         * @param thelcl_K  theta-e at lcl or condensation level (K).
         * @param pres_Pa   pressure (Pa).
         * @return          temperature of the parcel (K).
         */
        private static double compT_fr_The(double thelcl_K, double pres_Pa) {
                double guess, cor;
                double epsilon = 0.01;
                int iter;

                guess = (thelcl_K - 0.5 * (Math.pow(Math.max((thelcl_K - 270.), 0), 1.05))) *
                                Math.pow((pres_Pa / 100000.0), .2);

                // Newton steps, using a 1 K finite difference for the slope. The loop stops once
                // the correction is under 0.01 K.
                for (iter = 0; iter < 100; iter++) {
                        double w1 = r_sub_s(pres_Pa, guess);
                        double w2 = r_sub_s(pres_Pa, guess + 1.0);
                        double tenu = theta_e(pres_Pa, guess, w1, guess);
                        double tenup = theta_e(pres_Pa, guess + 1.0, w2, guess + 1.0);

                        cor = (thelcl_K - tenu) / (tenup - tenu);
                        guess += cor;

                        if (cor < epsilon && -cor < epsilon)
                                return guess;
                }

                // After 100 steps without convergence, falls back to the wet-bulb potential
                // temperature brought down the dry adiabat to this pressure.
                double thwlcl_K = theta_wetb(thelcl_K);
                return (thwlcl_K * Math.pow((pres_Pa / 100000.0), .286));
        }

        /**
         * Calculate both positive and negative areas of temperature curve on
         * alpha-ln(P) diagram.
         *
         * @param temp_K        temperature sounding array (K).
         * @param pres_Pa       pressure sounding array (Pa).
         * @param npts          number of levels.
         * @param thelcl        theta-e at LCL (K).
         * @param area_pos      area of the positive lobe (J/kg), reset before use
         * @param area_neg      area of the negative lobe (J/kg), reset before use
         * @return              the positive and negative areas (J/kg)
         */
        private static Area compute_area(double[] temp_K, double[] pres_Pa,
                        int npts, double thelcl, double area_pos, double area_neg) {

                double P0 = 100000.0;
                double RCP = .2859;
                double g = 9.80;
                double area = 0.0;
                double p1, p2, th1, th2, delta_z, avg_pres,
                                envirn_TH, parcel_T, parcel_TH, delta_TH;

                area_pos = 0.0;
                area_neg = 0.0;

                // Each layer uses its standard-atmosphere thickness, the mean of the two
                // environmental potential temperatures, and the moist-adiabat parcel at the mid
                // pressure.
                for (int k = 0; k<npts - 1; k++) {
                        p1 = pres_Pa[k];
                        p2 = pres_Pa[k + 1];
                        avg_pres = (p1 + p2) * .5;

                        double z1 = std_atmos(p1);
                        double z2 = std_atmos(p2);

                        delta_z = Math.abs((z2 - z1));

                        th1 = temp_K[k] * Math.pow((P0 / pres_Pa[k]), RCP);
                        th2 = temp_K[k + 1] * Math.pow((P0 / pres_Pa[k + 1]), RCP);
                        envirn_TH = (th1 + th2) * .5;
                        parcel_T = compT_fr_The(thelcl, avg_pres);
                        parcel_TH = parcel_T * Math.pow((P0 / avg_pres), RCP);
                        delta_TH = (parcel_TH - envirn_TH);

                /*
                 * The formula for the area integration is:  g [Theta_p - Theta]/Theta * delta-z
                 */

                        area = g * (delta_TH / envirn_TH) * delta_z;

                        if (area < 0.0)
                                area_neg = area_neg + area;
                        else
                                area_pos = area_pos + area;
                }
                return new Area(area_pos, area_neg);
        }

        /**
         * Calculate height from a US 1976 Standard Atmosphere with adjustments
         * for smoothing. (Convert from Pa to m).
         *
         * @param pres_Pa  pressure (Pa).
         * @return         height (m).
         */
        private static double std_atmos(double pres_Pa) {
                double pr = pres_Pa * .01;
                // 1013.25 mb gives 0 m, and 500 mb gives about 5565 m.
                return (44307.69200 * (1.0 - Math.pow((pr / 1013.250), 0.190)));
        }

        /**
         * Calculate the standard atmosphere pressure based upon a height.
         *
         * @param height  height (m).
         * @return        standard atmosphere pressure (Pa).
         */
        private static double std_atmos_p(double height) {
                return (Math.exp(Math.log(1 - (height) / 44307.692) / 0.19) * 101325.0);
        }

        /**
         * This routine computes the storm motion from the mean wind between
         * the surface and 10 km.
         *
         * @param p      The sounding pressure array (Pa).
         * @param u      The sounding u wind component (m/s).
         * @param v      The sounding v wind component (m/s).
         * @param nlevs  number of levels.
         * @return       The storm motion, encoded as direction (deg) * 100 + speed (knots).
         */
        private static double storm_motion(double[] p, double[] u, double[] v, int nlevs) {
                double sum_deltaz, sv, su, ua, va, asp, adr;
                double bsp, bdr, delta_z, pi180, storm_motion;
                int k6km, k10km;

                k6km = -9999;
                k10km = -9999;

                pi180 = .017453277777777776;

                for (int k = 1; k<nlevs; k++) {
                        if (std_atmos(p[k]) > 6000. && k6km == -9999)
                                k6km = k;
                        if (std_atmos(p[k]) > 10000.) {
                                k10km = k;
                                break;
                        }
                }

                // With no level above 10 km, the average runs up to the second-highest level.
                if (k10km == -9999)
                        k10km = nlevs - 2;

                delta_z = 0.;
                // The small starting value keeps the division finite when no layer is summed.
                sum_deltaz = .0001;
                su = 0.;
                sv = 0.;
                for (int kp = 1; kp<=k10km; kp++) {
                        delta_z = std_atmos(p[kp]) - std_atmos(p[kp - 1]);   /*   Iterative Layer Thickness */
                        sum_deltaz = sum_deltaz + delta_z;                           /*   Sum of Thicknesses        */
                        su = su + .5 * delta_z * (u[kp] + u[kp - 1]);                        /*   Iterative sum of U * Thickness  */
                        sv = sv + .5 * delta_z * (v[kp] + v[kp - 1]);                        /*   Iterative sum of V * Thickness  */
                }

                ua = su / sum_deltaz;                       /*   Mean Wind from 0 to 10000msl */
                va = sv / sum_deltaz;                       /*   Mean Wind from 0 to 10000msl */

                asp = Math.sqrt((ua * ua) + (va * va));

                if (ua == 0.0 && va == 0.0)
                        adr = 0.;
                else
                        adr = 1. / pi180 * (3.14159 + Math.atan2(ua, va));

                // Direction is rounded to whole degrees and multiplied by 100, then the speed in
                // knots is added. Example: 225 degrees and 10 m/s give 22519.4.
                storm_motion = Math.round(adr) * 100L + asp * 1.94;//1.94 for knots
                storm_motion = Math.max(0., storm_motion);

                bsp = 0.75 * asp;
                bdr = adr + 30;

                if (bdr > 360)
                        bdr -= 360;

                return storm_motion;
        }

        /**
         * Calculate the storm relative helicity.
         *
         * @param p             The sounding pressure array (Pa).
         * @param u             The sounding u wind component (m/s).
         * @param v             The sounding v wind component (m/s).
         * @param m_storm       The storm motion (kts).
         * @param nlevs         number of levels.
         * @return              storm relative helicity (m^2/s^2).
         */
        private static double storm_helicity(double[] p, double[] u, double[] v, double m_storm, int nlevs) {
                double zbot, z3km, cu, cv, bdr, bsp, x, sum, pi180, storm_helicity;
                int k, k3km;

                pi180 = .017453277777777776;

                /* Separate storm motion into components. */

                bdr = Math.floor(m_storm / 100);
                bsp = (m_storm - Math.floor(m_storm / 100) * 100) / 1.94;
                // Turns the from-direction and speed into the vector the storm moves along.
                cu = -bsp * Math.sin(bdr * pi180);
                cv = -bsp * Math.cos(bdr * pi180);

                sum = 0;
                /* Find index to 3 km above surface. */

                zbot = std_atmos(p[0]);
                z3km = zbot + 3000.;
                k3km = Integer.MAX_VALUE;
                for (k = 0; k<nlevs; k++) {
                /*
                         p[k] and z are in pascals and meters.
                 */
                        if (std_atmos(p[k]) > z3km) {
                                k3km = k;
                                break;
                        }
                }

                // The loop below reads index k3km, so the sounding must rise more than 3 km above
                // its lowest level. Otherwise the read throws and calculateIndices returns the
                // -9999 list.
                k3km = Math.min(k3km, nlevs);

                /*
                         Calculate kinetic helicity.
                 */

                /*
                 * Surface:
                 */
                if (u[0] != -9999.0 && v[0] != -9999.0) {
                        // The surface term treats the wind below the lowest level as zero. Levels
                        // with -9999 winds are skipped.
                        x = (u[0] - cu) * v[0] - (v[0] - cv) * u[0];              /*  Helicity values J/kg */
                        sum += x;
                }

                /*
                 * Vertical Profile:
                 */
                for (int kk = 1; kk<=k3km; kk++) {
                        if (u[kk] != -9999.0 && u[kk - 1] != -9999.0 && v[kk] != -9999.0 && v[kk - 1] != -9999.0) {
                                x = (u[kk] - cu) * (v[kk] - v[kk - 1]) - (v[kk] - cv) * (u[kk] - u[kk - 1]);
                                sum += x;
                        }
                }

                // The sum is negated and then floored at 0, so the result is never negative.
                storm_helicity = -sum; /*  Surface to 3 km helicity (m**2/s**2). */
                storm_helicity = Math.max(0., storm_helicity);

                return storm_helicity;
        }

        /**
         * This routine calculates the Vertical Gradient Potential Index of AWS-90-5-1
         *
         * @param p          The sounding pressure array (Pa).
         * @param u          The sounding u wind component (m/s).
         * @param v          The sounding v wind component (m/s).
         * @param cape       The Convective Available Potential Energy (J/kg).
         * @param nlevs      number of levels.
         * @return           vertical gradient potential index.
         */
        private static double vgp_gt(double[] p, double[] u, double[] v, double cape, int nlevs) {
                int k, k3km;
                double zbot, z3km, sum, depth, sumu, sumv, vgpi;

                sum = 0.;

                zbot = std_atmos(p[0]);
                z3km = zbot + 3000.0;  //3 km up

                for (k = 0; k<nlevs; k++) {
                        if (std_atmos(p[k]) > z3km)
                                break;
                }
                k3km = Math.min(k, nlevs - 1);

                // Returns 0 when no level lies more than 3 km above the lowest one, or when only
                // the top level does.
                if (k3km == nlevs - 1)
                        return 0.;

                depth = std_atmos(p[k3km]) - std_atmos(p[0]);

                for (int kk = 1; kk<=k3km; kk++) {
                        if (u[kk] != -9999.0 && u[kk - 1] != -9999.0 && v[kk] != -9999.0 && v[kk - 1] != -9999.0) {
                                sumu = Math.abs(u[kk] - u[kk - 1]);
                                sumv = Math.abs(v[kk] - v[kk - 1]);
                                sum += Math.sqrt((sumu * sumu) + (sumv * sumv));
                        }
                }

                sum /= depth;

                // Mean shear per metre over the lowest 3 km, times the square root of CAPE. Levels
                // with -9999 winds are left out of the sum but not out of the depth.
                vgpi = Math.sqrt(cape) * sum;
                return vgpi;
        }

        /**
         * Saturation mixing ratio (g/kg) at a given temperature (C)
         *
         * @param p   temperature (C).
         * @return    saturation mixing ratio (g/kg).
         */
        private static double fyjb(double p) {
                return 132.182 - 44.061 * ((Math.log(p)) / (Math.log(10.)));
        }

        /**
         * Pseudo wet bulb potential temperature (C)
         *
         * A method for estimating maximum hail diameters from soundings of
         * sub-severe and severe thunderstorm environments.
         *
         * @param   t   temperature (C).
         * @param   y   result from fyjb(dewpoint).
         *
         * @return     pseudo wet bulb potential temperature (K).    
         */
        private static double fxjb(double t, double y) {
                return 0.54 * t + 0.90692 * y;
        }

        /**
         * Calculate Saturation Adiabatic Temperature given equivalent wet bulb
         * potential temperature and pressure
         *
         * @param thw1   pseudo wet-bulb potential temperature (K).
         * @param p1     pressure (Pa).
         * @return       saturation adibatic temperature on the given wet bulb temperature line (C).
         */
        private static double satlft(double thw1, double p1) {
                double cta = 273.16;
                double akap = 0.28541;
                double thw = thw1 - 273.15;
                double p = p1 * .01;

                // At 1000 mb the wet-bulb potential temperature is already the temperature.
                if (p == 1000.0)
                        return thw;

                double pwrp = Math.pow((p / 1000.0), akap);
                double tone = (thw + cta) * pwrp - cta;    //point on different p at same wet bulb potential temp as translated original
                double eone = wobf(tone) - wobf(thw);      //corrective term, where difference between WBPT and TWC
                double rate = 1.0;
                double ttwo = tone - eone * rate;          //slope=1.0 with respect to temperature (y/x).  New Temp Guess
                double pt = (ttwo + cta) / pwrp - cta;
                double etwo = pt + wobf(ttwo) - wobf(pt) - thw;      //are equal at the SAT LIFT
                double dlt = etwo * rate;                        //corrective term

                // Secant iteration with no step limit; it runs until the correction is within 0.1
                // C.
                while (Math.abs(dlt) > 0.1) {      //guessing accurate to within 0.1deg.C
                        rate = (ttwo - tone) / (etwo - eone);
                        tone = ttwo;
                        eone = etwo;
                        ttwo = tone - eone * rate;
                        double pt1 = (ttwo + cta) / pwrp - cta;
                        etwo = pt1 + wobf(ttwo) - wobf(pt1) - thw;
                        dlt = etwo * rate;
                }

                return ttwo - dlt;   //Temperature @ current pressure where thw=thw1
        }

        /**
         * Calculate the wet bulb theta correction function.
         *
         * @param t  temperature (C).
         * @return   the correction functions.
         */
        private static double wobf(double t) {
                double wobf;
                double x = t - 20.0;

                // Separate polynomial fits are used above and below 20 C.
                if (x > 0.0) {
                        double pol =
                                        1.0 + x *
                                        (0.0036182989 + x *
                                        (-1.3603273e-05 + x *
                                        (4.9618922e-07 + x *
                                        (-6.1059365e-09 + x *
                                        (3.9401551e-11 + x *
                                        (-1.2588129e-13 + x *
                                        1.668828e-16))))));
                        wobf = 29.93 / Math.pow(pol, 4.0) + 0.96 * x - 14.8;        //corrective function
                }
                else {
                        double pol =
                                        1.0 + x * (-0.0088416605
                                        + x * (0.00014714143
                                        + x * (-9.671989e-07
                                        + x * (-3.2607217e-08
                                        + x * (-3.8598073e-10)))));
                        wobf = 15.13 / Math.pow(pol, 4.0);        //corrective function
                }

                return wobf;
        }

        /**
         * Reverse order of arrays containing soundings data.
         *
         * @param temperatures
         * @param pressures
         * @param dewPoints
         * @param uWind
         * @param vWind
         */
        private static void reverseSoundingData(double[] temperatures, double[] pressures, double[] dewPoints,
                        double[] uWind, double[] vWind) {
                reverse(temperatures);
                reverse(pressures);
                reverse(dewPoints);
                reverse(uWind);
                reverse(vWind);
        }

        private static boolean isPressureAscending(double[] pressures) {
                boolean ascending = false;

                for (int i = 0; i<pressures.length - 1; i++) {
                        // Non-positive pressures are ignored when deciding the order.
                        if (pressures[i] > 0.0 && pressures[i + 1] > 0.0 && pressures[i] > pressures[i + 1]) {
                                ascending = true;
                                break;
                        }
                }

                return ascending;
        }

        private static double[] convertFromMillibarsToPascals(double[] pressures) {
                double[] p = new double[pressures.length];
                for (int i = 0; i<pressures.length; i++) {
                        // Missing values (-9999) pass through unconverted, so later checks still
                        // recognise them.
                        p[i] = (pressures[i] == -9999.0) ? -9999 : pressures[i] * 100.0;
                }
                return p;
        }

        private static double[] convertTemperatureFromCelsiusToKelvin(double[] temperatures) {
                double[] t = new double[temperatures.length];
                for (int i = 0; i<temperatures.length; i++) {
                        t[i] = (temperatures[i] == -9999.0) ? -9999 : temperatures[i] + 273.15;
                }
                return t;
        }

        private static double[] deriveMixRatio(double[] pressures, double[] dewPoints) {
                double e;
                double[] mixRatio = new double[dewPoints.length];

                for (int i = 0; i<dewPoints.length; i++) {
                        if (dewPoints[i] != -9999.0 && pressures[i] != -9999.0) {
                                // Dew point is in C and e comes out in mb, while the pressures are
                                // already in Pa. The factor 621.97 together with the division by
                                // 10 yields kg/kg. Example: Td 10 C gives e of about 12.27 mb, and
                                // at 100000 Pa that gives about 0.0076 kg/kg.
                                e = 6.11 * Math.pow(10, ((7.5 * dewPoints[i]) / (237.7 + dewPoints[i])));
                                mixRatio[i] = 621.97 * (e / (pressures[i] - e));
                                mixRatio[i] = mixRatio[i] / 10;
                        }
                        else {
                                mixRatio[i] = -9999.00;
                        }
                }

                return mixRatio;
        }

        private static void reverse(double[] b) {
                if (b == null) {
                        return;
                }

                int left = 0;                                // index of leftmost element
                int right = b.length - 1;   // index of rightmost element

                // A single element needs no swap. An empty array gives right -1, and the loop does
                // not run.
                if (right == 0) {
                        return;
                }

                while (left < right) {
                        // exchange the left and right elements
                        double temp = b[left];
                        b[left] = b[right];
                        b[right] = temp;

                        // move the bounds toward the center
                        left++;
                        right--;
                }
        }

        private static void cleanUpNonNumbers(double m_storm, List sIndices) {
                for (Iterator iter = sIndices.iterator(); iter.hasNext(); ) {
                        Index index = (Index)iter.next();
                        // The CELL value contains a slash, so the number check is made on m_storm
                        // instead.
                        if (index.getName().equals(CELL))
                                index.value = (numberPattern.matcher(m_storm + "").matches()) ?
                                                index.value : NOT_AVAILABLE;
                        else
                                index.value = (numberPattern.matcher(index.value + "").matches()) ?
                                                index.value : NOT_AVAILABLE;
                }
        }

        /**
         * Must equal the number of entries added by sndg_anal and by getInvalidIndices.
         */
        public static int getIndexCount() {
                return 30;
        }

        private static class Area {
                private double area_pos = 0.0;
                private double area_neg = 0.0;

                private Area(double area_pos, double area_neg) {
                        this.area_pos = area_pos;
                        this.area_neg = area_neg;
                }
        }

        public static class Index {
                /**
                 * Shared by every Index; getValue prints values with two decimals.
                 */
                private static final NumberFormat numberFormat = new DecimalFormat("0.00");

                private String name = null;
                private String abbreviation = null;
                private String unit = null;
                private String value = null;

                private Index(String name, String abbreviations, String unit, String value) {
                        this.name = name;
                        this.abbreviation = abbreviations;
                        this.unit = unit;
                        this.value = value;
                }

                private Index(String indexName, String unit, String value) {
                        // The name doubles as the abbreviation.
                        this(indexName, indexName, unit, value);
                }

                public String getAbbreviation() {
                        return abbreviation;
                }

                public String getName() {
                        return name;
                }

                public String getUnit() {
                        return unit;
                }

                public String getValue() {
                        // Any value other than CELL or "Not Available" must parse as a double, or
                        // Double.parseDouble throws.
                        return (name.equals(CELL) || value.equals(NOT_AVAILABLE)) ?
                                        value : numberFormat.format(Double.parseDouble(value));
                }

                @Override
                public String toString() {
                        return name + " [" + abbreviation + "] (" + unit + ") " + value;
                }
        }
}
