/*
 * Checks that a click on the plot key's image makes the parent view repaint once. A
 * DLContainerView subclass counts repaint calls, the key is rendered once into an image of the
 * view's 200 by 100 size, and the counter is reset before a single click near the right end of the
 * top row.
 */
package edu.lorvalix.rap.jade.extensions.plot.view;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlotKeyPostRendererTest {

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

    @Test
    public void clickOnImageRepaintsTheParentView() {
        final int[] repaints = {0};
        DLContainerView dlcv = new DLContainerView(200, 100, null) {
            public void repaint() {
                repaints[0]++;
            }
        };
        ViewSpaceCoordinator vsc = new ViewSpaceCoordinator();
        dlcv.setViewSpaceCoordinator(vsc);
        vsc.resize(200, 100);
        PlotKeyPostRenderer key = new PlotKeyPostRenderer();
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // The key is rendered before the click, as the view would do, and the click must fall on
        // what it drew.
        key.render(dlcv, g);
        g.dispose();

        // Reset so that any repaints caused during rendering are not counted.
        repaints[0] = 0;
        // x = 198 is 2 pixels in from the right edge of the 200-pixel-wide view, and y = 0 is the
        // top row; a single button-1 click.
        key.mouseClicked(new MouseEvent(dlcv, MouseEvent.MOUSE_CLICKED, 0, 0, 198, 0, 1, false, MouseEvent.BUTTON1));

        assertEquals(1, repaints[0]);
    }
}
