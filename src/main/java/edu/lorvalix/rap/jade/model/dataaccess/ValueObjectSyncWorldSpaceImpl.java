package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.xform.Space;

import java.util.Date;

/**
 * Tracks the space the values currently reside in, so adjustVO runs only on a change.
 */
public abstract class ValueObjectSyncWorldSpaceImpl extends ValueObjectImpl implements
        ValueObjectSyncWorldSpace
{
    private Space _worldSpaceBox = null;

    /**
     * Constructor for ValueObjectSyncWorldSpaceImpl.
     * 
     * @param dataLoadedTime
     * @param id
     */
    public ValueObjectSyncWorldSpaceImpl(Date dataLoadedTime, DataDesc id)
    {
        super(dataLoadedTime, id);
    }

    /**
     * Constructor for ValueObjectSyncWorldSpaceImpl.
     * 
     * @param id
     */
    public ValueObjectSyncWorldSpaceImpl(DataDesc id)
    {
        super(id);
    }

    /**
     * Constructor for ValueObjectSyncWorldSpaceImpl.
     */
    public ValueObjectSyncWorldSpaceImpl()
    {
    }

    /**
     * Adjusts the vo when no space is set yet or the given space differs
     * from the current one.
     */
    public void syncWithWorldSpace(Space worldSpace)
    {
        // This method never stores worldSpace. Unless adjustVO calls setWorldSpaceBox, every sync
        // adjusts again. Spaces are compared with equals, not by identity.
        if (getWorldSpaceBox() == null || !getWorldSpaceBox().equals(worldSpace))
        {
            adjustVO(worldSpace);
        }
    }

    /**
     * Returns the space in which values currently reside
     * 
     * @return Space
     */
    protected Space getWorldSpaceBox()
    {
        return _worldSpaceBox;
    }

    /**
     * Sets the space in which vo values currently reside. Clients should only
     * use for setting in modification.
     * 
     * @param newWorldSpace
     *            The space to set
     */
    protected void setWorldSpaceBox(Space newWorldSpace)
    {
        _worldSpaceBox = newWorldSpace;
    }
}
