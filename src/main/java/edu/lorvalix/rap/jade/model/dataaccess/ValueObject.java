package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.Date;

/**
 * A loaded data item. It holds its values, the desc that produced it, its load time, the filter
 * applied, and the range of good, non-background data.
 */
public interface ValueObject
{
    /**
     * Returns the filter used in generating this value object. If non exists
     * then null is returned; in no case is this method to return
     * 
     * @return the applied data filter
     */
    DataFilter getDataFilter();

    /**
     * Returns the time-data was generated/loaded. Doesn't have to be in map
     * coords.
     */
    Date getDataLoadedTime();

    /**
     * Returns the recipe used to produce this vo
     */
    DataDesc getDataDesc();

    /**
     * Gets the vo's data.
     * 
     * @return the vo's data.
     */
    Object getValues();

    /**
     * Returns the range representing good data, not background data.
     * 
     * @return the range representing good data, not background data.
     */
    double[] getDataRange();

    /**
     * Sets the data filter.
     * 
     * @param dataFilter
     *            the data filter.
     */
    void setDataFilter(DataFilter dataFilter);
}
