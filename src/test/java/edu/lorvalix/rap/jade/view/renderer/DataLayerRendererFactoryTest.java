/*
 * Covers several renderer cases. It checks which renderer a container view gives each layer from
 * the factory's class mapping, and that latitude reference lines reaching the pole finish drawing.
 * It also checks that a line holding only a space still takes height in a text tooltip, that
 * report times past noon keep their hour, and that drawing segments does not alter the layer's
 * points. One JAM is registered for the whole class and removed afterwards.
 */
package edu.lorvalix.rap.jade.view.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsDataLayer;
import edu.lorvalix.rap.jade.extensions.rangerings.view.RangeRingsRenderer;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.LatLonRefDataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.segment.LonLatPointsDataLayer;
import edu.lorvalix.rap.jade.model.segment.LonLatPointsVO;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.plot.ReportObsTimeValueFormatter;
import edu.lorvalix.rap.jade.view.segment.LonLatSegmentsRenderer;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.geo.LonLatPoint;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DLContainerView makes each layer's view with the renderer its DataLayerRendererFactory maps
 * the layer's class to, and none for a class without a mapping.
 */
public class DataLayerRendererFactoryTest {

    private static JAM _jam;

    @BeforeClass
    public static void registerJAM() throws Exception {
        _jam = new JAM();
        // The segment test's data description is given this same id, so its data is tied to this
        // JAM.
        JAMLocator.getJAMLocator().addJAM(_jam, _jam.getId());
    }

    @AfterClass
    public static void removeJAM() throws Exception {
        JAMLocator.getJAMLocator().removeJAM(_jam.getId());
        _jam.cleanUp();
    }

    @Test
    public void viewsGetTheMappedRenderer() {
        DataLayerRendererFactory factory = new DataLayerRendererFactory();
        // Only the range-rings layer is mapped, so the reference-line layer added next has no
        // renderer class.
        factory.addDataLayerClassMapping(RangeRingsDataLayer.class, RangeRingsRenderer.class);

        DLContainer container = new DLContainer();
        RangeRingsDataLayer rings = new RangeRingsDataLayer();
        LatLonRefDataLayer refLines = new LatLonRefDataLayer();
        container.addDataLayer(rings);
        container.addDataLayer(refLines);

        DLContainerView dlcv = new DLContainerView(100, 100, container, factory);

        assertEquals(1, dlcv.getDataLayerViews(rings).size());
        assertTrue(dlcv.getDataLayerViews(rings).get(0).getDataLayerRenderer() instanceof RangeRingsRenderer);
        // The unmapped layer still gets a view at index 0, but that view has no renderer.
        assertNull(dlcv.getDataLayerViews(refLines).get(0).getDataLayerRenderer());
    }

    @Test
    public void refLinesReachingThePoleAreDrawn() throws Exception {
        DataLayerRendererFactory factory = new DataLayerRendererFactory();
        factory.addDataLayerClassMapping(LatLonRefDataLayer.class, LatLonRefLinesRenderer.class);
        DLContainer container = new DLContainer();
        final LatLonRefDataLayer refLines = new LatLonRefDataLayer();
        container.addDataLayer(refLines);
        DLContainerView dlcv = new DLContainerView(400, 400, container, factory);
        ViewSpaceCoordinator vsc = new ViewSpaceCoordinator();
        dlcv.setViewSpaceCoordinator(vsc);
        vsc.resize(400, 400);
        // 20 degrees does not divide 90, so the top line is rounded up past the pole
        vsc.zoomToWorldPoly(new Point2D.Double(-130, 50), new Point2D.Double(-130, 90),
                            new Point2D.Double(-70, 90), new Point2D.Double(-70, 50));
        final DataLayerView view = dlcv.getDataLayerViews(refLines).get(0);
        final LatLonRefLinesRenderer renderer = (LatLonRefLinesRenderer) view.getDataLayerRenderer();
        // Rounding 90 up to a multiple of 20 gives 100, so the set of lines to draw reaches beyond
        // the pole.
        renderer.getCSGroup().getConfigSetting(LatLonRefLinesRenderer.LAT_INTERVAL_CS_ID).setSelectedValue("20");

        // Drawing runs on its own daemon thread, so a render that never returns cannot keep the
        // JVM alive. The test waits up to 20 seconds and then fails if the thread is still
        // running.
        Thread draw = new Thread(new Runnable() {
            public void run() {
                Graphics g = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).getGraphics();
                try {
                    renderer.render(view, refLines, g);
                } catch (Exception e) {
                    // An exception here only ends the thread, and the check after join looks at
                    // whether drawing ended, not whether it succeeded.
                    throw new RuntimeException(e);
                }
            }
        });
        draw.setDaemon(true);
        draw.start();
        draw.join(20000);
        assertFalse("drawing the lines did not end", draw.isAlive());
    }

    @Test
    public void aSpaceLineTakesARowOfTheToolTipBox() {
        // A small image's Graphics supplies the font metrics used to measure the text.
        Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
        ToolTipRendererTextImpl tip = new ToolTipRendererTextImpl();
        tip.setToolTipText("KDEN\nx\nwind 270");
        // Measured with null for the other two arguments, which this call accepts here.
        Dimension threeLines = tip.getRenderDimensions(null, g, null);
        tip.setToolTipText("KDEN\n \nwind 270");
        // Both texts split into three rows, since a line of one space counts like "x", so the
        // heights must match.
        assertEquals(threeLines.height, tip.getRenderDimensions(null, g, null).height);
    }

    @Test
    public void reportTimesAfterNoonKeepTheirHour() {
        // 13:30 UTC on the first day of 1970
        assertEquals("13:30", new ReportObsTimeValueFormatter().formatValue(13 * 3600 + 30 * 60));
    }

    @Test
    public void drawingSegmentsLeavesThePointsAsTheyWere() throws Exception {
        DataLayerRendererFactory factory = new DataLayerRendererFactory();
        factory.addDataLayerClassMapping(LonLatPointsDataLayer.class, LonLatSegmentsRenderer.class);
        DLContainer container = new DLContainer();
        LonLatPointsDataLayer segments = new LonLatPointsDataLayer();
        UrlDataDescImpl desc = new UrlDataDescImpl();
        desc.setJAMId(_jam.getId());
        // The test keeps its own reference to the point list so it can inspect the points after
        // rendering.
        List points = new ArrayList();
        points.add(new LonLatPoint(-100.0, 40.0));
        points.add(new LonLatPoint(-90.0, 35.0));
        points.add(new LonLatPoint(-80.0, 30.0));
        segments.setValueObject(new LonLatPointsVO(desc, points));
        container.addDataLayer(segments);
        DLContainerView dlcv = new DLContainerView(400, 400, container, factory);
        ViewSpaceCoordinator vsc = new ViewSpaceCoordinator();
        dlcv.setViewSpaceCoordinator(vsc);
        vsc.resize(400, 400);
        DataLayerView view = dlcv.getDataLayerViews(segments).get(0);
        Graphics g = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).getGraphics();

        view.getDataLayerRenderer().render(view, segments, g);

        // The first point still reads -100, 40 after the render, so screen coordinates were not
        // written back into the shared LonLatPoint objects.
        LonLatPoint first = (LonLatPoint) points.get(0);
        assertEquals(-100.0, first.getLongitude(), 0.0);
        assertEquals(40.0, first.getLatitude(), 0.0);
    }
}
