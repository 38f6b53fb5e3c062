package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.TimeAxis;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO.Report;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO.ReportType;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Draws wind barbs along the bottom of the time axis. Slots are whole multiples of one hour, wide
 * enough that neighbouring barbs do not overlap, and each slot shows the report whose time span
 * covers it.
 */
public class WindBarbGraph extends LineGraph {

    /** The logger */
    public static final Logger _log =
            Logger.getLogger(WindBarbGraph.class.getName());

    /** The desired length of a wind barb's shaft */
    public static final int BARB_SHAFT_LENGTH = 15;

    /** The desired length of a wind barb's tick marks */
    public static final int BARB_TICK_LENGTH = 8;

    public WindBarbGraph(TimeAxis xAxis, Axis yAxis)
    {
        super(xAxis, yAxis);
    }


    /**
     * Walks the time axis one slot at a time. Each step advances presetX by dataTimeInterval and
     * gCalendar by minTimeInterval, so the pixel position and the time stay in step. Drawing stops
     * at the first slot that no remaining report covers.
     */
    @Override
    public void paintData(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;

        g2d.setPaint(_dataColor);
        g2d.setStroke(new BasicStroke(2.0f));
        g2d.setFont(_textFont);

        int calmCircleRadius = 5;

         //cast to TimeAxis...
        TimeAxis timeAxis = (TimeAxis)_XAxis;

        // Find the time interval
        Date startDate = new Date(timeAxis.getStartValue().longValue());
        Date endDate = new Date(timeAxis.getEndValue().longValue());
        long timeInterval = endDate.getTime() - startDate.getTime();

        // Determine the number of pixels per milli
        double startPixel = _XAxis.getStartPixel().intValue();
        double endPixel = _XAxis.getEndPixel().intValue();
        double pixelInterval =endPixel - startPixel;
        double pixPerMilli = pixelInterval / timeInterval;

        // Determine minimum time interval between wind barbs
        double barbLength = BARB_SHAFT_LENGTH;
        // The smallest time step that keeps barbs one shaft length apart. For example, 600 pixels
        // over 24 hours gives 15 * 86,400,000 / 600 = 2,160,000 ms (36 minutes).
        double minTimeInterval = barbLength / pixPerMilli;
        double sixtyMinutesInMillis = 60 * 60 * 1000;
        double oneMinuteInMillis = 60 * 1000;

        // Round down to whole hours, at least one...
        int multiplier = (int)(minTimeInterval / sixtyMinutesInMillis);
        // Any step under an hour becomes one hour. In the example, 36 minutes floors to 0 and
        // becomes 1, so dataTimeInterval is 25 pixels.
        multiplier = Math.max(1, multiplier);

        minTimeInterval = multiplier * sixtyMinutesInMillis;
        double dataTimeInterval = pixPerMilli * minTimeInterval;

        // Truncate the start time to the interval boundary.
        // Make it the first place to begin looking for data.
        GregorianCalendar gCalendar = new GregorianCalendar();
        gCalendar.setTime(startDate);
        int calField = Calendar.MILLISECOND;
        gCalendar.set(calField, 0);
        calField = Calendar.SECOND;
        gCalendar.set(calField, 0);

        // minTimeInterval is at least one hour here, so minutes are always cleared. Hours are
        // cleared only when the step is two hours or more.
        if (minTimeInterval > oneMinuteInMillis) {
            calField = Calendar.MINUTE;
            gCalendar.set(calField, 0);
        }
        if (minTimeInterval > sixtyMinutesInMillis) {
            calField = Calendar.HOUR;
            gCalendar.set(calField, 0);
        }

        // Advance the time by the interval...
        calField = Calendar.MILLISECOND;
        gCalendar.add(calField,(int)(minTimeInterval));


        // Put the wind barbs in x position to avoid the Y axis.
        // THIS ASSUMES THE Y'S AND X'S AXIS HAVE A CONSTANT PIXEL SPACING.
        int yCenter = _YAxis.getEndPixel().intValue() + BARB_SHAFT_LENGTH + 1;

        // The label baseline lies just below the wind barb.
        FontMetrics fontMetric = g.getFontMetrics();
        int fontHeight = fontMetric.getHeight();
        int labelBaseline = yCenter + BARB_SHAFT_LENGTH + fontHeight;

        Number windSpeed;
        Number windDir;
        // rIndex only moves forward, so the reports must be in time order. A report that has been
        // passed over is never looked at again.
        List<Report> dataList = (List)_data.getValues();
        // find the station location from the first METAR or TAF report
        GeoLocation stationLatLon = null;
        Iterator i = dataList.iterator();
        while (i.hasNext()) {
        	Report r = (Report)i.next();
        	if (r.getType() == ReportType.METAR) {
        		stationLatLon = ((Metar)r.getReport()).getStation();
        		break;
        	} else if (r.getType() == ReportType.TAF) {
        		stationLatLon = ((Taf)r.getReport()).getStation();
        		break;
        	}
        }
        // With no METAR or TAF in the list, barbs are plotted as if the station were at longitude
        // 0, latitude 0.
        if( stationLatLon == null )
        	stationLatLon = new LonLatPoint(0.0f,0.0f);

        int rIndex = 0;

        double cnrPixValue = _XAxis.getPixelForValue(gCalendar.getTime().getTime()).intValue();

        for ( double presetX = cnrPixValue; presetX < endPixel; presetX += dataTimeInterval) {
            // If the current report starts after this slot's time, the slot is left empty. Both
            // the clock and presetX still advance.
            if (dataList.size() > 0 &&
            	dataList.get(rIndex).getStart().getTime() > gCalendar.getTime().getTime()) { 
            	// if the first report occurs after then gCalendar date, advance gCal.
            	gCalendar.add(Calendar.MILLISECOND, (int)(minTimeInterval));
            	continue;
            }
        	               
            
            // loop while moving until the report start time is less than gCal time
            // and the end is greater than gCal time
            while(rIndex < dataList.size() && 
            		(dataList.get(rIndex).getType() == ReportType.TAF ||
            				dataList.get(rIndex).getStart().getTime() > gCalendar.getTime().getTime() ||
            				dataList.get(rIndex).getEnd().getTime() <= gCalendar.getTime().getTime() )) {
                rIndex ++;
            }
            
            if ( rIndex == dataList.size() )
            	return; // no more data can be found.
            
            Report report = dataList.get(rIndex);
            if( report.getType() == ReportType.METAR) {
            	Metar metar = (Metar)report.getReport();
            	windSpeed = metar.getWindSpeed();
                windDir = metar.getWindDirection();                		
            } else if ( report.getType() == ReportType.TAF ){
            	_log.warning("Attempted to get wind speed and direction out of a parent TAF report! Exiting.");
            	return;
            } else {
            	// Every type other than METAR or TAF is treated as a TafForecast.
            	TafForecast taf = (TafForecast)report.getReport();
            	windSpeed = taf.getWindSpeed();
                windDir = taf.getWindDirection();
            }

            if ((windSpeed != null) && (windDir != null)) {

            	//Draw the wind barbs.
            	String windStr;
                float windSpeedValue = windSpeed.floatValue();
                float windDirValue = windDir.floatValue();

                // Speeds below 2.5 draw the calm circle and ignore direction. A direction of
                // exactly 0 with a higher speed means variable.
                if (windSpeedValue < 2.5)
                {
                    // this is a calm, so draw an empty circle

                    windStr = "Calm";
                    g.drawArc( (int) presetX - calmCircleRadius,
                              yCenter - calmCircleRadius ,
                              calmCircleRadius * 2, calmCircleRadius * 2, 0, 360);

                } else if (windDir.intValue() == 0) {

                    // this is a variable wind direction so draw a line
                    // with an "x" through it

                    windStr = "VRB@" + windSpeed.intValue();

                    // draw the horizontal line
                    g.drawLine((int) (presetX - calmCircleRadius),
                               yCenter , (int) (presetX + calmCircleRadius), yCenter );

                    // 5 * sin(60 degrees) = 4.33, truncated to 4, so each arm of the "x" reaches 4
                    // pixels from the centre.
                    int estimatedSinePoint = (int)(calmCircleRadius * Math.sin(60*Math.PI/180));

                    // draw the "x"
                    g.drawLine((int)(presetX - estimatedSinePoint), yCenter - estimatedSinePoint,
                               (int)(presetX + estimatedSinePoint), yCenter + estimatedSinePoint);
                    g.drawLine((int)(presetX - estimatedSinePoint), yCenter + estimatedSinePoint,
                               (int)(presetX + estimatedSinePoint), yCenter - estimatedSinePoint);
                }
                else {

                	DrawingUtils.plotBarb2(g, windDirValue, windSpeedValue,
                			stationLatLon.getLongitude(), 
                			stationLatLon.getLatitude()
                			,(int) presetX, yCenter,
                			BARB_SHAFT_LENGTH, BARB_TICK_LENGTH, 0);
                	windStr = windDir.intValue() + "\u00B0@" + windSpeed.intValue();
                }

                // Draw the wind string (eg. 180@5)
                Formatter.drawString(windStr, g, g.getFont(),
                		(int)presetX, labelBaseline, 0.5, Color.BLACK);
            }
            
            // The clock advances even when the slot had no wind values, keeping it aligned with
            // presetX.
            gCalendar.add(Calendar.MILLISECOND, (int)(minTimeInterval));
        }
    }
}
