package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeStatusListener;
import edu.lorvalix.rap.jade.appcore.JadeStatusManager;

import java.awt.Frame;

/**
 * <p>
 * Jade class that changes the title of a Frame for any change in JAM status.
 * <p>
 */
public class StatusManagerTitleView implements JadeStatusListener
{
  /** Status manager which allows us to listen for changes in JAM status */
  private JadeStatusManager _mgr      = null;

  /** The frame whose title we are to change */
  private Frame             _frame    = null;

  /** The base title - just the static, non-changing part */
  private String            _baseTitle = "";

  /**
   * Constructs a StatusManagerTitleView an causes this change to begin
   * listening for JAM status changes.
   * 
   * @param mgr The JAM status manager
   * @param frame The frame being controlled
   * @param baseTitle The static base of the frame's title.
   */
  public StatusManagerTitleView(JadeStatusManager mgr, String baseTitle, Frame frame)
  {
    _mgr = mgr;
    _frame = frame;
    _baseTitle = baseTitle;

    // The fields are assigned before registering, so a status callback arriving right away finds
    // the frame and base title set.
    _mgr.addStatusListener(this);
  }//end StatusManagerTitleView()

  /**
   * Displays the new status as part of the frame title.
   * 
   * @param oldStatus The old status.
   * @param newStatus The new status
   */
  public void statusChanged(String oldStatus, String newStatus)
  {
    // For example, baseTitle "Jade" and newStatus "Running" give "Jade - Running". The old status
    // is not used.
    _frame.setTitle(_baseTitle + " - " + newStatus);
  }

}
