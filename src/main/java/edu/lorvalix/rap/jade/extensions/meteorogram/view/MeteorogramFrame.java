/*
 * Provides a station window that shows meteorogram views as tabs. During XML loading,
 * resolveXMLObjectRefs links a MeteorogramDataLayer through an attribute and adds each child
 * MeteorogramView as a tab. setMeteorogramDataLayer installs a window handler that registers the
 * frame with that layer while the window is open and not iconified, and unregisters it otherwise.
 * setStation calls the data layer directly, so the layer must be set before setStation is called.
 * setTimeController passes the controller to every view loaded so far.
 */
package edu.lorvalix.rap.jade.extensions.meteorogram.view;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramDataLayer;
import edu.lorvalix.rap.jade.view.tool.station.StationJFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JTabbedPane;

import org.jdom.Attribute;
import org.jdom.Element;

public class MeteorogramFrame
        extends StationJFrame
        implements JadeXMLizable
{
	public static final Logger _log = Logger.getLogger(MeteorogramFrame.class.getName());

	// XML support
	public static final String METEOROGRAM_FRAME_ELEM = "MeteorogramFrame";
	/**
	 * Attribute that holds the data layer's id. toXML writes it and resolveXMLObjectRefs reads it
	 * back.
	 */
	public static final String METEOROGRAM_DATALAYER_ID_ATTR = "meteorogramDataLayerId";

	private String _id;
	private String _jamID;
	/**
	 * Defaults to true and is only exposed through canCreateOnLoad and setCreateOnLoad.
	 */
	private boolean _createOnLoad = true;

	private MeteorogramDataLayer _meteorogramDataLayer = null;
	private JTabbedPane _tabbedPane;
	private TimeController _timeController;

	/**
	 * Views in tab order, filled by resolveXMLObjectRefs. getViews returns this same list.
	 */
	private List<MeteorogramView> _views = new ArrayList<MeteorogramView>();

	public MeteorogramFrame()
	{
		super("Meteorogram");
		initGUI();
		// Sizes the frame to the still-empty tabbed pane. addTab packs again each time a tab is
		// added.
		pack();
	}

	private void initGUI()
	{
              Container contentPane = this.getContentPane();
              contentPane.setBackground(Color.WHITE);
              
		_tabbedPane = new JTabbedPane();
                _tabbedPane.setBackground(Color.WHITE);
                
		contentPane.add(_tabbedPane, BorderLayout.CENTER);
	}

	public void setStation(Station station)
	{
		// Requires a non-null station and a data layer that is already set.
		_meteorogramDataLayer.setStation(station);
		String description = station.getDescription();
		// A blank description such as "  " counts as missing, so the title becomes just
		// "Meteorogram for " plus the station id.
		if (description != null && !description.trim().isEmpty())
		{
			setTitle("Meteorogram for " + station.getStationId() + " - "
			        + description);
		}
		else
		{
			setTitle("Meteorogram for " + station.getStationId());
		}
	}

	public List getSelectedStations()
	{
		return super.getSelectedStations();
	}

	/**
	 * @return the jamID
	 */
	public String getJAMId()
	{
		return _jamID;
	}

	/**
	 * @param jadeID
	 *            the jamID to set
	 */
	public void setJAMId(String jadeID)
	{
		_jamID = jadeID;
	}

	/**
	 * @return the createOnLoad
	 */
	public boolean canCreateOnLoad()
	{
		return _createOnLoad;
	}

	/**
	 * @param createOnLoad
	 *            the createOnLoad to set
	 */
	public void setCreateOnLoad(boolean createOnLoad)
	{
		_createOnLoad = createOnLoad;
	}

	/**
	 * @return the ID
	 */
	public String getId()
	{
		return _id;
	}

	/**
	 * @param id
	 *            the ID to set
	 */
	public void setId(String id)
	{
		_id = id;
	}

	public String getXMLElementName()
	{
		return METEOROGRAM_FRAME_ELEM;
	}

	public void initFromXML(Element element, Map bucket) throws Exception
	{
		// Registers this object's id in bucket, then initializes its child objects.
		JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
		JadeXMLUtils.initChildObjects(element, bucket);
	}

	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
	{
		if (JadeXMLUtils.isXMLDebuggingEnabled())
		{
			_log.info(this.getId() + ": resolveXMLObjectRefs()");
		}

		// do the usual resolution of references.
		// this will be sufficient for most classes.
		JadeXMLUtils.resolveXMLObjectRefs(element, bucket);

		// resolve any attributes refering to objects.
		JadeXMLizable meteoDL = null;
		Attribute metarDataLayerViewId = element.getAttribute(METEOROGRAM_DATALAYER_ID_ATTR);
		// When the attribute is absent, the data layer is left as it is. When it refers to an
		// object of another type, the method returns early, so no child view is added as a tab.
		if (metarDataLayerViewId != null)
		{
			
			JadeXMLUtils.getReqdAttribute(element, METEOROGRAM_DATALAYER_ID_ATTR);
			meteoDL = ReferencedObjectUtils.resolveReferencedObject(
			        element, METEOROGRAM_DATALAYER_ID_ATTR, bucket);
			if (!(meteoDL instanceof MeteorogramDataLayer))
			{
				_log.warning("MeteorogramFrame, \"" + this.getId()
				        + ",\" has an attribute, \"" + METEOROGRAM_DATALAYER_ID_ATTR
				        + ",\" that refers to the wrong type of object..");
				return;
			}
			setMeteorogramDataLayer((MeteorogramDataLayer) meteoDL);

		}

	     // Each child MeteorogramView element is looked up through bucket. Views become tabs in
	     // document order, titled by getDisplayName. Anything else is logged and skipped.
	     List<Element> views = element.getChildren("MeteorogramView");
	     for (Element view : views) {
        	   Object meteoView = JadeXMLUtils.getObjectOfClass(view, bucket, MeteorogramView.class,element);
                   
        	   if (meteoView instanceof MeteorogramView)
        	   {
                     MeteorogramView meteorogramView = (MeteorogramView) meteoView;
                     addTab(meteorogramView.getDisplayName(), meteorogramView.getComponent());
                     _views.add(meteorogramView);
        	   }
        	   else {
        	         _log.warning("MeteorogramFrame element has child MeteorogramView with id=\""
                             + view.getAttributeValue("id") + "\" which is not of type "
                             + MeteorogramView.class.getName() + "!");
        	   }
            }
	      
	}

	public void setMeteorogramDataLayer(MeteorogramDataLayer meteorogramDataLayer)
	{
		this._meteorogramDataLayer = meteorogramDataLayer;
		// The handler passes itself to the data layer as the client token. Each call to this
		// method adds a new handler, so two calls mean two registrations per window event.
		class WindowHandler
		        extends WindowAdapter
		        implements WindowStateListener
		{

			public void windowStateChanged(WindowEvent e)
			{
				// Checks only the iconified bit. Any other state change, such as restoring from an
				// icon or maximizing, registers the client again.
				if ((e.getNewState() & Frame.ICONIFIED) != 0)
				{
					_meteorogramDataLayer.unregisterViewClient(this);
				}
				else
				{
					_meteorogramDataLayer.registerViewClient(this);
				}
			}

			@Override
			public void windowOpened(WindowEvent e)
			{
			        _meteorogramDataLayer.registerViewClient(this);
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
			        _meteorogramDataLayer.unregisterViewClient(this);
			}
		}
		WindowHandler handler = new WindowHandler();
		addWindowStateListener(handler);
		addWindowListener(handler);
	}

	public MeteorogramDataLayer getMeteorogramDataLayer()
	{
		return _meteorogramDataLayer;
	}

	@Override
	public Element toXML(Map bucket)
	{
		// Writes the data layer reference only when a layer is set. The views are not written as
		// children.
		Element thisElem = JadeXMLUtils.toXML(this, getXMLElementName(), getClass()
		        .getName(), getId(), bucket);

		// handle attributes pointing to objects.
		if (getMeteorogramDataLayer() != null)
		{
			thisElem.setAttribute(METEOROGRAM_DATALAYER_ID_ATTR, getMeteorogramDataLayer().getId());
		}

		// handle child objects? no.
		return thisElem;
	}

	/**
	 * Repacks after every tab so the frame grows to fit the new component's preferred size.
	 */
	public void addTab(String name, Component component)
	{
		_tabbedPane.addTab(name, component);
		pack();
	}

	public List<MeteorogramView> getViews()
	{
		return _views;
	}

	/**
	 * Only views already in _views receive the controller. Views added later are not updated from
	 * here.
	 */
	public void setTimeController(TimeController tc)
	{
		_timeController = tc;
		for (MeteorogramView view : getViews())
		{
			view.setTimeController(tc);
		}
	}
}
