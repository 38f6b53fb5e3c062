package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.viewConfig.CSGroup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * <p>DataLayerRenderer converts ModelObject(s) into
 * an appropriate representation for the view. Subclasses
 * are responsible for directly manipulating the passed in Graphics object.
 * Note that all view-dependent transforms are already applied to the Graphics,
 * and hence coordinates can be in user space (most convenient for the render())</p>
 *
 */

public abstract class DataLayerRenderer extends JadeXMLizableImpl implements Copyable, DeleteableListener {
    private static final Logger _log = Logger.getLogger(DataLayerRenderer.class.getName());
    public static final String DATALAYERRENDERER_ELEMENT = "DataLayerRenderer";
    public static final String RENDERING_MESSAGE = " - Rendering data...";
    public static final String DONE_RENDERING_MESSAGE = " - Done rendering.";

    /**
     * Same value as DATALAYERRENDERER_ELEMENT.
     */
    public static final String DL_RENDERER_ELEMENT = "DataLayerRenderer";
    public static final String POI_RENDERER_ELEMENT = "POIRenderer";
    public static final String TOOLTIP_RENDERER_ELEMENT = "ToolTipRenderer";
    
    private POIRenderer _poiRenderer = null;
    private ToolTipRenderer _toolTipRenderer = null;
    protected Dimension _preferredSize = null;
    private CSGroup _csGroup;
    

    /**
     * Final, so every subclass is written under the same element name.
     */
    public final String getXMLElementName() {
        return DATALAYERRENDERER_ELEMENT;
    }

    /**
     * Builds a new instance of the runtime class by name. Only the CSGroup and the POI and tooltip
     * sub-renderers are carried over here.
     */
    public Object copy(CopySettings settings) throws Exception {
        DataLayerRenderer copy = null;

        try {
            copy = (DataLayerRenderer) JadeXMLUtils.getJadeXMLizable(this.getClass().getName());

            if (null != getCSGroup()) {
                // Cloned rather than shared, so editing the copy's settings leaves this renderer's
                // settings unchanged.
                copy.setCSGroup( (CSGroup) getCSGroup().clone() );
            }

            if (null != getPOIRenderer()) {
                POIRenderer poiCopy = (POIRenderer) getPOIRenderer().copy(settings);
                copy.setPOIRenderer(poiCopy);
            }
            if (null != getToolTipRenderer()) {
                ToolTipRenderer toolTipCopy = (ToolTipRenderer) getToolTipRenderer().copy(settings);
                copy.setToolTipRenderer(toolTipCopy);
            }

            // With key_GenerateJamId set, the copy is registered in this renderer's JAM bucket.
            if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, this.getJAMId());
            }

