/*
 * Builds a scrollable meteorogram table. At the top is a flight-category strip. Below it, a
 * vertical split pane holds collapsible cloud-height and visibility charts, followed by
 * collapsible wind and weather rows and a UTC time row. Each chart is a CompositeGraph stacked
 * from layers that all receive the same sharedTimeAxis and the same _meteorogramVO, so every row
 * is drawn against one time axis object. update() discards whatever _contentPanel held and
 * rebuilds the whole tree on each call, taking the marker time from _timeController when one is
 * set. Listeners on the collapsible panels re-split or revalidate the layout when a panel opens or
 * closes.
 */
package edu.lorvalix.rap.jade.extensions.meteorogram.view;

import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.CompositeAxis;
import edu.lorvalix.rap.graphs.CompositeGraph;
import edu.lorvalix.rap.graphs.Graph;
import edu.lorvalix.rap.graphs.LabeledNumber;
import edu.lorvalix.rap.graphs.LinearAxis;
import edu.lorvalix.rap.graphs.RenderableAxis;
import edu.lorvalix.rap.graphs.SimpleAxis;
import edu.lorvalix.rap.graphs.TimeAxis;
import edu.lorvalix.rap.graphs.TimeBarGraph;
import edu.lorvalix.rap.graphs.TimeIndicatorGraph;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.CloudHeight;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.CloudHeightLineGraph;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.FlightCatGraph;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.MetarTafThresholdTimeIndicatorGraph;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.VisibilityLineGraph;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.WeatherGraph;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.WindBarbGraph;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.util.swing.CollapsibleJPanel;
import edu.lorvalix.rap.util.time.TimeUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

public class MeteorogramTableView extends MeteorogramComponentView
{
    /**
     * Plain 10-point font for text drawn inside the charts; its point size also sets the top row
     * height, and its metrics set the wind and weather row heights and the window width.
     */
    private final static Font _textFont = new Font("SansSerif", Font.PLAIN, 10);
    /**
     * Bold 12-point font for axis titles and the time bar; the left and right margins are measured
     * in this font.
     */
    private final static Font _boldFont = new Font("SansSerif", Font.BOLD, 12);

