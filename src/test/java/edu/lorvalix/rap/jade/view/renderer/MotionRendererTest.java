/*
 * Draws one wind point twice through a MotionRenderer, once with orientation relative to the
 * screen and once relative to north. The view coordinator's world-to-screen transform is rotated.
 * The test checks that the two images differ and that the point's own direction is unchanged. The
 * rotated coordinator answers every transform request with one affine transform, inverted when the
 * source space is the screen, and treats every point as on screen. A JAM is registered for the
 * class.
 */
package edu.lorvalix.rap.jade.view.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.SpatioTemporalDataLayer;
import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.xform.AffineXform;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MotionRendererTest {

    private static JAM _jam;

    @BeforeClass
    public static void registerJAM() throws Exception {
        _jam = new JAM();
        JAMLocator.getJAMLocator().addJAM(_jam, _jam.getId());
    }

    @AfterClass
    public static void removeJAM() throws Exception {
        JAMLocator.getJAMLocator().removeJAM(_jam.getId());
        _jam.cleanUp();
    }

    /** World to screen turns by 30 degrees, so north is not the top of the screen. */
    private static ViewSpaceCoordinator rotatedVsc() {
        return new ViewSpaceCoordinator() {
            public List getXforms(XformSpaceSpan span) {
                AffineTransform tx = new AffineTransform();
                // Applied to a point, these steps run in reverse call order: flip y, rotate 30
                // degrees, then shift by (100, 100). So world (0, 0) lands at the centre of the
                // 200-pixel image.
                tx.translate(100, 100);
                tx.rotate(Math.toRadians(30));
                // The flip makes world y grow upward while screen y grows downward.
                tx.scale(1, -1);
                // The transform's determinant is -1, never 0, so the inverse for screen-to-world
                // requests always exists.
                if (span.getSrcSpaceType() == SpaceType.SCREEN) {
                    try {
                        tx = tx.createInverse();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                AffineXform xform = new AffineXform(tx);
                // The returned transform carries a new span with the requested source and
                // destination space types.
                xform.setSpan(new XformSpaceSpan(span.getSrcSpaceType(), span.getDstSpaceType()));
                return Collections.singletonList(xform);
            }

            public boolean isOnScreen(Point2D.Double screenPoint) {
                // Every point passes the on-screen test, so the position of the wind point never
                // hides it.
                return true;
            }
        };
    }

    private static BufferedImage render(MotionRenderer renderer, DataLayerView view,
                                        SpatioTemporalDataLayer layer, String orientation) throws Exception {
        // Only the orientation setting changes between calls, and the same renderer, view and
        // layer draw both images.
        renderer.getCSGroup().getConfigSetting(MotionRenderer.WINDBARB_ORIENTATION_CS_ID)
                .setSelectedValue(orientation);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // A white fill first makes both images start the same, so any difference comes from the
        // drawn vector.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 200);
        renderer.render(view, layer, g);
        g.dispose();
        return image;
    }

    @Test
    public void northOrientationTurnsTheDrawnDirection() throws Exception {
        // The fourth argument is the direction, which getDir reports as 90 after both renders.
        final WindPOI poi = new WindPOI(0, 0, 30, 90, WindPOI.DEFAULT_VALUE, WindPOI.DEFAULT_VALUE);
        SpatioTemporalDataLayer layer = new SpatioTemporalDataLayer();
        // A minimal value object whose values are a list holding only the one wind point. Every
        // other accessor returns null or does nothing.
        layer.setValueObject(new ValueObject() {
            public DataFilter getDataFilter() { return null; }
            public Date getDataLoadedTime() { return null; }
            public DataDesc getDataDesc() { return null; }
            public Object getValues() { return Arrays.asList(poi); }
            public double[] getDataRange() { return null; }
            public void setDataFilter(DataFilter dataFilter) {}
        });
        // The view is tied to the class's registered JAM by its id.
        DataLayerView view = new DataLayerView(layer, _jam.getId());
        view.setViewSpaceCoordinator(rotatedVsc());
        MotionRenderer renderer = new MotionRenderer();

        BufferedImage toScreen = render(renderer, view, layer, MotionRenderer.ORIENTATION_REL_TO_SCREEN);
        BufferedImage toNorth = render(renderer, view, layer, MotionRenderer.ORIENTATION_REL_TO_NORTH);

        boolean differ = false;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // The loop ORs the pixel comparisons together, so a single differing pixel
                // anywhere is enough.
                differ |= toScreen.getRGB(x, y) != toNorth.getRGB(x, y);
            }
        }
        assertTrue("north orientation drew the same vector as screen orientation", differ);
        // The direction is still 90 after both renders, so the north adjustment changed only the
        // drawing, not the stored point.
        assertEquals(90f, poi.getDir(), 0f);
    }
}