            return copy;
        } catch (Exception e) {
            // Any failure is rethrown as a TransferException carrying the renderer id. The cause
            // is kept only as message text.
            throw new TransferException("DataLayerRenderer " + getId() + " could not be cloned:\n" + e);
        }
    }

    public boolean isCopyable() {
        return true;
    }

    /*
     * boolean indicating whether this renderer renders "filled data," such as a colorcube or a vector.
     */
    public boolean isRenderingFilledData() {
        return false;
    }

    /**
     * retrieves a Collection of tool tip infos.
     */
    public Collection<ToolTipInfo> getToolTipInfos() {
        return new ArrayList<ToolTipInfo>();
    }
    
    public CSGroup getCSGroup() {
        return _csGroup;
    }
    
    public void setCSGroup(CSGroup csg) {
        _csGroup = csg;
    }
    
    public void postDoneRenderingStatusMessage(DataLayer layerToRender) {
        if (layerToRender == null) return;

        // Falls back to an empty name when the JAM lookup fails. The message then reads "'': Layer
        // - Done rendering."
        String modelDisplayName = "";
        try {
            modelDisplayName = JAMLocator.getJAMLocator().getJAM(layerToRender.getJAMId()).getLoadedXmlDisplayName();
        } catch (Exception e) {
            _log.log(RapLogLevel.METHOD_DETAIL, "DataLayerRenderer.postDoneRenderingStatusMessage: could not get JAM:\n" + e);
        }
        postStatusMessage(layerToRender, "'" + modelDisplayName + "': " + layerToRender.getDisplayName() + " - Done rendering." );
    }
    
    public void postRenderingStatusMessage(DataLayer layerToRender) {
        if (layerToRender == null) return;

        String modelDisplayName = "";
        try {
            modelDisplayName = JAMLocator.getJAMLocator().getJAM(layerToRender.getJAMId()).getLoadedXmlDisplayName();
        } catch (Exception e) {
            _log.log(RapLogLevel.METHOD_DETAIL, "DataLayerRenderer.postRenderingStatusMessage: could not get JAM:\n" + e);
        }
        // For example, model "Radar" and layer "Reflectivity" give "'Radar': Reflectivity -
        // Rendering data...".
        postStatusMessage(layerToRender, "'" + modelDisplayName + "': " + layerToRender.getDisplayName() + " - Rendering data...");
    }
    
    /**
     * Status failures are logged and not propagated, so they never interrupt rendering.
     */
    private void postStatusMessage(DataLayer layer, String message) {
        try {
            JAMLocator.getJAMLocator().getJAM(layer.getJAMId()).getStatusManager().setStatusText(message);
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
        }
    }
  
    public java.awt.Dimension getPreferredSize() {
        // Null unless a subclass sets _preferredSize.
        return _preferredSize;
    }

    /**
     * <p>Creates the graphical representation of the passed in DataLayer</p>
     */
    abstract public void render(DataLayerView parent, DataLayer layerToRender, Graphics g) throws RendererException;

    /**
     * Get the units that the renderer assumes it is drawing in.
     * If the renderer returns null from this method, it assumes 
     * that it renders in whatever the native units of the model are.
     *
     */
    public Unit getViewUnits() {
        return null;
    }
    
    /**
     * Get the units that the renderer assumes the input ValueObject 
     * is in.  Renderers that do not depend on units and do their own
     * scaling can return null.
     *
     */
    public Unit getDataUnits(ValueObject vo) {
        return null;
    }

    //
    //  DataLayerRenderer overrides the JadeXMLizable methods.
    //  Resolve POIRenderer and ToolTipRenderer.
    //

    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        // The base references are resolved first. Each sub-renderer is then looked up under the
        // element name that toXML gives it.
        super.resolveXMLObjectRefs(element, bucket);
        
        //
        //  The POIRenderer element is found as a sub element of DataLayerRenderer
        //
        try {
            POIRenderer renderer = (POIRenderer)ReferencedObjectUtils.resolveReferencedObject(element, POI_RENDERER_ELEMENT, bucket);
            // A missing sub-renderer leaves the current one in place.
            if (null != renderer) {
                setPOIRenderer(renderer);
            }
        } catch (InvalidXMLException ixe) {
            // Don't worry if the renderer isn't there.
            LoggerUtils.logStackTrace(_log,ixe);
        }
        
        //
        //  The ToolTipRenderer element is found as a sub element of DataLayerRenderer
        //
        try {
            ToolTipRenderer toolTipRenderer = (ToolTipRenderer)ReferencedObjectUtils.resolveReferencedObject(element, TOOLTIP_RENDERER_ELEMENT, bucket);
            if (null != toolTipRenderer) {
                setToolTipRenderer(toolTipRenderer);
            }
        } catch (InvalidXMLException ixe) {
            // Don't worry if the renderer isn't there.
            LoggerUtils.logStackTrace(_log,ixe);
        }
    
    }
    
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        // When the base writes nothing, the sub-renderers are not written either.
        if (null == element) {
            return null;
        }
        
        if (null != getPOIRenderer()) {
            Element mr = getPOIRenderer().toXML(bucket);
            if (null != mr) {
                // Renamed so resolveXMLObjectRefs can find it under POI_RENDERER_ELEMENT.
                mr.setName(POI_RENDERER_ELEMENT);
                element.addContent(mr);
            }
        }
        if (null != getToolTipRenderer()) {
            Element mttr = getToolTipRenderer().toXML(bucket);
            if (null != mttr) {
                // Renamed so resolveXMLObjectRefs can find it under TOOLTIP_RENDERER_ELEMENT.
                mttr.setName(TOOLTIP_RENDERER_ELEMENT);
                element.addContent(mttr);
            }
        }
        return element;
   }
   
    public void setPOIRenderer(POIRenderer renderer) {
        // Null is ignored, so a sub-renderer cannot be cleared through this setter. Only
        // objectDeleted clears it.
        if (renderer != null) {
            _poiRenderer = renderer;
        }
    }
   
    public POIRenderer getPOIRenderer() {
        return _poiRenderer;
    }
    
    public void setToolTipRenderer(ToolTipRenderer renderer) {
        if (renderer != null) {
            _toolTipRenderer = renderer;
        }
    }
    
    public ToolTipRenderer getToolTipRenderer() {
        return _toolTipRenderer;
    }
    
    public void objectDeleted(DeleteableEvent e) {
        // Reacts to the deletion of any DataLayerView and ignores all other deletions.
        if (!(e.getDeleteable() instanceof DataLayerView)) return;

        try {
            // The sub-renderers are removed from the bucket by id before the fields are cleared,
            // because their ids are needed.
            JAM jam = JAMLocator.getJAMLocator().getJAM(this.getJAMId());
            if (_toolTipRenderer != null) jam.getBucket().remove(_toolTipRenderer.getId());
            if (_poiRenderer != null) jam.getBucket().remove(_poiRenderer.getId());
            jam.getBucket().remove(this.getId());
        } catch (Exception ex) {
            _log.warning("Exception while getting JAM from JAMLocator:" + ex);
            _log.throwing("DataLayerRenderer " + getId(), "delete", ex);
        }
        // Cleared even when the JAM lookup failed and nothing was removed from the bucket.
        _toolTipRenderer = null;
        _poiRenderer = null;
        _csGroup = null;
    }
}
