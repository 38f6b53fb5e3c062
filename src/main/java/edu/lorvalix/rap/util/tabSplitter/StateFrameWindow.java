/*
 * A concrete StateFrame, so the abstract closing frame can be instantiated directly.
 */
package edu.lorvalix.rap.util.tabSplitter;

public class StateFrameWindow extends StateFrame
  {

  public StateFrameWindow() { }

  public StateFrameWindow(String title)
    {
    super(title);
    }

  }
