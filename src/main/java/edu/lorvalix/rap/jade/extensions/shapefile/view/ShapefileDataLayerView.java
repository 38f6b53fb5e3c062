package edu.lorvalix.rap.jade.extensions.shapefile.view;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.util.viewConfig.CSGroup;

/**
 *
 * Base class for shapefile views.
 *
 */
public class ShapefileDataLayerView extends DataLayerView implements DataLayerListener
{
    public ShapefileDataLayerView()
    {}

    /**
     * Registering as a listener makes data changes on the layer reach dataChanged. The no-argument
     * constructor does not register.
     */
    public ShapefileDataLayerView(DataLayer layer, String jamID)
    {
        super( layer, jamID );

        // Add this object to the layer as a DataLayerListener
        layer.addDataLayerListener( this );
    }

    /**
     * Handles informing the spatial viewer that data is changing and thus everything needs to be redrawn.
     *
     * Also re-initializes the CSGroup the grids currently use.
     */
    public void dataChanged( DataLayerEvent e )
    {
        // Re-read in the CSGroup if we have changed the data.
        getDataLayer().initCSGroup( getCSGroup() );

        // Then make the call to the parent class's method.
        // NB: This last method call MUST go after having initialized the CSGroup.
        super.dataChanged( e );

        // Then make a DataLayerViewEvent and fire it to tell the
        // spatial viewer that trees can refresh themselves.
        fireOptionChangedEvent( new DataLayerViewEvent( this ) );
    }

    public void setCSGroup( CSGroup csg )
    {
        // First pass the current DataLayerView to the current Renderer -- allowing it to update its dataDescs
        ((ShapefileDataLayerRendererBase) getDataLayerRenderer()).setDLView( this );
        super.setCSGroup( csg );
    }

}
