package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * SyncedDLVGrpControl keeps the visibility of the DataLayerViews in its groups
 * synchronized, and deletes all of them when one of them is deleted.
 */

public class SyncedDLVGrpControl extends DLVGroupControl implements DeleteableListener
{
  private Logger _log = Logger.getLogger( SyncedDLVGrpControl.class.getName());
  
  /**
   * Default constructor.
   */
  public SyncedDLVGrpControl()
  {
  }
  
  /**
   * Creates a new synced input control.
   * @param groups the group(s) to control.
   */
  public SyncedDLVGrpControl( Set groups )
  {
    super( groups );
  }

  /**
   * Creates a new synced input control.
   * @param group the group to control.
   */
  public SyncedDLVGrpControl( DataLayerViewGroup group )
  {
    super( group );
  }

  /**
   * Used only by clone. The copy is built from this control's groups.
   */
  private SyncedDLVGrpControl( SyncedDLVGrpControl control ) throws Exception
  {
    this( control.getGroups() );
  }
  
  public void addGroup( DataLayerViewGroup group )
  {
    super.addGroup( group );
    // Copies the views before iterating, then registers this control for deletion events on each
    // view of the added group.
    List allViews = new ArrayList( group.getDataLayerViews() );
    Iterator i = allViews.iterator();
    while( i.hasNext() )
    {
      ((DataLayerView)i.next()).addDeleteableListener( this );
    }
  }
  
  public void setGroups( Set groups )
  {
    // Adds each group in turn without removing groups already held.
    Iterator i = groups.iterator();
    while( i.hasNext() )
    {
      addGroup( (DataLayerViewGroup)i.next() );
    }
  }

  public void enforceControl( DataLayerView eventView )
  {
    if( null == eventView )
    {
      _log.log( RapLogLevel.DVLPR_WARNING, 
                  "SyncedDLVGrpControl.enforceControl " +
		          "received event with null view." );
      return;
    }
    
    // if the event view not recognized, don't control it
    List views = getDataLayerViews( true );
    if( !views.contains( eventView ))
    {
      _log.log( RapLogLevel.DVLPR_WARNING, 
                  "SyncedDLVGrpControl.enforceControl " +
		          "received event with unregistered view." );
      return;
    }
    
    // The event view's visibility is copied to every other view in the controlled groups.
    boolean newVisibility = eventView.isVisible();
    
    DataLayerView thisView = null;
    Iterator iter = views.iterator();
    while( iter.hasNext() )
    {
      thisView = (DataLayerView)iter.next();
      if( thisView == eventView )
        continue; // don't change event layer
      
      // Views that already match are not touched, so they receive no setVisible call.
      if( thisView.isVisible() != newVisibility )
        thisView.setVisible( newVisibility );
      
    }
  }

  public void objectDeleted( DeleteableEvent e )
  {
    if( !( e.getDeleteable() instanceof DataLayerView ))
      return;
    // Deleting any one view deletes every view in the groups, including the one that triggered the
    // event.
    Iterator i = getDataLayerViews().iterator();
    while( i.hasNext() )
    {
      ((DataLayerView)i.next()).delete();
    }
  }
  
  public Object clone()
  {
    SyncedDLVGrpControl ret = null;
    try
    {
      ret = new SyncedDLVGrpControl( this );
    }
    catch( Exception e )
    {
      // Wraps the checked exception, because clone cannot declare it.
      throw new RuntimeException( "Could not clone SyncedDLVGrpControl " + 
                                  getId() + ": " + e );
    }
    return ret;
  }
  
}
