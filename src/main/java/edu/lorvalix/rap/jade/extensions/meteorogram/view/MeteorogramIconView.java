/*
 * Draws a graphical meteorogram. update discards the panel's children and builds a fixed-width,
 * horizontally scrolling view with two rows. The upper row is a report graph over a "minutes past
 * hour" axis. The lower row is an hourly time bar. Both rows use one time axis built from the bar,
 * so they line up, and both show a red "now" marker and a blue observation/forecast threshold
 * marker. Report drawing uses a METAR DataLayerView and an optional MetarRenderer, which
 * resolveXMLObjectRefs takes from the XML references. The "now" time is the time controller's
 * range start when a controller is set, and the wall clock otherwise.
 */
package edu.lorvalix.rap.jade.extensions.meteorogram.view;

import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.CompositeGraph;
import edu.lorvalix.rap.graphs.Graph;
import edu.lorvalix.rap.graphs.LinearAxis;
import edu.lorvalix.rap.graphs.RenderableAxis;
import edu.lorvalix.rap.graphs.SimpleAxis;
import edu.lorvalix.rap.graphs.TimeAxis;
import edu.lorvalix.rap.graphs.TimeBarGraph;
import edu.lorvalix.rap.graphs.TimeIndicatorGraph;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.MetarTafThresholdTimeIndicatorGraph;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.ReportGraph;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.metar.MetarRenderer;
import edu.lorvalix.rap.util.time.TimeUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jdom.Element;

public class MeteorogramIconView extends MeteorogramComponentView
{

	/**
	 * Attribute naming the DataLayerView whose layer is expected to be a MetarsDataLayer.
	 */
	public static final String METAR_DATALAYERVIEW_ID_ATTRIBUTE = "metarDataLayerViewId";
	/**
	 * Bold font shared by the time bar and the axis labels.
	 */
	private static final Font _boldFont = new Font("SansSerif", Font.BOLD, 12);

	private MetarRenderer _renderer;
	private DataLayerView _dataLayerView;

	public MeteorogramIconView()
	{
		super();
	}

	public void setDataLayerView(DataLayerView dataLayerView)
	{
		_dataLayerView = dataLayerView;
	}

	public void setMetarRenderer(MetarRenderer metarRenderer)
	{
		_renderer = metarRenderer;
	}

	public DataLayerView getDataLayerView()
	{
		return _dataLayerView;
	}

