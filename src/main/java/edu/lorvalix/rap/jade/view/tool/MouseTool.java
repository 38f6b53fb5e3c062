package edu.lorvalix.rap.jade.view.tool;

import java.awt.Cursor;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Interface that defines what an implementor must fulfill. Since this is a
 * Mouse Action, each Mouse Tool is a MouseListener and a MouseMotionListener.
 *  
 */
public interface MouseTool extends MouseListener, MouseMotionListener {
  /**
   * Provides access to the active state.
   * @return boolean indicating whether the Mouse Tool is active
   */
  boolean isActive();

  /**
   * Specifies whether the tool is active. This operation fires an event so
   * anyone that is listening for active state changes can investigate the
   * change.
   * @param active The new state
   */
  void setActive(boolean active);

  /**
   * Provides access to the enabled state.
   * @return boolean indicating whether the Mouse Tool is enabled.
   */
  boolean isEnabled();

  /**
   * Sets the enabled state of the tool. This operation fires an event so anyone
   * that is listening for enabled state changes can investigate the change.
   * @param enable boolean indicating the state of the tool (true == enabled)
   */
  void setEnabled(boolean enable);

  /**
   * Registers a listener for when the tool is activated or de-activated
   * @param listener Listens for when this tool is activated or de-activated
   */
  void addToolListener(ToolListener listener);

  /**
   * Un-registers a listener for when the tool is activated or de-activated
   * @param listener Listens for when this tool is activated or de-activated
   * @return boolean value indicating if the listener was removed
   */
  boolean removeToolListener(ToolListener listener);

  /**
   * Removes all tool listeners
   */
  void removeAllToolListeners();

  /**
   * Provides the JAM Identifier of the tool.
   * @return String containing the JAM Identifier
   */
  String getJAMId();

  /**
   * Provides a hook to specify a new JAM Identifier for the tool.
   * @param jamId String representing the JAM Identifier
   */
  void setJAMId(String jamId);

  /**
   * Provides access to the Cursor that should be displayed when the current 
   * mouse tool is active. If <code>null</code>, then the default cursor 
   * should be used.
   * 
   * @return Cursor to use for the mouse tool.
   */
  Cursor getActiveCursor();

  /**
   * Free all resources for the MouseTool. This method should be invoked to
   * free resources associated with a mouse tool, not setActive(false).
   */
  void clear();
}
