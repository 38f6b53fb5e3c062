package edu.lorvalix.rap.util.math;

public class Mean implements IMean {
  protected double mean;
  protected double variance;
  protected double n;
  private double sumOfSquares, min, max;

  public Mean() {
    // min and max start at the extremes so the first sample replaces both. With no samples these
    // extremes are what the getters return.
    min = Double.MAX_VALUE;
    max = -Double.MAX_VALUE;

    mean = 0.0;
    variance = 0.0;
    n = 0.0;
    sumOfSquares = 0.0;
  }

  /**
   * Sets the Mean values.
   *
   * @param value the new number in the samples sequence.
   */
  @Override
  public void add(final double value) {
    // NaN and the -9999 marker are ignored and do not count toward n.
    if (Double.isNaN(value) || value == MISSING_VALUE) {
      return;
    }

    final double oldMean = mean;
    final double oldSumOfSquares = sumOfSquares;

    // This is a running mean. For example, a mean of 2 over n = 2 plus the value 5 gives (2*2+5)/3
    // = 3.
    mean = (n * oldMean + value) / (n + 1.0);
    sumOfSquares = oldSumOfSquares + Math.pow(value, 2.0);

    if (n >= 1.0) {
      // This is the sample variance with divisor n, skipped on the first sample. Samples 1 and 3
      // give sumsq 10 and mean 2, so the result is 10/1 - 2*4 = 2.
      variance = (1.0 / n) * sumOfSquares - ((n + 1.0) / n) * Math.pow(mean, 2.0);
    }

    n++;

    if (max < value) {
      max = value;
    }

    if (min > value) {
      min = value;
    }

    return;
  }

  /**
   * Special add method for the WindDirectionMean<br>
   * Do not use in standard implementations of the IMean<br>
   * Here for convenience only.
   */
  @Override
  public void add(final double speed, final double dir) {
    // Do not use in standard implementations of the IMean
  }

  /**
   * Clears the accumulated mean, variance and sample count.
   */
  @Override
  public void reset() {
    // min and max return to the extremes so the first sample after the reset replaces both.
    min = Double.MAX_VALUE;
    max = -Double.MAX_VALUE;
    mean = 0.0;
    n = 0.0;
    variance = 0.0;

    sumOfSquares = 0.0;
  }

  /**
   * @return Mean value
   */
  @Override
  public double getMean() {
    /*
     * If no periods are included return NaN.
     */
    if (n == 0.0) {
      return Double.NaN;
    }

    return mean;
  }

  /**
   * @return Variance value
   */
  @Override
  public double getVariance() {
    /*
     * If less than two periods are included the variance is still undefined
     */
    if (n < 2.0) {
      return Double.NaN;
    }
    return variance;
  }

  /**
   * @return Standard Deviation value
   */
  @Override
  public double getStandardDeviation() {
    /*
     * If less than two periods are included the Standard Deviation is still undefined
     */
    if (n < 2.0) {
      return Double.NaN;
    }

    return Math.sqrt(getVariance());
  }

  /**
   * @return Number of samples added to the mean
   */
  @Override
  public int getSampleSize() {
    /*
     * Returns actual number
     */
    return (int) n;
  }

  @Override
  public double getMaxValue() {
    return max;
  }

  @Override
  public double getMinValue() {
    return min;
  }

  /**
   * Test Case
   */
  public static void main(final String[] a) {
    final Mean m = new Mean();

    m.add(87.1);
    m.add(42.3);
    m.add(0.0095);
    m.add(353.34);
    m.add(31.3);

    System.out.println("Mean: " + m.getMean());
    System.out.println("Vari: " + m.getVariance());
    System.out.println("StdD: " + m.getStandardDeviation());
    System.out.println("MinV: " + m.getMinValue());
    System.out.println("MaxV: " + m.getMaxValue());
  }
}
