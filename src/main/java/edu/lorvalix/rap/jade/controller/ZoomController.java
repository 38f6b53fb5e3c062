/*
 * Holds the zoom state, a lon/lat area and a projected view rectangle, and pushes it to targets
 * through a ChangeZoomVisitor. setZooms stores both values, visits the targets, and then notifies
 * listeners, so targets have the new zoom before any listener hears of it. The area can never be
 * null. The view rectangle stays null until the first setZooms call.
 */
package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.controller.visitor.ChangeZoomVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.geo.ProjectedRect;

import java.util.Iterator;
import java.util.logging.Logger;

public class ZoomController extends Controller
{
	private static final Logger _log = Logger.getLogger(ZoomController.class.getName());
		
	public static final String ZOOM_CONTROLLER_XML_ELEMENT = "ZoomController";
	
	private OrientedLonLatArea _worldPoly = null;
	private ProjectedRect _viewRect = null;
		
	public ZoomController(OrientedLonLatArea poly)
	{
		this(poly, new ChangeZoomVisitor());
	}
	
	public ZoomController(OrientedLonLatArea poly, ChangeZoomVisitor visitor)
	{
		super(visitor);
		// Rejecting null here means makeVisitor never passes a null area to the visitor.
		if(poly == null)
			throw new NullPointerException("Cannot create with null LonLatRect in ZoomController().");
		_worldPoly = poly;
	}

	protected Visitor makeVisitor()
	{		
		// Before the first setZooms call, the visitor receives a null view rectangle.
		ChangeZoomVisitor visitor = (ChangeZoomVisitor) super.makeVisitor();
		if(visitor == null)	return null;
		visitor.setLonLatPoly(_worldPoly);
		visitor.setViewRectangle(_viewRect);
		return visitor;
	}


	public final String getXMLElementName()
	{
		return ZOOM_CONTROLLER_XML_ELEMENT;
	}
	
	public void setChangeZoomVisitor(ChangeZoomVisitor visitor)
	{
		super.setVisitor(visitor);
	}

	public void setZooms(OrientedLonLatArea poly, ProjectedRect viewRect)
	{
		if((poly == null) || (viewRect == null))
			throw new NullPointerException("Cannot set a null poly or viewRect in ZoomController.setZooms.");
		_worldPoly = poly;
		_viewRect = viewRect;
		visitTargets();
		fireCurrentZoomChangedEvent(new ControllerEvent(this));
	}
	
	protected void fireCurrentZoomChangedEvent(ControllerEvent event)
	{
		Iterator listerIter = getControllerListeners().iterator();
		while (listerIter.hasNext())
		{
			// Every registered listener must implement ZoomControllerListener, otherwise this cast
			// throws ClassCastException.
			ZoomControllerListener lister = (ZoomControllerListener) listerIter.next();
			lister.currentZoomChanged(event);
		}
	}
	
}
