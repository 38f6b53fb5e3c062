package edu.lorvalix.rap.util.widget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * ModifiableListPanel is a component used to display a list of
 * items that can be modified (items can be added or removed). The 
 * default implemenentation uses a JList implementation for the scrollable 
 * list, but derived classes are free to replace it if they'd like to provide 
 * some specific behavior. The derived class needs to provide the implementation
 * for the addItem method. The <tt>DialogModifiableListPanel</tt> class is an example
 * of a concrete class derived from <tt>ModifiableListPanel</tt>.
 */
public abstract class ModifiableListPanel extends JPanel
{
    private JList _list = new JList();
    
    private JPanel _buttonPanel = new JPanel();
    private JButton _addButton = new JButton("Add");
    private JButton _removeButton = new JButton("Remove");
    
    public ModifiableListPanel()
    {
        super();
        
        // Gives Add the same preferred size as Remove so the two line up in the vertical column.
        _addButton.setPreferredSize(_removeButton.getPreferredSize());
        _addButton.setSize(_removeButton.getSize());
        
        // The model must stay a DefaultListModel, because removal casts to it; a replacement set
        // through getList must keep this.
        _list.setModel(new DefaultListModel());
        
        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new BorderLayout());
        
        // Button panel
        _buttonPanel.setLayout(new BoxLayout(_buttonPanel, BoxLayout.Y_AXIS));
        _buttonPanel.add(_addButton);
        _buttonPanel.add(_removeButton);
        
        add(_buttonPanel, BorderLayout.WEST);
        
        // Action listener attached to both buttons.
        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (e.getSource() == _addButton)
                {
                    addItem();
                }
                else if (e.getSource() == _removeButton)
                {
                    // Selection snapshot taken before any removal, so the removals below do not
                    // change it.
                    Object[] curObjects = _list.getSelectedValues();
                    
                    if (curObjects != null)
                    {
                        DefaultListModel listModel = (DefaultListModel)_list.getModel();
                        
                        for (int i = 0; i < curObjects.length; ++i)
                        {
                            // The index is looked up fresh for each item, because each removal
                            // shifts later entries. indexOf matches by equals and returns the
                            // first match, so of equal entries the earliest is chosen.
                            int index = listModel.indexOf(curObjects[i]);
                            // Subclasses that override removeItem receive each object with its
                            // current index.
                            removeItem(curObjects[i], index);
                        }
                    }
                }
            }
        };
        
        _addButton.addActionListener(l);
        _removeButton.addActionListener(l);
        
        // List at the center
        add(new JScrollPane(_list), BorderLayout.CENTER);
    }

    /**
     * Derived classes must implement this. This method gets called
     * when a user wants to add an object to the list.
     */
    protected abstract void addItem();

    /**
     * Removes the object at the index in the list. Derived classes usuall won't
     * need to do anything here, though it might be useful to override this method
     * in case some additional behavior needs to be supplied for when items are
     * removed.
     * @param obj The object to remove.
     * @param listIndex The object's position in the list.
     */
    protected void removeItem(Object obj, int listIndex)
    {
        // listIndex must be valid for the current model; -1 throws ArrayIndexOutOfBoundsException.
        DefaultListModel listModel = (DefaultListModel)_list.getModel();
        listModel.remove(listIndex);
    }
    
    /**
     * Access the add button
     * @return The add button object.
     */
    public JButton getAddButton()
    {
        return _addButton;
    }
    
    /**
     * Access the remove button
     * @return The remove button object.
     */
    public JButton getRemoveButton()
    {
        return _removeButton;
    }
    
    /**
     * Access the list. The user is responsible for keeping synchronization
     * with the buttons. Replacing this JList with an alternative implementation 
     * would have to handle synchronization with button presses.
     * @return The JList object.
     */
    public JList getList()
    {
        return _list;
    }
}
