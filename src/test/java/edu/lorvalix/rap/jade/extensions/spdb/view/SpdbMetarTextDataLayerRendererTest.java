/*
 * Checks the row spacing of SpdbMetarTextDataLayerRenderer. Two metars supplied through an
 * overridden MetarsDataLayer are rendered into a 400 by 300 view, and an overridden text renderer
 * records each row's y instead of drawing it. The gap between the two rows must equal the maximum
 * ascent of the text renderer's drawing font at that size, not of the graphics' default font. The
 * JAM is registered once for the class and cleaned up after it.
 */
package edu.lorvalix.rap.jade.extensions.spdb.view;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.datatype.StationImpl;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbMetar;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.model.metar.MetarsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The text listing of the Spdb Metars: its rows are stepped by the font they are drawn in.
 */
public class SpdbMetarTextDataLayerRendererTest {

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

    /**
     * Each metar gets the same observation time, the epoch; only the station id differs between
     * rows.
     */
    private static SpdbMetar metar(String id) {
        SpdbMetar metar = new SpdbMetar(new StationImpl(id));
        metar.setObservationTime(new Date(0));
        return metar;
    }

    @Test
    public void rowsAreSpacedByTheDrawingFont() throws Exception {
        List metars = new ArrayList();
        metars.add(metar("KDEN"));
        metars.add(metar("KBOU"));
        final MetarsVO vo = new MetarsVO(new UrlDataDescImpl("metars"), metars);
        // Returns the same VO on every call, so the layer's only data is the two metars above.
        MetarsDataLayer layer = new MetarsDataLayer() {
            public ValueObject getValueObject() {
                return vo;
            }
        };
        // The fixed 400 by 300 size matches the numbers passed to getDrawingFont below.
        DataLayerView view = new DataLayerView() {
            public int getWidth() { return 400; }
            public int getHeight() { return 300; }
        };

        // The rows are only recorded, not drawn. g keeps its default font, which the header call
        // replaces with the drawing font.
        final List<Integer> rowYs = new ArrayList<Integer>();
        SpdbDefaultTextRenderer text = new SpdbDefaultTextRenderer() {
            public void render(DataLayerView dlView, Object objectToRender, boolean selected,
                    Point screenPoint, Rectangle screenBounds, Graphics g) {
                rowYs.add(screenPoint.y);
            }
        };
        SpdbMetarTextDataLayerRenderer renderer = new SpdbMetarTextDataLayerRenderer();
        renderer.setTextRenderer(text);

        Graphics2D g = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB).createGraphics();
        renderer.render(view, layer, g);

        // Measured on the same graphics the renderer used, so the metrics match those it had.
        int drawingAscent = g.getFontMetrics(text.getDrawingFont(400, 300)).getMaxAscent();
        assertEquals(2, rowYs.size());
        // The two rows must be exactly one maximum ascent apart.
        assertEquals(drawingAscent, rowYs.get(1) - rowYs.get(0));
    }
}
