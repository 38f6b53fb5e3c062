package edu.lorvalix.rap.util.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * This class contains some common idioms involving windows.
 */
public class WindowUtilities
{
    /**
     * Traverse the given component, looking for the nearest Ancestor Window.
     * @return The nearest ancestor Window, or <code>null</code> if no ancestor window was found by traversing the parents.
     */
    public static Window getParentWindow(Component c)
    {
        // Starts at the parent, so c itself is never returned even if it is a Window.
        Container parent = c.getParent();
        while (parent != null && !(parent instanceof Window)) {
            parent = parent.getParent();
        }
        // Null when the chain ended without reaching a Window.
        return (Window)parent;
    }

    /**
     * Place the given subwindow relative to the given parent window.
     * <p>
     * This method considers the available screen area, and moves the subwindow according to the following algorithm.
     * <ol>
     * <li>If <code>useParentsOtherDimension</code> is set then the subwindow's position in the other dimension
     * is set to the parent's, so that its edge remains in line with the parent.</li>
     * <li>In the requested dimension:
     *   <ol><li>If <code>overlapWithParentIfScreenTooSmall</code> is set and the available screen size is smaller than
     *       the parent and the subwindow together, then the subwindow will be moved to the edge of the screen.</li>
     *       <li>Otherwise the subwindow will be moved just past the edge of the parent.</li>
     *   </ol>
     * </li>
     * </ol>
     * @param parentWindow The parent window (perhaps found with the <code>getParentWindow</code> method).
     * @param subWindow The window that will be placed relative to the parent.
     * @param setHorizontal If <code>true</code> the subWindow's x dimension will be changed. Otherwise the y dimension
     * will be changed.
     * @param overlapWithParentIfScreenTooSmall If <code>true</code> then this method will
     * consider an overlap with the parent if necessary, otherwise it won't.
     * @param useParentsOtherDimension If this is <code>true</code>, then the subWindow's position in the dimension
     * not selected by <code>setHorizontal</code> will be set to the parent's. Otherwise it is set to 0.
     *
     * For example, if <code>setHorizontal</code> is <code>true</code>, then the subWindow's vertical position will
     * get set to be the same as the parent's, and its horizontal location will be set as described above.
     */
    public static void setWindowLocationRelative(Window parentWindow,
                                                 Window subWindow,
						 boolean setHorizontal,
                                                 boolean overlapWithParentIfScreenTooSmall,
                                                 boolean useParentsOtherDimension)
    {

        if (parentWindow == null)
            throw new NullPointerException("Parent window may not be null");

        if (subWindow == null)
            throw new NullPointerException("Sub-window may not be null");

        int xLoc=0;
        int yLoc=0;

        /* Get the screen size minus awt insets.  This represents the available
         * screen area for components. */
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Insets are the screen areas reserved by the desktop, such as a taskbar.
        Insets screenInsets = toolkit.getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());

        if (setHorizontal)
        {
            // Example: a 1920 px screen with no insets, a 1200 px parent and an 800 px sub-window
            // need 2000 px. The sub-window then goes to x=1120 and overlaps the parent.
            int availX = (int)toolkit.getScreenSize().getWidth() - (screenInsets.left + screenInsets.right);
            if ( 
		overlapWithParentIfScreenTooSmall && 
                availX < (parentWindow.getWidth() + subWindow.getWidth()))
            {
                //not enough room beside the parent window, so move it to the edge of the screen.
                xLoc = toolkit.getScreenSize().width - screenInsets.right - subWindow.getWidth();
            }
            else
            {
                // The +1 leaves a one-pixel gap past the parent's right edge.
                xLoc = parentWindow.getX() + parentWindow.getWidth() + 1;
            }
            // Otherwise yLoc stays 0.
            if (useParentsOtherDimension) yLoc = parentWindow.getY();
        }
        else //the y dimension
        {
            int availY = (int)toolkit.getScreenSize().getHeight() - (screenInsets.top + screenInsets.bottom);
            if ( overlapWithParentIfScreenTooSmall && availY < (parentWindow.getHeight() + subWindow.getHeight()))
            { //not enough room below the parent window, so move it to the edge of the screen.
                yLoc = toolkit.getScreenSize().height - screenInsets.bottom - subWindow.getHeight();
            }
            else
            {
                // The +1 leaves a one-pixel gap below the parent's bottom edge.
                yLoc = parentWindow.getY() + parentWindow.getHeight() + 1;
            }
            // Otherwise xLoc stays 0.
            if (useParentsOtherDimension) xLoc = parentWindow.getX();
        }


        // The window is moved only when its position actually changes.
        if( xLoc != subWindow.getX() || yLoc != subWindow.getY())
            subWindow.setLocation(xLoc,yLoc);
    }
}
