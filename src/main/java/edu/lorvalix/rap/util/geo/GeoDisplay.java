package edu.lorvalix.rap.util.geo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Swing frame that plots geo objects on a plain lon/lat grid of 360*scale by 180*scale pixels, one
 * degree per scale pixels.
 */
public class GeoDisplay extends JFrame {
    private JPanel _displayPanel = new DisplayPanel();
    private float _scale = 1.0f;
    /**
     * Raw list shared with the paint code. Every access locks on the list itself.
     */
    private java.util.List _geoObjects = new ArrayList();

    /**
     * Construct a GeoDisplay
     *
     * @param scale Unitless number that specifies scaling between degrees Long,Lat and display pixels.
     */
    public GeoDisplay(float scale) {
        // Must be set before jbInit, which sizes the panel from it.
        _scale = scale;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        _displayPanel.setPreferredSize(new Dimension((int) (360 * _scale), (int) (180 * _scale)));
        this.getContentPane().add(_displayPanel, BorderLayout.CENTER);
        _displayPanel.setBackground(Color.WHITE);
        this.pack();
    }

    /**
     * Add a point to the display.
     *
     * @param point
     */
    public void addPoint(GeoLocation point) {
        // Locked because paintComponent iterates the list while painting. repaint only requests a
        // redraw, and is called after the lock is released.
        synchronized (_geoObjects) {
            _geoObjects.add(point);
        }
        repaint();
    }

    /**
     * Add a bunch of points to the display.
     *
     * @param points List of GeoLocation.
     */
    public void addPoints(List<GeoLocation> points) {
        synchronized (_geoObjects) {
            // Elements are copied in one by one, so the caller's list is not kept.
            for (Iterator iter = points.iterator(); iter.hasNext(); ) {
                Object obj = iter.next();
                _geoObjects.add(obj);
            }
        }
        repaint();
    }

    /**
     * Add a rectangle to the display.
     *
     * @param rect
     */
    public void addRect(LonLatRect rect) {
        synchronized (_geoObjects) {
            _geoObjects.add(rect);
        }
        repaint();
    }

    /**
     * Add a path to the display.
     *
     * @param path
     */
    public void addPath(LonLatPath path) {
        synchronized (_geoObjects) {
            _geoObjects.add(path);
        }
        repaint();
    }

    /**
     * Add an area to the display.
     *
     * @param area
     */
    public void addArea(LonLatArea area) {
        synchronized (_geoObjects) {
            _geoObjects.add(area);
        }
        repaint();
    }

    /**
     * Inner class to handle painting in the panel.
     */
    private class DisplayPanel extends JPanel {
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            g.setColor(Color.BLACK);
            // The vertical line at x = 180*scale marks longitude 0 and spans the full 180*scale
            // height.
            int x = (int) (180.0f * _scale);
            int y = (int) (180.0f * _scale);
            g.drawLine(x, 0, x, y);

