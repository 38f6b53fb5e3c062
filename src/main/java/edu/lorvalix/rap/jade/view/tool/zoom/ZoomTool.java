package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.VscUtil;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

/**
 * A MouseTool that allows users to perform a zoom by clicking the mouse in a
 * View or Views.
 * <p>
 * A ZoomTool has an interior ZoomingStruct member that keeps track of the
 * Rectangle's that "animate" on the screen to show the ZoomTool operation.
 * 
 */
public class ZoomTool extends MouseToolImpl
{

    /**
     * Width in pixels of the red drag box; the box is erased by redrawing it, so any redraw must
     * use this same stroke.
     */
    private static final float DEFAULT_STROKE_LINE_WIDTH = 3.0f;
    private static Logger _log = Logger.getLogger(ZoomTool.class
	    .getName());

    /**
     * The utility class that's used internally to maintain references to the
     * Rectangles that "animate" on the screen when the ZoomTool operation is
     * active.
     */
    // made protected so that subclasses can access _zoomStruct's fields
    protected ZoomingStruct _zoomStruct = null;

    /**
     * The Stroke that is used to draw the dragging box that the user gets to
     * see when using the ZoomTool.
     */
    protected Stroke _stroke = new BasicStroke(DEFAULT_STROKE_LINE_WIDTH);

    /**
     * Create a ZoomTool for a single View.
     * 
     * @param parentView
     *                the View that this Tool should work with.
     * @param jamId
     *                identifier of the JAM to use.
     */
    public ZoomTool(DLContainerView parentView, String jamId) {
	super(parentView, jamId);
	setActiveCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

    }

    /**
     * Create a ZoomTool for an array of Views.
     * 
     * @param parentViews
     *                the Views that this Tool should work with.
     * @param jamId
     *                identifier of the JAM to use.
     */
    public ZoomTool(DLContainerView[] parentViews, String jamId) {
	super(parentViews, jamId);
	setActiveCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

    }

    /**
     * NOTE: this assumes that the _zoomRect has been properly set by the
     * mouseDragged method. Determine if the _zoomRect when transformed into
     * world coordinates is valid for the 3 following reasons: (1) limit must be
     * set between 90deg and -90deg latitude (2) limit world latitude and
     * longitudes to within valid number range, i.e., no NaN (3) limit this
     * world area to lie within the simplePoly ViewWorld because one may only
     * zoom within a valid map projection, i.e, valid View coordinates
     */
    protected boolean isValidZoom() {

	// With nothing dragged yet there is no rectangle to check, so the zoom is not rejected.
	if (this.getZoomingStruct() == null) {
	    return true;
	}

	if (this.getZoomingStruct().getZoomRect() == null) {
	    return true;
	}

	// Screen y grows downward, so the lower-left corner is at y + height.
	Rectangle r = this.getZoomingStruct().getZoomRect();
	Point2D.Double screenLL = new Point2D.Double(r.getX(), r.getY()
		+ r.getHeight());
	Point2D.Double screenUL = new Point2D.Double(r.getX(), r.getY());
	Point2D.Double screenUR = new Point2D.Double(r.getX() + r.getWidth(), r
		.getY());
	Point2D.Double screenLR = new Point2D.Double(r.getX() + r.getWidth(), r
		.getY()
		+ r.getHeight());

	return isValidZoom(screenLL, screenUL, screenUR, screenLR);
    }

    /**
     * Same check for a rectangle given as origin and size in screen pixels.
     */
    protected boolean isValidZoom(double x, double y, double w, double h) {

	Point2D.Double screenLL = new Point2D.Double(x, y + h);
	Point2D.Double screenUL = new Point2D.Double(x, y);
	Point2D.Double screenUR = new Point2D.Double(x + w, y);
	Point2D.Double screenLR = new Point2D.Double(x + w, y + h);

	return isValidZoom(screenLL, screenUL, screenUR, screenLR);
    }

