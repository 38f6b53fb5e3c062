/*
 * Toolbar toggle button that turns an XSectTool on and off and mirrors its active state. Pressing
 * the button runs XSectAction, which sets the tool from the button's selection. The tool's
 * activation events come back through activationChanged to keep the selection in step.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.view.tool.ToolListener;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class XSectToolbarButton extends JToggleButton
  implements ToolListener
{
  private static final String DEFAULT_TOOLTIP = "Trace Flight Path";
  private static final String ICON_FILENAME = "/edu/lorvalix/rap/jazz/apps/jazz/images/xsect.png";
  
  private XSectTool _xsectTool = null;
  private Action _action;

  public XSectToolbarButton(XSectTool xsectTool) { 
    this._action = new XSectAction();
   
    if (xsectTool == null)
      throw new NullPointerException("Cannot create XSectToolbarButton with null tool.");

    _xsectTool = xsectTool;
    _xsectTool.addToolListener(this);

    java.net.URL iconUrl = XSectToolbarButton.class.getResource(ICON_FILENAME);
    // Looks the icon up on the classpath first, and falls back to treating the path as a file
    // name.
    ImageIcon toolbarIcon =
      (iconUrl != null) ? new ImageIcon(iconUrl) : new ImageIcon(ICON_FILENAME);
    _action.putValue("ShortDescription", DEFAULT_TOOLTIP);
    _action.putValue("SmallIcon", toolbarIcon);

    setAction(_action);
  }

  public void activationChanged(EventObject evt) {
    // only care if activation state of our tool changed
    if (evt.getSource() != _xsectTool) return;
    // setSelected fires no action event, so syncing here does not call setActive again.
    setSelected(_xsectTool.isActive());
  }

  public void enableChanged(EventObject arg0) {
  }

  private class XSectAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      // Only events from this button count. The toggle has already flipped by now, so isSelected
      // gives the new state.
      if ((e != null) && (e.getSource() == XSectToolbarButton.this)) {
        if (XSectToolbarButton.this.isSelected()) {
          XSectToolbarButton.this._xsectTool.setActive(true);
        } else
        {
          XSectToolbarButton.this._xsectTool.setActive(false);
        }
      }
    }
  }
}
