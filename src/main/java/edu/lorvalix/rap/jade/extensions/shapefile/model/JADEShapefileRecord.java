/*
 * Bundles one shapefile record with the attribute values, geometry and coordinate array given to
 * the constructor, exposing the coordinates directly and the attributes by index.
 */
package edu.lorvalix.rap.jade.extensions.shapefile.model;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import org.geotools.data.shapefile.shp.ShapefileReader;

public class JADEShapefileRecord {
    private ShapefileReader.Record record;
    private Object[] attributes;
    private Geometry shape;
    private Coordinate[] coords;
    
    
    public JADEShapefileRecord(ShapefileReader.Record record, Object[] attributes, 
                               Geometry shape, Coordinate[] coords) {
        this.record = record;
        this.attributes = attributes;
        this.shape = shape;
        this.coords = coords;
    }
    
    public Coordinate[] getCoordinates() {
        return coords;
    }
    
    /**
     * Returns null when no attribute array was given or the index is out of range (index 3 on a
     * three-element array, or any negative index), so null alone cannot tell a bad index from a
     * stored null value.
     */
    public Object getAttributeValue(int attrIndex) {
        if(attributes == null) {
            return null;
        }
        if(attrIndex >= 0 && attrIndex < attributes.length) {
            return attributes[attrIndex];
        }
        return null;
    }
}
