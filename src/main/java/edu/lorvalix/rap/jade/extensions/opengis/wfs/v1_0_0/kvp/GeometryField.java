/*
 * Pairs a feature property name with a kind of geometry, either polygon or point; both fields can
 * be changed after construction.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0.kvp;

public class GeometryField {
    /**
     * Only these two geometry kinds can be expressed.
     */
    public enum GeometryType {
        POLYGON, POINT;
    }

    private String _propertyName;

    private GeometryType _geometryType;

    public GeometryField(String propertyName, GeometryType geometryType) {
        _propertyName = propertyName;
        _geometryType = geometryType;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public void setPropertyName(String propertyName) {
        _propertyName = propertyName;
    }

    public GeometryType getGeometryType() {
        return _geometryType;
    }

    public void setGeometryType(GeometryType geometryType) {
        _geometryType = geometryType;
    }

}
