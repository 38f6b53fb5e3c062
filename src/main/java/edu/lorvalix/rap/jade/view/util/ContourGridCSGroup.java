package edu.lorvalix.rap.jade.view.util;

import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.GridContourCSGroup;
import edu.lorvalix.rap.util.viewConfig.LineContourCSGroup;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.TextConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontCSGroup;

import java.awt.Color;
import java.awt.Font;

/**
 * Settings for drawing a field as a grid, a contoured grid or not at all. It also holds nested
 * grid-contour and line-contour groups, plus hidden smoothing and de-smoothing settings.
 */
public class ContourGridCSGroup extends CSGroup
{
  //constants describing type of grid rendering
  /** Config setting ID for this cs group. */
  public static final String CONTOUR_GRID_CSG_ID = "csg_contourGrid";
  /** Config setting ID for whether to render a normal grid, a line-contoured grid, or no grid at all */
  public static final String GRID_RENDERING_STYLE_ID = "cs_gridRenderingStyle";
  /** Do not render the grid */
  public static final String NO_GRID_RENDERING_STYLE = "None";
  /** Display all the data such that the entire range can be seen properly */
  public static final String NORMAL_GRID_RENDERING_STYLE = "Normal";
  /** Display the field such that data can be contoured regions */
  public static final String CONTOURED_GRID_RENDERING_STYLE = "Contoured";

  /**
   * The index used for marching through the dot array for a blocking scheme that should avoid other tool tips, (grid+contoured).
   * In the concrete class which contains this gridded data container, the getBlockingStatus() method should
   * take this value into account if the data is grid + contours.
   */
  public static int COLOR_FILL_BLOCKING = 2;
  // Note: these strings will appear in a combo box and must be the same as the
  // values that are returned from the getGridRenderingStyle() method call.
  private static final String[] _gridRenderingStyleValues =
      {
        ContourGridCSGroup.NO_GRID_RENDERING_STYLE,
        ContourGridCSGroup.NORMAL_GRID_RENDERING_STYLE,
        ContourGridCSGroup.CONTOURED_GRID_RENDERING_STYLE
      };

  /**
   * The coefficients are kept as text made by Double.toString, e.g. "0.5" and "-0.52", and are
   * read back with Double.parseDouble.
   */
  public static final String SHOW_SMOOTH_DATA_ID = "cs_showSmoothData";
  public static final double DEFAULT_SMOOTHING_VALUE = .5;
  public static final String SMOOTHING_ID = "cs_smoothData";

  public static final String SHOW_DE_SMOOTH_DATA_ID = "cs_showDeSmoothData";
  public static final double DEFAULT_DE_SMOOTHING_VALUE = -0.52;
  public static final String DE_SMOOTHING_ID = "cs_desmoothData";

  // constant for config setting that says the data will be rendered using line contours
  // on top of the grid data
  public static final String SHOWING_LINE_CONTOURS_ID = "cs_showContourLines";

  /**
   * Constructor.  This builds the subgroup of ConfigSettings containing the values for rendering a grid or contours, which, of course, are two
   * possible display options.
   * @throws ConfigException
   */
  public ContourGridCSGroup() throws ConfigException
  {
    // set top level name and label for this CSGroup.
    setName(CONTOUR_GRID_CSG_ID);
    setLabel("Grid/Contour Rendering");

    //add config settings and their subgroups
    ListConfigSetting gridRenderingStyleCS =
        new ListConfigSetting(_gridRenderingStyleValues, _gridRenderingStyleValues,
                              new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true));

    gridRenderingStyleCS.setLabel("Grid rendering style:");
    gridRenderingStyleCS.setId(ContourGridCSGroup.GRID_RENDERING_STYLE_ID);
    // The initial selection must be one of _gridRenderingStyleValues. Normal is the default.
    gridRenderingStyleCS.setInitialSelectedValue(ContourGridCSGroup.NORMAL_GRID_RENDERING_STYLE);
    addConfigSetting(gridRenderingStyleCS);

    // Note, shouldn't this all be handled in GridContourCSGroup and we simply add
    // the GridContourCSGroup?

    // include the grid contour cs group which contains the colorFill or colorRegion config settings
    GridContourCSGroup gridContourCSGroup = new GridContourCSGroup();
    addCSGroup(gridContourCSGroup);
    gridContourCSGroup.cacheState(); // so the defaults can be refreshed

    // add ConfigSetting that determines whether line contours are to be used.
    BooleanConfigSetting showContourLinesCS = new BooleanConfigSetting(false);
    showContourLinesCS.setId(ContourGridCSGroup.SHOWING_LINE_CONTOURS_ID);
    showContourLinesCS.setLabel("Line Contours");
    addConfigSetting(showContourLinesCS);

