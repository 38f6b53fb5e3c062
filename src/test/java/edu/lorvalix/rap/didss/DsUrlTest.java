package edu.lorvalix.rap.didss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import edu.lorvalix.rap.dsserver.DsLocator;

import org.junit.Test;

public class DsUrlTest {

    @Test
    public void parsesServerUrls() throws Exception {
        DsUrl mdv = new DsUrl("mdvp:://localhost:5440:mdv/radar");
        assertEquals("localhost", mdv.getHost());
        assertEquals(5440, mdv.getPort());
        assertEquals("mdv/radar", mdv.getFile());
        assertFalse(mdv.isLocalFile());
        assertEquals(mdv, new DsUrl(mdv.toString()));

        // no port: the caller fills in the default, as MdvLayerHelper does
        DsUrl spdb = new DsUrl("spdbp:://host::spdb/metar");
        assertEquals(-999, spdb.getPort());
        spdb.setPort(DsLocator.getDefaultPort(spdb));
        assertEquals("spdbp:://host:5441:spdb/metar", spdb.toString());

        String translated = "spdbp:Metar2Symprod:simple//host:8080:spdb/metar?use_http=true";
        DsUrl tr = new DsUrl(translated);
        assertEquals("spdb/metar", tr.getFile());
        assertEquals(translated, tr.toString());
    }

    @Test
    public void rejectsMalformedUrls() {
        for (String bad : new String[] { "mdvp:://localhost:5440", "mdvp:://localhost:x:mdv", "mdv/radar" }) {
            try {
                new DsUrl(bad);
                fail("accepted " + bad);
            } catch (DsUrlInvalidException expected) {
            }
        }
    }
}
