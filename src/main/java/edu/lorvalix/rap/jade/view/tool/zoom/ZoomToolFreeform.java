package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.view.DLContainerView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

/**
 * A ZoomTool for Views that defines the zoom functionality by having two
 * Rectangles displayed on the screen. The "freeform" Rectangle traces the user
 * movement during the zoom operation, and a "Transformed" Rectangle tries to
 * keep the View's aspect ratio surrounding the "freeform" Rectangle so as not
 * to distort the resultant image of the new Zoomed in View.
 * 
 */
public class ZoomToolFreeform extends ZoomTool
{

    private static Logger _log = Logger.getLogger(ZoomToolFreeform.class
	    .getName());

    /**
     * A thin Stroke for use in drawing the Transformed Rectangle as the user
     * uses the ZoomToolFreeform.
     */
    private Stroke _thinStroke = new BasicStroke(1);

    /**
     * Create a ZoomToolFreeform for a single View.
     * 
     * @param parentView
     *                the View that this Tool should work with.
     * @param jamId
     *                identifier of the JAM to use.
     */
    public ZoomToolFreeform(DLContainerView parentView, String jamId) {

	super(parentView, jamId);
    }

    /**
     * Create a ZoomToolFreeform for an array of Views.
     * 
     * @param parentViews
     *                the Views that this Tool should work with.
     * @param jamId
     *                identifier of the JAM to use.
     */
    public ZoomToolFreeform(DLContainerView[] parentViews, String jamId) {

	super(parentViews, jamId);
    }

