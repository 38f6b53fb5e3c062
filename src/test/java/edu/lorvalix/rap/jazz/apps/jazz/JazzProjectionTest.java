/*
 * Runs Jazz once for each row of projections(). Each run writes a small config with a View in that
 * projection, a Colorado Area marked as the default view and a state-lines map layer, starts Jazz
 * through JazzRunner, and examines the world-to-view transform held by the map's view space
 * coordinator. The checks are that the transform's simple class name matches the row and that the
 * area's centre lands near the middle of the viewport. The centre must also map back to the same
 * lon/lat, and a 50 km ring around it must be as tall as it is wide. JazzRunner.stop after each
 * run disposes the windows and releases the JAM, so the next row starts from nothing.
 */
package edu.lorvalix.rap.jazz.apps.jazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.util.geo.GeoConstants;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** Jazz opens a config with each projection of its View handler and draws the area in it. */
@RunWith(Parameterized.class)
public class JazzProjectionTest
{
    /**
     * Each row holds three values: the projection name written into View's projection attribute,
     * extra attributes pasted into the element verbatim, and the simple class name the transform
     * must have. Flat and AzimuthalEquidistant both expect AzimuthalEquidistantProjection, while
     * AzimEquidist expects a class of its own.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> projections()
    {
        return Arrays.asList(new Object[][] {
            { "LatLon", "", "LatLonProjection" },
            { "Flat", "originLat=\"40\" originLon=\"-105\" rotation=\"0\"", "AzimuthalEquidistantProjection" },
            { "LambertConformal", "originLat=\"40\" originLon=\"-105\" stdLat1=\"33\" stdLat2=\"45\"", "LambertConformalProjection" },
            { "Mercator", "originLat=\"39\" originLon=\"-105\"", "MercatorProjection" },
            { "LambertAzimuthal", "originLat=\"40\" originLon=\"-105\"", "LambertAzimuthalProjection" },
            { "TransMercator", "originLat=\"40\" originLon=\"-105\" centralScale=\"1.0\"", "TransMercatorProjection" },
            { "PolarStereographic", "tangentLon=\"-105\" poleIsNorth=\"true\"", "PolarStereographicProjection" },
            { "Stereographic", "tangentLon=\"-105\" tangentLat=\"40\"", "ObliqueStereographicProjection" },
            { "Albers", "originLat=\"40\" originLon=\"-105\" lat1=\"33\" lat2=\"45\"", "AlbersProjection" },
            { "AzimuthalEquidistant", "originLat=\"40\" originLon=\"-105\" rotation=\"0\"", "AzimuthalEquidistantProjection" },
            { "AzimEquidist", "originLat=\"40\" originLon=\"-105\"", "AzimEquidistProjection" },
            { "VerticalPerspective", "originLat=\"40\" originLon=\"-105\" perspRadius=\"35786\"", "VerticalPerspectiveProjection" },
        });
    }

    /**
     * Set once per row by the Parameterized runner through the constructor.
     */
    private final String _projection;
    private final String _attributes;
    private final String _xformClass;

    public JazzProjectionTest(String projection, String attributes, String xformClass)
    {
        _projection = projection;
        _attributes = attributes;
        _xformClass = xformClass;
    }

    /**
     * A fresh folder per run, so newFile("view.xml") never finds a file left by an earlier row.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @After
    public void closeJazz() throws Exception
    {
        JazzRunner.stop();
    }

    @Test
    public void opensTheAreaInTheProjection() throws Exception
    {
        // The attributes are inserted after a space exactly as given, so LatLon's empty string
        // leaves only that space. The layer location is relative and resolves against the working
        // directory.
        File config = _tmp.newFile("view.xml");
        FileWriter writer = new FileWriter(config);
        writer.write("<Jazz>\n"
            + "  <View projection=\"" + _projection + "\" " + _attributes + "/>\n"
            + "  <Area name=\"Colorado\" minLon=\"-109\" minLat=\"37\" maxLon=\"-102\" maxLat=\"41\" defaultView=\"true\"/>\n"
            + "  <Layer type=\"CIDDMAP\" name=\"State lines\" vis=\"on\" location=\"examples/jazz/colorado.map\"/>\n"
            + "</Jazz>\n");
        // The writer is closed before Jazz starts so the whole file is on disk when Jazz reads it.
        writer.close();
        JazzRunner.start(config.getPath());

        ViewSpaceCoordinator vsc = ((DLContainerView) JazzRunner.jam().get("dlc_view")).getViewSpaceCoordinator();
        Xform xform = vsc.getWorld2ViewXform();
        assertEquals(_xformClass, xform.getClass().getSimpleName());

        // The centre of the area is in the middle of the map.
        Point2D.Double centre = xform.xform(new Point2D.Double(-105.5, 39), new Point2D.Double());
        // The area spans lon -109..-102 and lat 37..41, so its centre is (-105.5, 39). The middle
        // of the viewport is its origin plus half of each extent, and the allowed distance is a
        // tenth of the width, for example 80 units on an 800-wide viewport.
        Space viewport = vsc.getCurrentViewportSpace();
        Point2D.Double middle = new Point2D.Double(viewport.getOrigin().getX() + viewport.getXExtent() / 2,
                                                   viewport.getOrigin().getY() + viewport.getYExtent() / 2);
        assertTrue(_projection + ": centre of the area at " + centre + ", middle of the map at " + middle,
                   centre.distance(middle) < viewport.getXExtent() / 10);

        // The centre comes back to the same lat/lon, and a 50 km range ring around it is round
        // (LatLon alone stretches it by 1/cos(lat)).
        Point2D.Double back = xform.unxform(centre, new Point2D.Double());
        // The inverse transform must return the centre to within 1e-6 degrees.
        assertEquals(_projection + ": lon back", -105.5, back.x, 1e-6);
        assertEquals(_projection + ": lat back", 39, back.y, 1e-6);
        // The helper takes lat, lon, range in km and bearing, and returns lat at index 0 and lon
        // at index 1. That is why the points are built as (north[1], north[0]). A bearing of 0
        // gives the point due north and -90 the point due west.
        double[] north = GeoConstants.latLonPlusRTheta(39, -105.5, 50, 0);
        double[] west = GeoConstants.latLonPlusRTheta(39, -105.5, 50, -90);
        // Only the vertical offset of the north point and the horizontal offset of the west point
        // are measured. Math.abs makes the result independent of which way the screen's y axis
        // runs.
        double dy = Math.abs(xform.xform(new Point2D.Double(north[1], north[0]), new Point2D.Double()).y - centre.y);
        double dx = Math.abs(xform.xform(new Point2D.Double(west[1], west[0]), new Point2D.Double()).x - centre.x);
        // In LatLon, x and y are plain degrees. 50 km north is about 0.45 degrees of latitude, but
        // 50 km west at 39 N is 0.45 / cos 39 = 0.58 degrees of longitude, so dy/dx would be about
        // 0.78 and fail the check.
        if (!"LatLon".equals(_projection))
        {
            // With 1 and a tolerance of 0.05, the ring passes if height / width lies between 0.95
            // and 1.05.
            assertEquals(_projection + ": ring height / width", 1, dy / dx, 0.05);
        }
    }
}