    /**
     * Rejects the area if any corner maps outside -90..90 latitude or to NaN, or if the world
     * polygon does not map to a simple polygon in view coordinates.
     */
    protected boolean isValidZoom(Point2D.Double LL, Point2D.Double UL,
	    Point2D.Double UR, Point2D.Double LR) {

	// With no parent view there is no coordinate context, so the zoom is allowed.
	DLContainerView dlcv = getParentView();

	if (dlcv == null) {
	    return true;
	}

	ViewSpaceCoordinator vsc = dlcv.getViewSpaceCoordinator();

	/*
	 * NOTE: The following 2 xforms are being done on a per-event basis,
	 * this should be done once when the context changes or creates their
	 * inverses. Context ? Sure, well is this very performance critical?
	 * Without profiling, who can tell?
	 */
	Xform screenToWorld = XformFactory.getInstance().createXform(vsc,
		new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
	Xform worldToView = XformFactory.getInstance().createXform(vsc,
		new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW));

	// Corner order LL, UL, UR, LR is kept in the corners array built below.
	Point2D.Double worldLL = screenToWorld.xform(LL,
		new Point2D.Double());
	Point2D.Double worldUL = screenToWorld.xform(UL,
		new Point2D.Double());
	Point2D.Double worldUR = screenToWorld.xform(UR,
		new Point2D.Double());
	Point2D.Double worldLR = screenToWorld.xform(LR,
		new Point2D.Double());

	Point2D.Double[] corners = { worldLL, worldUL, worldUR, worldLR };
	OrientedLonLatArea newWorldPoly = new OrientedLonLatArea(corners,
		corners);

	// The Y of a world point is treated as latitude. A NaN latitude passes this test, because
	// every comparison with NaN is false; the NaN check below catches it.
	if ((worldLL.getY() > 90.0) || (worldLL.getY() < -90.0)
		|| (worldUL.getY() > 90.0) || (worldUL.getY() < -90.0)
		|| (worldUR.getY() > 90.0) || (worldUR.getY() < -90.0)
		|| (worldLR.getY() > 90.0) || (worldLR.getY() < -90.0)) {

	    return false;
	}

	if (newWorldPoly.hasNaNPoints()) { /* NaNs are bad in world coords */
	    return false;
	} else {
	    if (VscUtil.isSimplePolyInViewCoords(newWorldPoly, worldToView)) {
		return true;
	    } else {
		return false;
	    }
	}
    }

    /**
     * When the ZoomTool has been used by the user, and the operation has been
     * validated by isValidZoom() then this PushZoomCommand2 gets executed to
     * transform the Views the ZoomTool is working on to trim the selected view
     * spaces to new, smaller spaces.
     */
    protected void createAndExecPushZoomCommand() {

	// Each parent view gets its own command built from the same screen rectangle. A failure on one
	// view is logged and the loop goes on to the next.
	PushZoomCommand2 command2 = null;
	for (int i = 0; i < getParentViews().length; i++) {
	    command2 = new PushZoomCommand2(this.getParentViews()[i],
		    new Point2D.Double(this.getZoomingStruct().getZoomRect()
			    .getX(), this.getZoomingStruct().getZoomRect()
			    .getY()),
		    this.getZoomingStruct().getZoomRect().getWidth(),
		    this.getZoomingStruct().getZoomRect().getHeight());
	    // HourGlassCommand wraps the zoom so the busy cursor shows while it runs.
	    try {
		JAMLocator.getJAMLocator().getJAM(this.getJAMId()).executeCommand(
			new HourGlassCommand(command2));
	    } catch (Exception ex) {
		_log
			.warning("Exception "
				+ "while getting JAM from JAMLocator:" + ex);
		_log.throwing(ZoomTool.class.getName(),
			"createAndExecPushZoomCommand", ex);
	    }
	}
    }

