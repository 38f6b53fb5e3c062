/*
 * Checked exception that carries only a text message.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

public class MdvFieldNotFoundException extends Exception {
  public MdvFieldNotFoundException(String msg) {
    super(msg);
  }
}
