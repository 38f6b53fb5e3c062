/*
 * Builds the Swing settings panel for a time-plot data layer view and ties its controls to the
 * view's config setting group. The constructor and reinit both run initFromContext, which caches
 * the "csg_polyline" subgroup and then rebuilds the panel as GridBagLayout rows. The
 * point-of-interest rows are added when their settings exist, and the line rows only when the
 * polyline subgroup is present. The thickness and pattern combos hold rendered ImageIcons, with
 * maps from each icon back to the setting string that the listeners write through updateSetting.
 * After each change, a sample line is redrawn from the subgroup's current pattern, thickness and
 * color.
 */
package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.extensions.plot.model.NDimDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.PolyLineCSGroup;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJComboBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Settings panel that accepts only views whose data layer is absent or an NDimDataLayer.
 */
public class TimePlotConfigPanel extends SimpleDLConfigPanel
{
  /** Cached reference to the polyline CSGroup for our view */
  private PolyLineCSGroup _polyLineCSG;

  private JPanel _configPanel;
  private ConfigSettingJPanel _renderSecFieldPanel;
  private ConfigSettingJPanel _secFieldInMarginPanel;
  private ConfigSettingJPanel _secColorPanel;
  private ConfigSettingJPanel _lineColorPanel;
  private JPanel _lineThicknessPanel;
  private JPanel _linePatternsPanel;
  /**
   * One label is reused for the whole panel's life, and updateSampleLine only swaps its icon.
   */
  private JLabel _sampleLineImgLabel = new JLabel();
  private ImageIcon _sampleLine;

  /**
   * The keys are the same icon objects added to the pattern combo, so the combo's selected item
   * can be looked up directly to get the pattern name.
   */
  private Map<ImageIcon, String> _patternsMap = new HashMap<ImageIcon, String>();
  /**
   * The values are String.valueOf of each thickness, so a thickness of 2.0f is stored and later
   * written as "2.0".
   */
  private Map<ImageIcon, String> _thicknessMap = new HashMap<ImageIcon, String>();

  private static final Logger _log = Logger
    .getLogger(TimePlotConfigPanel.class.getName());

  public TimePlotConfigPanel(DataLayerView dlView)
  {
    super(dlView);
    // Runs after super(dlView) so that getCSGroup() already reflects the view passed in.
    initFromContext();
  }

  /**
   * Does our subclass-specific initialization, called from the constructor and
   * reinit().
   */
  private void initFromContext()
  {
    // Cached so that initConfigPanel and every listener read the same subgroup; initConfigPanel
    // skips all line controls when this is null.
    _polyLineCSG = (PolyLineCSGroup) getCSGroup().getCSGroup("csg_polyline");
    initConfigPanel();
  }

  /**
   * Rebuilds our configuration panel from the current context.
   */
  @Override
  protected void reinit()
  {
    super.reinit();
    // Runs after super.reinit() so the subgroup is looked up again in the refreshed context.
    initFromContext();
  }

