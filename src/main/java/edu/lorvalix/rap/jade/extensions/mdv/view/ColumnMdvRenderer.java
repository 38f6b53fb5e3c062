package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectVO;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Renders an MDV cross-section as a 3D column.
 */

public class ColumnMdvRenderer extends DataLayerRenderer {

  private static final Logger _log = Logger.getLogger(ColumnMdvRenderer.class.getName());

  public static final String COLUMNMDVRENDERER_ELEMENT = "ColumnMdvRenderer";
  public static final String TOPO_RENDERER_ATTR = "topoRenderer";

  protected static final float MAX_ALT_FOR_SCALING = 30000f; // 30km

  public static final int COLUMN_FACE_WIDTH = 30;
  public static final int COLUMN_SIDE_WIDTH = 20;
  protected static final int COLUMN_SIDE_RISE = 10;
  public static final String COLUMN_CSG = "ColumnCSGroup";
  public static final String LABELS_CS_ID = "cs_columnMdvRendererLabels";
  public static final String VALUES_CS_ID = "cs_columnMdvRendererValues";
  private boolean _showLabels = true;
  private boolean _showValues = true;

  private Color _missingValueColor = Color.LIGHT_GRAY;
  protected Color _outlineColor = Color.BLACK;

  /** Reference to a topography renderer. */
  private TopoMdvRenderer _topoRenderer = null;

  /** Used to keep track of the tool tips for this renderer. */
  private List _toolTipInfos = new ArrayList();

  /**
   * Creates a new instance of ColumnMdvRenderer
   */
  public ColumnMdvRenderer() {
    // A width of 50 is COLUMN_FACE_WIDTH plus COLUMN_SIDE_WIDTH.
    _preferredSize = new Dimension(50, 631);
  }

  /**
   * @see DataLayerRenderer#copy()
   */
  public Object copy(CopySettings spec) throws Exception {
    ColumnMdvRenderer rval = (ColumnMdvRenderer)super.copy(spec);
    // The copy shares the same Dimension instance as this renderer.
    rval._preferredSize = _preferredSize;
    return rval;
  }

  public void resolveXMLObjectRefs(Element xmlRep, Map referencedObjects)
    throws Exception {
    super.resolveXMLObjectRefs(xmlRep, referencedObjects);
    try {
      TopoMdvRenderer topoMdvRend =
        (TopoMdvRenderer)ReferencedObjectUtils.resolveReferencedObject(xmlRep, TOPO_RENDERER_ATTR, referencedObjects);
      _topoRenderer = topoMdvRend;
    } catch (InvalidXMLException ixe) {
      LoggerUtils.logStackTrace(_log, ixe);
    }
  }

  public Element toXML(Map references) {
    Element rval = super.toXML(references);
    if (null == rval) return null;
    // The attribute is written only when a topography renderer is set. resolveXMLObjectRefs reads
    // it back under the same name.
    if (null != _topoRenderer) {
      rval.setAttribute(TOPO_RENDERER_ATTR, _topoRenderer.getId());
    }
    return rval;
  }

