package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

public class DefaultReportFieldRanges {
  private static final String[]      _metarMethodNames  = {"getTemperature",
      "getPrecipRate",
      "getHumidity",
      "getWindSpeed",
      "getWindDirection",
      "getPressure"};
  // default y-axis ranges, in the same order as _metarMethodNames
  private static final DoubleRange[] _ranges            = {
       // temperature
      new DoubleRange(0.0, 30.0),
       // precip rate
      new DoubleRange(0.0, 2.0),
      // humidity
      new DoubleRange(0.0, 100.0),
      // wind speed
      new DoubleRange(0.0, 10.0),
       // wind direction in degrees
      new DoubleRange(0.0, 360.0),

      // pressure
      new DoubleRange(-1.0, 1.0)};

  /**
   * Names are matched exactly and case-sensitively against the table, and the range at the same
   * index is returned. An unknown or null name yields null. The same DoubleRange instance is
   * returned on every call.
   */
  public static DoubleRange getRangeForMetarMethodName(String metarMethodName) {
    for (int i = 0; i < _metarMethodNames.length; i++) {
      if (_metarMethodNames[i].equals(metarMethodName)) {
        return _ranges[i];
      }
    }
    return null;
  }
}
