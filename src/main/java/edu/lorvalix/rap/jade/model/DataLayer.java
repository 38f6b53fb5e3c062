package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitableEvent;
import edu.lorvalix.rap.jade.controller.visitor.VisitableListener;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.controller.visitor.VisitorLock;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderEvent;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderListener;
import edu.lorvalix.rap.jade.model.dataaccess.DataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrievalEvent;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverListener;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.util.dataexport.DataExportable;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.transfer.Deleteable;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;
import edu.lorvalix.rap.util.viewConfig.CSGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A class that manages the access to the data sets that can be displayed in a view.  A DataLayer
 * requires a DataDescFinder to locate the data and a Retriever to access the data.
 *
 */
public class DataLayer extends JadeXMLizableImpl implements Visitable, DataDescFinderListener,
                                                            Copyable, DataExportable, Deleteable,
                                                            DeleteableListener, RetrieverListener
{
	private static final java.util.logging.Logger _log =
	    java.util.logging.Logger.getLogger(DataLayer.class.getName());

	/**
	 * String constant indicating the status of the DataLayer is OK.
	 */
	public static final String OK_STATUS_MESSAGE = "OK";

	/**
	 * String constant indicating whether the CSGroup was initialized for the layer.
	 */
	public static final String CSGROUP_INITIALIZED_ATTR = "isCSGroupInitialized";

	/**
	 * Element name of the XML representation of this Jade XMLizable.
	 */
	public static final String DATALAYER_XML_ELEMENT = "DataLayer";

	/**
	 * String constant for the displayName attribute.
	 */
	public static final String DISPLAYNAME_XML_ATTR = "displayName";

	/**
	 * String constant for the ModelSpaceCoordinator attribute.
	 */
	public static final String MODEL_SPACE_COORDINATOR_ATTRIBUTE = "ModelSpaceCoordinator";

	/**
	 * String constant for the selectable attribute.
	 */
	public static final String SELECTABLE_XML_ATTR = "selectable";

	/**
	 * String constant for the is2D attribute.
	 */
	public static final String TWO_D_ATTR = "is2D";
	
	/**
	 * String constant for indicating that the DataLayer is loading data.
	 */
	public static final String LOADING_DATA = " - Loading data...";
	
	/**
	 * String constant for indiciating that the DataLayer has finished loading data.
	 */
	public static final String DONE_LOADING_DATA = " - Done loading data.";
	
	/**
	 * This list is shared by every layer and returned by getChildVisitables, so it must never be
	 * modified.
	 */
	private static final List EMPTY_LIST = new ArrayList();

	/**
	 * Collection of view clients that have registered this data layer.
	 */
	private Set _viewClients = Collections.synchronizedSet(new HashSet());

	/**
	 * The lock used by visitors of this DataLayer.
	 */
	protected VisitorLock _visitorLock = new VisitorLock();

	/**
	 * Flag indicating whether the DataLayer is lockable by a Visitor.
	 */
	private boolean _isLockable = true;

	/**
	 * Flag indicating whether the data layer is two dimensional.
	 */
	private boolean _is2D = false;

	/**
	 * Flag indicating whether the data layer can be copied.
	 */
	protected boolean _isCopyable = true;

	/**
	 * Flag indicating whether the data layer can be deleted.
	 */
	private boolean _isDeleteable = true;

	/**
	 * The status of the DataLayer.
	 */
	protected Status _status = new Status();

	/**
	 * Descriptive label for the data layer.
	 */
	private String _displayName = "";

	/**
	 * The data returned from the Retriever for the current data set descriptor of the layer's
	 * DataDescFinder.
	 */
	private ValueObject _valueObject;

	/**
	 * Flag indicating that this DataLayer is not in sync with its underlying data.
	 */
	private boolean _valueObjectInvalid = true;

	/**
	 * Flag indicating whether this DataLayer ignores requests to load its data.
	 */
	private boolean _ignoreLoad = false;

	/**
	 * Flag indicating whether the CSGroup was initialized for the layer.
	 */
	private boolean _csGroupInitialized = false;

	/**
	 * Flag indicating whether this DataLayer will be added to the DataViewer's layer selection.
	 */
	private boolean _isSelectable = true;

	/**
	 * The object which finds DataDescs for the data layer.
	 */
	private DataDescFinderIF _finder = null;

	/**
	 * Filters the data when it is retrieved.
	 */
	private DataFilter _dataFilter = null;

	/**
	 * The object which retrieves data for the layer.
	 */
	private Retriever _retriever = null;

	/**
	 * The ModelSpaceCoordinator of the layer.
	 */
	private ModelSpaceCoordinator _modelCoordinator = null;

	/**
	 * Because this is a set, a listener added twice is notified once, and notification order is
	 * not fixed. The two lists below use contains checks to avoid duplicates.
	 */
	private Set<DataLayerListener> _layerListeners = new HashSet<DataLayerListener>();
	private List<DeleteableListener> _deleteableListeners = new ArrayList<DeleteableListener>();
	private List<VisitableListener> _visitableListeners = new ArrayList<VisitableListener>();

	/**
	 * This layer uses this time selection strategy when determining what time
	 * range to load.
	 */
	private TimeSelectionStrategy _timeSelectionStrategy = null;

	/**
	 * Creates a DataLayer.
	 */
	public DataLayer() {
	}

	/**
	 * Permits the copying of a DataLayer to be controlled by the specifications in CopySettings.
	 *
	 * @param layer DataLayer to be copied
	 * @param settings Settings controlling the copying of the DataLayer
	 */
	protected DataLayer(DataLayer layer, CopySettings settings) throws Exception {
		// A source without a finder or retriever causes a NullPointerException here, which copy()
		// wraps. The finder and retriever are copies, while the ModelSpaceCoordinator below is
		// shared by reference.
		DataDescFinder finderCopy = (DataDescFinder)layer.getDataDescFinder().copy(settings);
		Retriever retrieverCopy = (Retriever)layer.getRetriever().copy(settings);

		_finder = finderCopy;
		_retriever = retrieverCopy;
		_retriever.removeRetrieverListener(layer);
		_retriever.addRetrieverListener(this);
		_finder.addDataDescFinderListener(this);
		addDeleteableListener(_finder);
		addDeleteableListener(_retriever);
			
		if (layer.getDataFilter() != null) {
			// The copy gets its own clone of the filter rather than the source's instance.
			setDataFilter((DataFilter)layer.getDataFilter().clone());
		}
		_isCopyable = layer.isCopyable();
		_isDeleteable = layer.isDeleteable();
		_is2D = layer.is2D();
		_isLockable = layer.isLockable();
		_isSelectable = layer.isSelectable();
		setModelSpaceCoordinator(layer.getModelSpaceCoordinator());
		setDisplayName("Copy of " + layer.getDisplayName());
		// The copy starts with no ValueObject and is marked invalid, so it loads once a view
		// client registers.
		invalidateValueObject();
	}

	/**
	 * Creates a DataLayer with the given DataDescFinderIF and Retriever.
	 *
	 * @param finder data finder for the layer
	 * @param retriever data retriever for the layer
	 */
	public DataLayer(DataDescFinderIF finder, Retriever retriever)
		throws RetrieverException, NullPointerException, InvalidFinderException,
			InvalidRetrieverException
	{
		this();
		
		// Both are required. The finder is set before the retriever.
		if ((finder != null) && (retriever != null)) {
			setDataDescFinder(finder);
			setRetriever(retriever);
		} else {
			throw new NullPointerException("Cannot create with null finder or retriever in " +
			    "DataLayer()."
			);
		}
	}

	/**
	 * Accepts a visitor to this DataLayer and to each of its visitable children.
	 *
	 * @param visitor New visitor to accept
	 */
	public void acceptVisitor(Visitor visitor) {
		// The layer is visited before its children.
		visitor.visitDataLayer(this);

		List<Visitable> children = getChildVisitables();
		for (Visitable child : children) {
			child.acceptVisitor(visitor);
		}
	}

	/**
	 * Registers a VisitableListener on this DataLayer and on each of its visitable children.
	 *
	 * @param listener VisitableListener to add
	 */
	public void addVisitableListener(VisitableListener listener) {
		if (!_visitableListeners.contains(listener)) {
			_visitableListeners.add(listener);
		}
		
		// Listeners are also passed on to the children, but removal only affects this layer.
		for (Object o : getChildVisitables()) {
			((Visitable)o).addVisitableListener(listener);
		}
	}
	
	/**
	 * Returns an empty list.
	 *
	 * @return Empty list (never gets added to)
	 */
	public List getChildVisitables() {
		return EMPTY_LIST;
	}
	
	/**
	 * Unregisters a VisitableListener from this DataLayer.
	 *
	 * @param listener VisitableListener to remove
	 */
	public void removeVisitableListener(VisitableListener listener) {
		_visitableListeners.remove(listener);
	}
	
	/**
	 * Removes all the VisitableListeners.
	 *
	 */
	public void removeAllVisitableListeners() {
		_visitableListeners.clear();
	}
	
	private void clearStatus() {
		_status.clear();
		getDataDescFinder().setStatus(new Status());
		getRetriever().setStatus(new Status());
		fireStatusChangedEvent(new DataLayerEvent(this));
	}
	
	/**
	 * Returns a copy of this DataLayer.  Copy control is determined by the specifics in settings.
	 *
	 * @param settings Controls the copying
	 */
	public Object copy(CopySettings settings) throws Exception {
		DataLayer copy = null;

		try {
			copy = new DataLayer(this, settings);

			// With key_GenerateJamId set, the copy is initialized in the bucket of this layer's
			// JAM. Any failure, including one from the constructor, surfaces as a
			// TransferException.
			if ((null != settings) && (settings.isValueTrue("key_GenerateJamId"))) {
				JadeXMLUtils.initInBucket(copy, getJAMId());
			}
		} catch (Exception e) {
			throw new TransferException(
			    "DataLayer " + getId() + " could not be copied:\n" + e);
		}
		
		return copy;
	}
		
	/**
	 * Returns true if the data layer can be copied; false otherwise.
	 *
	 * @return copy-ability of data layer
	 */
	public boolean isCopyable() {
		return _isCopyable;
	}
		
	/**
	 * Returns true if the data layer to be is 2D; false otherwise.
	 *
	 * @return 2D-ness of data layer
	 */
	public boolean is2D() {
		return _is2D;
	}
	
	/**
	 * Deletes this DataLayer.
	 *
	 * @return true if the DataLayer was deleted; false otherwise
	 */
	public boolean delete() {
		// The JAM bucket entries for this layer and its lock are removed by id. If the JAM cannot
		// be reached, the failure is only logged and the rest of the deletion still runs, so this
		// method always returns true.
		try {
			JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
			Map bucket = jam.getBucket();
			bucket.remove(getId());
			if (getVisitorLock() != null) {
				bucket.remove(getVisitorLock().getId());
			}
		} catch (Exception ex) {
			_log.warning("Exception while getting JAM from JAMLocator:" + ex);
			_log.throwing("DataLayer " +
			    getId(),
			    "delete",
			    ex
			);
		}

		_valueObject = null;
		// getVisitorLock returns null from here on.
		_visitorLock = null;

		// Layer and visitable listeners are cleared before the deleted event fires. Only
		// DeleteableListeners, such as the finder and retriever, receive it, and they are cleared
		// afterwards.
		removeAllDataLayerListeners();
		removeAllVisitableListeners();
		fireObjectDeletedEvent(new DeleteableEvent(this));
		removeAllDeleteableListeners();

		return true;
	}

	/**
	 * Returns true if the data layer can be deleted; false otherwise.
	 *
	 * @return deleteability of data layer
	 */
	public boolean isDeleteable() {
		return _isDeleteable;
	}

	/**
	 * Returns the available DataDescs for this DataLayer.  If no DataDescFinder is set, returns
	 * an empty list.
	 *
	 * @return List of available DataDescs
	 */
	public List getAvailDataDescs() {
		if (_finder == null) {
			return new ArrayList();
		} else {
			return _finder.getAvailDataDescs();
		}
	}
	
	/**
	 * Returns the constraints passed to the Retriever when fetching data.
	 * Subclasses may override this method to supply constraints as necessary.
	 *
	 * @return a Map of constraints for the Retriever
	 */
	protected Map getConstraints()
	{
		// A new map is returned on each call, so callers may fill it. The base layer passes no
		// constraints.
		return new HashMap();
	}
		
	/**
	 * Returns the current DataDesc for this DataLayer.  If no DataDescFinder is set, returns null.
	 *
	 * @return Current DataDesc
	 */
	public DataDesc getCurrentDataDesc() {
		if (_finder == null) {
			return null;
		} else {
			return _finder.getCurrentDataDesc();
		}
	}
	
	/**
	 * Returns the DataDescFinder for this DataLayer.
	 *
	 * @return DataDescFinderIF for this DataLayer
	 */
	public DataDescFinderIF getDataDescFinder() {
		return _finder;
	}
	
	/**
	 * Return the DateFilter for this DateLayer.
	 *
	 * @return DataFilter for this DataLayer
	 */
	public DataFilter getDataFilter() {
		return _dataFilter;
	}

	/**
	 * Returns the display name of this DataLayer, which is a descriptive label for the DataLayer.
	 *
	 * @return Display name of the DataLayer
	 */
	public String getDisplayName() {
		return _displayName;
	}

	/**
	 * Same as getDisplayName().
	 */
	public String toString() {
		return this.getDisplayName();
	}

	/**
	 * Returns the ModelSpaceCoordinator for this DataLayer.
	 *
	 * @return ModelSpaceCoordinator for this DataLayer
	 */
	public ModelSpaceCoordinator getModelSpaceCoordinator() {
		return _modelCoordinator;
	}

	/**
	 * Returns the Retriever which accesses data for this DataLayer.
	 *
	 * @return Retriever for this DataLayer
	 */
	public Retriever getRetriever() {
		return _retriever;
	}

	/**
	 * Returns the status of the DataLayer, collected from the statuses of its Retriever and
	 * DataDescFinder.  If neither has any status messages, the status message is set to "OK".
	 *
	 * @return Status of the DataLayer
	 */
	public Status getStatus() {
		// don't update the status while this DataLayer is ignoring loads
		if (isIgnoringLoading()) {
			// While loading is ignored, a fresh empty Status is returned and the stored one is
			// left as it was. Callers get no OK message in that state.
			return new Status();
		}

		// The status is rebuilt on every call: Retriever messages first, then finder messages, and
		// an OK message only when neither has any. For example, one Retriever error and no finder
		// messages gives a Status holding just that error.
		_status.clear();
		if ((null != getRetriever()) && (getRetriever().getStatus() != null)
			&& (getRetriever().getStatus().getStatusMessages().length > 0))
		{
			_status.addStatusMessages(getRetriever().getStatus().getStatusMessages());
		}
		if ((null != getDataDescFinder()) && (getDataDescFinder().getStatus() != null) &&
			(getDataDescFinder().getStatus().getStatusMessages().length > 0))
		{
			_status.addStatusMessages(getDataDescFinder().getStatus().getStatusMessages());
		}
		if (_status.getStatusMessages().length == 0) {
			_status.setStatusMessage(
				new StatusMessage(ResourcePool.KEY_NA, OK_STATUS_MESSAGE, "",
				StatusCode.OK)
			);
		}
		return _status;
	}

	/**
	 * Returns the name of the XML element for this DataLayer.
	 *
	 * @return XML element name for this DataLayer
	 */
	public final String getXMLElementName() {
		return DATALAYER_XML_ELEMENT;
	}

	/**
	 * Returns the ValueObject for the data set descriptor of the layer's DataDescFinder.  If
	 * there is no loaded data for some reason (e.g. invalid DataDescFinder or Retriever) the
	 * value object may be null.  Therefore, this method could return null.
	 *
	 * @return ValueObject of the currently loaded data set
	 */
	public ValueObject getValueObject() {
		return _valueObject;
	}

	/**
	 * Returns whether there is a view client that maps the data layer into model space of a view.
	 *
	 * @return whether there is a view client that uses the data layer
	 */
	public boolean hasViewClients() {
		return !_viewClients.isEmpty();
	}

	/**
	 * Sets the flag indicating whether the CSGroup for the layer was initialized or not.
	 *
	 * @param csg CSGroup of this DataLayer
	 * @return csg - this is a convenience so that you can set the Mapping on the same line.
	 */
	public CSGroup initCSGroup(CSGroup csg) {
		// A null group leaves the flag as it was; this method never resets it to false.
		if (null != csg) {
			_csGroupInitialized = true;
		}
		return csg;
	}

	private void invalidateValueObject() {
		_valueObjectInvalid = true;
	}

	/**
	 * Returns true if the CSGroup for this DataLayer was initialized; false otherwise.
	 *
	 * @return true if the CSGroup for this DataLayer was initialized; false otherwise
	 */
	public boolean isCSGroupInitialized() {
		return _csGroupInitialized;
	}

	/**
	 * Returns true if this DataLayer is ignoring requests to load its data; false otherwise.
	 *
	 * @return true if this DataLayer is ignoring requests to load its data; false otherwise
	 */
	public boolean isIgnoringLoading() {
		return _ignoreLoad;
	}
		
	/**
	 * Returns true if this DataLayer will be added to the DataViewer's layer selection 
	 * dialog; false otherwise.
	 *
	 * @return selectability of this Data Layer
	 */
	public boolean isSelectable() {
		return _isSelectable;
	}

	/**
	 * Indicates whether the DataLayer needs to load the data associated with its current
	 * DataDesc.
	 *
	 * @return true if the ValueObject should be loaded; false otherwise.
	 */
	public boolean isVOInvalid() {
		return _valueObjectInvalid;
	}

	/**
	 * Helper method to load the data and display a message as well as fire an event indicating
	 * that the data retrieval has started.
	 *
	 * @param desc DataDesc used to retrieve data from the Retriever
	 */
	protected void loadDataFromRetriever(DataDesc desc) throws RetrieverException {
		// The ValueObject is not set here. The Retriever reports back through dataRetrieved, which
		// stores the data or an error status.
		postLoadingDataStatusMessage();
		fireDataRetrievalStarted(new DataLayerEvent(this));
		getRetriever().fetch(desc, getConstraints());
	}

	/**
	 * Loads the ValueObject from the corresponding Retriever with the given DataDesc.
	 * This method posts a message that loading is starting, and then issues a fetch command to the
	 * Retriever (which in turn will send events back to this DataLayer indicating load completion
	 * or load failure).
	 *
	 * If the Retriever is null, this method throws a NullPointerException.
	 * If the Retriever throws a RetrieverException, this method will add a StatusMessage with the
	 * error to the status of the Retriever, and then rethrow the exception.
	 */
	protected void loadValueObject(DataDesc desc)
		throws RetrieverException, NullPointerException
	{
		try {
			validateDataDesc(desc);
		} catch(Throwable t) {
			LoggerUtils.logStackTrace(_log, t);
			
			// Only a non-null desc that fails validation becomes a RetrieverException. For a null
			// desc the failure is only logged, and loading continues below.
			if (desc != null) {
				throw new RetrieverException("Cannot load data in DataLayer.loadValueObject() " +
				    "because the data set descriptor is incompatible. descriptor=" +
				    desc.getClass().getName(), t, desc, null);
			}
		}

		if (_retriever != null) {
			StatusMessage statusMsg;
			try {
				loadDataFromRetriever(desc);
			} catch (RetrieverException re) {
				statusMsg = new StatusMessage(ResourcePool.NOT_LOADED, "",
							re.getUserMessage(), StatusCode.ERROR);
				// The error is recorded in the Retriever's status before rethrowing, so getStatus
				// shows it even if the caller drops the exception.
				this.getRetriever().getStatus().addStatusMessage(statusMsg);
				throw re;
			}
		} else {
			throw new NullPointerException("Cannot load data in DataLayer.loadValueObject() " +
			    "for layer named " + this.getDisplayName() + " because its retriever is null");
		}
	}

	/**
	 * Removes the deleted object from the DataLayer listeners if it is one.
	 */
	public void objectDeleted(DeleteableEvent e) {
		if (e.getDeleteable() instanceof DataLayerListener) {
			this.removeDataLayerListener((DataLayerListener)e.getDeleteable());
		}
	}
	
	protected void postDoneLoadingDataStatusMessage() {
		postStatusMessage(getDisplayName() + DONE_LOADING_DATA);
	}
	
	/**
	 * Posts a message to the status text area in the GUI.
	 */
	protected void postLoadingDataStatusMessage() {
		postStatusMessage(getDisplayName() + LOADING_DATA);
	}
	
	/**
	 * Posts the status message.
	 *
	 * @param message the status message to be posted
	 */
	private void postStatusMessage(String message) {
		try {
			JAMLocator.getJAMLocator().getJAM(getJAMId()).
				getStatusManager().setStatusText(message);
		} catch (Exception e) {
			LoggerUtils.logStackTrace(_log, e);
		}
	}

	/**
	 * Registers a view client that uses this DataLayer.  This method is called
	 * by the framework classes working to display a DataLayer and should not be called directly
	 * otherwise.
	 *
	 * @param client Client using the DataLayer
	 */
	public void registerViewClient(Object client) {
		// A client that is already registered is ignored, with no load and no visibility event.
		if (!_viewClients.add(client)) {
			return;
		}
		
		// The client was added first, so hasViewClients is true and revalidation really loads. A
		// failure is not thrown to the caller. It is logged and recorded as an error in the
		// finder's status, and the visibility event below still fires.
		if (isVOInvalid()) {
			try {
				this.revalidateValueObject();
				if (getDataDescFinder() != null) {
					getDataDescFinder().setIgnoreLoad(false);
				}
			} catch (Throwable t) {
				_log.log(RapLogLevel.DVLPR_WARNING,
					"Could not revalidateValueObject() in " +
					"DataLayer.registerViewClient() for layer = " +
					getDisplayName()
				);
				LoggerUtils.logStackTrace(_log, t);
				
				if (null != getDataDescFinder()) {
					getDataDescFinder().getStatus().addStatusMessage(
						ResourcePool.NOT_LOADED,
						"",
						"Could not revalidate ValueObject",
						StatusCode.ERROR
					);
				}
			}
		}
		fireDataLayerVisibilityChangedEvent(new DataLayerEvent(this));
	}

	/**
	 * Unregisters a view client that uses this DataLayer.  This method is called
	 * by the framework classes working to close a DataLayer and should not be called directly
	 * otherwise.
	 *
	 * @param client Client using the DataLayer
	 */
	public void unregisterViewClient(Object client) {
		if (!_viewClients.remove(client)) {
			return;
		}
		
		// Only removal of the last client reverts the finder's loading state and fires the
		// visibility event. Without a finder, no event fires.
		if (!hasViewClients()) {
			if (getDataDescFinder() != null) {
				getDataDescFinder().revertLoadingState();
				fireDataLayerVisibilityChangedEvent(new DataLayerEvent(this));
			}
		}
	}

	/**
	 * Receives notification that its data retrieval is in progress.  Does nothing.
	 */
	public void dataRetrieving(RetrievalEvent event)
	{
	}
	
	/**
	 * Receives notification that its data retrieval is done and sets the retrieved data, or
	 * an error status if the retrieval failed.
	 */
	public void dataRetrieved(RetrievalEvent e) {
		// A cancelled retrieval leaves the ValueObject and its invalid flag untouched, so the next
		// revalidation fetches again. The retrieval-ended event below still fires, so HiRes
		// listeners hear the end of a cancelled retrieval too.
		if (!e.isCommandCancelled()) {
			if (!e.hasExceptions()) {
				setValueObject(e.getData());
				validateValueObject();
			} else {
				// On failure the data is cleared but still marked valid. The layer then does not
				// refetch until something invalidates it again, such as a desc change. Only the
				// first exception is reported in the Retriever status.
				setValueObject(null);
				validateValueObject();
				Exception exc = (Exception)e.getExceptions().get(0);
				getRetriever().getStatus().setStatusMessage(
					ResourcePool.NOT_LOADED,
					ResourcePool.getString(getJAMId(), ResourcePool.NOT_LOADED),
					exc.getMessage(),
					StatusCode.ERROR
				);
				LoggerUtils.logStackTrace(_log, exc);
			}
			fireStatusChangedEvent(new DataLayerEvent(this));
			postDoneLoadingDataStatusMessage();
		}
		fireDataRetrievalEnded(new DataLayerEvent(this));
	}

	/**
	 * Resolves component's XML object references using the given mapping of referenced objects.
	 *
	 * @param element Element for which reference objects are to be resolved
	 * @param bucket Previously read XML objects
	 */
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
		super.resolveXMLObjectRefs(element, bucket);
		
		// Loading is suppressed while the references below are restored. If the finder reports a
		// new current desc during restoration, revalidateValueObject returns early instead of
		// fetching for a half-built layer. Line 914 turns loading back on.
		this.setIgnoreLoad(true);

		Attribute copyableNameAttr = element.getAttribute("isCopyable");
		if (copyableNameAttr != null) {		
			_isCopyable = copyableNameAttr.getBooleanValue();
		}

		Attribute deleteableNameAttr =
			element.getAttribute("isDeleteable");
		if (deleteableNameAttr != null) {		
			_isDeleteable = deleteableNameAttr.getBooleanValue();
		}

		Attribute displayNameAttr = element.getAttribute(DISPLAYNAME_XML_ATTR);
		if (displayNameAttr != null) {
			setDisplayName(displayNameAttr.getValue());
		}

		Attribute selectAttr = element.getAttribute(SELECTABLE_XML_ATTR);
		if (selectAttr != null) {
			this.setSelectable(selectAttr.getBooleanValue());
		}

		try {
			DataDescFinder finder =
			    (DataDescFinder)ReferencedObjectUtils.resolveReferencedObject(
			    element,
			    "DataDescFinder",
			    bucket
			);
			if (null != finder) {
				_finder = finder;
				_finder.addDataDescFinderListener(this);
			}
		} catch (InvalidXMLException ixe) {
			_log.log(RapLogLevel.METHOD_DETAIL,
				"DataLayer.resolveXMLObjectRefs: element <DataDescFinder> has invalid format."
			);
		}

		try {
			DataFilter filter =
			    (DataFilter)ReferencedObjectUtils.resolveReferencedObject(
			    element,
			    "DataFilter",
			    bucket
			);
			if (null != filter) {
				setDataFilter(filter);
			}
		} catch (InvalidXMLException ixe) {
			_log.log(RapLogLevel.METHOD_DETAIL,
				"DataLayer.resolveXMLObjectRefs: element <DataFilter> has invalid format."
			);
		}

		try {
			Retriever retriever =
			    (Retriever)ReferencedObjectUtils.resolveReferencedObject(
			    element,
			    "Retriever",
			    bucket
			);
			if (null != retriever) {
				this.setRetriever(retriever);
			}
		} catch (InvalidXMLException ixe) {
			_log.log(RapLogLevel.DVLPR_WARNING,
				"No Retriever set for DataLayer " + getId());
		}

		try {
			ModelSpaceCoordinator coord =
			    (ModelSpaceCoordinator)ReferencedObjectUtils.resolveReferencedObject(
			    element,
			    MODEL_SPACE_COORDINATOR_ATTRIBUTE,
			    bucket
			);
			if (null != coord) {
				this.setModelSpaceCoordinator(coord);
			}
		} catch (InvalidXMLException ixe) {
			_log.log(RapLogLevel.METHOD_DETAIL,
				"DataLayer.resolveXMLObjectRefs: attribute " +
				MODEL_SPACE_COORDINATOR_ATTRIBUTE + " has invalid format."
			);
		}

		Attribute twoDAttr = element.getAttribute(TWO_D_ATTR);
		if (twoDAttr != null) {
			_is2D = twoDAttr.getBooleanValue();
		}

		Attribute lockableAttr = element.getAttribute("isLockable");
		if (lockableAttr != null) {
			_isLockable = lockableAttr.getBooleanValue();
		}
		
		// Unlike the references above, an InvalidXMLException here is not caught and reaches the
		// caller.
		VisitorLock visLock =
		    (VisitorLock)ReferencedObjectUtils.resolveReferencedObject(
		    element,
		    "VisitorLock",
		    bucket
		);
		if (null != visLock) {
			this.setVisitorLock(visLock);
		}

		// Passing the finder through the setter removes the listener added at line 836 before
		// adding it again, so the layer is registered only once. It also adds the finder as a
		// DeleteableListener and prompts its lookup. If no finder was resolved, this passes the
		// current field, which may be null.
		this.setDataDescFinder(_finder);

		this.setIgnoreLoad(false);
	}

	/**
	 * Converts this object to an XML Element.
	 *
	 * @param bucket generated bucket of objects
	 * @return Element XML Element of this object
	 */
	public Element toXML(Map bucket) {
		Element element = super.toXML(bucket);

		if (null == element) {
			return null;
		}
		
		element.setAttribute("isCopyable", Boolean.toString(_isCopyable));
		element.setAttribute(
		    "isDeleteable",
		    Boolean.toString(_isDeleteable)
		);
		// The display name is written only when non-blank, so a reader keeps its default empty
		// name.
		if ((null != getDisplayName()) && (getDisplayName().trim().length() > 0)) {
			element.setAttribute(DISPLAYNAME_XML_ATTR, getDisplayName());
		}
		
		element.setAttribute(SELECTABLE_XML_ATTR, Boolean.toString(isSelectable()));
		element.setAttribute("isLockable", Boolean.toString(isLockable()));

		// The attribute is written only when true; when it is absent, a reader keeps the default
		// of false.
		if (is2D()) {
			element.setAttribute(TWO_D_ATTR, Boolean.toString(true));
		}
		
		// The lock is written only for lockable layers.
		if (isLockable()) {
			element = JadeXMLUtils.setAttributeOrContent(
			    element,
			    getVisitorLock(),
			    "VisitorLock",
			    getJAMId()
			);		
		} 
		if (null != this.getDataDescFinder()) {
			element = JadeXMLUtils.setAttributeOrContent(
			    element,
			    getDataDescFinder(),
			    "DataDescFinder",
			    getJAMId()
			);
		}
		if (null != this.getRetriever()) {
			element = JadeXMLUtils.setAttributeOrContent(
			    element,
			    getRetriever(),
			    "Retriever",
			    getJAMId()
			);
		}
		if (null != this.getModelSpaceCoordinator()) {
			element = JadeXMLUtils.setAttributeOrContent(
			    element,
			    getModelSpaceCoordinator(), 
				MODEL_SPACE_COORDINATOR_ATTRIBUTE,
			    getJAMId()
		   );
	   }
		if (null != this.getDataFilter()) {
			try {
				element = JadeXMLUtils.setAttributeOrContent(
				    element,
				    (JadeXMLizable)getDataFilter(),
				    "DataFilter",
				    getJAMId()
			     );
			} catch (ClassCastException cce) {
			    _log.log(RapLogLevel.DVLPR_WARNING,
			    getId() + ".toXML(): " +
			    "Cannot store DataFilter in xml - it is not JadeXMLizable"
			);
			}
		}

	  return element;
	}

	/**
	 * Invalidates the ValueObject and, if there are view clients, updates it from the
	 * underlying data sources and retriever.  Does nothing while this DataLayer is ignoring
	 * loading.
	 *
	 * @see #updateValueObject
	 * @see #isIgnoringLoading
	 */
	protected void revalidateValueObject()
		throws RetrieverException, NullPointerException
	{
		if (isIgnoringLoading()) {
			return;
		}

		// The flag is set even when there are no view clients, so the first client to register
		// later triggers the load.
		invalidateValueObject();
		if (hasViewClients()) {
			updateValueObject();
		}
	}

	/**
	 * Loads the data for this DataLayer by revalidating the underlying ValueObject.
	 */
	public void loadData() {
		try {
			this.revalidateValueObject();
		} catch (RetrieverException re) {
			LoggerUtils.logStackTrace(_log, re);
		}
	}

	/**
	 * Sets the flag indicating whether the CSGroup for this DataLayer was initialized.
	 */
	public void setCSGroupInitialized(boolean init) {
		_csGroupInitialized = init;
	}

	/**
	 * Sets the current data set descriptor (DataDesc) in the layer's DataDescFinder.  If the the
	 * desc argument is the same as the current DataDesc, no action will be taken (including
	 * event generation), and a false value will be returned.
	 *
	 * @param desc New current DataDesc for the layer's DataDescFinder
	 */
	public boolean setCurrentDataDesc(DataDesc desc)
		throws RetrieverException, NullPointerException
	{
		// Equality is null-safe. Setting the same desc again, or null when there is none, returns
		// false without touching the finder or firing events.
		if (EqualsUtil.nullEquals(getCurrentDataDesc(), desc)) {
			return false;
		}

		if (_finder == null) {
			_log.log(RapLogLevel.DVLPR_WARNING, "Cannot setCurrentDataDesc() since the " +
			    "_finder is null in DataLayer.setCurrentDataDesc() for the layer " +
			    this.getDisplayName()
			);
			return false;

		} else {
			return _finder.setCurrentDataDesc(desc);
		}
	}
	
	/**
	 * Sets the Data Filter for this DataLayer.
	 *
	 * @param dataFilter the DataFilter for this DataLayer
	 */
	public void setDataFilter(DataFilter dataFilter) {
		_dataFilter = dataFilter;
		
		// Already loaded data is switched to the new filter at once. Null is passed through as
		// well.
		if (this.getValueObject() != null) {
			this.getValueObject().setDataFilter(_dataFilter);
		}
	}
	
	/**
	 *Sets the DataDescFinder for this DataLayer.  If there already is a DataDescFinder, it
	 * removes it first and then adds the information to it for listeners.
	 *
	 * @param finder the DataDescFinderIF for this DataLayer
	 */
	public void setDataDescFinder(DataDescFinderIF finder) throws InvalidFinderException {

		// The previous finder stops feeding this layer and no longer receives its deleted event.
		if (_finder != null) {
			_finder.removeDataDescFinderListener(this);
			removeDeleteableListener(_finder);
		}

		_finder = finder;

		if (_finder != null) {
			// Removing before adding keeps the layer from being registered twice when the same
			// finder is set again.
			_finder.removeDataDescFinderListener(this);
			_finder.addDataDescFinderListener(this);
			
			addDeleteableListener(_finder);

			// prompts the finder to look up its available data
			_finder.getAvailDataDescs();
		}
	}

	/**
	 * Sets the flag indicating whether the data layer can be deleted; false otherwise.
	 *
	 * @param deleteable flag indicating whether the data layer can be deleted
	 */
	public void setDeleteable(boolean deleteable) {
		_isDeleteable = deleteable;
	}

	/**
	 * Sets the display name of the DataLayer.  Null arguments become an empty string value.
	 *
	 * @param displayName Display name assigned to this DataLayer
	 */
	public void setDisplayName(String displayName) {
		if (displayName == null) {
			// Null is stored as an empty name, so getDisplayName and toString never return null.
			_displayName = "";
		} else {
			_displayName = displayName;
		}
	}

	/**
	 * Sets whether the DataLayer should ignore requests to load its data.
	 */
	public void setIgnoreLoad(boolean ignoreLoading) {
		_ignoreLoad = ignoreLoading;
	}
	
	/**
	 * Sets the ModelSpaceCoordinator for this DataLayer.  If the given argement is null,
	 * a warning is logged and no reassignment of the ModelSpaceCoordinator occurs.  Therefore,
	 * null values cannot be assigned to setModelSpaceCoordinator().
	 *
	 * @param coord ModelSpaceCoordinator for this DataLayer.
	 */
	public void setModelSpaceCoordinator(ModelSpaceCoordinator coord) {
		// A null coordinator is ignored with a warning, so once a coordinator is set it cannot be
		// cleared.
		if (coord == null) {
			_log.log(RapLogLevel.DVLPR_WARNING,
				"Cannot set a null ModelSpaceCoordinator in setModelSpaceCoordinator() " +
				"for the data layer whose id = " + this.getId() +
				" and whose display name = " + this.getDisplayName()
			);
			return;
		}

		_modelCoordinator = coord;
	}

	/**
	 * Sets the Retriever for this DataLayer.
	 *
	 * @param retriever Retriever for this DataLayer
	 * @throws NullPointerException if a null retriever argument is provided to this method.
	 */
	public void setRetriever(Retriever retriever) throws InvalidRetrieverException {
		if (retriever == null) {
			throw new NullPointerException("Cannot set null retriever on DataLayer.setRetriever() ");
		}
		// Null is rejected before the old retriever is detached, so a failed call leaves the
		// current retriever in place.
		if (_retriever != null) {
			_retriever.removeRetrieverListener(this);
			removeDeleteableListener(_retriever);
		}
		_retriever = retriever;
		_retriever.addRetrieverListener(this);

		addDeleteableListener(_retriever);
	}

	/**
	 * Sets the flag whether this DataLayer will be added to the DataViewer's layer selection
	 * list.
	 *
	 * @param selectable flag indicating whether this DataLayer will be added to the
	 *                   DataViewer's layer selection list
	 */
	public void setSelectable(boolean selectable) {
		_isSelectable = selectable;
	}
		
	/**
	 * Sets the ValueObject to be the given object as the contents for the data set loaded to the
	 * layer's DataDescFinder.  If the given object is the same as the current ValueObject, no
	 * action will be taken.
	 *
	 * @param o ValueObject to be loaded
	 */
	public void setValueObject(ValueObject o) {
		// The comparison is by identity. Passing the current instance does nothing, while an equal
		// but different instance replaces it and fires dataChanged.
		if (o == _valueObject) {
			return;
		}
		_valueObject = o;
		
		if (_valueObject != null) {
			// The filter is pushed onto each new ValueObject, so loaded data always uses
			// getDataFilter.
			_valueObject.setDataFilter(getDataFilter());
		}

		fireDataChangedEvent(new DataLayerEvent(this));
	}

	/**
	 * Same as revalidateValueObject but doesn't check whether this data layer is ignoring
	 * loading.  Also, if the current data desc is null, it resets the ValueObject, and sets
	 * the Retriever status to NO_DATA_AVAIL.
	 *
	 * Otherwise the value object is loaded only if it is invalid.
	 *
	 * @see #revalidateValueObject
	 */
	protected void updateValueObject()
		throws RetrieverException, NullPointerException
	{
		// With no current desc, the ValueObject becomes null and is marked valid, so repeated
		// calls do not keep retrying. The Retriever status carries a NO_DATA_AVAIL warning
		// instead.
		if (this.getCurrentDataDesc() == null) {
			_log.log(RapLogLevel.DVLPR_WARNING,
				this.getId() +
				": Could not updateValueObject() for the layer " +
				this.getDisplayName() +
				" because the current data desc is null!  ValueObject is now null"
			);

			this.setValueObject(null);

			if (getRetriever() != null) {
				getRetriever().getStatus().setStatusMessage(
					ResourcePool.NO_DATA_AVAIL,
					"",
					"",
					StatusCode.WARNING
				);
			}
			validateValueObject();
			return;
		}
		
		// A ValueObject that is already valid is not fetched again.
		if (this.isVOInvalid()) {
			this.loadValueObject(this.getCurrentDataDesc());
		}
	}

	/**
	 * Returns the visitor lock of this DataLayer.
	 *
	 * @return Visitor lock of this DataLayer
	 */
	public VisitorLock getVisitorLock() {
		return _visitorLock;
	}

	/**
	 * Sets whether the data layer is two dimensional.
	 */
	public void setIs2D(boolean b) {
		_is2D = b;
		fireStatusChangedEvent(new DataLayerEvent(this));
	}

	/**
	 * Returns true if this DataLayer is lockable; false otherwise.
	 *
	 * @return Whether the DataLayer is lockable
	 */
	public boolean isLockable() {
		return _isLockable;
	}

	/**
	 * Sets the visitor lock for this DataLayer.
	 *
	 * @param visitorLock Visitor lock for this DataLayer
	 */
	public void setVisitorLock(VisitorLock visitorLock) {
		_visitorLock = visitorLock;
		fireVisitableChangedEvent(new VisitableEvent(this));
	}

	/**
	 * Validates that the given DataDesc corresponds to the DataDesc type required for this
	 * data layer.
	 *
	 * @param desc DataDesc to validate
	 * @return true if the DataDesc concurs with its supported data; false other wise.
	 */
	protected boolean validateDataDesc(DataDesc desc)
		throws InvalidDataDescException, NullPointerException
	{
		// The base check accepts any non-null desc; subclasses narrow it by overriding.
		if (desc == null) {
			throw new NullPointerException("Cannot load data in DataLayer.validateDataDesc() " +
			    "because desc is null");
		}
		return true;
	}

	/**
	 * Marks the ValueObject as valid, so that the DataLayer does not need to load the data
	 * associated with its current DataDesc.
	 */
	protected void validateValueObject() {
		_valueObjectInvalid = false;
	}
	
	/**
	 * Get the time selection strategy for this layer.
	 *
	 * @return TimeSelectionStrategy a time selection strategy to use when determining
	 * 		which range of time on the x-axis of the view to load data for.
	 */
	public TimeSelectionStrategy getTimeSelectionStrategy() {
		// The strategy is created lazily through the JAM's factory. If creation fails, the field
		// stays null and is retried on the next call.
		if (_timeSelectionStrategy == null) {
			try {
				JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
				_timeSelectionStrategy = (TimeSelectionStrategy)
					jam.getTimeSelectionStrategyFactory().createTarget(this);
			} catch (Exception e) {
				LoggerUtils.logStackTrace(_log, e);
			}
		}
		
		return _timeSelectionStrategy;
	}

	/**
	 * Set the time selection strategy for this layer to use.
	 *
	 * @param timeSelectionStrategy a time selection strategy to use when determining
	 * 		which range of time on the x-axis of the view to load data for.
	 */
	public void setTimeSelectionStrategy(TimeSelectionStrategy timeSelectionStrategy) {
		_timeSelectionStrategy = timeSelectionStrategy;
	}

	public void addDataLayerListener(DataLayerListener listener) {
		// Null is rejected here, while the remove methods just return false for null.
		if (listener == null) {
			throw new NullPointerException("Cannot add a null listener to " +
						"DataLayer.addDataLayerListener()");
		}
		_layerListeners.add(listener);
	}

	public boolean removeDataLayerListener(DataLayerListener listener) {
		if (listener == null) {
			return false;
		}
		
		return _layerListeners.remove(listener);
	}

	public void removeAllDataLayerListeners() {
		_layerListeners.clear();
	}
	
	/********** DataDescFinder callbacks *******************************/

	/**
	 * Reacts to the fact that the DataDescs were changed, marks the ValueObject as invalid
	 * and clears the status.
	 */
	public void availDataDescsInvalid(DataDescFinderEvent e) {
		// Unlike the other finder callbacks, this one does not check the event source and fires no
		// events.
		invalidateValueObject();
		_status.clear();
		getDataDescFinder().setStatus(new Status());
	}

	/**
	 * Reacts to the fact that the DataDescs have been changed by finders referenced by this
	 * DataLayer and fires a control that the available DataDescs have changed.
	 *
	 * @param e a DataDescFinderEvent
	 */
	public void availDataDescsChanged(DataDescFinderEvent e) {
		// Events from any finder other than the current one, such as one replaced earlier, are
		// ignored.
		if (e.getSource() != _finder) {
			return;
		}
		
		if (_finder != null) {
			fireAvailDataDescsChangedEvent(new DataLayerEvent(this));

			fireVisitableChangedEvent(new VisitableEvent(this));
			fireStatusChangedEvent(new DataLayerEvent(this));
		}
	}

	/**
	 * Reacts to the fact that the current data set descriptor has changed, fires a DataLayerEvent
	 * indicating that the current data set descriptor has changed, and revalidates the
	 * underlying value object so that it can be used by clients of this DataLayer.
	 *
	 * @param e a DataDescFinderEvent
	 */
	public void currentDataDescChanged(DataDescFinderEvent e) {

		if (e.getSource() != _finder) {
			return;
		}

		// Listeners hear of the new desc before the reload starts. A reload failure is recorded as
		// an error in the finder's status instead of propagating.
		fireCurrentDataDescChangedEvent(new DataLayerEvent(this));

		try {
			this.revalidateValueObject();
		} catch (Exception exc) {
			_log.log(RapLogLevel.DVLPR_WARNING,
			    "Could not revalidateValueObject() in " +
			    "DataLayer.currentDataDescChanged() for layer = " +
			    this.getDisplayName()
			);
			LoggerUtils.logStackTrace(_log, exc);
			
			if (null != getDataDescFinder())
			{
			  getDataDescFinder().getStatus().addStatusMessage(
				ResourcePool.NOT_LOADED,
				"",
				"Could not revalidate ValueObject",
				StatusCode.ERROR
			  );
			}
		}
	}
	
	/********** Deleteable listeners ***********************************/

	public void addDeleteableListener(DeleteableListener listener) {
		if (listener == null) {
			throw new NullPointerException(
								"Cannot add a null listener to DataLayerView.addDeleteableListener()");
		}
		
		// Adding a listener that is already present has no effect.
		if (!_deleteableListeners.contains(listener)) {
			_deleteableListeners.add(listener);
		}
	}

	public boolean removeDeleteableListener(DeleteableListener listener) {
		if (listener == null) {
			return false;
		}
		
		return _deleteableListeners.remove(listener);
	}

	public void removeAllDeleteableListeners() {
		_deleteableListeners.clear();
	}
	
	/********** Firing events ******************************************/

	public void fireObjectDeletedEvent(DeleteableEvent event) {
		// Listeners are called from a snapshot, so one can remove itself or others during
		// dispatch. objectDeleted does this for DataLayerListeners.
		for (DeleteableListener listener : new ArrayList<DeleteableListener>(_deleteableListeners)) {
			listener.objectDeleted(event);
		}
	}
	
	protected void fireAvailDataDescsChangedEvent(DataLayerEvent event) {
		for (DataLayerListener listener : new ArrayList<DataLayerListener>(_layerListeners)) {
			listener.availDataDescsChanged(event);
		}
	}

	protected void fireCurrentDataDescChangedEvent(DataLayerEvent event) {
		for (DataLayerListener listener : new ArrayList<DataLayerListener>(_layerListeners)) {
			listener.currentDataDescChanged(event);
		}
	}

	protected void fireDataChangedEvent(DataLayerEvent event) {
		for (Object o : new ArrayList<Object>(_layerListeners)) {
			DataLayerListener listener = (DataLayerListener)o;
			listener.dataChanged(event);
		}
	}

	protected void fireDataLayerVisibilityChangedEvent(DataLayerEvent event) {
		for (DataLayerListener listener : new ArrayList<DataLayerListener>(_layerListeners)) {
			listener.dataLayerVisibilityChanged(event);
		}
	}

	/**
	 * Distributes a {@see VisitableEvent}.  This event indicates
	 * that this DataLayer has changed in a way that requires
	 * that the parent Visitable(s) be updated as well.
	 *
	 * @param event the {@see VisitableEvent} to fire
	 */
	protected void fireVisitableChangedEvent(VisitableEvent event) {
		for (VisitableListener listener : new ArrayList<VisitableListener>(_visitableListeners)) {
			listener.visitableChanged(event);
		}
	}
	
	protected void fireStatusChangedEvent(DataLayerEvent event) {
		for (Object o : new ArrayList<Object>(_layerListeners)) {
			DataLayerListener listener = (DataLayerListener)o;
			listener.statusChanged(event);
		}
	}

	/**
	 * Fires an event to notify a observers that the layer is about to execute a data retrieval.
	 *
	 * @param event DataLayerEvent to fire
	 */
	protected void fireDataRetrievalStarted(DataLayerEvent event) {
		for (DataLayerListener listener : new ArrayList<DataLayerListener>(_layerListeners)) {
			// Only HiResDataLayerListener instances receive retrieval start and end.
			if (listener instanceof HiResDataLayerListener) {
				((HiResDataLayerListener)listener).dataRetrievalStarted(event);
			}
		}
	}

	/**
	 * Fires an event to notify a observers that the data retrieval is done.
	 *
	 * @param event DataLayerEvent to fire
	 */
	protected void fireDataRetrievalEnded(DataLayerEvent event) {
		for (DataLayerListener listener : new ArrayList<DataLayerListener>(_layerListeners)) {
			if (listener instanceof HiResDataLayerListener) {
				((HiResDataLayerListener)listener).dataRetrievalEnded(event);
			}
		}
	}
	
}