  /**
   * Renders the cross-section data of the layer as a column.
   * @param view - data layer view
   * @param layer - to render
   * @param g - graphics
   * @throws RendererException - on failure
   */
  public void render(DataLayerView view, DataLayer layer, Graphics g)
    throws RendererException {
    // A wrong layer type is an error, but a null or wrong value object is only logged and the
    // layer is skipped.
    if (!(layer instanceof MdvXSectDataLayer)) {
      throw new RendererException("Cannot render a " + layer.getClass().getName() +
        " when expecting a MdvXSectDataLayer in ColumnMdvRenderer.render(). ");
    }

    MdvXSectDataLayer mdvLayer = (MdvXSectDataLayer)layer;

    ValueObject valToRender = layer.getValueObject();
    if (valToRender == null) {
      _log.log(RapLogLevel.DVLPR_WARNING,
        "Cannot render a null MdvXSectVO in " + "ColumnMdvRenderer.render()  for layer " +
        layer.getDisplayName());
      return;
    }
    if (!(valToRender instanceof MdvXSectVO)) {
      _log.log(RapLogLevel.DVLPR_WARNING,
        "Cannot render a " + valToRender.getClass().getName() +
        " when expecting a MdvXSectVO in " + "ColumnMdvRenderer.render() for layer " +
        layer.getDisplayName());
      return;
    }

    ColorScale colorScale = view.getCurrentColorScale();
    // Every face color comes from the view's scale, so rendering cannot proceed without one.
    if (colorScale == null) {
      throw new RendererException("Cannot draw MdvXSectDataLayer " + layer.getDisplayName() + " " +
        "because a color scale has not been set on the View.  In " + "ColumnMdvRenderer.render().");
    }

    // Clear tool tip information.
    _toolTipInfos.clear();

    // Pull out the data for rendering.
    MdvXSectVO xSectVO = mdvLayer.getMdvXSectVO();
    float[] values = xSectVO.getValuesAsFloatArray();
    if (values == null || values.length == 0) {
      throw new RendererException("Cannot render in " + "ColumnMdvRenderer.render() " +
        "since there is null data.");
    }

    int xCount = xSectVO.getXCount();
    int yCount = xSectVO.getYCount();
    int zCount = xSectVO.getZCount();
    // Fewer than two vertical levels draw nothing and return without an exception.
    if (zCount < 2) {
      _log.log(RapLogLevel.DVLPR_WARNING,
        "Cannot render in " + "ColumnMdvRenderer.render() since there are only " +
        " vlevels (minimum is 2).");
      return;
    }
    float[] vLevels = (float[])xSectVO.getValues(MdvVO.ALTITUDE_AXIS_NAME);

    // Determine the conversion from the model altitude units into the altitude units
    // required for rendering which are maintained by the data layer.
    UnitConverter altUC = null;
    // If the units cannot be converted, altUC stays null and altitudes are used in model units.
    try {
      altUC =
          UnitConverter.createConverter(xSectVO.getUnit(MdvVO.ALTITUDE_AXIS_NAME), mdvLayer.getAltitudeUnits());
    } catch (ConversionException ce) {
      _log.warning("ColumnMdvRenderer.render - could not convert altitude units: " + ce);
    }

    // Get or attempt to create a transformation from the data to screen coordinates
    // to enable use of the view space to convert between altitude and screen "y".
    ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
    ModelSpaceCoordinator msc = layer.getModelSpaceCoordinator();
    Xform modelToScreenXform = null;
    // Without both coordinators there is no transform, and the fixed MAX_ALT_FOR_SCALING scale is
    // used instead.
    if (vsc != null && msc != null) {
      modelToScreenXform =
          XformFactory.getInstance().createXform(msc, vsc, new XformSpaceSpan(SpaceType.MODEL, SpaceType.SCREEN));
    }

    //Compute the face width.
    double faceWidth = ((double)(view.getWidth() - COLUMN_SIDE_WIDTH) / (double)xCount);

    Graphics2D g2d = (Graphics2D)g;
    g2d.setStroke(new BasicStroke(1.0f));

    // Determine the number of decimal digits to use when rendering the values.
    float min;
    float max;
    min = max = values[0];
    // Takes one sample per vertical level, stepping a whole x by y plane each time, to find the
    // range used for the digit count.
    for (int z = 1; z < zCount; ++z) {
      float v = values[z * xCount * yCount];
      if (v > max) {
        max = v;
      }
      if (v < min) {
        min = v;
      }
    }
    double diff = Math.abs(max - min);
    double diffdbl = Math.log(diff);
    diffdbl /= Math.log(10.0);
    // Picks enough fraction digits to show the spread to about three significant places. A spread
    // of 50 gives log10 1.70, minus 3 is -1.30, truncated to -1, so 1 digit. A spread of 0.5 gives
    // -3.30, truncated to -3, so 3 digits.
    int numDigits = -1 * (int)(diffdbl - 3.0);
    NumberFormat form = NumberFormat.getNumberInstance();
    form.setMaximumFractionDigits(numDigits);
    form.setMinimumFractionDigits(numDigits); // Always use this number of digits

    // Fonts for the values and the rotated layer label, and points for the altitude transformation.
    Font ttipFont = null;
    // Rotated 270 degrees so the layer label reads upward along the column. It is derived before
    // the loop changes the graphics font.
    Font vioFont = g2d.getFont().deriveFont(AffineTransform.getRotateInstance(Math.toRadians(270)));
    final Point2D.Double loc = new Point2D.Double();
    Point2D.Double loIdx = new Point2D.Double();
    Point2D.Double upIdx = new Point2D.Double();
    for (int z = 0; z < zCount; ++z) {

      float lowAlt = vLevels[z];
      // The top level has no upper bound, so the spacing of the two highest levels is repeated:
      // levels 1000 and 2000 give the top face 2000 to 3000. This needs at least two levels, which
      // the zCount guard above ensures.
      float upAlt = z == zCount - 1 ? vLevels[z] + (vLevels[z] - vLevels[z - 1]) : vLevels[z + 1];

      // Convert from the model units (of the altitude axis) to the units required for
      // rendering.  The data layer must maintain the altitude units to use for rendering.
      if (altUC != null) {
        lowAlt = (float)altUC.convert(lowAlt);
        upAlt = (float)altUC.convert(upAlt);
      }

      //Compute the y coordinate of the face top and bottom.
      int topY = 0;
      int bottomY = 0;
      if (modelToScreenXform != null) {
        loc.setLocation(0.0, (double)lowAlt);
        loIdx = modelToScreenXform.xform(loc, loIdx);
        loc.setLocation(0.0, (double)upAlt);
        upIdx = modelToScreenXform.xform(loc, upIdx);
        // Adding 0.5 before the int cast rounds non-negative screen coordinates to the nearest
        // pixel.
        topY = (int)(upIdx.getY() + 0.5);
        bottomY = (int)(loIdx.getY() + 0.5);
      } else {
        // Fallback linear scale with altitude 0 at the bottom edge and MAX_ALT_FOR_SCALING at the
        // top: a 600 pixel view puts 15000 at y 300.
        topY = (int)(view.getHeight() - ((upAlt * view.getHeight()) / MAX_ALT_FOR_SCALING) + 0.5);
        bottomY = (int)((view.getHeight()) - ((lowAlt * view.getHeight()) / MAX_ALT_FOR_SCALING) + 0.5);
      }

      // Compute the x coordinates of the left and right sides of the column
      int leftSideStart = (int)((xCount) * faceWidth);
      int rightSideStart = (int)(((xCount) * faceWidth) + COLUMN_SIDE_WIDTH - 2);

      for (int x = 0; x < xCount; ++x) {

        // Compute the lower left corner of the face based on the X index.
        int vecIdx = z * xCount + x;
        double left = (x * faceWidth) + 0.5;
        double right = ((x + 1) * faceWidth) + 0.5;

        Color fillClr = null;
        String ttipTxt = null;

        // Check for bad and missing values.
        float value = values[vecIdx];
        // Bad or missing values leave both the color and the text null, so the face draws nothing:
        // no fill, no outline, no tool tip and no value text.
        if (xSectVO.isBadValue(value) || xSectVO.isMissingValue(value)) {
          // -- leave color and text null
        } else {
          // If the value is outside the scale range, use a light gray fill,
          // but still generate the tool tip text.
          if (value < colorScale.getMinValueInRanges() || value > colorScale.getMaxValueInRanges()) {
            fillClr = Color.LIGHT_GRAY; // TODO: make configurable
          } else {
            fillClr = colorScale.getColorForValue(value);
          }
          ttipTxt = form.format(value);
        }

        if (null != fillClr) {

          // Fill the front and top faces.
          g2d.setPaint(fillClr);
          // A single polygon covers the front face and the top face. The top face is shifted right
          // by the side width and raised by COLUMN_SIDE_RISE.
          g2d.fill(new Polygon(new int[] { (int)left, (int)right, (int)right,
                                           (int)(left + rightSideStart - leftSideStart), (int)left },
                               new int[] { bottomY, bottomY, topY - COLUMN_SIDE_RISE,
                                           topY - COLUMN_SIDE_RISE, topY }, 5));

          // Fill the right side (on last column).
          if (x == (xCount - 1)) {
            g2d.fill(new Polygon(new int[] { leftSideStart, rightSideStart, rightSideStart, leftSideStart },
                                 new int[] { bottomY, bottomY - COLUMN_SIDE_RISE, topY - COLUMN_SIDE_RISE,
                                             topY - COLUMN_SIDE_RISE }, 4));
          }

          // Outline
          g2d.setPaint(_outlineColor);
          // Front face
          g2d.draw(new Rectangle((int)left, topY, (int)(right - left), bottomY - topY));
          // Front and top face
          g2d.draw(new Polygon(new int[] { (int)left, (int)left, (int)right, (int)right, (int)left,
                                           (int)(left + rightSideStart - leftSideStart), rightSideStart,
                                           (int)(left + rightSideStart - leftSideStart) },
                               new int[] { topY, bottomY, bottomY, topY, topY, topY - COLUMN_SIDE_RISE,
                                           topY - COLUMN_SIDE_RISE, topY - COLUMN_SIDE_RISE }, 8));
          // Right side
          // -- only drawn on the last column
          if (x == xCount - 1) {
            g2d.draw(new Polygon(new int[] { rightSideStart, leftSideStart, leftSideStart, rightSideStart,
                                             rightSideStart, leftSideStart },
                                 new int[] { topY - COLUMN_SIDE_RISE, topY, bottomY, bottomY - COLUMN_SIDE_RISE,
                                             topY - COLUMN_SIDE_RISE, topY - COLUMN_SIDE_RISE }, 6));
          }
        }

        // Add the tip text for the column.
        // If the mouse point is any point within the cube, then it is within the column.
        if (null != ttipTxt) {
          Point location = new Point((int)((left + rightSideStart) / 2.0), (topY + bottomY) / 2);
          ToolTipRendererTextImpl rend = new ToolTipRendererTextImpl();
          rend.setToolTipText(ttipTxt);
          _toolTipInfos.add(new ToolTipInfo(view, location, ttipTxt, rend));
        }

        // Draw the value.
        if (null != ttipTxt) {
          BooleanConfigSetting csValues =
            (BooleanConfigSetting)getCSGroup().getConfigSetting(ColumnMdvRenderer.VALUES_CS_ID);
          if (csValues.isSelected()) {
            if (ttipFont == null) {
              // Created on the first value drawn and reused for every later face. Its size is that
              // face's pixel height, capped at 12.
              ttipFont = new Font("Dialog", Font.PLAIN, Math.min(bottomY - topY, 12));
            }
            g2d.setFont(ttipFont);
            g2d.setPaint(_outlineColor);
            // Values are drawn at the left edge, just above the bottom of each face.
            g2d.drawString(ttipTxt, 1, bottomY - 1);
          }
        }
      } // x loop
    } // z loop

    // Display a label - layer name.
    BooleanConfigSetting csLabels =
      (BooleanConfigSetting)getCSGroup().getConfigSetting(ColumnMdvRenderer.LABELS_CS_ID);
    if (csLabels.isSelected()) {
      String label = layer.getDisplayName();
      g2d.setStroke(new BasicStroke(2.0f));
      g2d.setFont(vioFont);
      // The label is first drawn in white at eight offsets around its position and then once in
      // the outline color on top. This leaves a white halo that keeps it readable over any fill.
      g2d.setPaint(Color.WHITE);
      g2d.drawString(label, COLUMN_FACE_WIDTH, view.getHeight() - 1);
      g2d.drawString(label, COLUMN_FACE_WIDTH, view.getHeight());
      g2d.drawString(label, COLUMN_FACE_WIDTH - 1, view.getHeight());
      g2d.drawString(label, COLUMN_FACE_WIDTH - 2, view.getHeight());
      g2d.drawString(label, COLUMN_FACE_WIDTH, view.getHeight() - 2);
      g2d.drawString(label, COLUMN_FACE_WIDTH - 1, view.getHeight() - 2);
      g2d.drawString(label, COLUMN_FACE_WIDTH - 2, view.getHeight() - 2);
      g2d.drawString(label, COLUMN_FACE_WIDTH - 2, view.getHeight() - 1);
      g2d.setPaint(_outlineColor);
      g2d.drawString(label, COLUMN_FACE_WIDTH - 1, view.getHeight() - 1);
    }
  }

