package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * Marker interface for density-based data filters.
 */
public interface DensityFilter extends DataFilter {
}