    /**
     * Same as above, but zooms to a given screen rectangle instead of the dragged one.
     */
    protected void createAndExecPushZoomCommand(Rectangle2D.Double rect) {

	PushZoomCommand2 command2 = null;
	for (int i = 0; i < getParentViews().length; i++) {
	    command2 = new PushZoomCommand2(getParentViews()[i],
		    new Point2D.Double(rect.getX(), rect.getY()),
		    rect.getWidth(), rect.getHeight());

	    try {
		JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
			new HourGlassCommand(command2));
	    } catch (Exception ex) {
		_log
			.warning("Exception "
				+ "while getting JAM from JAMLocator:" + ex);
		_log.throwing(ZoomTool.class.getName(),
			"createAndExecPushZoomCommand", ex);
	    }
	}
    }

    protected ZoomingStruct getZoomingStruct() {

	return this._zoomStruct;
    }

    protected void setZoomingStruct(ZoomingStruct struct) {

	this._zoomStruct = struct;

    }

    // Begin MouseListener implementation

    /**
     * Overridden to specify this mouseClicked action for the ZoomTool.
     * 
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e) {

    }

    /**
     * Overridden to specify this mousePressed action for the ZoomTool.
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e) {

	if (isActive()) {
	    // A new struct starts every drag; when the tool is inactive none is made, so drag and
	    // release do nothing.
	    this._zoomStruct = new ZoomingStruct(new Point(e.getX(), e.getY()));
	}

    }

    /**
     * Overridden to specify this mouseReleased action for the ZoomTool.
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e) {

	if (!isActive()) {
	    return;
	}

	int x = e.getPoint().x;
	int y = e.getPoint().y;

	DLContainerView source = (DLContainerView) e.getSource();

	if (this.getZoomingStruct() != null) {

	    // Updates the zoom rectangle to the release point in case no drag event arrived there.
	    mouseDragged(e);

	    // Dragging box is too small or invalid, don't do the zoom.
	    if ((int) this.getZoomingStruct().getZoomRect().getWidth() < 10
		    || !isValidZoom()) {
		// In XOR mode, drawing the same rectangle a second time erases it, so this removes the box
		// left by the last drag.
		Graphics2D g = (Graphics2D) source.getGraphics();
		if (g != null) {
		    try {
			g.setColor(Color.red);
			g.setStroke(this._stroke);
			g.setXORMode(Color.white);
			g
				.drawRect((int) this.getZoomingStruct()
					.getZoomRect().getX(),
					(int) this.getZoomingStruct()
						.getZoomRect().getY(),
					(int) this.getZoomingStruct()
						.getZoomRect().getWidth(),
					(int) this.getZoomingStruct()
						.getZoomRect().getHeight());
		    } finally {
			g.dispose();
		    }
		}
	    } else {
		// Only boxes at least 10 pixels wide that pass isValidZoom are zoomed; an invalid box is
		// erased above instead.
		createAndExecPushZoomCommand();
		// The tool turns itself off after one zoom.
		setActive(false);
	    }

	    // Clearing the struct makes later drag events no-ops until the next press.
	    this._zoomStruct = null;
	}
    }

    /**
     * Overridden to specify this mouseEntered action for the ZoomTool.
     * 
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered(MouseEvent e) {

    }

    /**
     * Overridden to specify this mouseExited action for the ZoomTool.
     * 
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited(MouseEvent e) {

    }

    // End MouseListener implementation

    // Begin MouseMotionListener implementation

    /**
     * Overridden to specify the mouseDragged action for the ZoomTool.
     * 
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseDragged(MouseEvent e) {

	if (!isActive()) {
	    return;
	}

	int x = e.getPoint().x;
	int y = e.getPoint().y;

	DLContainerView source = (DLContainerView) e.getSource();

	if (this.getZoomingStruct() != null) {
	    int rectWidth = 0, rectHeight = 0, rectOriginX = 0, rectOriginY = 0;
	    // Height over width of the view, e.g. 300/400 = 0.75 for a 400x300 view.
	    double aspectRatio = ((float) source.getHeight() / (float) source
		    .getWidth());

	    rectWidth = (int) Math.abs(x
		    - this.getZoomingStruct().getClickPoint().getX());
	    int y_range_1 = (int) (aspectRatio * rectWidth);
	    int y_range_2 = (int) Math.abs(y
		    - this.getZoomingStruct().getClickPoint().getY());

	    // compare range restrictions, keep *larger* range
	    if (y_range_2 > y_range_1) {

		// The vertical drag dominates, so width is derived from height. With ratio 0.75, dx=100
		// and dy=120 give height 120 and width 160.
		rectHeight = y_range_2;
		rectWidth = (int) (rectHeight / aspectRatio);

	    } else {
		// With ratio 0.75, dx=100 and dy=50 give height 75 and width 100, so the box keeps the
		// view's shape and still covers the drag.
		rectHeight = y_range_1;
	    }
	    if (x > this.getZoomingStruct().getClickPoint().getX()) {
		rectOriginX = (int) this.getZoomingStruct().getClickPoint()
			.getX();
	    } else {
		// For a drag left of the click, the box extends leftward from the click point.
		rectOriginX = (int) this.getZoomingStruct().getClickPoint()
			.getX()
			- rectWidth;
	    }
	    if (y > this.getZoomingStruct().getClickPoint().getY()) {
		rectOriginY = (int) this.getZoomingStruct().getClickPoint()
			.getY();
	    } else {
		rectOriginY = (int) this.getZoomingStruct().getClickPoint()
			.getY()
			- rectHeight;
	    }

	    // Paint the new rectangle.
	    Graphics2D g = (Graphics2D) source.getGraphics();
	    g.setColor(Color.red);
	    g.setStroke(this._stroke);
	    g.setXORMode(Color.white);

	    // The old box is erased only after one has been drawn. On the first drag nothing is on
	    // screen, and redrawing would paint a stray box.
	    if (!this.getZoomingStruct().isFirstZoomRect()) {

		// Get the previous Rectangle, erase it by calling
		// drawRect() again with the same parameters.
		Rectangle prevZoomRect = this.getZoomingStruct()
			.getZoomRect();
		g.drawRect((int) prevZoomRect.getX(), (int) prevZoomRect
			.getY(), (int) prevZoomRect.getWidth(),
			(int) prevZoomRect.getHeight());
	    } else {
		this.getZoomingStruct().setIsFirstZoomRect(false);
	    }

	    // Reset the class data members that keep track of where the
	    // Rectangle is.
	    Rectangle zoomRect = this.getZoomingStruct().getZoomRect();
	    // The struct must hold exactly what was drawn, since the next event erases by redrawing
	    // these bounds.
	    zoomRect.setBounds(rectOriginX, rectOriginY, rectWidth, rectHeight);

	    g.drawRect(rectOriginX, rectOriginY, rectWidth, rectHeight);

	    g.dispose();
	}

    }

    /**
     * Overridden to specify the mouseMoved action for the ZoomTool.
     * 
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseMoved(MouseEvent e) {

    }

    // End MouseMotionListener implementation

    /**
     * A utility class used internally by ZoomTools to keep track of the
     * Rectangles that are animated on the screen when the user performs a zoom.
     * 
     */
    protected class ZoomingStruct
    {

	/**
	 * Bounds of the aspect-correct box; this is what the zoom command uses.
	 */
	private Rectangle _zoomRectangle = new Rectangle(0, 0, 0, 0);

	private Rectangle _dragRectangle = new Rectangle(0, 0, 0, 0);

	private Point _clickPoint = new Point(0, 0);

	/**
	 * True until the first box is drawn; it tells mouseDragged there is nothing to erase yet.
	 */
	private boolean _isFirstZoomRect = true;

	/**
	 * Construct a new ZoomingStruct.
	 * 
	 * @param clickPoint
	 *                The Point on the screen where the user first clicked
	 *                to start the zoom.
	 */
	public ZoomingStruct(Point clickPoint) {

	    // Stored as given; ZoomTool.mousePressed passes a new Point for each press.
	    this._clickPoint = clickPoint;
	}

	/**
	 * Get the Rectangle that is defined by the actual point on the screen
	 * where the user has dragged the mouse cursor from the original point
	 * of the initial click.
	 * 
	 * @return The dragRectangle.
	 */
	public Rectangle getDragRect() {

	    return this._dragRectangle;
	}

	/**
	 * Get the zoomRectangle, which is defined by the dimensions of the view
	 * space the parent view is working from, and location the user has
	 * dragged the mouse cursor to from the point of the initial click.
	 * 
	 * @return The zoomRectangle.
	 */
	public Rectangle getZoomRect() {

	    return this._zoomRectangle;
	}

	/**
	 * Get the Point on the screen where the user initially clicked the
	 * mouse button to start the zoom operation.
	 * 
	 * @return The clickPoint where the value was set.
	 */
	public Point getClickPoint() {

	    return this._clickPoint;
	}

	/**
	 * True if this ZoomingStruct hasn't been used yet.
	 * 
	 * @return The value of the boolean _isFirstZoomRect, true if there are
	 *         no previous Rectangles defined.
	 */
	public boolean isFirstZoomRect() {

	    return this._isFirstZoomRect;
	}

	/**
	 * Set the _isFirstZoomRect boolean.
	 * 
	 * @param flag
	 *                The value to set _isFirstZoomRect to.
	 */
	public void setIsFirstZoomRect(boolean flag) {

	    this._isFirstZoomRect = flag;
	}
    }

}