    // include the LineContourCSGroup which holds the graphics data for rendering the contours.
    LineContourCSGroup lineContourCSGroup = new LineContourCSGroup();
    addCSGroup(lineContourCSGroup);
    lineContourCSGroup.cacheState(); // so the defaults can be refreshed
    // end note

    // include smoothing config settings here
    BooleanConfigSetting showSmoothData = new BooleanConfigSetting(false);
    showSmoothData.setId(ContourGridCSGroup.SHOW_SMOOTH_DATA_ID);
    showSmoothData.setLabel("Smooth Data");
    // Smoothing settings are created hidden, so they hold their defaults unless code changes them.
    showSmoothData.setVisibility(false);
    addConfigSetting(showSmoothData);

    // The restriction limits the text to scientific notation, so getSmoothingCoeff can parse it.
    TextConfigSetting smoothingCoeff =
        new TextConfigSetting(Double.toString(ContourGridCSGroup.DEFAULT_SMOOTHING_VALUE),
                              new TextConfigRestriction(TextConfigRestriction.SCIENTIFIC_NOTATION, true));
    smoothingCoeff.setLabel("Smoothing Coefficient");
    smoothingCoeff.setId(ContourGridCSGroup.SMOOTHING_ID);
    smoothingCoeff.setVisibility(false);
    addConfigSetting(smoothingCoeff);

    // include de-smoothing config settings here (smoothing config settings above)
    BooleanConfigSetting showDeSmoothData = new BooleanConfigSetting(false);
    showDeSmoothData.setId(ContourGridCSGroup.SHOW_DE_SMOOTH_DATA_ID);
    showDeSmoothData.setLabel("De-Smooth Data");
    showDeSmoothData.setVisibility(false);
    addConfigSetting(showDeSmoothData);

    TextConfigSetting desmoothingCoeff =
        new TextConfigSetting(Double.toString(ContourGridCSGroup.DEFAULT_DE_SMOOTHING_VALUE),
                              new TextConfigRestriction(TextConfigRestriction.SCIENTIFIC_NOTATION, true));
    desmoothingCoeff.setLabel("De-Smoothing Coefficient");
    desmoothingCoeff.setId(ContourGridCSGroup.DE_SMOOTHING_ID);
    desmoothingCoeff.setVisibility(false);
    addConfigSetting(desmoothingCoeff);

