package edu.lorvalix.rap.jade.model.surfaceobs;

import java.util.Set;

/**
 * Named-field read access to a surface observation. Callers list the ids with getFieldIds and
 * fetch each value with getObsValue.
 */
public interface SurfaceObs
{

    /**
     * Returns all of the Id's for the SurfaceObs fields that this SurfaceObs
     * contains.  This call should return an immutable Set.
     * @return An immutable Set containing Strings representing the field
     * Ids.
     */
    public Set getFieldIds();


    /**
     * Returns the SurfaceObsValue instance for the given fieldId.  If fieldId
     * is not a valid id for this SurfaceObs's values then an
     * InvalidSurfaceObsFieldException should be thrown.
     * @return The SurfaceObsValue instance.  Should not return null.
     */
    public SurfaceObsValue getObsValue(String fieldId)
        throws InvalidSurfaceObsFieldException;
}
