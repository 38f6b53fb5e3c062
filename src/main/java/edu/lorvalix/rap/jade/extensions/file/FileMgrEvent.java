package edu.lorvalix.rap.jade.extensions.file;

import java.util.EventObject;

/**
 * FileMgr change notification event. Currently sent when the URL history of
 * the FileMgr changes.
 */
public class FileMgrEvent extends EventObject {

  /**
   * Carries no detail beyond its source; FileMgr always passes itself.
   */
  public FileMgrEvent( Object source ) {

    super( source );
  }
}
