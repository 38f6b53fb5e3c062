package edu.lorvalix.rap.jade.view.tool;

import java.util.EventObject;

/**
 * This interface provides methods to handle state or parameter changes in a tool or tool modifying
 * operation. A simple example would be a listener to an on/off toggle event.
 */
public interface ToolListener {
    /**
     * Called when a tool turns active or inactive.
     */
    public void activationChanged(EventObject eo);

    /**
     * Called when a tool's enabled state changes.
     */
    public void enableChanged(EventObject event);
}
