package edu.lorvalix.rap.jade.controller.command;

/**
 * Listens for name changes to a JadeCommand.
 *
 */
public interface JadeCommandNameListener {
    /**
     * Called when a JadeCommand's name has changed.
     * @param jc The JadeCommand that called this method.
     */
    void commandNameChanged(JadeCommand jc);
}
