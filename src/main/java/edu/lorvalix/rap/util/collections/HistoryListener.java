/*
 * Callback that History invokes each time it sets its current index.
 */
package edu.lorvalix.rap.util.collections;

public interface HistoryListener {
  
  public void historyChanged();

}
