package edu.lorvalix.rap.util.math;

public interface IMean {

  /**
   * Both constants are -9999. add skips samples equal to it, so a real reading of exactly -9999 is
   * treated as missing.
   */
  public static final int INVALID = -9999;

  public static final int MISSING_VALUE = -9999;

  /**
   * Sets the Mean values
   * @param value the new number in the sequence
   */
  void add(double value);

  /**
   * Special add method for Wind Direction
   */
  void add(double speed, double dir);

  /**
   * resets the accumulated statistics.
   */
  void reset();

  /**
   * @return mean in the sequence
   */
  double getMean();

  /**
   * @return variance in the sequence
   */
  double getVariance();

  /**
   * @return standard deviation in the sequence
   */
  double getStandardDeviation();

  /**
   * @return measure of the number of samples in the sequence
   */
  int getSampleSize();

  /**
   * @return the largest value added
   */
  double getMaxValue();

  /**
   * @return the smallest value added
   */
  double getMinValue();

}
