package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;

import java.util.List;

/**
 *
 * <p>Controller interface</p>
 *
 * <p>A Controller applies Visitors to the Visitable targets it holds.</p>
 *
 *
 */
public interface ControllerIF extends JadeXMLizable {

    /**
     * apply the action implied by this controller to all targets
     */
    public void syncTargets();

    /**
     * apply the action implied by this controller to a
     * specified visitable
     */
    public void syncTarget(Visitable c);

    /**
     * Add a new target to controller/observer
     *
	 * @return true if the Visitable was not already a target of this
	 * controller
     */
    public boolean addTarget(Visitable c);

    /**
     * Adds a List of Visitable targets to the Controller.
     *
     * @param visitables this is a list of visitables to be added to this Controller
     */
    public void addTargets(List visitables);

    /**
     * Get targets
     *
     */
    public List getTargets();

    /**
     * Get the required visitor lock type
     *
     * @return lock type string
     */
    public String getVisitorLockType();

    /**
     * return the value of the isSlave flag or attribute
     * @return isSlave boolean value set if a controller is a slave
     **/
    public boolean isSlave();

    /**
     * Remove target from list of targets
     *
     */
    public boolean removeTarget(Visitable c);

    /** remove a list of visitables */
    public boolean removeTargets(List visitables);

    /** remove all targets */
    public void removeAllTargets();

    /**
     * Sets whether this controller is a slave of another controller.
     */
    public void setIsSlave(boolean isSlave);

    /**
     * Same as setIsSlave but does not perform a sync
     * @param isSlave whether this is a slave
     * @return true if the flag was changed
     **/
    public boolean setIsSlaveNoop(boolean isSlave);

    /**
     * Used to enable/disable visiting of the targets
     */
    public void setVisitTargets(boolean visitTarget);

    /** retrieve the master or null if none */
    public ControllerIF getMaster();

    /**
     * Set the master.  In some cases we should link (listen) to the master
     * and do something when it changes.
     */
    public void setMaster(ControllerIF master);
}
