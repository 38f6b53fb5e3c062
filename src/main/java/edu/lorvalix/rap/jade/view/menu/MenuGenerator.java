/*
 * Contract for objects that fill a given Swing menu with items.
 */
package edu.lorvalix.rap.jade.view.menu;

import javax.swing.JMenu;

public interface MenuGenerator {

    public void populateMenu(JMenu menu);
}
