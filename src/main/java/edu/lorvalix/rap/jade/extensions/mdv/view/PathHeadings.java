/*
 * Turns a cross-section path into a lookup from screen x position to heading. getPathHeadings
 * scales each segment's cumulative length by the view width to get that segment's rightmost pixel
 * column and records it with addSegment. getHeadingAt scans the entries in the map's iteration
 * order and returns the heading of the first one whose bound reaches the given x.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.greatCircle.RouteSegment;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.OrderedMap;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class PathHeadings {
    private static final Logger _log = 
            Logger.getLogger(PathHeadings.class.getName());
    
    // maxX2Segment is a map whose key is the max x value of a given
    // segment, and whose value is the heading of that segment.  The
    // idea is if we have an x value in a field, then we can find
    // out the corresponding heading by looking for the segment.
    OrderedMap _maxX2Segment;
    /**
     * Lookup state for getHeadingAt, reset at the start of each call; afterwards it holds the last
     * entry visited.
     */
    Map.Entry _mapEntry = null;
    Iterator _mapIter = null;

    // ************************************************************
    
    public PathHeadings() {
        _maxX2Segment = new OrderedMap();
    }
    
    // ************************************************************
    
    public void addSegment(int maxXCoord, double heading) {
        _maxX2Segment.put(new Integer(maxXCoord), new Double(heading));
    }
    
    // ************************************************************
    
    public double getHeadingAt(int screenXCoord) {
        _mapEntry = null;
        _mapIter = _maxX2Segment.entrySet().iterator();
        while (_mapIter.hasNext()) {
            _mapEntry = (Map.Entry) _mapIter.next();
            int thisMaxX = ((Integer) _mapEntry.getKey()).intValue();
            // Bounds are inclusive. With width 800 and segments of 30 and 70 km, the bounds are
            // 240 and 800, so x 240 gives the first heading and x 241 the second.
            if (thisMaxX >= screenXCoord) {
                return ((Double) _mapEntry.getValue()).doubleValue();
            } 
        }
        // Reached when the map is empty or x lies past every bound.
        return 0.0;
    }
    
    // ************************************************************
    
    public static PathHeadings 
    getPathHeadings(DataLayerView dlView, XSectPath path) {
        double totalPathLength = path.getTotalLengthKm();
        // A zero total would divide by zero in the scaling below, so no lookup is built and null
        // is returned.
        if (totalPathLength == 0.0) {
            _log.log(RapLogLevel.DVLPR_WARNING, 
                "The PathHeadings.getPathHeadings() " +
                "has an XSectPath of totalLength = 0.0.");
            return null;
        }
        
        double cumulativeLength = 0.0;
        double screenWidth = (double) dlView.getWidth();
        RouteSegment[] segments = path.getRouteSegments();
        
        PathHeadings pathHeadingsObj = new PathHeadings();
        
        for (int i = 0; i < segments.length; i++) {
            cumulativeLength += segments[i].getLength();
            // When segment lengths sum to the total, the last bound equals the view width.
            int maxXCoord = (int) 
                    Math.round(screenWidth * cumulativeLength / totalPathLength);
            pathHeadingsObj.addSegment(maxXCoord, segments[i].getHeading());
        }
        
        return pathHeadingsObj;
    }

    // ************************************************************
}
