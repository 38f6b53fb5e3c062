/*
 * Builds a WMS configuration panel over a layer whose finder holds one server description, with a
 * single layer offering two styles, and then drives the panel's Swing widgets directly. One test
 * checks that ticking a layer uses the style chosen in its combo box. The other counts the fetches
 * made when changes are applied. A JAM is registered around each test.
 */
package edu.lorvalix.rap.jade.view.opengis.wms;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.jade.appcore.*;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.opengis.wms.*;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.*;
import edu.lorvalix.rap.jade.view.DataLayerView;
import java.awt.*;
import java.util.Arrays;
import java.util.Map;
import javax.swing.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WMSDLConfigPanelTest
{
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh layer. panel()
     * and the fetch test both act on it.
     */
    private WMSDataLayer _layer = new WMSDataLayer();

    private WMSDLConfigPanel panel() throws Exception
    {
        // The description holds one layer, looked up below as "radar", with styles "plain" and
        // "dark", which are the items offered in the combo.
        WMSDataDesc desc = new WMSDataDesc("http://wms.invalid/", new WMSCapabilities("1.1.1",
            Arrays.asList(new WMSLayerCapabilities("Radar", "radar", Arrays.asList(new WMSLayerStyleCapability(
            "plain", "Plain"), new WMSLayerStyleCapability("dark", "Dark")))),
            Arrays.asList(new WMSRequestTypeCapabilities("Map", Arrays.asList("image/png")))));
        WMSDataDescFinder finder = new WMSDataDescFinder();
        finder.addAvailDataDesc(desc);
        // The single description is added and validated, then made current, before the layer is
        // given the finder.
        finder.validateAvailDataDescs();
        finder.setCurrentDataDesc(desc);
        _layer.setDataDescFinder(finder);
        DataLayerView view = new DataLayerView(_layer, null);
        view.setDataLayerRenderer(new WMSDataLayerRenderer());
        return new WMSDLConfigPanel(view);
    }

    @Before
    public void addJAM() throws Exception { JAMLocator.getJAMLocator().addJAM(new JAM(), "wms_panel_test"); }

    @After
    public void removeJAM() throws Exception { JAMLocator.getJAMLocator().removeJAM("wms_panel_test"); }

    @Test
    public void checkingALayerTakesTheStylePickedInItsCombo() throws Exception
    {
        WMSDLConfigPanel panel = panel();
        ((JComboBox) layerRow(panel, JComboBox.class)).setSelectedItem("dark");
        ((JCheckBox) layerRow(panel, JCheckBox.class)).doClick();
        // The style is read back through the "radar" key, and "dark" is the combo choice made
        // before the click.
        assertEquals("dark", panel.getSelectedSettings().getWMSLayer("radar").getStyle());
    }

    @Test
    public void applyFetchesTheCurrentServerAgain() throws Exception
    {
        WMSDLConfigPanel panel = panel();
        // A one-element array lets the anonymous retriever count its calls while the captured
        // local stays final.
        final int[] fetches = { 0 };
        _layer.setRetriever(new WMSUrlRetrieverImpl() {
            public void fetch(DataDesc desc, Map constraints) { fetches[0]++; }
        });
        _layer.registerViewClient(this);
        panel.applyChanges();
        // With the test registered as a view client, applying changes produces exactly two
        // fetches.
        assertEquals(2, fetches[0]);
    }

    /**
     * Searches the component tree depth first and returns the first component of the given type
     * that carries the layer-capabilities client property, or null if the subtree has none. Any
     * other component is cast to Container and searched in turn, which holds for Swing components
     * because JComponent extends Container.
     */
    private static Component layerRow(Container parent, Class type)
    {
        for (Component c : parent.getComponents())
        {
            Component found = type.isInstance(c) && ((JComponent) c).getClientProperty(
                WMSDLConfigPanel.LAYER_CAPABS_CLIENT_PROPERTY_KEY) != null ? c : layerRow((Container) c, type);
            if (found != null)
                return found;
        }
        return null;
    }
}
