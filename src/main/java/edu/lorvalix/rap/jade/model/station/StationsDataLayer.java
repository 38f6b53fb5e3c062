/*
 * Holds a StationsVO together with the lon/lat area currently in view. getConstraints passes that
 * area to retrieval. setCurrentZoom stores a new area; when a data filter is present it retunes a
 * ProgressiveDisclosureDensityFilter's spacing to the area and revalidates the value object.
 * Station lookups delegate to StationsVO and return an empty array or null before any data is
 * loaded. XML input takes either a JadeLonLatRect or an OrientedArea; output always writes an
 * OrientedArea.
 */
package edu.lorvalix.rap.jade.model.station;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.ProgressiveDisclosureDensityFilter;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.util.JadeLonLatRect;
import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class StationsDataLayer extends DataLayer
        implements Copyable,
                   ZoomWorldVisitable {


    private static final Logger _log =
        Logger.getLogger(StationsDataLayer.class.getName());

    /**
     * Null until a zoom is set; it is the value placed in the retrieval constraints.
     */
    private JadeOrientedLonLatArea _currentLonLatArea;

    // No-args constructor for Jade serialization framework
    public StationsDataLayer() {
        super();
    }

    // Copy constructor
    protected
    StationsDataLayer(StationsDataLayer layer, CopySettings settings)
        throws Exception {

        super(layer, settings);
        if (null != layer._currentLonLatArea) {
            // Goes through setCurrentZoom, so the copy also gets its filter spacing retuned and a
            // revalidation, as any zoom change would.
            setCurrentZoom(layer._currentLonLatArea);
        }
    }

    public Object copy(CopySettings settings) throws TransferException  {
        StationsDataLayer copy = null;
        try {
            copy = new StationsDataLayer(this, settings);
            // With key_GenerateJamId set, the copy is registered under this layer's JAM id. Any
            // failure is rethrown as a TransferException.
            if (null != settings &&
                settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
        } catch (Exception e) {
            throw new TransferException("StationsDataLayer " + getId() +
                                        " could not be copied: " + e);
        }

        return copy;
    }

    public edu.lorvalix.rap.datatype.Station[]
    findClosest(double lon,  double lat,
                double maxDistanceKm, int numResults) {
        StationsVO vo = (StationsVO)getValueObject();

        if (vo == null) {
            // Returns an empty array rather than null when nothing is loaded.
            return new edu.lorvalix.rap.datatype.Station[0];
        }

        return vo.findClosest(lon, lat, maxDistanceKm, numResults);
    }

    protected Map getConstraints() {
        Map constraints = new HashMap();
        // The key is the OrientedLonLatArea class name. The value is null when no zoom has been
        // set.
        constraints.put(OrientedLonLatArea.class.getName(),
                        _currentLonLatArea);
        return constraints;
    }

    public edu.lorvalix.rap.datatype.Station getStation(String name) {
        StationsVO vo = (StationsVO)getValueObject();

        if (vo == null) {
            return null;
        }

        return vo.findStation(name);
    }

    /**
     * A JadeLonLatRect takes precedence over an OrientedArea. If neither is found, the zoom is
     * left unchanged.
     */
    public void resolveXMLObjectRefs(Element element, Map bucket)
        throws Exception {

        super.resolveXMLObjectRefs(element, bucket);

        // Try a JadeLonLatRect first.
        JadeLonLatRect bbox = (JadeLonLatRect)
                ReferencedObjectUtils.resolveReferencedObject(element,
                        "JadeLonLatRect",
                        bucket);

        if (null != bbox) {
            // Corners run around the box. Example: lon -110 to -100 and lat 30 to 40 give
            // (-110,30), (-110,40), (-100,40), (-100,30). The same array is passed as both
            // constructor arguments.
            Point2D.Double[] corners = new Point2D.Double[4];
            corners[0] =
                new Point2D.Double(bbox.getMinLon(), bbox.getMinLat());
            corners[1] =
                new Point2D.Double(bbox.getMinLon(), bbox.getMaxLat());
            corners[2] =
                new Point2D.Double(bbox.getMaxLon(), bbox.getMaxLat());
            corners[3] =
                new Point2D.Double(bbox.getMaxLon(), bbox.getMinLat());
            OrientedLonLatArea bnds =
                new OrientedLonLatArea(corners, corners);
            setCurrentZoom(bnds);
        } else {
            // Try an oriented area

            JadeOrientedLonLatArea area = (JadeOrientedLonLatArea)
                ReferencedObjectUtils.resolveReferencedObject(element,
                                                     "OrientedArea",
                                                     bucket);

            if (area != null) {
                setCurrentZoom(area);
            }
        }
    }

    protected JadeOrientedLonLatArea getCurrentLonLatArea() {
        return _currentLonLatArea;
    }

    /**
     * A version of setCurrentZoom that accepts an OrientedLonLatArea
     * object.
     */
    public void setCurrentZoom(OrientedLonLatArea poly) {

        // An area matching the current one by EqualsUtil.nullEquals returns early, with no filter
        // update or revalidation.
        if (EqualsUtil.nullEquals(poly, _currentLonLatArea)) {
            return;
        }

        JadeOrientedLonLatArea jadePoly = new JadeOrientedLonLatArea(poly);
        _currentLonLatArea = jadePoly;

        DataFilter filter = getDataFilter();
        // Without a filter the new area is only stored, and nothing is revalidated here.
        if (null != filter) {

            if (filter instanceof ProgressiveDisclosureDensityFilter) {

                // surface area of the visible area
                Rectangle2D.Double bnds = _currentLonLatArea.getBounds();
                double lonExtent = bnds.getWidth();
                double latExtent = bnds.getHeight();
                // Example: bounds 60 degrees wide and 30 tall give an area of 1800. Its square
                // root is about 42.43, and dividing by 30 gives a spacing of about 1.414 degrees.
                double area = (lonExtent * latExtent);

                // Now have the square root of the area
                double newDegreeSpacing = Math.sqrt(area);

                // Divide by the number of stations to show along an axis.
                int numDegsOnMinorAxis = 30;

                newDegreeSpacing = newDegreeSpacing / numDegsOnMinorAxis;

                ProgressiveDisclosureDensityFilter ppFilter =
                    (ProgressiveDisclosureDensityFilter)filter;
                ppFilter.setDegreeSpacing(newDegreeSpacing);

            }

            try {
                // A retrieval failure is only logged, so the new area stays in effect.
                revalidateValueObject();
            } catch (RetrieverException re) {
                LoggerUtils.logStackTrace(_log, re);
            }
        }
    }

    public StationsVO getStationsVO() {
        // Null when no data is loaded, as the lookups above handle.
        return (StationsVO)getValueObject();
    }

    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);

        if (null == element) {
            return null;
        }

        // Written only when an area is set. A layer read from a JadeLonLatRect is therefore
        // written back as an OrientedArea.
        if (null != _currentLonLatArea) {
            element = JadeXMLUtils.setAttributeOrContent
                      (element,
                       _currentLonLatArea,
                       "OrientedArea",
                       getJAMId());
        }

        return element;
    }
}
