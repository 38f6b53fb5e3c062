package edu.lorvalix.rap.jade.extensions.swing.menu;

import javax.swing.JPopupMenu;

/** 
 * A <code>DataLayerMenuGenerator</code> defines an interface for
 * generating popup menus over JViz DataLayers.
 **/
public interface DataLayerMenuGenerator
{
    /** 
     * Adds <code>MenuItem</code>s correpsonding to <code>targets</code> to
     * the supplied JPopupMenu.
     **/ 
    public void populateMenu
        ( Object[] targets, JPopupMenu popupMenu );

}
