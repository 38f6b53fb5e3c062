package edu.lorvalix.rap.jade.controller;

/**
 *
 * <p>Lowest denominator of all controller listeners</p>
 *
 * <p>The ControllerListener has no methods, thus
 * exists mainly as a place-holder for all the more
 * specific types of listeners.</p>
 *
 *
 */
public interface ControllerListener {
}
