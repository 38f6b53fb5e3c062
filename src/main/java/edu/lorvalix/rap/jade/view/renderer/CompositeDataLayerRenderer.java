package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/** DataLayerRenderer implementation that accepts a list of renderers */
public class CompositeDataLayerRenderer extends DataLayerRenderer {
    private static final Logger _log = Logger.getLogger(
                                           CompositeDataLayerRenderer.class.getName());
    /**
     * Built lazily from the children's groups. The first non-null child group becomes this object
     * itself, and later groups are added into it.
     */
    private CSGroup _compositeCSGroup = null;
    private List _childRenderers = new ArrayList();

    // ---------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------
    /** Dflt Constructor - needed for persistence */
    public CompositeDataLayerRenderer() {}
    /** Copy Constructor */
    public CompositeDataLayerRenderer(CompositeDataLayerRenderer renderer,
                                   CopySettings settings) throws Exception {
        List children = renderer.getChildRenderers();
        synchronized(children) {
            DataLayerRenderer childCopy = null;
            for(Iterator i=children.iterator(); i.hasNext(); )  {
                // Each child is copied with the same settings. addChildRenderer then rebuilds the
                // copy's CSGroup from the copied children rather than sharing this one's.
                childCopy = (DataLayerRenderer) ((DataLayerRenderer) i.next()).copy(settings);
                this.addChildRenderer(childCopy);
            }
        }
    }
    
