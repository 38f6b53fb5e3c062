package edu.lorvalix.rap.jade.view.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsDataLayer;
import edu.lorvalix.rap.jade.extensions.rangerings.view.RangeRingsRenderer;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.LatLonRefDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;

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
        factory.addDataLayerClassMapping(RangeRingsDataLayer.class, RangeRingsRenderer.class);

        DLContainer container = new DLContainer();
        RangeRingsDataLayer rings = new RangeRingsDataLayer();
        LatLonRefDataLayer refLines = new LatLonRefDataLayer();
        container.addDataLayer(rings);
        container.addDataLayer(refLines);

        DLContainerView dlcv = new DLContainerView(100, 100, container, factory);

        assertEquals(1, dlcv.getDataLayerViews(rings).size());
        assertTrue(dlcv.getDataLayerViews(rings).get(0).getDataLayerRenderer() instanceof RangeRingsRenderer);
        assertNull(dlcv.getDataLayerViews(refLines).get(0).getDataLayerRenderer());
    }
}
