package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A DataLayer for sharing a ValueObject, i.e. DataLayer that uses ValueObject of
 * another DataLayer.
 * <p><b>Note:</b>
 * SharedVODataLayer is meant to be used only when it has a parent DataLayer;
 * some methods pass their calls to the parent without checking for
 * <code>null</code>.
 */
public abstract class SharedVODataLayer extends DataLayer implements DataLayerListener
{

    /**
     * Logger for this class.
     */
    private static final Logger _log =
        Logger.getLogger( SharedVODataLayer.class.getName() );

    /**
     * Default display name extension applied to this SharedVODataLayer's display name
     * when the SharedVODataLayer is not initialized with a DataLayer in its constructor.
     */
    private static final String DEFAULT_DISPLAYNAME_EXTENSION = "Copy";

    /**
     * The id of the DataLayer from which this DataLayer uses the ValueObject.
     */
    public static final String PARENT_ID_ATTR = "parentDataLayerId";

    // -----------------------------------------------------------
    // private fields

    private DataLayer _parentLayer = null;


    // -----------------------------------------------------------
    // constructors

    /**
     * Constructs a SharedVODataLayer with a null parent DataLayer.
     * <p><b>Note:</b>
     * SharedVODataLayer should be used only when it has a parent
     * DataLayer, so it is recommended that you call
     * {@link #setParentDataLayer} with a non-null parent DataLayer if you use
     * this "empty" constructor.
     */
    public SharedVODataLayer()
    {
    }

    /**
     * Constructs a SharedVODataLayer with a parent DataLayer.
     *
     * @param parentLayer The DataLayer from which to get the value object.
     */
    public SharedVODataLayer( DataLayer parentLayer )
    {
        // Derives the display name from the parent, so a parent named "Radar" gives "RadarCopy"
        // and a null parent gives "Copy".
        setParentDataLayer( parentLayer );
    }

    /**
     * Constructs a copy of a SharedVODataLayer
     */
    protected SharedVODataLayer( SharedVODataLayer layer, CopySettings settings )
        throws Exception
    {
        super( layer, settings ); // copies all the parent attributes
        // Runs after the superclass copy, so the copied JAMId and display name are replaced by the
        // parent's JAMId and the parent-derived name. The copy also registers as a listener on the
        // same parent.
        setParentDataLayer( layer.getParentDataLayer() );
    }


    // -----------------------------------------------------------
    // public methods

    /**
     * @return A {@link List} of the data descriptors representing the data
     * set, taken from the parent DataLayer, or an empty List when there is
     * no parent.
     * @see DataDescFinder
     */
    public List getAvailDataDescs()
    {
        // A new empty list is built on each call without a parent, so changes a caller makes to it
        // are not kept.
        if ( _parentLayer != null )
            return _parentLayer.getAvailDataDescs();
        else
            return new ArrayList();
    }

    /**
     * Gets the constraints that determine which data is retrieved and which
     * data is included in the ValueObject.
     * The constraints are determined from relevant attributes from the
     * parent DataLayer, which could change from time to time, so the
     * constraints are retrieved from the parent DataLayer in the get method.
     *
     * @return The parent DataLayer's constraints, or an empty Map when there
     * is no parent.
     */
    protected Map getConstraints()
    {
        // Read from the parent on every call rather than cached, so changes to the parent's
        // attributes show up here at once.
        if ( _parentLayer != null )
            return _parentLayer.getConstraints();
        else
            return new HashMap();
    }


    /**
     * @return The current data descriptor.
     */
    public DataDesc getCurrentDataDesc()
    {
        // Null without a parent; callers must handle that case.
        if ( _parentLayer != null )
            return _parentLayer.getCurrentDataDesc();
        else
            return null;
    }

    /**
     * getDataFilter
     *
     * @return DataFilter - filtered data object
     */
    public DataFilter getDataFilter()
    {
        // Null without a parent; there is no filter of its own to fall back on.
        if ( _parentLayer != null )
            return _parentLayer.getDataFilter();
        else
            return null;
    }

    /**
     * getParentDataLayer
     *
     * @return DataLayer - the DataLayer from which the ValueObject is shared.
     */
    public DataLayer getParentDataLayer()
    {
        // May be null when the no-argument constructor was used and no parent was set yet.
        return _parentLayer;
    }

    /**
     * getRetriever
     *
     * @return Retriever
     */
    public Retriever getRetriever()
    {
        // Null without a parent; this layer keeps no Retriever of its own.
        if ( _parentLayer != null )
            return _parentLayer.getRetriever();
        else
            return null;
    }

    /**
     * Return the value object.
     *
     * @return The value object
     */
    public ValueObject getValueObject()
    {
        // The parent's ValueObject is returned as is, so both layers see the same object and every
        // change to it.
        if ( _parentLayer != null )
            return _parentLayer.getValueObject();
        else
            return null;
    }

