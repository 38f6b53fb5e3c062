package edu.lorvalix.rap.jade.view.tool;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Keeps only one of the added tools active at a time. When the active tool is
 * deactivated, the default tool is activated again.
 */

public class DefaultExclusiveToolListener implements ToolListener {

  private List<MouseTool> _tools = new ArrayList<MouseTool>();

  private int _defaultToolIndex = 0;

  boolean switching = false;

  public void add(MouseTool mouseTool) {
    // The tool must report its activation changes here, or it is never kept exclusive.
    mouseTool.addToolListener(this);
    _tools.add(mouseTool);
  }

  /**
   * sets the passed in MouseTool as the default tool and if tool is not in the
   * list, adds it. 
   */
  public void setDefaultTool(MouseTool tool) {
    // Adding only when absent keeps the tool from being listed and listened to twice.
    if (!_tools.contains(tool)) {
      add(tool);
    }

    _defaultToolIndex = _tools.indexOf(tool);
    if (_defaultToolIndex < 0) {
      throw new IllegalStateException("Tool " + tool + " not found in List");
    }
  }

  public void enableChanged(EventObject event) {
  }

  public void activationChanged(EventObject event) {
    Object source_obj = event.getSource();

    boolean in_list = false;
    for (MouseTool mouse_tool : _tools) {
      if (source_obj == mouse_tool) {
        in_list = true;
        break;
      }
    }
    if (!in_list) {
      return;
    }

    // setActive below fires activationChanged back into this listener, so nested events are
    // ignored while a switch is in progress.
    if (switching) {
      return;
    }

    // The newly active tool is switched off along with the others and then back on, which leaves
    // it the only active one.
    if (((MouseTool) source_obj).isActive() && in_list) {
      switching = true;
      for (MouseTool tool : _tools) {
        tool.setActive(false);
      }
      ((MouseTool) source_obj).setActive(true);
      switching = false;
    } else {
      // Any deactivation falls back to the default tool, so deactivating the default tool turns it
      // straight back on.
      switching = true;
      for (MouseTool tool : _tools) {
        tool.setActive(false);
      }
      if (_defaultToolIndex >= 0 && _defaultToolIndex < _tools.size()) {
        _tools.get(_defaultToolIndex).setActive(true);
      }
      switching = false;
    }
  }
}
