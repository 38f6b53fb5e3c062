package edu.lorvalix.rap.jade.model;

/**
  * An Adapter for the <code>DataLayerListener</code> class.
  */
public class DataLayerAdapter implements DataLayerListener {

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#availDataDescsChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void availDataDescsChanged(DataLayerEvent e) {}

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#currentDataDescChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void currentDataDescChanged(DataLayerEvent e) {}

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#dataChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void dataChanged(DataLayerEvent e) {}

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#statusChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void statusChanged(DataLayerEvent e) {}

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#dataLayerVisibilityChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void dataLayerVisibilityChanged(DataLayerEvent e) {}

}