    //"cacheState" so it can be set to default values
    cacheState();
  }

  /**
   * Copy constructor used by clone. All copying is left to CSGroup.
   */
  public ContourGridCSGroup(ContourGridCSGroup contourGridCSGroup) throws ConfigException
  {
    super(contourGridCSGroup);
  }

  //////////////////
  // navigation methods
  //////////////////

  public GridContourCSGroup getGridContourCSGroup() throws ConfigException
  {
    // The literal must match the name the nested group gives itself. The cast fails if another
    // group type holds that name.
    return (GridContourCSGroup) getCSGroup("csg_gridContours");
  }

  /**
   * Returns a string that tells what grid-rendering style to use for the current
   * data field.
   * @return
   * @throws ConfigException
   */
  public String getGridRenderingStyle() throws ConfigException
  {
    return getConfigSetting(GRID_RENDERING_STYLE_ID).getSelectedValue();
  }

  /**
   * This does not change the existing setting. It builds a new list setting under the same ID,
   * with renderingStyle as its initial selection, and adds it.
   */
  public void setGridRenderingStyle(String renderingStyle) throws ConfigException
  {
    ListConfigSetting gridRenderingStyleCS =
        new ListConfigSetting(_gridRenderingStyleValues, _gridRenderingStyleValues,
                              new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true));

    gridRenderingStyleCS.setLabel("Grid rendering style:");
    gridRenderingStyleCS.setId(ContourGridCSGroup.GRID_RENDERING_STYLE_ID);
    gridRenderingStyleCS.setInitialSelectedValue(renderingStyle);
    addConfigSetting(gridRenderingStyleCS);
  }

  /**
   * True if either the Normal or Contoured rendering style is selected
   *
   * @return boolean
   * @throws ConfigException - thrown by ConfigSetting if it has some problem looking up the config setting
   */

  public boolean isShowingGrid() throws ConfigException
  {
    String renderingStyle = getGridRenderingStyle();
    // None, or any value not in the list, gives false.
    return (renderingStyle.equals(ContourGridCSGroup.NORMAL_GRID_RENDERING_STYLE) ||
            renderingStyle.equals(ContourGridCSGroup.CONTOURED_GRID_RENDERING_STYLE));
  }

  public boolean isRenderingNormalGrid() throws ConfigException
  {
    return getGridRenderingStyle().equals(ContourGridCSGroup.NORMAL_GRID_RENDERING_STYLE);
  }

  public boolean isRenderingContouredGrid() throws ConfigException
  {
    return getGridRenderingStyle().equals(ContourGridCSGroup.CONTOURED_GRID_RENDERING_STYLE);
  }

  /**
   * The cast assumes the setting under this ID is a BooleanConfigSetting. Any other type throws
   * ClassCastException.
   */
  public boolean isShowingLineContours()
  {
    return ((BooleanConfigSetting) getConfigSetting(SHOWING_LINE_CONTOURS_ID)).isSelected();
  }

  public LineContourCSGroup getLineContourCSGroup() throws ConfigException
  {
    return (LineContourCSGroup) getCSGroup("csg_lineContours");
  }

  public Font getFont() throws ConfigException
  {
    // The cast assumes the group named "csg_font" is a FontCSGroup.
    FontCSGroup fontConfig = (FontCSGroup) getCSGroup("csg_font");
    return fontConfig.getFont();
  }

  public Color getFontColor() throws ConfigException
  {
    FontCSGroup fontConfig = (FontCSGroup) getCSGroup("csg_font");
    return fontConfig.getFontColor();
  }

  public boolean isShowingSmoothData()
  {
    return ((BooleanConfigSetting) getConfigSetting(ContourGridCSGroup.SHOW_SMOOTH_DATA_ID)).isSelected();
  }

  public double getSmoothingCoeff() throws ConfigException
  {
    // Text that is not a number throws NumberFormatException, and a null value throws
    // NullPointerException.
    return Double.parseDouble(getSelectedValue(ContourGridCSGroup.SMOOTHING_ID));
  }

  public boolean isShowingDeSmoothData()
  {
    return ((BooleanConfigSetting) getConfigSetting(ContourGridCSGroup.SHOW_DE_SMOOTH_DATA_ID)).isSelected();
  }

  public double getDeSmoothingCoeff() throws ConfigException
  {
    return Double.parseDouble(getSelectedValue(ContourGridCSGroup.DE_SMOOTHING_ID));
  }

  /**
   * Gets blocking status by looking at grid rendering style, in addition to sub csgroups, will pick the highest blocking status.
   *
   * @return int
   */
  public int getBlockingStatus()
  {
    // The final status is the larger of this group's and its children's, so children can raise it
    // but never lower it.
    int highestChildStatus = super.getBlockingStatus();
    // If the lookup fails, the Normal default makes the group report BLOCKING.
    String gridRenderingStyle = ContourGridCSGroup.NORMAL_GRID_RENDERING_STYLE;
    try
    {
      gridRenderingStyle = getGridRenderingStyle();
    }
    catch (ConfigException e)
    {
      e.printStackTrace();
    }

    int ourStatus = ContourGridCSGroup.NON_BLOCKING;
    // Contoured maps to COLOR_FILL_BLOCKING (2) and Normal to BLOCKING. None, or anything else,
    // stays NON_BLOCKING.
    if (gridRenderingStyle.equals(ContourGridCSGroup.CONTOURED_GRID_RENDERING_STYLE))
    {
      ourStatus = COLOR_FILL_BLOCKING;
    }
    else if (gridRenderingStyle.equals(ContourGridCSGroup.NORMAL_GRID_RENDERING_STYLE))
    {
      ourStatus = BLOCKING;
    }
    // return the greater of the two statuses
    return 	(ourStatus > highestChildStatus) ? ourStatus : highestChildStatus;
  }


  /////////////////////////////
  // implementation of methods specified by CSGroup
  /////////////////////////////

  /**
   * Validates this group by delegating to the CSGroup validation.
   *
   * @throws ConfigException
   */

  public void validate() throws ConfigException
  {
    // this method overrides the validate method in CSGroup.
    validate(null);
  }

  public void validate(String configSettingId) throws ConfigException
  {
    // Both branches pass the ID, null or not, to CSGroup.validate. validate() reaches here with
    // null.
    if (null != configSettingId)
      super.validate(configSettingId);
    else
    {
      super.validate(configSettingId);
    }
  }

  /**
   * Clone this ContourGridCSGroup using the copy constructor.
   *
   * @return Object - this new instance.
   */
  public Object clone()
  {
    ContourGridCSGroup clonedGroupGrid = null;
    try
    {
      clonedGroupGrid = new ContourGridCSGroup(this);
    }
    catch (ConfigException ce)
    {
      // On failure the error is only printed, and clone returns null.
      ce.printStackTrace();
    }
    return clonedGroupGrid;

  }
}
