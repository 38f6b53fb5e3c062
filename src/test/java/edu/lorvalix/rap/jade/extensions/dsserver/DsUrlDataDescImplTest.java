/*
 * Checks that toXML writes the URL attribute from whichever source set the URL last: the
 * constructor, an XML element read by resolveXMLObjectRefs, and then setURL called on that loaded
 * desc.
 */
package edu.lorvalix.rap.jade.extensions.dsserver;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.didss.DsUrl;

import java.util.HashMap;

import org.jdom.Element;
import org.junit.Test;

public class DsUrlDataDescImplTest {

  @Test
  public void toXMLWritesTheUrlLastSet() throws Exception {
    DsUrlDataDescImpl built = new DsUrlDataDescImpl( new DsUrl( "mdvp:://localhost:5440:mdv/radar" ) );
    built.setId( "built" );
    assertEquals( "mdvp:://localhost:5440:mdv/radar",
        built.toXML( new HashMap() ).getAttributeValue( DsUrlDataDescImpl.URL_XML_ATTRIBUTE ) );

    Element element = new Element( "DataDesc" );
    element.setAttribute( "id", "loaded" );
    // A URL of a different form from the constructor's is used here, and toXML below must give
    // back this same text.
    element.setAttribute( DsUrlDataDescImpl.URL_XML_ATTRIBUTE, "http://host:/query" );
    DsUrlDataDescImpl loaded = new DsUrlDataDescImpl();
    loaded.resolveXMLObjectRefs( element, new HashMap() );
    assertEquals( "http://host:/query",
        loaded.toXML( new HashMap() ).getAttributeValue( DsUrlDataDescImpl.URL_XML_ATTRIBUTE ) );

    // The id is changed as well, and the attribute must still show the URL set here rather than
    // the one read from the element.
    loaded.setURL( new DsUrl( "mdvp:://other:5440:mdv/sat" ) );
    loaded.setId( "reset" );
    assertEquals( "mdvp:://other:5440:mdv/sat",
        loaded.toXML( new HashMap() ).getAttributeValue( DsUrlDataDescImpl.URL_XML_ATTRIBUTE ) );
  }
}
