/*
 * Marker type with no members for the geometries a parsed feature holds.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.model;

public interface Geometry {
}
