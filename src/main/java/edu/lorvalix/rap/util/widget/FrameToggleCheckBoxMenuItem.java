package edu.lorvalix.rap.util.widget;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Convenience class for handling showing and hiding frames. When
 * clicked, this JCheckBoxMenuItem will show or hide the supplied frame by
 * toggling its visibility. In some sense this component exists because of the 
 * inadequacy of the state handling for JCheckBoxMenuItem (as well as its parent
 * class AbstractButton).
 * <p>
 * See also, FrameToggleMenuItem
 * @see edu.lorvalix.rap.util.widget.FrameToggleMenuItem
 */
public class FrameToggleCheckBoxMenuItem extends JCheckBoxMenuItem
{
    private Frame _frame;
    private ComponentListener _frameComponentListener = new FrameComponentListener();

    /**
     * Create a new JCheckBoxMenuItem with the given name. Clicking on
     * the item will cause the supplied frame to be shown or hidden, and 
     * when it is hidden as a result of the user closing the frame 
     * directly, this object will also be in sync. 
     * @param text The text that appears on the menu item.
     * @param f The frame associated with the item.
     */
    public FrameToggleCheckBoxMenuItem(String text, Frame f)
    {
        super(text);

        _frame = f;
        addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Toggles on the frame's real visibility, not on the check state, which the
                    // menu item has already flipped by the time actions run.
                    boolean visible = _frame.isVisible();
                    _frame.setVisible(!visible);
                    setSelected(!visible);
                }
            });
        
        // This listener keeps the check mark in step when the frame is shown or hidden by other
        // means, such as the user closing it.
        _frame.addComponentListener(_frameComponentListener);
    }
    
    /**
     * Clean up the associated frame. This method should be called if the
     * frame associated with this menu item is no longer needed.
     */
    public void clear()
    {
        // The listener is detached before dispose. After clear, _frame is null, so the item must
        // not be clicked again.
        _frame.removeComponentListener(_frameComponentListener);
        
        _frame.dispose();
        _frame = null;
    }
    
    /**
     * A component listener to update the state of this menu item.
     */
    private class FrameComponentListener implements ComponentListener
    {
        public void componentResized(ComponentEvent e)
        {
        }
        
        public void componentMoved(ComponentEvent e)
        {
        }
        
        public void componentShown(ComponentEvent e)
        {
            // Fired when the frame becomes visible, by this item or anything else.
            setSelected(true);
        }
        
        public void componentHidden(ComponentEvent e)
        {
            setSelected(false);
        }
    }
}
