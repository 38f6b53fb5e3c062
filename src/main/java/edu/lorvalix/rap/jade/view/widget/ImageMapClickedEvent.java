package edu.lorvalix.rap.jade.view.widget;

import java.util.EventObject;

/**
 * This notifies the gui that the image map has been clicked on.
 */
public class ImageMapClickedEvent extends EventObject
{
  /**
   * Null until setAreaName is called.
   */
  private String _areaName;

  /**
   * Callers here pass the originating MouseEvent as the source.
   */
  ImageMapClickedEvent(Object info)
  {
    super(info);
  }

  /**
   * Specify the hot spot name that's been clicked in.
   * @param name of clicked in hot spot.
   */
  public void setAreaName(String name)
  {
    _areaName = name;
  }

  /**
   * Get the hot spot name that's been clicked.
   * @return name of clicked in hot spot area.
   */
  public String getAreaName()
  {
    return _areaName;
  }
}
