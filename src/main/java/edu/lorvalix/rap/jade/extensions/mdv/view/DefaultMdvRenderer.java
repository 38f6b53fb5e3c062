package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.view.renderer.CompositeDataLayerRenderer;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Composite renderer that combines a grid renderer and a contour renderer under one shared
 * ContourGridCSGroup.
 */
public class DefaultMdvRenderer extends CompositeDataLayerRenderer 
{
	/** Logger for this class. */
	private static final Logger _log = Logger.getLogger(DefaultMdvRenderer.class.getName());

	/** Creates a <code>DefaultMdvRenderer</code> with its child renderers. */
	public DefaultMdvRenderer() { addChildRenderers(); }

	/**
	 * Creates a <code>DefaultMdvRenderer</code>. This constructor is used
	 * by <code>copy</code>.
	 * @param renderer The <code>DefaultMdvRenderer</code> to copy.
	 * @param settings The <code>CopySettings</code> for the deep copy operation.
	 */
	public DefaultMdvRenderer(DefaultMdvRenderer renderer, CopySettings settings) throws Exception
	{
		// Does not call addChildRenderers; the copy gets its children only from what the super
		// constructor copies.
		super(renderer, settings);
	}

	protected void addChildRenderers()
	{
    addChildRenderer(new MdvGridRenderer());
    addChildRenderer(new MdvContourRenderer());
	}

	/**
	 * Returns <code>true</code> if the grid rendering style of the
	 * contour grid settings is contoured.
	 * @return <code>true</code> if <code>DefaultMdvRenderer</code> is rendering
	 * filled data.
	 */
	public boolean isRenderingFilledData()
	{
		boolean isFilledData = false;
		
		try 
		{
			ContourGridCSGroup csg = (ContourGridCSGroup)getCSGroup().getCSGroup("csg_contourGrid");
			// Counts as filled only when the style is exactly "Contoured"; a ConfigException also
			// yields false.
			isFilledData = csg.getGridRenderingStyle().equals("Contoured");
		}
		catch (ConfigException ce) { /** Do nothing. */}
		
		return isFilledData;		
	}
	
	/**
	 * Overrides the same method from the super. The <code>CSGroup</code> is the
	 * <code>ContourGridCSGroup</code>.
	 * @return The <code>CSGroup</code> for member children.
	 */
	public CSGroup getCSGroup()
	{
		if (null == super.getCSGroup())
		{
			try
			{
				// Created lazily, with its state cached before it is installed. If creation fails,
				// the warning is logged and null is returned.
				CSGroup ourGroup = new ContourGridCSGroup();
				ourGroup.cacheState();
				setCSGroup(ourGroup);
			}
			catch (ConfigException ce)
			{
				_log.warning("MdvContourRenderer.getCSGroup: Cannot create CSGroup:\n" + ce);
			}
		}
		return super.getCSGroup();		
	}
	
	public Object copy(CopySettings settings) throws Exception
  {
  	DefaultMdvRenderer copy = null;
  	try
    {
  		copy = new DefaultMdvRenderer(this, settings);
  		// A null settings object skips the JAM id step; otherwise the copy is placed in this
  		// renderer's JAM.
  		if (null != settings && settings.isValueTrue("key_GenerateJamId"))
       {
       	JadeXMLUtils.initInBucket(copy, getJAMId());
       }
       return copy;
	  }
  	catch (Exception e) { throw new TransferException("Could not copy DefaultMdvRenderer " + getId() + ": " + e); }
  } 
	
  /**
   * Overrides the same method in the super. If the element has
   * <code>DataLayerRenderer</code> children, the child renderers are
   * cleared before handing the element to <code>super</code>.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
  {
  	// Clear the children only if there are DataLayerRenderers.
  	
    List childRenderers = element.getChildren("DataLayerRenderer");
  	// The default children added by the no-argument constructor are dropped only when the element
  	// lists renderers of its own; an element with none keeps the defaults.
  	if (!childRenderers.isEmpty()) 
  	{ 
  		removeAllChildRenderers();
  	}
  	super.resolveXMLObjectRefs(element, bucket);
	}
}
