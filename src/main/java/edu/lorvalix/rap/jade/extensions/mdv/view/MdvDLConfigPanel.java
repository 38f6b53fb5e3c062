/*
 * Builds a Swing panel, on top of SimpleDLConfigPanel, that edits how an MDV data layer is drawn
 * as a grid and as line contours, and how its contour labels look. The constructor and reinit both
 * run initContourConfigPanel, which looks up setting groups by key from getCSGroup(). It wraps
 * each setting in a ConfigSettingJPanel through SwingConfigSettingUtils, registers the inner
 * widget, and stacks the panels into the inherited box or into one titled line-contour panel.
 * Inner listener classes show, hide or enable dependent panels as check boxes and combo boxes
 * change, then re-pack the enclosing window. commitAndSendCommands commits only the settings whose
 * widget state differs from the stored value, then defers to the superclass.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.LineContourCSGroup;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontSizeConfigSetting;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontStyleCSGroup;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingComponentIF;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJCheckBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJComboBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 *  This class is a view of the configuration settings for an MDV DataLayer.
 */
public class MdvDLConfigPanel extends SimpleDLConfigPanel {
	/**
	 * Used by setDataLayerView, commitAndSendCommands and the font listeners; the listeners log
	 * failures here instead of showing a dialog.
	 */
	private static final Logger _log = Logger
			.getLogger(MdvDLConfigPanel.class.getName());

	/**
	 * Titled panel that holds every line-contour control; shown or hidden as a whole by
	 * LineContourCheckboxListener. The other listeners also test it for null to tell whether the
	 * contour section was ever built.
	 */
	private JPanel _contourLineConfigPanel;
	/**
	 * Holds the color, auto-delta, delta, min and max rows; hidden while color-scale bins set the
	 * contour intervals.
	 */
	private JPanel _contourDetailConfigPanel;
	/**
	 * Wrapper for the density slider; it is rebuilt on every init, while the slider inside it is
	 * not.
	 */
	private JPanel _labelDensityPanel;
	/**
	 * Created only while null, so one slider and its value survive reinit; commitAndSendCommands
	 * reads its value.
	 */
	private JSlider _labelDensitySlider;
	/**
	 * Set by initContourLabelFontStylePanel; parseFont reads it, so that method must run before
	 * any sample-text update.
	 */
	private FontStyleCSGroup _fontStyleCSGroup;
	/**
	 * These three style panels are kept as fields so OurFontStyleListener can keep plain exclusive
	 * of italic and bold.
	 */
	private ConfigSettingJPanel _plainStylePanel;
	private ConfigSettingJPanel _italicStylePanel;
	private ConfigSettingJPanel _boldStylePanel;
	private ConfigSettingJPanel _fontSizePanel;
	private ConfigSettingJPanel _fontColorPanel;
	/**
	 * Its selected item is compared with the text "None" by GridRenderingStyleListener and with
	 * the stored setting in commitAndSendCommands.
	 */
	private ConfigSettingJComboBox _renderingStyleComboBox;
	/**
	 * Null when the contour grid group is absent; every reader checks for null first.
	 */
	private ConfigSettingJCheckBox _showLineContoursCheckBox;
	private ConfigSettingJCheckBox _useColorScaleBinsAsLineContoursCheckBox;
	/**
	 * Shown only when no grid is drawn, because the color-scale-bin choice applies only to lines
	 * without a grid.
	 */
	private ConfigSettingJPanel _useColorScaleBinsAsIntervalsPanel;
	private ConfigSettingJPanel _deltaPanel;
	/**
	 * Built only while null, so the same panel object is reused on each rebuild.
	 */
	private ConfigSettingJPanel _showContourLabelsPanel;
	/**
	 * Kept as a field so a rebuild can take the old instance out of the box before making a new
	 * one.
	 */
	private JPanel _secondaryFieldsPanel;
	/**
	 * Label whose font and color preview the current contour-label settings; updateSampleText
	 * restyles it.
	 */
	private JLabel _sampleText = new JLabel("Sample Font Text");

	/**
	 * initFromContext reads getCSGroup(), so it has to run after the superclass constructor has
	 * taken the view.
	 */
	public MdvDLConfigPanel(DataLayerView dlView) {
		super(dlView);
		initFromContext();
	}

	private void initFromContext() {

		initContourConfigPanel();
	}

	/**
	 * Order matters: clearComponents and removeAllFromBox drop the old widgets and boxed panels,
	 * then the superclass reinitialises, and only then is the contour section rebuilt into an
	 * empty box.
	 */
	protected void reinit() {
		clearComponents();
		removeAllFromBox();
		super.reinit();
		initFromContext();
	}

