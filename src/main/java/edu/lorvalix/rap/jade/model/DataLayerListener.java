package edu.lorvalix.rap.jade.model;

/**
 * An interface for notification of things happening inside <code>DataLayer</code>s.
 */
public interface DataLayerListener {

    /**
     * This method indicates that the AvailableDataDescs of the DataLayer
     * have changed.
     * @param e the <code>DataLayerEvent</code> related to this change
     */
    public void availDataDescsChanged(DataLayerEvent e);

    /**
     * This method indicates that the Current DataDesc of the DataLayer
     * has changed.
     * @param e the <code>DataLayerEvent</code> related to this change
     */
    public void currentDataDescChanged(DataLayerEvent e);

    /**
     * This method indicates that the data within the DataLayer has changed.
     * @param e the <code>DataLayerEvent</code> related to this change
     */
    public void dataChanged(DataLayerEvent e);

    /**
     * Indicates that the status of the DataLayer has changed.
     * @param e the <code>DataLayerEvent</code> related to this change
     */
    public void statusChanged(DataLayerEvent e);

    /**
     * Indicates that the DataLayer visibility state has been toggled.
     * @param e the <code>DataLayerEvent</code> related to this change
     */
    public void dataLayerVisibilityChanged(DataLayerEvent e);
}
