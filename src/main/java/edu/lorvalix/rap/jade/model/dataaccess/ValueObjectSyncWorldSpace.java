package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.xform.Space;

/**
 * A value object that refits its values when the world space changes. syncWithWorldSpace decides
 * when adjustVO runs.
 */
public interface ValueObjectSyncWorldSpace extends ValueObject
{
    /**
     * Syncs with the world-space modification (e.g. new spatial domain or
     * transformation). This is the method that will control any calls to
     * adjustVO().
     * 
     * @param worldSpace
     */
    public void syncWithWorldSpace(Space worldSpace);

    /**
     * Adjusts the underlying vo.
     * 
     * @param worldSpace
     */
    public void adjustVO(Space worldSpace);
}
