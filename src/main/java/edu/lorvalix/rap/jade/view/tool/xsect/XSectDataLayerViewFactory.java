/*
 * Produces XSectDataLayerView instances for parent DataLayerViews through the XML-configured
 * prototype mapping. When a source has no mapping, it falls back to a plain XSectDataLayerView.
 * Each view it returns is linked to its source as parent and given the factory-wide CSGroup sync
 * setting. Per-view config settings read from XML are kept in a map and written back out, together
 * with the sync setting.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.util.GenericMappedXMLPrototypeFactory;
import edu.lorvalix.rap.jade.util.viewConfig.ViewConfigUtil;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRendererFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class XSectDataLayerViewFactory extends GenericMappedXMLPrototypeFactory {

    public static final String XML_ELEM_NAME = "XSectDataLayerViewFactory";
    private static final String SYNC_VIEW_CS_GROUPS_WITH_PARENT_ATTR =
        "syncAllViewsCSGroupsWithParents";
    
    /**
     * The sync value handed to every view this factory creates; XML can only switch it to true.
     */
    private Boolean _syncViewsWithParentsCSGroup = false;
    /**
     * Config setting elements grouped by view id, filled from this factory's XML element and
     * written back in toXML.
     */
    private Map<String, List<Element>> _viewIds2CSelmts = new HashMap<String, List<Element>>();
    private DataLayerRendererFactory _rendererFactory;
    
    public Class getSourceClass() {
        return DataLayerView.class;
    }

    public Class getTargetClass() {
        return XSectDataLayerView.class;
    }
    
    public void addGlobalConfigSettingElement( final Element parentElement ) throws Exception {
        ViewConfigUtil.resolveGlobalConfigSettings( parentElement, _viewIds2CSelmts );
    }
    
    protected void assignGlobalConfigSettings( DataLayerView view ) {
        ViewConfigUtil.assignConfigSettings( view, _viewIds2CSelmts, true );
    }

    protected String[] getTargetIdPrefixAndPostfix() {
        return new String[] { "xsect_", "" };
    }

    /**
     * If the base mapping yields nothing and the source has no mapping at all, a default view is
     * made and gets the prefix and postfix applied. A source that has a mapping but still yields
     * null gets null back.
     */
    public JadeXMLizable createTarget( JadeXMLizable source ) {
        XSectDataLayerView view = (XSectDataLayerView) super.createTarget( source );
        if ( view == null && ! hasMapping( source )) {
            view = new XSectDataLayerView();
            applyPrefixAndPostFix( source, view );
        }
        if ( view != null ) {
            // The parent is set first, because enabling sync reads the parent's CSGroup. The
            // source must be a DataLayerView, or this cast fails.
            view.setParentDataLayerView((DataLayerView) source );
            view.setSyncWithParentsCSGroup( _syncViewsWithParentsCSGroup );
        }
        return view;
    }

    public void setSyncViewsWithParentsCSGroup( Boolean sync ) {
        _syncViewsWithParentsCSGroup = sync;
    }
    
    public boolean isSyncViewsWithParentsCSGroup() {
        return _syncViewsWithParentsCSGroup;
    }

    /**
     * Global config settings are collected before the sync attribute is read. A false or missing
     * attribute leaves the current setting untouched.
     */
    public void resolveXMLObjectRefs( final Element element, final Map bucket ) throws Exception {
        super.resolveXMLObjectRefs( element, bucket );

        addGlobalConfigSettingElement( element );

        Attribute syncViewCSGroupWithParentAttr = element.getAttribute(
                SYNC_VIEW_CS_GROUPS_WITH_PARENT_ATTR );
        if ( syncViewCSGroupWithParentAttr != null ) {
            boolean sync = syncViewCSGroupWithParentAttr.getBooleanValue();
            if ( sync ) {
                setSyncViewsWithParentsCSGroup( true );
            }
        }
    }
    
    public Element toXML( Map bucket ) {
        Element element = super.toXML( bucket );
        if ( element == null ) {
            return null;
        }
        ViewConfigUtil.toXMLGlobalConfigSettings( element, _viewIds2CSelmts );
        
        element.setAttribute( SYNC_VIEW_CS_GROUPS_WITH_PARENT_ATTR, _syncViewsWithParentsCSGroup + "" );
        return element;
    }

    public String getXMLElementName() {
        return XML_ELEM_NAME;
    }
}
