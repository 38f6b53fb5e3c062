package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeCopySettings;
import edu.lorvalix.rap.jade.appcore.JadeDataFlavor;
import edu.lorvalix.rap.jade.appcore.JadeTransferable;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.dataexport.DataExportable;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.transfer.Deleteable;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A named, ordered set of DataLayerViews plus nested child groups. It relays view events from its
 * subtree to its own listeners, deletes itself once its subtree holds no views, and is written to
 * XML as view references and nested group elements.
 */
public class DataLayerViewGroup extends JadeXMLizableImpl implements
		DataLayerViewListener, JadeTransferable, Deleteable,
		DeleteableListener, DataExportable {

	private static final Logger _log = Logger
			.getLogger(DataLayerViewGroup.class.getName());

  // group element name
  public static final String DL_VIEW_GROUP_ELEMENT = "DataLayerViewGroup";
	
  // basic group attributes
  public static final String NAME_ATTRIBUTE = "name";

  // child element holding a view reference
  public static final String DL_VIEW_ID_ELEMENT = "ViewId";

  // displayable attribute
  public static final String IS_DISPLAYABLE_ATTR = "isDisplayable";

	private String _name = "";

	// group attributes
	private String _submenuLabel = "";
  boolean _isDisplayable = true;
	private List<DataLayerView> _dlViews = new ArrayList<DataLayerView>();
	private List<DataLayerViewGroup> _dlvGroups = new ArrayList<DataLayerViewGroup>();
	private List<GroupListener> _groupListeners = new ArrayList<GroupListener>();
	private List<DataLayerViewListener> _dataLayerViewListeners = new ArrayList<DataLayerViewListener>();
	private List<DeleteableListener> _deleteableListeners = new ArrayList<DeleteableListener>();
	private DLContainerView _dlcView;
	private Status _groupStatus = new Status();
	private DLVGroupControl _control;
	/**
	 * Flavors under which this group can be copied. The group flavor is also the one the
	 * one-argument copy uses.
	 */
	private JadeDataFlavor[] _dataFlavors = { JadeDataFlavor.STRING_FLAVOR, 
		                                        JadeDataFlavor.DL_VIEW_GROUP_FLAVOR };

	/**
	 * DataLayerViewGroup constructor
	 */
	public DataLayerViewGroup() {
		super();
		this.setControl(new DLVGroupControl(this));
	}

	/**
	 * DataLayerViewGroup constructor
	 *
	 * @param name - name of grouping
	 * @param dlViews - views grouped
	 */
	public DataLayerViewGroup(final String name, final List dlViews) {
		this();
		// A null name or null view list throws, and the control has already been created by then.
		if ((name != null) && (dlViews != null)) {
			_name = name;
			this.addDataLayerViews(dlViews);
		} else {
			throw new NullPointerException(
					"Cannot create DataLayerViewGroup() with null name or null DataLayerViews list.");
		}
	}


  ///////////////////////////////////////////////////////////////////////////////
  // Purpose
  //  public DataLayerViewGroup constructor
  //
  // Description
  //  creates a group with the given views and child groups
  //
  ///////////////////////////////////////////////////////////////////////////////
  public DataLayerViewGroup(final String name, final List dlViewGroups, final List dlViews) {

    // The child group list must not be null, since it is iterated directly.
    this(name, dlViews);
    for (Iterator i = dlViewGroups.iterator(); i.hasNext();) {
      DataLayerViewGroup group = (DataLayerViewGroup) i.next();
      this.addDataLayerViewGroup(group);
    }

  }

	/**
	 * Copies a group under the name "Copy of" plus the source name. The copy shares the source's
	 * group listeners and container view and gets a clone of its control. Only a deep copy also
	 * copies views and subgroups, skipping any that are not Copyable.
	 */
	protected DataLayerViewGroup(final DataLayerViewGroup group, CopySettings settings)
	  throws Exception
	{
	  setName("Copy of " + group.getName());

	  Iterator iter = group.getGroupListeners().iterator();
	  synchronized(group.getGroupListeners())
	  {
		  while(iter.hasNext()){
		    this.addGroupListener((GroupListener)iter.next());
		  }
  	}
  	if(null != group.getDLContainerView()){
       this.setDLContainerView(group.getDLContainerView());
  	}
  	
  	  // setControl with one argument already adds this group to the cloned control.
  	  this.setControl((DLVGroupControl)group.getControl().clone());
  	  this.getControl().addGroup(this);

	  if(settings.isDeep()){
	  	
	  	// Layer sharing is decided from this group's direct views only, so deeper layers are not
	  	// counted. If the source holds three views of one layer, the first copied view keeps its
	  	// copied layer and the other two copies are pointed at it, so the copy also holds a single
	  	// layer instead of three.
	  	boolean shareSingleLayer = (group.getDataLayers().size() == 1);
	  	DataLayer copiedSharedLayer = null;
  	  
	  	List childViews = group.getDataLayerViews();
  	  iter = childViews.iterator();
  	  DataLayerView dlView = null;
  	  synchronized(childViews)
  	  {
  	    DataLayerView copiedDLView = null;
    	  while(iter.hasNext()){
          dlView = (DataLayerView)iter.next();
          if(dlView instanceof Copyable)
          {
          	copiedDLView = (DataLayerView)dlView.copy(settings);
          	if(shareSingleLayer){
          		if(copiedSharedLayer != null){
          			copiedDLView.setDataLayer(copiedSharedLayer);
          		} else {
          			copiedSharedLayer = copiedDLView.getDataLayer();
          		}
          	}
            this.addDataLayerView(copiedDLView);
          }
    	  }
   	  }
   	  
   	  List childGroups = group.getDataLayerViewGroups();
   	  iter = childGroups.iterator();
   	  DataLayerViewGroup childGroup = null;
   	  synchronized(childGroups)
   	  {
   	    DataLayerViewGroup copiedGroup = null;
       	  while(iter.hasNext()){
       	  	childGroup = (DataLayerViewGroup)iter.next();
       	  	if(childGroup instanceof Copyable)
       	  	{
       	  		copiedGroup = (DataLayerViewGroup)childGroup.copy(settings);
       	  		this.addDataLayerViewGroup(copiedGroup);
       	  	}
       	  }
   	  
   	  }
	    
	  }
    
    // add this group reference to the jam.
    JAM jam = JAMLocator.getJAMLocator().getJAM(this.getJAMId());
    // The group is registered with the JAM's group manager only after all of its copied children
    // are in place.
    jam.getDLVGroupManager().addDataLayerViewGroup(this);
      
	}
	
	public void addDataLayerView(final DataLayerView dlView) { 
    if (dlView == null) {
      throw new NullPointerException(
          "Cannot DataLayerViewGroup.addDataLayerView() with null DataLayerView.");
    }
    // A view already present is ignored and fires no events. Otherwise this group starts listening
    // to the view, then fires the changed event before the added event.
    if (!_dlViews.contains(dlView)) {
      _dlViews.add(dlView);
      dlView.addDataLayerViewListener(this);
      dlView.addDeleteableListener(this);
      this.fireGroupChangedEvent(new GroupEvent(this, dlView));
      this.fireGroupDLViewAddedEvent(new GroupEvent(this, dlView));
    }
	}

	/**
	 * Add a list of DataLayerView objects to this DataLayerViewGroup.
	 * @param dlViews List of DataLayerViews
	 * @exception NullPointerException is thrown if an empty List is given.
	 */
	public void addDataLayerViews(final List dlViews) {
    // An empty list throws, so the two-argument and three-argument constructors also reject a
    // group with no views.
    if (dlViews.isEmpty()) {
      throw new NullPointerException(
          "Cannot DataLayerViewGroup.addDataLayerViews() with an empty list of DataLayerViews.");
    }
    for (Iterator i = dlViews.iterator(); i.hasNext();) {
      this.addDataLayerView((DataLayerView)i.next());
    }
	}

  ///////////////////////////////////////////////////////////////////////////////
  // Purpose
  //  addDataLayerViewGroup function
  //
  // Description
  //  adding dlvGroup to another
  //
  ///////////////////////////////////////////////////////////////////////////////
  public void addDataLayerViewGroup(final DataLayerViewGroup dlvGroup) {

    if (dlvGroup == null) {
      throw new NullPointerException(
          "Cannot DataLayerViewGroup.addDataLayerViewGroup() with null DataLayerViewGroup.");
    }
    if (!_dlvGroups.contains(dlvGroup)) {
      dlvGroup.addDeleteableListener(this);
      _dlvGroups.add(dlvGroup);
      // make sure to add this group as a listener to the children views of the subgroup
      for (Iterator i = dlvGroup.getDataLayerViews(true).iterator(); i.hasNext();) {
        ((DataLayerView)i.next()).addDataLayerViewListener(this);
      }
    }
  }
  
  //////////////////////////////////////////////////////////////////////////////
  //  deleting a data layer view group removes all the listeners and other
  //  references.
  //  Remember to call object deleted after we've removed all the lister stuff.
  //////////////////////////////////////////////////////////////////////////////
  public boolean delete(){
  	  
  	  // delete all children groups
  	  for(DataLayerViewGroup dataLayerViewGroup : this.getDataLayerViewGroups(true)){
	  	  dataLayerViewGroup.delete();
  	  }
  	  
  	  // remove the ones in this list, so we don't try to delete
  	  // these again from removeDataLayerViewGroup.
  	  _dlvGroups.clear();
  	  
	  // remove this group from data layer view group manager
	  try{
		  // A failure to reach the JAM is only logged, and deletion goes on with the remaining
		  // cleanup.
		  JAM jam = JAMLocator.getJAMLocator().getJAM(this.getJAMId());
		  jam.getBucket().remove(this.getId());
	          jam.getDLVGroupManager().removeDataLayerViewGroup(this);
	  }catch(Exception ex){
		  _log.warning("Exception while getting JAM from JAMLocator:" + ex);
		  _log.throwing("DataLayerViewGroup " + this.getId(), "delete", ex);
	  }
  	  
  	  // Reset its group status
  	  _groupStatus = new Status();
  	  
  	  // Remove all content. This removes the dataLayerViews themselves, so we
  	  // have to explicity delete them here.
  	  DataLayerView view = null;
  	  // Removing each view before deleting it means the view's own deletion event no longer
  	  // reaches this group's objectDeleted. The deep form is used because it returns a separate
  	  // list, so removing from the group's own list during the loop cannot disturb the iteration.
  	  for(DataLayerView dataLayerView : this.getDataLayerViews(true)){
  	  	view = dataLayerView;
  	  	this.removeDataLayerView(view);
  	  	view.delete();
  	  }
  	  
  	  // Remove from the container view reference if able.
  	  if(this.getDLContainerView() != null){
  	  	this.getDLContainerView().removeDataLayerViewGroup(this);
  	  }
  	  
  	  // now drop all the listeners
  	  this.removeAllGroupListeners();
  	  this.removeAllDataLayerViewListeners();
  	  
  	  // last, send out notification, then drop the deleteable listeners.
  	  this.fireObjectDeletedEvent(new DeleteableEvent(this));
  	  this.removeAllDeleteableListeners();
  	  
  	  return true;
  }

	/**
	 * Remove a DataLayerViewGroup object from this DataLayerViewGroup.
	 * @param dlvGroup  DataLayerViewGroup
	 * @exception NullPointerException is thrown if a null group is given.
	 */
	public void removeDataLayerViewGroup(final DataLayerViewGroup dlvGroup) {
		if (dlvGroup == null) {
			throw new NullPointerException(
					"Cannot DataLayerViewGroup.removeDataLayerViewGroup() with null DataLayerViewGroup.");
		}
		// A group that is not a direct child is ignored without error.
		if (!_dlvGroups.contains(dlvGroup)) {
			return;
		}
		dlvGroup.removeDeleteableListener(this);
		_dlvGroups.remove(dlvGroup);
		// make sure to remove this group as a listener to the children views of the subgroup
		for (Iterator i = dlvGroup.getDataLayerViews(true).iterator(); i.hasNext();) {
			((DataLayerView)i.next()).removeDataLayerViewListener(this);
		}
	}


	public void addDataLayerViewListener(final DataLayerViewListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}

			if (!_dataLayerViewListeners.contains(listener)) {
				_dataLayerViewListeners.add(listener);
			}

		// listen to the data layer view groups that are children of this group
		for(DataLayerViewGroup dlvGroup : this.getDataLayerViewGroups(true)){
			dlvGroup.removeDataLayerViewListener(listener);
			dlvGroup.addDataLayerViewListener(listener);			
		}

	}

	/**
	 * Add a GroupListener.
	 * @param lister  GroupListener
	 * @exception NullPointerException is thrown if a null listener is given.
	 */
  public void addGroupListener(final GroupListener lister) {
    if (lister == null) {
      throw new NullPointerException("Cannot add a null listener to DataLayerViewGroup.addGroupListener()");
    }
    if (!_groupListeners.contains(lister)) {
      _groupListeners.add(lister);      
    }
  }

	/**
	 * Return whether the DataLayerViewGroup contains this
	 * DataLayerView (i.e. it is directly grouped).
	 * @param dlView  DataLayerView to test against
	 * @return true if this DataLayerView is grouped, false otherwise
	 */
	public boolean contains(final DataLayerView dlView) {
	  return contains(dlView, false);
	}

	/**
	 * Return whether the DataLayerViewGroup contains this
	 * DataLayerView.
	 * @param dlView  DataLayerView to test against
	 * @param deep  If true, also test all the DataLayerView in all child
	 * groups and return true if any children contain the test DataLayerView.
	 * If false, only look in this group's list of DataLayerView for the test 
	 * DataLayerView.
	 * @return true if this DataLayerView is grouped (either as a direct member or
	 * a child member), false otherwise
	 */
	public boolean contains(final DataLayerView dlView, boolean deep){
    List views = getDataLayerViews(deep);
    return views.contains(dlView);
	}

  ///////////////////////////////////////////////////////////////////////////////
  // Purpose
  //  contains function
  //
  // Description
  //  contains method contains a particular data layer "group" as a child.
  //  This is different from "contains" which checks to see if this data
  //  set (or related variants in children) as a view object!
  //
  ///////////////////////////////////////////////////////////////////////////////
  public boolean contains(final DataLayerViewGroup group){

    return _dlvGroups.contains(group);

  }

  public DLVGroupControl getControl(){
    return _control;
  }
  
  /**
   * Set the DLVGroupControl for this DataLayerViewGroup,
   * and set the groups for this DataLayerViewGroup to contain 
   * this DataLayerViewGroup.
   * @param control
   */
  public void setControl(DLVGroupControl control){
  	  setControl(control, true);
  }
  
  /**
   * Set the DLVGroupControl for this DataLayerViewGroup.
   * @param control
   * @param addGroup flag to add group to group control as member.
   */
  public void setControl(DLVGroupControl control, boolean addGroup){
	  _control = control;
	  // With addGroup true, a null control throws NullPointerException.
	  if(addGroup){
	  	_control.addGroup(this);
	  }
  }

	/**
	 * Get the index (0 = first) of a given DataLayerView within this group.
	 * @param dlView  DataLayerView for which to find index
	 * @return int  index of DataLayerView in this group.  If the DataLayerView 
	 * is not in this group, returns -1.
	 */
	public int getDataLayerViewIndex(final DataLayerView dlView) {
		return this.getDataLayerViews().indexOf(dlView);
	}

	/**
	 * Return the DataLayerViewListener List.
	 *
	 * @return the DataLayerViewListener List
	 */
	protected List<DataLayerViewListener> getDataLayerViewListeners() {
	  return _dataLayerViewListeners;
	}

  /**
   * Returns a List of all the unique DataLayers that this DataLayerViewGroup contains.
   * @return List of DataLayers
   */
  public List<DataLayer> getDataLayers() {
    return this.getDataLayers(false);
  }
  
  /**
   * Returns a List of all the unique DataLayers that this DataLayerViewGroup contains,
   * and can choose to get children views' layers if deeply specified.
   * @param deep flag whether to get all layers contained in this view, or 
   * grandchildren groups as well. If false, this method returns all the data layers
   * for the dlvs in this group, but does NOT look for DLVs in subgroups.
   * @return List of DataLayers
   */
  public List<DataLayer> getDataLayers(boolean deep) {
    // A set removes repeated layers, so the order of the returned list is not that of the views.
    Set<DataLayer> ret = new HashSet<DataLayer>();
    for(DataLayerView thisView : _dlViews){
      ret.add(thisView.getDataLayer());
    }
    if(deep){
      List<DataLayerViewGroup> childGroups = this.getDataLayerViewGroups();
      for(DataLayerViewGroup group : childGroups){
      	ret.addAll(group.getDataLayers(deep));
      }
    }
    return new ArrayList<DataLayer>(ret);
  }
  
  
  public DataLayer getDataLayerWithName(final String displayName) {
  	  return this.getDataLayerWithName(displayName, false);
  }
  
     /**
	 * Returns the DataLayer contained in this group with
	 * a display name equal to the parameter displayName.
	 * If there are more than one DataLayer with the same
	 * display name, the first reference is returned.
	 * If the DataLayer is not found, null is returned.
	 *
	 * @param displayName
	 * @return DataLayer with displayName.
	 */
  public DataLayer getDataLayerWithName(final String displayName, boolean deep) {
    List views = this.getDataLayerViews(deep);
 	Iterator viewIter = views.iterator();
    while(viewIter.hasNext()){
      DataLayerView dlView = (DataLayerView)viewIter.next();
      // The first view in list order whose layer display name matches wins: direct views first,
      // then subgroup views when deep.
      if (dlView.getDataLayer().getDisplayName().equals(displayName)){
        return dlView.getDataLayer();
      }
    } 
    return null;
  }


	/**
	 * Return the List of DataLayerView objects in this DataLayerViewGroup
	 * in order. Only return the DataLayerView objects
	 * directly in this group, i.e. not Views that belong to
	 * other groups that are members of this group.
	 *
	 * @return List of DataLayerView
	 */
	public List<DataLayerView> getDataLayerViews() {
		return this.getDataLayerViews(false);
	}


	/**
	 * Return the List of DataLayerView objects in this DataLayerViewGroup
	 * in order.
	 *
	 * If deep, return all the views belonging to this group and any child group
	 * hierarchically.
	 * @param deep whether to get all views for a group or its children, grandchildren, etc.
	 * If false, then only the views for this group are returned. If true, then child group
	 * views get returned too.
	 * @return unmodifiable List of DataLayerView
	 */
	public List<DataLayerView> getDataLayerViews(final boolean deep) {
          if(!deep){
	    // The shallow result is a read-only live view of the internal list and shows later
	    // changes. The deep result is a separate snapshot.
	    return Collections.unmodifiableList(_dlViews);
	  } else {
	    List childViews = new ArrayList(_dlViews);
              for(Iterator i = this.getDataLayerViewGroups().iterator(); i.hasNext();)
              {
                DataLayerViewGroup group = (DataLayerViewGroup)i.next();
                childViews.addAll(group.getDataLayerViews(deep));
              }
	    return Collections.unmodifiableList(childViews);
	  }
	}
	
	////////////////////////////////////////////////////////////////////// 
  // getDataLayerViews function get all the DataLayerView in this group
  // that have the same Data Layer.
  /////////////////////////////////////////////////////////////////////
	public List<DataLayerView> getDataLayerViews(DataLayer layer) 
	{
          List viewsOfLayer = new ArrayList();
          Iterator iter = _dlViews.iterator();
          DataLayerView view;
          while(iter.hasNext())
          {
            view = (DataLayerView)iter.next();
            // Layers are matched by identity and only direct views are searched. The returned list
            // is a new list that the caller may change.
            if(view.getDataLayer() == layer)
              viewsOfLayer.add(view);
          }
          return viewsOfLayer;
	}

	/**
	 * Find and return the DataLayerViewGroup containing the DataLayerView.
	 * If the DataLayerView cannot be found in this group whose children are
	 * searched recursively, then null is returned.
	 * @param view  DataLayerView to search for
	 * @return DataLayerViewGroup  group containing this view, or null if the
	 * view is not in this group.
	 */
	public DataLayerViewGroup getGroupWithView(final DataLayerView view){
	  // Depth-first search that returns the first group holding the view directly, checking this
	  // group before its subgroups.
	  if(this.contains(view)){
	    return this;
	  }
          for(Iterator i = this.getDataLayerViewGroups().iterator(); i.hasNext();)
          {
            DataLayerViewGroup foundGroup = ((DataLayerViewGroup)i.next()).getGroupWithView(view);
            if(null != foundGroup){
              return foundGroup;
            }
          }
	  return null;
	}


  ///////////////////////////////////////////////////////////////////////////////
  // Purpose
  //  getDataLayerViewGroups function
  //
  // Description
  //  getDataLayerViewGroups returns the groups in this group.
  //
  ///////////////////////////////////////////////////////////////////////////////
  public List<DataLayerViewGroup> getDataLayerViewGroups() {
  	  return this.getDataLayerViewGroups(false);
  }

  /**
   * Get the DataLayerViewGroups in this group.
   * @param deep flag whether to get top-level child groups only (false), or
   * grandchildren as well (true).
   * @return List of the child DataLayerViewGroups in this group, and possibly
   * any grandchildren if specified.
   */
  public List<DataLayerViewGroup> getDataLayerViewGroups(boolean deep) {
    if(!deep){
	  return Collections.unmodifiableList(_dlvGroups);
    } else {
      List<DataLayerViewGroup> childGroups = new ArrayList<DataLayerViewGroup>(_dlvGroups);
      // Order is direct children first, then each child's descendants. Example: A holding B and C,
      // with B holding D, gives [B, C, D].
      for(DataLayerViewGroup childGroup : _dlvGroups){
        childGroups.addAll(childGroup.getDataLayerViewGroups(deep));
      }
      return Collections.unmodifiableList(childGroups);
    }
  }


	/**
	 * Get the group's Status.
	 *
	 * @return the group's Status
	 */
	public Status getStatus() {
		return _groupStatus;
	}

	/**
	 * Get the DLContainerView for this group or null if
	 * this is a floating group.
	 * @return the DLContainerView for this group or null if
	 * this is a floating group.
	 */
	public DLContainerView getDLContainerView(){
	  return _dlcView;
	}

  /**
   * Returns the List of DataLayerViews that compose this DataLayerViewGroup
   * that are currently visible.
   * @return List of DataLayerView objects
   */
  public List<DataLayerView> getVisibleDataLayerViews(){
    return this.getVisibleDataLayerViews(false);
  }
  
  /**
   * Returns the List of DataLayerViews that compose this DataLayerViewGroup
   * that are currently visible.
   * @param deep flag whether to return just this group's children, or all
   * children and all subchildren as well.
   * @return List of DataLayerView objects
   */
  public List<DataLayerView> getVisibleDataLayerViews(boolean deep){
    List<DataLayerView> visibleViews = new ArrayList<DataLayerView>();
    for(DataLayerView view : this.getDataLayerViews(deep)){
      if(view.isVisible()){
        visibleViews.add(view);
      }
    }
    return visibleViews;
  }
  
  /**
   * Returns the List of DataLayers that compose the visible view objects
   * of this DataLayerViewGroup, but only one unique reference of each.
   * @return List<DataLayer> of visible DataLayer references
   */
  public List<DataLayer> getVisibleDataLayers(){
    return this.getVisibleDataLayers(false);
  }

  /**
   * Returns the List of DataLayers that compose the visible DataLayerView objects
   * of this DataLayerViewGroup, but only one unique reference of each using a
   * collection (actually a list).
   * @param deep flag whether to return just this group's children, or all
   * children and all subchildren as well.
   * @return List<DataLayer> of visible DataLayer references
   */
  public List<DataLayer> getVisibleDataLayers(boolean deep){
  	List<DataLayerView> visibleDataLayerViews = this.getVisibleDataLayerViews(deep);
  	List<DataLayer> visibleDLs = new ArrayList<DataLayer>();
  	DataLayer layer;
  	for(DataLayerView view : visibleDataLayerViews){
      layer = view.getDataLayer();
      // Unlike getDataLayers, this keeps the order in which layers are first seen among the
      // visible views.
      if(!visibleDLs.contains(layer)){
      	visibleDLs.add(layer);
      }
  	}
  	return visibleDLs;
  }

  protected List<GroupListener> getGroupListeners(){
    return _groupListeners;
  }


  /**
   * Get the grouping's name.
   * @return the name of the grouping
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Move the DataLayerView to a specified index in the group.
   * If the view is not directly in this group, the move is passed on
   * to the child groups. An index out of range leaves the view removed.
   * @param index to move view to
   * @param dlView  DataLayerView to move
   */
  public void moveDataLayerView(final int index, final DataLayerView dlView) {
    if (dlView == null) {
      return;
    }
    int layerIndex = this.getDataLayerViewIndex(dlView);
    if (layerIndex == -1) {
      // The move is passed to every direct subgroup, and each of those forwards it further down if
      // it does not hold the view either.
      for(Iterator i = this.getDataLayerViewGroups().iterator(); i.hasNext(); )
      {
        ((DataLayerViewGroup)i.next()).moveDataLayerView(index, dlView);
      }
      return;
    }
    _dlViews.remove(dlView);
    // The index counts positions after the view has been taken out, and an index equal to the
    // remaining size appends. Example: with views [a, b, c], moving a to 2 leaves [b, c] and then
    // gives [b, c, a]. An out-of-range index fires no event.
    if ((index >= 0) && (index <= _dlViews.size())) {
      _dlViews.add(index, dlView);
      this.fireGroupChangedEvent(new GroupEvent(this, dlView));
    }
  }

  /**
   * Implementation of the DeleteableListener interface.
   * @param e DeleteableEvent generated by some child DataLayerView or
   * child DataLayerViewGroup that was deleted or removed.
   */
  public void objectDeleted(final DeleteableEvent e) {
    Object objectDeleted = e.getDeleteable();
    if (null == objectDeleted) {
      return;
    }
    if (!(objectDeleted instanceof DataLayerView ||
          objectDeleted instanceof DataLayerViewGroup)) {
      return;
    }

    // Remove either this dataLayerView from this group, or
    // the dataLayerViewGroup as a child group of this group.
    if(objectDeleted instanceof DataLayerView){
      this.removeDataLayerView((DataLayerView)objectDeleted);
    } else {
      // A deleted child group is dropped both from this group and from the container view.
      DataLayerViewGroup deletedGroup = (DataLayerViewGroup)objectDeleted;
      this.removeDataLayerViewGroup(deletedGroup);
      // remove this group also from the DLContainerView.            
      if(this.getDLContainerView() != null){
    	  this.getDLContainerView().removeDataLayerViewGroup(deletedGroup);
      }
    }

    // If we're deleting the last contents in this group, then
    // delete the group too.
    if(this.getDataLayerViews(true).isEmpty()) {
    	this.delete();
    }

  }

  /**
   * Returns a String displaying only the group's name.
   * @return String form of this group
   */
  public String toString(){
    return this.getName();
  }

	/**
	 * Get the XML Element name for this object.
	 * @return XML Element name as a String.
	 */
	public String getXMLElementName() {
		return DL_VIEW_GROUP_ELEMENT;
	}

	/**
	 * Remove a DataLayerViewListener.
	 * @param lister  DataLayerViewListener
	 * @return true if the listener was removed, false if it was null or not registered.
	 */
	public boolean removeDataLayerViewListener(final DataLayerViewListener lister) {
		if (lister == null) {
			return false;
		}
		return _dataLayerViewListeners.remove(lister);
	}

    /**
     * Remove a GroupListener
     * @param lister  GroupListener
     * @return true if the listener was removed, false if it was null or not registered.
     */
    public boolean removeGroupListener(GroupListener lister) {
      if (lister == null) {
        return false;
      }
      return _groupListeners.remove(lister);
    }

	/**
	 * Remove all DataLayer change listeners from this group.
	 */
  public void removeAllDataLayerViewListeners() {
  	  _dataLayerViewListeners.clear();
  }


  /**
   * Remove all GroupListener objects from this group.
   */
  public void removeAllGroupListeners() {
    _groupListeners.clear();
  }

  /**
   * Remove all the views from this group
   */
  public void removeAllDataLayerViews(){
    // Views held by subgroups are removed through forwarding in removeDataLayerView. The subgroups
    // themselves stay in place.
    for(Iterator i = this.getDataLayerViews(true).iterator(); i.hasNext();){
      this.removeDataLayerView((DataLayerView)i.next());
    }
  }


  /**
   * Remove the DataLayerView from this group.
   * @param dlView
   * @return true, if this DataLayerView was removed from this group,
   * false otherwise; if this group did not contain the DataLayerView directly,
   * the removal is passed on to its sub-groups.
   */
  public boolean removeDataLayerView(final DataLayerView dlView) {
    // Listener links are dropped before membership is checked, so they are dropped even when the
    // view belongs to a subgroup. A null view throws NullPointerException here. The return value
    // reports only removal from this group's own list.
    dlView.removeDataLayerViewListener(this);
    dlView.removeDeleteableListener(this);
    boolean removed = _dlViews.remove(dlView);
    if(removed){
      this.fireGroupDLViewRemovedEvent(new GroupEvent(this, dlView));
    } else {
      for(Iterator i = this.getDataLayerViewGroups().iterator(); i.hasNext();){
        ((DataLayerViewGroup)i.next()).removeDataLayerView(dlView);
      }
    }
    return removed;
  }
  
  public void setDLContainerView(DLContainerView dlcView){
    // Passing the current container again does nothing, which avoids a needless detach and
    // reattach. A null container throws NullPointerException only after the old container has been
    // detached.
    if(dlcView == _dlcView) return;
    if(null != _dlcView){
      _dlcView.removeDataLayerViewGroup(this);
    }
    _dlcView = dlcView;
    _dlcView.addDataLayerViewGroup(this);
  }
  
  /**
   * Set the group's Status.
   * @param groupStatus
   */
  public void setStatus(final Status groupStatus){
    _groupStatus = groupStatus;
  }
  
  public void initFromXML(Element element, Map bucket) throws Exception{

    super.initFromXML(element, bucket);
    
    // Now init child objects for this element.
    List dlViewIdElems = element.getChildren(DL_VIEW_ID_ELEMENT);
    // Only the ViewId child elements have their child objects initialised here, before any
    // references are resolved.
    for(Iterator i = dlViewIdElems.iterator(); i.hasNext();)
    {
      JadeXMLUtils.initChildObjects((Element)i.next(), bucket);
    }

  }

  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
  {
    super.resolveXMLObjectRefs(element, bucket);
    
    // Set the name attribute.
    Attribute nameAttr = element.getAttribute(NAME_ATTRIBUTE);
    if(nameAttr != null){
      this.setName(nameAttr.getValue());
    }
    
    // Set the displayable attribute.
    Attribute isDisplayableAttr = element.getAttribute(IS_DISPLAYABLE_ATTR);
    if(isDisplayableAttr != null){
      this.setDisplayable(isDisplayableAttr.getBooleanValue());
    }
    
    // Resolve the view container before the views are added.
    DLContainerView dlcView = (DLContainerView) ReferencedObjectUtils.
      resolveReferencedObject(element, "DLContainerView", bucket);
    if(null != dlcView){
      this.setDLContainerView(dlcView);
    }

    // First try to resolve any references of DataLayerView elements as 
    // attributes of the element...
    Element dlViewIdElmt = null;
    List viewIdElements = element.getChildren(DL_VIEW_ID_ELEMENT);
    DataLayerView dlView;
    for(Iterator i = viewIdElements.iterator(); i.hasNext();)
    {
      dlViewIdElmt = (Element)i.next();
      dlView = (DataLayerView)ReferencedObjectUtils.
	resolveReferencedObject(dlViewIdElmt, "DataLayerView", bucket);
      // An id that resolves to no view stops loading with InvalidXMLException.
      if(dlView == null){
        throw new InvalidXMLException("Could not locate view with id of '"+
				      dlViewIdElmt.getAttribute("DataLayerView").getValue()
				      +"' for DataLayerViewGroup with id '"
				      +this.getId()+"'");
      }
      this.addDataLayerView(dlView);
    }

    // Now add any views or groups that are given as child elements of
    // this group.
    DataLayerView thisView = null;
    List viewChildElmts = element.getChildren("DataLayerView");
    for(Iterator i = viewChildElmts.iterator(); i.hasNext();)
    {
      Element dlViewElmt = (Element)i.next();
      Attribute viewIdAttrib = dlViewElmt.getAttribute("id");
      // Views given inline as DataLayerView child elements are looked up by their id attribute and
      // added after the referenced ones.
      thisView = (DataLayerView)JadeXMLUtils.getObjectOfClass(viewIdAttrib, bucket, DataLayerView.class, element);
      this.addDataLayerView(thisView);
    }
    
    List childGroupElmts = element.getChildren(DL_VIEW_GROUP_ELEMENT);
    DataLayerViewGroup childGroup = null;
    for(Iterator j = childGroupElmts.iterator(); j.hasNext();){
      	Element childGroupElmt = (Element)j.next();
      	Attribute childGroupIdAttrib = childGroupElmt.getAttribute("id");
      	childGroup = (DataLayerViewGroup)JadeXMLUtils.
      	  getObjectOfClass(childGroupIdAttrib, bucket, DataLayerViewGroup.class, element);
      	this.addDataLayerViewGroup(childGroup);
    }

      // Set the group control, which may already be set, but is always safe to reset.
      DLVGroupControl control = (DLVGroupControl) ReferencedObjectUtils.
        resolveReferencedObject(element, "DLVGroupControl", bucket);
      if(null != control){
        this.setControl(control);
      }
      
  }

  public Element toXML(Map bucket){
    
    Element element = super.toXML(bucket);
    // A null result from the superclass means nothing is written for this group.
    if(null == element){
      return null;
    }
    List dlViews = this.getDataLayerViews();
    DataLayerView thisDLV = null;
    Element dlElmt;
    for(Iterator i = dlViews.iterator(); i.hasNext();)
    {
      thisDLV = (DataLayerView)i.next();
      dlElmt = new Element(DL_VIEW_ID_ELEMENT);
      // Views are written as id references, while child groups are written as complete nested
      // elements. resolveXMLObjectRefs reads both forms back.
      dlElmt.setAttribute("DataLayerView", thisDLV.getId());
      element.addContent(dlElmt);
    }

    List childGroups = this.getDataLayerViewGroups();
    DataLayerViewGroup thisGroup = null;
    for(Iterator j = childGroups.iterator(); j.hasNext();){
      thisGroup = (DataLayerViewGroup)j.next();
      element.addContent(thisGroup.toXML(bucket));
    }

    // Add the name attribute if non-null
    if(null != this.getName()){
      element.setAttribute(NAME_ATTRIBUTE, this.getName());
    }
    
    // The flag is written only when false, because a group read without it stays displayable by
    // default.
    if(!this.isDisplayable()){
      element.setAttribute(IS_DISPLAYABLE_ATTR, Boolean.toString(this.isDisplayable()));
    }

    JadeXMLUtils.setAttributeOrContent(element, this.getControl(), "DLVGroupControl", this.getJAMId());
    
    if(null != _dlcView){
      element.setAttribute("DLContainerView", _dlcView.getId());      
    }

    return element;
    
  }

  /**
   * Sets whether to make this DataLayerViewGroup be viewable in Menus.
   * @param isDisplayable binary flag whether to allow the DL view group to show up
   * in menus.
   */
  public void setDisplayable(boolean isDisplayable){
    _isDisplayable = isDisplayable;
  }
  
  public boolean isDisplayable(){
    return _isDisplayable;
  }

  /////////////////////////////////////////////////////////////////////
  //  setName function
  //  set the name of a data layer view group.
  /////////////////////////////////////////////////////////////////////
  public void setName(final String name)
  {
    if(name == null){
      _name = "";
      return;
    }
    _name = name;
    // A null name is stored as an empty string and fires no change event.
    this.fireGroupChangedEvent(new GroupEvent(this));
  }


    public void fireGroupChangedEvent(final GroupEvent e) {
      // The live list is iterated here, so a listener that adds or removes group listeners while
      // being notified causes a ConcurrentModificationException.
      for (GroupListener listener: _groupListeners) {
        listener.groupChanged(e);
      }      
    }

    public void fireGroupDLViewAddedEvent(final GroupEvent e) {
      for (GroupListener listener: _groupListeners) {
        listener.groupDLViewAdded(e);
      }
    }

    public void fireGroupDLViewRemovedEvent(final GroupEvent e) {
      for (GroupListener listener: _groupListeners) {
        listener.groupDLViewRemoved(e);
      }
    }
	
    public void fireDLViewAlphaChangedEvent(final DataLayerViewEvent e) {
      for (DataLayerViewListener listener: _dataLayerViewListeners) {
        listener.dataLayerViewAlphaChanged(e);
      }
    }

    public void fireDLViewImageChangedEvent(final DataLayerViewEvent e) {
      for (DataLayerViewListener listener : _dataLayerViewListeners) {
        listener.dataLayerViewImageChanged(e);
      }
    }
	
    public void fireDLViewVisibilityChangedEvent(final DataLayerViewEvent e) {
      for (DataLayerViewListener listener : _dataLayerViewListeners) {
        listener.dataLayerViewVisibilityChanged(e);
      }
    }

    public void fireDataLayerDisplayNameChangedEvent(final DataLayerViewEvent e) {
      for (DataLayerViewListener listener : _dataLayerViewListeners) {
        listener.displayNameChanged(e);
      }
    }

    public void fireDataLayerMenuNameChangedEvent(final DataLayerViewEvent e) {
      for (DataLayerViewListener listener : _dataLayerViewListeners) {
        listener.menuNameChanged(e);
      }
    }

    public void fireOptionChangedEvent(final DataLayerViewEvent e) {
      for (DataLayerViewListener listener : _dataLayerViewListeners) {
        listener.optionChanged(e);
      }
    }

    public void fireCurrentColorScaleChangedEvent(final DataLayerViewEvent e) {
      for (DataLayerViewListener listener : _dataLayerViewListeners) {
        listener.currentColorScaleChanged(e);
      }
    }

    public void dataLayerViewAlphaChanged(final DataLayerViewEvent e) {
      this.fireDLViewAlphaChangedEvent(e);
    }

    public void dataLayerViewImageChanged(final DataLayerViewEvent e) {
      this.fireDLViewImageChangedEvent(e);
    }

    public void dataLayerViewVisibilityChanged(final DataLayerViewEvent e) {
      // let the dlv group control enforce its rules for the changed view, then
      // pass the event on.
      this.getControl().enforceControl(e.getDataLayerView());
      this.fireDLViewVisibilityChangedEvent(e); // bubble event up
    }

    public void displayNameChanged(final DataLayerViewEvent e) {
      this.fireDataLayerDisplayNameChangedEvent(e);
    }

    public void menuNameChanged(final DataLayerViewEvent e) {
      this.fireDataLayerMenuNameChangedEvent(e);
    }
    
    public void optionChanged(final DataLayerViewEvent e) {
      // let the dlv group control enforce its rules for the changed view, then
      // pass the event on.
      this.getControl().enforceControl(e.getDataLayerView());            
      this.fireOptionChangedEvent(e);
    }

    public void currentColorScaleChanged(final DataLayerViewEvent e) {
      // let the dlv group control enforce its rules for the changed view, then
      // pass the event on.
      this.getControl().enforceControl(e.getDataLayerView());            
      this.fireCurrentColorScaleChangedEvent(e);
    }

    /**
     * Copy the data layer view group, possibly deeply, following the copy setting rules.
     * If the setting is deep, then copy all the children views and subgroups.
     * @param settings CopySettings encapsulating values to be examined by the copy method (such 
     * as whether to perform a deep copy, etc.
     * @return Object reference to this copied data layer view group.
     * Casting is up to you.
     * @exception Exception any exception thrown while copying.
     */
    public Object copy(final CopySettings settings) throws Exception{
      return this.copy(JadeDataFlavor.DL_VIEW_GROUP_FLAVOR, settings);
    }

    public Object copy(final JadeDataFlavor copyFlavor, final CopySettings settings)
      throws TransferException{
      
      DataLayerViewGroup copy = null;
      try {
        copy = new DataLayerViewGroup(this, settings);
        // When this setting is true, the copy is initialised in the bucket of this group's JAM.
        // Any failure while copying surfaces as a TransferException carrying this group's id.
        if(null != settings && settings.isValueTrue("key_GenerateJamId")){
          JadeXMLUtils.initInBucket(copy, this.getJAMId());
        }
      } catch(Exception e){
        throw new TransferException("Could not copy DataLayerViewGroup " + this.getId()+": "+e);
      }
      return copy;
    }

    public JadeDataFlavor[] getCopyDataFlavors(){
      return _dataFlavors;
    }
    
    public CopySettings getCopySettings(final JadeDataFlavor copyFlavor){
      // A fresh default settings object is returned for every call, whatever the flavor.
      return new JadeCopySettings();
    }
    
    /**
     * Answers for the whole subtree: one view that cannot be copied blocks the group.
     */
    public boolean isCopyable() {
      // Only copyable if all the dlviews in this dlv group are copyable. Unless there 
      // are no views, in which case this should allow copying of this group and do nothing.
      List dlViews = this.getDataLayerViews(true);
      synchronized(dlViews){
        for(Iterator iter = dlViews.iterator(); iter.hasNext();){
          if(!((DataLayerView)iter.next()).isCopyable()) return false;
        }
        return true;
      }
    }
    
    public boolean isCopySupported(final JadeDataFlavor copyFlavor){
      // Flavors are compared with equals against the current array, which setCopyFlavors may
      // replace.
      for(int i = 0; i < _dataFlavors.length; i++){
        if(_dataFlavors[i].equals(copyFlavor)){
          return true;
        }
      }
      return false;
    }
    
    public void setCopyFlavors(final JadeDataFlavor[] copyFlavors){
      _dataFlavors = copyFlavors;
    }  

    /**
     * The group counts as deletable only when every view in its subtree is. An empty group answers
     * true.
     */
    public boolean isDeleteable() {
        List dlViews = this.getDataLayerViews(true);
        synchronized(dlViews){
          for(Iterator iter = dlViews.iterator(); iter.hasNext();){
	    if(!((DataLayerView)iter.next()).isDeleteable()) return false;
          }
          return true;
        }
    }
    
    public void setDeleteable(boolean deleteable){
      	  // The flag is pushed to every view in the subtree, and the group keeps no flag of its
      	  // own.
      	  List dlViews = this.getDataLayerViews(true);
      	  synchronized(dlViews){
      	    for(Iterator iter = dlViews.iterator(); iter.hasNext();){
      	      DataLayerView view = (DataLayerView)iter.next();
      	      view.setDeleteable(deleteable);
      	    }
      	  }
    }
  
    /**
     * Add a DeleteableListener.
     * @param lister - lister to be added
     * @exception NullPointerException if a null listener is given.
     */
    public void addDeleteableListener(DeleteableListener lister) {
      if (lister == null) {
        throw new NullPointerException("Cannot add a null listener to DataLayerView.addDeleteableListener()");
      }
      if (!_deleteableListeners.contains(lister)) {
            _deleteableListeners.add(lister);      
      }
    }
    
    public boolean removeDeleteableListener(DeleteableListener lister) {
      if (lister == null) {
        return false;
      }
      return _deleteableListeners.remove(lister);
    }
    
    /**
     * Remove all the deleteable listeners.
     */
    public void removeAllDeleteableListeners() {
  	    _deleteableListeners.clear();
    }
  

    public void fireObjectDeletedEvent(final DeleteableEvent event){
        // The listeners are copied first because a listener may remove itself, or others, while
        // handling the event.
        List copyList = new ArrayList(_deleteableListeners);
        for(Iterator i = copyList.iterator(); i.hasNext();){
            DeleteableListener listener = (DeleteableListener)i.next();
            listener.objectDeleted(event);
        }
    }

    public String getSubmenuLabel(){
    	// Falls back to the group name when no label has been set or the label is empty.
    	if(_submenuLabel == null || _submenuLabel.equals("")){
    		return _name;
    	} else {
    		return _submenuLabel;
    	}
    }
    
    public void setSubmenuLabel(String submenuLabel){
    	_submenuLabel = submenuLabel;
    }

}
