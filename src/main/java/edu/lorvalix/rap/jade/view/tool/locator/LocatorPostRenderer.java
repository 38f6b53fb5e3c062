package edu.lorvalix.rap.jade.view.tool.locator;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewTextDraggablePostRenderer;

import java.awt.Graphics;

public class LocatorPostRenderer extends DLContainerViewTextDraggablePostRenderer
{
         // Attributes.

     // This fields contains the window/frame/dialog title.
    private static final String WINDOW_TITLE = "Mouse Location";
    private String _latitude = "---.-----"; // Initialize values.
    private String _longitude = "---.-----"; // Initialize values.

         // Virtual Functions (not declared final and often overriden by sub-classes).

        /**
         * Calls superclass behavior unless g is null or isVisible() is false
         * @param dlCntnrView Passed on to the superclass renderer.
         * @param g Graphics context
         */
     public void render(DLContainerView dlCntnrView, Graphics g)
     {  // Test for invalid args.
        if (g == null)
 return;

        if (!this.isVisible())
 // If not visible, don't bother rendering.
 return;

        // The messages are rebuilt from the fields on every render, so a value from setMapLocation
        // appears on the next paint; until the first one, the placeholders show.
        String[] msgs = new String[3];

        msgs[0] = WINDOW_TITLE;
        msgs[1] = this._latitude;
        msgs[2] = this._longitude;

        this.setMessages(msgs, true);

        super.render(dlCntnrView, g);
    }

        /**
         * Updates the displayed location and repaints.
         * @param latitude String
         * @param longitude String
         */
     public void setMapLocation(String latitude, String longitude)
     {
    	// The suffixes are added whatever the sign, so "40.015" gives " 40.015 N" and "-105.270"
    	// gives "-105.270 E".
    	this._latitude = " " + latitude + " N";
    	this._longitude = longitude + " E";
    
    	this.repaint();
     }
}
