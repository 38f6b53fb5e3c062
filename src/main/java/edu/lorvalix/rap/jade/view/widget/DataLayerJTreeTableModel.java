package edu.lorvalix.rap.jade.view.widget;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.visitor.VisitableEvent;
import edu.lorvalix.rap.jade.controller.visitor.VisitableListener;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Tree-table model whose root node is a String, whose root children are the tracked groups
 * followed by the ungrouped views, and whose group children are selectable views followed by
 * subgroups. It listens to its container view, to every added view and to each view's layer, and
 * fires tree events on their changes.
 */
public class DataLayerJTreeTableModel extends AbstractTreeTableModel
        implements JadeXMLizable, DLContainerViewListener, DataLayerListener, DataLayerViewListener, VisitableListener {

    // The log
    public static final Logger _log =
            Logger.getLogger(DataLayerJTreeTableModel.class.getName());

    // The JDOM element name
    public static final String DATALAYERJTREETABLEMODEL_ELEMENT =
            "DataLayerJTreeTableModel";

    // The DLContainerView ID attribute name
    public static final String DLC_VIEW_ID_ATTRIBUTE = "dlcViewId";

    // The data change responsive attribute name
    public static final String DATA_CHANGE_RESPONSIVE =
            "isDataChangeResponsive";

    public static final String ROOT_STRING = "Root";
    /**
     * The name for the display/data layers column (used for the header).
     */
    protected static final String DATA_LAYER_NAME = "Data Layers";
    /**
     * The name for the available data descriptions column (used for the header).
     */
    protected static final String DATA_SETS_NAME = "Available Data Sets";
    /**
     * The <code>TreeTableModel</code> class.
     */
    protected static final Class TREE_TABLE_MODEL_CLASS = TreeTableModel.class;
    /**
     * The <code>DataLayer</code> class.
     */
    protected static final Class DATA_LAYER_CLASS = DataLayer.class;
    /**
     * The internal id
     */
    private String _id = "";
    /**
     * The jam id
     */
    private String _jamId = null;
    /**
     * The names of the columns in this <code>JTreeTableModel</code>.
     */
    protected String[] _columnNames = {DATA_LAYER_NAME, DATA_SETS_NAME};
    /**
     * The <code>Class</code> types of the columns in this <code>JTreeTableModel</code>.
     */
    protected Class[] _columnTypes =
            {TREE_TABLE_MODEL_CLASS, DATA_LAYER_CLASS};
    /**
     * Specifies the <code>DataLayerContainerView</code> withing JADE
     */
    private DLContainerView _dlcView = null;
    /**
     * A list of the <code>DataLayerViewGroups</code> withing show in this model.
     */
    private List _dlViewGroups = new ArrayList();
    /**
     * A list of all the <code>DataLayerView</code> objects showing in this model.
     */
    private List _dlViews = new ArrayList();
    /**
     * A flag denoting whether this object can be created upon XML initialization.
     */
    private boolean _createOnLoad = true;
    /**
     * A flag denoting whether this model will react to layer data changes
     */
    private boolean _dataChangeResponsive = false;
    /**
     * Denotes whether to include a column for available data sets
     */
    private boolean _includeDataSets = true;

    /**
     * The list of all view groups to ignore
     */
    private List<String> _ignoreGroups = new ArrayList<String>();

    public DataLayerJTreeTableModel() {
        this(ROOT_STRING);
    }

    /**
     * Field initializers run after super(root), so _includeDataSets is already true here and the
     * model starts with two columns. Events fire from within the constructor.
     */
    public DataLayerJTreeTableModel(String root) {
        super(root);
        rebuildColumnAttributes();
    }

    /**
     * Can this object be created via XML intialization?
     *
     * @return true if so, false if not
     */
    public boolean canCreateOnLoad() {
        return _createOnLoad;
    }

    /**
     * Sets the create-on-load flag.
     *
     * @param createOnLoad If true this model can be created upon XML
     *                     initialization, else not.
     */
    public void setCreateOnLoad(boolean createOnLoad) {
        _createOnLoad = createOnLoad;
    }

    /**
     * Adds a <code>DataLayerView</code> object to this model.
     *
     * @param view The <code>DataLayerView</code> to add.
     */
    public void addDataLayerView(DataLayerView view) {
        if (view == null) throw new NullPointerException(
                "Cannot add null DataLayerView to DataLayerJTreeTableModel.addDataLayerView().");
        // Non-selectable views are only logged and never listened to. Because this throws away the
        // view, a later change of its selectability does not bring it back.
        if (!view.getDataLayer().isSelectable()) {
            _log.log(RapLogLevel.METHOD_BOUNDARY,
                    "Adding a non-selectable DataLayerView " +
                            view.getDataLayer().getDisplayName() + "to a DataLayerJTreeTableModel.  " +
                            "Since it is non-selectable, it will not be added.");
            return;
        }
        // Listeners go on before the group check, so layer events reach this model for grouped and
        // ungrouped views alike.
        view.addDataLayerViewListener(this);
        view.getDataLayer().addDataLayerListener(this);
        view.getDataLayer().addVisitableListener(this);

        // A view inside any tracked group, at any depth, stays out of _dlViews so it shows only
        // under its group. The group found is the top-level one, which may not be the view's
        // direct parent.
        DataLayerViewGroup group = getDataLayerViewGroup(view);
        if (null == group) {
            _dlViews.add(view);
        }

        Object path[] = null;
        if (null == group)
            path = new Object[]{ROOT_STRING};
        else
            path = new Object[]{ROOT_STRING, group};

        // The path is either root alone or root then top-level group, and the child index passed
        // is always 0. The structure event comes before the nodes event.
        fireTreeStructureChanged(this, path, new int[]{0},
                new Object[]{view});
        fireTreeNodesChanged(this, path, new int[]{0},
                new Object[]{view});
    }

    /**
     * Adds a <code>DataLayerViewGroup</code> object to this model.
     *
     * @param group The <code>DataLayerViewGroup</code> to add.
     */
    public void addDataLayerViewGroup(DataLayerViewGroup group) {
        if (group == null) throw new NullPointerException(
                "Cannot add null data view group to DataLayerJTreeTableModel.addDataLayerViewGroup().");

        if (!group.isDisplayable()) return;

        // Recusively add listeners.
        Iterator groupIter = group.getDataLayerViewGroups().iterator();
        while (groupIter.hasNext()) {
            DataLayerViewGroup subgroup =
                    (DataLayerViewGroup) groupIter.next();
            addDataLayerViewGroupListeners(subgroup);
        }

        // Views of a group leave _dlViews so they never show both under the root and under the
        // group. Unlike addDataLayerView, this step does not check selectability.
        Iterator viewIter = group.getDataLayerViews().iterator();
        while (viewIter.hasNext()) {
            DataLayerView view = (DataLayerView) viewIter.next();
            view.addDataLayerViewListener(this);
            view.getDataLayer().addDataLayerListener(this);
            view.getDataLayer().addVisitableListener(this);
            _dlViews.remove(view);
        }

        // There is no duplicate check, so adding the same group twice lists it twice under the
        // root.
        _dlViewGroups.add(group);

        fireTreeStructureChanged(this, new Object[]{ROOT_STRING},
                new int[]{0}, new Object[]{group});
        fireTreeNodesChanged(this, new Object[]{ROOT_STRING},
                new int[]{0}, new Object[]{group});
    }

    /**
     * For the group specified, adds listeners to it's children data layer
     * views.  Does so recursively through the group's children groups.
     *
     * @param group The group whose views get the listeners.
     */
    private void addDataLayerViewGroupListeners(DataLayerViewGroup group) {
        if (group == null) throw new NullPointerException(
                "Cannot add null data view group to DataLayerJTreeTableModel.addDataLayerViewGroupListeners().");

        // A non-displayable subgroup skips its whole subtree, including any displayable groups
        // nested inside it.
        if (!group.isDisplayable()) return;

        // Recusively add listeners.
        Iterator groupIter = group.getDataLayerViewGroups().iterator();
        while (groupIter.hasNext()) {
            DataLayerViewGroup subgroup =
                    (DataLayerViewGroup) groupIter.next();
            addDataLayerViewGroupListeners(subgroup);
        }

        Iterator viewIter = group.getDataLayerViews().iterator();
        while (viewIter.hasNext()) {
            DataLayerView view = (DataLayerView) viewIter.next();
            view.addDataLayerViewListener(this);
            view.getDataLayer().addDataLayerListener(this);
            view.getDataLayer().addVisitableListener(this);
            _dlViews.remove(view);
        }
    }

    /**
     * Removes all groups and views and forgets the <code>DLContainerView</code>.
     */
    public void clear() {
        // Listeners registered on views, layers and the container stay registered after clearing.
        _dlViewGroups.clear();
        _dlViews.clear();
        _dlcView = null;
        fireTreeStructureChanged(this, new Object[]{getRoot()}, null, null);
        fireTreeNodesChanged(this, new Object[]{getRoot()}, null, null);
    }

    /**
     * Returns a list of all the <code>DataLayerView</code> objects within this
     * model, whether they are in a group or not.  This will return the views
     * inside groups before the views that are not in a group.
     *
     * @return The list of views.
     */
    public List getAllDataLayerViews() {
        // Only direct views of top-level groups are collected, not views of subgroups, and
        // non-selectable views are included.
        List views = new ArrayList();

        Iterator groupIter = _dlViewGroups.iterator();
        while (groupIter.hasNext()) {
            DataLayerViewGroup group = (DataLayerViewGroup) groupIter.next();
            Iterator viewIter = group.getDataLayerViews().iterator();
            while (viewIter.hasNext()) {
                DataLayerView view = (DataLayerView) viewIter.next();
                views.add(view);
            }
        }

        Iterator viewIter = _dlViews.iterator();
        while (viewIter.hasNext()) {
            DataLayerView view = (DataLayerView) viewIter.next();
            views.add(view);
        }

        return views;
    }

    /**
     * Determines whether this model will include an available data sets column
     *
     * @param include true to include the column, false to not
     */
    public void setIncludeDataSets(boolean include) {
        _includeDataSets = include;
        rebuildColumnAttributes();
    }

    /**
     * Adds a view group name to be ignored
     *
     * @param group_name group name
     */
    public void addIgnoreGroup(String group_name) {
        _ignoreGroups.add(group_name);
    }

    /**
     * Rebuilds the column names and types depending on whether the data sets
     * column is included.
     */
    protected void rebuildColumnAttributes() {
        // The arrays are replaced, not resized, and column 0 is always the tree column. For
        // example, include=false gives the single column "Data Layers".
        int numColumns = 0;
        if (_includeDataSets)
            numColumns = 2;
        else
            numColumns = 1;

        _columnNames = new String[numColumns];
        _columnTypes = new Class[numColumns];

        _columnNames[0] = DATA_LAYER_NAME;
        _columnTypes[0] = TREE_TABLE_MODEL_CLASS;
        if (_includeDataSets) {
            _columnNames[1] = DATA_SETS_NAME;
            _columnTypes[1] = DATA_LAYER_CLASS;
        }

        fireTreeStructureChanged(this, new Object[]{getRoot()}, null,
                null);
        fireTreeNodesChanged(this, new Object[]{getRoot()}, null, null);
    }

    /* (non-Javadoc)
     * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
     */
    public Object getChild(Object node, int i) {
        // The whole child array is rebuilt on each call. A leaf node gives a NullPointerException
        // because getChildren returns null, and a bad index throws ArrayIndexOutOfBoundsException.
        return getChildren(node)[i];
    }

    /* (non-Javadoc)
     * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
     */
    public int getChildCount(Object node) {
        // Any String node is treated as the root.
        if (node instanceof String) {
            return _dlViewGroups.size() + _dlViews.size();
        } else if (node instanceof DataLayerViewGroup) {
            // Counts selectable direct views plus every subgroup. For example, 3 views with 1
            // non-selectable and 2 subgroups give 4.
            DataLayerViewGroup group = (DataLayerViewGroup) node;
            // only return layers that are supposed to be visible in layer list
            List views = group.getDataLayerViews();
            Iterator viewIter = views.iterator();
            int count = 0;
            while (viewIter.hasNext()) {
                DataLayerView view = (DataLayerView) viewIter.next();
                if (view.getDataLayer().isSelectable())
                    count++;
            }
            count += group.getDataLayerViewGroups().size();
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Retrieves an array of children for the given node.  For nodes that are
     * neither the root nor a group, null is returned.
     *
     * @param node The node to get the children of.
     * @return An array of children of the given node.
     */
    protected Object[] getChildren(Object node) {
        // Groups come before ungrouped views, and getChild indexes rely on this order. Only
        // selectable ungrouped views are listed.
        if (node instanceof String) {
            List allObjsList = new ArrayList();
            Iterator groupIter = _dlViewGroups.iterator();
            while (groupIter.hasNext()) {
                DataLayerViewGroup dlGroup =
                        (DataLayerViewGroup) groupIter.next();
                allObjsList.add(dlGroup);
            }
            Iterator dlvIterator = _dlViews.iterator();
            while (dlvIterator.hasNext()) {
                DataLayerView dlv = (DataLayerView) dlvIterator.next();
                if (dlv.getDataLayer().isSelectable())
                    allObjsList.add(dlv);
            }
            return allObjsList.toArray();
        } else if (node instanceof DataLayerViewGroup) {
            List childList = new ArrayList();
            DataLayerViewGroup group = (DataLayerViewGroup) node;

            // only return layers that are supposed to be visible in layer list
            Iterator viewIter = group.getDataLayerViews().iterator();
            while (viewIter.hasNext()) {
                DataLayerView view = (DataLayerView) viewIter.next();
                if (view.getDataLayer().isSelectable())
                    childList.add(view);
            }
            childList.addAll(group.getDataLayerViewGroups());
            return childList.toArray();
        } else {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(int column) {
        return _columnTypes[column];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return _columnNames.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {
        return _columnNames[column];
    }

    /**
     * Returns the <code>DataLayerViewGroup</code> with the given name.
     *
     * @param groupName The name of the group.
     * @return A reference to the group, or null if it cannot be found.
     */
    public DataLayerViewGroup getDataLayerViewGroup(String groupName) {
        Iterator iter = _dlViewGroups.iterator();
        while (iter.hasNext()) {
            DataLayerViewGroup thisGroup =
                    (DataLayerViewGroup) iter.next();
            if (thisGroup.getName().equals(groupName))
                return thisGroup;
        }
        return null;
    }

    /**
     * Returns the <code>DLContainerView</code> under which this <code>DataLayerJTreeTableModel</code>
     * is being used.
     *
     * @return DLContainerView
     */
    public DLContainerView getDLCView() {
        return _dlcView;
    }

    /**
     * Returns which <code>DataLayerViewGroup</code> the <code>DataLayerView</code> resides in.
     * If the <code>DataLayerView</code> does not belong to _any_ group, null is returned.
     *
     * @param view The view to look for.
     * @return The group containing the view, or null.
     */
    public DataLayerViewGroup getDataLayerViewGroup(DataLayerView view) {
        // Only top-level groups are searched, but contains(view, true) looks through their nested
        // groups too.
        if (view == null) return null;

        Iterator iter = _dlViewGroups.iterator();
        while (iter.hasNext()) {
            DataLayerViewGroup thisGroup =
                    (DataLayerViewGroup) iter.next();

            // true==include children in the search?
            if (thisGroup.contains(view, true)) {
                return thisGroup;
            }
        }
        return null;
    }

    /**
     * Returns an unmodifiable list of this model's <code>DataLayerViewGroup</code>s.
     *
     * @return The unmodifiable list of groups.
     */
    public List getDataLayerViewGroups() {
        // This is a read-only view of the live list, so later additions and removals show through.
        return Collections.unmodifiableList(_dlViewGroups);
    }

    public String getId() {
        return _id;
    }

    public String getJAMId() {
        return _jamId;
    }

    /* (non-Javadoc)
     * @see TreeTableModel#getValueAt(java.lang.Object, int)
     */
    public Object getValueAt(Object node, int column) {
        // Column 0 yields the model itself for the tree column. Every other column yields the
        // node.
        if (column == 0)
            return this;
        else
            return node;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName()
     */
    public final String getXMLElementName() {
        return DATALAYERJTREETABLEMODEL_ELEMENT;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#initFromXML(org.jdom.Element, java.util.Map)
     */
    public void initFromXML(Element element, Map bucket) throws Exception {
        // An InvalidXMLException during id setup is ignored so that child objects still get
        // initialized. Other exceptions propagate.
        try {
            JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
        } catch (InvalidXMLException e) {
            // Doesn't matter
        }
        JadeXMLUtils.initChildObjects(element, bucket);
    }

    /* (non-Javadoc)
     * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
     */
    public boolean isLeaf(Object node) {
        if (node instanceof String)
            return false;
        else if (node instanceof DataLayerViewGroup) {
            // Counts every direct view, selectable or not, so this can disagree with getChildCount
            // for groups holding only non-selectable views.
            DataLayerViewGroup group = (DataLayerViewGroup) node;
            int childCnt = group.getDataLayerViews().size();
            childCnt += group.getDataLayerViewGroups().size();
            return (childCnt == 0);
        } else
            return true;

    }

    /*
     * Clears this model and fills it from the groups and ungrouped views of
     * the given DLContainerView.
     */
    private void initFromDLCView(DLContainerView dlcView) {
        // clear() nulls _dlcView, so the container has to be set after it.
        clear();
        _dlcView = dlcView;

        List groups = _dlcView.getDataLayerViewGroups();
        Iterator groupIter = groups.iterator();
        while (groupIter.hasNext()) {
            DataLayerViewGroup group =
                    (DataLayerViewGroup) groupIter.next();

            // check if it's in the list of group names to ignore
            if (_ignoreGroups.contains(group.getName()))
                continue;

            addDataLayerViewGroup(group);
        }

        List views = _dlcView.getDataLayerViews();
        Iterator viewIter = views.iterator();

        while (viewIter.hasNext()) {
            DataLayerView view =
                    (DataLayerView) viewIter.next();

            // Views the container already holds in a group are skipped, because they arrive
            // through their group.
            if (_dlcView.isDLViewInGroup(view))
                continue;

            addDataLayerView(view);
        }
    }

    /**
     * Reorganizes this models group and views from the DLContainerView
     *
     * @param dlcView The container view to take groups and views from.
     */
    private void reorgFromDLCView(DLContainerView dlcView) {
        // The first container seen triggers a full rebuild. After that, only groups and views
        // present in the new container but not in the current one are added. Items missing from
        // the new container are not dropped here.
        if (null == _dlcView) {
            initFromDLCView(dlcView);
            return;
        }

        List groups = _dlcView.getDataLayerViewGroups();
        List newGroups = new ArrayList(dlcView.getDataLayerViewGroups());
        newGroups.removeAll(groups);
        Iterator newGroupIter = newGroups.iterator();
        while (newGroupIter.hasNext()) {
            DataLayerViewGroup newGroup =
                    (DataLayerViewGroup) newGroupIter.next();
            addDataLayerViewGroup(newGroup);
        }

        List views = _dlcView.getDataLayerViews();
        List newViews = new ArrayList(dlcView.getDataLayerViews());
        newViews.removeAll(views);
        Iterator newViewIter = newViews.iterator();
        while (newViewIter.hasNext()) {
            DataLayerView newView =
                    (DataLayerView) newViewIter.next();

            if (null == getDataLayerViewGroup(newView))
                addDataLayerView(newView);
        }

        // Assigned last because the differences above are taken against the previous container.
        _dlcView = dlcView;
    }

    /**
     * Removes all of this model's <code>DataLayerViews</code>
     */
    public void removeAllDataLayerViews() {
        // Only ungrouped views lose their listeners. Views inside groups keep theirs.
        Iterator viewIter = _dlViews.iterator();
        while (viewIter.hasNext()) {
            DataLayerView view = (DataLayerView) viewIter.next();
            view.removeDataLayerViewListener(this);
            view.getDataLayer().removeDataLayerListener(this);
            view.getDataLayer().removeVisitableListener(this);
        }
        _dlViews.clear();
        fireTreeStructureChanged(this, new Object[]{getRoot()}, null, null);
        fireTreeNodesChanged(this, new Object[]{getRoot()}, null, null);
    }

    /**
     * Removes all of this model's <code>DataLayerViewGroups</code>
     */
    public void removeAllDataLayerViewGroups() {
        _dlViewGroups.clear();
        fireTreeStructureChanged(this, new Object[]{getRoot()}, null, null);
        fireTreeNodesChanged(this, new Object[]{getRoot()}, null, null);
    }

    /**
     * Removes the <code>DataLayerView</code> object from this model.
     *
     * @param view The <code>DataLayerView</code> to remove.
     * @return Whether or not the element was removed from this model.
     */
    public boolean removeDataLayerView(DataLayerView view) {
        // Listeners are removed even when the view is not in _dlViews, for example a grouped view,
        // in which case this returns false. Events fire either way.
        if (view == null) return false;
        view.removeDataLayerViewListener(this);
        view.getDataLayer().removeDataLayerListener(this);
        view.getDataLayer().removeVisitableListener(this);
        boolean removed = _dlViews.remove(view);
        fireTreeStructureChanged(this, new Object[]{getRoot()}, null, null);
        fireTreeNodesChanged(this, new Object[]{getRoot()}, null, null);
        return removed;
    }

    /**
     * Removes the <code>DataLayerViewGroup</code> object from this model that has
     * the specified group name.
     *
     * @param groupName The name of the group to remove.
     * @return Whether or not a group was removed from this model.
     */
    public boolean removeDataLayerViewGroup(String groupName) {
        boolean removed = false;
        // Only the first group with a matching name is removed. Events fire even when nothing
        // matched.
        Iterator groupIter = _dlViewGroups.iterator();
        while (groupIter.hasNext()) {
            DataLayerViewGroup group =
                    (DataLayerViewGroup) groupIter.next();
            if (group.getName().equals(groupName)) {
                groupIter.remove();
                removed = true;
                break;
            }
        }
        fireTreeStructureChanged(this, new Object[]{getRoot()}, null, null);
        fireTreeNodesChanged(this, new Object[]{getRoot()}, null, null);

        return removed;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable
     * #resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
     */
    public void resolveXMLObjectRefs(Element element, Map bucket)
            throws Exception {
        JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
        DLContainerView dlcView =
                (DLContainerView) ReferencedObjectUtils
                        .resolveReferencedObject(element,
                                DLC_VIEW_ID_ATTRIBUTE,
                                bucket);
        // The container view is set only when the reference resolves, and a missing attribute
        // leaves the responsive flag as it was.
        if (null != dlcView)
            setDLCView(dlcView);

        Attribute dcrAttrib = element.getAttribute(DATA_CHANGE_RESPONSIVE);
        if (null != dcrAttrib)
            _dataChangeResponsive = dcrAttrib.getBooleanValue();
    }


    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#toXML
     */
    public Element toXML(Map bucket) {
        Element element = JadeXMLUtils.toXML(this,
                getXMLElementName(),
                getClass().getName(),
                getId(),
                getJAMId());
        // A null from JadeXMLUtils.toXML is passed straight back to the caller.
        if (null == element) return null;

        element.setAttribute(DATA_CHANGE_RESPONSIVE,
                String.valueOf(_dataChangeResponsive));

        if (null != getDLCView()) {
            element = JadeXMLUtils
                    .setAttributeOrContent(element,
                            getDLCView(),
                            DLC_VIEW_ID_ATTRIBUTE,
                            getJAMId());
        }

        return element;
    }

    /**
     * Sets the <code>DLContainerView</code> for this model.
     *
     * @param dlcView The container view; must not be null.
     */
    public void setDLCView(DLContainerView dlcView) {
        if (dlcView == null) throw new NullPointerException(
                "Cannot set null DLContainerView on DataLayerJTreeTableModel.setDLCView().");
        if (_dlcView != null) _dlcView.removeDLCViewListener(this);
        dlcView.addDLCViewListener(this);
        // The listener moves to the new container before reorgFromDLCView runs, which still sees
        // the old _dlcView so it can compare the two.
        reorgFromDLCView(dlcView);
    }

    /**
     * Determines whether this model will respond to a layers data change
     *
     * @param dcr true to respond, else false
     */
    public void setDataChangeResponsive(boolean dcr) {
        _dataChangeResponsive = dcr;
    }

    public void setId(String id) {
        // A null id is stored as an empty string.
        if (id == null)
            _id = "";
        else
            _id = id;
    }

    public void setJAMId(String id) {
        _jamId = id;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#availDataDescsChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void availDataDescsChanged(DataLayerEvent e) {
        List views = new ArrayList();
        // The event path is the single view, not a path from the root.
        getViewsOfLayer(e.getDataLayer(), this, views);
        if (!views.isEmpty()) {
            Iterator i = views.iterator();
            while (i.hasNext())
                fireTreeNodesChanged(this, new Object[]{(DataLayerView) i.next()}, null, null);
        }
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#currentDataDescChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void currentDataDescChanged(DataLayerEvent e) {
        List views = new ArrayList();
        getViewsOfLayer(e.getDataLayer(), this, views);
        if (!views.isEmpty()) {
            Iterator i = views.iterator();
            while (i.hasNext())
                fireTreeNodesChanged(this, new Object[]{(DataLayerView) i.next()}, null, null);
        }
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayerListener#dataChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void dataChanged(DataLayerEvent e) {
        // Ignored unless data-change responsiveness is on, and it is off by default.
        if (!_dataChangeResponsive) return;

        List views = new ArrayList();
        getViewsOfLayer(e.getDataLayer(), this, views);
        if (!views.isEmpty()) {
            Iterator i = views.iterator();
            while (i.hasNext())
                fireTreeNodesChanged(this, new Object[]{(DataLayerView) i.next()}, null, null);
        }
    }

    public void dataLayerVisibilityChanged(DataLayerEvent e) {
    }

    public void statusChanged(DataLayerEvent e) {
    }

    // Collects, recursively through groups, all views that show the given layer.
    private void getViewsOfLayer(DataLayer layer, Object root, List list) {
        // Walks the model's ungrouped views and then every group recursively, matching layers by
        // identity. A view reachable in several places is collected several times. Any root that
        // is neither this model type nor a group throws ClassCastException.
        List views = null;
        List groups = null;
        if (root instanceof DataLayerViewGroup) {
            DataLayerViewGroup group = (DataLayerViewGroup) root;
            views = group.getDataLayerViews();
            groups = group.getDataLayerViewGroups();
        } else if (root instanceof DataLayerJTreeTableModel) {
            DataLayerJTreeTableModel model = (DataLayerJTreeTableModel) root;
            views = model._dlViews;
            groups = model.getDataLayerViewGroups();
        } else
            throw new ClassCastException("Argument, " + root +
                    ", is not of type DataLayerJTreeTableModel or DataLayerViewGroup");

        Iterator iter = views.iterator();
        while (iter.hasNext()) {
            DataLayerView view = (DataLayerView) iter.next();
            if (view.getDataLayer() == layer)
                list.add(view);
        }

        Iterator iter1 = groups.iterator();
        while (iter1.hasNext())
            getViewsOfLayer(layer, (DataLayerViewGroup) iter1.next(), list);

    }

    public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
        DataLayerView view = e.getDataLayerView();
        if (null == view)
            return;
        Object[] path = new Object[]{view};
        fireTreeNodesChanged(this, path, null, null);
    }

    public void dataLayerViewImageChanged(DataLayerViewEvent e) {
        DataLayerView view = e.getDataLayerView();
        if (null != view) {
            fireTreeNodesChanged(this, new Object[]{view}, null, null);
        }
    }

    public void displayNameChanged(DataLayerViewEvent e) {
        DataLayerView view = e.getDataLayerView();
        if (null != view)
            fireTreeNodesChanged(this, new Object[]{view}, null, null);
    }

    public void menuNameChanged(DataLayerViewEvent e) {
    }

    public void optionChanged(DataLayerViewEvent e) {
    }

    public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
    }

    public void currentColorScaleChanged(DataLayerViewEvent e) {
    }

    public void dataLayerViewAdded(DLContainerViewEvent e) {
        if (e.getDataLayerView() == null) return;
        // Views added by the container pass through the selectability filter in addDataLayerView.
        addDataLayerView(e.getDataLayerView());
    }

    public void dataLayerViewRemoved(DLContainerViewEvent e) {
        if (e.getDataLayerView() == null) return;
        removeDataLayerView(e.getDataLayerView());
    }

    public void dataLayerViewsReorganized(DLContainerViewEvent e) {
        if (e.getDLContainerView() == null) return;
        // Events from any container other than the current one are ignored.
        if (_dlcView != e.getDLContainerView()) return;

        List newGroups = new ArrayList(_dlcView.getDataLayerViewGroups());
        newGroups.removeAll(_dlViewGroups);
        Iterator newGroupIter = newGroups.iterator();
        while (newGroupIter.hasNext()) {
            DataLayerViewGroup newGroup =
                    (DataLayerViewGroup) newGroupIter.next();
            if (!_ignoreGroups.contains(newGroup.getName()))
                addDataLayerViewGroup(newGroup);
        }

        List newViews = new ArrayList(_dlcView.getDataLayerViews());
        newViews.removeAll(_dlViews);
        Iterator newViewIter = newViews.iterator();
        while (newViewIter.hasNext()) {
            DataLayerView newView =
                    (DataLayerView) newViewIter.next();
            if (!_dlcView.isDLViewInGroup(newView))
                addDataLayerView(newView);
        }
    }

    public void groupChanged(DLContainerViewEvent e) {
        if (e.getDataLayerViewGroup() != null) {
            DataLayerViewGroup alteredGroup = e.getDataLayerViewGroup();
            DataLayerView view = e.getDataLayerView();

            // Changes to non-displayable groups are ignored.
            if (!alteredGroup.isDisplayable()) return;

            Object child[] = null;
            Object path[] = null;
            if (null != view) {
                if (alteredGroup.contains(view)) {
                    // A view the group now holds is taken out of the ungrouped list when it was
                    // there, and the event is reported at the root. Otherwise it is reported under
                    // the group. The child index is always 0.
                    if (_dlViews.remove(view))
                        path = new Object[]{ROOT_STRING};
                    else
                        path = new Object[]{ROOT_STRING, alteredGroup};
                } else
                    path = new Object[]{ROOT_STRING, alteredGroup};

                child = new Object[]{view};
            } else {
                // A change with no view is reported as the group node under the root.
                path = new Object[]{ROOT_STRING};
                child = new Object[]{alteredGroup};
            }

            fireTreeStructureChanged(this, path, new int[]{0}, child);
            fireTreeNodesChanged(this, path, new int[]{0}, child);
        }
    }

    public void groupAdded(DLContainerViewEvent e) {
        // Added groups on the ignore list are skipped.
        if (null != e.getDataLayerViewGroup()
                && !_ignoreGroups.contains(e.getDataLayerViewGroup().getName()))
            addDataLayerViewGroup(e.getDataLayerViewGroup());
    }

    public void groupsReorganized(DLContainerViewEvent e) {
        // A full rebuild happens only for the current container.
        if (_dlcView == e.getDLContainerView())
            initFromDLCView(_dlcView);
    }

    public void groupRemoved(DLContainerViewEvent e) {
        if (null != e.getDataLayerViewGroup())
            removeDataLayerViewGroup(e.getDataLayerViewGroup().getName());
    }

    public void visitableAdded(VisitableEvent e) {
    }

    public void visitableRemoved(VisitableEvent e) {
    }

    public void visitableChanged(VisitableEvent e) {
        Object node = e.getVisitable();
        List views = new ArrayList();
        // Only DataLayer visitables cause updates. Any other visitable leaves views empty and
        // fires nothing.
        if (node instanceof DataLayer) {
            getViewsOfLayer((DataLayer) node, this, views);
        }
        if (!views.isEmpty()) {
            Iterator i = views.iterator();
            while (i.hasNext())
                fireTreeNodesChanged(this, new Object[]{(DataLayerView) i.next()}, null, null);
        }
    }

}
