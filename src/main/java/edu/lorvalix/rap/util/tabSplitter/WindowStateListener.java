/*
 * StateFrame.closeFrame calls this on each registered listener before hiding itself.
 */
package edu.lorvalix.rap.util.tabSplitter;

import java.util.EventListener;

public interface WindowStateListener extends EventListener
  {
  public void windowStateChanged(WindowStateEvent e);
  }
