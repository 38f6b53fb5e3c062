/*
 * Builds an in-memory feature from a GML-style JDOM element. parseFromXml walks the element's
 * children once, filling the name, the description, polygon geometries and a single-instant time
 * range. Every other child element is kept as a named property. The getters then expose that
 * parsed state, and getLabel reads one of the stored properties. A second parseFromXml call
 * appends further geometries and overwrites the scalar fields.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.model;

import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.geo.LonLatArea;
import edu.lorvalix.rap.util.time.ISO8601DateTimeFormat;

import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.naming.OperationNotSupportedException;

import org.jdom.Element;
import org.jdom.Namespace;

public class Feature {
    public static final Logger _log = Logger.getLogger(Feature.class.getName());

    public static final String OBS_OR_FCST_TIME_ELEMENT_NAME = "obsOrFcstTime";
    public static final String TIME_POSITION_ELEMENT_NAME = "timePosition";
    public static final String TIME_INSTANT_ELEMENT_NAME = "TimeInstant";

    private String _name;
    private String _description;
    /**
     * Each parsed geometry element appends to this list, and nothing clears it. getGeometries
     * returns this same list object, so callers see later additions and can change it.
     */
    private List<Geometry> _geometries = new ArrayList<Geometry>();
    /**
     * Stays null unless a parsable timePosition is found.
     */
    private JadeTimeRange _timeRange;
    /**
     * Keyed by element local name, so a repeated element keeps only its last occurrence. Iteration
     * order follows the first occurrence of each name.
     */
    private Map<String, Element> _properties = new LinkedHashMap<String, Element>();

    /**
     * Parses timePosition text as ISO 8601 in UTC.
     */
    private DateFormat _dateFormat = new ISO8601DateTimeFormat(TimeZone.getTimeZone("UTC"));

    public Feature() {

    }

    /**
     * Throws when a geometry child is not a Polygon. Fields filled before that point keep their
     * values.
     */
    public void parseFromXml(Element featureElem) throws OperationNotSupportedException {
        Namespace.getNamespace("gml");

        // A single child is treated as a wrapper around the actual feature element
        if (featureElem.getChildren().size() == 1) {
            featureElem = (Element)featureElem.getChildren().get(0);
        }

        for (Object childElemObj : featureElem.getChildren()) {
            Element element = (Element) childElemObj;
            String elemName = element.getName();
            if (elemName.equals("name")) {
                _name = element.getValue();

            } else if (elemName.equals("description")) {
                _description = element.getValue();

            } else if (elemName.equals("geometry")) {
                for (Object geometryChildElemObj : element.getChildren()) {
                    Element geometryChildElem = (Element)geometryChildElemObj;
                    if (geometryChildElem.getName().equals(Polygon.POLYGON_ELEMENT_TYPE_NAME)) {
                        Element exterior = geometryChildElem.getChild(Polygon.EXTERIOR_ELEMENT_NAME, geometryChildElem.getNamespace());
                        Element ring = exterior.getChild(Polygon.LINEAR_RING_ELEMENT_NAME, geometryChildElem.getNamespace());
                        Element coords = ring.getChild(Polygon.POS_LIST_ELEMENT_NAME, geometryChildElem.getNamespace());
                        // Splits the coordinate text on whitespace. The count must be even, since
                        // each iteration reads index i and i+1.
                        String[] pointSplit = coords.getText().trim().split("\\s+");
                        List<Point2D.Double> lonLatPoints = new ArrayList<Point2D.Double>();
                        // posList holds lat/lon pairs; points are built as (lon, lat)
                        for (int i = 0; i < pointSplit.length; i+=2) {
                            // For example, the text "40.0 -105.0 41.0 -104.0" yields the points
                            // (-105.0, 40.0) and (-104.0, 41.0).
                            lonLatPoints.add(new Point2D.Double(Float.parseFloat(pointSplit[i+1]), Float.parseFloat(pointSplit[i])));

                        }

                        LonLatArea lonLatArea = new LonLatArea(lonLatPoints.size(), lonLatPoints.toArray(new Point2D.Double[lonLatPoints.size()]));
                        _geometries.add(new Polygon(lonLatArea));

                    } else {
                        throw new OperationNotSupportedException(Feature.class.getName() + " can only handle Polygon geometries for now.");
                    }
                }

            } else if (elemName.equals(OBS_OR_FCST_TIME_ELEMENT_NAME)) {
                for (Object c : element.getChildren()) {
                    Element timeElemChild = (Element)c;
                    String timeElemChildName = timeElemChild.getName();
                    if (timeElemChildName.equals(TIME_INSTANT_ELEMENT_NAME)) {
                        for (Object obj : timeElemChild.getChildren()) {
                            Element timeInstantChildElem = (Element)obj;
                            String timeInstantChildElemName = timeInstantChildElem.getName();
                            if (timeInstantChildElemName.equals(TIME_POSITION_ELEMENT_NAME)) {
                                try {
                                    Date timePosition = _dateFormat.parse(timeInstantChildElem.getText());
                                    // A time instant becomes a range whose start and end are the
                                    // same date. A later timePosition replaces an earlier one.
                                    _timeRange = new JadeTimeRange(timePosition, timePosition);
                                } catch (ParseException e) {
                                    // On failure the previous range, possibly null, is left in
                                    // place.
                                    _log.warning("Could not parse " + TIME_POSITION_ELEMENT_NAME + ": " + timeInstantChildElem.getText() + " due to: " + e.getMessage());
                                }
                            }
                        }
                    }
                }

            } else {
                // Every child not matched by a branch above is kept whole, so getLabel and callers
                // of getProperties can read it later.
                this._properties.put(element.getName(), element);
            }
        }
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public List<Geometry> getGeometries() {
        return _geometries;
    }

    public JadeTimeRange getTimeRange() {
        return _timeRange;
    }

    /**
     * Uses the text of the stored contourValue property as the label, or the literal "unknown"
     * when that element was absent.
     */
    public String getLabel() {
        Element contourValue = this._properties.get("contourValue");
        if (contourValue != null) {
            return contourValue.getText();
        } else {
            return "unknown";
        }
    }

    public Map<String, Element> getProperties() {
        return this._properties;
    }
 }
