package edu.lorvalix.rap.jade.view.tool.shuffle;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
* Dialog listing the visible Data Layers of a DLContainerView, top layer first,
* with buttons to change their order.
*/
public class ShuffleOpenDNDListDialog extends JDialog
									  implements	DLContainerViewListener,
									  				DataLayerViewListener
{   
	/**
	 * The name of the Shuffle Dialog.
	 */
	public static final String DIALOG_TITLE = "Data Layer Order Manager";

	/**
	 * Object used with this class that will prevent this Dialog from being instantiated more than once.
	 */
	public static ShuffleOpenDNDListDialog _singleton;
	
	/**
	 * The list showing the Data Layers.
	 */
	private DNDList _list = null;
	
	private DLContainerView _dlcView = null;
	
	private DefaultListModel _listModel = new DefaultListModel();
	
	private DataLayerView _selectedView = null;
	
	private JButton _up = null;
	private JButton _down = null;
	private JButton _top = null;
	private JButton _bottom = null;
	
    /**
     * ShuffleOpenDNDListDialog constructor.
     * 
     * @param dlcView the DLContainerView where this command is taking place.
     * @param parentFrame the Top most frame of the application.
     */
    public ShuffleOpenDNDListDialog( DLContainerView dlcView, JFrame parentFrame )
	{
	    // The false makes the dialog modeless, so the application frame stays usable while it is
	    // open.
	    super( parentFrame, DIALOG_TITLE, false );
        setResizable( true );
        init( dlcView );
	}
	
    protected DLContainerView getDLContainerView()
    {
    	return _dlcView;
    }
	
    public void init( DLContainerView dlcView )
	{
		JAM jam = null;
		
		try
		{
			jam = JAMLocator.getJAMLocator().getJAM( null );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		_list = new DNDList( dlcView );
		_dlcView = dlcView;
		// The dialog listens to the container so that adding, removing or reordering views
		// rebuilds the list.
		_dlcView.addDLCViewListener( this );
		_list.setCellRenderer( new VisibleCellRenderer() ); 
		_list.addMouseListener( new ListMouseListener() );
		_list.addKeyListener( new ListKeyListener() );
		getListModel();
		JPanel listPanel = getListPanel( " TOP LAYER ", " BOTTOM LAYER " );
		
		ImageIcon icon = new ImageIcon( jam.getImageDictionary().getImage( "shuffle_up_image" ));
		_up = new JButton( icon );
		_up.setPreferredSize( new Dimension( icon.getIconWidth(), icon.getIconHeight() ) );
		_up.setToolTipText( "Move layer up" );
		
		icon = new ImageIcon( jam.getImageDictionary().getImage( "shuffle_down_image" ));
		_down = new JButton( icon );
		_down.setPreferredSize( new Dimension( icon.getIconWidth(), icon.getIconHeight() ) );
		_down.setToolTipText( "Move layer down" );
		
		icon = new ImageIcon( jam.getImageDictionary().getImage( "shuffle_top_image" ));
		_top = new JButton( icon );
		_top.setPreferredSize( new Dimension( icon.getIconWidth(), icon.getIconHeight() ) );
		_top.setToolTipText( "Move layer to the top" );
		
		icon = new ImageIcon( jam.getImageDictionary().getImage( "shuffle_bottom_image" ));
		_bottom = new JButton( icon );
		_bottom.setPreferredSize( new Dimension( icon.getIconWidth(), icon.getIconHeight() ) );
		_bottom.setToolTipText( "Move layer to the bottom" );
	    
		// Stack the buttons vertically in a panel
	    JPanel buttonsPanel = new JPanel();
	    BoxLayout buttonsLayout = new BoxLayout( buttonsPanel, BoxLayout.Y_AXIS );
	    buttonsPanel.setLayout( buttonsLayout );
	    buttonsPanel.setBackground( Color.LIGHT_GRAY );
	    buttonsPanel.setBorder( BorderFactory.createEmptyBorder() );
	    
	    buttonsPanel.add( _top );
	    buttonsPanel.add( _up );
	    buttonsPanel.add( _down );
	    buttonsPanel.add( _bottom );
	    
	    // Put list and button panel side by side
	    JPanel mainPanel = new JPanel();
	    mainPanel.setLayout( new BorderLayout() );
	    
	    mainPanel.add(listPanel, BorderLayout.CENTER);
	    mainPanel.add(buttonsPanel, BorderLayout.EAST);
	    
	    _up.addActionListener( new UpButtonListener() );
	    _down.addActionListener( new DownButtonListener() );
	    _top.addActionListener( new TopButtonListener() );
	    _bottom.addActionListener( new BottomButtonListener() );
	    
		// Finish the Dialog
		getContentPane().add( mainPanel );
	    
		// Nothing is selected yet, so all four buttons start disabled. They are enabled only by a
		// left click in the list.
		updateButtonsEnabledness( _selectedView );
	}
	
	/**
	 * Returns the shared dialog, creating a new one if none exists or if it
	 * belongs to another DLContainerView.
	 */
	public static ShuffleOpenDNDListDialog getShuffleOpenDNDListDialog( DLContainerView dlcView, JFrame parentFrame )
	{
		// One dialog is shared per DLContainerView. Asking for a different view replaces the
		// shared instance with a new dialog. Asking for the same view returns the existing one
		// with its selection intact.
		if( _singleton == null || _singleton.getDLContainerView() != dlcView )
		{
			_singleton = new ShuffleOpenDNDListDialog( dlcView, parentFrame);
		}
		return getCurrentShuffleDialog();
	}
	
	/**
	 * Returns the shared dialog, or null if none has been created.
	 */
	public static ShuffleOpenDNDListDialog getCurrentShuffleDialog()
	{
		return _singleton;
	}
	
	/**
	 * A single label is reused for every cell, so each call must reset foreground, background,
	 * font and enabled state. Otherwise a cell would keep the look of the previous one.
	 */
	class VisibleCellRenderer extends JLabel implements ListCellRenderer
	{
		public Component getListCellRendererComponent( JList list,
													   Object value, 
													   int index, 
													   boolean isSelected, 
													   boolean cellHasFocus )
		{
			DataLayerView view = (DataLayerView)value;	
			setForeground( view.isVisible() ? Color.black : Color.gray);
			
			String name = view.getDisplayName();
			this.setText(name);
			
				if( isSelected )
				{
					setBackground( list.getSelectionBackground() );
					if( view.isVisible() )
					{
						setForeground( Color.black );
					}
					else
					{
						setForeground( Color.lightGray );
					}
				}
				else
				{
	   				setBackground( list.getBackground() );
				}
			setEnabled(list.isEnabled());
			setFont( list.getFont() );
			// A JLabel is transparent by default. Without this the selection background would not
			// show.
			setOpaque(true);
			return this;
		}
	}
	
	/**
	 * Rebuilds the list model from the visible views of the DLContainerView,
	 * top layer first, and listens to every view.
	 */
	public void getListModel()
	{
		_listModel.clear();
		List viewList = _dlcView.getDataLayerViews();
		
		// The iterator starts at the end and walks backwards, so the container's last view is
		// listed first, under the TOP LAYER label. Example: views [a, b, c] are shown as c, b, a.
		ListIterator listIter = viewList.listIterator( viewList.size() );
		
		while( listIter.hasPrevious() )
		{
		    DataLayerView view = (DataLayerView) listIter.previous();
		    // Hidden views are still listened to even though they are not listed. When one becomes
		    // visible, its visibility event rebuilds the list and it reappears.
		    view.addDataLayerViewListener( this );
		    if(view.isVisible())
		    	_listModel.addElement(view);
		}		
	}
	
	/**
	 * Refreshes the list and reselects the selected view.
	 * 
	 * @param regenerateModel whether to rebuild the list model from the DLContainerView first
	 */
	public void updateList(boolean regenerateModel)
	{
		if(regenerateModel)
			getListModel();
		
		_list.setModel(_listModel);
		// The rebuilt model holds the same view objects, so the previous selection can be found
		// again and scrolled into view. If the selected view is gone or null, the selection is
		// cleared.
		_list.setSelectedValue(_selectedView, true);
		_list.repaint();
	}
	
	private JPanel getListPanel(String topLabelName, String bottomLabelName)
	{
		_list.setModel( _listModel );
		JPanel listPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane( _list );
		JLabel topListName = new JLabel( topLabelName );
		JLabel bottomListName = new JLabel( bottomLabelName );
		listPanel.setLayout( new BorderLayout() );
		listPanel.add( topListName, BorderLayout.NORTH );
		listPanel.add( bottomListName, BorderLayout.SOUTH );
		listPanel.add( scrollPane, BorderLayout.CENTER );
		return listPanel;
	}
	
	private void updateButtonsEnabledness( DataLayerView selectedView )
	{
		if ( selectedView != null )
		{
			_up.setEnabled( true );
			_down.setEnabled( true );
			_top.setEnabled( true );
			_bottom.setEnabled( true );
		}
		else
		{
			_up.setEnabled( false );
			_down.setEnabled( false );
			_top.setEnabled( false );
			_bottom.setEnabled( false );
		}
	}
	
	// CLASS - ACTION LISTENERS for BUTTONS
	
	class UpButtonListener implements ActionListener
	{
		/**
		 * Causes DataLayerView that is currently in the dlcView and which is 
		 * currently selected in the list to move up one layer in the dlcView.
		 */
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// The selection is read at click time. A null selection passes a null view, and
				// the command then does nothing.
				_selectedView = (DataLayerView) _list.getSelectedValue();
				MoveViewCommand moveCmd = new MoveViewCommand( _dlcView, _selectedView, MoveViewCommand.MOVE_UP );
				// The move runs through the JAM of the container's own JAM id rather than directly
				// on the view. The list redraws from the container's reorganize event.
				JAMLocator.getJAMLocator().getJAM( _dlcView.getDLContainer().getJAMId() ).executeCommand( moveCmd );
				// Focus goes back to the list so the selection stays active for the next button
				// press.
				_list.requestFocus();
			}
			catch( Throwable t )
			{
				// Any failure is printed and not rethrown.
				t.printStackTrace();
			}
		}
	}
	
	class DownButtonListener implements ActionListener
	{
		/**
		 * Causes DataLayerView that is currently in the dlcView and which is 
		 * currently selected in the list to move down one layer in the dlcView.
		 */
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				_selectedView = (DataLayerView) _list.getSelectedValue();
				MoveViewCommand moveCmd = new MoveViewCommand( _dlcView, _selectedView, MoveViewCommand.MOVE_DOWN );
				JAMLocator.getJAMLocator().getJAM( _dlcView.getDLContainer().getJAMId() ).executeCommand( moveCmd );
				_list.requestFocus();
			}
			catch( Throwable t )
			{
				t.printStackTrace();
			}
		}
	}
	
	class TopButtonListener implements ActionListener
	{
		/**
		 * Causes DataLayerView that is currently in the dlcView and which is 
		 * currently selected in the list to move to the top of the dlcView.
		 */
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				_selectedView = (DataLayerView) _list.getSelectedValue();
				MoveViewCommand moveCmd = new MoveViewCommand( _dlcView, _selectedView, MoveViewCommand.MOVE_TO_TOP );
				JAMLocator.getJAMLocator().getJAM( _dlcView.getDLContainer().getJAMId() ).executeCommand( moveCmd );
				_list.requestFocus();
			}
			catch( Throwable t )
			{
				t.printStackTrace();
			}
		}
	}
	
	class BottomButtonListener implements ActionListener
	{
		/**
		 * Causes DataLayerView that is currently in the dlcView and which is 
		 * currently selected in the list to move to the bottom of the dlcView.
		 */
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				_selectedView = (DataLayerView) _list.getSelectedValue();
				MoveViewCommand moveCmd = new MoveViewCommand( _dlcView, _selectedView, MoveViewCommand.MOVE_TO_BOTTOM );
				JAMLocator.getJAMLocator().getJAM( _dlcView.getDLContainer().getJAMId() ).executeCommand( moveCmd );
				_list.requestFocus();
			}
			catch( Throwable t )
			{
				t.printStackTrace();
			}
		}
	}
	
   // CLASS - MOUSE LISTENERS for LISTS
    
    class ListMouseListener implements MouseListener
    {  
		public void mouseClicked( MouseEvent e )
		{
			// Only a left click updates the selection and the buttons. Clearing the selection this
			// way disables all four buttons again.
			if ( e.getButton() == MouseEvent.BUTTON1 )
			{
				_selectedView = (DataLayerView) _list.getSelectedValue();
				updateButtonsEnabledness( _selectedView );
			}
		}
		
		public void mousePressed( MouseEvent e )
		{
			if ( e.getButton() == MouseEvent.BUTTON1 )
			{
				_selectedView = (DataLayerView) _list.getSelectedValue();
				if( _selectedView == null ){}
			}
		}
	    
		public void mouseEntered(MouseEvent e){ }
	    
		public void mouseExited(MouseEvent e) { }
	    
	    public void mouseReleased(MouseEvent e){ }
    }
    
    // CLASS - KEY LISTENERS for LISTS
    
    class ListKeyListener implements KeyListener
    {
    	public void keyTyped( KeyEvent ke ) {}
    	public void keyPressed( KeyEvent ke ) {}
    	public void keyReleased( KeyEvent ke ) {}
    }

	public void groupsReorganized(DLContainerViewEvent e)
	{}

    public void groupChanged( DLContainerViewEvent e )
    {}

	public void dataLayerViewAdded(DLContainerViewEvent e)
	{
		updateList(true);	
	}

	public void groupAdded(DLContainerViewEvent e)
	{}

	public void dataLayerViewRemoved(DLContainerViewEvent e)
	{
		// The removed view is no longer in the container, so the rebuild below cannot reach it.
		// Its listener must be dropped here.
		e.getDataLayerView().removeDataLayerViewListener( this );
		updateList(true);
	}

	public void groupRemoved(DLContainerViewEvent e)
	{}

	public void dataLayerViewsReorganized(DLContainerViewEvent e)
	{
		updateList(true);	
	}
    
	public void itemStateChanged(ItemEvent e)
	{

	}

	public void displayNameChanged(DataLayerViewEvent e)
	{
		// A rename does not change which views are listed. Only a repaint is needed, not a
		// rebuild.
		updateList(false);
	}

	public void menuNameChanged(DataLayerViewEvent e)
	{}

	public void dataLayerViewAlphaChanged(DataLayerViewEvent e)
	{}

	public void dataLayerViewImageChanged(DataLayerViewEvent e)
	{}

	public void currentColorScaleChanged(DataLayerViewEvent e)
	{}

	public void dataLayerViewVisibilityChanged(DataLayerViewEvent e)
	{
		// Visibility decides whether a view is listed, so the model has to be rebuilt.
		updateList(true);
	}

	public void optionChanged(DataLayerViewEvent e)
	{}
}
