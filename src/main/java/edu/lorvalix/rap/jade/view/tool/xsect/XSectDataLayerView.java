/*
 * Data layer view for a cross-section that follows a parent view. Once a parent is set, an inner
 * listener on it copies the parent's visibility, display and menu names and current color scale.
 * When syncing is on, the listener also re-adopts the parent's CSGroup after each option change.
 * The parent link and sync flag carry through copying and XML round trips. A parent must be set
 * before syncing is switched on, because switching it on reads the parent's CSGroup.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.JadeDataFlavor;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class XSectDataLayerView extends DataLayerView {
    private static final Logger _log =
            Logger.getLogger( XSectDataLayerView.class.getName() );
    
    private static final String PARENT_DLV_ID_ATTR = "parentDataLayerViewId";
    private static final String SYNC_CS_GROUP_WITH_PARENT_ATTR = "syncCSGroupsWithParent";
    
    private DataLayerView _parentDLView;
    // follows parent's visibility, names, color scale and option changes
    private ParentDLViewListener _parentViewListener = new ParentDLViewListener();
    /**
     * When true, this view takes the parent's CSGroup at once and again after each parent option
     * change.
     */
    private boolean _syncWithParentsCSGroup = false;
    
    public XSectDataLayerView() {
        super();
    }
    
    public XSectDataLayerView( XSectDataLayerView xsectView, CopySettings settings )
    throws Exception {
        super( xsectView, settings );
        // The parent goes first, because setSyncWithParentsCSGroup(true) reads the parent's
        // CSGroup and needs a parent to exist.
        setParentDataLayerView( xsectView.getParentDataLayerView() );
        setSyncWithParentsCSGroup( xsectView.isSyncWithParentsCSGroup() );
    }
    
    /**
     * Moves the listener from the old parent to the new one, so only one parent drives this view,
     * and null just detaches it. A visible parent makes this view visible at once. A hidden parent
     * does not hide it here; only a later visibility event does.
     */
    public void setParentDataLayerView( DataLayerView parentView ) {
        if ( _parentDLView != null ) {
            _parentDLView.removeDataLayerViewListener( _parentViewListener );
        }
        _parentDLView = parentView;
        if ( _parentDLView == null ) {
            return;
        }
        _parentDLView.addDataLayerViewListener( _parentViewListener );
        if ( parentView.isVisible()) {
            setVisible( true );
        }
    }

    public DataLayerView getParentDataLayerView() {
        return _parentDLView;
    }
    
    public Object copy( CopySettings settings ) throws Exception {
        return copy(JadeDataFlavor.DL_VIEW_FLAVOR, settings);
    }
    
    public XSectDataLayer getXSectDataLayer() {
        return (XSectDataLayer) getDataLayer();
    }

    /**
     * Builds the copy through the copy constructor. Any failure is logged with its stack trace and
     * rethrown as a TransferException that names this view's id.
     */
    public Object copy( JadeDataFlavor copyFlavor, CopySettings settings ) throws TransferException {
        try {
            XSectDataLayerView copy = new XSectDataLayerView( this, settings );
            
            // The copy is registered under this view's getJAMId() only when the settings hold
            // key_GenerateJamId as true.
            if ( null != settings && settings.isValueTrue( "key_GenerateJamId" )) {
                JadeXMLUtils.initInBucket( copy, this.getJAMId());
            }

            return copy;
            
        } catch (Exception e) {
            LoggerUtils.logStackTrace( _log, e );
            throw new TransferException( "Could not copy XSectDataLayerView " + getId() + ": " + e );
        }
    }
    
    /**
     * Deletes through the superclass first, then detaches from the parent so its events stop
     * reaching the deleted view. The superclass result is returned unchanged.
     */
    public boolean delete() {
        boolean bool = super.delete();
        setParentDataLayerView( null );
        return bool;
    }
    
    public void resolveXMLObjectRefs( final Element elem, final Map bucket ) throws Exception {
        super.resolveXMLObjectRefs( elem, bucket );
        
        // The parent is resolved from the bucket before the sync attribute is read, since turning
        // sync on needs the parent's CSGroup.
        Attribute parentDLVIdAttr = elem.getAttribute( PARENT_DLV_ID_ATTR );
        if ( parentDLVIdAttr != null ) {
            DataLayerView parentDLV = (DataLayerView) JadeXMLUtils.getObjectOfClass(
                    parentDLVIdAttr, bucket, DataLayerView.class, elem );
            setParentDataLayerView( parentDLV );
        }

        Attribute syncCSGroupWithParentAttr = elem.getAttribute( SYNC_CS_GROUP_WITH_PARENT_ATTR );
        if ( syncCSGroupWithParentAttr != null ) {
            boolean sync = syncCSGroupWithParentAttr.getBooleanValue();
            // Only a true value is applied. False or a missing attribute leaves the flag as it
            // stands, which is false after the no-argument constructor.
            if ( sync ) {
                setSyncWithParentsCSGroup( true );
            }
        }
    }
    
    public Element toXML( Map bucket ) {
        Element elem = super.toXML( bucket );
        if ( elem == null ) {
            return null;
        }

        // The parent id is written only when a parent is set. The sync flag is always written, as
        // "true" or "false".
        if ( _parentDLView != null ) {
            elem.setAttribute( PARENT_DLV_ID_ATTR, _parentDLView.getId());
        }
        elem.setAttribute( SYNC_CS_GROUP_WITH_PARENT_ATTR, _syncWithParentsCSGroup + "" );
        
        return elem;
    }

    public boolean isSyncWithParentsCSGroup() {
        return _syncWithParentsCSGroup;
    }

    /**
     * True adopts the parent's CSGroup and reapplies configuration, so it requires a parent. False
     * gives this view a CSGroup of its own, if it has one. The flag is stored only after the group
     * change.
     */
    public void setSyncWithParentsCSGroup(boolean syncWithParentsCSGroup) {
        if ( syncWithParentsCSGroup ) {
            setCSGroup( getParentDataLayerView().getCSGroup());
            applyConfiguration();
        }
        if ( ! syncWithParentsCSGroup ) {
            // use a copy of the current CSGroup so it is no longer shared with the parent
            CSGroup csg = getCSGroup();
            if ( csg != null ) {
                setCSGroup((CSGroup) csg.clone());
                applyConfiguration();
            }
        }
        _syncWithParentsCSGroup = syncWithParentsCSGroup;
    }
    
    /**
     * Registered on the parent by setParentDataLayerView. Alpha and image changes are ignored.
     */
    private class ParentDLViewListener implements DataLayerViewListener {
        public ParentDLViewListener() {
        }
        public void dataLayerViewAlphaChanged( DataLayerViewEvent e ) { }
        public void dataLayerViewImageChanged( DataLayerViewEvent e ) { }
        public void dataLayerViewVisibilityChanged( DataLayerViewEvent e ) {
            setVisible( getParentDataLayerView().isVisible());
        }
        public void displayNameChanged( DataLayerViewEvent e ) {
            setDisplayName( e.getDataLayerView().getDisplayName());
        }
        public void menuNameChanged( DataLayerViewEvent e ) {
            setMenuName( e.getDataLayerView().getMenuName());
        }
        public void currentColorScaleChanged( DataLayerViewEvent e ) {
            setCurrentColorScaleId( e.getDataLayerView().getCurrentColorScaleId());
        }
        /**
         * A parent option change re-adopts the parent's CSGroup only while a parent is set and
         * syncing is on.
         */
        public void optionChanged( DataLayerViewEvent e ) {
            if ( e.getSource() == null ) {
                return; // ignore events without a source
            }
            if ( _parentDLView != null && _syncWithParentsCSGroup ) {
                setCSGroup( getParentDataLayerView().getCSGroup());
                applyConfiguration();
            }
        }
    }
}
