/*
 * Keeps the overview tool's constructor, which stores the overview area layer and the main view,
 * but refuses to handle input. Moves, presses, drags, releases and exits each throw a
 * RuntimeException, while clicks and enters are ignored. Any code that routes mouse events to it
 * must expect that throw on the first such event.
 */
package edu.lorvalix.rap.jade.view.tool.overview;

import edu.lorvalix.rap.jade.model.latlon.LonLatAreaDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * Deprecated viewspace-based variant of the overview tool. Its mouse handlers throw,
 * except for clicks and enters, which are ignored.
 * @see edu.lorvalix.rap.jade.view.tool.overview.OverviewTool
 */
public class ViewspaceOverviewTool extends MouseToolImpl
{
	/** The logger for messages from this class. */
	public static final Logger _log = Logger.getLogger(ViewspaceOverviewTool.class.getName());

	/** Area layer in the overview view. */
	private LonLatAreaDataLayer _areaLayer = null;
	
	/** The main view. */
	private DLContainerView _mainView;
	
	private int _cursor = Cursor.DEFAULT_CURSOR;
	private Point2D.Double _startingScreenPoint = null;
	private Point2D.Double _startingViewspacePoint = null;
	private Point2D.Double _startingViewspaceLLcorner = null;
	private Point2D.Double _startingViewspaceULcorner = null;
	private Point2D.Double _startingViewspaceURcorner = null;
	private Point2D.Double _startingViewspaceLRcorner = null;
	private Point2D.Double _latestViewspaceLLcorner = null;
	private Point2D.Double _latestViewspaceULcorner = null;
	private Point2D.Double _latestViewspaceURcorner = null;
	private Point2D.Double _latestViewspaceLRcorner = null;
	private double _viewspaceAspectRatio;

	/**
	 * Takes the same arguments in the same order as OverviewTool's constructor. The parent view
	 * and JAM id go to MouseToolImpl; the area layer and main view are only stored.
	 */
	public ViewspaceOverviewTool(DLContainerView parentView, String jamId, LonLatAreaDataLayer areaLayer,
		DLContainerView mainView)
	{
		super(parentView, jamId);
		this._areaLayer = areaLayer;
		this._mainView = mainView;
	}
    
	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		// Unlike OverviewTool, there is no isActive() check first, so this throws even while the
		// tool is inactive.
		throw new RuntimeException("ViewspaceOverviewTool is deprecated and should not be used");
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
		// Throws instead of resetting the cursor to the default as OverviewTool does, so leaving
		// the view fails too.
		throw new RuntimeException("ViewspaceOverviewTool is deprecated and should not be used");
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		throw new RuntimeException("ViewspaceOverviewTool is deprecated and should not be used");
	}
	
	@Override
	public void mouseDragged(MouseEvent event)
	{	
		// Drags throw as well, so this tool never changes the area on the layer.
		throw new RuntimeException("ViewspaceOverviewTool is deprecated and should not be used");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent event)
	{
		// Throws before any zoom command could be built or sent to the main view.
		throw new RuntimeException("ViewspaceOverviewTool is deprecated and should not be used");
	}
}
