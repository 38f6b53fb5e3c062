package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * The Xform class provides an abstract layer over a set of homogeneous coordinate 
 * transformation operations that are mappings between two particular SpaceTypes. 
 * Instances of the Xform class do not know nor care about any SpaceCoordinator 
 * objects dealing with similar transforms - they simply know how to xform a Point2D 
 * in a forward or reverse manner.
 *
 * Xform defines methods for transforming a Point2D.Double forward or in reverse. 
 *
 * Each Xform is tagged with an XformSpaceSpan, which describes the source and dest 
 * SpaceTypes of the operations this Xform performs.
 *
 */

public abstract class Xform extends JadeXMLizableImpl implements Cloneable, SpaceCoordinatorListener {

  /**
   * The Logger instance.
   */
  public static final Logger _log = Logger.getLogger(Xform.class.getName());


    /**
     * The name of the XML tag for this class.
     */
    public static final String XFORM_ELEMENT = "Xform";


  // **************************************
  //  PROTECTED DATA MEMBERS
  // **************************************

  /**
   * The SpaceSpan indicating what SpaceTypes this Xform performs operations between.
   */
  protected XformSpaceSpan _span = null;

  /**
   * _isValid is true if this Xform is known to have a valid operating state with respect 
   * to its XformSpaceSpan. In some environments, changes to a SpaceCoordinator make some 
   * Xforms from that SpaceCoordinator invalid (either deleted or re-generated). If an 
   * Xform becomes invalid, any goal-specific Xforms depending on that invalid Xform become 
   * invalid as well unless some other mechanism ensures validity is addressed.
   */
  protected boolean _isValid = true;


  // **************************************
  //  CONSTRUCTORS
  // **************************************

  /**
   * The default constructor (protected to guarantee that the abstract class can't be instantiated).
   */
  protected Xform()
  {
  }

  /**
   * The copy constructor (protected to guarantee that the abstract class can't be instantiated).
   *
   * @param   copy  the Xform instance to copy
   */
  protected Xform( 
    Xform copy 
  )
  {
    // The span is cloned so that later span changes on either Xform cannot reach the other. A
    // source Xform with a null span throws NullPointerException here.
    _isValid = copy._isValid;
    _span = (XformSpaceSpan)copy._span.clone();
    // The copy carries the same id as the original, so two distinct Xform objects can share one
    // id.
    setId( copy.getId() );    // Ensure id is set
  }


  // **************************************
  //  PUBLIC, ABSTRACT METHODS
  // **************************************

  /**
   * transforms the supplied point with the mapping represented by this
   * Xform and returns the mapped point in the supplied result 
   * Point2D.Double object - also returns a reference to that result
   * object. This is useful for avoiding the construction of multiple
   * Point2D objects that have life spans of lengthy portions of the JVM lifecycle.
   * 
   * @param  pointInSourceSpace a Point2D.Double instance within this Xform's
   *         source space
   * @param  pointInDestSpace a Point2D.Double instance to be used as the
   *         result type that will receive the transformed coordinates
   * @return the transformed Point2D.Double instance that is now mapped within 
   *         this Xform's destinatoin space
   */
  public abstract Point2D.Double xform( 
    Point2D.Double pointInSourceSpace,
    Point2D.Double pointInDestSpace 
  );

  /**
   * un-transforms the supplied point with the mapping represented by this
   * Xform and returns the mapped point in the supplied result 
    * Point2D.Double object - also returns a reference to that result object.
    * This is useful for avoiding the construction of multiple Point2D.Double objects
    * that have life spans of lengthy portions of the JVM lifecycle.
   * 
   * @param   pointInDyn Point2D.Double object that is defined in this
   *          Xform's Destination SpaceType
   * @param   pointInSrc Point2D.Double object to be used as the result of
   *          this Xform's reverse mapping
   * @return  a reference to the supplied pointInSrc object
   */
  public abstract Point2D.Double unxform( 
    Point2D.Double pointInDyn,
      Point2D.Double pointInSrc 
  );

  /**
   * Mathematically inverts the mapping represented by this Xform.
   */
  public abstract void invert();

  /**
   * Returns true if the supplied Xform can consume the destination SpaceType
   * of this Xform, i.e. the supplied Xform can follow this one in an Xform chain.
   *
   * @param   other   the Xform immediately following this
   *          Xform in an Xform chain that is to be concatenated together
   * @return  true if the supplied Xform has a source SpaceType 
   *          consistent with this Xform's destination SpaceType
   */
  public boolean isCompatible( Xform other )
  {
    // A null span on this Xform yields false, but a null span on the other Xform still throws.
    // SpaceTypes are compared by reference, so this relies on each SpaceType having a single
    // instance.
    if ( null == _span ) return false;  // If this happens, something is wrong...!
    return ( _span.getDstSpaceType() == other.getSrcSpaceType() );
  }

  /**
   * Returns true if this Xform consumes the destination SpaceType of the
   * supplied Xform, i.e. the supplied Xform can precede this one in an Xform chain.
   *
   * @param   other   the Xform immediately preceeding this
   *          Xform in an Xform chain that is to be concatenated together
   * @return  true if the supplied Xform has a destination SpaceType 
   *          consistent with this Xform's source SpaceType
   */
  public boolean isReverseCompatible( Xform other )
  {
    // Mirror of isCompatible, with the same reference comparison of SpaceTypes.
    if ( null == _span ) return false;  // If this happens, something is wrong...!
    return ( _span.getSrcSpaceType() == other.getDstSpaceType() );
  }

