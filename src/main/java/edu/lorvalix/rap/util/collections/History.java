package edu.lorvalix.rap.util.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Browser-style history with a cursor. _currentIndex stays -1 while the list is empty and
 * otherwise points at an item in the list.
 */
public class History<E> {

  private List<E> _history = new ArrayList<E>();
  private int _currentIndex = -1;

  private List<HistoryListener> _listeners = new ArrayList<HistoryListener>();

  /**
   * Object represents a history of items.  It allows adding items and moving
   * forward or backward thru the history much like an Internet browser's history.
   */
  public History() {
    super();
  }

  /**
   * Moves to next item in the history if there is one.
   * @return whether forward was successful.
   */
  public boolean forward() {

    if (currentItemIsLast())
      return false;
    // Every index change goes through setCurrentIndex so that listeners are notified.
    setCurrentIndex(_currentIndex + 1);
    return true;

  }

  /**
   * Moves to previous item in the history if there is one.
   * @return whether backward was successful.
   */
  public boolean back() {

    if (currentItemIsFirst())
      return false;
    setCurrentIndex(_currentIndex - 1);
    return true;

  }

  /**
   * Adds an item to the history and makes that the current item. The
   * subsequent items are dropped, making this the current last item.
   * @param o item to store in history.
   */
  public void add(E o) {

    if (_history.size() > 0) {
      // Drops everything after the current item before appending. For example, [A, B, C] with
      // current 0 followed by add(D) gives [A, D] with current 1.
      _history.subList(_currentIndex + 1, _history.size()).clear();
    }
    _history.add(o);
    setCurrentIndex(_currentIndex + 1);

  }

  /**
   * Returns the current item.
   * @return the current item.
   */
  public E getCurrentItem() {
    if (_history.size() < 1)
      return null;
    return _history.get(_currentIndex);
  }

  /**
   * Sets the current item, assuming the item is in the history list.  If the item
   * cant be found, the history is not modified.
   * @param o Object to set as the current item of this object.
   */
  public void setCurrentItem(E o) {

    // Search for the same instance in the history.
    for (int i = 0; i < _history.size(); i++) {
      E historyObj = _history.get(i);
      // Matches by reference, not equals(). If nothing matches, the index stays the same and no
      // listener is called.
      if (historyObj == o) {
        setCurrentIndex(i);
        break;
      }

    }

  }

  public void replaceItem(int index, E o) {
    // Changes the item in place without moving the cursor or notifying listeners.
    _history.set(index, o);
  }

  /**
   * Returns item list.
   * @return list of items
   */
  public List<E> getItems() {

    // Returns a copy, so callers cannot alter the history through it.
    return new ArrayList<E>(_history);

  }

  /**
   * Clears the history.
   */
  public void clear() {

    _history.clear();
    setCurrentIndex(-1);

  }

  /**
   * Adds a HistoryListener.
   * @param l new HistoryListener to add to this object's listener collection.
   */
  public void addHistoryListener(HistoryListener l) {

    _listeners.add(l);

  }

  /**
   * Returns whether the current item is the last item.
   * @return whether the current item is the last item.
   */
  public boolean currentItemIsLast() {
    return (_history.size() == 0 || _currentIndex == _history.size() - 1);
  }

  /**
   * Returns whether the current item is the first item.
   * @return whether the current item is the first item.
   */
  public boolean currentItemIsFirst() {
    return (_history.size() == 0 || _currentIndex == 0);
  }

  /**
   * Sets the current index into the history list.
   * @param index new index into the history list.
   */
  protected void setCurrentIndex(int index) {

    _currentIndex = index;
    // Fires on every call, even when the index is unchanged.
    fireHistoryChanged();

  }

  /**
   * Notifies all listeners that the history has changed.
   */
  protected void fireHistoryChanged() {

    for (HistoryListener l : _listeners)
      l.historyChanged();

  }

}
