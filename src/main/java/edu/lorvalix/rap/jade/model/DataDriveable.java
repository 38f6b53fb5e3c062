package edu.lorvalix.rap.jade.model;

/**
 * Interface for objects whose display can be driven by data.
 */
public interface DataDriveable {
    
    /**
     * The key string equals the constant's own name.
     */
    public static final String DATA_DRIVEABLE = "DATA_DRIVEABLE";

    /**
     * Sets whether this object is data driven.
     */
    public void setDataDriven(boolean b);
}
