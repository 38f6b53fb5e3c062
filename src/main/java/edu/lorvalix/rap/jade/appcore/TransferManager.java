package edu.lorvalix.rap.jade.appcore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * An object that manages all facets of transfers that involve a particular
 *  target.  This includes DnD copying from source to target and on-target
 *  pasting supported by calls to a target's copy/paste functions.  The
 *  TransferManager's paste and drag-and-drop functions typically call the
 *  target's copy-related functions (copy, isCopySupported, 
 *  getCopyDataFlavors, getCopyData) when performing their operations, and
 *  they typically call target's paste-related functions (isPasteSupported,
 *  getPasteDataFlavors) when performing their operations.
 */
public abstract class TransferManager {

    private static final Logger _log = 
        Logger.getLogger(TransferManager.class.getName());
    private TransferTarget _target = null;
    /**
     * Holds a copy made in setPasteFlavors, so later changes to the caller's array do not affect
     * it.
     */
    private List _pasteFlavors = new ArrayList();    
    
    /**
     * Constructor
     * @param target - target object for this transfer manager.  Paste
     *  or drag-and-drop operations on target will trigger copy and paste
     *  operations on this transfer manager.
     * @param pasteFlavors - the data flavors through which this paste manager
     *  knows how to paste data to the target.  These flavors should be 
     *  returned by the target object's copy-related operations.
     */
    public TransferManager(TransferTarget target, JadeDataFlavor[] pasteFlavors) {
        // Both setters are public and overridable. An override called here runs before the
        // subclass's own field initializers.
        setTarget(target);
        // A null pasteFlavors array throws NullPointerException in setPasteFlavors.
        setPasteFlavors(pasteFlavors);
    }   
    
    /**
     * Finds the Jade data flavors supported by this transfer manager's 
     *  paste functions and the specified JadeTransferable's copy functions.  
     *  The result of this method is typically passed to the JadeTransferable's 
     *  getCopyData method.
     * @param copySource - the JadeTransferable that you want to know about.
     */
    public JadeDataFlavor[] findCommonDataFlavors(JadeTransferable copySource) {
        // Matching uses JadeDataFlavor.equals through List.contains.
        JadeDataFlavor[] copyFlavors = copySource.getCopyDataFlavors();
        List commonFlavors = new ArrayList();
        for (int i = 0; i < copyFlavors.length; i++) {
            if (_pasteFlavors.contains(copyFlavors[i])) {
                // The result follows the order of copySource's flavors, not this manager's. It is
                // empty when no flavor matches.
                commonFlavors.add(copyFlavors[i]);
            }
        }
        return (JadeDataFlavor[]) commonFlavors.toArray(new JadeDataFlavor[0]);
    }
    
    /**
     * Gets the data flavors through which this transfer manager knows how to 
     *  paste data to the target.  These flavors should be returned by the
     *  target object's copy-related operations.  Note that the Transfer 
     *  Manager that is requesting these flavors is asking them on behalf of 
     *  a potential <i>source</i> target in a prospective copy/paste operation.
     * @return - data flavors for paste, if any
     */
    public JadeDataFlavor[] getPasteDataFlavors() {
        // Returns a new array each call, so callers cannot change the stored list through it.
        return (JadeDataFlavor[]) _pasteFlavors.
            toArray(new JadeDataFlavor[0]);
    }
    
    /**
     * Returns the target of this transfer manager.
     * @return - target of this transfer manager.  Paste or drag-and-drop 
     *  operations on target will trigger copy and paste operations on this 
     *  transfer manager.
     */
    public TransferTarget getTarget() {
        return _target;
    }   
    
    /**
     * Determines whether a paste operation is supported.  This will be TRUE
     *  if this transfer manager knows how to paste data using at least one 
     *  of the flavors supported by the a source transfer manager.
     * @param sourceFlavors - The data flavors supported by the prospective
     *  source target.
     * @return - true if paste and drag-and-drop operations via this transfer
     *  manager are supported for the data flavors specified as flavors
     *  in this method's parameter list .
     */
    public boolean isPasteSupported(JadeDataFlavor[] sourceFlavors) {
        // A null array throws NullPointerException here instead of returning false.
        if (sourceFlavors.length == 0) {
            _log.warning("TransferManager.isPasteSupported: "
                + "no sourceFlavors submitted; returning false.");
            return false;
        }
        // The array is wrapped in a List so it can be searched with contains, which compares with
        // equals.
        List sourceFlavorList = new ArrayList(Arrays.asList(sourceFlavors));
        // Goes through getPasteDataFlavors, so a subclass override of it changes what counts as
        // supported.
        JadeDataFlavor[] targetFlavors = getPasteDataFlavors();
        for (int i = 0; i < targetFlavors.length; i++) {
            if (sourceFlavorList.contains(targetFlavors[i])) {
                return true;
            }
        }
        return false;
    }
       
    /**
     * This method is responsible for perfoming the actual transfer
     * @param transferable - source transferable
     * @param preferredFlavor - prefered data flavor
     * @throws TransferException if paste to target fails.
     */
    public abstract void paste(JadeTransferable transferable, 
        JadeDataFlavor preferredFlavor) throws TransferException;
    
    /**
     * Sets the data flavors through which this paste manager knows how to paste
     *  data to the target.  These flavors should be returned by the target
     *  object's copy-related operations.
     */
    public void setPasteFlavors(JadeDataFlavor[] pasteFlavors) {
        // The array is copied into a new list, so the manager does not depend on the caller's
        // array afterwards.
        _pasteFlavors = new ArrayList(Arrays.asList(pasteFlavors));
    }   
    
    /**
     * Sets the target of this transfer manager.  Paste or drag-and-drop 
     *  operations on target will trigger copy and paste operations on this 
     *  transfer manager.
     */
    public void setTarget(TransferTarget target) {
        _target = target;
    }
    
}
