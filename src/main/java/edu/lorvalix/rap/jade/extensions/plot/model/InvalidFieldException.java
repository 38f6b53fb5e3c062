package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.appcore.JadeException;

/**
 * Signals that the configuration or retrieval of a Field has produced an
 * invalid Field.
 */
public class InvalidFieldException extends JadeException {

  /**
   * Create a new instance.
   */
  public InvalidFieldException(Throwable cause) {
    // cause must be non-null, since its message becomes the user message. A null cause throws
    // NullPointerException.
    super(cause.getMessage(), cause);
  }

  /**
   * Create a new instance.
   */
  public InvalidFieldException(String userMessage) {
    super(userMessage);
  }

  /**
   * Create a new instance.
   */
  public InvalidFieldException(String msgType, String userMessage) {
    super(msgType, userMessage);
  }

  /**
   * Create a new instance.
   */
  public InvalidFieldException(String userMessage, Throwable cause) {
    super(userMessage, cause);
  }

  /**
   * Create a new instance.
   */
  public InvalidFieldException(String msgType, String userMessage, Throwable cause) {
    super(msgType, userMessage, cause);
  }

}
