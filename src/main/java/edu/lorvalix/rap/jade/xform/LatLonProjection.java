/*
 * Identity projection that returns the source point unchanged in both directions and has no fields
 * of its own. isInverse, equals and hashCode depend only on the base _isInverted flag, and XML
 * reading and writing add nothing to the base class.
 */
package edu.lorvalix.rap.jade.xform;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Element;

/**
 * Identity projection: projecting and unprojecting return the
 * source point unchanged.
 */
public class LatLonProjection extends Projection
{

   //           Constructors
   public LatLonProjection()
   {   }
   public LatLonProjection( LatLonProjection copy )
   {  super(copy);
   }

   //            Public Methods
   public boolean isInverse( Xform o )
   {
       // An identity is its own inverse, so only the direction flag has to differ.
       if (! (o instanceof LatLonProjection))
       {
           return false;
       }
       LatLonProjection other = (LatLonProjection)o;
       if (this._isInverted == other._isInverted)
       {
           return false;
       }
       return true;
   }
   public boolean isLinear()
   {
       // The identity is trivially linear.
       return true;
   }

   //          Xform Interface Methods
   protected Point2D.Double _project( Point2D.Double srcPt, Point2D.Double dstPt )
   {
      // Returns srcPt itself, so the caller's dstPt is left unchanged and the result shares its
      // object with the input.
      dstPt = srcPt;
      return dstPt;
   }
   protected Point2D.Double _unproject( Point2D.Double srcPt, Point2D.Double dstPt )
   {
      // Same aliasing as _project: the returned point is the source object.
      dstPt = srcPt;
      return dstPt;
   }

   //           Object Interface Methods
   public boolean equals(Object o)
   {  if (o == this)
      {
         return true;
      }
      // With no fields of its own, only the direction tells two identity projections apart.
      if (!(o instanceof LatLonProjection))
      {
         return false;
      }
      return _isInverted == ((LatLonProjection)o)._isInverted;
   }
   public int hashCode()
   {
      // Hashes only the flag, matching equals.
      int result = 17;
      result = 37*result + (_isInverted ? 1 : 0);
      return result;
   }
   public Object clone()
   {
	   return new LatLonProjection( this );
   }

   //            Miscellaneous Methods
   public String toString()
   {
	   return new String(
		   "LatLonProjection::: " + 
		   super.toString() + " Inverted: " + this._isInverted
	   );
   }

   //             XML Sourceable Methods
   public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
   {
      super.resolveXMLObjectRefs( element, bucket );
   }

   public Element toXML(Map bucket)
   {
      // Adds no attributes; the base element, or null, is returned as it is.
      Element element = super.toXML(bucket);
      if ( null == element )
      {
         return null;
      }

      return element;
   }

   public static void main( String[] args )
   {
       // The printed result equals the input, since both calls return the source point.
       LatLonProjection proj = new LatLonProjection();
       proj.setOrigin( new Point2D.Double( 152.862, -27.6692 ) );
       proj.setSpan( new XformSpaceSpan( SpaceType.VIEW, SpaceType.WORLD ) );
       Point2D.Double lonlat = new Point2D.Double();
       Point2D.Double xy = new Point2D.Double();
       lonlat.x = 153.0D;
       lonlat.y = -26.0D;
       xy = proj._project( lonlat, xy );
       System.err.println("    project: lonlat = "  + lonlat);
       System.err.println("             xy = "  + xy);
       lonlat = proj._unproject( xy, lonlat );
       System.err.println("    unproject: xy = "  + xy);
       System.err.println("               lonlat = "  + lonlat);
   }

}
// LatLonProjection
