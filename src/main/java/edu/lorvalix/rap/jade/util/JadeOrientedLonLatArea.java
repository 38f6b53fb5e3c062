/*
 * Adapts an oriented longitude/latitude area (four corners, a perimeter and a name) to the Jade
 * XML layer. toXML writes the corners as eight numeric attributes plus the name and a bracketed
 * perimeter string. resolveXMLObjectRefs runs after initFromXML has handled id registration and
 * child objects. It rebuilds the area from that format, or from an origin and extents when a
 * spaceType attribute is present. Both branches set the perimeter before the corners. A main
 * method runs the perimeter-string parsing on a fixed list of points.
 */
package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

public class JadeOrientedLonLatArea
  extends OrientedLonLatArea
  implements JadeXMLizable
{
  private String _id = "";
  
  private String _jamId = null;
  
  private boolean _createOnLoad = true;
  
  public static final String ORIENTED_AREA_ELEMENT = "OrientedArea";
  
  /**
   * Corner attribute pairs come in the order lower-left, upper-left, upper-right, lower-right,
   * matching the argument order of setCorners and the getWorldLL/UL/UR/LR getters read in toXML.
   */
  public static final String LLX_ATTR = "llX";
  public static final String LLY_ATTR = "llY";

  public static final String ULX_ATTR = "ulX";
  public static final String ULY_ATTR = "ulY";

  public static final String URX_ATTR = "urX";
  public static final String URY_ATTR = "urY";

  public static final String LRX_ATTR = "lrX";
  public static final String LRY_ATTR = "lrY";

  public static final String NAME_ATTR = "name";
  public static final String PERIMETER_ATTR = "perimeter";

  public JadeOrientedLonLatArea()
  {
    super();
  }

  public JadeOrientedLonLatArea(OrientedLonLatArea area)
  {
    super(area);
  }
  
  public JadeOrientedLonLatArea(final Point2D.Double[] corners, final Point2D.Double [] perimeterPoints)
  {
    super(corners, perimeterPoints);
  }

  // --------------------------------------------------------------------------
  // JadeXMLizable support.
  // --------------------------------------------------------------------------

  public final String getXMLElementName()
  {
    return ORIENTED_AREA_ELEMENT;
  }

  public void initFromXML(Element element, Map bucket) throws Exception
  {
    try {
      JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    }
    catch (InvalidXMLException ixe) {
      // No problem if the LonLatArea is missing an ID.
    }
    JadeXMLUtils.initChildObjects(element, bucket);
  }

  public void resolveXMLObjectRefs(Element element, Map bucket)
    throws Exception
  {
    resolveXMLObjectRefs(element, bucket, true);
  }

  public void resolveXMLObjectRefs(Element element, Map bucket,
      boolean resolveChildren)
      throws Exception
  {
    // The mere presence of spaceType selects the origin/extent format; its value is never read.
    if (element.getAttributeValue("spaceType") != null)
    {
      // Geometry given as an origin and extents; build an axis-aligned area.

      double originX = Double.parseDouble(element.getAttributeValue("originX"));
      double originY = Double.parseDouble(element.getAttributeValue("originY"));
      double extentX = Double.parseDouble(element.getAttributeValue("xExtent"));
      double extentY = Double.parseDouble(element.getAttributeValue("yExtent"));
      this.setName(element.getAttributeValue(NAME_ATTR));
      // Corners go lower-left, upper-left, upper-right, lower-right: origin (10, 20) with extents
      // 5 and 3 gives (10, 20), (10, 23), (15, 23), (15, 20).
      Point2D.Double [] corners =
      {
        new Point2D.Double(originX, originY),
        new Point2D.Double(originX, originY + extentY),
        new Point2D.Double(originX + extentX, originY + extentY),
        new Point2D.Double(originX + extentX, originY),
      };

      // The same four corners also serve as the perimeter, so this format cannot carry a perimeter
      // with more points.
      this.setPerimeter(corners);
      this.setCorners(corners[0], corners[1], corners[2], corners[3]);
    }
    else
    {
      // Every attribute here is required: Double.parseDouble throws NullPointerException for a
      // missing one and NumberFormatException for non-numeric text. All parsing, including the
      // perimeter, finishes before setPerimeter, so a failure leaves the area unchanged.
      double llX = Double.parseDouble(element.getAttributeValue(LLX_ATTR));
      double llY = Double.parseDouble(element.getAttributeValue(LLY_ATTR));
      double ulX = Double.parseDouble(element.getAttributeValue(ULX_ATTR));
      double ulY = Double.parseDouble(element.getAttributeValue(ULY_ATTR));
      double urX = Double.parseDouble(element.getAttributeValue(URX_ATTR));
      double urY = Double.parseDouble(element.getAttributeValue(URY_ATTR));
      double lrX = Double.parseDouble(element.getAttributeValue(LRX_ATTR));
      double lrY = Double.parseDouble(element.getAttributeValue(LRY_ATTR));
      String name = element.getAttributeValue(NAME_ATTR);
      // A missing perimeter attribute makes the StringTokenizer constructor below throw
      // NullPointerException.
      String perimeterString = element.getAttributeValue(PERIMETER_ATTR);
  
      ArrayList<Point2D.Double> perimeter = new ArrayList<Point2D.Double>();
      // Splitting on brackets turns "[[1.0, 2.0], [3.0, 4.0]]" into "1.0, 2.0", ", " and "3.0,
      // 4.0". The separator trims to "," and is skipped, and each remaining token is split on
      // commas into longitude, then latitude. A token with fewer than two parts throws
      // NoSuchElementException, and parts beyond the second are ignored.
      StringTokenizer perimeterParser = new StringTokenizer(perimeterString, 
          "[]");
      String point;
      while (perimeterParser.hasMoreElements())
      {
        point = ((String)perimeterParser.nextElement()).trim();
        if (point.equals(","))
        {
          continue;
        }
        StringTokenizer pointParser = new StringTokenizer(point, ",");
        String lonString = ((String)pointParser.nextElement()).trim();
        String latString = ((String)pointParser.nextElement()).trim();
  
        Point2D.Double newPoint = new Point2D.Double(Double
            .parseDouble(lonString), Double.parseDouble(latString));
        perimeter.add(newPoint);
      }
      Point2D.Double[] perimeterArray = perimeter
          .toArray(new Point2D.Double[perimeter.size()]);
      this.setPerimeter(perimeterArray);
      // Arguments follow the lower-left, upper-left, upper-right, lower-right order of the
      // attributes parsed above.
      this.setCorners(new Point2D.Double(llX, llY), new Point2D.Double(ulX,
          ulY), new Point2D.Double(urX, urY), new Point2D.Double(lrX, lrY));
      this.setName(name);
    }
  }

  public Element toXML(Map bucket)
  {
    Element element = JadeXMLUtils.toXML(this, this.getXMLElementName(), this
        .getClass().getName(), this.getId(), this.getJAMId());

    element.setAttribute(LLX_ATTR, Double.toString(this.getWorldLL().getX()));
    element.setAttribute(LLY_ATTR, Double.toString(this.getWorldLL().getY()));
    element.setAttribute(ULX_ATTR, Double.toString(this.getWorldUL().getX()));
    element.setAttribute(ULY_ATTR, Double.toString(this.getWorldUL().getY()));
    element.setAttribute(URX_ATTR, Double.toString(this.getWorldUR().getX()));
    element.setAttribute(URY_ATTR, Double.toString(this.getWorldUR().getY()));
    element.setAttribute(LRX_ATTR, Double.toString(this.getWorldLR().getX()));
    element.setAttribute(LRY_ATTR, Double.toString(this.getWorldLR().getY()));
    element.setAttribute(NAME_ATTR, this.getName());
    // The perimeter is written as Arrays.deepToString of getPoints, so it reads back only if each
    // point's string form is a bracketed "lon, lat" pair like the example in resolveXMLObjectRefs.
    element.setAttribute(PERIMETER_ATTR, Arrays.deepToString(this.getPoints()
        .toArray()));

    return element;
  }

  public String getJAMId()
  {
    return this._jamId;
  }

  public void setJAMId(String jamId)
  {
    this._jamId = jamId;
  }

  public boolean canCreateOnLoad()
  {
    return this._createOnLoad;
  }

  public void setCreateOnLoad(boolean createOnLoad)
  {
    this._createOnLoad = createOnLoad;
  }

  public String getId()
  {
    return this._id;
  }

  public void setId(String id)
  {
    // A null id is stored as an empty string, so getId never returns null once setId has been
    // called.
    if (null == id)
    {
      _id = "";
    }
    else
    {
      _id = id;
    }
  }

  /**
   * Builds a fixed point list, renders it with deepToString and runs it through the same parsing
   * loop as resolveXMLObjectRefs. It then sets the result and four fixed corners on a fresh area;
   * nothing is printed or compared, so a run only shows whether parsing throws.
   */
  public static void main(String[] args)
  {
    JadeOrientedLonLatArea area = new JadeOrientedLonLatArea();
    ArrayList<LonLatPoint> al = new ArrayList<LonLatPoint>();
    al.add(new LonLatPoint(12.0, 13.99));
    al.add(new LonLatPoint(13.0, 13.99));
    al.add(new LonLatPoint(14.0, 13.99));
    al.add(new LonLatPoint(15.0, 13.99));
    al.add(new LonLatPoint(16.0, 13.99));
    al.add(new LonLatPoint(17.0, 13.99));
    al.add(new LonLatPoint(17.0, 13.99));
    al.add(new LonLatPoint(18.0, 13.99));
    al.add(new LonLatPoint(19.0, 13.99));
    al.add(new LonLatPoint(10.0, 13.990193247850982));
    al.add(new LonLatPoint(12.0, 13.99));
    al.add(new LonLatPoint(12.0, 13.99));
    al.add(new LonLatPoint(12.0, 13.99));
    al.add(new LonLatPoint(12.0, 13.99));
    al.add(new LonLatPoint(12.0, 13.99));
    al.add(new LonLatPoint(12.0, 13.99));
    al.add(new LonLatPoint(12.0, 13.99));
    al.add(new LonLatPoint(12.0, 13.99));
    al.add(new LonLatPoint(1.999999999999E12, 1.0000000000000004E16));
    LonLatPoint [] llpa = al.toArray(new LonLatPoint[al.size()]);
    
    // The text of each point comes from LonLatPoint's toString, so the loop below succeeds only if
    // that form is a bracketed pair of comma-separated numbers.
    String perimeterString = Arrays.deepToString(llpa);
    ArrayList<Point2D.Double> perimeter = new ArrayList<Point2D.Double>();
    StringTokenizer perimeterParser = new StringTokenizer(perimeterString, 
        "[]");
    String point;
    while (perimeterParser.hasMoreElements())
    {
      point = ((String)perimeterParser.nextElement()).trim();
      if (point.equals(","))
      {
        continue;
      }
      StringTokenizer pointParser = new StringTokenizer(point, ",");
      String lonString = ((String)pointParser.nextElement()).trim();
      String latString = ((String)pointParser.nextElement()).trim();

      Point2D.Double newPoint = new Point2D.Double(Double
          .parseDouble(lonString), Double.parseDouble(latString));
      perimeter.add(newPoint);
    }
    Point2D.Double[] perimeterArray = perimeter
        .toArray(new Point2D.Double[perimeter.size()]);
    area.setPerimeter(perimeterArray);
    area.setCorners(new Point2D.Double(1, 2), new Point2D.Double(3, 4),
        new Point2D.Double(4, 5), new Point2D.Double(6, 7));
  }

}
