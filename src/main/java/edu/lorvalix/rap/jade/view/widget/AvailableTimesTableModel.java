/*
 * Keeps a Swing table whose rows are the currently visible data layer views: column 0 shows a
 * view's display name and column 1 holds the view object itself. setExclusiveGridGroup and
 * setFeaturesGroup register this model as a listener on each view in their group and on that
 * view's data layer, and list the views that are already visible. After that, visibility events
 * add or drop rows, with exclusive grid views inserted at the top, and data layer events redraw
 * column 1 of the matching rows. Group membership events only attach or detach listeners, and
 * groupDLViewAdded reads both groups, so both setters must run before any such event arrives.
 */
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
import edu.lorvalix.rap.jade.view.GroupEvent;
import edu.lorvalix.rap.jade.view.GroupListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

import org.jdom.Element;

public class AvailableTimesTableModel 
	extends AbstractTableModel 
	implements	JadeXMLizable, 
							DLContainerViewListener, 
							DataLayerListener, 
							DataLayerViewListener, 
							VisitableListener,
							GroupListener
	{
	
	//................................
	//... static data members
	public final static Logger _log = Logger.getLogger( AvailableTimesTableModel.class.getName() );
	/**
	 * Element name returned by getXMLElementName and passed to JadeXMLUtils.toXML.
	 */
	public final static String DATALAYERJTREETABLEMODEL_ELEMENT = "AvailableTimesTableModel";
	/**
	 * Attribute that resolveXMLObjectRefs reads to find the container view this model then listens
	 * to.
	 */
	public final static String DLC_VIEW_ID_ATTRIBUTE = "dlcViewId";
	public final static String DATA_CHANGE_RESPONSIVE = "isDataChangeResponsive";
	public final static String ROOT_STRING = "Root";
	
	protected static final String DATA_LAYER_NAME = "Data Layers";

	protected static final String DATA_SETS_NAME = "Available Data Sets";

	/**
	 * Returned by getColumnClass for column 0, so a renderer registered for this type draws the
	 * name column.
	 */
	protected static final Class TREE_TABLE_MODEL_CLASS = TreeTableModel.class;
		
	protected static final Class DATA_LAYER_CLASS = DataLayer.class;
		
	//................................
	//... instance data members
	private String _id = "";
	private String _jamId = null;
	/**
	 * Parallel to _columnTypes, indexed by column; getColumnCount takes the count from this array.
	 */
	protected String _columnNames[] = { DATA_LAYER_NAME, DATA_SETS_NAME };
	protected Class _columnTypes[] = new Class[]	{ 
		TREE_TABLE_MODEL_CLASS, 
		DATA_LAYER_CLASS 
	};
	
	//................................
	//... instance data members for group and view state
	private DataLayerViewGroup _exclusiveGridGroup = null;
	/**
	 * Views this model has subscribed to through the exclusive grid group, checked so a view is
	 * never subscribed twice and only known views are unsubscribed.
	 */
	private List<DataLayerView> _listeningExclusiveGrids = new ArrayList<DataLayerView>();
	private DataLayerViewGroup _featuresGroup = null;
	private List<DataLayerView> _listeningFeatureViews = new ArrayList<DataLayerView>();
	private List _dlViewGroups = new ArrayList();
	/**
	 * Backing list for the rows: row index equals list index.
	 */
	private List<DataLayerView> _listedViews = new ArrayList<DataLayerView>();
	/**
	 * Only stored and returned here.
	 */
	private boolean _createOnLoad = true;
	
	public void setExclusiveGridGroup ( DataLayerViewGroup geg )
	{
		// The field is assigned before the null check, so a null argument leaves it null and then
		// throws.
		_exclusiveGridGroup = geg;

		if ( _exclusiveGridGroup == null )
		{
			throw new NullPointerException ( "Cannot add null exclusive grid group to " +
					"AvailableTimesTableModel.setExclusiveGridGroup()." );
		}
		// Each view already in the group gets view and layer listeners and is tracked; only
		// visible ones get a row now, and hidden ones are added later by
		// dataLayerViewVisibilityChanged.
		_exclusiveGridGroup.addGroupListener( this );
		Iterator viewIter = _exclusiveGridGroup.getDataLayerViews().iterator();
		while ( viewIter.hasNext() )
		{
			DataLayerView view = ( DataLayerView ) viewIter.next();
			view.addDataLayerViewListener( this );
			view.getDataLayer().addDataLayerListener( this );
			view.getDataLayer().addVisitableListener( this );
			_listeningExclusiveGrids.add( view );
			if ( view.isVisible() )
			{
				addListedView( view );
			}
		}
	}

	public void setFeaturesGroup ( DataLayerViewGroup fg )
	{
		_featuresGroup = fg;

		if ( _featuresGroup == null )
		{
			throw new NullPointerException ( "Cannot add null features group to " +
					"AvailableTimesTableModel.setFeaturesGroup()." );
		}
		// Same subscription as the exclusive grid setter; visible views are appended in group
		// order.
		_featuresGroup.addGroupListener( this );
		Iterator viewIter = _featuresGroup.getDataLayerViews().iterator();
		while ( viewIter.hasNext() )
		{
			DataLayerView view = ( DataLayerView ) viewIter.next();
			view.addDataLayerViewListener( this );
			view.getDataLayer().addDataLayerListener( this );
			view.getDataLayer().addVisitableListener( this );
			_listeningFeatureViews.add( view );
			if ( view.isVisible() )
			{
				addListedView( view );
			}
		}
	}

	//................................
	//... method implementations from AbstractTableModel
	
	public int getColumnCount() { return _columnNames.length; }

	public int getRowCount() { return _listedViews.size(); }	
	
	public String getColumnName( int column ) {
		return _columnNames[ column ];
	}
			
	public Object getValueAt(int row, int col) { 
		// get throws for a row outside 0 to size-1; the null check only covers a null entry.
		DataLayerView view = _listedViews.get(row);		
		if ( view == null ) return null;
		// Example: with rows [A, B], getValueAt(1, 0) gives B's display name and getValueAt(1, 1)
		// gives B itself for the cell renderer.
		if ( col == 0 ) return view.getDisplayName();
		else if ( col == 1 ) return view;
		else
		{
			_log.warning( "Requested invalid column index: " + col + " in AvailableTimesTableModel::getValueAt()");
		  return null;
		}
	}		
	
	public Class getColumnClass(int column) {
			return _columnTypes[column];
	}	
	
	public boolean canCreateOnLoad() { return _createOnLoad; }
	
	public void setCreateOnLoad( boolean createOnLoad ) { _createOnLoad = createOnLoad; }

	
	//............................................................
	//... public methods
	public void addListedView ( DataLayerView view )
	{
		if ( view == null )
		{
			throw new NullPointerException( "Cannot add null DataLayerView to " +
					"AvailableTimesTableModel.addListedView()." );
		}
		// No duplicate check; indexOf returns the first match, so adding A to [A, B] gives [A, B,
		// A] but reports row 0.
		_listedViews.add ( view );
		fireTableRowsInserted(_listedViews.indexOf( view ), 
				_listedViews.indexOf( view ) );

	}

	public boolean removeListedView ( DataLayerView view )
	{
		if ( view == null  )
		{
			return false;
		}
		// The index is taken before removal so the deletion event names the row the view held.
		int idx = _listedViews.indexOf( view );
		if ( idx < 0 )
		{
			return false;
		}
		else
		{
			boolean removed = _listedViews.remove( view );
			fireTableRowsDeleted( idx, idx );
			return removed;
		}
	}

	/**
	 * Also empties the group list, but listener subscriptions stay in place; a full data-changed
	 * event makes the table reread every row.
	 */
	public void clear ()
	{
		_dlViewGroups.clear();
		_listedViews.clear();
		fireTableDataChanged();
	}

		public List<DataLayerView> getAllListedViews()
		{
			// Returns a copy so callers cannot change rows without the matching table events.
			List<DataLayerView> views = new ArrayList<DataLayerView> ( _listedViews );
			
			return views;
			
		}

	public String getId ()
	{
		return _id;
	}
	public String getJAMId()
	{
		return _jamId;
	}

	/**
	 * Two-argument overload, not part of AbstractTableModel: column 0 yields this model, and any
	 * other column yields the node passed in.
	 */
	public Object getValueAt ( Object node, int column )
	{  	
		if ( column == 0 )
		{
			return this;
		}
		else
		{
			return node;
		}
	}

	public final String getXMLElementName ()
	{
		return DATALAYERJTREETABLEMODEL_ELEMENT;
	}

	//............................................................
	//... Implemented methods from interface JadeXMLizable
	public void initFromXML ( Element element, Map bucket )
	throws Exception
	{
		try {
    	// A failed id initialisation is ignored so child objects are still read; the id then keeps
    	// its current value.
    	JadeXMLUtils.doIdInitializationForMe( this, element, bucket );
    } catch ( InvalidXMLException e ) { };
    
    JadeXMLUtils.initChildObjects( element, bucket );
	}

	public void removeAllListedViews ()
	{
		_listedViews.clear();
		fireTableDataChanged();
	}

	public void resolveXMLObjectRefs ( Element element, Map bucket )
	throws Exception
	{
		JadeXMLUtils.resolveXMLObjectRefs( element, bucket );
    // Once the container view is found, its view added and removed events feed addListedView and
    // removeListedView.
    DLContainerView dlcView = ( DLContainerView ) ReferencedObjectUtils.resolveReferencedObject( element, DLC_VIEW_ID_ATTRIBUTE, bucket );
    if ( null != dlcView ) dlcView.addDLCViewListener( this );
	}

	public Element toXML ( Map bucket )
	{
		Element element;

		// Writes only element name, class name, id and JAM id; no rows or group state are
		// serialised.
		element = JadeXMLUtils.toXML(this, this.getXMLElementName(), 
				this.getClass().getName(),this.getId(), 
				this.getJAMId());
		
		if ( null == element ) return null;
		
		return element;
	}

	public void setId ( String id )
	{
		if ( id == null )
		{
			_id = "";
		}
		else
		{
			_id = id;
		}
	}

	public void setJAMId ( String id )
	{
		_jamId = id;
	}

	//............................................................
	//... implemented methods from DataLayerListener
	public void availDataDescsChanged ( DataLayerEvent e )
	{
		List views = new ArrayList();
		
		// Example: with rows [A on L, B on M, C on L], an event from layer L updates cells (0,1)
		// and (2,1).
		getListedViewsOfLayer( e.getDataLayer(), views );
		
		if ( !views.isEmpty() )
		{
			Iterator i = views.iterator();
			while ( i.hasNext() )
			{
				// indexOf gives the first row holding the view.
				fireTableCellUpdated( _listedViews.indexOf( (DataLayerView)i.next() ), 1 );
			}
		}
	}
	public void currentDataDescChanged ( DataLayerEvent e )
	{
		List views = new ArrayList();
		
		getListedViewsOfLayer( e.getDataLayer(), views );
		
		if ( !views.isEmpty() )
		{
			Iterator i = views.iterator();
			while ( i.hasNext() )
			{
				fireTableCellUpdated( _listedViews.indexOf( (DataLayerView)i.next() ), 1 );
			}
		}
	}
	public void dataChanged ( DataLayerEvent e ) { }
	public void dataLayerVisibilityChanged ( DataLayerEvent e ) { }
	public void statusChanged ( DataLayerEvent e ) { }

	//............................................................
	//... private methods
	private void getListedViewsOfLayer ( DataLayer layer, List list )
	{
		Iterator iter = _listedViews.iterator();
		while ( iter.hasNext() )
		{
			DataLayerView view = ( DataLayerView ) iter.next();
			// Layers are matched by identity, not equals.
			if ( view.getDataLayer() == layer )
			{
				list.add ( view );
			}
		}
	}

	//............................................................
	//... implemented methods from GroupListener
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.view.GroupListener#groupDLViewAdded(edu.lorvalix.rap.jade.view.GroupEvent)
	 */
	public void groupDLViewAdded(GroupEvent e) 
	{
		DataLayerView dlv = e.getDataLayerView();
		// Membership is checked against the lists each group returns for getDataLayerViews(true);
		// a view found in both is treated as an exclusive grid.
		List<DataLayerView> gl = _exclusiveGridGroup.getDataLayerViews( true );
		List<DataLayerView> fl = _featuresGroup.getDataLayerViews( true );
		if ( gl.indexOf( dlv ) >= 0 )
		{
			// A view gets listeners at most once per tracking list; no row is added here even if
			// the view is visible.
			if ( _listeningExclusiveGrids.indexOf( dlv ) < 0 )
			{
				dlv.addDataLayerViewListener( this );
				dlv.getDataLayer().addDataLayerListener( this );
				dlv.getDataLayer().addVisitableListener( this );
				_listeningExclusiveGrids.add( dlv );
			}
		}
		else if ( fl.indexOf( dlv ) >= 0 )
		{
			if ( _listeningFeatureViews.indexOf( dlv ) < 0 )
			{
				dlv.addDataLayerViewListener( this );
				dlv.getDataLayer().addDataLayerListener( this );
				dlv.getDataLayer().addVisitableListener( this );
				_listeningFeatureViews.add( dlv );
			}
		}
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.view.GroupListener#groupDLViewRemoved(edu.lorvalix.rap.jade.view.GroupEvent)
	 */
	public void groupDLViewRemoved(GroupEvent e) 
	{
		DataLayerView dlv = e.getDataLayerView();
		// Unsubscribes using the first tracking list that holds the view; any row for it stays
		// until a visibility or container event removes it.
		if ( _listeningExclusiveGrids.indexOf( dlv ) >= 0 )
		{
			dlv.removeDataLayerViewListener( this );
			dlv.getDataLayer().removeDataLayerListener( this );
			dlv.getDataLayer().removeVisitableListener( this );
			_listeningExclusiveGrids.remove( dlv );
		}
		else if ( _listeningFeatureViews.indexOf( dlv ) >= 0 )
		{
			dlv.removeDataLayerViewListener( this );
			dlv.getDataLayer().removeDataLayerListener( this );
			dlv.getDataLayer().removeVisitableListener( this );
			_listeningFeatureViews.remove( dlv );
		}
	}

	public void groupChanged(GroupEvent e) { }

	
	//............................................................
	//... implemented methods from DataLayerViewListener
	public void dataLayerViewVisibilityChanged ( DataLayerViewEvent e )
	{
		DataLayerView view = e.getDataLayerView();
		
		// Example: rows [F1, F2], grid G turns visible, giving [G, F1, F2] with an insert at row
		// 0; a feature view turning visible is appended as row 2.
		if ( view.isVisible() )
		{
			if ( _listeningExclusiveGrids.indexOf( view ) >= 0 )
			{
				_listedViews.add( 0, view );
			}
			else
			{
				_listedViews.add( view );				
			}
			fireTableRowsInserted(_listedViews.indexOf( view ), 
					_listedViews.indexOf( view ) );
		}
		else
		{
			// A hidden view that was never listed produces no event.
			int idx = _listedViews.indexOf ( view );
			if (idx >= 0)
			{
				_listedViews.remove ( view );
				fireTableRowsDeleted( idx, idx );
			}
		}
	}
	public void dataLayerViewImageChanged ( DataLayerViewEvent e )
	{
		DataLayerView view = e.getDataLayerView();
		// An image change redraws the whole table instead of one row.
		if ( null != view ) fireTableDataChanged();
	}
	public void displayNameChanged ( DataLayerViewEvent e )
	{
		DataLayerView view = e.getDataLayerView();
		if ( null != view )
		{
			int idx = _listedViews.indexOf ( view );
			if ( idx >= 0 )
			{
				// Only column 0 shows the name, so only that cell is redrawn.
				fireTableCellUpdated( idx, 0 );
			}
		}
	}
	public void menuNameChanged ( DataLayerViewEvent e ) { }
	public void optionChanged ( DataLayerViewEvent e ) { }
	public void dataLayerViewAlphaChanged( DataLayerViewEvent e ) { }
	public void currentColorScaleChanged( DataLayerViewEvent e ) { }
	
	//............................................................
	//... implemented methods from DLContainerViewListener
	public void dataLayerViewAdded ( DLContainerViewEvent e)
	{
		// Null views from the container are ignored; otherwise rows follow the container's add and
		// remove events.
		if ( e.getDataLayerView() == null ) return;
		addListedView( e.getDataLayerView() );
	}
	public void dataLayerViewRemoved ( DLContainerViewEvent e )
	{
		if ( e.getDataLayerView() == null  ) return;
		removeListedView( e.getDataLayerView() );
	}
	public void dataLayerViewsReorganized(DLContainerViewEvent e) { }
	public void groupAdded(DLContainerViewEvent e) 
	{
		DataLayerViewGroup group = e.getDataLayerViewGroup();
		if ( null != group )
		{
			// Group add and remove only log and force a full redraw; rows are not changed.
			_log.warning( "groupAdded() !!!" );
			fireTableDataChanged();
		}
	}
	public void groupsReorganized(DLContainerViewEvent e) { }
	public void groupRemoved(DLContainerViewEvent e) 
	{
		DataLayerViewGroup group = e.getDataLayerViewGroup();
		if ( null != group )
		{
			_log.warning( "groupRemoved() !!!" );
			fireTableDataChanged();
		}
	}
	public void groupChanged(DLContainerViewEvent e)
	{
		DataLayerViewGroup group = e.getDataLayerViewGroup();
		if ( group != null )
		{
			// Only logs; the table is not notified.
			_log.warning ( "Group changed!" );
		}	
	}
	
	//............................................................
	//... implemented methods from VisitableListener
	public void visitableAdded(VisitableEvent e) { }
	public void visitableRemoved(VisitableEvent e) { }
	public void visitableChanged(VisitableEvent e)
	{
		Object source = e.getVisitable();
	}
}