	/**
	 * Requires _meteorogramVO to have a TemporalDataDesc, because its time range is cast and read
	 * below.
	 */
	void update()
	{

		_contentPanel.removeAll();
		_contentPanel.invalidate();
		_contentPanel.setBackground(Color.WHITE);

		_contentPanel.setLayout(new BorderLayout(0, 0));

                // A fixed 2048 by 200 view that is wider than most windows. The scroll pane below
                // scrolls it horizontally only.
                Dimension viewSize = new Dimension(2048, 200);
		JPanel view = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		view.setLayout(layout);
                view.setPreferredSize(viewSize);
                view.setSize(viewSize);
		
		// The bar spans the data's time range with one tick every hour.
		TimeBarGraph timeBar = new TimeBarGraph(
				((TemporalDataDesc) _meteorogramVO.getDataDesc()).getTimeRange(), TimeUtils.ONE_HOUR_IN_MS);
		timeBar.setPaintMode(Graph.PaintMode.DATA, true);
		timeBar.setFont(_boldFont);
                
                Date nowTime = new Date();
                if (_timeController != null) {
                  nowTime = _timeController.getCurrentTimeRange().getStartTime();
                }

                // Reserves a left margin as wide as the text "Past Hour 30" in the bar's bold
                // font, plus 20 pixels on the right. This keeps the bar's time scale clear of
                // label space like that of the report graph's axis.
                int leftAxisWidth = timeBar.getFontMetrics(timeBar.getFont()).stringWidth("Past Hour 30");
                timeBar.setBorder(BorderFactory.createEmptyBorder(0, leftAxisWidth, 0, 20));
                
		// Every graph built below maps times through this one axis, so markers and reports share
		// the bar's horizontal scale.
		TimeAxis sharedTimeAxis = new TimeAxis(timeBar);
		List<Graph> timeBarGraphs = 
				new ArrayList<Graph>();
		CompositeGraph timeBarCompositeGraph = new CompositeGraph(sharedTimeAxis, null,
				timeBarGraphs);
                timeBarCompositeGraph.setYAxis(timeBar.getYAxis());
		SimpleAxis timeAxis = (SimpleAxis) timeBar.getYAxis();
		timeAxis.setLabel(new String[] { "   Time", "    UTC" });
		timeAxis.setPaintMode(RenderableAxis.PaintMode.DATA, true);
		timeAxis.setTextFont(_boldFont);
		timeBarCompositeGraph.add(timeBar);
		
		MetarTafThresholdTimeIndicatorGraph timeBarTafTimeGraph = new MetarTafThresholdTimeIndicatorGraph(sharedTimeAxis);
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
		timeBarNowTimeGraph.setTimeZone(TimeZone.getTimeZone("UTC"));
		timeBarNowTimeGraph.setYAxis(timeBar.getYAxis());
		timeBarCompositeGraph.add(timeBarNowTimeGraph);
		
		// The time bar goes in row 1 with weighty 0, so it keeps its preferred height. The same
		// constraints object is then changed for row 0, which takes all spare vertical space.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.SOUTHWEST;
		constraints.weightx = 1.0;		
		constraints.weighty = 0;
		constraints.gridx = 0;						
		constraints.gridy = 1;
		layout.setConstraints(timeBarCompositeGraph, constraints);
		view.add(timeBarCompositeGraph);

		JPanel reportGraphPanel = new JPanel(new BorderLayout());
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridy = 0;
		layout.setConstraints(reportGraphPanel, constraints);
		view.add(reportGraphPanel);
	
		CompositeGraph compositeGraph = new CompositeGraph(sharedTimeAxis, null,
		        null);

		compositeGraph.setBackground(Color.WHITE);
                                
             
		// Linear axis from 60 to 0 with a tick every 15 minutes, so a report at 45 minutes past
		// the hour lands on the "45" line.
		LinearAxis yAxis = new LinearAxis(Axis.Orientation.Y, compositeGraph,
		       60, 0);
                yAxis.setValues(new Number[]{0,15,30,45,60});
                
		yAxis.setPaintMode(RenderableAxis.PaintMode.BACKGROUND, true);
		yAxis.setPaintMode(RenderableAxis.PaintMode.DATA, true);
		yAxis.setLabel(new String[] { " Minutes", "Past Hour" });
		yAxis.setTextFont(_boldFont);
                // Leaves room on every side for the two-line axis label and the tick text.
                yAxis.setInsets(new Insets(35,15,15,15));          
             
		compositeGraph.setYAxis(yAxis);
		reportGraphPanel.add(compositeGraph, BorderLayout.CENTER);

		// The renderer and DataLayerView may still be null if XML resolution found none. They are
		// passed through as they are.
		ReportGraph reportGraph = new ReportGraph(sharedTimeAxis, yAxis);
		reportGraph.setRenderer(this._renderer);
		reportGraph.setDataLayerView(this._dataLayerView);
		reportGraph.setData(_meteorogramVO);
		compositeGraph.add(reportGraph);
                  
                // Hourly bands painted behind the reports, on the same time axis.
                TimeBarGraph visTimeBackground = new TimeBarGraph(sharedTimeAxis, TimeUtils.ONE_HOUR_IN_MS, yAxis);
		visTimeBackground.setPaintMode(Graph.PaintMode.BACKGROUND, true);
                compositeGraph.add(visTimeBackground);

		MetarTafThresholdTimeIndicatorGraph threshTimeGraph = new MetarTafThresholdTimeIndicatorGraph(sharedTimeAxis);
		threshTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
		threshTimeGraph.setTextColor(Color.BLUE);
		threshTimeGraph.setLineWidth(1.5f);
		threshTimeGraph.setYAxis(yAxis);
		threshTimeGraph.setData(_meteorogramVO);
		compositeGraph.add(threshTimeGraph);
		
		// Same "now" time as the marker on the time bar, but drawn against the minute axis of the
		// report area.
		TimeIndicatorGraph nowTimeGraph = new TimeIndicatorGraph(sharedTimeAxis);
		nowTimeGraph.setPaintMode(Graph.PaintMode.BACKGROUND, true);
		nowTimeGraph.setTextColor(Color.RED);
		nowTimeGraph.setLineWidth(1.5f);
		nowTimeGraph.setTime(nowTime);
		nowTimeGraph.setYAxis(yAxis);
		compositeGraph.add(nowTimeGraph);
		
                JScrollPane scrollpane = new JScrollPane(view);
                scrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                // Starts the view scrolled to its left edge, at the beginning of the time range.
                scrollpane.getViewport().setViewPosition(new Point(0,0));
	
		_contentPanel.add(scrollpane, BorderLayout.CENTER);

		// Pushes the rebuilt children through layout and repaint.
		relayout();
	}

	/**
	 * Re-creates the METAR DataLayerView reference and the optional renderer
	 * from XML initialization.
	 */
	@Override
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
	{
		// Resolves the METAR view reference in three cases. A missing reference logs a warning and
		// leaves the view null. A non-DataLayerView is logged and dropped. A DataLayerView over a
		// layer that is not a MetarsDataLayer is logged but still kept.
		super.resolveXMLObjectRefs(element, bucket);

		DataLayerView dataLayerView = null;

		JadeXMLizable referencedObj = ReferencedObjectUtils.resolveReferencedObject(
		        element, METAR_DATALAYERVIEW_ID_ATTRIBUTE, bucket);

		if (referencedObj == null)
		{
			_log.warning("Cannot configure MeteorogramIconView due to missing reference to Metar DataLayerView!"+
                          " (It's possible the layer will be set later during Jadeite handling.)");
		}
		else if (!(referencedObj instanceof DataLayerView)
		        || !(((DataLayerView) referencedObj).getDataLayer() instanceof MetarsDataLayer))
		{
			_log.warning("Cannot configure MeteorogramIconView due to missing reference to Metar DataLayerView!"+
                              " It's reference should be set as the " +
			        METAR_DATALAYERVIEW_ID_ATTRIBUTE +
                              " attribute. (It's possible the layer will be set later during Jadeite handling.)");
			if (!(referencedObj instanceof DataLayerView))
				referencedObj = null;
		}
		dataLayerView = (DataLayerView) referencedObj;
		this.setDataLayerView(dataLayerView);

		// Uses a POIRenderer child only if its id names an object in bucket that is a
		// MetarRenderer. Otherwise the current renderer stays.
		Element rendererElement = element.getChild("POIRenderer");

		if (rendererElement != null)
		{ // User declared renderer of their own
			String id = rendererElement.getAttributeValue("id");
			if (id != null)
			{
				Object rendererObject = bucket.get(id);
				if (rendererObject != null && (rendererObject instanceof MetarRenderer))
				{
					this.setMetarRenderer((MetarRenderer) rendererObject);
				}
			}
		}
	}
}
