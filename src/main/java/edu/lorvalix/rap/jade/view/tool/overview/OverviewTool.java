package edu.lorvalix.rap.jade.view.tool.overview;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.model.latlon.LonLatAreaDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.view.tool.zoom.PushZoomCommand2;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.VscUtil;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * This is the tool that allows grabbing the area layer's bounding polygon on the overview
 * layer, and dragging it around in order to set the area displayed on the main layer.
 * @see edu.lorvalix.rap.jade.view.tool.overview.ViewspaceOverviewTool
 */
public class OverviewTool extends MouseToolImpl
{
	/** The logger for messages from this class. */
	public static final Logger _log = Logger.getLogger(OverviewTool.class.getName());

	/** Area layer in the overview view. */
	private LonLatAreaDataLayer _areaLayer = null;
	
	/** The main view. */
	private DLContainerView _mainView;
	
	/** Cursor type chosen from the mouse position relative to the area polygon. */
	private int _cursor = Cursor.DEFAULT_CURSOR;
	
	// Mouse tracking variables filled and reset during mouse press, drag, and release
	private Point _ovStartingScreenPoint = null;
	/**
	 * The press point in overview world space, and the main-viewspace fields below, are set in
	 * mousePressed and stay fixed for the whole drag.
	 */
	private Point2D.Double _ovStartingWorldPoint = null;

	private Point2D.Double _mainStartingViewPoint = null; // Location cursor began
	private Point2D.Double _mainStartingViewLLcorner = null; // LL corner of starting area
	private Point2D.Double _mainStartingViewULcorner = null;
	private Point2D.Double _mainStartingViewURcorner = null;
	private Point2D.Double _mainStartingViewLRcorner = null;
	/**
	 * Main view screen aspect ratio taken at press time; the resize branches scale the sideways
	 * shift of the corners by it.
	 */
	private double _mainScreenAspectRatio;

	/**
	 * Advanced only after an accepted drag step, so the FromPrev deltas are measured from the last
	 * cursor position that produced a valid area.
	 */
	private Point2D.Double _mainPreviousViewPoint = null; // Location of cursor last time computed
	/**
	 * Overview screen offset from the press of the last rejected step; both are zero after an
	 * accepted step or a release.
	 */
	private int _illegalDragX = 0, _illegalDragY = 0;     // nonzero if not drawing a polygon

	public OverviewTool(DLContainerView parentView, String jamId, LonLatAreaDataLayer areaLayer,
		DLContainerView mainView)
	{
		super(parentView, jamId);
		this._areaLayer = areaLayer;
		this._mainView = mainView;
	}
    
