/*
 * Wraps a DoubleRange as a JadeXMLizable with its own id, JAM id and createOnLoad flag. Reading
 * takes two calls: initFromXML sets up the id and child objects, then resolveXMLObjectRefs reads
 * and checks the bounds before storing them. toXML writes the bounds back as attributes.
 */
package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A JadeDoubleRange is a class which represents a range.  The range
 * has a unitless start and end altitude.  A JadeDoubleRange can be
 * serialized/deserialized to XML. <br/>
 * The format is:<br/>
 * &nbsp;&nbsp;&lt;JadeDoubleRange id="id1" start="0.0" end="10.0"/>
 */
public class JadeDoubleRange extends DoubleRange implements JadeXMLizable
{
  public static final String JADE_DOUBLE_RANGE_ELEMENT = "JadeDoubleRange";

  public static final String START_ALT_ATTRIBUTE = "start";

  public static final String END_ALT_ATTRIBUTE = "end";

  private String _id;
  private String _jamId = null;
  
  private boolean _createOnLoad = true;

  public JadeDoubleRange()
  {
    super();
  }

  /**
   * Copies only the start and end of the given range; id, JAM id and createOnLoad keep their
   * defaults.
   */
  public JadeDoubleRange(DoubleRange range)
  {
    this(range.getStart(), range.getEnd());
  }

  public JadeDoubleRange(double start, double end)
  {
    super(start,end);
  }

  public boolean canCreateOnLoad()
  {
    return _createOnLoad;
  }

  public void setCreateOnLoad(boolean createOnLoad)
  {
    _createOnLoad = createOnLoad;
  }

  public String getId()
  {
      return _id;
  }
  
  public final String getXMLElementName()
  {
    return JADE_DOUBLE_RANGE_ELEMENT;
  }

  public void initFromXML(Element element, Map bucket)
          throws Exception
  {
    // An InvalidXMLException from id setup is ignored, so child objects are still initialised for
    // an element whose id cannot be set up.
    try {
      JadeXMLUtils.doIdInitializationForMe( this, element, bucket );
    } catch ( InvalidXMLException ige ) {
      // Keep going.
    }

    JadeXMLUtils.initChildObjects( element, bucket );
  }

  public Element toXML(Map bucket)
  {
    Element element = JadeXMLUtils.toXML( this, getXMLElementName(), getClass().getName(),
                                          getId(), getJAMId() );
    if ( null == element ) return null;

    // A NaN bound is left out of the element rather than written as "NaN".
    if (!Double.isNaN(getStart())) {
      element.setAttribute( START_ALT_ATTRIBUTE, Double.toString(getStart()) );
    }
    if (!Double.isNaN(getEnd())) {
       element.setAttribute( END_ALT_ATTRIBUTE, Double.toString(getEnd()) );
    }
    return element;
  }

  public void resolveXMLObjectRefs(Element element, Map bucket)
          throws Exception
  {
    JadeXMLUtils.resolveXMLObjectRefs( element, bucket );
    Attribute startAttr = JadeXMLUtils.getReqdAttribute( element, START_ALT_ATTRIBUTE );
    if( null == startAttr )
      throw new InvalidXMLException( "<" + JADE_DOUBLE_RANGE_ELEMENT + "> has no start attribute" );
    Attribute endAttr = JadeXMLUtils.getReqdAttribute( element, END_ALT_ATTRIBUTE );
    if( null == endAttr )
      throw new InvalidXMLException( "<" + JADE_DOUBLE_RANGE_ELEMENT + "> has no end attribute" );

    double start = startAttr.getDoubleValue();
    double end = endAttr.getDoubleValue();
    // Equal bounds are accepted. Start 5.0 with end 2.0 is rejected before either setter runs, so
    // a failed read leaves the previous range intact.
    if ( start > end ) {
      throw new InvalidXMLException( "<" + JADE_DOUBLE_RANGE_ELEMENT + "> got a start altitude that is greater than the end altitude in JadeDoubleRange.initFromXML(). " );
    }
    setStart( start );
    setEnd( end );
  }

  public void setId( String id )
  {
    // A null id is stored as an empty string, so getId returns null only before the first setId
    // call.
    if (id == null)
      this._id = "";

    else
      this._id = id;
  }

  public String getJAMId()
  {
    return _jamId;
  }
  
  public void setJAMId( String id )
  {
      _jamId = id;
  }

}
