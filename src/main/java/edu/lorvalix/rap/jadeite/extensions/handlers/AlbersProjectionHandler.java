/*
 * Reads four required numeric attributes, builds an AlbersProjection from them, and installs it as
 * both the default and the current transform of the container view's ViewSpaceCoordinator,
 * together with a fixed square VIEW space. getStateXmlAttributes goes the other way: for a
 * projection of this type it writes the same four values back out as XML attribute text.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.AlbersProjection;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class AlbersProjectionHandler extends ViewHandler implements JadeiteHandler
{
   private static final String HELP_TEXT =
             " Albers:\n"
           + "   originLat = origin's latitude\n"
           + "   originLon = origin's longitude\n"
           + "   lat1 = standard latitude 1\n"
           + "   lat2 = standard latitude 2\n";

   private static final Logger _log = Logger.getLogger(AlbersProjectionHandler.class.getName());

   public static final String ORIGIN_LON_ATTR = "originLon";
   public static final String ORIGIN_LAT_ATTR = "originLat";
   public static final String LAT1_ATTR = "lat1";
   public static final String LAT2_ATTR = "lat2";

   /**
    * Returns a new empty list on each call, so this handler names no elements of its own.
    */
   public List<String> getHandledElementNames()
   {
      return new ArrayList<String>();
   }

   public String getHelpText()
   {
      return HELP_TEXT;
   }

   public String getXMLElementName()
   {
      return "Handler";
   }

   public void handleElement(Element element, JAM jam, JadeiteConfig config) throws HandlerException
   {
      // Each lookup yields null when the attribute is absent; all four are checked together below,
      // so one message covers any missing one.
      Attribute origin_lon_attr = element.getAttribute(ORIGIN_LON_ATTR);
      Attribute origin_lat_attr = element.getAttribute(ORIGIN_LAT_ATTR);
      Attribute lat1_attr = element.getAttribute(LAT1_ATTR);
      Attribute lat2_attr = element.getAttribute(LAT2_ATTR);

      if (origin_lon_attr == null || origin_lat_attr == null || lat1_attr == null ||
          lat2_attr == null)
      {
         throw new HandlerException(
                 "AlbersProjectionHandler requires originLon, originLat, lat1 and lat2 " +
                 "attributes. ");
      }

      // Any non-numeric value among the four makes getDoubleValue throw DataConversionException.
      // The catch turns it into a HandlerException, and because all four reads come before the
      // view coordinator is changed, a bad value leaves the view untouched.
      try
      {
         // Create an AlbersProjection
         AlbersProjection xform = new AlbersProjection();

         // Set the projection's id
         xform.setId(TwoPassXMLUtils.generateUniqueId("AlbersProjection ",
                                                            "", jam.getBucket()));

         // Set the standard latitudes
         xform.setLat1(lat1_attr.getDoubleValue());
         xform.setLat2(lat2_attr.getDoubleValue());

         // Set the reference point
         Point2D.Double origin = new Point2D.Double(origin_lon_attr.getDoubleValue(),
                                             origin_lat_attr.getDoubleValue());
         // The origin is stored as x = longitude, y = latitude, and getStateXmlAttributes relies
         // on this order when it reads latitude from Y.
         xform.setOrigin(origin);

         // The span records that this transform maps WORLD coordinates into VIEW coordinates.
         XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW);
         xform.setSpan(span);

         ViewSpaceCoordinator vsc = config.getDLContainerView().getViewSpaceCoordinator();
         // The VIEW space is replaced on every call with the same square: origin (-229, -229) and
         // extent 460 on both axes, whatever the attributes say.
         Space newViewSpace = new Space(SpaceType.VIEW);
         newViewSpace.setOrigin(new Point2D.Double(-229, -229));
         newViewSpace.setXExtent(460);
         newViewSpace.setYExtent(460);
         vsc.setSpace(newViewSpace, SpaceType.VIEW);

         // Set the created AlbersProjection as the new default xform
         vsc.setDefaultXform(xform);
         // Set the new default xform as the current xform
         vsc.setXform(xform);

         // Layout and repaint are requested only after the coordinator holds both the new space
         // and the new transform.
         config.getDLContainerView().revalidate();
         config.getDLContainerView().repaint();
      } catch (DataConversionException e)
      {
         throw new HandlerException(
            "AlbersProjectionHandler couldn't parse a double from one of originLon, "
          + "originLat, lat1 or lat2 attributes. ");
      }
   }

   protected String getStateXmlAttributes(Xform xform)
   {
      // Any other transform type returns null, so callers get no attributes rather than a cast
      // failure.
      if (!(xform instanceof AlbersProjection))
      {
         return null;
      }

      AlbersProjection proj = (AlbersProjection)xform;
      StringBuilder builder = new StringBuilder();

      // Values become text with Java's default double formatting, so a stored 40 comes out as
      // "40.0".
      String lat = proj.getOrigin().getY() + "";
      String lon = proj.getOrigin().getX() + "";

      String lat1 = proj.getLat1() + "";
      String lat2 = proj.getLat2() + "";

      // Each attribute is followed by a space. For example, origin (-105, 40), lat1 30 and lat2 60
      // give originLat="40.0" originLon="-105.0" lat1="30.0" lat2="60.0" with a trailing space.
      builder.append(ORIGIN_LAT_ATTR + "=\"" + lat + "\" ");
      builder.append(ORIGIN_LON_ATTR + "=\"" + lon + "\" ");
      builder.append(LAT1_ATTR + "=\"" + lat1 + "\" ");
      builder.append(LAT2_ATTR + "=\"" + lat2 + "\" ");

      return builder.toString();
   }
}
