package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;

import java.util.List;

/**
 * AvailDataDescMonitor chooses a layer's current data desc whenever
 * the layer's set of avail data descs changes.
 */
public abstract class AvailDataDescMonitor extends DataLayerMonitor{

    public AvailDataDescMonitor(){
        super();
    }

    public AvailDataDescMonitor(List dataLayers){
        super(dataLayers);
    }

    /**
     * The group's layer list is taken once, at construction.
     */
    public AvailDataDescMonitor(DataLayerViewGroup group){
        this(group.getDataLayers());
    }

    /**
     * Picks the current data desc of the given layer.
     * @param dataLayer
     */
    protected abstract void chooseCurrentDataDesc(DataLayer dataLayer);

    /**
     * Every change to a layer's available descs hands that layer to the subclass to choose a new
     * current desc.
     */
    public void availDataDescsChanged(DataLayerEvent e){
        DataLayer layer = e.getDataLayer();
        chooseCurrentDataDesc(layer);
    }
}