    /**
     * Rebuilds the entire view from scratch on every call. The last steps resize the container
     * above _contentPanel's root pane, so _contentPanel must already sit inside a root pane that
     * has a parent; getRootPane() returns null otherwise.
     */
    @Override
    void update() {
        // Clearing first keeps repeated calls from stacking a second copy of the charts; the
        // layout is replaced because BorderLayout regions are used below.
        _contentPanel.removeAll();
        _contentPanel.invalidate();
        _contentPanel.setBackground(Color.WHITE);
        _contentPanel.setLayout(new BorderLayout(0,0));

        // The view asks for 2048 by 200 pixels; that width is what the horizontal scroll bar,
        // always shown, scrolls across.
        Dimension viewSize = new Dimension(2048, 200);
        final JPanel view = new JPanel();
        view.setLayout(new BorderLayout(0,0));
        view.setPreferredSize(viewSize);
        view.setSize(viewSize);
        // Preferred width of a down-arrow button, used below as the left pad for the two rows that
        // are not collapsible panels.
        int buttonWidth = new BasicArrowButton(BasicArrowButton.SOUTH).getPreferredSize().width;
        // Marker time for every now line and TAF threshold line: the wall clock by default, or the
        // start of the controller's current time range when a controller is set.
        Date nowTime = new Date();
        if(_timeController != null)
            nowTime = _timeController.getCurrentTimeRange().getStartTime();

        // The time bar spans the data description's time range in one-hour steps; the cast
        // requires getDataDesc() to return a TemporalDataDesc, or a ClassCastException is thrown.
        TimeBarGraph timeBar = new TimeBarGraph(
            ((TemporalDataDesc)_meteorogramVO.getDataDesc()).getTimeRange(), TimeUtils.ONE_HOUR_IN_MS
        );
        timeBar.setPaintMode(Graph.PaintMode.DATA, true);
        timeBar.setFont(_boldFont);

        // Margins are the pixel widths of two sample strings in the bold font. They become the
        // time bar's empty border here and are added to the window width at the end; for example,
        // widths of 90 and 100 inset the bar 90 pixels on the left and 100 on the right.
        int leftAxisWidth = timeBar.getFontMetrics(timeBar.getFont()).stringWidth("Height Ground");
        int rightAxisWidth = timeBar.getFontMetrics(timeBar.getFont()).stringWidth("Greater meters");
        timeBar.setBorder(BorderFactory.createEmptyBorder(0, leftAxisWidth, 0, rightAxisWidth));
        // The single time axis passed to every composite graph and layer below; it is built from
        // the time bar, whose border was set just above.
        TimeAxis sharedTimeAxis = new TimeAxis(timeBar);
        // Three times the text font's pixel height plus 4. At 96 dpi, 10/72*96 = 13.33, plus 4 =
        // 17.33, truncated to 17, times 3 = 51 pixels.
        int axisHeight = 3 * (int)(_textFont.getSize2D()/72f * Toolkit.getDefaultToolkit().getScreenResolution() + 4);
        Axis sharedTopVerticalAxis = new SimpleAxis(Axis.Orientation.Y, Integer.valueOf(axisHeight));
        CompositeGraph topCompositeGraph = new CompositeGraph(sharedTimeAxis, sharedTopVerticalAxis, null);
        Box topBox = Box.createHorizontalBox();
        // The same strut of arrow width plus 2 pads the bottom time row, so the top and bottom
        // rows start at the same x offset.
        topBox.add(Box.createHorizontalStrut(buttonWidth + 2));
        topBox.add(topCompositeGraph);
        view.add(topBox, BorderLayout.NORTH);

        // Flight-category strip painted in data mode; every chart below repeats this graph type in
        // background mode over its own y axis.
        FlightCatGraph flightCatGraph = new FlightCatGraph(sharedTimeAxis, sharedTopVerticalAxis);
        flightCatGraph.setData(_meteorogramVO);
        flightCatGraph.setPaintMode(Graph.PaintMode.DATA, true);
        topCompositeGraph.add(flightCatGraph);
        // The split pane does not repaint continuously while dragging. A resize weight of 0.66
        // gives the cloud chart 66% of any extra height until resizeListener changes it.
        final JSplitPane resizablePanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
        resizablePanel.setOneTouchExpandable(false);
        resizablePanel.setDividerSize(4);
        resizablePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        resizablePanel.setResizeWeight(0.66);
        view.add(resizablePanel, BorderLayout.CENTER);

        // This listener only resets the divider; resizeListener, added further down, also fires on
        // the same panel's open and close events.
        final CollapsibleJPanel cldPanel = new CollapsibleJPanel();
        cldPanel.addChangeListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    resizablePanel.resetToPreferredSizes();
                }
            }
        );
        // Each chart panel uses a single GridBagLayout cell with fill BOTH and weight 1, so its
        // composite graph fills the whole content pane.
        GridBagLayout cldLayout = new GridBagLayout();
        cldPanel.getContentPane().setLayout(cldLayout);
        GridBagConstraints cldConstraints = new GridBagConstraints();
        cldConstraints.fill = GridBagConstraints.BOTH;
        cldConstraints.anchor = GridBagConstraints.CENTER;
        cldConstraints.weightx = 1.0;
        cldConstraints.weighty = 1.0;
        resizablePanel.setTopComponent(cldPanel);

        // Created with no y axis; the composite axis is set once both of its scales have been
        // built.
        CompositeGraph cldCompositeGraph = new CompositeGraph(sharedTimeAxis, null, null);
        cldCompositeGraph.setBackground(Color.WHITE);
        // Left cloud scale runs from CloudHeight 0 to 33000, with the ends labelled Ground and
        // Above; ticks are 2000 apart up to 12000, then 6000 apart.
        LinearAxis cldYAxisFL = new LinearAxis(
            Axis.Orientation.Y, cldCompositeGraph, new CloudHeight(0),
            new CloudHeight(33000)
        );
        cldYAxisFL.setValues(
            new Number[] {
                new LabeledNumber(0, "Ground"),
                new CloudHeight(2000),
                new CloudHeight(4000),
                new CloudHeight(6000),
                new CloudHeight(8000),
                new CloudHeight(10000),
                new CloudHeight(12000),
                new CloudHeight(18000),
                new CloudHeight(24000),
                new CloudHeight(30000),
                new LabeledNumber(33000, "Above")
            }
        );
        cldYAxisFL.setPaintMode(RenderableAxis.PaintMode.BACKGROUND, true);
        cldYAxisFL.setPaintMode(RenderableAxis.PaintMode.DATA, true);
        cldYAxisFL.setLabel(new String[] {"Cloud ", "Height"});
        cldYAxisFL.setTextFont(_boldFont);
        // Second scale for the same chart, from 0 to 10827. If both scales fill the chart height,
        // its ticks fall near the left ones: 650/10827 is about 0.060 and 2000/33000 about 0.061;
        // 9850/10827 is about 0.910 and 30000/33000 about 0.909.
        LinearAxis cldYAxisMeters = new LinearAxis(
            Axis.Orientation.Y, cldCompositeGraph, Integer.valueOf(0), Integer.valueOf(10827)
        );
        cldYAxisMeters.setValues(
            new Number[] {
                0, 650, 1300, 1950, 2600, 3250, 3900, 5900, 7900, 9850,
                new LabeledNumber(10827, "Above"),
            }
        );
        cldYAxisMeters.setLabel(new String[] {"meters"});
        cldYAxisMeters.setPaintMode(RenderableAxis.PaintMode.DATA, true);
        cldYAxisMeters.setRenderGoofy(true);
        // Joins the two scales into the chart's y axis; each layer of the cloud chart is given
        // this combined axis.
        CompositeAxis cldYAxis = new CompositeAxis(cldYAxisFL, cldYAxisMeters);
        cldCompositeGraph.setYAxis(cldYAxis);
        cldLayout.setConstraints(cldCompositeGraph, cldConstraints);
        cldPanel.getContentPane().add(cldCompositeGraph);
        // All layers read _meteorogramVO. The flight-category and hourly bars paint as background
        // and the cloud line as data, in the small text font.
        FlightCatGraph cldFlightCatBackground = new FlightCatGraph(sharedTimeAxis, cldYAxis);
        cldFlightCatBackground.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        cldFlightCatBackground.setData(_meteorogramVO);
        cldCompositeGraph.add(cldFlightCatBackground);
        CloudHeightLineGraph cldLineGraph = new CloudHeightLineGraph(sharedTimeAxis, cldYAxis);
        cldLineGraph.setPaintMode(Graph.PaintMode.DATA, true);
        cldLineGraph.setData(_meteorogramVO);
        cldLineGraph.setTextFont(_textFont);
        cldCompositeGraph.add(cldLineGraph);
        TimeBarGraph cldTimeBackground = new TimeBarGraph(sharedTimeAxis, TimeUtils.ONE_HOUR_IN_MS, cldYAxis);
        cldTimeBackground.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        cldCompositeGraph.add(cldTimeBackground);
        // A blue TAF threshold line and a red now line, both at nowTime; every chart repeats this
        // pair with its own y axis.
        MetarTafThresholdTimeIndicatorGraph cldTafTimeGraph = new MetarTafThresholdTimeIndicatorGraph(sharedTimeAxis);
        cldTafTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        cldTafTimeGraph.setTextColor(Color.BLUE);
        cldTafTimeGraph.setLineWidth(1.5f);
        cldTafTimeGraph.setTime(nowTime);
        cldTafTimeGraph.setYAxis(cldYAxis);
        cldTafTimeGraph.setData(_meteorogramVO);
        cldCompositeGraph.add(cldTafTimeGraph);
        TimeIndicatorGraph cldNowTimeGraph = new TimeIndicatorGraph(sharedTimeAxis);
        cldNowTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        cldNowTimeGraph.setTextColor(Color.RED);
        cldNowTimeGraph.setLineWidth(1.5f);
        cldNowTimeGraph.setTime(nowTime);
        cldNowTimeGraph.setYAxis(cldYAxis);
        cldCompositeGraph.add(cldNowTimeGraph);

        // The visibility panel gets no listener of its own; resizeListener alone handles its open
        // and close events.
        final CollapsibleJPanel visPanel = new CollapsibleJPanel();
        GridBagLayout visLayout = new GridBagLayout();
        visPanel.getContentPane().setLayout(visLayout);
        GridBagConstraints visConstraints = new GridBagConstraints();
        visConstraints.fill = GridBagConstraints.BOTH;
        visConstraints.anchor = GridBagConstraints.CENTER;
        visConstraints.weightx = 1.0;
        visConstraints.weighty = 1.0;
        resizablePanel.setBottomComponent(visPanel);

        List<Graph> visGraphs = new ArrayList<Graph>();
        CompositeGraph visCompositeGraph = new CompositeGraph(sharedTimeAxis, null, visGraphs);
        // Visibility scale from 0 to 6.5, with whole-number ticks and the top labelled Greater.
        LinearAxis visYAxisMi = new LinearAxis(
            Axis.Orientation.Y, visCompositeGraph, Integer.valueOf(0), Double.valueOf(6.5)
        );
        visYAxisMi.setValues(
            new Number[] {
                0, 1, 2, 3, 4, 5, 6,
                new LabeledNumber(6.5, "Greater")
            }
        );
        visYAxisMi.setLabel(new String[] {"Visibility", "SM"});
        visYAxisMi.setPaintMode(RenderableAxis.PaintMode.BACKGROUND, true);
        visYAxisMi.setPaintMode(RenderableAxis.PaintMode.DATA, true);
        visYAxisMi.setTextFont(_boldFont);
        // Tick positions and their labels differ on this scale. The tick placed at 1732 on
        // 0..11260 reads 1600; 1732/11260 is about 0.154, the same fraction as 1 on the 0..6.5
        // scale (1/6.5). Likewise 3465/11260 and 2/6.5 are both about 0.308.
        LinearAxis visYAxisMeters = new LinearAxis(
            Axis.Orientation.Y, visCompositeGraph, Integer.valueOf(0), Integer.valueOf(11260)
        );
        visYAxisMeters.setValues(
            new Number[] {
                0,
                new LabeledNumber(1732, "1600"),
                new LabeledNumber(3465, "3200"),
                new LabeledNumber(5197, "4800"),
                new LabeledNumber(6929, "6000"),
                new LabeledNumber(8661, "8000"),
                new LabeledNumber(10394, "9000"),
                new LabeledNumber(11260, "Greater")
            }
        );
        visYAxisMeters.setLabel(new String[] {"meters"});
        visYAxisMeters.setPaintMode(RenderableAxis.PaintMode.DATA, true);
        visYAxisMeters.setRenderGoofy(true);
        CompositeAxis visYAxis = new CompositeAxis(visYAxisMi, visYAxisMeters);
        visCompositeGraph.setYAxis(visYAxis);
        visLayout.setConstraints(visCompositeGraph, visConstraints);
        visPanel.getContentPane().add(visCompositeGraph);
        FlightCatGraph visFlightCatBackground = new FlightCatGraph(sharedTimeAxis, visYAxis);
        visFlightCatBackground.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        visFlightCatBackground.setData(_meteorogramVO);
        visCompositeGraph.add(visFlightCatBackground);
        VisibilityLineGraph visLineGraph = new VisibilityLineGraph(sharedTimeAxis, visYAxis);
        visLineGraph.setPaintMode(Graph.PaintMode.DATA, true);
        visLineGraph.setData(_meteorogramVO);
        visLineGraph.setTextFont(_textFont);
        visCompositeGraph.add(visLineGraph);
        TimeBarGraph visTimeBackground = new TimeBarGraph(sharedTimeAxis, TimeUtils.ONE_HOUR_IN_MS, visYAxis);
        visTimeBackground.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        visCompositeGraph.add(visTimeBackground);
        MetarTafThresholdTimeIndicatorGraph visTafTimeGraph = new MetarTafThresholdTimeIndicatorGraph(sharedTimeAxis);
        visTafTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        visTafTimeGraph.setTextColor(Color.BLUE);
        visTafTimeGraph.setLineWidth(1.5f);
        visTafTimeGraph.setTime(nowTime);
        visTafTimeGraph.setYAxis(visYAxis);
        visTafTimeGraph.setData(_meteorogramVO);
        visCompositeGraph.add(visTafTimeGraph);
        TimeIndicatorGraph visNowTimeGraph = new TimeIndicatorGraph(sharedTimeAxis);
        visNowTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        visNowTimeGraph.setTextColor(Color.RED);
        visNowTimeGraph.setLineWidth(1.5f);
        visNowTimeGraph.setTime(nowTime);
        visNowTimeGraph.setYAxis(visYAxis);
        visCompositeGraph.add(visNowTimeGraph);
        // Give all extra space to whichever panel is the only one open
        ChangeListener resizeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Weight 1 sends all extra height to the top (cloud) side and 0 sends it to the
                // bottom (visibility) side. When both panels are open, or both are closed, the
                // weight returns to the default 0.66.
                if(cldPanel.isOpen() && !visPanel.isOpen())
                    resizablePanel.setResizeWeight(1);
                else if(!cldPanel.isOpen() && visPanel.isOpen())
                    resizablePanel.setResizeWeight(0);
                else
                    resizablePanel.setResizeWeight(0.66);
                // Reapplies preferred sizes so the divider moves as soon as a panel toggles,
                // rather than waiting for the next resize.
                resizablePanel.resetToPreferredSizes();
            }
        };
        cldPanel.addChangeListener(resizeListener);
        visPanel.addChangeListener(resizeListener);

        // Stacks the wind, weather and time rows in the order they are added; this box fills the
        // SOUTH region of the view.
        Box bottomBox = Box.createVerticalBox();

        // These rows sit in a Box, not the split pane, so toggling this panel revalidates the
        // whole view so the box rows are laid out again.
        final CollapsibleJPanel windPanel = new CollapsibleJPanel();
        windPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        windPanel.addChangeListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    view.revalidate();
                }
            }
        );
        GridBagLayout windLayout = new GridBagLayout();
        windPanel.getContentPane().setLayout(windLayout);
        GridBagConstraints windConstraints = new GridBagConstraints();
        windConstraints.fill = GridBagConstraints.BOTH;
        windConstraints.anchor = GridBagConstraints.CENTER;
        windConstraints.weightx = 1.0;
        windConstraints.weighty = 1.0;
        bottomBox.add(windPanel);

        List<Graph> windGraphs = new ArrayList<Graph>();
        CompositeGraph windCompositeGraph = new CompositeGraph(sharedTimeAxis, null, windGraphs);
        // Fixed row height of 30 plus the text font's ascent plus 5; an ascent of 10 gives 45
        // pixels.
        int windHeight = 30 + _contentPanel.getFontMetrics(_textFont).getAscent() + 5;
        // The second argument is a fixed pixel height rather than a graph; the 0..10 range has
        // only one tick.
        LinearAxis windYAxis = new LinearAxis(
            Axis.Orientation.Y, Integer.valueOf(windHeight), Integer.valueOf(0), Integer.valueOf(10)
        );
        // The only tick is 0, labelled with spaces, so the axis shows its title but no visible
        // tick number.
        windYAxis.setValues(
            new Number[] {
                new LabeledNumber(0, "      ")
            }
        );
        windYAxis.setLabel(new String[] {"Winds"});
        windYAxis.setPaintMode(RenderableAxis.PaintMode.DATA, true);
        windYAxis.setTextFont(_boldFont);
        // Zero insets keep this short row from losing height to axis padding.
        windYAxis.setInsets(new Insets(0, 0, 0, 0));
        windCompositeGraph.setYAxis(windYAxis);
        windLayout.setConstraints(windCompositeGraph, windConstraints);
        windPanel.getContentPane().add(windCompositeGraph);
        FlightCatGraph windFlightCatBackground = new FlightCatGraph(sharedTimeAxis, windYAxis);
        windFlightCatBackground.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        windFlightCatBackground.setData(_meteorogramVO);
        windCompositeGraph.add(windFlightCatBackground);
        WindBarbGraph windBarbGraph = new WindBarbGraph(sharedTimeAxis, windYAxis);
        windBarbGraph.setPaintMode(Graph.PaintMode.DATA, true);
        windBarbGraph.setData(_meteorogramVO);
        windBarbGraph.setTextFont(_textFont);
        windCompositeGraph.add(windBarbGraph);
        TimeBarGraph windTimeBackground = new TimeBarGraph(sharedTimeAxis, TimeUtils.ONE_HOUR_IN_MS, windYAxis);
        windTimeBackground.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        windCompositeGraph.add(windTimeBackground);
        MetarTafThresholdTimeIndicatorGraph windTafTimeGraph = new MetarTafThresholdTimeIndicatorGraph(sharedTimeAxis);
        windTafTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        windTafTimeGraph.setTextColor(Color.BLUE);
        windTafTimeGraph.setLineWidth(1.5f);
        windTafTimeGraph.setTime(nowTime);
        windTafTimeGraph.setYAxis(windYAxis);
        windTafTimeGraph.setData(_meteorogramVO);
        windCompositeGraph.add(windTafTimeGraph);
        TimeIndicatorGraph windNowTimeGraph = new TimeIndicatorGraph(sharedTimeAxis);
        windNowTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        windNowTimeGraph.setTextColor(Color.RED);
        windNowTimeGraph.setLineWidth(1.5f);
        windNowTimeGraph.setTime(nowTime);
        windNowTimeGraph.setYAxis(windYAxis);
        windCompositeGraph.add(windNowTimeGraph);

        // timeBarPanel holds the weather chart built below and is the second row in bottomBox;
        // like the wind panel, it revalidates the view when toggled.
        final CollapsibleJPanel timeBarPanel = new CollapsibleJPanel();
        timeBarPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        timeBarPanel.addChangeListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    view.revalidate();
                }
            }
        );
        GridBagLayout weatherLayout = new GridBagLayout();
        timeBarPanel.getContentPane().setLayout(weatherLayout);
        GridBagConstraints weatherConstraints = new GridBagConstraints();
        weatherConstraints.fill = GridBagConstraints.BOTH;
        weatherConstraints.anchor = GridBagConstraints.CENTER;
        weatherConstraints.weightx = 1.0;
        weatherConstraints.weighty = 1.0;
        bottomBox.add(timeBarPanel);

        List<Graph> weatherGraphs = new ArrayList<Graph>();
        CompositeGraph weatherCompositeGraph = new CompositeGraph(sharedTimeAxis, null, weatherGraphs);
        // Same height formula as the wind row, so the two rows match.
        int weatherHeight = 30 + _contentPanel.getFontMetrics(_textFont).getAscent() + 5;
        LinearAxis weatherYAxis = new LinearAxis(
            Axis.Orientation.Y, Integer.valueOf(weatherHeight), Integer.valueOf(0), Integer.valueOf(10)
        );
        weatherYAxis.setValues(
            new Number[] {
                new LabeledNumber(0, "      ")
            }
        );
        weatherYAxis.setLabel(new String[] {"Weather"});
        weatherYAxis.setPaintMode(RenderableAxis.PaintMode.DATA, true);
        weatherYAxis.setTextFont(_boldFont);
        weatherYAxis.setInsets(new Insets(0, 0, 0, 0));
        weatherCompositeGraph.setYAxis(weatherYAxis);
        weatherLayout.setConstraints(weatherCompositeGraph, weatherConstraints);
        timeBarPanel.getContentPane().add(weatherCompositeGraph);
        FlightCatGraph weatherFlightCatBackground = new FlightCatGraph(sharedTimeAxis, weatherYAxis);
        weatherFlightCatBackground.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        weatherFlightCatBackground.setData(_meteorogramVO);
        weatherCompositeGraph.add(weatherFlightCatBackground);
        WeatherGraph weatherGraph = new WeatherGraph(sharedTimeAxis, weatherYAxis);
        weatherGraph.setPaintMode(Graph.PaintMode.DATA, true);
        weatherGraph.setData(_meteorogramVO);
        weatherGraph.setTextFont(_textFont);
        weatherCompositeGraph.add(weatherGraph);
        TimeBarGraph weatherTimeBackground = new TimeBarGraph(sharedTimeAxis, TimeUtils.ONE_HOUR_IN_MS, weatherYAxis);
        weatherTimeBackground.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        weatherCompositeGraph.add(weatherTimeBackground);
        MetarTafThresholdTimeIndicatorGraph weatherTafTimeGraph = new MetarTafThresholdTimeIndicatorGraph(sharedTimeAxis);
        weatherTafTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        weatherTafTimeGraph.setTextColor(Color.BLUE);
        weatherTafTimeGraph.setLineWidth(1.5f);
        weatherTafTimeGraph.setTime(nowTime);
        weatherTafTimeGraph.setYAxis(weatherYAxis);
        weatherTafTimeGraph.setData(_meteorogramVO);
        weatherCompositeGraph.add(weatherTafTimeGraph);
        TimeIndicatorGraph weatherNowTimeGraph = new TimeIndicatorGraph(sharedTimeAxis);
        weatherNowTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
        weatherNowTimeGraph.setTextColor(Color.RED);
        weatherNowTimeGraph.setLineWidth(1.5f);
        weatherNowTimeGraph.setTime(nowTime);
        weatherNowTimeGraph.setYAxis(weatherYAxis);
        weatherCompositeGraph.add(weatherNowTimeGraph);


        // The time row is not collapsible and reuses the time bar's own y axis instead of building
        // a new one.
        List<Graph> timeBarGraphs = new ArrayList<Graph>();
        CompositeGraph timeBarCompositeGraph = new CompositeGraph(
            sharedTimeAxis, null, timeBarGraphs
        );
        timeBarCompositeGraph.setYAxis(timeBar.getYAxis());
        // The cast requires TimeBarGraph's y axis to be a SimpleAxis; the label Time UTC is set on
        // that shared axis object.
        SimpleAxis timeAxis = ((SimpleAxis)timeBar.getYAxis());
        timeAxis.setLabel(new String[] {"Time", "UTC"});
        timeAxis.setPaintMode(RenderableAxis.PaintMode.DATA, true);
        timeAxis.setTextFont(_boldFont);
        timeBarCompositeGraph.add(timeBar);
        MetarTafThresholdTimeIndicatorGraph timeBarTafTimeGraph = new MetarTafThresholdTimeIndicatorGraph(sharedTimeAxis);
        // Unlike the charts, this row paints both markers in data mode, and only here does the
        // threshold line carry the text Obs·Fcst.
        timeBarTafTimeGraph.setPaintMode(Graph.PaintMode.DATA, true);
        timeBarTafTimeGraph.setText("Obs\u00b7Fcst");
        timeBarTafTimeGraph.setTextColor(Color.BLUE);
        timeBarTafTimeGraph.setLineWidth(1.5f);
        timeBarTafTimeGraph.setTime(nowTime);
        timeBarTafTimeGraph.setYAxis(timeBar.getYAxis());
        timeBarTafTimeGraph.setData(_meteorogramVO);
        timeBarCompositeGraph.add(timeBarTafTimeGraph);
        TimeIndicatorGraph timeBarNowTimeGraph = new TimeIndicatorGraph(sharedTimeAxis);
        timeBarNowTimeGraph.setPaintMode(Graph.PaintMode.DATA, true);
        timeBarNowTimeGraph.setTextColor(Color.RED);
        timeBarNowTimeGraph.setLineWidth(1.5f);
        timeBarNowTimeGraph.setTime(nowTime);
        // The now line's time is formatted in UTC to match the row's Time UTC label.
        timeBarNowTimeGraph.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeBarNowTimeGraph.setYAxis(timeBar.getYAxis());
        timeBarCompositeGraph.add(timeBarNowTimeGraph);
        Box timeBox = Box.createHorizontalBox();
        timeBox.add(Box.createHorizontalStrut(buttonWidth + 2));
        timeBox.add(timeBarCompositeGraph);
        bottomBox.add(timeBox);
        view.add(bottomBox, BorderLayout.SOUTH);

        // Window width is the sample wind text's pixel width times 24, plus both margins. For
        // example, 40 * 24 = 960, plus 90 and 100, gives 1150 pixels; the height is fixed at 600.
        int windWidth = _contentPanel.getFontMetrics(_textFont).stringWidth("388\u00b0@88")*24;
        _contentPanel.getRootPane().getParent().setSize(new Dimension(windWidth + leftAxisWidth + rightAxisWidth, 600));
        JScrollPane scrollpane = new JScrollPane(view);

        // The horizontal scroll bar is always shown and the vertical one never; the viewport
        // starts at the origin, so the view opens at its left edge, the start of the time range.
        scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollpane.getViewport().setViewPosition(new Point(0,0));
        _contentPanel.add(scrollpane, BorderLayout.CENTER);
    }
}