    /**
     * @param e
     *                MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent e) {

	int x = e.getPoint().x;
	int y = e.getPoint().y;

	DLContainerView source = (DLContainerView) e.getSource();

	// user might have put mouse up before ever dragging the mouse
	if (this.getZoomingStruct() != null) {

	    // Brings both rectangles to the release point before deciding whether to zoom.
	    mouseDragged(e);

	    // Dragging box is too small, don't do the zoom.
	    if ((int) this.getZoomingStruct().getDragRect().getWidth() < 10) {
		// Only the freeform drag width decides whether the zoom happens.
		Graphics2D g = (Graphics2D) source.getGraphics();
		if (g != null) {
		    try {
			g.setColor(Color.red);
			g.setStroke(this._stroke);
			g.setXORMode(Color.white);
			Rectangle dragRect = this.getZoomingStruct()
				.getDragRect();
			// Both boxes are redrawn with the same color and stroke they were drawn with, which
			// erases them under XOR.
			g.drawRect((int) dragRect.getX(), (int) dragRect.getY(),
				(int) dragRect.getWidth(),
				(int) dragRect.getHeight());
			g.setColor(Color.green);
			g.setStroke(this._thinStroke);
			g.setXORMode(Color.white);
			Rectangle zoomRect = this.getZoomingStruct()
				.getZoomRect();
			g.drawRect((int) zoomRect.getX(),
				(int) zoomRect.getY(),
				(int) zoomRect.getWidth(),
				(int) zoomRect.getHeight());
		    } finally {
			g.dispose();
		    }
		}
	    }
	    // perform the zoom
	    else {
		// The zoom uses the green rectangle, including its 2-pixel padding on each side.
		createAndExecPushZoomCommand();
		setActive(false);
	    }

	    this._zoomStruct = null;
	}

    }// end mouseReleased( MouseEvent e )

    /**
     * @param e
     *                MouseEvent
     */
    @Override
    public void mouseDragged(MouseEvent e) {

	int x = e.getPoint().x;
	int y = e.getPoint().y;

	DLContainerView source = (DLContainerView) e.getSource();

	if (this.getZoomingStruct() != null) {

	    // zoomStart is where the user started the dragging rect.
	    double zoomStartX = this.getZoomingStruct().getClickPoint()
		    .getX();
	    double zoomStartY = this.getZoomingStruct().getClickPoint()
		    .getY();

	    int zoomRectW = 0; // start with no zoom box
	    int zoomRectH = 0; // start with no zoom box
	    int zoomRectOriginX = 0;
	    int zoomRectOriginY = 0;

	    // The freeform box spans the click and the cursor in any drag direction.
	    int dragRectW = (int) Math.abs(x - zoomStartX);
	    int dragRectH = (int) Math.abs(y - zoomStartY);
	    int dragRectOriginX = x > zoomStartX ? (int) zoomStartX : x;
	    int dragRectOriginY = y > zoomStartY ? (int) zoomStartY : y;

	    double aspectRatio = ((float) source.getHeight() / (float) source
		    .getWidth());

	    zoomRectW = (int) Math.abs(x
		    - this.getZoomingStruct().getClickPoint().getX());
	    int y_range_1 = (int) (aspectRatio * zoomRectW);
	    int y_range_2 = (int) Math.abs(y
		    - this.getZoomingStruct().getClickPoint().getY());

	    // compare range restrictions, keep *larger* range
	    if (y_range_2 > y_range_1) {

		zoomRectH = y_range_2;
		zoomRectW = (int) (zoomRectH / aspectRatio);

	    } else {
		zoomRectH = y_range_1;
	    }

	    /*
	     * Checking to see if the transformed rect is bordering the drag
	     * rect. If the transformed rect is beyond any boundary of the drag
	     * rect, then shift it towards the drag rect so that it eventually
	     * comes to a border
	     */
	    int xShift = 0, yShift = 0;
	    // Centers the aspect box on the drag box along any axis where it is larger. With a click
	    // at (200,200), the cursor at (300,250) and ratio 0.75, height is 75 against a drag height
	    // of 50, so the shift is 12 and origin y is 188.
	    if (zoomRectW > dragRectW) {
		xShift = (zoomRectW - dragRectW) / 2;
	    }
	    if (zoomRectH > dragRectH) {
		yShift = (zoomRectH - dragRectH) / 2;
	    }

	    if (x > this.getZoomingStruct().getClickPoint().getX()) {
		zoomRectOriginX = (int) this.getZoomingStruct().getClickPoint()
			.getX();
		zoomRectOriginX -= xShift;
	    } else {
		zoomRectOriginX = (int) this.getZoomingStruct().getClickPoint()
			.getX()
			- zoomRectW;
		zoomRectOriginX += xShift;
	    }
	    if (y > this.getZoomingStruct().getClickPoint().getY()) {
		zoomRectOriginY = (int) this.getZoomingStruct().getClickPoint()
			.getY();
		zoomRectOriginY -= yShift;
	    } else {
		zoomRectOriginY = (int) this.getZoomingStruct().getClickPoint()
			.getY()
			- zoomRectH;
		zoomRectOriginY += yShift;
	    }

	    // Paint the new rectangles.
	    Graphics2D g = (Graphics2D) source.getGraphics();

	    // Both old boxes must be erased with their own color and stroke before their bounds are
	    // overwritten below.
	    if (!this.getZoomingStruct().isFirstZoomRect()) {

		// Get the previous Rectangle, erase it by calling
		// drawRect() again with the same parameters.
		g.setColor(Color.green);
		g.setStroke(this._thinStroke);
		g.setXORMode(Color.white);
		Rectangle prevZoomRect = this.getZoomingStruct().getZoomRect();
		g.drawRect((int) prevZoomRect.getX(), (int) prevZoomRect.getY(),
			(int) prevZoomRect.getWidth(), (int) prevZoomRect
				.getHeight());

		g.setColor(Color.red);
		g.setStroke(this._stroke);
		g.setXORMode(Color.white);
		Rectangle prevDragRect = this.getZoomingStruct().getDragRect();
		g.drawRect((int) prevDragRect.getX(), (int) prevDragRect.getY(),
			(int) prevDragRect.getWidth(), (int) prevDragRect
				.getHeight());
	    } else {
		this.getZoomingStruct().setIsFirstZoomRect(false);
	    }

	    // expand the boundary box, helps ensure the drag rect inside
	    // is persisted in its entirety on screen.

	    zoomRectW += 4;
	    // Padding keeps the green box's lines off the red box's thick edges. In the example above,
	    // the box becomes origin (198,186) and size 104x79.
	    zoomRectH += 4;
	    zoomRectOriginX -= 2;
	    zoomRectOriginY -= 2;

	    // Reset the class data members that keep track of where the
	    // Transform Rectangle is.
	    g.setColor(Color.green);
	    g.setStroke(this._thinStroke);
	    g.setXORMode(Color.white);
	    // The stored bounds include the padding, so the next erase matches this draw exactly.
	    Rectangle zoomRect = this.getZoomingStruct().getZoomRect();
	    zoomRect.setBounds(zoomRectOriginX, zoomRectOriginY, zoomRectW,
		    zoomRectH);
	    g.drawRect(zoomRectOriginX, zoomRectOriginY, zoomRectW, zoomRectH);

	    // Reset the class data members that keep track of where the
	    // Freeform Rectangle is.
	    g.setColor(Color.red);
	    g.setStroke(this._stroke);
	    g.setXORMode(Color.white);
	    Rectangle dragRect = this.getZoomingStruct().getDragRect();
	    dragRect.setBounds(dragRectOriginX, dragRectOriginY, dragRectW,
		    dragRectH);
	    g.drawRect(dragRectOriginX, dragRectOriginY, dragRectW, dragRectH);

	    g.dispose();

	}// end if

    }// end mouseDragged( MouseEvent e )

}// end class ZoomToolFreeform
