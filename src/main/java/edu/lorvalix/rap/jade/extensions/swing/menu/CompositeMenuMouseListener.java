/*
 * Builds and shows a right-click popup menu from a set of MenuMouseListener children. On a BUTTON3
 * click it first lets each child work out its commands through the inherited delegation, then
 * turns every child's commands into menu items, recursing into submenus. Each leaf item is wired
 * to the single ActionListener given at construction. The popup appears only if it ended up with
 * items, and when it closes or is canceled each child's commands are cleared. The order matters:
 * children must compute commands in super.mouseClicked before populateMenu reads them.
 */
package edu.lorvalix.rap.jade.extensions.swing.menu;

import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.swing.CompositeMouseListener;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class CompositeMenuMouseListener extends CompositeMouseListener
{
    private static final Logger _log =
        Logger.getLogger( CompositeMenuMouseListener.class.getName() );

    /**
     * Shared by every leaf item, including those nested in submenus.
     */
    private ActionListener _menuItemListener = null;
    public CompositeMenuMouseListener( ActionListener menuItemListener )
    {
        _menuItemListener = menuItemListener;
    }

    /**
     * Children must be MenuMouseListeners, because mouseClicked and cleanUp cast every child to
     * that type.
     */
    public void addMenuMouseListener( MenuMouseListener listener )
    {
        super.add( listener );
    }

    public void mouseClicked( MouseEvent e )
    {
        // Non-right clicks are ignored completely, so the children are not notified of them
        // either.
        if ( e == null || e.getSource() == null || e.getButton() != MouseEvent.BUTTON3 )
            return;

        // Each child sets its commands from this event here, and populateMenu below depends on
        // that.
        super.mouseClicked( e );
  
        JPopupMenu popupMenu = new JPopupMenu();
        // Closing or canceling the popup triggers cleanUp, which empties every child's commands.
        popupMenu.addPopupMenuListener( new PopUpAdapter() );

        List children = getChildren();

        synchronized( children )
        {
            MenuMouseListener listener = null;
            Iterator i = children.iterator();

            while( i.hasNext() )
            {
                listener = (MenuMouseListener) i.next();
                // Items are added in child order, then in each child's command order.
                populateMenu( listener, popupMenu );
            }
        }

        // When no child offered commands, nothing is shown.
        if ( popupMenu.getComponentCount() > 0 )
        {
            popupMenu.setLocation( e.getX(), e.getY() );
            popupMenu.show( e.getComponent(), e.getX(), e.getY() );
        }
    }

    /**
     * A command with children becomes a JMenu; any other becomes an item created by the child that
     * owns it, with the shared action listener attached.
     */
    private void populateMenu( MenuMouseListener listener, JPopupMenu popupMenu )
    {
        JMenuItem menuItem = null;
        MenuCommand[] menuCommands = listener.getCommands();
        for ( int i = 0; i < menuCommands.length; i++ )
        {
            if ( menuCommands[ i ].hasChildren() )
            {
                JMenu menuTree = createSubMenu( listener, menuCommands[ i ] );
                popupMenu.add( menuTree );
            }
            else
            {
                menuItem = listener.createMenuItem( menuCommands[ i ] );
                menuItem.addActionListener( _menuItemListener );
                popupMenu.add( menuItem );
            }
        }
    }

    /**
     * Recurses once per nested level, so the JMenu tree mirrors the MenuCommand tree, labelled
     * with each command's label.
     */
    private JMenu createSubMenu( MenuMouseListener listener, MenuCommand menuCmd )
    {
        JMenu menuTree = new JMenu( menuCmd.getLabel() );
        JMenuItem menuItem = null;
        Iterator iter = menuCmd.getChildren().iterator();
        MenuCommand childCmd = null;
        synchronized( menuCmd.getChildren() )
        {
            while ( iter.hasNext() )
            {
                childCmd = (MenuCommand)iter.next();
                if ( childCmd.hasChildren() )
                {
                    menuTree.add( createSubMenu( listener, childCmd ) );
                }
                else
                {
                    menuItem = listener.createMenuItem( childCmd );
                    menuItem.addActionListener( _menuItemListener );
                    menuTree.add( menuItem );
                }
            }
        }

        return menuTree;
    }

    //-----------------------------------------------------------------------------------
    //---------------------------- private inner classes --------------------------------
    //-----------------------------------------------------------------------------------
    private class PopUpAdapter implements PopupMenuListener
    {
        public void popupMenuWillBecomeVisible( PopupMenuEvent e )
        {
        }

        public void popupMenuCanceled( PopupMenuEvent e )
        {
            cleanUp();
        }

        /**
         * Fires when the popup hides, whether after a selection or a dismissal.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            cleanUp();
        }

        /**
         * Holds the children list's lock while clearing, so each child starts the next click with
         * no commands.
         */
        public void cleanUp()
        {
            List children = getChildren();
            synchronized( children )
            {
                MenuMouseListener listener = null;
                Iterator i = children.iterator();

                while( i.hasNext() )
                {
                    listener = (MenuMouseListener) i.next();
                    listener.clearCommands();
                }
            }
        }
    }
}
