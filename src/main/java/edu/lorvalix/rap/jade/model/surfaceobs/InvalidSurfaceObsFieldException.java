package edu.lorvalix.rap.jade.model.surfaceobs;

public class InvalidSurfaceObsFieldException extends Exception
{
    private static final String MSG = " is an invalid field id";

    /**
     * This exception is thrown when the fieldId that is passed into a
     * SurfaceObs's getObsValue() call is not a valid field in that SurfaceObs.
     */
    public InvalidSurfaceObsFieldException(String fieldId)
    {
        // The message is the id followed by MSG; a null id reads "null is an invalid field id".
        super(fieldId + MSG);
    }
}
