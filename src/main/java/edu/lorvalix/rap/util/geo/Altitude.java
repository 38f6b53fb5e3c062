/*
 * Exposes an altitude value together with the unit it is measured in.
 */
package edu.lorvalix.rap.util.geo;

import edu.lorvalix.rap.util.unit.Unit;

public interface Altitude {
    Float getAltitude();

    Unit getAltitudeUnit();
}
