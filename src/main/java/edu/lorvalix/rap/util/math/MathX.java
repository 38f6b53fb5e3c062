package edu.lorvalix.rap.util.math;

public final class MathX {

  /**
   * Inverse hyperbolic tangent.
   *
   * @param z
   * @return double as 0.5 * ln((1 + z) / (1 - z))
   */
  public static double atanh(final double z) {
    // The result is finite only for -1 < z < 1. At z = 1 it is +infinity, at z = -1 it is
    // -infinity, and beyond that it is NaN.
    return 0.5 * Math.log((1 + z) / (1 - z));
  }

  /**
   * Computes sine and cosine of the angle, deriving the sine from the cosine and choosing its sign by the
   * half-turn the angle falls in.
   *
   * @param radians the angle in radians
   * @return double[] {sin, cos}
   */
  public static double[] sincos(final double radians) {
    double cos_val = Math.cos(radians);
    double sin_val = Math.sqrt(1 - cos_val * cos_val);
    // This counts half-turns. Odd ones have a negative sine, which also holds for negative angles:
    // 4 rad gives 1 and -1 rad gives -1, both negative.
    final double interval = Math.floor(radians / Math.PI);
    if (interval % 2 != 0) {
      sin_val *= -1;
    }
    return new double[] { sin_val, cos_val };
  }
}
