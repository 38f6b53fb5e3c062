/*
 * Draws every product in a symprod value object onto a view and rebuilds the tooltip list that
 * getToolTipInfos exposes. render clears that list and syncs the value object with the view's
 * world space. It then maps each product's bounding-box corner from world to screen and hands the
 * product to one shared SymprodProductRenderer. While walking each product's objects, it collects
 * tooltip entries for the usually hidden popover text objects, placing text-object entries after
 * all others. getCSGroup builds the layer's config group on its first call; that group holds a
 * text rendering threshold setting.
 */
package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.extensions.spdb.model.symprod.SymprodSpdbVO;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.SimpleToolTipRenderer;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.spdbFormats.symprod.Box;
import edu.lorvalix.rap.spdbFormats.symprod.Product;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.spdbFormats.symprod.TextObject;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;
import edu.lorvalix.rap.util.viewConfig.TextConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 *  SymprodDataLayerRenderer is a class that
 *  knows how to render symprod products using a collection
 *  of nested renderers that know how to render symprod objects.
 *  Conceptually, a DLR is not widget-dependant, so be careful about
 *  how you render things.
 */
public class SymprodDataLayerRenderer extends DataLayerRenderer
{
  /** Our logger */
  private Logger _log =
    Logger.getLogger(SymprodDataLayerRenderer.class.getName());

  /** Handles all rendering of symprod products */
  private SymprodProductRenderer _prodRenderer = new SymprodProductRenderer();

  /** The tooltips for each symprod object we render */
  private List<ToolTipInfo> _toolTipInfos = new ArrayList<ToolTipInfo>();

  /**
   * Name given to the config group that getCSGroup builds on first use.
   */
  private static final String SYMPROD_CSG_ID = "csg_symprod";

  /** The config setting that holds the text rendering threshold*/
  public static final String TEXT_RENDERING_THRESHOLD_CS_ID =
    "cs_textRenderingThreshold";

  /**
   *  Constructor, sets the toolTipRenderer
   */
  public SymprodDataLayerRenderer()
  {
    setToolTipRenderer(new SimpleToolTipRenderer());
  }  // SymprodDataLayerRenderer

  /** @return collection of ToolTipInfo's */
  public Collection getToolTipInfos()
  {
    // Returns the live field, not a copy, so its contents are replaced by the next render call.
    return _toolTipInfos;
  }  // getToolTipInfos

  /**
   *  Render the data
   */
  public void render(DataLayerView v, DataLayer dl, Graphics g)
    throws RendererException
  {
    ValueObject valueObj = dl.getValueObject();

    // Cleared before the null check, so a layer whose value object is gone shows no leftover
    // tooltips.
    _toolTipInfos.clear();

    if (valueObj == null)
    {
      return; // nothing to render
    }

    // Any other value type is reported as an unchecked exception rather than as a
    // RendererException.
    if (! (valueObj instanceof SymprodSpdbVO))
    {
      throw new IllegalArgumentException("Invalid object type, "
        + "cannot render in SymprodDataLayerRenderer.render().  "
        + "valueObj= " + valueObj.getClass().getName()
        + " instead of SymprodSpdbVO");
    }

    SymprodSpdbVO symprodVO = (SymprodSpdbVO) valueObj;
    ViewSpaceCoordinator vsc = v.getViewSpaceCoordinator();
    XformFactory xfFactory = XformFactory.getInstance();
    Xform world2Screen = xfFactory.createXform(vsc,
        new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

    // Called before getValues, so the products are read only after the value object is synced with
    // the current world space.
    symprodVO.syncWithWorldSpace(vsc.getSpace(SpaceType.WORLD));
    // Bounds start at (0, 0) and span the view's full width and height.
    Rectangle screenBounds = new Rectangle(v.getWidth(), v.getHeight());
    @SuppressWarnings("unchecked")
    List<Product> products = (List<Product>) symprodVO.getValues();
    // The loop runs over this copy rather than over the list the value object returned.
    List<Product> filteredProducts = new ArrayList<Product>(products);

    /*
     *  Loop through each product and render each object in the products.
     */
    Point2D.Double point = new Point2D.Double();

    // Text tooltips are held here and appended after the loop, so they follow every non-text
    // tooltip from all products.
    List<ToolTipInfo> textToolTips = new ArrayList<ToolTipInfo>();
    for (Product curProduct : filteredProducts)
    {
      Box productBounds = curProduct.getBoundingBox();

      // Maps the bounding box's minimum-longitude, minimum-latitude corner to screen space. One
      // Point2D is passed as the destination and reused for every product, and the result becomes
      // the screenPoint given to the product renderer.
      point = world2Screen.xform(new Point2D.Double(
          productBounds.getMinLon(), productBounds.getMinLat()), point);


      for (Object object : curProduct.getObjects())
      {
        SymprodObject symprodObject = (SymprodObject) object;

        // All three flags must hold; for example, a usually hidden object that is not popover text
        // gets no tooltip here.
        if (
               symprodObject.isIgnoringThresholds()
            && symprodObject.isPopoverText()
            && symprodObject.isUsuallyHidden()
           )
        {
          // The tooltip is anchored at the object's centroid, rounded to the nearest pixel; for
          // example, (120.5, 40.4) becomes (121, 40).
          Point2D.Double tooltipPoint = world2Screen.xform(new Point2D.Double(
            symprodObject.getCentroid().getLongitude(),
            symprodObject.getCentroid().getLatitude()),
            new Point2D.Double());

          // The renderer is looked up by object type, so the tooltip is drawn by the renderer
          // registered for that kind of object.
          ToolTipRenderer toolTipRenderer =
            _prodRenderer.getSymprodRenderer(symprodObject.getObjectType());

          ToolTipInfo info = new ToolTipInfo(v, new Point(
              (int) Math.round(tooltipPoint.getX()),
              (int) Math.round(tooltipPoint.getY())),
            symprodObject, toolTipRenderer);

          // Text tooltips are added last
          if (symprodObject instanceof TextObject)
          {
            textToolTips.add(info);
          }
          else
          {
            _toolTipInfos.add(info);
          }
        }
      }
      // Each product is drawn after its tooltips are collected, and always with selected set to
      // true.
      _prodRenderer.render(v, curProduct, true, point, screenBounds, g);
    }

    _toolTipInfos.addAll(textToolTips);
  }  // render

  /**
   * Returns the ConfigSettingGroup, creating it with the text rendering
   * threshold setting if it has not been set yet.
   */
  public CSGroup getCSGroup()
  {
    // The group is built only while none is stored, so later calls return the same group.
    if (null == super.getCSGroup())
    {
      try
      {
        CSGroup ourGroup = new SimpleCSGroup();
        ourGroup.setName(SYMPROD_CSG_ID);

        // Defaults to "0.0" and accepts only doubles.
        ConfigSetting textRenderingThresholdCS = new TextConfigSetting(
          "0.0", new TextConfigRestriction(
            TextConfigRestriction.ONLY_DOUBLES, true));
        textRenderingThresholdCS.setId(TEXT_RENDERING_THRESHOLD_CS_ID);
        ourGroup.addConfigSetting(textRenderingThresholdCS);

        // State is cached after the setting is added and before the group is installed.
        ourGroup.cacheState();
        setCSGroup(ourGroup);
      }
      catch (ConfigException ce)
      {
        // On failure no group is set, so this call may return null and the next call tries again.
        LoggerUtils.logStackTrace(_log, ce);
      }
    }
    return super.getCSGroup();
  }
}
