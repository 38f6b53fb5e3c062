package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import edu.lorvalix.rap.graphs.TimeAxis;
import edu.lorvalix.rap.graphs.TimeIndicatorGraph;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Date;

/**
 * Like TimeIndicatorGraph, but draws the indicator at the threshold time between the METARs and
 *  the TAFs of the data, and only when such a threshold time is available.
 */
public class MetarTafThresholdTimeIndicatorGraph extends TimeIndicatorGraph {

    private MeteorogramVO _data;

    public MetarTafThresholdTimeIndicatorGraph(TimeAxis timeAxis) {
        super(timeAxis);
    }

    /** {@inheritDoc} */
    public void paintData( Graphics g ) {
        // Determine the time threshold between METARs and TAFs

        Date metarTafThresholdTime = null;
        // Same threshold rule as FlightCatGraph: end of the last METAR, else start of the first
        // TAF. There is no null check, so setData must be called before painting.
        for (MeteorogramVO.Report report : _data.getReports()) {
            if (report.getType() == MeteorogramVO.ReportType.METAR) {
                // Keep plucking until we hit a TAF
                metarTafThresholdTime = report.getEnd();
            } else if (report.getType() == MeteorogramVO.ReportType.TAF) {
                if (metarTafThresholdTime == null) {
                    metarTafThresholdTime = report.getStart();
                } // else_ignore, we already have a value
            } // else_ignore, not a METAR or a TAF
        }

        // With no METAR and no TAF, nothing is drawn.
        if (metarTafThresholdTime != null) {
            Dimension size = getSize();

            int nowX = _XAxis.getPixelForValue(metarTafThresholdTime.getTime());
            int height = 0; // full allowed range
            int largestHeight = size.height - 1;  // really does not extend past the end of the range
            int lineTop = height;
            int lineBottom = height + largestHeight;

            // If there is text, leave room for it at the bottom
            FontMetrics fm = g.getFontMetrics( _textFont );
            if ( _text != null ) {
                // With text, the line stops one font height above the bottom to leave room for the
                // labelled box.
                lineBottom = largestHeight - fm.getHeight();
            }

            // Set up Graphics2D params
            Graphics2D g2d = (Graphics2D)g;
            Stroke lineStroke = new BasicStroke(_lineWidth);
            g2d.setStroke(lineStroke);
            g2d.setColor( _textColor );
            g2d.setFont( _textFont );

            // Draw the line
            g2d.drawLine( nowX, lineTop, nowX, lineBottom );

            // If there is text, draw it and a border around it
            if ( _text != null ) {

                // For example, text 30 px wide with a line width of 2 gives boxWidth 36 and
                // halfBoxWidth 18; the +1 rounds odd widths up. The box is centered on the line.
                int boxWidth = (int)( fm.stringWidth( _text ) + 4 + _lineWidth );
                int halfBoxWidth = ( boxWidth + 1 ) / 2;
                int boxHeight = (int)( fm.getAscent() + 4 + _lineWidth );
                int boxCorner = (int)( _lineWidth * 4 );

                // Filled with the component background first, then outlined, so the box body
                // covers what lies beneath it.
                g2d.setColor( getBackground());
                g2d.fillRoundRect( nowX - halfBoxWidth,
                                   largestHeight - boxHeight,
                                   boxWidth,
                                   boxHeight,
                                   boxCorner,
                                   boxCorner );

                g2d.setColor( _textColor );
                g2d.drawRoundRect( nowX - halfBoxWidth,
                                   largestHeight - boxHeight,
                                   boxWidth,
                                   boxHeight,
                                   boxCorner,
                                   boxCorner );
                g2d.setStroke( lineStroke );

                // Baseline sits one descent above the bottom, so descenders stay inside the
                // component.
                g2d.drawString( _text,
                                nowX - halfBoxWidth + _lineWidth,
                                largestHeight - fm.getDescent());  // leading is wasted space past this
            }
        }
    }

    /** {@inheritDoc} */
    public void paintBackground( Graphics g ) {
        // The background gets the same plain full-height line as the overlay.
        paintOverlay(g);
    }

    /** {@inheritDoc} */
    public void paintOverlay( Graphics g ) {
        // Determine the time threshold between METARs and TAFs

        Date metarTafThresholdTime = null;
        for (MeteorogramVO.Report report : _data.getReports()) {
            if (report.getType() == MeteorogramVO.ReportType.METAR) {
                // Keep plucking until we hit a TAF
                metarTafThresholdTime = report.getEnd();
            } else if (report.getType() == MeteorogramVO.ReportType.TAF) {
                if (metarTafThresholdTime == null) {
                    metarTafThresholdTime = report.getStart();
                } // else_ignore, we already have a value
            } // else_ignore, not a METAR or a TAF
        }

        if (metarTafThresholdTime != null) {
            Dimension size = getSize();

            // Unlike paintData, this line spans the full height and leaves no room for text.
            int height = size.height;

            // Set up Graphics2D params
            Graphics2D g2d = (Graphics2D)g;
            Stroke lineStroke = new BasicStroke(_lineWidth);
            g2d.setStroke(lineStroke);
            g2d.setColor( _textColor );
            int nowX = _XAxis.getPixelForValue(metarTafThresholdTime.getTime());

            // Draw the line
            g2d.drawLine( nowX, 0, nowX, height);
        }
    }

    public void setData(MeteorogramVO data) {
        _data = data;
    }
}
