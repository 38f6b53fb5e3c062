package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitableEvent;
import edu.lorvalix.rap.jade.controller.visitor.VisitableListener;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.controller.visitor.VisitorLock;
import edu.lorvalix.rap.jade.model.comparator.DataLayerComparator;
import edu.lorvalix.rap.jade.model.comparator.DefaultDataLayerComparator;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * DLContainer is a container for <code>DataLayer</code>s.
 * <p>
 * A container may also hold child <code>DLContainer</code>s and an
 * optional shared <code>ModelSpaceCoordinator</code>.
 * <p>
 * <code>DLContainer</code> also contains certain display information,
 * such as the display name.
*/
public class DLContainer extends JadeXMLizableImpl implements 
    Visitable, SpaceCoordinatorListener, DeleteableListener, 
    HiResDataLayerListener
{
    /**
     * The container keeps one data-layer list, one child list and two listener lists. Only the
     * pending-retrieval list is locked; no other field is synchronized.
     */
    private static final Logger _log = Logger.getLogger(DLContainer.class.getName());

    public static final String DLCONTAINER_XML_ELEMENT = "DLContainer";
    public static final String REFERENCE_DATA_LAYER_ID_ATTRIBUTE =
        "referencedDataLayerId";
    public static final String MODEL_SPACE_COORDINATOR_ATTRIBUTE =
        "ModelSpaceCoordinator";

    private VisitorLock _visitorLock = new VisitorLock();
    private boolean _isLockable = false;
    private String _displayName = "";
    /**
     * Each layer appears at most once. While a layer is in this list, the container is registered
     * on it as a deleteable listener and as a data-layer listener, and removing the layer undoes
     * both.
     */
    private List<DataLayer> _layers = new ArrayList<DataLayer>();
    /**
     * Every access takes this list's own monitor. It holds one entry per started retrieval, so the
     * same layer can appear more than once.
     */
    private final List<DataLayer> _layersPendingRetrieval = new ArrayList<DataLayer>();
    private DataLayerComparator _dlComparator = new DefaultDataLayerComparator();
    private List<DLContainer> _childContainers = new ArrayList<DLContainer>();
    private List<DLContainerListener> _containerListeners = new ArrayList<DLContainerListener>();
    private List<VisitableListener> _visitableListeners = new ArrayList<VisitableListener>();
    private ModelSpaceCoordinator _modelCoordinator = null;

    /* (non-Javadoc)
    * @see edu.lorvalix.rap.jade.controller.visitor.Visitable#acceptVisitor(edu.lorvalix.rap.jade.controller.visitor.Visitor)
    */
    public void acceptVisitor(Visitor visitor) {
        // The container is visited before its layers. Only data layers are walked here; child
        // containers are not visited by this method.
        visitor.visitDLContainer(this);
        List<Visitable> children = getChildVisitables();

        for (Visitable child : children) {
            child.acceptVisitor(visitor);
        }
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.controller.visitor.Visitable#addVisitableListener(edu.lorvalix.rap.jade.controller.visitor.VisitableListener)
     */
    public void addVisitableListener(VisitableListener listener) {
        // The duplicate guard keeps each listener from being notified twice by this container's
        // fire methods.
        if (!_visitableListeners.contains(listener)) {
            _visitableListeners.add(listener);
        }

        // add listener to all children
        for (Iterator iter = getChildVisitables().iterator(); iter.hasNext();) {
            Visitable visitable = (Visitable) iter.next();
            // This runs even when the listener was already registered here, so each layer is
            // handed the same listener again.
            visitable.addVisitableListener(listener);
        }
    }

    /**
     * Gets children of this <code>DLContainer</code>.
     *
     * @return children of this <code>DLContainer</code>
     */
    @SuppressWarnings("unchecked")
    public List<DLContainer> getChildContainers() {
        // Returns the live list, not a copy. Changes made through it bypass the null check in
        // addChild.
        return _childContainers;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.controller.visitor.Visitable#getChildVisitables()
     */
    public List getChildVisitables() {
        // Child visitables are only the data layers, as a read-only view.
        return getDataLayers();
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.controller.visitor.Visitable#removeVisitableListener(edu.lorvalix.rap.jade.controller.visitor.VisitableListener)
     */
    public void removeVisitableListener(VisitableListener listener) {
        // The listener stays registered on the data layers that addVisitableListener also gave it
        // to.
        _visitableListeners.remove(listener);
    }

    /**
      * Removes all <code>VisitableListener</code>s of this <code>DLContainer</code>.
      */
    public void removeAllVisitableListeners() {
        _visitableListeners.clear();
    }

    /**
      * Adds a child <code>DLContainer</code> this <code>DLContainer</code>.
      *
      * @param container the <code>DLContainer</code> to add to this <code>DLContainer</code>
      */
    public void addChild(DLContainer container) {
        if (container == null) {
            return;
        }

        // Unlike addDataLayer, duplicates are allowed here and no event is fired.
        _childContainers.add(container);
    }

    /**
     * Adds a <code>DataLayer</code> to this <code>DLContainer</code> and,
     * if this container has a <code>ModelSpaceCoordinator</code>, sets it
     * on the layer.
     * 
     * @param layer the <code>DataLayer</code> to add
     */
    public void addDataLayer(DataLayer layer) {
        if (layer == null) {
            throw new NullPointerException("Cannot add null layer in DLContainer.addDataLayer().");
        }

        // Re-adding an existing layer does nothing: no listener registration and no events.
        if (_layers.contains(layer)) {
            return;
        }

        // If model coordinator definitions exists, set new data layer
        if (_modelCoordinator != null) {
            // The coordinator is set before the layer is listed and before events fire, so
            // listeners already see the layer on the shared coordinator.
            layer.setModelSpaceCoordinator(_modelCoordinator);
        }

        _layers.add(layer);
        // These registrations let a deleted layer remove itself through objectDeleted. They also
        // let the layer report retrieval start and end to the pending count.
        layer.addDeleteableListener(this);
        layer.addDataLayerListener(this);

        // Container listeners are told first, then visitable listeners.
        fireDataLayerAddedEvent(new DLContainerEvent(this, layer));
        fireVisitableAddedEvent(new VisitableEvent(this, layer));
    }

    /**
      * Adds a <code>List</code> of <code>DataLayer</code>s to this <code>DLContainer</code>.
      *
      * @param layers the <code>List</code> to add to this <code>DLContainer</code>
      */
    public void addDataLayers(List layers) {
        if (layers == null) {
            throw new NullPointerException("Cannot add null layers in DLContainer.addDataLayers().");
        }

        for (Object layer : layers) {
            // A non-DataLayer element throws ClassCastException and a null element throws
            // NullPointerException. Layers before it in the list stay added.
            addDataLayer((DataLayer) layer);
        }
    }

    /**
      * Adds a <code>DLContainerListener</code> to this <code>DLContainer</code>.
      *
      * @param lister the listener <code>DLContainerListener</code> to add
     * @throws <code>NullPointerException</code> if argument is <code>null</code>
      */
    public void addDLContainerListener(DLContainerListener lister) {
        if (lister == null) {
            throw new NullPointerException("Cannot add a null listener to DLContainer.addDLContainerListener()");
        }

        // Unlike addVisitableListener there is no duplicate check, so a listener added twice is
        // notified twice.
        _containerListeners.add(lister);
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.controller.visitor.Visitable#getVisitorLock()
     */
    public VisitorLock getVisitorLock() {
        return _visitorLock;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.controller.visitor.Visitable#isLockable()
     */
    public boolean isLockable() {
        return _isLockable;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.controller.visitor.Visitable#setVisitorLock(edu.lorvalix.rap.jade.controller.visitor.VisitorLock)
     */
    public void setVisitorLock(VisitorLock visitorLock) {
        // Null is stored as is; visitable listeners are told of the change either way.
        _visitorLock = visitorLock;
        fireVisitableChangedEvent(new VisitableEvent(this));
    }

    /**
     * Gets first <code>DataLayer</code> with argument <code>displayName</code> for
     *  this <code>DLContainer</code>.
     * 
     * @return <code>DataLayer</code> if found, <code>null</code> if not
     */
    public DataLayer getDataLayer(String displayName) {
        for (DataLayer curDL : _layers) {
            // The first match in insertion order wins. A null name matches nothing and returns
            // null.
            if (curDL.getDisplayName().equals(displayName)) {
                return curDL;
            }
        }

        return null;
    }

    /**
     * Gets <code>DataLayer</code> with id <code>id</code> for this
     * <code>DLContainer</code>.
     * 
     * @return <code>DataLayer</code> if found, <code>null</code> if not
     */
    public DataLayer getDataLayerById(String id) {
        for (DataLayer curDL : _layers) {
            // The first match wins; a null id returns null.
            if (curDL.getId().equals(id)) {
                return curDL;
            }
        }

        return null;
    }

    /**
     * Gets the <code>DataLayerComparator</code> for this <code>DLContainer</code>.
     * 
     * @return <code>DataLayerComparator</code> of this <code>DLContainer</code>
     */
    public DataLayerComparator getDataLayerComparator() {
        return _dlComparator;
    }

    /**
     * Gets <code>List</code> of <code>DataLayer</code>s of this <code>DLContainer</code>.
     *
     * @return <code>List</code> of <code>DataLayer</code>s of this <code>DLContainer</code>
     */
    @SuppressWarnings("unchecked")
    public List<DataLayer> getDataLayers() {
        // This is a read-only view over the live list. It reflects later adds and removes, and
        // iterating it while the list changes can throw ConcurrentModificationException.
        return Collections.unmodifiableList(_layers);
    }

    /**
     * Gets the display name of this <code>DLContainer</code>.
     * 
     * @return the display name of this <code>DLContainer</code>
     *
     **/
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Gets the <code>ModelSpaceCoordinator</code> of this <code>DLContainer</code>.
     * @return the <code>ModelSpaceCoordinator</code>
     */
    public ModelSpaceCoordinator getModelSpaceCoordinator() {
        return _modelCoordinator;
    }

    /**
     * Get the number of DataLayers this Container has are pending retrieval.
     * 
     * @return: int - number of DataLayers pending retrieval.
     */
    public int getPendingRetrievalCount() {
        // Takes the same lock as the retrieval callbacks, so the size is read under that lock.
        synchronized (_layersPendingRetrieval) {
            return (_layersPendingRetrieval.size());
        }
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName()
     */
    public final String getXMLElementName() {
        return DLCONTAINER_XML_ELEMENT;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.util.transfer.DeleteableListener#objectDeleted()
     */
    public void objectDeleted(DeleteableEvent e) {
        Object objectToDelete = e.getDeleteable();

        // do nothing if objectToDelete is null
        if (null == objectToDelete) {
            return;
        }

        // give a warning if the object cannot be deleted by this object
        if (!(objectToDelete instanceof DataLayer)) {
            // Only DataLayers are removed; any other object is logged and ignored.
            _log.log(
                RapLogLevel.DVLPR_WARNING,
                "DLContainer.delete: cannot delete an object of class "
                    + objectToDelete.getClass().getName());

            return;
        }

        // delete the object
        this.removeDataLayer((DataLayer) objectToDelete);
    }

    /**
      * Removes a <code>DLContainer</code> from this <code>DLContainer</code>.
      *
      * @param container <code>DLContainer</code> to be removed
      * @return <code>true</code> if the <code>DLContainer</code> has been removed 
      * and <code>false</code> if not
      */
    public boolean removeChild(DLContainer container) {
        // Returns false when the child is absent. If the child was added more than once, only the
        // first occurrence is removed.
        return _childContainers.remove(container);
    }

    /**
     * Removes a <code>DataLayer</code> from this <code>DLContainer</code>.
     *
     * @param layer the <code>DataLayer</code> to remove
     * @return <code>true</code> if the <code>DataLayer</code> has been removed
     *  and <code>false</code> if not
     */
    public boolean removeDataLayer(DataLayer layer) {
        if (layer == null) {
            return false;
        }

        boolean result = _layers.remove(layer);

        // Listener detachment and events happen only when the layer was actually present.
        if (result) {
            layer.removeDeleteableListener(this);
            layer.removeDataLayerListener(this);
            synchronized (_layersPendingRetrieval) {
                _layersPendingRetrieval.removeAll(Collections.singleton(layer));
            }
            fireDataLayerRemovedEvent(new DLContainerEvent(this, layer));
            fireVisitableRemovedEvent(new VisitableEvent(this, layer));
        }

        return result;
    }

    /**
     * Removes all <code>DataLayer</code>s from this <code>DLContainer</code>.
     */
    public void removeAllDataLayers() {
        // The copy is needed because removeDataLayer changes the list the view is backed by;
        // iterating the view directly would throw ConcurrentModificationException. Each removal
        // fires its own pair of events.
        List<DataLayer> dls = new ArrayList<DataLayer>(getDataLayers());

        for (DataLayer dl : dls) {
            this.removeDataLayer(dl);
        }
    }

    /**
     * Removes DLContainerListener from this DLContainer.
     *
     * @param lister the listener <code>DLContainerListener</code> to remove
     * @return <code>true</code> if listener has been removed 
     * and <code>false</code> if not
     */
    public boolean removeDLContainerListener(DLContainerListener lister) {
        // Null returns false without touching the list.
        return (lister != null) && _containerListeners.remove(lister);
    }

    /**
     * Removes all <code>DLContainerListener</code>s from this <code>DLContainer</code>.
     */
    public void removeAllDLContainerListeners() {
        _containerListeners.clear();
    }

    /** 
     * Checks if <code>DLContainer</code> contains this <code>DataLayer</code>.
     * 
     * @param layer <code>DataLayer</code>
     * 
     * @return <code>true</code> if the <code>DataLayer</code> have been found
     * and <code>false</code> if not
     */
    public boolean contains(DataLayer layer) {
        return (layer != null) && _layers.contains(layer);
    }

    /**
     * Clears this <code>DLContainer</code>.
     */
    public void clear() {
        // This drops references without firing removal events. The pending-retrieval list is
        // emptied along with the layers.
        _childContainers.clear();
        _containerListeners.clear();
        for (DataLayer layer : _layers) {
            layer.removeDeleteableListener(this);
            layer.removeDataLayerListener(this);
        }
        _layers.clear();
        synchronized (_layersPendingRetrieval) {
            _layersPendingRetrieval.clear();
        }
        _visitableListeners.clear();
        if (_modelCoordinator != null) {
            _modelCoordinator.removeSpaceCoordinatorListener(this);
        }
        _modelCoordinator = null;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
     */
    @SuppressWarnings("unchecked")
    public void resolveXMLObjectRefs(Element elmt, Map xmlBucket)
        throws Exception {
        // The base class resolves first. Layers are added before the coordinator is resolved, and
        // setModelSpaceCoordinator then pushes the coordinator to every layer already added.
        super.resolveXMLObjectRefs(elmt, xmlBucket);

        // get the DataLayers
        List layers = elmt.getChildren("DataLayer");
        for( Object layerElement : layers){
            DataLayer layer = (DataLayer)JadeXMLUtils.getObjectOfClass(
                    (Element) layerElement,
                    xmlBucket, 
                    DataLayer.class, 
                    elmt);
            // Going through addDataLayer skips duplicates and fires an added event for each layer.
            this.addDataLayer(layer);
        }

        // get the children.
        List childContainers = elmt.getChildren(DLCONTAINER_XML_ELEMENT);
        for (Object childContainer : childContainers) {
            DLContainer child = (DLContainer) JadeXMLUtils.getObjectOfClass(
                    (Element) childContainer,
                    xmlBucket, 
                    DLContainer.class, 
                    elmt);

            // A null result is dropped by addChild.
            this.addChild(child);
        }

        // resolve the referenced shared ModelSpaceCoordinator, if any
        try {
            ModelSpaceCoordinator msc = 
                (ModelSpaceCoordinator) ReferencedObjectUtils.resolveReferencedObject(
                        elmt, 
                        MODEL_SPACE_COORDINATOR_ATTRIBUTE, 
                        xmlBucket);
            // A missing reference is normal and is logged only at detail level.
            if (null != msc) {
                this.setModelSpaceCoordinator(msc);
            } else {
                _log.log(
                        RapLogLevel.METHOD_DETAIL,
                        "No shared ModelSpaceCoordinator was referenced in DLContainer: "
                                + getId());
            }
        } catch (InvalidXMLException ixe) {
            // A malformed reference is logged and otherwise ignored. Loading continues without a
            // coordinator.
            _log.log(
                    RapLogLevel.METHOD_DETAIL,
                    "DLContainer.resolveXMLObjectRefs: attribute ModelSpaceCoordinator has invalid format.");
        }
    }

    @SuppressWarnings("unchecked")
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);

        // don't persist anything if we can't
        if (null == element) {
            // A null element from the base class means this container is not written at all.
            return null;
        }

        // write data layers
        Iterator iter = getDataLayers().iterator();
        while( iter.hasNext() ) {
            DataLayer dataLayer = (DataLayer)iter.next();
            // Layers are written before child containers, each under its own element name;
            // resolveXMLObjectRefs reads them back by those names.
            element.addContent( dataLayer.toXML(bucket) );
        }

        // write my child containers
        for (Iterator iterator = getChildContainers().iterator(); iterator.hasNext();) {
            DLContainer aChildren = (DLContainer) iterator.next();
            element.addContent(aChildren.toXML(bucket));
        }

        // write my ModelSpaceCoordinator
        if (null != getModelSpaceCoordinator()) {
            // The result is assigned back because the helper returns the element to keep using.
            element = JadeXMLUtils.setAttributeOrContent(
                    element,
                    getModelSpaceCoordinator(), 
                    MODEL_SPACE_COORDINATOR_ATTRIBUTE,
                    this.getJAMId());
        }

        return element;
    }

    /**
     * Sets the <code>DataLayerComparator</code> of this Container.
     */
    public void setDataLayerComparator(DataLayerComparator comparator) {
        // Null is stored as is, and nothing is re-sorted here.
        _dlComparator = comparator;
    }

    /**
     * Set the display name of this Container without
     * checking for duplicates.
     */
    public void setDisplayName(String name) {
        if (name == null) {
            // Null becomes the empty string, so getDisplayName never returns null.
            _displayName = "";
        } else {
            _displayName = name;
        }
    }

    /**
     * Set the ModelSpaceCoordinator to be used by the
     * <code>DataLayer</code>'s in this <code>DLContainer</code>.
     * All DataLayers within this container are set to share it.
     * A <code>null</code> coordinator is rejected with a warning.
     * 
     * @param coord the <code>ModelSpaceCoordinator</code> for this <code>DLContainer</code>
     */
    protected void setModelSpaceCoordinator(ModelSpaceCoordinator coord) {
        // remove existing coordinator
        if (_modelCoordinator != null) {
            // Stops listening to the old coordinator before switching.
            _modelCoordinator.removeSpaceCoordinatorListener(this);
        }

        // prevent a null coordinator
        if (coord == null) {
            _log.log(
                RapLogLevel.DVLPR_WARNING,
                "Cannot set a null ModelSpaceCoordinator in DLContainer.setModelSpaceCoordinator()"
                    +" for the container whose id = "+getId()
                    +" and whose display name = "+getDisplayName());

            return;
        }

        // set the coordinator for data layers
        _modelCoordinator = coord;

        // Registers this container with the coordinator; both coordinator callbacks here are
        // empty.
        _modelCoordinator.addSpaceCoordinatorListener(this);

        // set all dataLayers if they need it
        for (DataLayer dataLayer : getDataLayers()) {
            // Every current layer is moved to the shared coordinator. Layers added later get it in
            // addDataLayer.
            dataLayer.setModelSpaceCoordinator(_modelCoordinator);
        }
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.HiResDataLayerListener#dataRetrievalStarted(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void dataRetrievalStarted(DataLayerEvent e) {
        synchronized (_layersPendingRetrieval) {
            // There is no duplicate check: two starts for the same layer count 2, and one end
            // brings the count back to 1.
            _layersPendingRetrieval.add(e.getDataLayer());
        }
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.HiResDataLayerListener#dataRetrievalEnded(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void dataRetrievalEnded(DataLayerEvent e) {
        // now remove the DataLayer from the list.
        synchronized (_layersPendingRetrieval) {
            // Removes one occurrence. An end with no matching start changes nothing.
            _layersPendingRetrieval.remove(e.getDataLayer());
        }
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#availDataDescsChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void availDataDescsChanged(DataLayerEvent e) {
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#currentDataDescChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void currentDataDescChanged(DataLayerEvent e) {
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#dataChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void dataChanged(DataLayerEvent e) {
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#statusChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void statusChanged(DataLayerEvent e) {
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#dataLayerVisibilityChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void dataLayerVisibilityChanged(DataLayerEvent e) {
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener#spaceCoordinatorChanged(edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent)
     */
    public void spaceCoordinatorChanged(SpaceCoordinatorEvent e) {
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener#spaceCoordinatorSizeChanged(edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent)
     */
    public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e) {
    }

    /**
     * Fires a <code>DataLayerAddedEvent</code> to all of its registered
     * listeners.
     * @param e A <code>DLContainerEvent</code> which contains the
     * <code>DataLayer</code> which has been added.
     */
    protected void fireDataLayerAddedEvent(DLContainerEvent e) {
        // Notifies over a copy, so a listener may add or remove listeners during the callback
        // without a ConcurrentModificationException.
        List<DLContainerListener> listenerListCopy = new ArrayList<DLContainerListener>(
                _containerListeners);

        for (DLContainerListener listener : listenerListCopy) {
            listener.dataLayerAdded(e);
        }
    }

    /**
     * Fires a DataLayerRemovedEvent to all of its registered
     * listeners.
     * @param e A <code>DLContainerEvent</code> which contains the
     * <code>DataLayer</code> which has been removed.
     */
    protected void fireDataLayerRemovedEvent(DLContainerEvent e) {
        // Same copy-before-notify rule as fireDataLayerAddedEvent.
        List<DLContainerListener> listenerListCopy = new ArrayList<DLContainerListener>(
                _containerListeners);

        for (DLContainerListener listener : listenerListCopy) {
            listener.dataLayerRemoved(e);
        }
    }

    /**
     * Fires a <code>VisitableAddedEvent</code> to all of its registered
     * listeners.
     * @param event A <code>VisitableEvent</code> which contains the
     * <code>Visitable</code> which has been added.
     */
    protected void fireVisitableAddedEvent(VisitableEvent event) {
        // Same copy-before-notify rule as fireDataLayerAddedEvent.
        List<VisitableListener> listenerListCopy = new ArrayList<VisitableListener>(
                _visitableListeners);

        for (VisitableListener listener : listenerListCopy) {
            listener.visitableAdded(event);
        }
    }

    /**
     * Fires a <code>VisitableChangedEvent</code> to all of its registered
     * listeners.
     * @param event A <code>VisitableEvent</code> which contains the
     * <code>Visitable</code> which has been changed.
     */
    protected void fireVisitableChangedEvent(VisitableEvent event) {
        List<VisitableListener> listenerListCopy = new ArrayList<VisitableListener>(
                _visitableListeners);

        for (VisitableListener listener : listenerListCopy) {
            listener.visitableChanged(event);
        }
    }

    /**
     * Fires a <code>VisitableRemovedEvent</code> to all of its registered
     * listeners.
     * @param event A <code>VisitableEvent</code> which contains the
     * <code>Visitable</code> which has been removed.
     */
    protected void fireVisitableRemovedEvent(VisitableEvent event) {
        List<VisitableListener> listenerListCopy = new ArrayList<VisitableListener>(
                _visitableListeners);

        for (VisitableListener listener : listenerListCopy) {
            listener.visitableRemoved(event);
        }
    }
}
