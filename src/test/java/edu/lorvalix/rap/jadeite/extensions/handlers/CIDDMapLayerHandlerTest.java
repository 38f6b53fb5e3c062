/*
 * Checks that a CIDDMAP layer with only a minimum screen span set keeps that attribute when the
 * layer handler writes its state back as XML. stateOf writes a small config to a temporary file,
 * loads the JAM model from the prototype resource, has the image server app apply the config to
 * that model, and reads the state from the model's layer_handler entry. tearDown then removes the
 * model from the locator and cleans it up.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jadeite.extensions.app.JadeiteImageServerApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * CIDDMAP layers read from a Jadeite config and written back out as layer state.
 */
public class CIDDMapLayerHandlerTest
{
    private static final String JAM_PROTO = "edu/lorvalix/rap/jadeite/apps/jadeite/jamProto.xml";

    /**
     * Set by stateOf and released in tearDown; it stays null if a test fails before the model is
     * loaded, and tearDown skips that case.
     */
    private JAM _jam;

    @After
    public void tearDown() throws Exception
    {
        if (_jam != null) {
            JAMLocator.getJAMLocator().removeJAM(_jam.getId());
            _jam.cleanUp();
        }
    }

    @Test
    public void minSpanAloneIsWrittenBack() throws Exception
    {
        String xml = stateOf("  <Layer type=\"CIDDMAP\" name=\"State lines\" vis=\"on\""
            + " location=\"examples/jazz/colorado.map\" minKmScreenSpan=\"500\"/>\n");
        // The whole state XML is the assertion message, so a failure shows everything that was
        // written.
        assertTrue(xml, xml.contains("minKmScreenSpan=\"500\""));
    }

    /** Loads a Jadeite config holding the layers and returns the layer handler's state XML. */
    private String stateOf(String layers) throws Exception
    {
        File config = Files.createTempFile("ciddmap", ".xml").toFile();
        config.deleteOnExit();
        Writer w = new OutputStreamWriter(new FileOutputStream(config), "UTF-8");
        w.write("<Jadeite>\n"
            + "  <View projection=\"LatLon\"/>\n"
            + layers
            + "</Jadeite>\n");
        w.close();

        JAMLocator.setAllowMultipleJAMs(true);
        URL proto = getClass().getClassLoader().getResource(JAM_PROTO);
        _jam = JAM.loadModelFromXML(proto, (String) null);
        new JadeiteImageServerApp(proto).loadJadeiteConfiguration(_jam, config.toURI().toURL());
        return ((LayerHandler) _jam.get("layer_handler")).getStateXml();
    }
}
