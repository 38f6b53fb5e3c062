package edu.lorvalix.rap.jade.appcore;

/**
 * A <i>Target</i> in a copy/paste or drag-and-drop operation.  An object 
 * implementing this interface has a TransferManager, and it can optionally 
 *  store a <i>secondary</i> target.  The values of secondary targets depend on
 *  the implementation of TransferTarget; you should inspect an implementation    
 *  specification to determine the type of secondary target(s) supported by a 
 *  particular TransferTarget.
 */
public interface TransferTarget {

    /** 
     * Gets the TransferManager associated with this object.
     */
    public TransferManager getTransferManager();

    /**
     * Sets the secondary target for this TransferTarget.
     * @param secondarySource - the secondary target
     */
    public void setSecondaryTarget(Object secondarySource);
    
    /**
     * Gets the secondary target for a TransferTarget, if any.  
     * @return - secondary target, or null if there is none.
     */
    public Object getSecondaryTarget();
}
