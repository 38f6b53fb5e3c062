/*
 * Callback FileMgr calls on each registered listener when its stored URLs change.
 */
package edu.lorvalix.rap.jade.extensions.file;

public interface FileMgrListener {

  void fileMgrChanged( FileMgrEvent e );
}