	/* 
	 * - If the cursor is near an edge of the area polygon, set a resize cursor for that edge.
	 * - If it's inside the polygon, set the move cursor.
	 * - Otherwise use the default cursor.
	 * Nothing happens while a drag is in progress.
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		if (!isActive()) return;
		// A non-null start point means a press on the polygon is in progress, and the cursor must
		// not change until release.
		if(_ovStartingScreenPoint != null) return; // don't do anything if dragging
		
		// Get the current mouse position in screen space
		int x = e.getX();
		int y = e.getY();
	
		// transform mouse position to world space.
		Point2D.Double worldPoint = new Point2D.Double();
		Xform screenToWorld = XformFactory.getInstance().createXform(
			this.getParentView().getViewSpaceCoordinator(), 
			new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
		worldPoint = screenToWorld.xform(new Point2D.Double(x,y), worldPoint);

		// also need view space transform
		Xform worldToView = XformFactory.getInstance().createXform(
			this.getParentView().getViewSpaceCoordinator(), 
			new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW));
		
		// get curr area.
		OrientedLonLatArea currArea = _areaLayer.getArea();
		
		// Calculate a new worldpoint 2 pixels lower down the screen
		Point2D.Double radiusPoint = screenToWorld.xform(new Point2D.Double(x,y+2), new Point2D.Double()); 
		
		// scale the radius...use the longer of the distances between the (to,bottom)(left,right) corners
		double topSpan = java.lang.Math.abs(currArea.getWorldUR().getX() - currArea.getWorldUL().getX());
		// An oriented area's top and bottom edges can differ in world width, so the longer one is
		// used.
		double botSpan = java.lang.Math.abs(currArea.getWorldLR().getX() - currArea.getWorldLL().getX());
		double horizSpan = topSpan > botSpan ? topSpan : botSpan;

		// two-pixel length expressed as a value of the longer side.
		double radius = java.lang.Math.abs(radiusPoint.getY() - worldPoint.getY()) / horizSpan;

		// Analyze the mouse point to see which edge, if any, it is on.
		
		int mouseLocation = this._areaLayer.getArea().intersects(new LonLatPoint(worldPoint.getX(), worldPoint.getY()), radius); 
		
		// Codes 1 to 4 from intersects map to north, east, south and west edges. Edges are tested
		// before the interior, so a point near an edge gets a resize cursor, not move.
		if(mouseLocation == 1)
		{
			this._cursor = Cursor.N_RESIZE_CURSOR;
		}
		else if(mouseLocation == 2)
		{
			this._cursor = Cursor.E_RESIZE_CURSOR;
		}
		else if(mouseLocation == 3)
		{
			this._cursor = Cursor.S_RESIZE_CURSOR;
		}
		else if(mouseLocation == 4)
		{
			this._cursor = Cursor.W_RESIZE_CURSOR;
		}
		else if(VscUtil.isPointInsidePolyInViewCoords(currArea, worldPoint, worldToView))
		{
			this._cursor = Cursor.MOVE_CURSOR;
		}
		else
		{
			this._cursor = Cursor.DEFAULT_CURSOR;
		}

		// see if we need to change the cursor
		if (this.getParentView().getCursor().getType() != this._cursor)
		{
			try
			{
				JAM jam = JAMLocator.getJAMLocator().getJAM(this.getParentView().getJAMId());
				jam.getCursorManager().setActiveCursor(Cursor.getPredefinedCursor(this._cursor), this.getParentView());
			}
			catch(Exception e1)
			{
				// Failures are only logged; _cursor still decides what the next press does even if
				// the visible cursor did not change.
				LoggerUtils.logStackTrace(_log, e1);
			}
		}
	}

	/* 
	 * If the cursor is on the area polygon, record the starting mouse position and the
	 * area's corners in main viewspace for use while dragging.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		if (!isActive()) return;
		// get the current mouse position in viewspace, and then stor it for later use.
		if(this._cursor != Cursor.DEFAULT_CURSOR)
		{
			int x = e.getX();
			int y = e.getY();
			_ovStartingScreenPoint = new Point(x, y);

			ViewSpaceCoordinator mainVSC = _mainView.getViewSpaceCoordinator();
			Xform mainWorldToView = XformFactory.getInstance().createXform(mainVSC,
				new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW));
			
			Xform overviewScreenToWorld = XformFactory.getInstance().createXform(
				this.getParentView().getViewSpaceCoordinator(), 
				new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));

			// Always use screen coords from overview view when transforming
			// back to main viewspace.
			_ovStartingWorldPoint = overviewScreenToWorld.xform(new Point2D.Double(x, y), new Point2D.Double());
			// Overview screen goes to world with the overview transform, then into main viewspace,
			// so every drag delta is in main view units.
			_mainStartingViewPoint = mainWorldToView.xform(_ovStartingWorldPoint, new Point2D.Double());
			_mainPreviousViewPoint = new Point2D.Double(_mainStartingViewPoint.x, _mainStartingViewPoint.y);
        
			// now get the current space of the main view
			_mainStartingViewLLcorner = mainWorldToView.xform(_areaLayer.getArea().getWorldLL(), new Point2D.Double());
			_mainStartingViewULcorner = mainWorldToView.xform(_areaLayer.getArea().getWorldUL(), new Point2D.Double());
			_mainStartingViewURcorner = mainWorldToView.xform(_areaLayer.getArea().getWorldUR(), new Point2D.Double());
			_mainStartingViewLRcorner = mainWorldToView.xform(_areaLayer.getArea().getWorldLR(), new Point2D.Double());
        
			_mainScreenAspectRatio = mainVSC.getCurrentScreenAspectRatio();
		}
	}

	/*****************************************************
	 * - If not on the area polygon, do not do anything.
	 * - Otherwise move or resize the polygon according to the cursor type, computing
	 *   candidate areas both from the drag start and from the previous drag position,
	 *   and keep the narrower one if it is a valid simple polygon.
	 */
	@Override
	public void mouseDragged(MouseEvent event)
	{
		if (!isActive()) return;
		if (this._cursor == Cursor.DEFAULT_CURSOR)
			return;
	
		//////////// Get current values and deltas ////////////
        
		// First get the mouse delta values for OV screen space
		int x = event.getX();
		int y = event.getY();
		// The start point is set here because mousePressed stores it whenever _cursor is not the
		// default, and mouseMoved leaves _cursor alone during a drag.
		int dragDeltaX = x - this._ovStartingScreenPoint.x;
		int dragDeltaY = y - this._ovStartingScreenPoint.y;
        
		// If a previous drag produced an invalid polygon (illegalDragX,Y are nonzero),
		// only continue the drag if we're going in a direction that corrects the illegal
		// drag; otherwise we'd lose the polygon edge.
		if( (this._illegalDragX != 0) || (this._illegalDragY != 0) )
		{
			int extraIllegalX = 0;
			int extraIllegalY = 0;
            
			if( (this._illegalDragX < 0) && (dragDeltaX < this._illegalDragX) )
			{
				extraIllegalX = this._illegalDragX - dragDeltaX;
			}
			if( (this._illegalDragX > 0) && (dragDeltaX > this._illegalDragX) )
			{
				extraIllegalX = dragDeltaX - this._illegalDragX;
			}
			if( (this._illegalDragY < 0) && (dragDeltaY < this._illegalDragY) )
			{
				extraIllegalY = this._illegalDragY - dragDeltaY;
			}
			if( (this._illegalDragY > 0) && (dragDeltaY > this._illegalDragY) )
			{
				extraIllegalY = dragDeltaY - this._illegalDragY;
			}
            
			// A drag is OK if:
			// - it does not go any further in the illegal direction, OR
			// - the illegal drag was mostly horizontal and there is no extra illegal X, OR
			// - the illegal drag was mostly vertical and there is no extra illegal Y
            
			boolean dragOK = false;
			// With _illegalDragY zero the double division gives infinity, so a purely horizontal
			// rejection takes the ratio > 2 branch.
			double illegalDragRatio = Math.abs((double)this._illegalDragX/this._illegalDragY);
            
			if( (extraIllegalX == 0) && (extraIllegalY == 0) )
			{
				dragOK = true;
			}
			else if( (illegalDragRatio > 2) && (extraIllegalX == 0) )
			{
				dragOK = true;
			}
			else if( (illegalDragRatio < 0.5) && (extraIllegalY == 0) )
			{
				dragOK = true;
			}
			
			// A blocked event leaves the area, the previous point and the illegal offsets
			// unchanged.
			if(!dragOK) return;
		} 
        
		// Get viewspace coordinate transforms
		ViewSpaceCoordinator mainVSC = this._mainView.getViewSpaceCoordinator();
		ViewSpaceCoordinator overviewVSC = this.getParentView().getViewSpaceCoordinator();
	
		Xform mainViewToWorld = XformFactory.getInstance().createXform(mainVSC,
			new XformSpaceSpan(SpaceType.VIEW, SpaceType.WORLD));
		
		Xform overviewScreenToWorld = XformFactory.getInstance().createXform(overviewVSC,
			new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
		
		Xform mainWorldToView = XformFactory.getInstance().createXform(mainVSC,
			new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW));
		                        
		// Get the current cursor point and its world and viewspace equivalents,
		// always based on the most recent overview screen point.
		Point2D.Double cursorWorldPoint = overviewScreenToWorld.xform(
			new Point2D.Double(x, y), new Point2D.Double());
		Point2D.Double cursorViewPoint = mainWorldToView.xform(
			cursorWorldPoint, new Point2D.Double()); 
            
		// Cursor deltas in main view space
		// Note: In the following
		// the 'FromPrev' part means the delta value is measured from the previous position
		// the non-FromPrev includes fromStart, which means the value is measured from the
		// place where the drag originated.
		double dx = cursorViewPoint.x - _mainStartingViewPoint.x;
		double dy = cursorViewPoint.y - _mainStartingViewPoint.y;
		double dxFromPrev = cursorViewPoint.x - _mainPreviousViewPoint.x;
		double dyFromPrev = cursorViewPoint.y - _mainPreviousViewPoint.y;
            
		// New corner points to be calculated and used in setArea
		Point2D.Double newViewLLcorner = null;
		Point2D.Double newViewULcorner = null;
		Point2D.Double newViewURcorner = null;
		Point2D.Double newViewLRcorner = null;
		
		Point2D.Double newViewLLcornerFromPrev = null;
		Point2D.Double newViewULcornerFromPrev = null;
		Point2D.Double newViewURcornerFromPrev = null;
		Point2D.Double newViewLRcornerFromPrev = null;
            
		// 'startings' set in mousePressed, are corners of the area as of that time.
		Point2D.Double sLL = this._mainStartingViewLLcorner;
		Point2D.Double sUL = this._mainStartingViewULcorner;
		Point2D.Double sUR = this._mainStartingViewURcorner;
		Point2D.Double sLR = this._mainStartingViewLRcorner;
            
		// p values are previous corners - ones set last time this mouseDragged executed.
		OrientedLonLatArea pA = this._areaLayer.getArea();
		Point2D.Double pLL = mainWorldToView.xform(pA.getWorldLL(), new Point2D.Double());
		Point2D.Double pUL = mainWorldToView.xform(pA.getWorldUL(), new Point2D.Double());
		Point2D.Double pUR = mainWorldToView.xform(pA.getWorldUR(), new Point2D.Double());
		Point2D.Double pLR = mainWorldToView.xform(pA.getWorldLR(), new Point2D.Double());
            
		//////////// Calculate new corners according to which handle was dragged -- /////////////
		if(this._cursor == Cursor.MOVE_CURSOR)
		{
			newViewLLcorner = new Point2D.Double(sLL.x + dx, sLL.y + dy);
			newViewULcorner = new Point2D.Double(sUL.x + dx, sUL.y + dy);
			newViewURcorner = new Point2D.Double(sUR.x + dx, sUR.y + dy);
			newViewLRcorner = new Point2D.Double(sLR.x + dx, sLR.y + dy);
            
			newViewLLcornerFromPrev = new Point2D.Double(pLL.x + dxFromPrev, pLL.y + dyFromPrev);
			newViewULcornerFromPrev = new Point2D.Double(pUL.x + dxFromPrev, pUL.y + dyFromPrev);
			newViewURcornerFromPrev = new Point2D.Double(pUR.x + dxFromPrev, pUR.y + dyFromPrev);
			newViewLRcornerFromPrev = new Point2D.Double(pLR.x + dxFromPrev, pLR.y + dyFromPrev);
		}
		else if(this._cursor == Cursor.N_RESIZE_CURSOR)
		{
			// Change dragYasX so that pan is half as sensitive, and screen space is correct.
			double horizShift = dyFromPrev/_mainScreenAspectRatio/2;
            
			newViewLLcorner = new Point2D.Double(sLL.x - horizShift, sLL.y);
			newViewULcorner = new Point2D.Double(sUL.x - horizShift, sUL.y + dy);
			newViewURcorner = new Point2D.Double(sUR.x + horizShift, sUR.y + dy);
			newViewLRcorner = new Point2D.Double(sLR.x + horizShift, sLR.y);
            
			newViewLLcornerFromPrev = new Point2D.Double(pLL.x - horizShift, pLL.y);
			newViewULcornerFromPrev = new Point2D.Double(pUL.x - horizShift, pUL.y + dyFromPrev);
			newViewURcornerFromPrev = new Point2D.Double(pUR.x + horizShift, pUR.y + dyFromPrev);
			newViewLRcornerFromPrev = new Point2D.Double(pLR.x + horizShift, pLR.y);
		}
		else if(this._cursor == Cursor.E_RESIZE_CURSOR)
		{
			// Change dragXasY so that pan is in correct screen space, and is 1/2 sensitive
			double vertShift = dxFromPrev*_mainScreenAspectRatio/2;
            
			newViewLLcorner = new Point2D.Double(sLL.x, sLL.y - vertShift);
			newViewULcorner = new Point2D.Double(sUL.x, sUL.y + vertShift);
			newViewURcorner = new Point2D.Double(sUR.x + dx, sUR.y + vertShift);
			newViewLRcorner = new Point2D.Double(sLR.x + dx, sLR.y - vertShift);
            
			newViewLLcornerFromPrev = new Point2D.Double(pLL.x, pLL.y - vertShift);
			newViewULcornerFromPrev = new Point2D.Double(pUL.x, pUL.y + vertShift);
			newViewURcornerFromPrev = new Point2D.Double(pUR.x + dxFromPrev, pUR.y + vertShift);
			newViewLRcornerFromPrev = new Point2D.Double(pLR.x + dxFromPrev, pLR.y - vertShift);
		}
		else if(this._cursor == Cursor.S_RESIZE_CURSOR)
		{
			double horizShift = dyFromPrev/_mainScreenAspectRatio/2;
            
			newViewLLcorner = new Point2D.Double(sLL.x + horizShift, sLL.y + dy);
			newViewULcorner = new Point2D.Double(sUL.x + horizShift, sUL.y);
			newViewURcorner = new Point2D.Double(sUR.x - horizShift, sUR.y);
			newViewLRcorner = new Point2D.Double(sLR.x - horizShift, sLR.y + dy);
            
			newViewLLcornerFromPrev = new Point2D.Double(pLL.x + horizShift, pLL.y + dyFromPrev);
			newViewULcornerFromPrev = new Point2D.Double(pUL.x + horizShift, pUL.y);
			newViewURcornerFromPrev = new Point2D.Double(pUR.x - horizShift, pUR.y);
			newViewLRcornerFromPrev = new Point2D.Double(pLR.x - horizShift, pLR.y + dyFromPrev);
		}
		else if(this._cursor == Cursor.W_RESIZE_CURSOR)
		{
			double vertShift = dxFromPrev*_mainScreenAspectRatio/2;
            
			newViewLLcorner = new Point2D.Double(sLL.x + dx, sLL.y + vertShift);
			newViewULcorner = new Point2D.Double(sUL.x + dx, sUL.y - vertShift);
			newViewURcorner = new Point2D.Double(sUR.x,      sUR.y - vertShift);
			newViewLRcorner = new Point2D.Double(sLR.x,      sLR.y + vertShift);
            
			newViewLLcornerFromPrev = new Point2D.Double(pLL.x + dxFromPrev, pLL.y + vertShift);
			newViewULcornerFromPrev = new Point2D.Double(pUL.x + dxFromPrev, pUL.y - vertShift);
			newViewURcornerFromPrev = new Point2D.Double(pUR.x,              pUR.y - vertShift);
			newViewLRcornerFromPrev = new Point2D.Double(pLR.x,              pLR.y + vertShift);
		}
        
		//////////// use the newly-calculated corner points to reset the area. ////////////
        
		// Transform the new corners from main viewspace back to world space.
		Point2D.Double nnewWorldLLcorner = mainViewToWorld.xform(newViewLLcorner, new Point2D.Double());
		Point2D.Double nnewWorldULcorner = mainViewToWorld.xform(newViewULcorner, new Point2D.Double());
		Point2D.Double nnewWorldURcorner = mainViewToWorld.xform(newViewURcorner, new Point2D.Double());
		Point2D.Double nnewWorldLRcorner = mainViewToWorld.xform(newViewLRcorner, new Point2D.Double());
            
		Point2D.Double nnewWorldLLcornerFromPrev = mainViewToWorld.xform(newViewLLcornerFromPrev, new Point2D.Double());
		Point2D.Double nnewWorldULcornerFromPrev = mainViewToWorld.xform(newViewULcornerFromPrev, new Point2D.Double());
		Point2D.Double nnewWorldURcornerFromPrev = mainViewToWorld.xform(newViewURcornerFromPrev, new Point2D.Double());
		Point2D.Double nnewWorldLRcornerFromPrev = mainViewToWorld.xform(newViewLRcornerFromPrev, new Point2D.Double());
            
		Point2D.Double[] corners = { nnewWorldLLcorner, nnewWorldULcorner, nnewWorldURcorner, nnewWorldLRcorner };
		OrientedLonLatArea newPolyFromStart = new OrientedLonLatArea(corners, corners);
		corners = new Point2D.Double[] { nnewWorldLLcornerFromPrev, nnewWorldULcornerFromPrev, 
			nnewWorldURcornerFromPrev,  nnewWorldLRcornerFromPrev };
		OrientedLonLatArea newPolyFromPrev = new OrientedLonLatArea(corners, corners);
            
		// create the new viewspace
		Space newViewSpaceFromStart = mainVSC.createBestFitViewPortFromWorldPoly(newPolyFromStart, mainVSC.getCurrentScreenSpace());
		Space newViewSpaceFromPrev = mainVSC.createBestFitViewPortFromWorldPoly(newPolyFromPrev, mainVSC.getCurrentScreenSpace());

		// A NaN origin from the previous-based fit drops the event with no state change; the
		// from-start fit is not tested here.
		if(Double.isNaN(newViewSpaceFromPrev.getOrigin().getX()))
		{
			return;
		}

		// and convert that back into an expanded area, for setArea.
		OrientedLonLatArea areaFromStart = VscUtil.getScreenOrViewAsLonLatArea(newViewSpaceFromStart, mainViewToWorld,
                                                                             8);
		OrientedLonLatArea areaFromPrev = VscUtil.getScreenOrViewAsLonLatArea(newViewSpaceFromPrev, mainViewToWorld,
                                                                            8);
            
		// Use the area measured from the previous position if it is narrower at the top or bottom
		OrientedLonLatArea area = areaFromStart;
		double startSizeTop = java.lang.Math.abs(areaFromStart.getWorldUL().getX() - areaFromStart.getWorldUR().getX());
		double startSizeBot = java.lang.Math.abs(areaFromStart.getWorldLL().getX() - areaFromStart.getWorldLR().getX());
		double prevSizeTop = java.lang.Math.abs(areaFromPrev.getWorldUL().getX() - areaFromPrev.getWorldUR().getX());
		double prevSizeBot = java.lang.Math.abs(areaFromPrev.getWorldLL().getX() - areaFromPrev.getWorldLR().getX());
 
        
		if(prevSizeTop < startSizeTop) area = areaFromPrev;
		else if(prevSizeBot < startSizeBot) area = areaFromPrev;

		// Only a NaN-free simple polygon is applied. Setting the layer's area changes what pA
		// reads on the next event.
		if( !area.hasNaNPoints() && VscUtil.isSimplePolyInViewCoords(area, mainWorldToView) )
		{
			this._illegalDragX = 0;
			this._illegalDragY = 0;
			
			this._mainPreviousViewPoint = new Point2D.Double(cursorViewPoint.x, cursorViewPoint.y);
			this._areaLayer.setArea(area);
		}
		else
		{
			// The offset from the press is kept so later events are filtered by the check at the
			// top of this method.
			this._illegalDragX = dragDeltaX;
			this._illegalDragY = dragDeltaY;
			_log.severe("Skipping zoom because NaN: " + area.hasNaNPoints() + " Simple: "
                    + VscUtil.isSimplePolyInViewCoords(area, mainWorldToView) );
		}
	}
    
