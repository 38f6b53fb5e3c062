package edu.lorvalix.rap.jade.view.tool.shuffle;

/**
 * A component that elements can be added to and removed from by drag and drop.
 */
public interface DNDComponentInterface
{
    /**
     * Drag and drop adds through addElement with the dragged object. removeElement takes no
     * argument, so the implementation picks which element to drop.
     */
    public void addElement( Object obj );
    public void removeElement();
}
