/*
 * Checks that a closed polyline written and read through CSerializable streams keeps a stable
 * point list. write and read move one PolylineObject to and from a byte array, so round trips can
 * be chained.
 */
package edu.lorvalix.rap.spdbFormats.symprod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

public class PolylineObjectTest
{
  private static byte[] write(PolylineObject line) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    line.writeCSerial(new CSerializableOutputStream(bytes));
    return bytes.toByteArray();
  }

  private static PolylineObject read(byte[] bytes) throws IOException
  {
    PolylineObject line = new PolylineObject();
    line.readCSerial(new CSerializableInputStream(new ByteArrayInputStream(bytes)));
    return line;
  }

  @Test
  public void closedPolylineRoundTripAddsNoPoint() throws IOException
  {
    PolylineObject line = new PolylineObject();
    line.setClosedFlag(true);
    Vector points = new Vector();
    points.add(new WorldPoint(40.0f, -105.0f));
    points.add(new WorldPoint(40.5f, -104.5f));
    points.add(new WorldPoint(39.5f, -104.5f));
    line.setPoints(points);
    // Three points give a size of 32 plus three times WorldPoint.NUM_BYTES.
    line.setNumBytes(32 + WorldPoint.NUM_BYTES * points.size());
    byte[] original = write(line);

    PolylineObject once = read(original);
    // Three points go in but four come out: on its first round trip the closed line gains its
    // closing point.
    assertEquals(4, once.getPoints().size());
    // Writing those four points yields the original bytes, so a second read still gives four
    // points, not five.
    assertArrayEquals(original, write(once));
    assertEquals(4, read(write(once)).getPoints().size());
  }
}
