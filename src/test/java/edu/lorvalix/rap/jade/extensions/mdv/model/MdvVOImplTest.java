/*
 * Checks that constructing an MdvVOImpl throws IllegalStateException when its data set cannot be
 * built. setUp registers a JAM whose bucket has no "unitManager" entry. The test writes the sample
 * data, reads TOPO_FILE from disk into an Mdv and passes that to the constructor along with a desc
 * naming the TOPO field.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import static org.junit.Assert.fail;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.stubs.mdv.MdvSampleData;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MdvVOImplTest {

  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @Before
  public void setUp() throws Exception {
    JAMLocator.setAllowMultipleJAMs( true );
    // No "unitManager" entry in the bucket, so the data set cannot be built.
    JAMLocator.getJAMLocator().addJAM( new JAM(), "mdv_vo_test_jam" );
  }

  @After
  public void tearDown() throws Exception {
    JAMLocator.getJAMLocator().removeJAM( "mdv_vo_test_jam" );
    JAMLocator.setAllowMultipleJAMs( false );
  }

  @Test
  public void failureToBuildTheDataSetIsThrown() throws Exception {
    MdvSampleData.write( _folder.getRoot(), MdvSampleData.parseTime( "20080430180000" ), 1, 60 );
    CSerializableInputStream in = new CSerializableInputStream(
        new FileInputStream( new File( _folder.getRoot(), MdvSampleData.TOPO_FILE ) ) );
    Mdv mdv;
    // The Mdv is fully read and the stream closed before the constructor is tried, so an
    // IllegalStateException can only come from the constructor.
    try {
      mdv = new Mdv( in );
    } finally {
      in.close();
    }
    try {
      new MdvVOImpl( new MdvDataDescImpl( new String[] { "TOPO" } ), 0, null, mdv );
      // Reached only if the constructor returns; an exception of any other type escapes and fails
      // the test as well.
      fail( "an MdvVOImpl without its data set was returned" );
    } catch( IllegalStateException exc ) {
      // expected
    }
  }
}
