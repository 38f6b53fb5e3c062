package edu.lorvalix.rap.jade.extensions.dsserver;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescImpl;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A DsUrl-specific implementation of the DataDesc interface. Full documentation
 * is given there.
 * 
 */
public class DsUrlDataDescImpl extends DataDescImpl implements DsUrlDataDesc {

  private static final Logger _log = Logger
      .getLogger( DsUrlDataDesc.class.getName() );

  public static final String URL_XML_ATTRIBUTE = "url";

  private DsUrl _url;

  private String _rawServerUrl;

  /**
   * Default no-args constructor
   */
  public DsUrlDataDescImpl() {
    super();
  }

  /**
   * Constructs a data desciptor whose server will be defined by the specified
   * DsUrl object.
   * 
   * @param url
   *          The Data Server URL this descriptor represents.
   */
  public DsUrlDataDescImpl( DsUrl url ) {
    super();
    setURL( url );
  }

  /**
   * Constructs a data desriptor with the given user defined ID and display
   * description.
   */
  public DsUrlDataDescImpl( String id, String displayDesc ) {
    super( id, displayDesc );
  }

  /**
   * Copy constructor
   */
  public DsUrlDataDescImpl( DsUrlDataDescImpl copy ) {

    // The copy's ID is the source ID plus ".copy" and the source's current clone count, which is
    // then bumped. For example, cloning "radar" twice gives "radar.copy0" and then "radar.copy1".
    this( copy.getId() + ".copy" + copy._cloneCount, copy.getDisplayDesc() );
    // The copy shares the same DsUrl object and the raw URL text.
    setURL( copy.getURL() );
    _rawServerUrl = copy._rawServerUrl;
    copy._cloneCount++;
  }

  /**
   * <p>
   * Returns a shallow copy clone of this DsUrlDataDescImpl object. The ID is
   * modified to reflect the fact that this object is a clone; the display
   * description and URL are copied.
   * </p>
   */
  public Object clone() {

    return new DsUrlDataDescImpl( this );
  }

  public DsUrl getURL() {
    return _url;
  }

  public void setURL( DsUrl url ) {
    _url = url;
    _rawServerUrl = ( null == url ) ? null : url.toString();
  }

  /*
   * Resolves xml child references. For DsUrlDataDescs, this just means
   * loading the 'url' attribute into our DsUrl member.
   */
  public void resolveXMLObjectRefs( Element element, final Map bucket )
      throws Exception {

    super.resolveXMLObjectRefs( element, bucket );

    Attribute urlAttr = JadeXMLUtils.getReqdAttribute( element,
        URL_XML_ATTRIBUTE );

    // When no attribute comes back, the URL and raw text keep their previous values.
    if ( urlAttr != null ) {

      this.setURL( new DsUrl( urlAttr.getValue() ) );

      // The text is kept exactly as read so toXML writes back the same string. setURL sets it
      // from DsUrl.toString(), so it is stored after the setURL call.
      this._rawServerUrl = urlAttr.getValue();
    }

  }

  public Element toXML( final Map bucket ) {

    Element element = super.toXML( bucket );

    // A null from the superclass is passed straight through, with nothing added.
    if ( null == element ) {
      return null;
    }

    if ( null != this._rawServerUrl ) {

      element.setAttribute( URL_XML_ATTRIBUTE, this._rawServerUrl );
    }

    return element;
  }

}