    // ---------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------
    public void addChildRenderer(DataLayerRenderer renderer) {
        // Rejecting null here means every loop over _childRenderers can dereference its entries.
        if(renderer == null) {
            throw new NullPointerException(
                "Cannot add null renderer to CompositeDataLayerRenderer.addChildRenderer()");
        }
        _childRenderers.add(renderer);
        // While no composite group exists, each add rescans all children. Once it exists, only the
        // new child's group is merged in.
        if(null == _compositeCSGroup) {
            // just call getter to create this instance
            this.getCSGroup();
        } else {
            // if this child doesn't have a CSGroup, it will be initialized
            // the first time that getCSGroup() is called
            if(null != renderer.getCSGroup()) {
                _compositeCSGroup.addCSGroup(renderer.getCSGroup());
            }
        }
    }
    // ---------------------------------------------------------------------------
    // Copy method
    // ---------------------------------------------------------------------------
    /** Copies of AbstractDataType subclasses must implement the copy interface. 
     *  Subclasses of this class may take specific action - the copySettings
     *  are used to determine behavior.
     */
    public Object copy(CopySettings settings) throws Exception {
        CompositeDataLayerRenderer copy = null;

        try {
            // Only the children are carried over into the copy.
            copy =  new CompositeDataLayerRenderer(this, settings);
            // if we should regen the jamIds, then ask the bucket to init
            // every member variable DataLayers have null values
            // for bucket and jamIds because they hold other objects
            // that each have their own but DataLayerRenderers do not contain
            // other objects that need to be refed
            if(settings != null && 
               settings.isValueTrue("key_GenerateJamId") ) {

                // Runs only when the settings flag key_GenerateJamId is true. The copy is
                // initialised in the bucket using this renderer's JAM id.
                JadeXMLUtils.initInBucket(copy, this.getJAMId());

            }
        } catch (Exception e) {
            // Any failure, including one from a child's copy, surfaces as a TransferException
            // carrying only the cause's text.
            throw new TransferException("Could not copy CompositeDataLayerRenderer " +
                                        this.getId() + ": " + e);
        }

        return copy;
	}
    public List getChildRenderers() {
        // Callers get a read-only view. Changes must go through add and remove so the CSGroup
        // stays in step.
        return Collections.unmodifiableList(_childRenderers);
    }
    public CSGroup getCSGroup() {
        if(null != _compositeCSGroup) {
            return _compositeCSGroup;
        }
        DataLayerRenderer child = null;
        for(Iterator i=this.getChildRenderers().iterator(); i.hasNext(); )  {
            child = (DataLayerRenderer) i.next();
            // could return null in which case we do nothing 
            CSGroup thisGroup = (null != child.getCSGroup()) ? child.getCSGroup() : null;
            if(null == thisGroup) {
                // this child has no CSGroup - do nothing - we'll force a lazy 
                // reinitialization when the child's CSGroup is created
                continue;
            }
            // Because the first group is used directly, later addCSGroup calls modify that child's
            // own group.
            if(null == _compositeCSGroup) {
                _compositeCSGroup = thisGroup;
            } else {
                _compositeCSGroup.addCSGroup(thisGroup);
            }
        }
        return _compositeCSGroup;
    }
    public void setCSGroup(CSGroup csg) {
        // The same group replaces every child's group, so all children share one instance
        // afterwards.
        _compositeCSGroup = csg;
        DataLayerRenderer child = null;
        for(Iterator i=this.getChildRenderers().iterator(); i.hasNext(); )  {
            child = (DataLayerRenderer) i.next();
            child.setCSGroup(csg);
        }
    }
    public Collection getToolTipInfos() {
        // A new list is built on every call, in child order.
        List pois = new ArrayList();
        DataLayerRenderer renderer = null;
        for(Iterator rendererIter = _childRenderers.iterator(); rendererIter.hasNext(); ) {
            renderer = (DataLayerRenderer) rendererIter.next();
            Collection renderersPOIs = renderer.getToolTipInfos();
            for(Iterator poiIter = renderersPOIs.iterator(); poiIter.hasNext(); ) {
                pois.add(poiIter.next());
            }
        }
        return pois;
    }
    public boolean removeChildRenderer(DataLayerRenderer renderer) {
        if(renderer == null) {
            return false;
        }
        boolean removed =  _childRenderers.remove(renderer);
        // The composite group is dropped only when the last child goes. Removing one child leaves
        // its group merged in.
        if(_childRenderers.isEmpty()) {
            _compositeCSGroup = null;
        }
        return removed;
    }
    public void removeAllChildRenderers() {
        _childRenderers.clear();
        _compositeCSGroup = null;
    }
    public void render(DataLayerView view, DataLayer layerToRender, Graphics g)
    throws RendererException {
        DataLayerRenderer renderer = null;
        for(Iterator rendererIter = _childRenderers.iterator(); rendererIter.hasNext(); ) {
            renderer = (DataLayerRenderer) rendererIter.next();
            renderer.render(view, layerToRender, g);
        }
    }
    /** Getter implementors should override this method to get any other persistent
     *  object that must be retrieved */
    public void resolveXMLObjectRefs(Element rootElement, Map bucket)
    throws Exception {
        // The base class's state is resolved before the children are attached.
        super.resolveXMLObjectRefs(rootElement, bucket);

        List childRendererElems = rootElement.getChildren(
            "DataLayerRenderer");
        for(Iterator iter = childRendererElems.iterator(); iter.hasNext(); ) {
            Element curElement = (Element) iter.next();
            // get the reqd attribute
            Attribute idAttr = JadeXMLUtils.getReqdAttribute(curElement, "id");
            DataLayerRenderer childRenderer =
                (DataLayerRenderer) JadeXMLUtils.getObjectOfClass(
                    idAttr, bucket, DataLayerRenderer.class, rootElement);
            // Children are added in document order, and each id must resolve to a
            // DataLayerRenderer in the bucket.
            this.addChildRenderer(childRenderer);
        }
    }
    /**
     *  setJAMId is overridden - it must set jamIDs for all of the references
     *  that it contains as well as itself
     */
    public void setJAMId(String id) {
        super.setJAMId(id);

        DataLayerRenderer renderer = null;
        for(Iterator rendererIter = _childRenderers.iterator(); rendererIter.hasNext(); ) {
            renderer = (DataLayerRenderer) rendererIter.next();
            // Every child takes the composite's JAM id.
            renderer.setJAMId(id);
        }
    }
    /** Returns an XML Element representing this object. */
    public Element toXML(final Map bucket) {

        Element element = super.toXML(bucket);

        DataLayerRenderer child = null;
        for(Iterator i=this.getChildRenderers().iterator(); i.hasNext(); )  {
            child = (DataLayerRenderer) i.next();
            // Children are written as nested elements after this renderer's own content, sharing
            // the same bucket.
            element.addContent(child.toXML(bucket));
        }
        
        return element;
    }
}
