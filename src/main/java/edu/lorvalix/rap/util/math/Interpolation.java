package edu.lorvalix.rap.util.math;

public class Interpolation {

  /**
   * Evaluates at x0 the polynomial of the given order through the order+1 points of (x, y)
   * nearest to x0. The x values must be sorted ascending. With fewer points than order+1, all
   * of them are used.
   */
  public static double poly_interpolate(double[] x, double[] y, double x0, int order) {
    int n = Math.min(order + 1, x.length);

    // start from the nearest point and widen toward whichever neighbour is closer
    int nearest = 0;
    for (int i = 1; i < x.length; i++) {
      if (Math.abs(x[i] - x0) < Math.abs(x[nearest] - x0)) {
        nearest = i;
      }
    }
    int lo = nearest;
    int hi = nearest;
    while (hi - lo + 1 < n) {
      if (lo == 0) {
        hi++;
      } else if (hi == x.length - 1) {
        lo--;
      } else if (Math.abs(x[lo - 1] - x0) <= Math.abs(x[hi + 1] - x0)) {
        lo--;
      } else {
        hi++;
      }
    }

    // Neville's scheme over x[lo..hi]
    double[] p = new double[n];
    for (int i = 0; i < n; i++) {
      p[i] = y[lo + i];
    }
    for (int m = 1; m < n; m++) {
      for (int i = 0; i < n - m; i++) {
        double xi = x[lo + i];
        double xim = x[lo + i + m];
        p[i] = ((x0 - xim) * p[i] + (xi - x0) * p[i + 1]) / (xi - xim);
      }
    }
    return p[0];
  }
}