            synchronized (_geoObjects) {
                for (Iterator iter = _geoObjects.iterator(); iter.hasNext(); ) {
                    Object obj = iter.next();

                    // The first matching branch wins. GeoLocation is tested last, and any other
                    // type is logged and skipped.
                    if (obj instanceof LonLatPath) {
                        LonLatPath path = (LonLatPath) obj;
                        LonLatPoint[] points = path.getPathPoints();
                        drawPolyline(points, g);
                        LonLatArea[] areas = path.getAreas();
                        for (int i = 0; i < areas.length; i++) {
                            drawArea(areas[i], g);
                        }
                    } else if (obj instanceof LonLatRect) {
                        LonLatRect rect = (LonLatRect) obj;
                        drawRect(rect, g);
                    } else if (obj instanceof LonLatArea) {
                        LonLatArea area = (LonLatArea) obj;
                        drawArea(area, g);
                    } else if (obj instanceof GeoLocation) {
                        GeoLocation point = (GeoLocation) obj;
                        drawPoint(point, g);
                    } else {
                        System.out.println("Skipping unknown geo object type: " + obj.getClass());
                    }
                }
            }
        }

    }

    /**
     * Maps lon/lat to pixels with y growing downward. For example, with scale 15, (-104.65, 39.83)
     * gives x = 75.35*15 = 1130.25 and y = 2700 - 129.83*15 = 752.55.
     */
    protected LonLatPoint projectIntoScreenSpace(GeoLocation point) {
        // This space only uses positive values, so translate negative
        // latitude and longitude values.
        LonLatPoint translatedPoint = new LonLatPoint();
        translatedPoint.set(point.getLongitude() + 180, point.getLatitude() + 90);

        // Scale
        translatedPoint.set(translatedPoint.getLongitude() * _scale, translatedPoint.getLatitude() * _scale);

        // Latitude is oriented differently in screen space. Negate and add to the screen height.
        translatedPoint.setLatitude(180 * _scale - translatedPoint.getLatitude());

        return translatedPoint;
    }

    /**
     * Draw a rectangle on the display panel.
     *
     * @param rect
     * @param g The graphics object of the panel.
     */
    protected void drawRect(LonLatRect rect, Graphics g) {
        // Needs at least four points, or indexing throws ArrayIndexOutOfBoundsException.
        LonLatPoint points[] = rect.getPoints();
        // Traverses the points in clockwise order, starting with minx miny (lower left).
        // Project the points into screen space.
        LonLatPoint mins = projectIntoScreenSpace(points[0]);
        LonLatPoint minXMaxY = projectIntoScreenSpace(points[1]);
        LonLatPoint maxs = projectIntoScreenSpace(points[2]);
        LonLatPoint maxXMinY = projectIntoScreenSpace(points[3]);

        // Draw a line for each edge of the rect.
        g.setColor(Color.BLUE);

        g.drawLine(
            Math.round(mins.getLongitude()), Math.round(mins.getLatitude()),
            Math.round(minXMaxY.getLongitude()), Math.round(minXMaxY.getLatitude()));
        g.drawLine(
            Math.round(minXMaxY.getLongitude()), Math.round(minXMaxY.getLatitude()),
            Math.round(maxs.getLongitude()), Math.round(maxs.getLatitude()));
        g.drawLine(
            Math.round(maxs.getLongitude()), Math.round(maxs.getLatitude()),
            Math.round(maxXMinY.getLongitude()), Math.round(maxXMinY.getLatitude()));
        g.drawLine(
            Math.round(maxXMinY.getLongitude()), Math.round(maxXMinY.getLatitude()),
            Math.round(mins.getLongitude()), Math.round(mins.getLatitude()));
    }

    /**
     * Draw a point on the display panel.
     *
     * @param point
     * @param g The graphics object of the panel.
     */
    protected void drawPoint(GeoLocation point, Graphics g) {
        LonLatPoint screenPoint = projectIntoScreenSpace(point);
        g.setColor(Color.BLACK);
        // A zero-length line draws a single pixel.
        g.drawLine(
            Math.round(screenPoint.getLongitude()), Math.round(screenPoint.getLatitude()),
            Math.round(screenPoint.getLongitude()), Math.round(screenPoint.getLatitude()));
    }

    /**
     * Draw an area on the display panel.
     *
     * @param area
     * @param g The graphics object of the panel.
     */
    protected void drawArea(LonLatArea area, Graphics g) {
        // Project the points into screen space and store in a polygon.
        Polygon polygon = new Polygon();

        for (Iterator iter = area.getPoints().iterator(); iter.hasNext(); ) {
            LonLatPoint prePoint = new LonLatPoint();
            GeoLocation point = (GeoLocation) iter.next();

            // Clone the point and project into screen space.
            prePoint.set(point.getLongitude(), point.getLatitude());
            LonLatPoint curPoint = projectIntoScreenSpace(prePoint);
            polygon.addPoint(Math.round(curPoint.getLongitude()), Math.round(curPoint.getLatitude()));
        }

        // Draw the polygon.
        g.setColor(Color.GREEN);
        // drawPolygon closes the outline back to the first point.
        g.drawPolygon(polygon);
    }

    /**
     * Visit all points in array and draw line segments between them.
     *
     * @param points
     * @param g The graphics object of the panel.
     */
    protected void drawPolyline(LonLatPoint points[], Graphics g) {
        // Each segment joins the previous point to the current one, so fewer than two points draws
        // nothing.
        LonLatPoint lastPoint = null, lastDrawnPoint = new LonLatPoint(), curDrawnPoint = new LonLatPoint();

        for (int i = 0; i < points.length; i++) {
            LonLatPoint curPoint = points[i];
            if (i == 0) {
                // just continue
                lastPoint = curPoint;
            } else {
                g.setColor(Color.RED);
                lastDrawnPoint = projectIntoScreenSpace(lastPoint);
                curDrawnPoint = projectIntoScreenSpace(curPoint);
                g.drawLine(
                    Math.round(lastDrawnPoint.getLongitude()), Math.round(lastDrawnPoint.getLatitude()),
                    Math.round(curDrawnPoint.getLongitude()), Math.round(curDrawnPoint.getLatitude()));
                lastPoint = curPoint;
            }
        }
    }

    /**
     * For testing only.
     */
    public static void main(String[] args) {
        // Scale 15 gives a 5400 x 2700 pixel panel.
        GeoDisplay display = new GeoDisplay(15.0f);

        LonLatPoint kden = new LonLatPoint(-104.65, 39.83);
        LonLatPoint korl = new LonLatPoint(-81.33, 28.55);
        LonLatPoint ksea = new LonLatPoint(-122.32, 47.45);
        LonLatPoint knyc = new LonLatPoint(-73.97, 40.78);
        LonLatPoint ksfo = new LonLatPoint(-122.37, 37.62);
        LonLatPoint klax = new LonLatPoint(-118.38, 33.93);

        LonLatPath path1 = new LonLatPath(new LonLatPoint[] { kden, korl }, 50.0f, 62.5f);

        LonLatPath path2 =
            new LonLatPath(new LonLatPoint[] { ksea, klax, ksfo, kden, korl, knyc }, 50.0f, 62.5f);
        display.addPath(path2);

        LonLatRect usRect = new LonLatRect(-125.0, 25.0, -70.0, 50.0);
        display.addRect(usRect);

        display.setVisible(true);
    }
}
