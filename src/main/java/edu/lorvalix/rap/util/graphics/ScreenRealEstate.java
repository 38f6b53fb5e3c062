package edu.lorvalix.rap.util.graphics;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of items drawn across the screen and allows new drawings to register themselves as being
 * drawn such that future drawings know of potential collisions.  Collisions are only checked based on
 * rectangular real estate overlap.  Overlapping of points is checked against the real estate set first, and new
 * real estate is checked for overlapping of points against the set of points.
 *
 */
public class ScreenRealEstate {
    /**
     * Width and height are checked here but no method uses them, so areas off the screen are
     * accepted.
     */
    private int _width;
    private int _height;
    private List<Rectangle2D> _usedScreenRects;
    private List<Point> _usedScreenPoints;

    public ScreenRealEstate(int width, int height) {
        _usedScreenRects = new ArrayList<Rectangle2D>();
        _usedScreenPoints = new ArrayList<Point>();

        setWidth(width);
        setHeight(height);
    }

    /**
     * Add a Rectangle2D-specified region;
     * delegate to the integer-grid-specific alternative.
     *
     * @param screenRect The bounding rectangle of the area
     *
     * @returns True if the given screen real estate was available
     */
    public boolean addRect(Rectangle2D screenRect) {
        // Each value is truncated on its own, so fractional rectangles can shift and shrink.
        // Example: x 0.6 and width 1.6 become x 0 and width 1.
        return addRect((int) screenRect.getX(), (int) screenRect.getY(), (int) screenRect.getWidth(), (int) screenRect.getHeight());
    }

    /**
     * Add a rectangular bounding region as registered "drawn"
     * to the screen.
     *
     * Register the area as used if and only if it is completely available.
     *
     * @param x Upper left x coordinate
     * @param y Upper left y coordinate
     * @param width Width of item
     * @param height Height of item
     *
     * @return True if the given screen real estate was available; if false, the given area overlaps previously used real estate
     */
    public boolean addRect(int x, int y, int width, int height) {
        // A rejected rectangle is not recorded.
        if (!isAvailable(x, y, width, height))
            return false;

        _usedScreenRects.add(new Rectangle(x, y, width, height));
        return true;
    }

    /**
     * Check if a Rectangle2D-specified region is available;
     * delegate to the integer-grid-specific alternative.
     *
     * @param rect The bounding rectangle to check
     *
     * @returns True if the given screen real estate was available
     */
    public boolean isAvailable(Rectangle2D rect) {
        return isAvailable((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
    }

    /**
     * Check if a rectangular bounding region overlaps any of
     * the previously added points or rectangles.
     *
     * @param x Upper left x coordinate
     * @param y Upper left y coordinate
     * @param width Width of item
     * @param height Height of item
     */
    public boolean isAvailable(int x, int y, int width, int height) {
        for (Rectangle2D rect : _usedScreenRects) {
            // intersects is false for rectangles that only share an edge and for zero or negative
            // sizes. Adjacent items are therefore both accepted.
            if (rect.intersects(x, y, width, height)) {
                return false;
            }
        }
        Rectangle2D rect = new Rectangle(x, y, width, height);
        // contains treats the left and top edges as inside and the right and bottom edges as
        // outside.
        for (Point point : _usedScreenPoints) {
            if (rect.contains(point.getX(), point.getY()))
                return false;
        }
        return true;
    }

    /**
     * Add a point to the set of screen area used if the
     * point is free of (not contained in) any of the previously
     * added bounding rectangles.
     *
     * Register the area as used if and only if it is completely available.
     *
     * @param x  X coordinate
     * @param y  Y coordinate
     *
     * @return True if the given screen real estate was available; if false the given point is contained in a previously used rectangle
     */
    public boolean addPoint(int x, int y) {
        for (Rectangle2D rect : _usedScreenRects) {
            // The same half-open edge rule as in isAvailable applies, so both checks agree at
            // borders.
            if (rect.contains(x, y))
                return false;
        }
        for (Point point : _usedScreenPoints) {
            // Only an exact coordinate match counts as a duplicate.
            if ((point.x == x) && (point.y == y))
                return false;
        }

        _usedScreenPoints.add(new Point(x, y));
        return true;
    }

    private void setWidth(int width) {
        // Zero passes this check.
        if (width < 0) {
            throw new IllegalArgumentException("Width must be positive, was " + width);
        }
        _width = width;
    }

    private void setHeight(int height) {
        if (height < 0) {
            throw new IllegalArgumentException("Height must be positive, was " + height);
        }
        _height = height;
    }
}