  protected void initConfigPanel()
  {
    GridBagLayout layout = new GridBagLayout();

    // Resets the shared row counter so that newYPosition() numbers the rows of this fresh panel
    // from the top.
    _yPosition = 0;
    _configPanel = new JPanel();
    _configPanel.setLayout(layout);
    addToBox(_configPanel);

    try
    {
      // A ConfigException from any of the three point-of-interest settings skips the ones after it
      // without a message, but the line section below still runs.
      try
      {
        _renderSecFieldPanel = SwingConfigSettingUtils.createJPanel(
          getCSGroup(), "cs_showPOIs");
        // createJPanel may return null, and then no row is added for that setting.
        if(_renderSecFieldPanel != null)
        {
          registerComponent(_renderSecFieldPanel.getComponent());
          layout.setConstraints(_renderSecFieldPanel,
            createGridBagConstraints(1, newYPosition()));
          _configPanel.add(_renderSecFieldPanel);
        }

        _secColorPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(),
          "cs_poi_color");
        if(_secColorPanel != null)
        {
          registerComponent(_secColorPanel.getComponent());
          layout.setConstraints(_secColorPanel,
            createGridBagConstraints(1, newYPosition()));
          _configPanel.add(_secColorPanel);
        }

        _secFieldInMarginPanel = SwingConfigSettingUtils.createJPanel(
          getCSGroup(), "cs_poisInMargin");
        if(_secFieldInMarginPanel != null)
        {
          registerComponent(_secFieldInMarginPanel.getComponent());
          layout.setConstraints(_secFieldInMarginPanel,
            createGridBagConstraints(1, newYPosition()));
          _configPanel.add(_secFieldInMarginPanel);
        }
      }
      catch(ConfigException ce)
      {
        // There are none of these CSG's in this view context.
      }

      if(getPlotLineCSG() != null)
      {
        PolyLineCSGroup polyLineCSG = getPlotLineCSG();

        // Unlike the rows above, these panels are used without a null check.
        ConfigSettingJPanel connectPtsPanel = SwingConfigSettingUtils
          .createJPanel(polyLineCSG, "cs_polylineConnectPoints");
        connectPtsPanel.setVisible(true);
        registerComponent(connectPtsPanel.getComponent());

        _lineColorPanel = SwingConfigSettingUtils.createJPanel(polyLineCSG,
          "cs_polylineColor");
        _lineColorPanel.setVisible(true);
        ConfigSettingJComboBox colorComboBox = (ConfigSettingJComboBox) _lineColorPanel
          .getComponent();
        colorComboBox.addItemListener(new LineColorListener());
        registerComponent(colorComboBox);

        // Thickness is built before pattern, and both read the subgroup's current thickness;
        // updateSampleLine runs before the label is added, so the panel starts with an icon.
        initLineThicknessCombo();
        initLinePatternCombo();
        updateSampleLine();

        JLabel sampleLineLabel = new JLabel("Sample line: ");
        JPanel sampleLinePanel = new JPanel();
        sampleLinePanel.add(sampleLineLabel);
        sampleLinePanel.add(_sampleLineImgLabel);

        // Rows get their positions in display order: connect points, color, thickness, pattern,
        // sample line.
        layout.setConstraints(connectPtsPanel,
          createGridBagConstraints(1, newYPosition()));
        layout.setConstraints(_lineColorPanel,
          createGridBagConstraints(1, newYPosition()));
        layout.setConstraints(_lineThicknessPanel,
          createGridBagConstraints(1, newYPosition()));
        layout.setConstraints(_linePatternsPanel,
          createGridBagConstraints(1, newYPosition()));
        layout.setConstraints(sampleLinePanel,
          createGridBagConstraints(1, newYPosition()));

        _configPanel.add(connectPtsPanel);

        _configPanel.add(_lineColorPanel);
        _configPanel.add(_lineThicknessPanel);
        _configPanel.add(_linePatternsPanel);
        _configPanel.add(sampleLinePanel);
      }
    }
    catch(ConfigException ce)
    {
      // Rows already added before the failure stay on the panel.
      SwingConfigSettingUtils.showErrorDialog(ce);
    }
  }

  private PolyLineCSGroup getPlotLineCSG()
  {
    return _polyLineCSG;
  }

  public void initLinePatternCombo() throws ConfigException
  {
    // Pattern previews use the current thickness, so each preview shows the width the plotted line
    // will have.
    float curLineThickness = getPlotLineCSG().getLineThickness();

    JComboBox linePatternsCombo = new JComboBox();
    _patternsMap.clear();
    String currentPatternName = getPlotLineCSG().getPatternName();
    String thisPatternName = null;
    Map.Entry entry = null;
    // Each entry maps a pattern name to its dash array, and that array is passed straight to
    // BasicStroke.
    Iterator i = PolyLineCSGroup.getPatterns().entrySet().iterator();

    while(i.hasNext())
    {
      entry = (Map.Entry) i.next();
      thisPatternName = (String) entry.getKey();
      float[] pattern = (float[]) entry.getValue();

      ImageIcon patternImg = new ImageIcon(getLinePatternImage(pattern,
        curLineThickness, null));
      linePatternsCombo.addItem(patternImg);
      _patternsMap.put(patternImg, thisPatternName);

      // The current pattern is selected while the combo is filled, before the listener is
      // attached, so this preselection writes nothing back to the settings.
      if(currentPatternName.equals(thisPatternName))
      {
        linePatternsCombo.setSelectedItem(patternImg);
      }
    }

    // Attached only after filling, for the same reason as the preselection above.
    linePatternsCombo.addItemListener(new PatternActionListener());
    _linePatternsPanel = new JPanel();
    JLabel patternsLabel = new JLabel("Line pattern");

    _linePatternsPanel.setLayout(new BorderLayout(1, 1));
    _linePatternsPanel.add(patternsLabel, BorderLayout.WEST);
    _linePatternsPanel.add(linePatternsCombo, BorderLayout.EAST);
    _linePatternsPanel.setVisible(true);
  }

  public void initLineThicknessCombo() throws ConfigException
  {
    JComboBox lineThicknessCombo = new JComboBox();
    _thicknessMap.clear();
    float currentThickness = getPlotLineCSG().getLineThickness();
    String thisThicknessStr = null;
    float[] allThicknesses = PolyLineCSGroup.getThicknesses();

    for(int i = 0; i < allThicknesses.length; i++)
    {
      float thisThickness = allThicknesses[i];
      thisThicknessStr = String.valueOf(thisThickness);

      ImageIcon thicknessImg = new ImageIcon(
        getLineThicknessImage(thisThickness));
      lineThicknessCombo.addItem(thicknessImg);
      _thicknessMap.put(thicknessImg, thisThicknessStr);

      // This is an exact float comparison. If the current thickness is not in the list, the combo
      // keeps Swing's default selection, the first item added.
      if(currentThickness == thisThickness)
      {
        lineThicknessCombo.setSelectedItem(thicknessImg);
      }
    }

    lineThicknessCombo.addItemListener(new ThicknessActionListener());
    _lineThicknessPanel = new JPanel();
    JLabel thicknessLabel = new JLabel("Line thickness");

    _lineThicknessPanel.setLayout(new BorderLayout(1, 1));
    _lineThicknessPanel.add(thicknessLabel, BorderLayout.WEST);
    _lineThicknessPanel.add(lineThicknessCombo, BorderLayout.EAST);
    _lineThicknessPanel.setVisible(true);
  }

  @Override
  public void setDataLayerView(DataLayerView dlView)
  {
    // A view with a null data layer still passes; any other layer type is logged and ignored,
    // leaving the previous view in place.
    if(dlView.getDataLayer() != null
      && !(dlView.getDataLayer() instanceof NDimDataLayer))
    {
      _log.severe("Cannot use a layer of "
        + dlView.getDataLayer().getClass().getName()
        + " in TimePlotConfigPanel.setDataLayerView().");
      return;
    }

    super.setDataLayerView(dlView);
  }

  /**
   * Draws a 45x4 transparent ARGB strip with one horizontal line across its full width. A null
   * color falls back to black, and a null dash array gives a solid stroke.
   */
  private Image getLinePatternImage(float[] dashPattern, float lineThickness,
    Color lineColor)
  {
    if(null == lineColor)
    {
      lineColor = Color.BLACK;
    }

    // create buffered image
    Image image = new BufferedImage(45, 4, BufferedImage.TYPE_INT_ARGB);
    // draw graphics
    Graphics2D graphics = (Graphics2D) image.getGraphics();
    graphics.setColor(lineColor);

    if(null == dashPattern)
    {
      graphics.setStroke(new BasicStroke(lineThickness, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_ROUND));
    }
    else
    {
      graphics.setStroke(new BasicStroke(lineThickness, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_ROUND, 1.0f, dashPattern, 1.0f));
    }

    // At y=2 the line is centred in the 4-pixel height, and thicker strokes are clipped. For
    // example, thickness 6 covers y -1 to 5, but only rows 0 to 3 show.
    graphics.drawLine(0, 2, 45, 2);

    return image;
  }

  private Image getLineThicknessImage(float lineThickness)
  {
    // Thickness previews are always solid black, so only the width differs between items.
    return getLinePatternImage(null, lineThickness, null);
  }

  /**
   * Reads pattern, thickness and color from the subgroup, so it must run after updateSetting has
   * changed them. On a ConfigException the label keeps its previous icon.
   */
  private void updateSampleLine()
  {
    try
    {
      PolyLineCSGroup csg = getPlotLineCSG();
      float[] dashes = csg.getLinePattern();
      float thickness = csg.getLineThickness();
      Color lineColor = csg.getLineColor();

      _sampleLine = new ImageIcon(getLinePatternImage(dashes, thickness,
        lineColor));
      _sampleLineImgLabel.setIcon(_sampleLine);
    }
    catch(ConfigException ce)
    {
      SwingConfigSettingUtils.showErrorDialog(ce);
    }

  }

  private class LineColorListener implements ItemListener
  {

    public void itemStateChanged(ItemEvent e)
    {
      if(null == e)
      {
        return;
      }

      JComboBox colorComboBox = (JComboBox) e.getSource();
      // Items in the color combo are strings. ItemListener fires for both the deselected and the
      // selected item, and each call reads getSelectedItem, so both calls write the newly selected
      // color.
      String selectedColor = (String) colorComboBox.getSelectedItem();

      try
      {
        // The update goes through the panel's top-level group by setting name, and the cached
        // subgroup then reports the new value to updateSampleLine.
        getCSGroup().updateSetting("cs_polylineColor",
          new String[] { selectedColor });

        updateSampleLine();
      }
      catch(ConfigException ce)
      {
        SwingConfigSettingUtils.showErrorDialog(ce);
      }
    }
  }

  private class ThicknessActionListener implements ItemListener
  {

    public void itemStateChanged(ItemEvent e)
    {
      if(null == e)
      {
        return;
      }

      JComboBox thicknessComboBox = (JComboBox) e.getSource();
      ImageIcon selectedImg = (ImageIcon) thicknessComboBox.getSelectedItem();
      // Turns the chosen icon back into its thickness string, for example "2.0", which is the form
      // updateSetting receives.
      String thickness = _thicknessMap.get(selectedImg);

      try
      {
        getCSGroup().updateSetting("cs_polylineThickness",
          new String[] { thickness });

        updateSampleLine();
      }
      catch(ConfigException ce)
      {
        SwingConfigSettingUtils.showErrorDialog(ce);
      }
    }
  }

  private class PatternActionListener implements ItemListener
  {

    public void itemStateChanged(ItemEvent e)
    {
      if(null == e)
      {
        return;
      }

      JComboBox patternComboBox = (JComboBox) e.getSource();
      ImageIcon selectedImg = (ImageIcon) patternComboBox.getSelectedItem();
      // Turns the chosen preview icon back into the pattern's name, which is the form stored in
      // the setting.
      String patternName = _patternsMap.get(selectedImg);

      try
      {
        getCSGroup().updateSetting("cs_polylinePattern",
          new String[] { patternName });

        updateSampleLine();
      }
      catch(ConfigException ce)
      {
        SwingConfigSettingUtils.showErrorDialog(ce);
      }
    }
  }
}
