package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Element;

/**
 * This class contains an area of interest which is described by a polygon with
 * two coordinates represents lon and lat.
 *
 */

public class AreaOfInterest
    extends JadeXMLizableImpl implements Cloneable
{

   public static final String AOI_ELEMENT = "AreaOfInterest";

   public static final String AOI_SPACE_ELEMENT = "AOISpace";

   public static final String WORLD_POLYGON_ELEMENT = "WorldPolygon";

   public static final String VIEWPORT_SPACE_ELEMENT = "ViewPortSpace";

   public static final String RESIZE_MODE_ATTRIB = "resizeMode";

   // set if the clip resize mode is chosen
   public static final int CLIP_MODE = 777;

   // set if best fit resize mode is chosen
   public static final int BEST_FIT_MODE = 888;

   // set if re-scale resize mode is chosen
   public static final int RESCALE_MODE = 999;



   /**
    * Expected to hold CLIP_MODE, BEST_FIT_MODE or RESCALE_MODE. The setter and the XML reader
    * accept any int.
    */
   protected int _resizeMode;

   protected OrientedLonLatArea _worldPolygon;

   protected Space  _viewPortSpace;

   protected String _name;


   /**
    * Constructor
    */
   public AreaOfInterest()
   {
      // default mode is best fit
      _resizeMode = BEST_FIT_MODE;
      _viewPortSpace = new Space();
      _name = new String();

      // Default corners in (lon, lat) order, spanning lon -130 to -70 and lat 25 to 90.
      Point2D.Double[] corners = new Point2D.Double[]{ new Point2D.Double(-130.0, 25.0),
                                                       new Point2D.Double(-130.0, 90.0),
                                                       new Point2D.Double( -70.0, 90.0),
                                                       new Point2D.Double( -70.0, 25.0)
                                                      };
      // The same array is passed for both arguments.
      _worldPolygon = new OrientedLonLatArea( corners, corners);
   }

   /**
    * Constructor
    * @param name name of the area of interest
    */
   public AreaOfInterest(String name)
   {
      this();
      setName( name );
   }

   /**
    * return the reshape mode used in this area of interest
    */
   public int getResizeMode()
   {
      return _resizeMode;
   }

    /**
    * The name of this AreaOfInterest
    */
   public String getName()
   {
      return _name;
   }

   /**
    * @return  name of the AreaOfInteres
    */
   public String toString()
   {
      return _name;
   }

   /**
    * get the polygon in world coordinates that describes the are of interest
    * @return world polygon
    */
   public OrientedLonLatArea getWorldPolygon()
   {
      return _worldPolygon;
   }

   /**
    * return the viewport space used by this area of interest
    */
   public Space getViewPortSpace()
   {
      return _viewPortSpace;
   }

   /**
    * This method will set the resize mode for this area of interest
    * @param resizeMode
    */
   public void setResizeMode(int resizeMode)
   {
      _resizeMode = resizeMode;
   }

   /**
    * Set the name of this view
    * @param name the name of the view
    */
   public void setName(String name)
   {
      _name = name;
   }


   /**
    * Set the world polygon
    * @param poly polygon describing the area of interest
    */
   public void setWorldPolygon(OrientedLonLatArea poly)
   {
      // The polygon is stored by reference, unlike the viewport space, which is cloned.
      _worldPolygon = poly;
   }

    /**
    * set the view port space used by this area of interest
    * @param viewport  the space used by this area of interest
    */
   public void setViewPortSpace(Space viewport)
   {
      // Cloned so that later changes to the caller's Space do not reach this object. The getter
      // still returns the internal instance.
      _viewPortSpace = (Space)viewport.clone();
   }


   /**
    * @return the XML Element name for the AreaOfInterest element children
    */
   final public String getXMLElementName() {
		return AOI_ELEMENT;
   }


   /**
     * Sets all attributes, Space, child elements (Shape2D objects only)
     */
   public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception
   {
      super.resolveXMLObjectRefs(element, bucket);


      Space aoiSpace;
      OrientedLonLatArea worldPolygon;

      // Get resize mode, one of the required XML attributes
      int resizeMode = Integer.parseInt(JadeXMLUtils.getReqdAttribute(
          element, RESIZE_MODE_ATTRIB).getValue());
      setResizeMode(resizeMode);


      // get the Space out of the xml file - doesn't work for oriented areas - may have rotation....
      Element oldWayOfSavingAOIsElement = element.getChild(AOI_SPACE_ELEMENT);
      // A legacy AOISpace child takes precedence over WorldPolygon. toXML always writes
      // WorldPolygon, so a read-write round trip moves the data to the newer form.
      if (oldWayOfSavingAOIsElement != null)
          {
              aoiSpace = (Space)ReferencedObjectUtils.resolveReferencedObject(oldWayOfSavingAOIsElement, "Space", bucket);
              
              //if the space has a rotation we won't convert APPROPRIATELY, but it's the best we can do...
              OrientedLonLatArea convertedSpace = VscUtil.createOrientedAreaFromSpace(aoiSpace);
              setWorldPolygon(convertedSpace);
          }
      else
          {
              Element worldPolygonElmt = JadeXMLUtils.getReqdChildElement(element,WORLD_POLYGON_ELEMENT);
              worldPolygon =
                  (OrientedLonLatArea)ReferencedObjectUtils
                  .resolveReferencedObject(worldPolygonElmt, "OrientedArea", bucket);
              
              setWorldPolygon(worldPolygon);         
          }

      // Get child ViewPortSpace referenced object
      Element vpSpaceElmt =
         JadeXMLUtils.getReqdChildElement(element, VIEWPORT_SPACE_ELEMENT);
      Space vpSpace =
         (Space)ReferencedObjectUtils
         .resolveReferencedObject(vpSpaceElmt, "Space", bucket);
      setViewPortSpace(vpSpace);
   }


   /**
    * Required method to store data object persistentally in XML
    * (according to current specification).
    * @param bucket For storing extra information when being inserted into XML file (not used).
    * @return The root Element of the newly generated XML.
    */
   public Element toXML(Map bucket)
   {
      // Set child element with required method
      Element element = super.toXML(bucket);

      if (null == element) return null;

      // Set resize mode
      element.setAttribute(RESIZE_MODE_ATTRIB, Integer.toString(getResizeMode()));

      Element worldPolyElmt = new Element(WORLD_POLYGON_ELEMENT);
      // Wrapped in JadeOrientedLonLatArea to produce its XML.
      JadeOrientedLonLatArea jadeArea = new JadeOrientedLonLatArea (getWorldPolygon());
      worldPolyElmt.addContent(jadeArea.toXML(bucket));
      element.addContent(worldPolyElmt);


      // Create a child element for the viewport space and
      // add the generated JADE element as the child
      Element vpSpaceElmt = new Element(VIEWPORT_SPACE_ELEMENT);
      vpSpaceElmt.addContent(getViewPortSpace().toXML(bucket));
      element.addContent(vpSpaceElmt);

      return element;
   }

   /**
    * Override Object clone() method
    * @return Copy of this object
    */
   public Object clone()
   {
      // Starts from the defaults, then overwrites every field. setViewPortSpace clones the already
      // cloned Space again.
      AreaOfInterest cloneAOI = new AreaOfInterest();
      cloneAOI.setWorldPolygon( (OrientedLonLatArea) getWorldPolygon().clone());
      // A null name throws NullPointerException here.
      cloneAOI.setName(new String( getName() ));
      cloneAOI.setResizeMode( getResizeMode());
      cloneAOI.setViewPortSpace( (Space)getViewPortSpace().clone());
      return cloneAOI;
   }

   /**
    * @return  true the input object has the same values as this one
    */
   public boolean equals(Object o)
   {
      // check for (quick) identity
      if (o == this) return true;

      // check type
      if (!(o instanceof AreaOfInterest))  return false;

      // cast
      AreaOfInterest other = (AreaOfInterest) o;

      // compare the values
      if (_resizeMode != other._resizeMode)   return false;

      if( ! _worldPolygon.equals(other._worldPolygon) )  return  false;

      if( ! _viewPortSpace.equals(other._viewPortSpace) )  return  false;

      // A null _name throws NullPointerException.
      if( ! _name.equals(other._name) )  return  false;

      return true;
   }

   /**
    * @return hash code consistent with equals
    */
   public int hashCode()
   {
      return 31 * _resizeMode + (_name == null ? 0 : _name.hashCode());
   }
}