    /**
     * This method passes the call to the parent DataLayer.
     *
     * @return true if this DataLayer has view clients, false otherwise
     * @see DataLayer#hasViewClients
     */
    public boolean hasViewClients()
    {
        // Requires a non-null parent; unlike the getters above, this call has no null check and
        // throws NullPointerException without one.
        return _parentLayer.hasViewClients();
    }

    /**
     * Loads the value object from the data set.
     *
     * @param desc The data descriptor.
     * @exception RetrieverException Thrown when there is a retrieval problem.
     */
    protected void loadValueObject( DataDesc desc )
        throws RetrieverException, NullPointerException
    {
        // Without a parent this does nothing and throws nothing, so nothing is loaded.
        if ( _parentLayer != null )
            _parentLayer.loadValueObject( desc );
    }

    /**
     * This methods passes the call to the parent DataLayer.
     * Since SharedVODataLayer uses parent's ValueObject, not it's own valueObject
     * when it has a non-<code>null</code> parent, it shouldn't depend on maintaining
     * any client references.
     * @param client The client object that is registering with this DataLayer.
     * @see DataLayer#registerViewClient
     */
    public void registerViewClient( Object client )
    {
        // Requires a non-null parent. The client is registered on the parent, because that layer
        // owns the shared ValueObject.
        _parentLayer.registerViewClient( client );
    }

    /**
     * Revalidate the data in the value object.
     * Only reload the ValueObject if the current <code>DataDesc</code>
     * doesn't pass validation.
     */
    protected void revalidateValueObject()
        throws RetrieverException, NullPointerException
    {
        // Without a parent this does nothing.
        if ( _parentLayer != null )
            _parentLayer.revalidateValueObject();

    }

    /**
     * Sets the current data descriptor.
     * Triggers the loading of the value object if needed.
     *
     * @param desc The data descriptor.
     * @return true if the DataDesc was set, false otherwise.
     * @exception RetrieverException Thrown when there is a retrieval problem.
     */
    public boolean setCurrentDataDesc( DataDesc desc )
        throws RetrieverException, NullPointerException
    {
        // Returns false without a parent, which matches a rejected descriptor.
        if ( _parentLayer != null )
            return _parentLayer.setCurrentDataDesc( desc );
        else
            return false;
    }

    /**
     * setDataFilter
     *
     * @param dataFilter DataFilter
     */
    public void setDataFilter( DataFilter dataFilter )
    {
        // Changes the filter of the parent, so every layer sharing that parent is affected.
        if ( _parentLayer != null )
            _parentLayer.setDataFilter( dataFilter );
    }

    /**
     * This method sets the DataDescFinder for the parent DataLayer
     *
     * @param finder reference to a new DataDescFinder.
     * @exception InvalidFinderException thrown by the parent DataLayer
     * when it rejects the finder
     */
    public void setDataDescFinder( DataDescFinder finder )
        throws InvalidFinderException
    {
        // Changes the finder of the parent; without a parent the finder is dropped.
        if ( _parentLayer != null )
            _parentLayer.setDataDescFinder( finder );
    }

    /**
     * Sets the parent DataLayer whose ValueObject is shared.
     * JAMId for this DataLayer is set to the parent DataLayer's JAMId,
     * this DataLayer listens to the parent, and the display name is derived
     * from the parent's display name.
     *
     * @param layer DataLayer from which to get the value object.
     */
    public void setParentDataLayer( DataLayer layer )
    {
        // Null is accepted here; the null-checked methods then fall back to empty or null results.
        if ( _parentLayer != null )
            _parentLayer.removeDataLayerListener( this );
        _parentLayer = layer;
        if ( _parentLayer != null )
        {
            // Shares the parent's JAMId instead of keeping an id of its own.
            setJAMId( layer.getJAMId() );
            // Registers for the parent's events, which the listener methods below forward under
            // this layer.
            _parentLayer.addDataLayerListener( this );
            // For example, a parent named "Radar" gives "RadarCopy". This replaces any display
            // name set earlier.
            setDisplayName( _parentLayer.getDisplayName() + DEFAULT_DISPLAYNAME_EXTENSION );
        }
        else
            setDisplayName( DEFAULT_DISPLAYNAME_EXTENSION );
    }

    /**
     * setRetriever
     *
     * @param retriever Retriever
     */
    public void setRetriever( Retriever retriever )
        throws InvalidRetrieverException
    {
        // Changes the parent's Retriever; without a parent the retriever is dropped.
        if ( _parentLayer != null )
            _parentLayer.setRetriever( retriever );
    }

    /**
     * This method sets the valueObject for the parent DataLayer.
     *
     * @param o The value object
     */
    public void setValueObject( ValueObject o )
    {
        // Replaces the parent's ValueObject, so every layer sharing that parent sees the new one.
        if ( _parentLayer != null )
            _parentLayer.setValueObject( o );

    }

