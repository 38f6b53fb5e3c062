package edu.lorvalix.rap.jade.view.tool.shuffle;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * List of the DataLayerViews of a DLContainerView in which a layer can be dragged with the
 * left mouse button to another place. Dropping it on a row puts the dragged layer where the
 * layer of that row is, through a MoveViewCommand; the list itself is rebuilt by its owner
 * when the DLContainerView reports the new order.
 */
public class DNDList extends JList implements DNDComponentInterface
{
	private DLContainerView _dlcView;

	/**
	 * The view picked up by the mouse press, or null when no drag is under way.
	 */
	private DataLayerView _draggedView = null;

	/**
	 * The row the dragged view was dropped on.
	 */
	private int _dropIndex = -1;

	public DNDList( DLContainerView dlcView )
	{
		_dlcView = dlcView;
		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		DragListener dragListener = new DragListener();
		addMouseListener( dragListener );
		addMouseMotionListener( dragListener );
	}

	/**
	 * Drops the given view on the row under the mouse: the view is moved to the place the
	 * layer of that row holds in the DLContainerView.
	 *
	 * @param obj the dragged DataLayerView
	 */
	public void addElement( Object obj )
	{
		if ( !( obj instanceof DataLayerView ) || _dropIndex < 0 || _dropIndex >= getModel().getSize() )
			return;
		DataLayerView target = (DataLayerView) getModel().getElementAt( _dropIndex );
		if ( target == obj )
			return;
		// The list may leave out views (e.g. invisible ones), so the place is taken from the
		// container's own list.
		int index = _dlcView.getDataLayerViews().indexOf( target );
		if ( index < 0 )
			return;
		try
		{
			MoveViewCommand moveCmd = new MoveViewCommand( _dlcView, (DataLayerView) obj, index );
			JAMLocator.getJAMLocator().getJAM( _dlcView.getDLContainer().getJAMId() ).executeCommand( moveCmd );
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
	}

	/**
	 * Ends the drag. The dragged view stays in the list until the list is rebuilt.
	 */
	public void removeElement()
	{
		_draggedView = null;
		_dropIndex = -1;
		setCursor( Cursor.getDefaultCursor() );
	}

	/**
	 * Picks up the row under a left press, follows the drag and drops on release.
	 */
	private class DragListener extends MouseAdapter
	{
		public void mousePressed( MouseEvent e )
		{
			if ( e.getButton() != MouseEvent.BUTTON1 )
				return;
			int index = locationToIndex( e.getPoint() );
			if ( index < 0 || !getCellBounds( index, index ).contains( e.getPoint() ) )
				return;
			_draggedView = (DataLayerView) getModel().getElementAt( index );
			_dropIndex = index;
		}

		public void mouseDragged( MouseEvent e )
		{
			if ( _draggedView == null )
				return;
			setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
			// Keep the dragged layer selected while it moves over other rows.
			setSelectedValue( _draggedView, false );
		}

		public void mouseReleased( MouseEvent e )
		{
			if ( _draggedView == null )
				return;
			_dropIndex = locationToIndex( e.getPoint() );
			addElement( _draggedView );
			removeElement();
		}
	}
}
