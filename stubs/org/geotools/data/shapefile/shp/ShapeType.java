/*
 * Stand-in for GeoTools' org.geotools.data.shapefile.shp.ShapeType (GeoTools is not served here).
 * Written from the ESRI Shapefile Technical Description; only what the project calls, plus the
 * type codes the reader needs.
 */
package org.geotools.data.shapefile.shp;

/**
 * The shape types of the ESRI shapefile format, by their numeric code.
 */
public enum ShapeType
{
    NULL(0), POINT(1), ARC(3), POLYGON(5), MULTIPOINT(8),
    POINTZ(11), ARCZ(13), POLYGONZ(15), MULTIPOINTZ(18),
    POINTM(21), ARCM(23), POLYGONM(25), MULTIPOINTM(28);

    /** The code used in the file. */
    final int _id;

    ShapeType(int id)
    {
        _id = id;
    }

    /** True for polygons with or without Z / M. */
    public boolean isPolygonType()
    {
        return this == POLYGON || this == POLYGONZ || this == POLYGONM;
    }

    /** True for points and multipoints with or without Z / M. */
    public boolean isPointType()
    {
        return this == POINT || this == POINTZ || this == POINTM
            || this == MULTIPOINT || this == MULTIPOINTZ || this == MULTIPOINTM;
    }

    /** True when the records carry a Z value per point. */
    boolean hasZ()
    {
        return _id >= 11 && _id <= 18;
    }

    /** The type of a file code, or null for a code the format does not define (or MultiPatch). */
    static ShapeType forId(int id)
    {
        for (ShapeType t : values())
        {
            if (t._id == id)
                return t;
        }
        return null;
    }
}
