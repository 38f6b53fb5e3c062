/*
 * Adds three logging levels that copy the numeric values and resource bundle names of FINE, FINER
 * and FINEST, so a logger's threshold filters each one exactly as its standard counterpart.
 */
package edu.lorvalix.rap.util.log;

import java.util.logging.Level;

public class RapLogLevel extends Level {

  public static final Level DVLPR_WARNING =
      new RapLogLevel("DEVELOPER WARNING", Level.FINE.intValue(),
          Level.FINE.getResourceBundleName());
  public static final Level METHOD_BOUNDARY =
      new RapLogLevel("METHOD BOUNDARY", Level.FINER.intValue(),
          Level.FINER.getResourceBundleName());
  public static final Level METHOD_DETAIL =
      new RapLogLevel("METHOD DETAIL", Level.FINEST.intValue(),
          Level.FINEST.getResourceBundleName());

  protected RapLogLevel(String name, int value) {
    // no resource bundle
    super(name, value, null);
  }

  protected RapLogLevel(String name, int value, String resourceBundleName) {
    super(name, value, resourceBundleName);
  }

  /**
   * A plain Level such as FINE never equals one of these levels through this method, even with the
   * same value.
   */
  public boolean equals(Object ox) {
    if (!(ox instanceof RapLogLevel)) {
      return false;
    }
    return super.equals(ox);
  }
}
