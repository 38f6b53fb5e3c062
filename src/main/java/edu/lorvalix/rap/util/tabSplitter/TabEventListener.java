/*
 * TabSplitter calls clickOnTab with the component name of the tab a click selected.
 */
package edu.lorvalix.rap.util.tabSplitter;

public interface TabEventListener
{

    public void clickOnTab(String tabName);
}
