package edu.lorvalix.rap.jade.view.opengis.wms;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.jade.appcore.*;
import edu.lorvalix.rap.jade.model.opengis.wms.*;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.*;
import edu.lorvalix.rap.jade.view.DataLayerView;
import java.awt.*;
import java.util.Arrays;
import javax.swing.*;
import org.junit.Test;

public class WMSDLConfigPanelTest
{
    @Test
    public void checkingALayerTakesTheStylePickedInItsCombo() throws Exception
    {
        WMSDataDesc desc = new WMSDataDesc("http://wms.invalid/", new WMSCapabilities("1.1.1",
            Arrays.asList(new WMSLayerCapabilities("Radar", "radar", Arrays.asList(new WMSLayerStyleCapability(
            "plain", "Plain"), new WMSLayerStyleCapability("dark", "Dark")))),
            Arrays.asList(new WMSRequestTypeCapabilities("Map", Arrays.asList("image/png")))));
        WMSDataDescFinder finder = new WMSDataDescFinder();
        finder.addAvailDataDesc(desc);
        finder.validateAvailDataDescs();
        finder.setCurrentDataDesc(desc);
        WMSDataLayer layer = new WMSDataLayer();
        layer.setDataDescFinder(finder);
        DataLayerView view = new DataLayerView(layer, null);
        view.setDataLayerRenderer(new WMSDataLayerRenderer());
        JAMLocator.getJAMLocator().addJAM(new JAM(), "wms_panel_test");
        WMSDLConfigPanel panel = new WMSDLConfigPanel(view);
        JAMLocator.getJAMLocator().removeJAM("wms_panel_test");

        ((JComboBox) layerRow(panel, JComboBox.class)).setSelectedItem("dark");
        ((JCheckBox) layerRow(panel, JCheckBox.class)).doClick();
        assertEquals("dark", panel.getSelectedSettings().getWMSLayer("radar").getStyle());
    }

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
