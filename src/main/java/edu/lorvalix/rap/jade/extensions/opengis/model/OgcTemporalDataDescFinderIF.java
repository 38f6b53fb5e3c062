/*
 * Combines the OGC service-URL finder contract with temporal finder behavior and declares no
 * members of its own.
 */
package edu.lorvalix.rap.jade.extensions.opengis.model;

import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescFinder;

public interface OgcTemporalDataDescFinderIF extends OgcDataDescFinderIF, TemporalDataDescFinder {

}
