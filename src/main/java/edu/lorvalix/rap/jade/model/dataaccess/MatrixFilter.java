/*
 * Base for filters that map a list of DataDescs to another list, each identified by a name.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.List;

public abstract class MatrixFilter
{
    public MatrixFilter()
    {
    }


    /**
     * Static, so subclasses hide this method rather than override it, and the declared class
     * decides which one runs.
     */
    public static String getFilterId()
    {
        return "ABSTRACT_TYPE";
    }


    public abstract String getFilterName();
    public abstract List<DataDesc> filterDescs(List<DataDesc> matrix);
}
