/*
 * A data layer that tracks an XSectController by registering itself as that controller's listener
 * and firing a data-changed event when the current path changes or when the controller is
 * replaced. The controller link is restored from XML by resolving the xsectControllerId reference
 * in the object bucket, and it is written back under the same attribute. Copying gives the new
 * layer the same controller instance as the source layer, not a new controller.
 */
package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.SimpleDataLayer;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class XSectControllerDataLayer extends SimpleDataLayer implements XSectControllerListener, Copyable
{
	private static final Logger _log = Logger.getLogger(XSectControllerDataLayer.class.getName());
	public static final String XSECT_CONTROLLER_ID_ATTRIBUTE = "xsectControllerId";

	private XSectController _xsectController = null;

	public XSectControllerDataLayer()
	{
		setIs2D(true);
	}

	/**
	 * Copy constructor used by copy(); the copy becomes a listener of the same controller object
	 * as the source layer.
	 */
	protected XSectControllerDataLayer(XSectControllerDataLayer layer, CopySettings settings)
		throws Exception
	{	
		super(layer, settings);
		setXSectController(layer.getXSectController());
	}

	public Object copy(CopySettings settings) throws TransferException
	{
		XSectControllerDataLayer copy = null;
		try
		{
			copy = new XSectControllerDataLayer(this, settings);
			// A new JAM id is registered for the copy only when the settings ask for it; null
			// settings skip this step.
			if ((null != settings) && (settings.isValueTrue("key_GenerateJamId")))
			{
				JadeXMLUtils.initInBucket(copy, getJAMId());
			}
		}
		catch (Exception e)
		{
			// Any failure, including one thrown by the copy constructor, reaches callers only as a
			// TransferException.
			throw new TransferException("XSectControllerDataLayer " + getId() + " could not be copied: " + e);
		}
		return copy;
	}

	public XSectController getXSectController()
	{
		return _xsectController;
	}

	public void resolveXMLObjectRefs(final Element element, final Map bucket) throws Exception
	{
		super.resolveXMLObjectRefs(element, bucket);
		
		XSectController xsectControl =
			(XSectController) ReferencedObjectUtils.resolveReferencedObject(element, XSECT_CONTROLLER_ID_ATTRIBUTE, bucket);

		// A missing or unresolvable reference makes the XML invalid, because the layer would have
		// no controller to track.
		if (null == xsectControl)
		{
			throw new InvalidXMLException("XSectController not available for XSectControllerDataLayer " + getId() );
		}
		else
		{
			setXSectController(xsectControl);
		}
	}

	public Element toXML(Map bucket)
	{
		Element element = super.toXML(bucket);
		if (null == element)	return null;

		if (null != getXSectController())
		{
			element =
				JadeXMLUtils.setAttributeOrContent(element, getXSectController(), XSECT_CONTROLLER_ID_ATTRIBUTE, getJAMId());
		}

		return element;
	}

	public void setXSectController(XSectController controller)
	{
		// Detaching from the old controller first stops a replaced controller from still notifying
		// this layer.
		if (_xsectController != null)	_xsectController.removeXSectControllerListener(this);
		// A null controller is accepted but logged, and the layer then listens to no controller.
		if(controller == null)
		{
			_log.log(RapLogLevel.DVLPR_WARNING, 
				"The XSectController passed to setXSectController() was null, for the data layer whose id = " +
				getId() + " and whose display name = " + getDisplayName());			
		}
		_xsectController = controller;
		if (_xsectController != null)	_xsectController.addXSectControllerListener(this);
		// This event fires even when the same controller is set again or the controller is null.
		fireDataChangedEvent(new DataLayerEvent(this));
	}

	public void currentPathChanged(ControllerEvent e)
	{
		fireDataChangedEvent(new DataLayerEvent(this));
	}
	
	/**
	 * Only current-path changes produce a data-changed event; changes to the available paths are
	 * ignored.
	 */
	public void availPathsChanged(ControllerEvent e)
	{
		// Does nothing here.
	}
	
}
