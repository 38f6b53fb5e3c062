/*
 * Shows and edits the current color scale of one DataLayerView: a preview bar, a gradient
 * checkbox, and either min/max fields or one start field per range plus a final end field. The
 * constructor registers the panel as a listener on the view. It builds the components only when
 * the view already has a scale; otherwise they are built when the first scale arrives. Scale
 * changes from the view or from the scale itself swap the tracked scale and rebuild the panel
 * contents through reinit. commitAndSendCommands reads the fields back and rescales the
 * ColorScale. objectDeleted releases the listeners and components.
 */
package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanel;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ColorScaleCSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A class for displaying and configuring DataLayerView ColorScale settings.
 * 
 */
public class ColorScaleConfigPanel
  extends    DataLayerConfigPanel
  implements ActionListener, ColorScaleListener, DataLayerViewListener{

    // Class Methods and Constants
    private static final Logger _log = Logger.getLogger(ColorScaleConfigPanel.class.getName());
    /**
     * Width, in columns, given to the min and max text settings before their Swing panels are
     * created.
     */
    private static final int NUM_TEXT_COLUMNS = 7;
    private static final String COLOR_SCALE_PROPERTY = "ColorScale";
    private JPanel _minMaxPanel = new JPanel();
    private JPanel _checkboxPanel = new JPanel();
    private JPanel _colorRangesPanel = new JPanel();
    private JButton _colorScaleManagerButton = new JButton("Change Color Scale");
    private JPanel _colorScaleManagerPanel = new JPanel();
    /**
     * The scale this panel listens to as a ColorScaleListener; change it only through
     * setColorScale so that listener registration stays paired with this field.
     */
    private ColorScale _colorScale;
    private ColorScaleGUIHoriz _colorScaleGUI;
    private NumberFormat _formatter = NumberFormat.getInstance();
    /**
     * Chooses which inputs are shown and which path commitAndSendCommands takes; it is kept across
     * rebuilds, and DefineRangesListener sets it.
     */
    private boolean _defineRangesSelected = false;
    /**
     * Range boundary fields in display order: one start field per range, then one end field for
     * the last range, so n ranges give n+1 fields.
     */
    private List _definedMinMaxFields = new ArrayList();
    
    // Instance Methods
  
    /**
     * Construct and prepare for use the config components and apply the global
     * context.
     */
    public ColorScaleConfigPanel(DataLayerView dlView) {
        // The constructor below calls getDataLayerView(), so the base panel has to be set up with
        // dlView first.
        super(dlView);
        
        // We need to listen for color scale changes so we can update the GUI.
        dlView.addDataLayerViewListener(this);
        
        // Get the CSGroup for the colorscale settings
        setCSGroup(getDataLayerView().getCSGroup().getCSGroup("csg_colorScale"));
        
        // With no scale, the panel stays disabled and empty; currentColorScaleChanged later builds
        // the components when the view gets a scale.
        if ( null != getDataLayerView().getCurrentColorScale() ) {
            initComponents();
        }
        else {
            // Configuration not available at this time.
            setEnabled( false );
        }
        
    }

    /**
     * Build and lay out the config components for the view's current color scale.
     */
    private void initComponents() {
            // get the new colorscale
            setColorScale( getDataLayerView().getCurrentColorScale() );
            // activate this colorscale data container
            setEnabled( true );
            
            // create button to launch colorscale dialog
            _colorScaleManagerButton.addActionListener(this);
            // Both the size and the preferred size are set, so the button asks the FlowLayout in
            // _colorScaleManagerPanel for 200 by 30.
            _colorScaleManagerButton.setSize(new Dimension(200, 30));
            _colorScaleManagerButton.setPreferredSize(new Dimension(200, 30));
            
            // layout panels
            JPanel masterPanel = new JPanel();
            // A single-column grid: preview at row 0, checkboxes at 1, min/max at 2, range fields
            // at 3 and the manager button at 4.
            GridBagLayout gridBag = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            masterPanel.setLayout(gridBag);
            // Once _colorScaleGUI is non-null the components exist; currentColorScaleChanged tests
            // this to choose between a first build and a rebuild.
            _colorScaleGUI = new ColorScaleGUIHoriz();
            _colorScaleGUI.setSize( new Dimension( 100, 50 ) );
            _colorScaleGUI.setPreferredSize(_colorScaleGUI.getSize());
            _colorScaleGUI.setMinimumSize( new Dimension( 10,50 ) );
            
            _colorScaleGUI.setDrawIntermediateAxisLabels( true );
            _colorScaleGUI.setBarThickness( 15 );
            _colorScaleGUI.setFont(new Font( null, Font.PLAIN, 10) );
            _colorScaleGUI.setBorder( BorderFactory.createEtchedBorder() );
            // add colorscale
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            // weightx is 1 for the preview and checkbox rows, then set to 0 for rows 2 to 4, so
            // only the first two rows share extra width.
            gbc.weightx = 1.0;
            gbc.weighty = 0;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gridBag.setConstraints(_colorScaleGUI, gbc);
            masterPanel.add(_colorScaleGUI);
            // add checkboxes
            gbc.gridy = 1;
            gridBag.setConstraints(_checkboxPanel, gbc);
            masterPanel.add(_checkboxPanel);
            // add textfields for min/max
            gbc.weightx = 0;
            gbc.gridy = 2;
            gridBag.setConstraints(_minMaxPanel, gbc);
            masterPanel.add(_minMaxPanel);
            // add text boxes for defined ranges
            gbc.gridy = 3;
            gridBag.setConstraints(_colorRangesPanel, gbc);
            masterPanel.add(_colorRangesPanel);
            // add button for launching the colorscale manager
            gbc.gridy = 4;
            gridBag.setConstraints(_colorScaleManagerPanel, gbc);
            masterPanel.add(_colorScaleManagerPanel);
            add(masterPanel);
            // set the number formatter
            _formatter.setMinimumFractionDigits(3);
            // With three fraction digits and no grouping, 12345.6 is formatted as 12345.600 (using
            // the locale's decimal separator).
            _formatter.setMaximumFractionDigits(3);
            _formatter.setGroupingUsed(false);
            
            // Runs after the layout, because initFromContext only refills the child panels added
            // above and sets the scale on _colorScaleGUI.
            initFromContext();
    }

    /**
     * Initialize the ColorScale CSGroup config panels based on the
     * current context.
     */
    private void initFromContext() {
        // The child panels are emptied first so that each reinit rebuilds them instead of
        // appending a second copy of every control.
        _minMaxPanel.removeAll();
        _checkboxPanel.removeAll();
        _colorRangesPanel.removeAll();
        _colorScaleManagerPanel.removeAll();
        _colorScaleManagerPanel.setLayout(new FlowLayout());
        _colorScaleManagerPanel.add(_colorScaleManagerButton);
        // The cast requires this child group to be a ColorScaleCSGroup; the min, max and gradient
        // settings below are looked up in it by name.
        ColorScaleCSGroup csg = (ColorScaleCSGroup)getCSGroup().getCSGroup("csg_colorScale");
        
        // Load current values
        if ( null != getColorScale() ) {
            // The settings are seeded from the scale's overall range before their panels are
            // created, so the text fields open with the current min and max.
            csg.getConfigSetting(
                "cs_colorScaleMinValue").setSelectedValue(_formatter.format(getColorScale().getMinValueInRanges()));
            csg.getConfigSetting(
                "cs_colorScaleMaxValue").setSelectedValue(_formatter.format(getColorScale().getMaxValueInRanges()));
        }

        try {
            
            // A ConfigException from any lookup below is logged by the catch, and the method
            // returns early, leaving visibility and the preview scale as they were.
            TextConfigSetting minConfigSetting = (TextConfigSetting)csg.getConfigSetting(
                    "cs_colorScaleMinValue");
            minConfigSetting.setColumns(NUM_TEXT_COLUMNS);
            ConfigSettingJPanel minPanel =
              SwingConfigSettingUtils.createJPanel( minConfigSetting );
            TextConfigSetting maxConfigSetting = (TextConfigSetting)csg.getConfigSetting(
                    "cs_colorScaleMaxValue");
            maxConfigSetting.setColumns(NUM_TEXT_COLUMNS);
            ConfigSettingJPanel maxPanel =
              SwingConfigSettingUtils.createJPanel( maxConfigSetting );
            // add checkbox for use gradient colorscale
            BooleanConfigSetting gradientConfigSetting = (BooleanConfigSetting) csg.getConfigSetting(
                    "cs_useGradient");
            ConfigSettingJPanel gradientPanel = 
               SwingConfigSettingUtils.createJPanel(gradientConfigSetting);
               
            ((JTextField)minPanel.getComponent()).setHorizontalAlignment(
              JTextField.RIGHT
            );
            
            registerComponent( minPanel.getComponent() );
            ((JTextField)maxPanel.getComponent()).setHorizontalAlignment(
                JTextField.RIGHT
              );
            registerComponent( maxPanel.getComponent() );
            registerComponent( gradientPanel.getComponent() );
            
            _minMaxPanel.add( minPanel );
            _minMaxPanel.add( maxPanel );
            _checkboxPanel.add( gradientPanel );
            // Per-range editing is offered only when the settings group allows it and a scale
            // exists to read ranges from.
            if(csg.areRangesConfigurable() && null != getColorScale()) {
               JLabel defineRangesLabel = new JLabel( csg.getConfigSetting(
                   "cs_configurableColorRanges").getLabel());
               // The checkbox is rebuilt on every reinit, so it takes its initial state from
               // _defineRangesSelected.
               JCheckBox defineRangesCheckbox = new JCheckBox("", _defineRangesSelected); 
               defineRangesCheckbox.addActionListener(new DefineRangesListener());
               JPanel defineRangesPanel = new JPanel();
               defineRangesPanel.add(defineRangesLabel);
               defineRangesPanel.add(defineRangesCheckbox);
               _checkboxPanel.add(defineRangesPanel);
                              
               // Cleared before refilling so the list holds only the fields built in this pass,
               // which commitAndSendCommands reads back.
               _definedMinMaxFields.clear();
               ColorScale colorScale = getColorScale();
               DoubleRange[] ranges = colorScale.getRanges();
               Color[] colors = colorScale.getColors();
                              
               // configurable points are possible
               JPanel rangesPanel = new JPanel(new GridLayout(ranges.length + 1, 1));
               
               for (int i = 0; i < ranges.length; i++) {
                   JPanel thisRangePanel = new JPanel();
                   
                   // colors is indexed by range position, so the scale must supply at least
                   // ranges.length colors.
                   ImageIcon colorRect = new ImageIcon(getColorRectangle(colors[i]));
                   thisRangePanel.add(new JLabel(colorRect));
                   
                   String minString = Rounding.toSizedString(ranges[i].getStart(), 5, false);
                   JTextField minField = new JTextField(minString, 8);
                   
                   thisRangePanel.add(new JLabel("starting value:"));
                   thisRangePanel.add(minField);
                   
                   rangesPanel.add(thisRangePanel);
                   
                   _definedMinMaxFields.add(minField);
                   
                   // Only each range's start is shown; inner ends follow from the next start. For
                   // ranges 0 to 10 and 10 to 20, the fields read 0, 10 and 20.
                   if(i == ranges.length - 1) {
                       // display the max value
                       JPanel rangeEndPanel = new JPanel();
                       
                       // The end row gets a swatch in the panel's own background color, so no
                       // range color is shown for it.
                       ImageIcon blankRect = new ImageIcon(getColorRectangle(getBackground()));
                       rangeEndPanel.add(new JLabel(blankRect));
                       
                       String maxString = Rounding.toSizedString(ranges[ranges.length - 1].getEnd(), 5, false);
                       JTextField maxField = new JTextField(maxString, 8);                       
                       
                       rangeEndPanel.add(new JLabel("ending value:"));
                       rangeEndPanel.add(maxField);
                       
                       rangesPanel.add(rangeEndPanel);
                       
                       _definedMinMaxFields.add(maxField);
                   }
               }
               _colorRangesPanel.add(rangesPanel);
            }
        }
        catch (ConfigException ce) {
          _log.severe("ColorScaleConfigPanel.ctor: could not initFromContext:\n" + ce);
          return;
        }
        // When a scale exists, exactly one of the two input panels is visible, chosen by
        // _defineRangesSelected; without a scale both are hidden.
        boolean colorScaleAvailable = null != getColorScale();
        _minMaxPanel.setVisible(colorScaleAvailable && !_defineRangesSelected);
        _colorRangesPanel.setVisible(colorScaleAvailable && _defineRangesSelected);
        // Requires _colorScaleGUI, which exists once the components have been built for a scale.
        _colorScaleGUI.setColorScale(getColorScale(), false);
    }



    /**
     * Rebuilds the child panels from the current scale and settings without rebuilding the outer
     * layout.
     */
    protected void reinit() {
        initFromContext();
    }

    /**
     * Return the ColorScale object managed by this panel.
     * @return the ColorScale object managed by this panel
     */
    public ColorScale getColorScale() {
        return _colorScale;
    }

    /**
     * Set the ColorScale object managed by this panel.
     * @param colorScale the ColorScale object managed by this panel
     */
    public void setColorScale(ColorScale colorScale) {
        // Listeners move only when the scale really changes, so passing the same instance again
        // never registers this panel twice; passing null just unregisters it.
        if ( (null != _colorScale) && (_colorScale != colorScale) ) {
            _colorScale.removeColorScaleListener(this);
        }
        if ( (null != colorScale) && (_colorScale != colorScale) ) {
            colorScale.addColorScaleListener(this);
        }
        _colorScale = colorScale;
    }

    /**
     * Commit the updated data input values, then fire off a command to update
     * the underlying ColorScale object.
     */
    protected void commitAndSendCommands() {
        ColorScale scale = getColorScale();
        // Nothing is rescaled unless a scale exists and commitComponents returns true; the base
        // commit at the end still runs in those cases.
        if ( (scale != null) && commitComponents() ) {
            try {
                ColorScaleCSGroup csg = (ColorScaleCSGroup)getCSGroup().getCSGroup("csg_colorScale");
                // The gradient flag is applied before either rescale path runs.
                scale.setUseGradient(csg.isUsingGradient());
                if(_defineRangesSelected && !_definedMinMaxFields.isEmpty()) {
                    // n boundary fields give n-1 ranges: fields 0, 10, 20 produce ranges 0 to 10
                    // and 10 to 20.
                    DoubleRange[] newRanges = new DoubleRange[_definedMinMaxFields.size() - 1];
                    // NaN marks that no value has been read yet, so the first field only becomes
                    // the start of the first range.
                    double prevValue = Double.NaN;
                    int cnt = 0;
                    for(Iterator i = _definedMinMaxFields.iterator(); i.hasNext();) {
                        // iterate through defined boxes
                        JTextField valueField = (JTextField)i.next();
                        double thisValue;
                        try {
                            // A non-numeric field shows an error and returns, skipping the rescale
                            // and the base commit below.
                            thisValue = Double.parseDouble(valueField.getText().trim());
                        }
                        catch (NumberFormatException nfe) {
                            SwingConfigSettingUtils.showErrorDialog("value " + valueField.getText().trim() +
                                " is not a number");
                            return;
                        }
                        if(! Double.isNaN(prevValue)) {
                            // Values must rise strictly: 10 followed by 10 is rejected, as is 10
                            // followed by 5.
                            if(thisValue <= prevValue) {
                                SwingConfigSettingUtils.showErrorDialog("min. value " + thisValue + 
                                    " must be greater than preceding value " + prevValue);
                                return;
                            }
                            else {
                                // Each range runs from the previous boundary to this one, so
                                // adjacent ranges share their endpoint.
                                DoubleRange thisRange = new DoubleRange(prevValue, thisValue);
                                newRanges[cnt] = thisRange;
                                cnt++;
                            }
                        }
                        prevValue = thisValue;
                    }
                    // send the rescaling command to the colorscale
                    scale.rescale(scale.getColors(), newRanges);
                }
                else {
                    // rescale to the new min and max values
                    scale.rescale( getColorScale().getColors(), csg.getMin(),
                        csg.getMax() );
                }
            }
            catch (ConfigException ce) {
              _log.severe("ColorScaleConfigPanel.OurActionListener.actionPerformed: " +
                "Could not rescale:\n" + ce);
            }
        }
        // Runs whether or not a rescale happened, except after a validation error returns early
        // above.
        super.commitAndSendCommands();
    }
    
    /**
     * Return a small image that represents the passed-in color.
     * @param color the color to represent
     * @return an image 
     */
    private Image getColorRectangle(Color color) {
        // A 30 by 10 swatch, fully filled with the given color, used as a label icon in the range
        // rows.
        Image image = new BufferedImage(30, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D)image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 30, 10);
        return image;
    }

    /**
     * Release the components and listeners of this panel when it is deleted.
     */
    public void objectDeleted(DeleteableEvent e) {
        // Each field is checked for null because this method nulls them below, and _colorScaleGUI
        // stays null if the components were never built.
        if(_minMaxPanel != null) {
            _minMaxPanel.removeAll();
        }
        if(_checkboxPanel != null) {
            _checkboxPanel.removeAll();
        }
        if(_colorRangesPanel != null) {
            _colorRangesPanel.removeAll();
        }
        if(_definedMinMaxFields != null) {
            _definedMinMaxFields.clear();
        }
        if(_colorScaleManagerButton != null) {
            _colorScaleManagerButton.removeActionListener(this);
        }
        if(getColorScale() != null) {
            getColorScale().removeColorScaleListener(this);
        }
        if(_colorScaleGUI != null) {
            _colorScaleGUI.clear();
        }
        _minMaxPanel = null;
        _checkboxPanel = null;
        _colorRangesPanel = null;
        _colorScaleManagerButton = null;
        _colorScaleManagerPanel = null;
        _colorScale = null;
        _colorScaleGUI = null;
        _formatter = null;
        _definedMinMaxFields = null;
        
        super.objectDeleted(e);
    }

    
    // ============= DataLayerViewListener methods ===================
    
    public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {}
    /**
     * Only changes to the current color scale affect this panel; these other view events are
     * ignored.
     */
    public void dataLayerViewImageChanged(DataLayerViewEvent e) {}
    public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {}

    public void displayNameChanged(DataLayerViewEvent e) {}

    public void menuNameChanged(DataLayerViewEvent e) {}

    public void optionChanged(DataLayerViewEvent e) {}
    
    public void currentColorScaleChanged(DataLayerViewEvent e) {
        // A view that loses its scale leaves the panel showing the previous one.
        if (null == e.getDataLayerView().getCurrentColorScale())
            return;
        // First scale after a construction without one: build everything; initComponents picks up
        // the scale itself.
        if (null == _colorScaleGUI) {
            initComponents();
            return;
        }
        clearComponents();
        // The listener is moved to the new scale before reinit reads values from it.
        setColorScale( e.getDataLayerView().getCurrentColorScale());
        reinit();
    }
    // ============== end DataLayerViewListener methods, ==========

    // ================= begin ColorScaleListener methods, ==========
    /**
     * Perform notification of relevant changes to the given ColorScale object
     * data members.
     */
    public void colorScaleChanged(ColorScaleEvent e) {
        // Also fires for edits made through commitAndSendCommands; setColorScale then sees the
        // same instance and leaves the listeners unchanged.
        if (null == e.getSource())
            return;
        clearComponents();
        setColorScale( e.getColorScale());
        reinit();
    }
    // ================= end ColorScaleListener methods, ==========


    /**
     * Listener for the "define ranges" checkbox; switches between the
     * min/max fields and the per-range fields.
     *
     */
    public class DefineRangesListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // Switching mode rebuilds the fields from the scale, so unsaved edits in the other
            // mode's fields are discarded.
            _defineRangesSelected = ((JCheckBox)event.getSource()).isSelected();
            reinit();
        }
    }

    /**
     * Each click opens a new frame holding a ColorScaleManagerPanel for this view; any Throwable
     * from building it is logged instead of being thrown.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            DataLayerView view = getDataLayerView();
            JFrame colorScaleManagerFrame = new JFrame("Choose color scale for layer " + view.getDisplayName());

            ColorScaleManagerPanel csmPanel = 
                new ColorScaleManagerPanel(JAMLocator.getJAMLocator().getJAM(getJAMId()), true, view);
            colorScaleManagerFrame.getContentPane().add(csmPanel);
            colorScaleManagerFrame.pack();
            colorScaleManagerFrame.setVisible(true);
        }
        catch (Throwable t) {
            LoggerUtils.logStackTrace(_log, t);
        }
    }
    
}