	@Override
	public void mouseReleased(MouseEvent event)
	{
		if (!isActive()) return;
		// State is cleared before the zoom, so an exception thrown below still leaves the tool
		// idle. This runs even when no drag took place, and the zoom then uses the unchanged area.
		this._ovStartingScreenPoint = null;
		this._mainStartingViewPoint = null;
		this._mainStartingViewLLcorner = null;
		this._mainStartingViewULcorner = null;
		this._mainStartingViewURcorner = null;
		this._mainStartingViewLRcorner = null;
		this._mainPreviousViewPoint = null;
		this._illegalDragX = 0;
		this._illegalDragY = 0;
		this._cursor = Cursor.DEFAULT_CURSOR;
		try
		{
			JAM jam = JAMLocator.getJAMLocator().getJAM(this.getParentView().getJAMId());
			jam.getCursorManager().setActiveCursor(Cursor.getPredefinedCursor(this._cursor), this.getParentView());
		}
		catch(Exception e1)
		{
			LoggerUtils.logStackTrace(_log, e1);
		}

		// Zoom the main view to the screen rectangle spanned by the NW and SE corners
		// of the final area.
		OrientedLonLatArea finalArea = this._areaLayer.getArea();
		// UL must map to the top-left and LR to the bottom-right of the main screen; otherwise a
		// RuntimeException leaves this handler.
		Point2D.Double origin = finalArea.getWorldUL();  // get point in NW corner
		Point2D.Double SEcorner = finalArea.getWorldLR(); // get point in SE corner
		Xform xform = XformFactory.getInstance().createXform(this._mainView.getViewSpaceCoordinator(),
			new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
		
		Point2D.Double originPoint = xform.xform(origin, new Point2D.Double());
		Point2D.Double SEpoint = xform.xform(SEcorner, new Point2D.Double());

		double xExtent = SEpoint.x - originPoint.x;
		double yExtent = SEpoint.y - originPoint.y;
		if (xExtent < 0)
		{
			throw new RuntimeException("Cannot zoom to negative X extent: " + xExtent);
		}
		if (yExtent < 0)
		{
			throw new RuntimeException("Cannot zoom to negative Y extent: " + yExtent);
		}
        
		// The zoom runs through the JAM wrapped in HourGlassCommand; failures here are logged, not
		// rethrown.
		PushZoomCommand2 command = new PushZoomCommand2(this._mainView, originPoint, xExtent, yExtent,
			"OverviewTool::mouseReleased() with id: " + this.getId());
		try
		{
			JAMLocator.getJAMLocator().getJAM(this.getJAMId()).executeCommand(new HourGlassCommand(command));
		}
		catch (Exception ex)
		{
			_log.warning("Exception while getting JAM from JAMLocator:" + ex);
			_log.throwing(OverviewTool.class.getName(), "mouseReleased", ex);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent event) {	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent event) {	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent event) 
	{		
		// Only the visible cursor is reset; _cursor and the drag fields stay as they were.
		if (!isActive()) return;
		try
		{
			JAM jam = JAMLocator.getJAMLocator().getJAM(this.getParentView().getJAMId());
			jam.getCursorManager().setActiveCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR), this.getParentView());

		}
		catch(Exception e1)
		{
			LoggerUtils.logStackTrace(_log, e1);
		}
	}
}
