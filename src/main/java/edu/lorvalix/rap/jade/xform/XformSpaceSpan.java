package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The class for strong representation of a particular span between two 
 * SpaceTypes. XformSpaceSpans are used by SpaceCoordinators in determining 
 * what Xforms they can supply on demand, which is done in the getXforms()
 * methods. XformSpaceSpans are also used by individual Xforms to tell
 * what their bridged SpaceTypes are.
 */
public class XformSpaceSpan extends JadeXMLizableImpl implements Cloneable {

    /**
     * The name of the XML tag for this class.
     */
    public static final String XFORM_SPACE_SPAN_ELEMENT = "XformSpaceSpan";

    /**
     * The name of the srcSpace attribute for this class.
     */
    public static final String SRC_SPACE_ATTRIBUTE = "srcSpace";

    /**
     * The name of the dstSpace attribute for this class.
     */
    public static final String DST_SPACE_ATTRIBUTE = "dstSpace";

  // **************************************
  // PROTECTED DATA MEMBERS
  // **************************************

  /**
   * The SpaceType representing the source SpaceType (i.e. the type consumed
   * by an Xform using this XformSpaceSpan).
   */
  protected SpaceType _srcSpaceType;

  /**
   * The SpaceType representing the destination SpaceType (i.e. the type produced
   * by an Xform using this XformSpaceSpan).
   */
  protected SpaceType _dstSpaceType;

  // **************************************
  // CONSTRUCTORS
  // **************************************

    /**
     * Default constructor - used by JadeXMLizable methods.
     */
    public XformSpaceSpan()
    {
    }

  /**
   * copy constructor.
   */
  public XformSpaceSpan(
    XformSpaceSpan copy
  )
  {
    // Only the two SpaceType references are copied. The original's id is not copied here.
    this._srcSpaceType = copy._srcSpaceType;
    this._dstSpaceType = copy._dstSpaceType;
  }

  /**
   * Desired constructor providing the src and dst SpaceTypes as arguments.
   */
  public XformSpaceSpan(
    SpaceType src,
    SpaceType dst
  )
  {
    _srcSpaceType = src;
    _dstSpaceType = dst;
  }

  // **************************************
  // ACCESSORS
  // **************************************

    /**
     * @return  returns the XML element name as the constant XFORM_SPACE_SPAN_ELEMENT
     */
    @Override
    public String getXMLElementName()
    {
	return XFORM_SPACE_SPAN_ELEMENT;
    }
 
  /**
   * @return  the source SpaceType for this XformSpaceSpan
   */
  public SpaceType getSrcSpaceType()
  {
    return _srcSpaceType;
  }

  /**
   * @return  the destination SpaceType for this XformSpaceSpan
   */
  public SpaceType getDstSpaceType()
  {
    return _dstSpaceType;
  }

  /**
   * Sets supplied SpaceType as the source SpaceType for this XformSpaceSpan
   *
   * @param   srcType the SpaceType to set as the source SpaceType of 
   *          this XformSpaceSpan
   */
  public void setSrcSpaceType( SpaceType srcType )
  {
      _srcSpaceType = srcType;
  }

  /**
   * Sets supplied SpaceType as the destination SpaceType for this XformSpaceSpan
   *
   * @param   dstType the SpaceType to set as the destination SpaceType of 
   *          this XformSpaceSpan
   */
  public void setDstSpaceType( SpaceType dstType )
  {
      _dstSpaceType = dstType;
  }

  /**
   * inverts this XformSpaceSpan.
   */
  public void invert()
  {
    // For example, GRID to WORLD becomes WORLD to GRID.
    SpaceType tmp = _srcSpaceType;
    _srcSpaceType = _dstSpaceType;
    _dstSpaceType = tmp;
  }

  @Override
  public Object clone()
  {
    // Cloning goes through the copy constructor rather than Object.clone, so only the two space
    // types carry over.
    return new XformSpaceSpan( this );
  }

  @Override
  public boolean equals( Object o )
  {
    if (o == this) return true;
    
    if (!( o instanceof XformSpaceSpan )) {
      return false;
    }

    XformSpaceSpan other = (XformSpaceSpan)o;

    // SpaceTypes are compared by reference. Two spans with both types null are equal.
    if (_srcSpaceType != other._srcSpaceType) {
      return false;
    }

    if (_dstSpaceType != other._dstSpaceType) {
      return false;
    }

    return true;

  }

  @Override
  public int hashCode()
  {
    // Consistent with equals, which compares the SpaceTypes by reference.
    return 31 * System.identityHashCode( _srcSpaceType )
      + System.identityHashCode( _dstSpaceType );
  }

  @Override
  public String toString()
  {
    return( new String( "Src: " + _srcSpaceType + " Dst: " + _dstSpaceType ) );
  }

    /**
     * Interrogates the supplied <i>element</i> for references to other objects 
     * that this <i>obj</i> needs to complete its state, and fixes up the 
     * resolved references. This implementation reads and verifies the
     * source and destination space type attributes.
     * 
     * @param   element XML element to be processed 
     * @param   bucket Map of objects being de-referenced
     */
    @Override
    public void resolveXMLObjectRefs( 
	Element element, 
	Map bucket 
	) 
	throws Exception
    {

	super.resolveXMLObjectRefs( element, bucket );

	//
	// Verify the space types.
	//
    Attribute srcSpaceAttr =
	JadeXMLUtils.getReqdAttribute( element, SRC_SPACE_ATTRIBUTE );
    // An unrecognised name is rejected with InvalidXMLException.
    SpaceType spaceType = SpaceType.getSpaceType( srcSpaceAttr.getValue() );
    if ( null == spaceType ) {
	throw 
	    new InvalidXMLException( 
		"Invalid space type " + srcSpaceAttr.getValue() +
		" for the " + XFORM_SPACE_SPAN_ELEMENT + " element whose id = " + getId() );
    }
    // The source type is set before the destination is read. A bad destination attribute therefore
    // throws with the source already updated.
    setSrcSpaceType( spaceType );

    Attribute dstSpaceAttr =
	JadeXMLUtils.getReqdAttribute( element, DST_SPACE_ATTRIBUTE );
    spaceType = SpaceType.getSpaceType( dstSpaceAttr.getValue() );
    if ( null == spaceType ) {
	throw 
	    new InvalidXMLException( 
		"Invalid space type " + dstSpaceAttr.getValue() +
		" for the " + XFORM_SPACE_SPAN_ELEMENT + " element whose id = " + getId() );
    }
    setDstSpaceType( spaceType );

    }

    /**
     * Returns this <i>obj</i> as an XML Element carrying the source and
     * destination space type attributes.
     *
     * @param   bucket Map of objects already written
     */
    @Override
    public Element toXML( Map bucket )
    {
	Element element = super.toXML( bucket );
	if ( null == element ) return null;

	// Both space types must be set before writing. A null type throws NullPointerException at
	// getName.
	element.setAttribute( SRC_SPACE_ATTRIBUTE, getSrcSpaceType().getName() );
	element.setAttribute( DST_SPACE_ATTRIBUTE, getDstSpaceType().getName() );
	return element;
    }

}