	/**
	 * Create a panel for selecting grid rendering options
	 */
	protected void initContourConfigPanel() {

		// One GridBagLayout is shared by the line-contour panel. Each child there gets constraints
		// from createGridBagConstraints(1, newYPosition()), which is column 1 and the next row.
		// _yPosition is reset to 0 so the rows restart on every rebuild.
		GridBagLayout layout = new GridBagLayout();
		_yPosition = 0;
		try {
			// The rendering-style setting lives in the top group, while the contour-grid and
			// line-contour groups are sub-groups found by key and cast. A group of another type
			// throws ClassCastException, which the generic catch at the end turns into an error
			// dialog.
			ConfigSettingJPanel gridRenderingPanel = SwingConfigSettingUtils
					.createJPanel(getCSGroup(), "cs_gridRenderingStyle");
			ContourGridCSGroup mdvCSGroup = (ContourGridCSGroup) getCSGroup()
					.getCSGroup("csg_contourGrid");
			LineContourCSGroup lineContourCSGroup = (LineContourCSGroup) getCSGroup()
					.getCSGroup("csg_lineContours");

			// The show-lines toggle can exist only when the contour-grid group exists, because it
			// is read from that group.
			ConfigSettingJPanel showingLineContoursPanel = null;
			if (mdvCSGroup != null) {
				showingLineContoursPanel = SwingConfigSettingUtils
						.createJPanel(mdvCSGroup, "cs_showContourLines");
			}
			if (gridRenderingPanel != null) {
				gridRenderingPanel.setVisible(true);
				_renderingStyleComboBox = ((ConfigSettingJComboBox) gridRenderingPanel
						.getComponent());
				_renderingStyleComboBox
						.addActionListener(new GridRenderingStyleListener());
				registerComponent(_renderingStyleComboBox);
				addToBox(gridRenderingPanel);
			}
			if (showingLineContoursPanel != null) {
				showingLineContoursPanel.setVisible(true);
				_showLineContoursCheckBox = ((ConfigSettingJCheckBox) showingLineContoursPanel
						.getComponent());
				_showLineContoursCheckBox
						.addActionListener(new LineContourCheckboxListener());
				registerComponent(_showLineContoursCheckBox);
				addToBox(showingLineContoursPanel);
			}
			// With no contour-grid group, only the rendering-style and toggle rows are built, and
			// the line-contour panel stays null. The null checks in the listeners cover this case.
			if (mdvCSGroup == null)
				return;
			_contourLineConfigPanel = new JPanel();

			// Initial visibility: shown when the setting says lines are on; otherwise it follows
			// the toggle's checked state, and with no toggle it is hidden.
			if (mdvCSGroup.isShowingLineContours()) {
				_contourLineConfigPanel.setVisible(true);
			} else {
				if (showingLineContoursPanel != null) {
					_contourLineConfigPanel
							.setVisible(_showLineContoursCheckBox.isSelected());
				} else {
					_contourLineConfigPanel.setVisible(false);
				}
			}

			Border etchedBorder = BorderFactory.createLineBorder(
					Color.DARK_GRAY, 1);
			Border border = BorderFactory
					.createTitledBorder(etchedBorder, "Line Contour Configuration");
			_contourLineConfigPanel.setBorder(border);
			_contourLineConfigPanel.setLayout(layout);

			// The checkbox inside drives OurShowLineContourConfigOptionsListener. The panel starts
			// visible only when no grid is drawn, the same rule GridRenderingStyleListener applies
			// later for the style "None".
			_useColorScaleBinsAsIntervalsPanel = SwingConfigSettingUtils
					.createJPanel(lineContourCSGroup,
							"cs_useColorScaleForLineContourIntervals");
			_useColorScaleBinsAsLineContoursCheckBox = (ConfigSettingJCheckBox) _useColorScaleBinsAsIntervalsPanel
					.getComponent();
			_useColorScaleBinsAsIntervalsPanel.setVisible(!mdvCSGroup
					.isShowingGrid());
			_useColorScaleBinsAsLineContoursCheckBox
					.addActionListener(new OurShowLineContourConfigOptionsListener());

			if (_useColorScaleBinsAsIntervalsPanel != null) {
				GridBagConstraints constraints = createGridBagConstraints(1,
						newYPosition());
				layout.setConstraints(_useColorScaleBinsAsIntervalsPanel,
						constraints);
				_contourLineConfigPanel.add(_useColorScaleBinsAsIntervalsPanel);
				registerComponent(_useColorScaleBinsAsIntervalsPanel
						.getComponent());
			}


			ConfigSettingJPanel lineThicknessPanel = SwingConfigSettingUtils
					.createJPanel(lineContourCSGroup, "cs_contourLineThickness");

			if (lineThicknessPanel != null) {
				lineThicknessPanel.setVisible(true);
				GridBagConstraints lineThicknessConstraints = createGridBagConstraints(
						1, newYPosition());
				layout.setConstraints(lineThicknessPanel,
						lineThicknessConstraints);
				_contourLineConfigPanel.add(lineThicknessPanel);
				registerComponent(lineThicknessPanel.getComponent());
			}

			// create the subpanel which will house the panels which relate to
			// the data interval panels, but be hidden when color-scale bins are
			// to be used for contour intervals
			_contourDetailConfigPanel = new JPanel();
			// This sub-panel uses a vertical BoxLayout, so its rows stack in the order they are
			// added: color, auto delta, delta, min, max. The row numbers taken for them still
			// advance the shared counter.
			_contourDetailConfigPanel.setLayout(new BoxLayout(
					_contourDetailConfigPanel, BoxLayout.Y_AXIS));
			GridBagConstraints contourDetailPanelConstraints = createGridBagConstraints(
					1, newYPosition());
			layout.setConstraints(_contourDetailConfigPanel,
					contourDetailPanelConstraints);
			_contourLineConfigPanel.add(_contourDetailConfigPanel);

			ConfigSettingJPanel colorPanel = SwingConfigSettingUtils
					.createJPanel(lineContourCSGroup, "cs_contourLineColor");

			if (colorPanel != null) {
				colorPanel.setVisible(true);
				GridBagConstraints colorPanelConstraints = createGridBagConstraints(
						1, newYPosition());
				layout.setConstraints(colorPanel, colorPanelConstraints);
				_contourDetailConfigPanel.add(colorPanel);
				registerComponent(colorPanel.getComponent());
			}

			ConfigSettingJPanel useAutoDeltaPanel = SwingConfigSettingUtils
					.createJPanel(lineContourCSGroup, "cs_lineContourAutoDelta");
			ConfigSettingJCheckBox useAutoDeltaPanelCheckBox = (ConfigSettingJCheckBox) useAutoDeltaPanel
					.getComponent();
			// Hides the fixed-delta field while auto delta is checked and shows it when unchecked.
			// It reads the _deltaPanel field when the event fires, so it sees the panel assigned
			// further down.
			useAutoDeltaPanelCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e != null && (e.getSource() instanceof JCheckBox)
							&& _deltaPanel != null) {

						_deltaPanel.setVisible(!((JCheckBox) e.getSource())
								.isSelected());
						// The root pane's parent is cast to a Window and packed, so the dialog
						// resizes to fit the rows just shown or hidden. This assumes the panel
						// sits inside a window's root pane.
						Container container = getRootPane();
						((Window) container.getParent()).pack();
					}
				}
			});

			if (useAutoDeltaPanel != null) {
				useAutoDeltaPanel.setVisible(true);
				GridBagConstraints autoDeltaConstraints = createGridBagConstraints(
						1, newYPosition());
				layout.setConstraints(useAutoDeltaPanel, autoDeltaConstraints);
				_contourDetailConfigPanel.add(useAutoDeltaPanel);
				registerComponent(useAutoDeltaPanel.getComponent());
			}

			_deltaPanel = SwingConfigSettingUtils.createJPanel(
					lineContourCSGroup, "cs_lineContourDelta");

			// Starts with the same rule the auto-delta listener applies: the delta field is
			// visible only while auto delta is unchecked.
			if (_deltaPanel != null) {
				_deltaPanel.setVisible(!((ConfigSettingJCheckBox) useAutoDeltaPanel
						.getComponent()).isSelected());

				GridBagConstraints deltaConstraints = createGridBagConstraints(
						1, newYPosition());
				layout.setConstraints(_deltaPanel, deltaConstraints);
				_contourDetailConfigPanel.add(_deltaPanel);
				registerComponent(_deltaPanel.getComponent());
			}

			ConfigSettingJPanel minPanel = SwingConfigSettingUtils
					.createJPanel(lineContourCSGroup, "cs_lineContourMinValue");
			if (minPanel != null) {
				minPanel.setVisible(true);
				GridBagConstraints minConstraints = createGridBagConstraints(1,
						newYPosition());
				layout.setConstraints(minPanel, minConstraints);
				_contourDetailConfigPanel.add(minPanel);
				registerComponent(minPanel.getComponent());
			}

			ConfigSettingJPanel maxPanel = SwingConfigSettingUtils
					.createJPanel(lineContourCSGroup, "cs_lineContourMaxValue");
			if (maxPanel != null) {
				maxPanel.setVisible(true);
				GridBagConstraints maxConstraints = createGridBagConstraints(1,
						newYPosition());
				layout.setConstraints(maxPanel, maxConstraints);
				_contourDetailConfigPanel.add(maxPanel);
				registerComponent(maxPanel.getComponent());
			}
			// Initial visibility of the interval rows: hidden when the stored setting uses
			// color-scale bins as the line-contour intervals.
			_contourDetailConfigPanel.setVisible(!lineContourCSGroup
					.useColorScaleBinsAsLineContourIntervals());

			if (_showContourLabelsPanel == null) {
				_showContourLabelsPanel = SwingConfigSettingUtils.createJPanel(
						lineContourCSGroup, "cs_showingLabels");
			}
			if (_showContourLabelsPanel != null) {
				_showContourLabelsPanel.setVisible(true);
				GridBagConstraints showContourLabelsPanelConstraints = createGridBagConstraints(
						1, newYPosition());
				layout.setConstraints(_showContourLabelsPanel,
						showContourLabelsPanelConstraints);
				_contourLineConfigPanel.add(_showContourLabelsPanel);
				registerComponent(_showContourLabelsPanel.getComponent());
			}

			// The smoothing and de-smoothing toggles and their coefficients come from the
			// contour-grid group, not the line-contour group.
			ConfigSettingJPanel smoothDataPanel = SwingConfigSettingUtils
					.createJPanel(mdvCSGroup, "cs_showSmoothData");

			if (smoothDataPanel != null) {
				smoothDataPanel.setVisible(true);
				GridBagConstraints smoothDataContourPanelConstraints = createGridBagConstraints(
						1, newYPosition());
				layout.setConstraints(smoothDataPanel,
						smoothDataContourPanelConstraints);
				_contourLineConfigPanel.add(smoothDataPanel);
				registerComponent(smoothDataPanel.getComponent());
			}

			ConfigSettingJPanel smoothCoeffPanel = SwingConfigSettingUtils
					.createJPanel(mdvCSGroup, "cs_smoothData");

			if (smoothCoeffPanel != null) {
				smoothCoeffPanel.setVisible(true);
				GridBagConstraints smoothCoeffConstraints = createGridBagConstraints(
						1, newYPosition());
				layout.setConstraints(smoothCoeffPanel, smoothCoeffConstraints);
				_contourLineConfigPanel.add(smoothCoeffPanel);
				registerComponent(smoothCoeffPanel.getComponent());
				// The coefficient panel's direct children start enabled only when the smoothing
				// box is checked. SmoothCBListener keeps this in step afterwards.
				if (smoothDataPanel != null) {
					ConfigSettingJCheckBox smoothdataCB = (ConfigSettingJCheckBox) smoothDataPanel
							.getComponent();
					/**
					 * The following code to disable/unable the configuration
					 * which could help the client to avoid enter invalid
					 * parameter (e.g. 0 or empty) when it is grey out.By
					 * default, this configuration is disabled.
					 */
					Container container = smoothCoeffPanel;
					Component[] components = container.getComponents();
					for (Component component : components) {
						component.setEnabled(smoothdataCB.isSelected());
					}
				}
			}

			// The de-smoothing pair is built the same way as the smoothing pair, with its
			// coefficient children enabled only while its own box is checked.
			ConfigSettingJPanel desmoothDataPanel = SwingConfigSettingUtils
					.createJPanel(mdvCSGroup, "cs_showDeSmoothData");

			if (desmoothDataPanel != null) {
				desmoothDataPanel.setVisible(true);
				GridBagConstraints desmoothDataContourPanelConstraints = createGridBagConstraints(
						1, newYPosition());
				layout.setConstraints(desmoothDataPanel,
						desmoothDataContourPanelConstraints);
				_contourLineConfigPanel.add(desmoothDataPanel);
				registerComponent(desmoothDataPanel.getComponent());
			}

			ConfigSettingJPanel desmoothCoeffPanel = SwingConfigSettingUtils
					.createJPanel(mdvCSGroup, "cs_desmoothData");

			if (desmoothCoeffPanel != null) {
				desmoothCoeffPanel.setVisible(true);
				GridBagConstraints desmoothCoeffConstraints = createGridBagConstraints(
						1, newYPosition());
				layout.setConstraints(desmoothCoeffPanel,
						desmoothCoeffConstraints);
				_contourLineConfigPanel.add(desmoothCoeffPanel);
				registerComponent(desmoothCoeffPanel.getComponent());
				if (desmoothDataPanel != null) {
					ConfigSettingJCheckBox desmoothdataCB = (ConfigSettingJCheckBox) desmoothDataPanel
							.getComponent();
					/**
					 * The following code to disable/unable the configuration
					 * which could help the client to avoid enter invalid
					 * parameter (e.g. 0 or empty) when it is grey out.By
					 * default, this configuration is disabled.
					 */
					Container container = desmoothCoeffPanel;
					Component[] components = container.getComponents();
					for (Component component : components) {
						component.setEnabled(desmoothdataCB.isSelected());
					}
				}
			}

			// Listeners are attached only when both panels of a pair exist. SmoothCBListener also
			// needs the de-smoothing pair, because it drives those panels too.
			if (desmoothDataPanel != null && desmoothCoeffPanel != null) {
				JCheckBox desmoothDataCB = (JCheckBox) desmoothDataPanel
						.getComponent();
				desmoothDataCB.addActionListener(new DeSmoothCBListener(
						desmoothCoeffPanel));

				if (smoothDataPanel != null && smoothCoeffPanel != null) {
					JCheckBox smoothDataCB = (JCheckBox) smoothDataPanel
							.getComponent();
					smoothDataCB.addActionListener(new SmoothCBListener(
							smoothCoeffPanel, desmoothDataPanel,
							desmoothCoeffPanel));
				}
			}

			// Add panel for contour labels
			JPanel labelPanel = new JPanel();
			// A separate titled box that groups font color, font size, font style and the sample
			// text.
			Border raisedBevel = BorderFactory.createRaisedBevelBorder();
			Border labelBorder = BorderFactory.createTitledBorder(raisedBevel,
					"Contour Labels");
			labelPanel.setBorder(labelBorder);

			_fontColorPanel = SwingConfigSettingUtils.createJPanel(
					getCSGroup(), "cs_fontColor");

			_fontSizePanel = SwingConfigSettingUtils.createJPanel(getCSGroup(),
					"cs_fontSize");

			// One listener serves both combo boxes; it treats the event source as a
			// ConfigSettingComponentIF.
			OurFontListener fontListener = new OurFontListener();
			((ConfigSettingJComboBox) _fontColorPanel.getComponent())
					.addActionListener(fontListener);
			((ConfigSettingJComboBox) _fontSizePanel.getComponent())
					.addActionListener(fontListener);
			// The interval rows and the font-color row are shown unless bins are used and no grid
			// is drawn. For example, bins true with the grid shown gives true, so they are
			// visible; bins true with no grid gives false, so they are hidden.
			setLineContourIntervalsAndColorsVisible(!lineContourCSGroup
					.useColorScaleBinsAsLineContourIntervals()
					|| mdvCSGroup.isShowingGrid());

			JPanel fontStylePanel = initContourLabelFontStylePanel();

			// The label box has its own GridBagLayout with fixed rows 0, 4 and 8. The sample text
			// takes its row from the shared counter instead.
			GridBagLayout labelLayout = new GridBagLayout();
			labelLayout.setConstraints(_fontColorPanel,
					createGridBagConstraints(1, 0));
			labelLayout.setConstraints(_fontSizePanel,
					createGridBagConstraints(1, 4));
			labelLayout.setConstraints(fontStylePanel,
					createGridBagConstraints(1, 8));

			labelPanel.setLayout(labelLayout);
			labelPanel.add(_fontColorPanel);
			labelPanel.add(_fontSizePanel);
			labelPanel.add(fontStylePanel);

			registerComponent(_fontColorPanel.getComponent());
			registerComponent(_fontSizePanel.getComponent());

			// Add the sample western text panel for bold , italize, color and
			// size distinguish
			GridBagConstraints sampleTextConstraints = createGridBagConstraints(
					1, newYPosition());
			// Insets are top 0, left 8, bottom 5 and right 1, which indent the sample text under
			// the style row.
			sampleTextConstraints.insets = new Insets(0, 8, 5, 1);
			labelLayout.setConstraints(_sampleText, sampleTextConstraints);
			labelPanel.add(_sampleText);

			GridBagConstraints labelConstraints = createGridBagConstraints(1,
					newYPosition());
			layout.setConstraints(labelPanel, labelConstraints);
			_contourLineConfigPanel.add(labelPanel);

			// Add the slider to choose the density for contour labels
			if (_labelDensitySlider == null) {
				// Add the javax JSlider for label density
				int initialDensity = Integer.parseInt(lineContourCSGroup
						.getConfigSetting("cs_labelDensity").getSelectedValue());
				_labelDensitySlider = new JSlider(JSlider.HORIZONTAL, 1, 40,
						initialDensity);

			}

			_labelDensitySlider.setAlignmentX(Component.CENTER_ALIGNMENT);
			_labelDensitySlider.setSnapToTicks(false);

			// Turn on labels at major tick marks.
			_labelDensitySlider.setMajorTickSpacing(7);
			_labelDensitySlider.setMinorTickSpacing(14);
			_labelDensitySlider.setPaintTicks(true);
			_labelDensitySlider.setPaintLabels(true);
			_labelDensitySlider.setInverted(false);
			// This table replaces the numeric labels: only the ends are labelled, "Less" at 1 and
			// "More" at 40.
			Dictionary<Integer, JLabel> labelDict = new Hashtable<Integer, JLabel>();
			labelDict.put(1, new JLabel("Less"));
			labelDict.put(40, new JLabel("More"));
			_labelDensitySlider.setLabelTable(labelDict);

			_labelDensityPanel = new JPanel(new GridLayout(1, 1));
			_labelDensityPanel.setBorder(new TitledBorder(
					"Contour Label Density"));
			_labelDensityPanel.add(_labelDensitySlider);

			GridBagConstraints labelDensityConstraints = createGridBagConstraints(
					1, newYPosition());
			layout.setConstraints(_labelDensityPanel, labelDensityConstraints);

			_contourLineConfigPanel.add(_labelDensityPanel);

			addToBox(_contourLineConfigPanel);

			// Secondary fields (points of interest) settings
			try {
				// The secondary panel is created only when at least one of its three settings
				// yields a panel. The previous instance is removed first so reinit does not box it
				// twice.
				if (_secondaryFieldsPanel != null)
					removeFromBox(_secondaryFieldsPanel);
				ConfigSettingJPanel renderSecFieldPanel = SwingConfigSettingUtils
						.createJPanel(getCSGroup(), "cs_showPOIs");
				if (renderSecFieldPanel != null) {
					registerComponent(renderSecFieldPanel.getComponent());
					layout.setConstraints(renderSecFieldPanel,
							createGridBagConstraints(1, newYPosition()));
					_secondaryFieldsPanel = new JPanel();
					_secondaryFieldsPanel.add(renderSecFieldPanel);
				}

				ConfigSettingJPanel secFieldColorPanel = SwingConfigSettingUtils
						.createJPanel(getCSGroup(), "cs_poi_color");
				if (secFieldColorPanel != null) {
					registerComponent(secFieldColorPanel.getComponent());
					layout.setConstraints(secFieldColorPanel,
							createGridBagConstraints(1, newYPosition()));
					if (_secondaryFieldsPanel == null) {
						_secondaryFieldsPanel = new JPanel();
					}
					_secondaryFieldsPanel.add(secFieldColorPanel);
				}

				ConfigSettingJPanel secFieldInMarginPanel = SwingConfigSettingUtils
						.createJPanel(getCSGroup(), "cs_poisInMargin");
				if (secFieldInMarginPanel != null) {
					registerComponent(secFieldInMarginPanel.getComponent());
					layout.setConstraints(secFieldInMarginPanel,
							createGridBagConstraints(1, newYPosition()));
					if (_secondaryFieldsPanel == null) {
						_secondaryFieldsPanel = new JPanel();
					}
					_secondaryFieldsPanel.add(secFieldInMarginPanel);
				}

				if (_secondaryFieldsPanel != null) {
					addToBox(_secondaryFieldsPanel);
				}
			} catch (ConfigException e) {
			}
			// Runs after initContourLabelFontStylePanel, so _fontStyleCSGroup is set before
			// parseFont reads it.
			updateSampleText();
		} catch (ConfigException ce) {
			SwingConfigSettingUtils.showErrorDialog(ce);
		} catch (Exception ex) {
			ex.printStackTrace();
			SwingConfigSettingUtils.showErrorDialog(ex.getMessage());
		}
	}

	/**
	 * A view whose data layer is null is logged as severe and not handed to the superclass, so the
	 * previous view stays. A null view itself fails on the first call.
	 */
	public void setDataLayerView(DataLayerView dlView) {
		if (dlView.getDataLayer() == null) {
			_log
					.severe("DataLayerView can not be null in MdvDLConfigPanel.setDataLayerView()");
			return;
		}
		super.setDataLayerView(dlView);
	}

	/**
	 * Returns without committing anything, and without calling the superclass, when no view is
	 * set. Otherwise each block commits a key only when the widget differs from the stored value,
	 * and the superclass runs even after a caught exception.
	 */
	protected void commitAndSendCommands() {
		if (null == getDataLayerView())
			return;
		try {
			ListConfigSetting gridRenderingStyleCS = ((ListConfigSetting) getCSGroup()
					.getConfigSetting("cs_gridRenderingStyle"));
			if (gridRenderingStyleCS != null
					&& _renderingStyleComboBox != null) {
				// Compares the stored selected text with the combo's selected item through equals,
				// so a same-valued selection is not committed.
				if (!gridRenderingStyleCS.getSelectedValue().equals(
						_renderingStyleComboBox.getSelectedItem()))
					getCSGroup().commit("cs_gridRenderingStyle");
			}
			ContourGridCSGroup mdvCSGroup = (ContourGridCSGroup) getCSGroup()
					.getCSGroup("csg_contourGrid");
			if (mdvCSGroup != null) {
				boolean showLineContoursConfigSelected = ((BooleanConfigSetting) mdvCSGroup
						.getConfigSetting("cs_showContourLines")).isSelected();
				if (_showLineContoursCheckBox != null) {
					if (showLineContoursConfigSelected != _showLineContoursCheckBox
							.isSelected()) {
						getCSGroup().commit("cs_showContourLines");
					}
				}
				// For example, if the slider reads 12 and the stored density is "20", the setting
				// is updated to the single value "12" and then committed; if both are 20, nothing
				// is sent.
				if (_labelDensitySlider != null) {
					int sliderDensity = _labelDensitySlider.getValue();
					int configDensity = Integer.parseInt(mdvCSGroup
							.getConfigSetting("cs_labelDensity")
							.getSelectedValue());
					if (sliderDensity != configDensity) {
						getCSGroup().updateSetting("cs_labelDensity",
								new String[] { Integer
										.toString(sliderDensity) });
						getCSGroup().commit("cs_labelDensity");
					}
				}
			}
		} catch (ConfigException ce) {
			SwingConfigSettingUtils.showErrorDialog(ce);
		} catch (Exception ex) {
			ex.printStackTrace();
			_log.warning("Exception while getting JAM from JAMLocator:" + ex);
			_log.throwing(SimpleDLConfigPanel.class.getName(), "sendCommand",
					ex);
		}
		super.commitAndSendCommands();
	}

	/**
	 * Shows or hides the whole line-contour panel to match the show-lines toggle, then re-packs
	 * the window.
	 */
	private class LineContourCheckboxListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (null == e)
				return;
			if ((e.getSource() instanceof JCheckBox)
					&& _contourLineConfigPanel != null) {
				_contourLineConfigPanel
						.setVisible(_showLineContoursCheckBox.isSelected());
				Container container = getRootPane();
				((Window) container.getParent()).pack();
			}
		}
	}

	/**
	 * Choosing "None" shows the bins choice. Any other style hides it and forces the interval and
	 * font-color rows visible, because bins apply only without a grid. For "None", those rows keep
	 * their current visibility.
	 */
	private class GridRenderingStyleListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			if (null == e)
				return;
			if (_contourLineConfigPanel != null) {
				String renderingStyle = (String) _renderingStyleComboBox
						.getSelectedItem();
				boolean noGrid = renderingStyle.equals("None");
				_useColorScaleBinsAsIntervalsPanel.setVisible(noGrid);
				if (!noGrid)
					setLineContourIntervalsAndColorsVisible(true);
				Container container = getRootPane();
				((Window) container.getParent()).pack();
			}
		}
	}

	/**
	 * Sets the visibility on panels associated with line contour intervals and
	 * colors. This is separated out because they should be hidden when using
	 * the color scale bins for the contour data intervals
	 */
	private void setLineContourIntervalsAndColorsVisible(boolean shown) {
		// Both panels must already exist; the font-color row hides together with the interval
		// rows.
		_contourDetailConfigPanel.setVisible(shown);
		_fontColorPanel.setVisible(shown);
	}

	/**
	 * Shows the interval and font-color rows exactly when the bins checkbox is unchecked.
	 */
	private class OurShowLineContourConfigOptionsListener implements
			ActionListener {
		public void actionPerformed(ActionEvent ev) {
			if (null != ev && ev.getSource() instanceof JCheckBox
					&& _contourDetailConfigPanel != null) {
				setLineContourIntervalsAndColorsVisible(!_useColorScaleBinsAsLineContoursCheckBox
						.isSelected());
				Container container = getRootPane();
				((Window) container.getParent()).pack();
			}
		}
	}

	/**
	 * Enables or disables the smoothing and de-smoothing parameters as the
	 * smooth-data check box is toggled, so invalid parameters can not be
	 * entered while they are greyed out.
	 */
	private class SmoothCBListener implements ActionListener {
		/**
		 * Holds the smoothing coefficient panel, the de-smoothing toggle panel and the
		 * de-smoothing coefficient panel, as passed in by initContourConfigPanel.
		 */
		private Component smcoeffComponent;
		private Component desmoothcheckBoxComponent;
		private Component desmcoeffComponent;

		public SmoothCBListener(Component smcoeffComponent,
				Component desmoothcheckBoxComponent, Component desmcoeffComponent) {
			this.smcoeffComponent = smcoeffComponent;
			this.desmoothcheckBoxComponent = desmoothcheckBoxComponent;
			this.desmcoeffComponent = desmcoeffComponent;
		}

		/**
		 * For example, if smoothing is unchecked while de-smoothing is checked and its coefficient
		 * is blank, both coefficient panels are disabled and the blank field becomes "0". If
		 * de-smoothing is unchecked, its coefficient is left alone, since DeSmoothCBListener
		 * already disabled it.
		 */
		public void actionPerformed(ActionEvent ev) {
			if (ev != null) {
				if (!(ev.getSource() instanceof JCheckBox)) {
					return;
				} else {
					JCheckBox smoothDataCB = (JCheckBox) ev.getSource();
					/**
					 * The following code to disable/unable the configuration
					 * which could help the client to avoid enter invalid
					 * parameter (e.g. 0 or empty) when it is grey out.By
					 * default, this configuration is disabled.
					 */
					if (smcoeffComponent != null) {
						// The container and each direct child follow the smoothing box. A blank
						// text field is set to "0" only on disabling, so a greyed-out field never
						// holds empty text.
						smcoeffComponent
								.setEnabled(smoothDataCB.isSelected() == true);
						if (smcoeffComponent instanceof Container) {
							Container container = (Container) smcoeffComponent;
							Component[] components = container.getComponents();
							for (int i = 0; i < components.length; i++) {
								components[i].setEnabled(smoothDataCB
										.isSelected() == true);
								if (components[i] instanceof JTextField) {
									if (smoothDataCB.isSelected() == false) {
										String string = ((JTextField) components[i])
												.getText().trim();
										if (string.length() == 0) {
											((JTextField) components[i])
													.setText("0");
										}
									}
								}
							}
						}
					}

					// De-smoothing is allowed only while smoothing is on, so its toggle panel and
					// children follow the smoothing box.
					if (desmoothcheckBoxComponent != null) {
						desmoothcheckBoxComponent.setEnabled(smoothDataCB
								.isSelected() == true);
						if (desmoothcheckBoxComponent instanceof Container) {
							Container container = (Container) desmoothcheckBoxComponent;
							Component[] components = container.getComponents();
							for (int i = 0; i < components.length; i++) {
								components[i].setEnabled(smoothDataCB
										.isSelected() == true);
								// The de-smoothing coefficient follows the smoothing box only when
								// the de-smoothing box inside this panel is checked. Re-enabling
								// smoothing therefore re-enables that coefficient only if
								// de-smoothing was still checked.
								if (components[i] instanceof JCheckBox) {
									if (((JCheckBox) components[i])
											.isSelected() == true
											&& desmcoeffComponent != null) {
										desmcoeffComponent
												.setEnabled(smoothDataCB
														.isSelected() == true);
										if (desmcoeffComponent instanceof Container) {
											Container desmContainer = (Container) desmcoeffComponent;
											Component[] desmComponents = desmContainer
													.getComponents();
											for (int j = 0; j < desmComponents.length; j++) {
												desmComponents[j]
														.setEnabled(smoothDataCB
																.isSelected() == true);
												if (desmComponents[j] instanceof JTextField) {
													if (smoothDataCB
															.isSelected() == false) {
														String string = ((JTextField) desmComponents[j])
																.getText()
																.trim();
														if (string.length() == 0) {
															((JTextField) desmComponents[j])
																	.setText("0");
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Enables the de-smoothing coefficient panel and its direct children while de-smoothing is
	 * checked. When it is unchecked, a blank text field is filled with "0".
	 */
	private class DeSmoothCBListener implements ActionListener {
		private Component desmcoeffComponent;

		public DeSmoothCBListener(Component desmcoeffComponent) {
			this.desmcoeffComponent = desmcoeffComponent;
		}

		public void actionPerformed(ActionEvent ev) {
			if (ev != null) {
				if (!(ev.getSource() instanceof JCheckBox)) {
					return;
				} else {
					JCheckBox desmoothDataCB = (JCheckBox) ev.getSource();
					if (desmcoeffComponent != null) {
						desmcoeffComponent
								.setEnabled(desmoothDataCB.isSelected() == true);
						if (desmcoeffComponent instanceof Container) {
							Container container = (Container) desmcoeffComponent;
							Component[] components = container.getComponents();
							for (int i = 0; i < components.length; i++) {
								components[i].setEnabled(desmoothDataCB
										.isSelected() == true);
								if (components[i] instanceof JTextField) {
									if (desmoothDataCB.isSelected() == false) {
										String string = ((JTextField) components[i])
												.getText().trim();
										if (string.length() == 0) {
											((JTextField) components[i])
													.setText("0");
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Pushes the changed color or size widget into its setting through updateComponent, then
	 * refreshes the sample. A ConfigException is logged, and the window is re-packed either way.
	 */
	private class OurFontListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			if (null == ae)
				return;
			ConfigSettingComponentIF component = (ConfigSettingComponentIF) ae
					.getSource();
			try {
				updateComponent(component);
				updateSampleText();
			} catch (ConfigException ce) {
				_log
						.log(
								RapLogLevel.SEVERE,
								"MdvDLConfigPanel.OurFontListener.actionPerformed: Could not update sample text:\n"
										+ ce);
			}
			Container container = getRootPane();
			((Window) container.getParent()).pack();
		}
	}

	/**
	 * Update the font-atribute from the selected condition, need to do the
	 * update, then readers can see the bold or italic as the font style.
	 */
	private class OurFontStyleListener implements ItemListener {
		/**
		 * Registers the toggled box, updates all components, then keeps plain exclusive: checking
		 * plain clears italic and bold, and checking italic or bold clears plain. Each
		 * setSelected(false) fires this listener again for that box, but an unchecked box changes
		 * nothing further, so the chain stops after one level.
		 */
		public void itemStateChanged(ItemEvent ae) {
			if (null == ae)
				return;
			ConfigSettingJCheckBox component = (ConfigSettingJCheckBox) ae
					.getSource();
			try {
				registerComponent(component);
				updateComponents();
			} catch (ConfigException ce) {
				_log
						.log(
								RapLogLevel.SEVERE,
								"MdvDLConfigPanel.OurFontStyleListener.itemStateChanged: Could not update font-style settings:\n"
										+ ce);
				return;
			}
			if (component == (ConfigSettingJCheckBox) _plainStylePanel
					.getComponent()
					&& component.isSelected()) {
				((ConfigSettingJCheckBox) _italicStylePanel.getComponent())
						.setSelected(false);
				((ConfigSettingJCheckBox) _boldStylePanel.getComponent())
						.setSelected(false);
			} else if (component.isSelected()) {
				((ConfigSettingJCheckBox) _plainStylePanel.getComponent())
						.setSelected(false);
			}
			updateSampleText();
		}
	}

	/**
	 * This method is to update the sample western text based on the
	 * configSetting
	 */

	private void updateSampleText() {
		// Reads font and color fresh from the settings each time; a ConfigException leaves the
		// previous look and shows a dialog.
		Color fontColor;
		Font newFont;
		try {
			newFont = parseFont();
			fontColor = ((ColorConfigSetting) getCSGroup().getConfigSetting(
					"cs_fontColor")).getColor();
			_sampleText.setFont(newFont);
			_sampleText.setForeground(fontColor);
		} catch (ConfigException ce) {
			SwingConfigSettingUtils.showErrorDialog(ce);
		}
	}

	/**
	 * Convert FontSizeConfigSetting and FontStyleCSGroup to a font object.
	 * 
	 * @return Font
	 * @throws ConfigException
	 */
	private Font parseFont() throws ConfigException {
		// Font.decode reads the text as family, style and size joined by "-". Because fontFamily
		// is null, the family part is the literal text "null", and a size of 12 makes the text end
		// in "-12".
		String fontFamily = null;
		int fontSize = ((FontSizeConfigSetting) getCSGroup().getConfigSetting(
				"cs_fontSize")).getSize();
		String fontStyle = _fontStyleCSGroup.getStyleString();
		Font newFont = Font
				.decode(fontFamily + "-" + fontStyle + "-" + fontSize);
		return newFont;
	}

	/**
	 * This method is used to build the panel which includes the bold, italic
	 * and plain properties.
	 * 
	 * @return JPanel.
	 * @throws ConfigException
	 */
	private JPanel initContourLabelFontStylePanel() throws ConfigException {

		// Fills _fontStyleCSGroup and the three style panels that parseFont and
		// OurFontStyleListener depend on. It must run before the first updateSampleText.
		_fontStyleCSGroup = (FontStyleCSGroup) getCSGroup().getCSGroup(
				"csg_fontStyle");

		_plainStylePanel = SwingConfigSettingUtils.createJPanel(
				_fontStyleCSGroup, "cs_fontStylePlain");
		_italicStylePanel = SwingConfigSettingUtils.createJPanel(
				_fontStyleCSGroup, "cs_fontStyleItalic");
		_boldStylePanel = SwingConfigSettingUtils.createJPanel(
				_fontStyleCSGroup, "cs_fontStyleBold");

		// One item listener is shared by all three style boxes, and the source of each event tells
		// them apart.
		OurFontStyleListener cbListener = new OurFontStyleListener();
		((ConfigSettingJCheckBox) _plainStylePanel.getComponent())
				.addItemListener(cbListener);
		((ConfigSettingJCheckBox) _italicStylePanel.getComponent())
				.addItemListener(cbListener);
		((ConfigSettingJCheckBox) _boldStylePanel.getComponent())
				.addItemListener(cbListener);

		JPanel contourFontStylePanel = new JPanel();
		// One row with all components aligned to the left
		contourFontStylePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		contourFontStylePanel.add(_plainStylePanel);
		contourFontStylePanel.add(_italicStylePanel);
		contourFontStylePanel.add(_boldStylePanel);

		// The group's own label names the row and is tied to the box panel with setLabelFor.
		JLabel label = new JLabel(_fontStyleCSGroup.getLabel());
		label.setLabelFor(contourFontStylePanel);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(label);
		panel.add(contourFontStylePanel);
		panel.setVisible(true);
		return panel;
	}

	/**
	 * This class is used to disable/enable contour label component while the
	 * ContourLines CheckBox is unchecked
	 * 
	 */
	private class ContourLineCBListener implements ActionListener {
		/**
		 * Enables the given component and its direct children while the triggering check box is
		 * checked, and disables them otherwise.
		 */
		private Component labelComponent;

		public ContourLineCBListener(Component labelComponent) {
			this.labelComponent = labelComponent;
		}

		public void actionPerformed(ActionEvent ev) {
			if (ev != null) {
				if (!(ev.getSource() instanceof JCheckBox)) {
					return;
				} else {
					JCheckBox contourLinesCB = (JCheckBox) ev.getSource();
					labelComponent.setEnabled(contourLinesCB.isSelected() == true);
					if (labelComponent instanceof Container) {
						Container container = (Container) labelComponent;
						Component[] components = container.getComponents();
						for (int i = 0; i < components.length; i++) {
							components[i].setEnabled(contourLinesCB
									.isSelected() == true);
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the panel in a packed frame, using a view with a default renderer and a new
	 * MdvDataLayer, for viewing by hand.
	 */
	public static void main(String[] args) {
		DataLayerView dlv = new DataLayerView();
		dlv.setDataLayerRenderer(new DefaultMdvRenderer());
		MdvDataLayer layer = new MdvDataLayer();
		dlv.setDataLayer(layer);
		MdvDLConfigPanel panel = new MdvDLConfigPanel(dlv);
		JFrame frame = new JFrame("Test");
		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
	}

}
