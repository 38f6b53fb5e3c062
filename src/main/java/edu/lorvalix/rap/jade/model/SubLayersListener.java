/*
 * Callback interface with one method, which receives a DataLayerEvent when sub-layer visibility
 * changes.
 */
package edu.lorvalix.rap.jade.model;

public interface SubLayersListener
{

    public void subLayersVisibilityChanged( DataLayerEvent e );
}
