package edu.lorvalix.rap.jade.extensions.opengis.wfs.view;

import edu.lorvalix.rap.geometry.Shape;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.Feature;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.FeaturesVO;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.Geometry;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.Polygon;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.WfsDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Renders a WfsDataLayer by drawing each Polygon geometry of each Feature as a screen-space
 * outline with the Feature's label at its centroid. It also collects the tool tips for those
 * shapes.
 */
public class WfsDataLayerRenderer
  extends DataLayerRenderer
{

  /* ***********************************************************************
   * CLASS ATTRIBUTES
   *********************************************************************** */
  private static final Logger _log = Logger.getLogger(WfsDataLayerRenderer.class.getName() );


  /* ***********************************************************************
   * INSTANCE ATTRIBUTES
   *********************************************************************** */
  private List _toolTipInfos = new ArrayList();

  /**
   * Null means value coloring is off, so every polygon is drawn red.
   */
  private String _valuePropertyName = null;


  /* ***********************************************************************
   * INSTANCE METHODS
   *********************************************************************** */
  public Object copy(CopySettings settings)
    throws Exception
  {
    return (WfsDataLayerRenderer) super.copy(settings);
  }


  /**
   * @see DataLayerRenderer#render(DataLayerView, DataLayer, Graphics)
   */
  public void render(DataLayerView dlView, DataLayer layerToRender,
                     Graphics graphics)
    throws RendererException
  {
    // Check that the DataLayer is what we expect
    if ( ! (layerToRender instanceof WfsDataLayer) )
    {
      // This throws before the tool tip list is cleared, so tool tips from the previous render
      // stay.
      throw new RendererException(
        "Cannot render a " + layerToRender.getClass().getName() +
        " when expecting a WfsDataLayer in WfsDataLayerRenderer.render(). "
      );
    }
    WfsDataLayer layer  = (WfsDataLayer) layerToRender;

    // The list is cleared before the early returns below, so a render with no value object or no
    // transform leaves no stale tool tips.
    _toolTipInfos.clear();

    // Get the information needed to create the ToolTipInfo's that will be
    // associated with the Features rendered here.
    ToolTipRenderer toolTipRenderer = getToolTipRenderer();

    // --- Get the value object
    if ( layerToRender.getValueObject() == null )
    {
      // With no value object nothing is drawn and the tool tip list stays empty.
      return;
    }
    FeaturesVO vo = (FeaturesVO) layerToRender.getValueObject();

    // ---- Set up transform from world to screen space
    ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
    Xform xformToUse = XformFactory.getInstance().createXform(
      vsc, (new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN)));
    // Without a world-to-screen transform nothing can be placed, so nothing is drawn.
    if (xformToUse == null)  return;

    // ---- Get the viewport area in world space; it is not used further.
    Area viewportArea = new Area(Shape.geoArea2AwtShape
                                 (vsc.getViewportAreaInWorldCoords(4)));
    if ( !(graphics instanceof Graphics2D) )
    {
      throw new RendererException(
        WfsDataLayerRenderer.class.getName() +
        " expecting a Graphics2D object to be able to render!");
    }
    Graphics2D g2d = (Graphics2D) graphics;

    // Every value is cast to Feature, so any other type fails with ClassCastException.
    for (Iterator it = ((Collection) vo.getValues()).iterator(); it.hasNext(); )
    {
      Feature feature = (Feature) it.next();
      List<Geometry> geometries = feature.getGeometries();
      for ( Geometry geometry : geometries )
      {
        // The drawn shape and the screen centroid of the Geometry
        java.awt.Shape featureShape          = null; // the drawn shape
        Point2D.Double featureCentroid       = null;

        // TODO: As the needs of this Renderer grow, we can use subclasses
        // for different Geometry types. Possible subclasses:
        //   WfsDataLayerPolygonRenderer
        //   WfsDataLayerPointRenderer
        //   WfsDataLayerCurveRenderer
        if ( geometry instanceof Polygon )
        {
          // Longitude becomes the x input and latitude the y input of the transform, both for the
          // centroid and for each vertex.
          OrientedLonLatArea polyArea =
            new OrientedLonLatArea(((Polygon)geometry).getLonLatArea());
          GeoLocation centroid = polyArea.getCentroid();
          featureCentroid = xformToUse.xform(
            new Point2D.Double(centroid.getLongitude(), centroid.getLatitude()),
            new Point2D.Double() );

          List<GeoLocation> geoPoints = polyArea.getPoints();
          Point2D.Double screenPoint = null;
          int i = 0;
          // There is one array slot per vertex, filled in list order by the loop below.
          int[] screenShapeXs = new int[geoPoints.size()];
          int[] screenShapeYs = new int[geoPoints.size()];
          for ( GeoLocation point : geoPoints )
          {
            screenPoint = xformToUse.xform(
              new Point2D.Double(point.getLongitude(), point.getLatitude()),
              new Point2D.Double() );
            // The casts truncate toward zero, e.g. 12.7 becomes 12 and -0.6 becomes 0.
            screenShapeXs[i] = (int) screenPoint.getX();
            screenShapeYs[i] = (int) screenPoint.getY();
            ++i;
          }
          // java.awt.Polygon closes the outline itself, so the last vertex needs no repeat of the
          // first.
          featureShape = new java.awt.Polygon(screenShapeXs,
                                                     screenShapeYs,
                                                     geoPoints.size());

          // Set the color to draw for this feature
          g2d.setPaint(Color.RED);

          // If a value-property name is set, check that the Feature contains
          // the property. If so lookup a color to render
          if (_valuePropertyName != null)
          {
            // Property values are cast to jdom Element. A missing property leaves the polygon red.
            Element valueElement =
              feature.getProperties().get(_valuePropertyName);
            if (valueElement != null)
            {
              try
              {
                // The element text must parse as a double, e.g. "12.5" gives 12.5. Non-numeric
                // text prints a stack trace and the polygon stays red.
                double value = Double.parseDouble(valueElement.getValue());
                ColorScale colorScale = dlView.getCurrentColorScale();
                if (colorScale == null)
                {
                  // The catch below handles only NumberFormatException, so this ends the whole
                  // render. Features drawn before it stay drawn and their tool tips stay in the
                  // list.
                  throw new RendererException(
                    "Cannot color feature in " +
                    layerToRender.getDisplayName() +
                    " because a color scale has not been set on the View.");
                }
                g2d.setPaint(colorScale.getPaintForValue(value));
              }
              catch (NumberFormatException e)
              {
                e.printStackTrace();
              }
            }
          }

          // Set the line width when drawing the shape.
          g2d.setStroke(new BasicStroke(1));

          // Draw shape
          g2d.draw(featureShape);

          // The label's baseline starts at the screen centroid.
          g2d.drawString(feature.getLabel(),
                         (int) featureCentroid.getX(),
                         (int) featureCentroid.getY());

          // Create ToolTipInfo with polygon shape and the name of the Feature
          ToolTipInfo shapeToolTip = new ToolTipInfo(
            dlView, 
            featureShape, 
            new Point((int)featureCentroid.getX(), (int)featureCentroid.getY()), 
            feature, 
            toolTipRenderer);
          // Each polygon gets two tool tips, one for its outline and one for its centroid point.
          shapeToolTip.setTreatAsOutline(true);

          // Create ToolTipInfo with a Point representing the centroid of the
          // feature and the name of the Feature
          ToolTipInfo pointToolTip = new ToolTipInfo(
            dlView, 
            new Point((int)featureCentroid.getX(), (int)featureCentroid.getY()),
            feature, toolTipRenderer);
          
          // The list grows by two entries for each rendered polygon geometry.
          _toolTipInfos.add(shapeToolTip);
          _toolTipInfos.add(pointToolTip);
        }
        else
        {
          // Any non-Polygon geometry ends the render. Features drawn before it stay drawn and
          // their tool tips stay in the list.
          throw new RendererException(
            WfsDataLayerRenderer.class.getName() +
            " can only render Features with Geometric types of Polygon. " +
            "Add behavior to support others."
          );
        }
      }
    }
  }

  /**
   * Set the name of the property in a feature that contains a value to use for
   * coloring the features.  This is usually a property representing some
   * interesting value, such as the magnitude of a wind direction. If this is
   * set, the features are colored based on this value. If this is not set, the
   * features all get colored with the default color.
   *
   * @param valuePropertyName The name of an element from the Features that can
   * be interpreted as a single scalar value so that we can color
   * the feature using the current color scale.
   */
  public void setValuePropertyName(String valuePropertyName)
  {
    // Passing null turns value coloring off again.
    _valuePropertyName = valuePropertyName;
  }

  /**
   *@return Collection of ToolTipInfo objects, or an empty list if none to
   *        display
   */
  public java.util.Collection getToolTipInfos()
  {
    // This returns the live list, which every render clears and refills. Callers holding it see
    // those changes.
    return _toolTipInfos;
  }

}