  /**
   * Returns true if this Xform completely negates the supplied Xform such 
   * that their product is the identity Xform.
   */
  public abstract boolean isInverse( Xform xform );

  /**
   * @return  true if this Xform represents a linear (vs affine) mapping
   */
  public abstract boolean isLinear();


  // **************************************
  // PUBLIC/PROTECTED, ABSTRACT METHODS
  // **************************************

  @Override
  protected abstract Object clone();


  // **************************************
  // PUBLIC METHODS
  // **************************************

  /**
   * @return  a copy of the XformSpaceSpan for this Xform
   */
  public XformSpaceSpan getSpan()
  {
    // Callers get a clone, so changing the returned span cannot alter this Xform. A null span
    // throws NullPointerException.
    return (XformSpaceSpan)_span.clone();
  }

  /**
   * Sets the supplied XformSpaceSpan as this Xform's span (a copy of the 
   * supplied XformSpaceSpan is internalized - not a shared reference)
   */
  public void setSpan( XformSpaceSpan span )
  {
    // A clone is stored, so later changes to the caller's span do not reach this Xform.
    _span = (XformSpaceSpan)span.clone();
  }

  /**
   * @return  the source SpaceType that is consumed by this Xform
   */
  public SpaceType getSrcSpaceType()
  {
    return _span.getSrcSpaceType();
  }

  /**
   * @return  the destiantion SpaceType that is produced by this Xform
   */
  public SpaceType getDstSpaceType()
  {
    return _span.getDstSpaceType();
  }

  /**
   * Returns true if this Xform is valid (i.e. last mapping seems ok)
   */
  public boolean getIsValid()
  {
    return _isValid;
  }

  @Override
  public void spaceCoordinatorChanged(SpaceCoordinatorEvent e) 
  {
       // The first change event marks this Xform invalid and unregisters it. Later events from
       // that coordinator are not delivered, so they cannot change the flag again.
       _isValid = false;
       SpaceCoordinator coord = e.getSpaceCoordinator();
       coord.removeSpaceCoordinatorListener(this);
  }

  @Override
  public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e) 
  {
       // A size change is treated exactly like any other coordinator change.
       _isValid = false;
       SpaceCoordinator coord = e.getSpaceCoordinator();
       coord.removeSpaceCoordinatorListener(this);
  }

  @Override
  public boolean equals( Object o )
  {
    if (o == this) return true;
    
    if (!( o instanceof Xform )) {
      return false;
    }

    Xform other = (Xform)o;

    // Only validity and span are compared at this level. Two Xforms with different mappings but
    // the same span and validity are equal here unless a subclass also compares its mapping data.
    if (_isValid != other._isValid) {
      return false;
    }

    if (!_span.equals( other._span )) {
      return false;
    }

    return true;

  }

  @Override
  public String toString()
  {
    return( new String( "Span: " + _span + " valid: " + _isValid ));
  }


  // **************************************
  // TEMPLATES FOR ENABLING JadeXMLizable
  // **************************************

  /**
   * Returns XFORM_ELEMENT as this class's XML element name. 
   */
  @Override
  public String getXMLElementName()
  {
    return (XFORM_ELEMENT);
  }


  /**
   * Interrogates the supplied Element for references to other objects
   * that this Xform needs to complete its state, and fixes up the 
   * resolved references. The most common case handled by this implementation
   * is the case where this Xform is a target by some other object because
   * something else rententive has a reference to this one. Other, more
   * rarely occurring cases, such as this Xform needing to look somewhere
   * else for information and replace itself for some reason are not
   * generically handled by this implementation, but could be in subclass
   * implementations.
   *
   * @param   element  XML element to be processed
   * @param   bucket  Map of objects being de-referenced
   */
  @Override
  public void resolveXMLObjectRefs( Element element, Map bucket ) 
    throws Exception
  {
    // The span is required. Resolution either throws or leaves this Xform holding a span.
    super.resolveXMLObjectRefs( element, bucket );

    XformSpaceSpan span = 
      (XformSpaceSpan)ReferencedObjectUtils.resolveReferencedObject(
        element, XformSpaceSpan.XFORM_SPACE_SPAN_ELEMENT, bucket );
    if ( null == span ) {
      throw new InvalidXMLException(
        "No XformSpaceSpan available for Xform " + getId());
    }
    // setSpan stores a clone, so this Xform does not share the resolved object held in the bucket.
    setSpan( span );
  }


  /**
   * Returns this Xform as an XML Element, with its XformSpaceSpan added
   * as an attribute or child content.
   *
   * @param   bucket  Map of objects already written
   */
  @Override
  public Element toXML( Map bucket )
  {
    Element element = super.toXML( bucket );
    // A null element from the base class is passed through, and no span is added.
    if ( null == element ) return null;

    // Add Span as child...
    element = JadeXMLUtils.setAttributeOrContent( element, getSpan(), XformSpaceSpan.XFORM_SPACE_SPAN_ELEMENT, getJAMId() );

    return element;
  }

}
