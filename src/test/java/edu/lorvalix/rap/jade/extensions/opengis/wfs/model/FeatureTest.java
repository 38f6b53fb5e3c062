/*
 * Feeds hand-built JDOM elements to Feature.parseFromXml and checks two readings: the time
 * position as an XML Schema dateTime, with a zone offset, a Z, or no zone at all, and a polygon's
 * position list whose numbers are split across newlines and runs of spaces.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.geom.Rectangle2D;

import org.jdom.Element;
import org.junit.Test;

public class FeatureTest
{
    /**
     * Nests the time text inside the observation-or-forecast time element and then the time
     * instant element, using Feature's own constants for the names.
     */
    private static Feature parse(String timePosition) throws Exception
    {
        Element feature = new Element("Feature");
        feature.addContent(new Element("name").setText("cell"));
        feature.addContent(new Element(Feature.OBS_OR_FCST_TIME_ELEMENT_NAME).addContent(
            new Element(Feature.TIME_INSTANT_ELEMENT_NAME).addContent(
                new Element(Feature.TIME_POSITION_ELEMENT_NAME).setText(timePosition))));
        Feature f = new Feature();
        f.parseFromXml(feature);
        return f;
    }

    @Test
    public void readsTimePositionAsXsdDateTime() throws Exception
    {
        // 2012-03-04T03:06:07.250Z
        long utc = 1330830367250L;
        // 05:06:07.25 at +02:00 is 03:06:07.25 UTC, the same instant as the Z form below;
        // fractions of .25 and .250 both give 250 ms.
        assertEquals(utc, parse("2012-03-04T05:06:07.25+02:00").getTimeRange().getStartTime().getTime());
        assertEquals(utc, parse("2012-03-04T03:06:07.250Z").getTimeRange().getEndTime().getTime());
        // without a zone the time is UTC
        assertEquals(utc - 250, parse("2012-03-04T03:06:07").getTimeRange().getStartTime().getTime());
        // an unreadable time leaves the feature without a time
        assertNull(parse("2012-03-04").getTimeRange());
    }

    @Test
    public void readsPosListSpreadOverLines() throws Exception
    {
        Element feature = new Element("Feature");
        feature.addContent(new Element("name").setText("cell"));
        feature.addContent(new Element("geometry").addContent(
            new Element(Polygon.POLYGON_ELEMENT_TYPE_NAME).addContent(
                new Element(Polygon.EXTERIOR_ELEMENT_NAME).addContent(
                    new Element(Polygon.LINEAR_RING_ELEMENT_NAME).addContent(
                        new Element(Polygon.POS_LIST_ELEMENT_NAME).setText(
                            "\n  40 -105\n  41  -104\n  40 -103\n  40 -105\n"))))));
        Feature f = new Feature();
        f.parseFromXml(feature);
        // The polygon is the first geometry. Its bounds take x from the second number of each
        // pair, -105 to -103, and y from the first, up to 41.
        Rectangle2D.Double bounds = ((Polygon) f.getGeometries().get(0)).getBounds();
        assertEquals(-105, bounds.getMinX(), 1e-6);
        assertEquals(-103, bounds.getMaxX(), 1e-6);
        assertEquals(41, bounds.getMaxY(), 1e-6);
    }
}
