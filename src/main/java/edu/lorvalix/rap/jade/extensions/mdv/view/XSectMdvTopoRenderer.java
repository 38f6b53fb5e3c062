/*
 * Draws terrain altitude as filled columns under a cross-section path. render checks the layer,
 * its path and its MdvVO, then takes one altitude per path sample. It reads them directly when the
 * grid is a single row with one entry per sample, and otherwise looks up each sample's longitude
 * and latitude in the grid through getXSectValuesFrom3DGrid. Each positive, non-missing altitude
 * is converted to the layer's altitude units when a converter exists. It is then mapped to a
 * screen Y by a model-to-screen Xform and filled from there to the view's bottom edge in _color,
 * which setColor keeps non-null.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

public class XSectMdvTopoRenderer extends DataLayerRenderer {

  /**
   *  The Log
   */
  private static final Logger _log = Logger.getLogger(XSectMdvTopoRenderer.class.getName());

  private static final double MAX_ALT_FOR_SCALING = 30000.0D;

  /**
   * public element name constants
   */
  public static final String XSECTMDVTOPORENDERER_ELEMENT = "XSectMdvTopoRenderer";

  /**
   * Fill color used until setColor supplies another, and whenever setColor is given null.
   */
  public static final Color DEFAULT_COLOR = new Color(0x66, 0x33, 0x00);

  private Color _color = DEFAULT_COLOR;
  private Unit METERS_UNIT = new Unit(AtomicUnit.METER);
  
  public Color getColor() {
    return _color;
  }

  @Override
  public Object copy(CopySettings settings) throws Exception {
    // The cast relies on super.copy returning an instance of this class; the color is then carried
    // over through setColor.
    XSectMdvTopoRenderer dlr = (XSectMdvTopoRenderer)super.copy(settings);
    dlr.setColor(this.getColor());
    return dlr;
  }

  public void render(DataLayerView dlView, DataLayer layerToRender,
                     Graphics graphics) throws RendererException {

    // This check comes before the type checks, so a layer with no value object draws nothing and
    // raises no error, whatever its class.
    if (layerToRender.getValueObject() == null) {

      return;
    }

    if (! (layerToRender instanceof XSectDataLayer)) {

      throw new RendererException("Cannot render a "
           + layerToRender.getClass().getName() +
          " when expecting a XSectDataLayer in XSectMdvTopoRenderer.render(). ");
     }

    XSectDataLayer xsectLayer = (XSectDataLayer)layerToRender;
    XSectPath xsectPath = xsectLayer.getPath();

    // A missing path is logged and skipped rather than thrown, unlike a wrong layer or value
    // object type.
    if (xsectPath == null) {

      _log.log(RapLogLevel.DVLPR_WARNING,"Cannot render topo xsection " +
        "because the xsectPath is null in XSectMdvGridRenderer.render()");

      return;
    }


ValueObject vo = layerToRender.getValueObject();

    if (! (vo instanceof MdvVO)) {

      throw new RendererException("Cannot render a " + vo.getClass().getName() +
        " when expecting a MdvVO in XSectMdvTopoRenderer.render(). ");
    }

    MdvVO mdvVO = (MdvVO)vo;

    // We need the xsectLayer to get back to the layer underneath us so
    // we can get the layer's modelspacecoordinator
    float[] altitudeValuesAlongPath = null;

    // The data is used as-is only when it is exactly one row of one level with one value per
    // sample, e.g. 100 samples and a 100x1x1 grid; a 100x5x1 grid goes to the lookup instead.
    if (mdvVO.getXCount() == xsectPath.getNumSamplePoints() && mdvVO.getYCount() == 1 && mdvVO.getZCount() == 1) {

      altitudeValuesAlongPath = mdvVO.getValuesAsFloatArray();
    }
    else {

      altitudeValuesAlongPath = getXSectValuesFrom3DGrid(xsectPath, mdvVO, xsectLayer);

    }


    // Create an unconstrained Xform to go from the model space of the 3D topo grid
    // values, ie altitude in meters, to graphics space.
    ModelSpaceCoordinator ourMSC = layerToRender.getModelSpaceCoordinator();
    ViewSpaceCoordinator ourVSC = dlView.getViewSpaceCoordinator();

    // Create the altitude xform
    Xform newAltXform = XformFactory.getInstance().createXform(ourMSC, ourVSC, new XformSpaceSpan(SpaceType.MODEL, SpaceType.SCREEN));

    // Get the unitconverter
    UnitConverter converter = null;

    try {

      // If conversion fails, converter stays null and altitudes are drawn in the grid's own units.
      converter = UnitConverter.createConverter(mdvVO.getUnit(), xsectLayer.getAltitudeUnits());
    }
    catch (ConversionException ce) {

      _log.warning("XSectMdvTopoRenderer.render - could not convert altitude units: " + ce);
    }

    Point2D.Double tempAltPoint = new Point2D.Double();
    Point2D.Double altPoint = new Point2D.Double();
    // Screen width per sample, kept fractional; e.g. a 500-pixel view with 200 samples gives 2.5.
    double screenCellWidth = dlView.getWidth()/((double)xsectPath.getNumSamplePoints());

    float altitude;
    int xLoc, xWidth;

    for (int i=0; i < altitudeValuesAlongPath.length; i++) {

      altitude = altitudeValuesAlongPath[i];

      //Check for missing values, or negative or zero altitudes and skip
      if (mdvVO.isMissingValue(altitude) || altitude <= 0) {

        continue;
      }

      // Convert to desired units
      if (converter != null) {

        altitude = (float)converter.convert(altitude);
      }

      // Set the color before drawing each altitude gridpoint
      graphics.setColor(_color);

      // Draw the altitude gridpoint
      xLoc = (int)(i*screenCellWidth + .5);
      // Both edges are rounded and the width is their difference, so columns abut without gaps; at
      // 2.5 per cell, i=1 gives x 3 width 2 and i=2 gives x 5 width 3.
      xWidth = (int)((i+1)*screenCellWidth + .5) - xLoc;

      // Only Y goes through the Xform; the column's horizontal place comes from the sample index,
      // so X is just 0.
      tempAltPoint.setLocation(0, (double)altitude);

      altPoint = newAltXform.xform(tempAltPoint, altPoint);

      int altY = (int)altPoint.getY();

      // The column runs from the altitude's Y to the bottom of the view, since AWT screen Y grows
      // downward.
      graphics.fillRect(xLoc,altY,xWidth,dlView.getHeight()-altY);
    }
  }

  /**
   * This method reformats the 3D topography grid information into an
   * array of altitude values along the sample points of the given path.
   *
   * The path's sample points are treated as longitude and latitude.
   */
  private float[] getXSectValuesFrom3DGrid(XSectPath xsectPath,
                                           MdvVO mdvVO,
                                           XSectDataLayer xsectLayer) {

    double dxLon = mdvVO.getGridCellWidth();
    double dyLat = mdvVO.getGridCellHeight();
    // The grid minimum is taken as a cell center, so half a cell is subtracted to get the outer
    // edge; e.g. min 100.0, width 0.5, 4 cells spans 99.75 to 101.75.
    double minLon = mdvVO.getGridMinX() - dxLon/2.0;
    double minLat = mdvVO.getGridMinY() - dyLat/2.0;
    int xDim = mdvVO.getXCount();
    int yDim = mdvVO.getYCount();
    double maxLon = minLon + xDim*dxLon;
    double maxLat = minLat + yDim*dyLat;

    ModelSpaceCoordinator parentMSC = null;

    if (xsectLayer != null) {

      // Grid coordinates come from the parent layer's coordinator, so that layer must exist when
      // xsectLayer is given.
      parentMSC = xsectLayer.getParentDataLayer().getModelSpaceCoordinator();
    }

    Xform newGridXform = null;

    if (parentMSC != null) {

      newGridXform = XformFactory.getInstance().createXform(parentMSC, new XformSpaceSpan(SpaceType.WORLD, SpaceType.GRID));
    }
    else {

      _log.log(RapLogLevel.DVLPR_WARNING, "No parent model space coordinator in XSectMdvTopoRenderer.getXSectValuesFrom3DGrid()");
      // All entries stay 0, which render() skips.
      return new float[xsectPath.getNumSamplePoints()];
    }

    float[] values = mdvVO.getValuesAsFloatArray();

    Point2D.Double tempLLPoint = new Point2D.Double();
    LonLatPoint[] greatCirclePath = xsectPath.getSamplePoints();
    Point2D.Double realGridPoint = new Point2D.Double();
    float[] pathValues = new float[xsectPath.getNumSamplePoints()];

    for (int i=0; i < greatCirclePath.length; i++) {

      LonLatPoint pointInPath = greatCirclePath[i];

      // If the point in the path is outside the topo grid then continue
      if (pointInPath.getLongitude() < minLon ||
          pointInPath.getLongitude() > maxLon ||
          pointInPath.getLatitude() < minLat ||
          pointInPath.getLatitude() > maxLat) {

        // Samples outside the grid keep 0 in pathValues, which render skips.
        continue;
      }

      tempLLPoint.setLocation(pointInPath.getLongitude(), pointInPath.getLatitude());
     // Convert this point to grid coordinates.
      realGridPoint = newGridXform.xform(tempLLPoint, realGridPoint);

      // The int cast truncates, so a fractional grid coordinate picks the cell index below it for
      // non-negative values.
      int xIndex = (int)realGridPoint.getX();
      int yIndex = (int)realGridPoint.getY();

      // Find the altitude
      int gridIndex = yIndex*xDim + xIndex;
      // The index is row-major, yIndex*xDim + xIndex; e.g. xDim 10, x 3, y 2 gives 23.
      float altitude = Float.NaN;

      try {

        altitude = values[gridIndex];
      }
      catch (ArrayIndexOutOfBoundsException exc) {

        _log.log(RapLogLevel.METHOD_BOUNDARY, "Index " + gridIndex + " is out-of-bounds for values array.");
        // An out-of-range index ends the lookup early; the remaining samples keep 0 and are not
        // drawn.
        return pathValues;
      }

      pathValues[i] = altitude;
    }

    return pathValues;
 }

  public void setColor(Color color) {

    // Null is replaced by DEFAULT_COLOR, so render always has a color to set.
    if (color == null) {

      _log.log(RapLogLevel.DVLPR_WARNING,"In XSectMdvTopoRenderer.setColor() the color is null.  Using default.");
      _color = DEFAULT_COLOR;
      return;
    }

    _color = color;
  }

}
