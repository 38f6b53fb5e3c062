/*
 * Event carrying a frame state change as NONE, OPEN or CLOSE; StateFrame.closeFrame sends CLOSE.
 */
package edu.lorvalix.rap.util.tabSplitter;

import java.util.EventObject;

public class WindowStateEvent extends EventObject
  {
  public static final int NONE = 0;
  public static final int OPEN = 1;
  public static final int CLOSE = 2;

  private static final int _maxType = 2;
  private int _type = NONE;


  WindowStateEvent(Object info)
    {
    super(info);
    }


  public int getType()
    {
    return _type;
    }

  public void setType(int type)
    {
    // A value outside 0 to _maxType is reported and stored as NONE, so 3 becomes 0.
    if (type < 0 || type > _maxType)
      {
      System.err.println("Error: Unknown type passed to WindowStateEvent.setType()");
      type = NONE;
      }

    _type = type;
    }

  }
