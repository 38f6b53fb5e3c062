/*
 * Width and height pair, defaulting to 800 by 600, that is written to and read from a
 * JadeDimension XML element as integer attributes.
 */
package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class JadeDimension extends JadeXMLizableImpl
{
  public static final String  JADE_DIMENSION = "JadeDimension";

  public static final String   WIDTH_ATTRIBUTE = "width";
    
  public static final String  HEIGHT_ATTRIBUTE = "height";
  
  private int width = 800, height = 600;

  @Override
  public String getXMLElementName()
  {
    return JADE_DIMENSION;
  }
  
  @Override
  public Element toXML(Map bucket)
  {
      Element element = super.toXML(bucket);

      // A null element from the base class means nothing is written, so the attributes are
      // skipped.
      if ( null == element ) return null;

      element.setAttribute( WIDTH_ATTRIBUTE, getWidth() + "");
      element.setAttribute( HEIGHT_ATTRIBUTE, getHeight() + "");

      return element;
  }
  
  @Override
  public void resolveXMLObjectRefs( Element element, Map bucket )
          throws Exception {

      super.resolveXMLObjectRefs( element, bucket );
      // Both attributes are required. getIntValue throws JDOM's DataConversionException on
      // non-integer text: a bad width changes nothing, while a bad height leaves the new width
      // already set.
      Attribute  widthAttr = JadeXMLUtils.getReqdAttribute(element, WIDTH_ATTRIBUTE );
      Attribute  heightAttr = JadeXMLUtils.getReqdAttribute(element, HEIGHT_ATTRIBUTE );

      setWidth(widthAttr.getIntValue());
      setHeight(heightAttr.getIntValue());
  }

public int getWidth()
{
  return width;
}

public void setWidth(int width)
{
  this.width = width;
}

public int getHeight()
{
  return height;
}

public void setHeight(int height)
{
  this.height = height;
}

}
