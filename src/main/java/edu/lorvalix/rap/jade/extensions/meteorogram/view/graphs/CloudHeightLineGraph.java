package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.TimeAxis;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This extension of <code>LineGraph</code> draws the cloud layers of the
 * meteorogram reports as horizontal lines at their base heights, labelled with
 * the cloud coverage and base.
 * 
 * @see LineGraph
 */
public class CloudHeightLineGraph extends LineGraph {
	
	/******************************************************************* 
	 *  Instance Variables
	 ******************************************************************/

	private static final Stroke _solidStroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	/**
	 * Width 3 with 10-unit dashes and 10-unit gaps; used for every layer of a PROB group.
	 */
	private static final Stroke _dashStroke = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
			10.0f, new float[] { 10.0f }, 0.0f);

	/**
	 * Width 2 with 2-unit dots and 5-unit gaps; used for the lead-in of a BECMG group up to its
	 * becoming time.
	 */
	private static final Stroke _dotStroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f,
			new float[] { 2.0f, 5.0f }, 0.0f);

	/******************************************************************* 
	 *  Methods
	 ******************************************************************/

	/**
	 * Constructor for the cloud height line graph.
	 * 
	 * @param x	The x axis which will be the time axis
	 * @param y The y axis which will be measured in feet (MSL)
	 */
	public CloudHeightLineGraph(TimeAxis x, Axis y) {
		
		super(x, y);

	}

	/**
	 * Paints the cloud layers on the graph.</p>
	 * 
	 * @param g	The graphics context to paint in
	 */
	public void paintData(Graphics g) {

		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(_dataColor);
		g2d.setFont(_textFont);

		FontMetrics fm = g2d.getFontMetrics();

		// Every entry is cast to MeteorogramVO.Report; any other element type throws
		// ClassCastException.
		List reports = (List) _data.getValues();

		// Loop through the reports and paint them
		List prevCloudConditions = new ArrayList();

		// prevCloudConditions starts empty, so the first drawn report is always labelled. It is
		// replaced only when a report reaches the end of this loop, so skipped reports do not
		// reset it.
		for (int i = 0; i < reports.size(); i++) {

			MeteorogramVO.Report currentReport = (MeteorogramVO.Report) reports.get(i);

			// Skip zero duration reports
			if (currentReport.getStart().equals(currentReport.getEnd())) {
				// Equal start and end would give a line of zero length, so nothing is drawn for
				// it.
				continue;
			}

			List cloudConditions;

			// Get the cloud conditions
			if (currentReport.getType() == MeteorogramVO.ReportType.METAR) {
				
				cloudConditions = ((Metar) currentReport.getReport()).getCloudConditions();
				
			} else if (currentReport.getType() == MeteorogramVO.ReportType.TAF) {

				continue;

			} else {
				 // Everything that is neither METAR nor TAF is cast to TafForecast.
				 cloudConditions = ((TafForecast) currentReport.getReport()).getCloudConditions();
			}

			// If no cloud conditions are present in this report then
			// continue on.
			if (cloudConditions == null || cloudConditions.isEmpty())
				continue;

			long startTime;

			if (currentReport.getType() == MeteorogramVO.ReportType.BECMG) {

				// Plot the clouds as a dotted line up to the becoming time
				// of a BECMG report
				g2d.setStroke(_dotStroke);
				// getTimeBecoming() is in seconds. Multiplying by 1000L does the arithmetic in
				// long, so 1,200,000,000 s becomes 1,200,000,000,000 ms without int overflow.
				long cloudEndTime = (((TafForecast) currentReport.getReport()).getTimeBecoming().intValue() * 1000L);

				// Loop through the cloud conditions and plot them
				for (Iterator j = cloudConditions.iterator(); j.hasNext();) {

					StationCloudCondition currentCloud = (StationCloudCondition) j.next();
					StationCloudCondition.CloudCoverageType cloudCoverage = currentCloud.getCloudCoverage();

					Integer cloudBase = currentCloud.getCloudBase();

					// If the cloud coverage or the cloud base is missing,
					// do nothing for now.
					if (cloudCoverage == null || cloudBase == null) {
						// Unlike the main loop below, clear-sky and VV conditions without a base
						// draw nothing in the dotted lead-in.
						continue;
					}

					// Make sure this is on the time axis before we try to paint
					// it
					int startTimeAxisPixel = _XAxis.getPixelForValue(currentReport.getStart().getTime());
					if (startTimeAxisPixel >= _XAxis.getEndPixel()) {

						continue;

					}

					// The line ends at the becoming time, clipped to the end
					// of the time axis.
					int endTimeAxisPixel = Math.min(_XAxis.getPixelForValue(new Long(cloudEndTime)),
							_XAxis.getEndPixel());

					// Get the pixel for the base of the layer.
					Integer lowLimit = _YAxis.getPixelForValue(cloudBase);
					// Dotted segment at the layer base, from the report start to the becoming
					// time.
					g2d.drawLine(startTimeAxisPixel, lowLimit, endTimeAxisPixel, lowLimit);

				}

				// reset the stroke
				g2d.setStroke(_solidStroke);

				// The conditions after the change start at the becoming time
				startTime = cloudEndTime;

			} else if (currentReport.getType() == MeteorogramVO.ReportType.PROB) {

				// Render a dashed line for probable conditions
				g2d.setStroke(_dashStroke);

				// The dashed stroke stays set for every layer of this report. Every branch sets
				// the stroke again, so the next report starts fresh.
				startTime = currentReport.getStart().getTime();

			} else // any other report
			{
				g2d.setStroke(_solidStroke);

				startTime = currentReport.getStart().getTime();
			}

			// Make sure this is on the time axis before we try to paint it
			int startTimeAxisPixel = _XAxis.getPixelForValue(startTime);
			// For BECMG this tests the becoming time, so a group that becomes after the axis end
			// keeps only its dotted lines.
			if (startTimeAxisPixel >= _XAxis.getEndPixel()) {

				continue;

			}

			// Loop through the cloud conditions and plot them
			for (Iterator j = cloudConditions.iterator(); j.hasNext();) {

				StationCloudCondition currentCloud = (StationCloudCondition) j.next();
				StationCloudCondition.CloudCoverageType cloudCoverage = currentCloud.getCloudCoverage();
				Integer cloudBase = currentCloud.getCloudBase();

				// Skip conditions without a coverage, or without a base unless
				// they are clear sky or a vertical visibility.
				if (cloudCoverage == null) {
					continue;
				} else if (cloudBase == null
						&& (cloudCoverage != StationCloudCondition.CloudCoverageType.SKC)
						&& (cloudCoverage != StationCloudCondition.CloudCoverageType.CLR)
						&& (cloudCoverage != StationCloudCondition.CloudCoverageType.CAVOK)
						&& (cloudCoverage != StationCloudCondition.CloudCoverageType.VV)) {
					continue;
				}

				// The line ends at the end of the report, clipped to the end
				// of the time axis.
				int endTimeAxisPixel = Math.min(_XAxis.getPixelForValue(new Long(currentReport.getEnd().getTime())),
						_XAxis.getEndPixel());

				// Get the lower limit given to the layer. If no base is given the layer
				// is assumed to span from the forcast surface.
				// TODO need to change this to reflect the terrain
				Integer lowLimit;
				// With no base, VV is drawn at 0 ft, and SKC, CLR or CAVOK at the y axis end
				// pixel.
				if (cloudBase != null) {
					lowLimit = _YAxis.getPixelForValue(cloudBase);
				} else if (cloudCoverage == StationCloudCondition.CloudCoverageType.VV) {
					lowLimit = _YAxis.getPixelForValue(new Integer(0));
				} else // its one of the bases defined above without a cloud base
				{
					lowLimit = _YAxis.getEndPixel();
				}

				// The line is drawn for every layer; only the label below is suppressed for layers
				// repeated from the previous report.
				g2d.drawLine(startTimeAxisPixel, lowLimit, endTimeAxisPixel, lowLimit);

				// Only print the cloud information for clouds that aren't defined in
				// the previous group - otherwise it gets too crowded
				if (!prevCloudConditions.contains(currentCloud)) {

					// Display the cloud data as several strings concatenated together
					// It needs to be based on the altitude of this cloud, so we need to
					// parse it
					String cloudBaseString = "";
					if (cloudBase != null) {

						// CloudHeight gives either three digits or "FL" plus digits, so the last
						// three characters are the height in hundreds of feet. For example, 25000
						// gives "FL250", which becomes "250".
						cloudBaseString = new CloudHeight(cloudBase.intValue()).toString();
						// Only display the last three digits
						cloudBaseString = cloudBaseString.substring(cloudBaseString.length() - 3);

					}

					// Width available for the label. It is zero or negative when the clipped end
					// is at or before the start, and then no label fits.
					int bracket = endTimeAxisPixel - startTimeAxisPixel;

					String displayString = cloudCoverage.toString() + cloudBaseString;

					// If the string will fit, then paint it
					if (fm.stringWidth(displayString) < bracket) {

						// The baseline is 2 pixels above the line so the text sits on top of it,
						// starting 1 pixel right of the segment start.
						g2d.drawString(displayString, startTimeAxisPixel + 1, lowLimit - 2);

					} else {
						// Display just the coverage condition, but handle the case where not even that may fit
						String cloudCoverageString = cloudCoverage.toString();
						if (fm.stringWidth(cloudCoverageString) < bracket) {
							g2d.drawString(cloudCoverageString, startTimeAxisPixel + 1, lowLimit - 2);
						}
					}

				} // if not a prevCloudcondition

			}

			// Save this as a previous report
			prevCloudConditions = cloudConditions;

		}

	}

}
