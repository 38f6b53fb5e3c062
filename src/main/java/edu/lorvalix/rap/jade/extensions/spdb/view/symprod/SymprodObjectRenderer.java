package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeAttribute;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.extensions.cidd.CIDDUtils;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRenderer;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * The abstract superclass of all classes that know how to render symprod
 * objects.
 *
 */
public abstract class SymprodObjectRenderer
extends JadeXMLizableImpl
implements ToolTipRenderer
{
  private static final Logger _log =
    Logger.getLogger(SymprodObjectRenderer.class.getName());

  /** The scale constant attribute id. */
  public static final String SCALE_CONSTANT_ATTR_ID =
    "symprod_scale_constant";

  /** The xml element name for marshalling */
  private static final String SYMPROD_OBJECT_RENDERER_ELEM_NAME =
    "SymprodObjectRenderer";

  /** The default scale constant value. */
  private static final float DEFAULT_SCALE_CONSTANT = 300;

  /**
   * Cached scale constant value; negative until loaded.
   */
  private float _scaleConstant = -1;

  /**
   * The render method that subclasses must implement, where the Graphics
   * context of the data layer is passed in, as well as the object to
   * render, and all information on how it should be rendered.
   *
   * @param dlView The DataLayerView which we are rendering to--useful
   *   for obtaining coordinate spaces and widget dimensions.
   * @param objectToRender The object we are to render.
   * @param selected Whether or not it is selected
   * @param screenPoint The screen location at which the symprod's
   *   origin (world location (0, 0)) should be rendered.
   * @param screenBounds The screen's bounds, so that any clipping, if
   *   required, may be accomplished.
   * @param g The graphics context to which we must render.
   */
  public abstract void render(DataLayerView dlView, Object objectToRender,
    boolean selected, Point2D.Double screenPoint, Rectangle screenBounds,
    Graphics g)
  throws RendererException;

  /**
   * Using the view, return the scale to be used when positioning
   * or sizing symprod icons.
   *
   * @param vsc The ViewSpaceCoordinator
   * @return The scale
   */
  protected float calculateIconScale(ViewSpaceCoordinator vsc)
  {
    // The scale constant is loaded from the view's JAM on first use and cached per renderer
    // instance. If loading throws, the value stays negative and the load is retried on the next
    // call.
    if (_scaleConstant < 0)
    {
      // We have to load it
      try
      {
        JAM jam = JAMLocator.getJAMLocator().getJAM(vsc.getJAMId());
        _scaleConstant = loadScaleConstant(jam);
      }
      catch (Exception e)
      {
        LoggerUtils.logStackTrace(_log, e);
      }
    }

    double kmAcrossScreen = CIDDUtils.getKmAcrossScreen(vsc);

    // The scale grows by 1 each time the view width shrinks tenfold. Example with constant 300:
    // 300 km gives 1.0, 30 km gives 2.0, and 3000 km gives 0.0.
    float iconScale =
      (float) Math.log10((_scaleConstant < 0 ? DEFAULT_SCALE_CONSTANT :
        _scaleConstant)/kmAcrossScreen) + 1;

    // With constant 300, views wider than about 2865 km fall below 0.02 and collapse icons to zero
    // size.
    if (iconScale < 0.02)
    {
      iconScale = 0;
    }

    return iconScale;
  }  // calculateIconScale

  /**
   * Loads the scale constant from the JAM attributes, or returns the
   * default if it is not set.
   *
   * @param jam The JAM
   * @return The scale constant
   */
  public static float loadScaleConstant(JAM jam)
  {
    // The default of 300 is used when the JAM has no scale constant attribute.
    float scaleConstant = DEFAULT_SCALE_CONSTANT;

    // The attribute must be a JadeAttribute; any other type throws ClassCastException at this
    // cast.
    JadeAttribute scaleConstantObj = (JadeAttribute)
      jam.get(SCALE_CONSTANT_ATTR_ID);

    if (scaleConstantObj != null)
    {
      scaleConstant = scaleConstantObj.getFloatValue();
    }

    return scaleConstant;
  }  // loadScaleConstant

  /**
   * @return the XML element name
   */
  public String getXMLElementName()
  {
    return SYMPROD_OBJECT_RENDERER_ELEM_NAME;
  }
} // SymprodObjectRenderer
