package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.extensions.plot.model.TimePlotDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.Field;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.Unit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.font.LineMetrics;

/**
 * Class that renders tooltips for plots
 */
public class PlotToolTipRenderer extends ToolTipRendererTextImpl {
  private static final Color LINE_COLOR = Color.LIGHT_GRAY;
  private static final String TEST_STRING = "test";

  /**
   * field to hold the number of "lines of text" we're generating
   */
  private int _linesOfText = 0;

  /**
   * Return a cloned copy of the PlotToolTipRenderer
   */
  public Object copy(CopySettings settings) throws Exception {
    return super.copy(settings);
   }


  /**
   * The axis lines depend on _linesOfText, which is set by the most recent getToolTipText call, so
   * that call must come first.
   */
  public void renderToolTip(Object poi, Point screenLocation, Dimension size,
                            Graphics graphics, DataLayerView dlv) {


    // The height comes from the font's line metrics, so the sample text does not affect it.
    LineMetrics lineMetrics = graphics.getFontMetrics().getLineMetrics(TEST_STRING, graphics);
    // determine the height of the first column cell before drawing
    int stringHeight = (int) (lineMetrics.getHeight());
    // The box starts two text rows below the point. Its text height is one row per counted line.
    int bufferAboveText = stringHeight * 2;
    int heightOfText = stringHeight * _linesOfText;
    // With no size given, the width is 0 and the height covers the counted lines.
    if (null == size) {
      size = new Dimension(0, heightOfText);
    }
    super.renderToolTip(poi, screenLocation, size, graphics, dlv);
    // render the 2 axis lines to show a 2d plot
    // don't render the additional lines if it's a String (just labels, not a plot)
    if (poi instanceof String) {
      return;
    }
    graphics.setColor(LINE_COLOR);
    // Otherwise poi must be an Object[] holding the view at [0] and Integer pixel x and y at [1]
    // and [2].
    Object[] objectArray = (Object[]) poi;
    int xCoord = ((Integer) objectArray[1]).intValue();
    int yCoord = ((Integer) objectArray[2]).intValue();
    DataLayerView nDimView = (DataLayerView) (objectArray[0]);
    ScreenSpace screenSpace = (ScreenSpace) nDimView.getViewSpaceCoordinator().getSpace(SpaceType.SCREEN);
    // Margin index 1 is used as the left margin, so the horizontal line reaches left past the
    // origin.
    double leftMargin = screenSpace.getMargins() [1];
    graphics.drawLine((int)(screenSpace.getOrigin().getX() - leftMargin), yCoord, (int) screenSpace.getXScreenSize(), yCoord); // horizontal line
    graphics.drawLine(xCoord, 0, xCoord, yCoord); // vertical line
    // The vertical line is split to leave a gap for the text box. For example, stringHeight=12
    // with 3 lines gives buffer=24 and text=36; at y=100 the first part runs 100–122 and the line
    // resumes at 163.
    graphics.drawLine(xCoord, yCoord, xCoord, yCoord + bufferAboveText - 2); // vertical line (tool tip part)
    yCoord += (bufferAboveText + heightOfText + 3);
    graphics.drawLine(xCoord, yCoord, xCoord, (int) screenSpace.getYScreenSize()); // vertical line (tool tip part)

  }

  /**
   * Main method for generating text
   */
  public String getToolTipText(Object objectToRender) {
    // The count restarts for each text; every helper that adds a line increments it.
    _linesOfText = 0;
    if (!(objectToRender instanceof Object[])) {
      return null;
    }
    Object[] objectArray = (Object[]) objectToRender;
    // Six elements mean primary-field text and seven mean secondary-field text; anything else gets
    // no tooltip.
    if (objectArray.length == 6) {
      return getPrimaryFieldText(objectArray);
    }
    else if (objectArray.length == 7) {
      return getSecondaryFieldText(objectArray);
    }
    return null;
  }

  /**
   * This also reads objectArray[5], which is passed on unused to addCommonStrings.
   */
  private String getPrimaryFieldText(Object[] objectArray) {
    /***********************************************************************
     * Elements:
     * objectArray[0] = NDimCompositeDV
     * objectArray[1] = _xPixelLocation
     * objectArray[2] = _yPixelLocation
     * objectArray[3] = x-axis name --> x value
     * objectArray[4] = y-axis name --> y value
     *
     *************************************************************************/
    if (objectArray[0] instanceof DataLayerView &&
        objectArray[1] instanceof Integer &&
        objectArray[2] instanceof Integer &&
        objectArray[3] instanceof String &&
        objectArray[4] instanceof String ) {
      DataLayerView nDimView =
          (DataLayerView) (objectArray[0]);
      // Hidden views, or views whose value object is missing or not an NDimVO, get no tooltip.
      if (!nDimView.isVisible()) {
        return null;
      }
      if (nDimView.getDataLayer().getValueObject() == null ||
          !(nDimView.getDataLayer().getValueObject() instanceof NDimVO)) {
        return null;
      }
      DataLayer ndimLayer = nDimView.getDataLayer();
      String yValue = toDisplayString((String) objectArray[4]);
      Unit unit = ((NDimVO) ndimLayer.getValueObject()).getPrimaryField().getUnit();

      // This builds one line of the form "name (unit symbol): value".
      String ret = nDimView.getDisplayName() + " (" + (unit != null ? unit.getSymbol() : "") + "): " + yValue;
      incrementLinesOfText();
      ret = addCommonStrings(ret,(String)objectArray[3], nDimView.getDataLayer(), objectArray[5]);
      return ret;
    }
    return null;
  }