    /**
     * This methods passes the call to the parent DataLayer.
     * Since SharedVODataLayer uses parent's ValueObject, not it's own valueObject
     * when it has a non-<code>null</code> parent, it shouldn't depend on maintaining
     * any client references.
     * @param client The client object that is unregistering from than this DataLayer.
     * @see edu.lorvalix.rap.jade.model.DataLayer#unregisterViewClient
     */
    public void unregisterViewClient( Object client )
    {
        // Requires a non-null parent and throws NullPointerException without one.
        _parentLayer.unregisterViewClient( client );
    }

    /**
     * Sets the value object to new values by retrieving the data from the
     * Retriever with the current data descriptor.
     * <p />
     * IMPORTANT: Data filters will be applied, if a DataFilter exists.
     *
     * @exception RetrieverException
     * @exception NullPointerException retrieved <code>Object[]</code> is <code>null</code>.
     */
    protected void updateValueObject()
        throws RetrieverException, NullPointerException
    {
        // Without a parent this does nothing.
        if ( _parentLayer != null )
            _parentLayer.updateValueObject();
    }

    /**
     * Validates that a data descriptor is correct and contains the needed fields.
     * Always returns false when the parent DataLayer is null.
     *
     * @param desc The data descriptor
     * @return true if the data name was validated, false otherwise.
     * @exception InvalidDataDescException if the data descriptor is not valid
     * @exception NullPointerException when <code>desc</code> is <code>null</code>
     */
    protected boolean validateDataDesc( DataDesc desc )
        throws InvalidDataDescException, NullPointerException
    {
        // we always want the parent DataLayer to handle the validation
        if ( _parentLayer != null )
            return _parentLayer.validateDataDesc( desc );
        else
            return false;
    }


    // -----------------------------------------------------------
    // JadeXMLizable methods

    /**
     * Resolves the parent DataLayer from its id attribute and sets it as
     * the parent of this DataLayer.
     * <p />
     * {@inheritDoc}
     */
    public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception
    {
        // Superclass references are resolved first; setParentDataLayer then replaces the JAMId and
        // display name from the resolved parent.
        super.resolveXMLObjectRefs( element, bucket );

        // The attribute holds the id of the parent layer in the bucket.
        Attribute parentDLAttr = element.getAttribute( PARENT_ID_ATTR );
        // The object found for that id is cast to DataLayer.
        DataLayer parentDL = ( DataLayer ) JadeXMLUtils.getObjectOfClass( parentDLAttr, bucket, DataLayer.class, element );
        // Also registers this layer as a listener on the resolved parent.
        setParentDataLayer( parentDL );
    }

    /**
     * Described in the interface DataLayerListener.
     *
     * @param e the event
     * @see DataLayerListener#availDataDescsChanged
     */
    public void availDataDescsChanged( DataLayerEvent e )
    {
        // Only events from the current parent are forwarded. Events from any other layer this one
        // listens to are dropped.
        if ( ( e.getSource() ) != _parentLayer )
            return;
        // Fired again with this layer as the source, so this layer's listeners see the change as
        // coming from this layer.
        fireAvailDataDescsChangedEvent( new DataLayerEvent( this ) );
    }

    /**
     * Described in the interface DataLayerListener.
     *
     * @param e the event
     * @see DataLayerListener#currentDataDescChanged
     */
    public void currentDataDescChanged( DataLayerEvent e )
    {
        // Only events from the current parent are forwarded.
        if ( ( e.getSource() ) != _parentLayer )
            return;
        // Fired again with this layer as the source.
        fireCurrentDataDescChangedEvent( new DataLayerEvent( this ) );
    }

    /**
     * Described in the interface DataLayerListener.
     *
     * @param e the event
     * @see DataLayerListener#dataChanged
     */
    public void dataChanged( DataLayerEvent e )
    {
        // Only events from the current parent are forwarded.
        if ( ( e.getSource() ) != _parentLayer )
            return;
        // Fired again with this layer as the source, so views of this layer update when the shared
        // data changes.
        fireDataChangedEvent( new DataLayerEvent( this ) );
    }

    /**
     * Described in the interface DataLayerListener.
     *
     * @param e the event
     * @see DataLayerListener#statusChanged
     */
    public void statusChanged( DataLayerEvent e )
    {
        // we are currently not interested in status changes
        // of the parent layer.
    }

    /**
     * Described in the interface DataLayerListener.
     *
     * @param e the event
     * @see DataLayerListener#dataLayerVisibilityChanged
     */
    public void dataLayerVisibilityChanged( DataLayerEvent e )
    {
        // Only events from the current parent are forwarded.
        if ( ( e.getSource() ) != _parentLayer )
            return;
        // Fired again with this layer as the source.
        fireDataLayerVisibilityChangedEvent( new DataLayerEvent( this ) );
    }
}
