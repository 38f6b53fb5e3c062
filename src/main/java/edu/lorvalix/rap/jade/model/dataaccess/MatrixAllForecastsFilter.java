/*
 * A MatrixFilter registered under the constant ALL_FORECASTS_FILTER; the static getFilterId and
 * getFilterName both return that constant, which MatrixFinder uses as its mapping key.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.List;

public class MatrixAllForecastsFilter extends MatrixFilter
{
    public static final String ALL_FORECASTS_FILTER_NAME =
        "ALL_FORECASTS_FILTER";


    public MatrixAllForecastsFilter()
    {
    }


    public static String getFilterId()
    {
        return ALL_FORECASTS_FILTER_NAME;
    }


    public String getFilterName()
    {
        return ALL_FORECASTS_FILTER_NAME;
    }


    public List<DataDesc> filterDescs(List<DataDesc> matrix)
    {
        return null;
    }
}