  /**
   * Return the text to be placed in a tool tip for secondary fields
   * @param objectArray
   * @return
   */
  private String getSecondaryFieldText(Object[] objectArray) {
    /***********************************************************************
     * Elements:
     * objectArray[0] = NDimCompositeDV
     * objectArray[1] = _xPixelLoaction
     * objectArray[2] = _yPixelLocation
     * objectArray[3] = x-axis name --> x value
     * objectArray[4] = secondary field id []
     * objectArray[5] = data []
     * objectArray[6] = nSpaceIndex
     *
     *************************************************************************/
    if (objectArray[0] instanceof DataLayerView &&
        objectArray[1] instanceof Integer &&
        objectArray[2] instanceof Integer &&
        objectArray[3] instanceof String &&
        objectArray[4] instanceof String[] &&
        objectArray[5] instanceof double[]) {
      DataLayerView nDimView = (DataLayerView) (objectArray[0]);
      if (!nDimView.isVisible()) {
        return null;
      }
      if (nDimView.getDataLayer().getValueObject() == null ||
          !(nDimView.getDataLayer().getValueObject() instanceof NDimVO)) {
        return null;
      }
      DataLayer ndimLayer = nDimView.getDataLayer();
      NDimVO valueObject = (NDimVO) ndimLayer.getValueObject();
      StringBuffer buf = new StringBuffer();
      String[] secndFieldIds = (String[]) objectArray[4];
      double[] secndFieldVals = (double[]) objectArray[5];
      // Ids and values pair by index. If the lengths differ, no lines are added and the result is
      // null. Ids with no matching field are skipped.
      if (secndFieldIds.length == secndFieldVals.length) {
        for (int s = 0; s < secndFieldIds.length; s++) {
          Field thisField = valueObject.getField(secndFieldIds[s]);
          if (null != thisField) {
            Unit secondaryUnit = thisField.getUnit();
            // The value is narrowed to float before formatting.
            String secndFieldVal = toDisplayString(String.valueOf((float) secndFieldVals[s]));
            if (buf.length() != 0)
              buf.append("\n");
           String unitStr = "";
           if (secondaryUnit != null)
              unitStr = secondaryUnit.getSymbol();
           buf.append(thisField.getDisplayName() + ": " + secndFieldVal + " " + unitStr);
           incrementLinesOfText();
          }
        }
      }
      String ret = buf.toString();
      // The x value and altitude lines are added only when at least one field line exists;
      // otherwise the result is null.
      if (ret.length() > 0)
        ret = addCommonStrings(ret, (String)objectArray[3], nDimView.getDataLayer(), objectArray[6]);
      return ret.length() > 0 ? ret : null;
    }
      return null;
  }

  /**
   *
   * @param toolTipText
   * @param xValue
   * @param layer
   * @param placeholderObject this object is a placeholder. right now it's unused.
   * @return
   */
  protected String addCommonStrings(String toolTipText, String xValue, DataLayer layer, Object placeholderObject) {
    // One line is added for the x value, plus one for altitude on TimePlotDataLayer, and each is
    // counted.
    toolTipText += "\nat " + xValue;
    incrementLinesOfText();

    // add altitude, if it exists
    if (layer instanceof TimePlotDataLayer) {
      TimePlotDataLayer tpLayer = (TimePlotDataLayer) layer;
      String altUnitStr = " " + tpLayer.getAltitudeUnits().getName();
      float currAltitude = (float) tpLayer.getCurrentAltitude();
      toolTipText += "\nat " + String.valueOf(currAltitude) + altUnitStr;
      incrementLinesOfText();
    }

    return toolTipText;
  }

  protected void incrementLinesOfText() {
    ++_linesOfText;
  }


  /**
   * Return the string we should display (either the default, or with some
   * formatting applied) as a String.  This method attempts to use
   * formats rather than display numbers in scientific format, where appropriate.
   */
  private String toDisplayString(String value) {
    // value must parse as a float. Scientific notation (containing "E") goes through toSizedString
    // with 8; other values are rounded with 4.
    if (value.indexOf("E") != -1) {
      value = Rounding.toSizedString(Float.parseFloat(value), 8, true);
    }
    else {
      value = Rounding.toString(Float.parseFloat(value), 4);
    }
    return value;
  }


}
