package edu.lorvalix.rap.jade.view.legend;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/** 
 * Renderer for color scale entries in a combo box.
 * This is a very simple renderer which returns the ColorScaleGUIHoriz list
 * item itself for rendering. A null item renders an empty JPanel.
 * <br />
 * <br />Here is a code fragment illustrating how to set a combo box up.
 <code>
 
        final JComboBox colorScaleComboBox;
 
        // Create the listener for switching color scales.
        colorScaleComboBox.addItemListener (new ItemListener () {
            public void itemStateChanged (ItemEvent e) {

                // Do this only when a new item is selected 
                if (e.getStateChange () == ItemEvent.SELECTED) {

                   // Handle the click 

                }
            }
        });
       
        final ColorScaleListCellRenderer colorscaleListRenderer 
            = new ColorScaleListCellRenderer();
        colorScaleComboBox.setRenderer (colorscaleListRenderer);
 
 * </code>
 */
public class ColorScaleListCellRenderer extends JLabel
                                        implements ListCellRenderer {

    /**
     * Just the width of the object.
     */
    private int _width = 100;

    /**
     * Empty JPanel - used to fill up space so that previous renderings
     * are not added.
     */
    private static final JPanel _emptyColorScale = new JPanel ();

    /**
     * Creates a ListCellRenderer with centered alignment.
     *
     */
    public ColorScaleListCellRenderer () {
        setHorizontalAlignment (SwingConstants.CENTER);
        setVerticalAlignment (SwingConstants.CENTER);
    }

    /**
     * Main method. Returns the component to draw for the item in the list.
     */
    public Component getListCellRendererComponent (JList list, Object value, 
                                                   int index, boolean isSelected, 
                                                   boolean cellHasFocus) {
    
        // If this value is actually a color scale, draw it.
        if (value != null) {
            // Non-null list items must be ColorScaleGUIHoriz components; anything else throws
            // ClassCastException here.
            ColorScaleGUIHoriz colorscale = 
            			(ColorScaleGUIHoriz) value;

            Color background = 
            	UIManager.getColor ("ComboBox.background");
            Color foreground = 
            	UIManager.getColor ("ComboBox.foreground");

            // The colors are compared by reference, so an equal color from a different object
            // still triggers a rebuild. Otherwise the buffer is rebuilt only when the
            // look-and-feel colors change, not on every cell render.
            if (colorscale.getBackground () != background 
            		|| colorscale.getForeground () != foreground) {

                colorscale.setBackground (background);
                colorscale.setForeground (foreground);

                // The buffer is rebuilt so the new background and foreground take effect in the
                // next paint.
                colorscale.createBuffer ();
            }

            // The list item itself is returned as the renderer, so one component is shared between
            // the list and the selected display.
            return colorscale;
        }
        
        // If this value is the empty color scale item then just draw a basic JPanel
        else {
            // A single static panel is shared by all renderers and fills the cell so that no
            // earlier rendering shows through.
            return  _emptyColorScale;
        }
    }
}
