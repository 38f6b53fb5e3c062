/*
 * A MatrixFilter named FORECASTS_FOR_GENTIMES_IN_RANGE_FILTER; getFilterId and getFilterName
 * return the same string, so MatrixFinder's addToFilterMap keys it by that name and rejects a
 * second one.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.List;

public class MatrixForecastsForGentimesInRangeFilter extends MatrixFilter
{
    public static final String FORECASTS_FOR_GENTIMES_IN_RANGE_FILTER_NAME =
        "FORECASTS_FOR_GENTIMES_IN_RANGE_FILTER";


    public MatrixForecastsForGentimesInRangeFilter()
    {
    }


    public static String getFilterId()
    {
        return FORECASTS_FOR_GENTIMES_IN_RANGE_FILTER_NAME;
    }


    public String getFilterName()
    {
        return FORECASTS_FOR_GENTIMES_IN_RANGE_FILTER_NAME;
    }


    public List<DataDesc> filterDescs(List<DataDesc> matrix)
    {
        return null;
    }
}
