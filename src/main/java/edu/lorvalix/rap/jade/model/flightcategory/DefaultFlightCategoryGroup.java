package edu.lorvalix.rap.jade.model.flightcategory;

/**
 * Creates a FlightCategoryGroup with four flight the default categories:
 * VFR, MVFR, IFR, and LIFR.  Defined as follows:
 * <br><br>
 *
 * <table border=Single>
 * <tr>
 * <td>Flight Category</td>
 * <td>Ceiling (feet)</td>
 * <td>Visibility (SM)</td>
 * </tr>
 * <tr>
 * <td>VFR</td>
 * <td>>=3xxx</td>
 * <td>>=5</td>
 * </tr>
 * <tr>
 * <td>MVFR</td>
 * <td>1000-3xxx</td>
 * <td>3-5</td>
 * </tr>
 * <tr>
 * <td>IFR</td>
 * <td>500-9xx</td>
 * <td>1-3</td>
 * </tr>
 * <tr>
 * <td>LIFR</td>
 * <td>&lt;500</td>
 * <td>&lt;1</td>
 * </tr>
 * </table>
 * 
 */

public class DefaultFlightCategoryGroup extends FlightCategoryGroup {

  /**
   * Categories are added most restrictive first because getFlightCategory returns the first match.
   * The .001 offsets make VFR need strictly more than 3000 feet and 5 miles, so exactly 3000 feet
   * falls to MVFR. LIFR at 0/0 accepts any non-negative pair.
   */
  public DefaultFlightCategoryGroup() {
    // VFR
    addFlightCategory(new FlightCategory("VFR", 3000F + .001F, 5F + .001F));
    // MVFR
    addFlightCategory(new FlightCategory("MVFR", 1000F, 3F));
    // IFR
    addFlightCategory(new FlightCategory("IFR", 500F, 1F));
    // LIFR
    addFlightCategory(new FlightCategory("LIFR", 0F, 0F));
  }

}
