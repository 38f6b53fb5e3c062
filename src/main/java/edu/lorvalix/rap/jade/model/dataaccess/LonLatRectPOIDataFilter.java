package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.util.geo.LonLatRect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the POIs that lie inside a LonLatRect.
 * A ClassCastException is thrown if this type of filter is applied to
 * any kind of data except a List of POI and subclasses of POI.
 * 
 */
public class LonLatRectPOIDataFilter implements DataFilter {
    private LonLatRect _rect;


    public LonLatRectPOIDataFilter(LonLatRect rect) {
        setLonLatRect(rect);
    }

    /**
     * Copy constructor used by clone(). The rectangle is cloned, so the copy and this filter never
     * share one LonLatRect.
     */
    private LonLatRectPOIDataFilter(LonLatRectPOIDataFilter filter) {
        setLonLatRect((LonLatRect)filter.getLonLatRect().clone());
    }


    public Object filterData(Object data) {
        // A non-List input throws ClassCastException here. A non-POI element throws it in the
        // loop. The input list is never changed; a new list is returned.
        List poiList = (List) data;
        List filteredPOIs = new ArrayList();

        POI curPOI = null;
        double lat;
        double lon;
        for (Iterator iter = poiList.iterator(); iter.hasNext(); ) {
            curPOI = (POI)iter.next();
            lat = curPOI.getY();
            lon = curPOI.getX();
            // contains() takes longitude first, so X is passed as the longitude and Y as the
            // latitude.
            if(_rect.contains(lon, lat)) {
                filteredPOIs.add(curPOI);
            }
        }
        return filteredPOIs;

    }

    public Object clone() {
        return new LonLatRectPOIDataFilter(this);
    }

    public LonLatRect getLonLatRect() {
        return _rect;
    }

    public void setLonLatRect(LonLatRect rect) {
        if(rect == null) {
            throw new NullPointerException();
        }
        _rect = rect;
    }


}
