/*
 * Serializes a CustomVlevel built from a Z-type header with three plane altitudes, restores a new
 * one from that XML, and checks that the plane count and the altitude-to-plane mapping survive in
 * both directions.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model.vlevels;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;

import java.util.HashMap;

import org.jdom.Element;
import org.junit.Test;

public class CustomVlevelTest {

  @Test
  public void xmlRoundTripKeepsTheAltitudeMap() throws Exception {
    CustomVlevel built = new CustomVlevel(
        new VlevelHdr(Mdv.VERT_TYPE_Z, new float[] { 1.5f, 2.25f, 4.0f }));
    built.setId("custom_vlevel");
    Element element = built.toXML(new HashMap());

    CustomVlevel restored = new CustomVlevel();
    restored.resolveXMLObjectRefs(element, new HashMap());

    assertEquals(3, restored.getNumPlanes());
    assertEquals(built.getFirstAltitude(), restored.getFirstAltitude(), 0f);
    // An altitude of 3 lies between plane 1 (2.25) and plane 2 (4.0) and maps to position 1; the
    // restored level must give the same.
    assertEquals(1f, built.getPlanePositionForAltitude(3f), 0f);
    assertEquals(built.getPlanePositionForAltitude(3f), restored.getPlanePositionForAltitude(3f), 0f);
    // Position 2 maps back to the third altitude, 4.0.
    assertEquals(4.0f, restored.getAltitudeForPlanePosition(2f), 0f);
  }
}
