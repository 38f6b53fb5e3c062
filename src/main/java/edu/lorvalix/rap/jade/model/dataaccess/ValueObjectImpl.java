package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JAMLocator;

import java.util.Date;

/**
 * ValueObjectImpl is the base of value objects, holding the load time, the
 * producing data desc and the applied data filter.
 */
public abstract class ValueObjectImpl implements ValueObject
{
    /**
     * Set once at construction. It is never null, since every constructor supplies a time.
     */
    private final Date _dataLoadedTime;

    private DataFilter _dataFilter = null;

    private final DataDesc _desc;

    /**
     * Constructor for ValueObjectImpl.
     */
    public ValueObjectImpl(Date dataLoadedTime, DataDesc desc)
    {
        // Both are required here. Only the no-argument constructor leaves the desc null.
        if ((dataLoadedTime == null) || (desc == null))
        {
            throw new NullPointerException("Cannot set null dataLoadedTime or desc "
                    + "in ValueObjectImpl()");
        }
        _dataLoadedTime = dataLoadedTime;
        _desc = desc;
    }

    /**
     * Constructor for ValueObjectImpl.
     */
    public ValueObjectImpl(DataDesc desc)
    {
        // The load time is the current time of the desc's own JAM. A null desc throws
        // NullPointerException here, before the explicit check runs.
        this(JAMLocator.getJAMLocator().getJAM(desc.getJAMId()).getTimeManager().getDate(), desc);
    }

    /**
     * Constructor for ValueObjectImpl.
     */
    public ValueObjectImpl()
    {
        // the null jamid is used as a default; since we don't have a specific
        // one from a datadesc
        _dataLoadedTime = JAMLocator.getJAMLocator().getJAM(null).getTimeManager().getDate();
        // A vo built this way has no desc, so getDataDesc() returns null.
        _desc = null;
    }

    /**
     * Returns the filter used in generating this value object. If non exists
     * then null is returned; in no case is this method to return
     * 
     * @return the applied data filter
     */
    public DataFilter getDataFilter()
    {
        return _dataFilter;
    }

    /**
     * Returns the time-data was generated/loaded. Doesn't have to be in map
     * coords.
     */
    public Date getDataLoadedTime()
    {
        return _dataLoadedTime;
    }

    /**
     * Returns the recipe used to produce this vo
     */
    public DataDesc getDataDesc()
    {
        return _desc;
    }

    /**
     * Sets the data filter.
     * 
     * @param dataFilter
     *            the data filter.
     */
    public void setDataFilter(DataFilter dataFilter)
    {
        _dataFilter = dataFilter;
    }

    /**
     * Returns the range representing good data, not background data. Default
     * implementation simply returns a (NaN,NaN) range, indicating all value
     * objects are background data, by default. Subclasses should override this
     * method and return the proper values
     * 
     * @return a non-null reference to an array of size 2
     */
    public double[] getDataRange()
    {
        // A new array on every call, so callers may modify it. NaN bounds mean no data counts as
        // good.
        return new double[]{Double.NaN, Double.NaN};
    }
}