  public CSGroup getCSGroup() {
    // The group is built lazily on first use, with the Labels and Values switches seeded from
    // _showLabels and _showValues. If building fails, the failure is logged and whatever the
    // superclass holds is returned.
    if (null == super.getCSGroup()) {
      BooleanConfigSetting csc;
      try {
        CSGroup csg = new SimpleCSGroup();
        csg.setName(ColumnMdvRenderer.COLUMN_CSG);
        csc = new BooleanConfigSetting(_showLabels);
        csc.setId(ColumnMdvRenderer.LABELS_CS_ID);
        csc.setLabel("Labels");
        csg.addConfigSetting(csc);
        csc = new BooleanConfigSetting(_showValues);
        csc.setId(ColumnMdvRenderer.VALUES_CS_ID);
        csc.setLabel("Values");
        csg.addConfigSetting(csc);
        setCSGroup(csg);
      } catch (ConfigException ce) {
        _log.log(RapLogLevel.DVLPR_WARNING, "Failed to initialize CSGroup for renderer " + this.getId());
      }
    }
    return super.getCSGroup();
  }


  /**
   * Return a collection of ToolTipInfo objects for this renderer.
   *
   * @return A collection of ToolTipInfo objects.
   */
  public Collection getToolTipInfos() {
    // This is the live list, which is cleared and refilled on each render.
    return _toolTipInfos;
  } // end, getToolTipInfos
}
