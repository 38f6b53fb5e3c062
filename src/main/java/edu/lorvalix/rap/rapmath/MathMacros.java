/*
 * Holds static constants for angle conversion, Earth distances and unit conversions, shared by
 * plain field access because the class is final.
 */
package edu.lorvalix.rap.rapmath;

/**
 * Math constants.
 **/

public final class MathMacros
{
   public static final float EPSILON = 0.0001f;

   public static final double EARTH_RADIUS = 6371.204; // km
   public static final double RAD_TO_DEG = 57.29577951308092;
   public static final double DEG_PER_RAD = 57.29577951308092;
   public static final double DEG_TO_RAD = 0.01745329251994372;
   public static final double RAD_PER_DEG = 0.01745329251994372;

   public static final double KM_PER_NM = 1.85196;
   /**
    * Equals EARTH_RADIUS times RAD_PER_DEG, 6371.204 × 0.0174533 ≈ 111.1985 km for one degree of
    * arc.
    */
   public static final double KM_PER_DEG_AT_EQ = 111.198487;
   /**
    * Reciprocal of KM_PER_DEG_AT_EQ: 1 / 111.198487 ≈ 0.0089929.
    */
   public static final double DEG_PER_KM_AT_EQ = 0.008992928;
   public static final double KM_PER_MI = 1.609344;
   public static final double FT_PER_MI = 5280.;
   public static final double MPERSEC_TO_KMPERHOUR = 3.6;
   public static final double NMH_PER_MS = 1.9438445;
}
