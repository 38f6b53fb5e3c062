/*
 * Checks that NetcdfClassicXSectVO throws IllegalArgumentException when given a path to a file
 * that does not exist. A JAM is registered under a fixed id around each test, with multiple JAMs
 * allowed during the test and the flag reset afterward.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import static org.junit.Assert.fail;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetcdfClassicXSectVOTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        JAMLocator.setAllowMultipleJAMs(true);
        JAMLocator.getJAMLocator().addJAM(new JAM(), "netcdf_xsect_test_jam");
    }

    @After
    public void tearDown() throws Exception {
        JAMLocator.getJAMLocator().removeJAM("netcdf_xsect_test_jam");
        JAMLocator.setAllowMultipleJAMs(false);
    }

    @Test
    public void unreadableFileIsThrown() {
        // Nothing is ever written at this path in the temporary folder, so the file cannot be
        // read.
        String missing = new File(_folder.getRoot(), "missing.nc").getPath();
        try {
            new NetcdfClassicXSectVO(null, missing, Arrays.asList("TEMP"));
            fail("a NetcdfClassicXSectVO was returned for a file that could not be read");
        } catch (IllegalArgumentException exc) {
            // expected
        }
    }
}
