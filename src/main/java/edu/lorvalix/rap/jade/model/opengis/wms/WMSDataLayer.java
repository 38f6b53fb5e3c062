/*
 * A WMS image data layer that tracks the view rectangle, image size and a per-sub-layer visibility
 * map, and hands them to image retrieval as constraints. Sub-layer names to show at load time are
 * read from a "visibleSubLayers" attribute and kept in a list. When a finder is attached, the
 * visibility map is built from the layer capabilities of the current description. The map is keyed
 * by layer title. When visible layers are written out as a string, they are written as capability
 * layer names. Changes made through updateSubLayersVisibilities notify SubLayersListeners, and
 * zoom or visibility setters revalidate the value object.
 */
package edu.lorvalix.rap.jade.model.opengis.wms;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.SubLayersCapable;
import edu.lorvalix.rap.jade.controller.ZoomViewVisitable;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.SubLayersListener;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.image.ImageDataLayer;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSCapabilities;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSLayerCapabilities;
import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.geo.ProjectedRect;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class WMSDataLayer extends ImageDataLayer implements Copyable,
ZoomViewVisitable, SubLayersCapable
{
	public static final Logger _log =
		Logger.getLogger(WMSDataLayer.class.getName());

	public static final String IMAGE_WIDTH_CONSTRAINT = "IMAGE_WIDTH_CONSTRAINT";
	public static final String IMAGE_HEIGHT_CONSTRAINT = "IMAGE_HEIGHT_CONSTRAINT";
	public static final String VISIBLE_SUBLAYERS_XML_ATTR = "visibleSubLayers";

	private List<SubLayersListener> _subLayerListeners;
	/**
	 * Stays null until setCurrentZoom(ProjectedRect) receives a rectangle with an NW corner; it is
	 * passed into constraints even while null.
	 */
	private ProjectedRect _viewRect;
	/**
	 * Width and height are set together by setImageSize and used only as a pair.
	 */
	private Integer _width;
	private Integer _height;
	// defines whether sub_layer is visible or not
	private LinkedHashMap<String, Boolean> _subLayersVisibilities;
	// contains names of the sub_layers that should be turned on/off initially.
	// these two things have to be separated because visibilities can be
	// predefined before the actual layer names are known.
	private ArrayList<String> _initialSubLayers;
	
	public WMSDataLayer ()
	{
		super();
		_subLayersVisibilities = new LinkedHashMap<String, Boolean>();
		_initialSubLayers = new ArrayList<String>();
		_subLayerListeners = new ArrayList<SubLayersListener>();
	}

	/**
	 * The copy starts with empty visibility, initial-name and listener collections; none of these
	 * are carried over from the source layer.
	 */
	private WMSDataLayer (WMSDataLayer layer, CopySettings settings)
	throws Exception
	{
		super(layer, settings);
		_subLayersVisibilities = new LinkedHashMap<String, Boolean>();
		_initialSubLayers = new ArrayList<String>();
		_subLayerListeners = new ArrayList<SubLayersListener>();
	}

	public Object copy (CopySettings settings)
	throws TransferException
	{
		WMSDataLayer copy = null;
		try
		{
			copy = new WMSDataLayer(this, settings);
			// When the settings ask for it, the copy is registered in the bucket with this layer's
			// JAM id.
			if (null != settings &&
					settings.isValueTrue("key_GenerateJamId"))
			{
				JadeXMLUtils.initInBucket(copy, getJAMId());
			}
		}
		catch (Exception e)
		{
			// Any failure in copying, including one from the superclass constructor, is rethrown
			// as a TransferException that carries this layer's id.
			throw new TransferException(
					"WMSDataLayer " + getId() + " could not be copied: " + e);
		}
		return copy;
	}

	/**
	 * Returns an empty map unless a current description with settings exists. The visible
	 * sub-layer string is added only when the visibility map has entries, because building it
	 * reads the current capabilities.
	 */
	protected Map getConstraints ()
	{
		HashMap constraints = new HashMap();
		WMSDataDesc curDesc =
			(WMSDataDesc)getCurrentDataDesc();
		WMSSettings curSettings = curDesc != null ? curDesc.getSettings() : null;
		if (curDesc != null && curSettings != null)
		{
			constraints.put("VIEW_BOUNDS", _viewRect);
			if (_width != null && _height != null)
			{
				constraints.put(IMAGE_WIDTH_CONSTRAINT, _width);
				constraints.put(IMAGE_HEIGHT_CONSTRAINT, _height);
			}
			if (_subLayersVisibilities.size() > 0)
			{
				constraints.put(VISIBLE_SUBLAYERS_XML_ATTR, getVisibleSubLayersString());
			}
		}
		return constraints;
	}

	// updates the visibilities from a comma-separated list of the visible
	// sub-layer titles; listeners are notified only when something changed.
	public void updateSubLayersVisibilities(String visibleSubLayersString)
	{
		// Every known title starts as false here, so a title left out of the input ends up hidden.
		// Tokens that are not already keys are ignored. Tokens are not trimmed, so "A, B" gives "
		// B", which matches no title.
		LinkedHashMap<String, Boolean> tempMap = new LinkedHashMap<String, Boolean>();
		for(Map.Entry<String, Boolean> entry : _subLayersVisibilities.entrySet())
		{
			tempMap.put(entry.getKey(), false);
		}
		StringTokenizer selectedLayer = new StringTokenizer(visibleSubLayersString, ",");
		while (selectedLayer.hasMoreElements())
		{
			String currentVisibleLayer = selectedLayer.nextElement().toString();
			if (tempMap.containsKey(currentVisibleLayer))
				tempMap.put(currentVisibleLayer, true);
		}

		// Example: the map {A:true, B:false} with the input "B,Z" gives {A:false, B:true}; both
		// entries change, so exactly one event is fired.
		boolean isDirty = false;
		for(Map.Entry<String, Boolean> entry : tempMap.entrySet())
		{
			String key = entry.getKey();
			Boolean value = tempMap.get(key);
			if (value != _subLayersVisibilities.get(key))
			{
				_subLayersVisibilities.put(key, tempMap.get(key));
				isDirty = true;
			}
		}

		if (isDirty)
		{
			fireSubLayersVisibilityChangedEvent(new DataLayerEvent(this));
		}

	}

	/**
	 * The current description of the layer is used first, otherwise that of the finder. The loop
	 * walks capabilities in their own order, checks visibility by title and emits the layer name.
	 * For example, if layer names n1 and n3 are visible, the result is "n1,n3"; if none are
	 * visible, it is "".
	 */
	public String getVisibleSubLayersString()
	{
		String str = "";
		WMSDataDesc currDesc =
			(WMSDataDesc)getCurrentDataDesc();
		if (currDesc == null)
			currDesc =
				(WMSDataDesc)getDataDescFinder().getCurrentDataDesc();
		WMSCapabilities capabilities = currDesc.getCapabilities();
		List<WMSLayerCapabilities> capabilityList =
			capabilities.getLayerCapabilities();
		for (WMSLayerCapabilities layerCapability : capabilityList)
		{
			if (_subLayersVisibilities.get(layerCapability.getTitle()))
			{
				str = str.concat(layerCapability.getName()).concat(",");
			}
		}
		int lastIndex = str.lastIndexOf(',');
		if (lastIndex != -1)
			return str.substring(0, lastIndex);
		else
			return str;
	}

	/**
	 * Only stores the size; unlike the rectangle setter, it does not revalidate the value object.
	 */
	public void setImageSize (Integer width, Integer height)
	{
		if (width == null || height == null)
		{
			throw new NullPointerException("View size cannot be null");
		}
		_width = width;
		_height = height;
	}

	/**
	 * Sets the current view bounding box.
	 *
	 * @param boundingPoly
	 */
	public void setCurrentZoom (OrientedLonLatArea boundingPoly)
	{
		// An area equal to the current one, including null when the current one is also null, is a
		// no-op. Otherwise null is rejected, and the area is wrapped in a new
		// JadeOrientedLonLatArea.
		if ( EqualsUtil.nullEquals(boundingPoly, _currentLonLatArea) )
		{
			return;
		}
		if (boundingPoly == null)
		{
			throw new NullPointerException("Bounding box cannot be null");
		}
		_currentLonLatArea = new JadeOrientedLonLatArea(boundingPoly);
	}

	/**
	 * Sets the current view bounding box.
	 *
	 * @param rectangle
	 */
	public void setCurrentZoom (ProjectedRect rectangle)
	{
		// A rectangle without an NW corner is only logged. A valid rectangle triggers
		// revalidation; a RetrieverException is logged, and the new rectangle is kept.
		if (rectangle != null && rectangle.getNWcorner() != null)
		{
			_viewRect = rectangle;
			try
			{
				revalidateValueObject();
			}
			catch (RetrieverException e)
			{
				LoggerUtils.logStackTrace(_log, e);
			}
		}
		else
		{
			_log.warning("WMSDataLayer zoom set with an empty LatLonArea rectangle box!");
		}
	}

	/**
	 * Tokens are appended to any names already present, so repeated calls accumulate and may hold
	 * duplicates.
	 */
	public void setInitialSubLayers(String allLayers)
	{
		StringTokenizer layer =
			new StringTokenizer(allLayers, ",");
		while (layer.hasMoreElements())
		{
			_initialSubLayers.add(layer.nextElement().toString());
		}
	}

	/**
	 * Returns the live list, so changes made by callers affect setDataDescFinder.
	 */
	public ArrayList<String> getInitialSubLayers()
	{
		return _initialSubLayers;
	}

	public void resolveXMLObjectRefs (Element element, Map bucket)
	throws Exception
	{
		// The initial names are stored before the superclass resolves references, so they are
		// already present for setDataDescFinder if it runs during or after that step.
		Attribute visSubLayerAttr =
			element.getAttribute(VISIBLE_SUBLAYERS_XML_ATTR);
		if (visSubLayerAttr != null)
		{
			setInitialSubLayers(visSubLayerAttr.getValue());
		}

		super.resolveXMLObjectRefs(element, bucket);
	}

	public Element toXML (Map bucket)
	{
		Element element = super.toXML(bucket);
		if (null == element)
		{
			return null;
		}
		// The attribute is written only when at least one sub-layer is visible.
		if (null != getVisibleSubLayersString() &&
			getVisibleSubLayersString().trim().length() > 0)
		{
			element.setAttribute(VISIBLE_SUBLAYERS_XML_ATTR, getVisibleSubLayersString());
		}
		super.toXML(bucket);
		return element;
	}


	/**
	 * Builds the visibility map before handing the finder to the superclass. The current
	 * description comes from the layer or else from the new finder, and it must already have
	 * capabilities. Example: with titles A, B and C and initial names "B,X", all are set false,
	 * then B becomes true and X counts as bogus (1 of 2), giving A:false, B:true, C:false.
	 */
	public void setDataDescFinder(DataDescFinderIF finder) throws InvalidFinderException
	{
		WMSDataDesc currDesc =
			(WMSDataDesc)getCurrentDataDesc();
		if (currDesc == null)
			currDesc =
				(WMSDataDesc)finder.getCurrentDataDesc();

		WMSCapabilities capabilities = currDesc.getCapabilities();
		ArrayList<String> subLayersList = getInitialSubLayers();
		List<WMSLayerCapabilities> wmsLayersCapabilitiesList = (ArrayList) capabilities.getLayerCapabilities();
		// turn off all initially
		for (WMSLayerCapabilities wmsLayerTitle : wmsLayersCapabilitiesList)
		{
			String title = wmsLayerTitle.getTitle();
			_subLayersVisibilities.put(title, false);
		}
		// Counts the initial names that match no title; if it equals the list size, all layers are
		// shown.
		int bogusLayerCounter = 0;
		if (subLayersList.size() == 0)
		{
			// if no preferences, show all available layers
			_log.warning("WMSDataLayer: \"" + getDisplayName() +
			"\" has no visible sub layers indicated in JAM, use all available WMS Data Layers");
			for (WMSLayerCapabilities layers : wmsLayersCapabilitiesList)
			{
				String title = layers.getTitle();
				_subLayersVisibilities.put(title, true);
			}
		}
		else // turn on only those specified in jam
		{
			for (String sub : subLayersList)
			{
				if ( !_subLayersVisibilities.containsKey(sub) )
				{
					bogusLayerCounter++;
					_log.warning("Validation in WMSDataLayer: visible sub layer " +
						sub +	" does not correspond to a WMS layer");
				}
				else
				{
					_subLayersVisibilities.put(sub, true);
				}
			}
		}
		// if there is a problem with visibleSubLayers attribute in
		// WMSDataLayer tag in jam.xml, use all available WMS layers.
		if (bogusLayerCounter == subLayersList.size())
		{
			_log.finest("None of the visible sub layers indicated in JAM file " +
					"exist (may be none), using all available WMS Data Layers");
			for (WMSLayerCapabilities layers : wmsLayersCapabilitiesList)
			{
				String title = layers.getTitle();
				_subLayersVisibilities.put(title, true);
			}
		}
		super.setDataDescFinder(finder);
	}

	public boolean isValidLayer(String layer)
	{
		return _subLayersVisibilities.containsKey(layer);
	}

	public boolean isVisibleLayer(String layer)
	{
		// Only meaningful for names where isValidLayer is true.
		return _subLayersVisibilities.get(layer);
	}

	/**
	 * Adds the name if it is absent, then revalidates the value object; unlike
	 * updateSubLayersVisibilities, it fires no listener event.
	 */
	public void setSubLayerVisible(String layerName, boolean isOn)
	{
		if ( !isOn ){
			_subLayersVisibilities.put(layerName, false);
		}else{
			_subLayersVisibilities.put(layerName, true);
		}

		try
		{
			revalidateValueObject();
		}
		catch (RetrieverException e)
		{
			LoggerUtils.logStackTrace(_log, e);
		}
	}

	/**
	 * Calls the subLayersVisibilityChanged method on each listener as held in _subLayerListeners
	 * @param e DataLayerEvent
	 */
	public void fireSubLayersVisibilityChangedEvent(DataLayerEvent e)
	{
		for (SubLayersListener listener : _subLayerListeners)
		{
			listener.subLayersVisibilityChanged(e);
		}
	}

	/**
	 * Adds the specified SubLayerListener to _subLayerListener list.
	 * @param listener the listener to be notified on visibility changes of SubLayers
	 */
	public void addSubLayerListener(SubLayersListener listener)
	{
		// The contains check stops the same listener from being added twice, so it is notified
		// only once per event.
		if ( !_subLayerListeners.contains(listener) )
			_subLayerListeners.add(listener);
	}

	/**
	 * Removes the specified SubLayerListener from the _subLayerListener list.
	 * @param subLayerListener
	 */
	public boolean removeSubLayerListener(SubLayersListener subLayerListener)
	{
		return _subLayerListeners.remove(subLayerListener);
	}

}
