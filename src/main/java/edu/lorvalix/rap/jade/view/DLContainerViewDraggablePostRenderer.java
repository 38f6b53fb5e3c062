package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Map;

import javax.swing.JToggleButton;

import org.jdom.Element;

/**
 * An abstract DLContainerViewPostRenderer & MouseListener that draws an arbitrary graphic, which
 * the user may move around inside of the containing DLContainerView by dragging it with the mouse.
 */
public abstract class DLContainerViewDraggablePostRenderer extends JadeXMLizableImpl implements DLContainerViewPostRenderer, MouseListener, MouseMotionListener,
	java.awt.event.ItemListener
{
	/** Constants used for XML reading.... */
	private static final String ATTRIBUTE_X = "x";
	private static final String ATTRIBUTE_Y = "y";
	private static final String ATTRIBUTE_WIDTH = "width";
	private static final String ATTRIBUTE_HEIGHT = "height";
	private static final String ATTRIBUTE_DRAW_WHILE_DRAGGING = "drawWhileDragging";

	/** The position in the DLCV of the rendered graphic. */
    private int _x = 0;
    private int _y = 0;
    
    /** The size in the DLCV of the rendered graphic. */
    private int _width = 1;
    private int _height = 1;

    /**
     * This is true only between a BUTTON1 press inside the graphic and the next BUTTON1 release.
     */
    private boolean _draggingIsActive = false;
    
    /** The point where the mouse button was pushed. */
    private Point _initPoint = null;
    
    private Point _endPoint = null;
    
    /**
     * This is the offset from the graphic's corner to the press point. For example, a corner at
     * (100,50) pressed at (110,58) gives (10,8); dragging to (200,100) then puts the corner at
     * (190,92).
     */
    private Point _clickOriginOffset = null;
    
    /** The DLContainerView in which this gadget will be drawn... */
    private DLContainerView _dlcView = null;

    /** Whether or not to render... */
    private boolean _visible = false;

    /** Whether the graphic moves while dragging, rather than only when the button is released. */
    private boolean _drawWhileDragging = true;


	/**
	 * Renders the graphic on top of the DLContainerView's contents.
	 */
	public abstract void render(DLContainerView dlcView, Graphics g);


    /** Set size of graphic. */
    public void setSize (int width, int height)
    {
        setSize(new Dimension(width, height));
    }

	/** Set size of graphic. */
    public void setSize (Dimension d)
    {
        // Size is not clamped, and the position is not rechecked after resizing.
        _width = d.width;
        _height = d.height;
    }

	/** Get size of graphic. */
    public Dimension getSize ()
    {
        return new Dimension(_width, _height);
    }


	/**
	 * Set position of graphic in terms of x, y offset of its upper-left corner in the DLContainerView.
	 * The position is adjusted so the graphic stays within the bounds of the DLContainerView.
	 */
    public void setPosition (int x, int y)
    {
        setPosition(new Point(x,y));
    }

    /** As above, a setPosition using a Point object. */
    public void setPosition (Point p)
    {
        // A DLContainerView must be set first, because the clamp reads its size. The far-edge
        // checks run after the zero checks, so a graphic wider than the view ends at a negative x.
        // For example, with view width 400 and graphic width 50, x=380 becomes 350.
        _x = p.x;
        _y = p.y;

        // Don't allow negative positions, or positions past the far edges...
        if (_x < 0)
            _x = 0;
        if (_x + _width >= _dlcView.getWidth())
            _x = _dlcView.getWidth() - _width;

        if (_y < 0)
            _y = 0;
        if (_y + _height >= _dlcView.getHeight())
            _y = _dlcView.getHeight() - _height;
    }

    /** Get position in terms of upper left corner of graphic. */
    public Point getPosition ()
    {
        return new Point(_x, _y);
    }

    /** Set whether the graphic follows the mouse while dragging.
     *  See _drawWhileDragging for more detail. */
    public void setDrawWhileDragging (boolean drawWhileDragging)
    {
    	_drawWhileDragging = drawWhileDragging;
    }

    /** See _drawWhileDragging for more detail. */
    public boolean getDrawWhileDragging ()
    {
    	return _drawWhileDragging;
    }


	/** Set the DLContainerView on which this gadget's drawings will be rendered.
	 *  This object is moved from any previous DLContainerView and registered with the new one
	 *  as a post renderer, mouse listener and mouse motion listener. */
	public void setDLContainerView(DLContainerView dlcView)
	{
	    // Setting the same view again returns early, so listeners are not registered twice.
	    if (_dlcView == dlcView)
	        return;

		if (_dlcView != null)
		{
            _dlcView.removePostRenderer(this);
			_dlcView.removeMouseListener(this);
			_dlcView.removeMouseMotionListener(this);
		}

		_dlcView = dlcView;
		// The new view must be non-null, since this is called on it directly.
		_dlcView.addPostRenderer(this);
		_dlcView.addMouseListener(this);
		_dlcView.addMouseMotionListener(this);
	}

	public void repaint()
	{
		_dlcView.repaint();
	}

	/** You can turn the extra graphic off or on. */
	public void setVisible(boolean visible)
	{
		// This repaints even when visibility is unchanged, so a view must be set.
		_visible = visible;
		repaint();
	}

	public boolean isVisible()
	{
		return _visible;
	}


	public void mouseClicked(MouseEvent e)
	{
	}


    public void mousePressed(MouseEvent e)
    {
		// A hidden graphic cannot be picked up.
		if (! isVisible())
			return;

    	if (e.getButton() == MouseEvent.BUTTON1)
    	{
			// These are the graphic's current bounds. A press outside them starts no drag.
			Polygon area = new Polygon(	new int[]{_x, _x+_width, _x+_width, _x},
										new int[]{_y, _y, _y+_height, _y+_height},
										4);
			if (area.contains(e.getPoint()))
			{
				_draggingIsActive = true;
				_initPoint = e.getPoint();
				_clickOriginOffset = new Point(_initPoint.x - _x, _initPoint.y - _y);
			}
		}
    }


    public void mouseReleased(MouseEvent e)
    {
		if (! isVisible())
			return;

		if (e.getButton() == MouseEvent.BUTTON1)
		{
			// In draw-while-dragging mode the graphic already followed the mouse, so release only
			// resets the state. Otherwise it moves by the total press-to-release delta: a press at
			// (10,10) and release at (40,25) move it by (30,15).
			if (_draggingIsActive && (_initPoint != null) && (! _drawWhileDragging))
            {
				_endPoint = e.getPoint();
				int dx = _endPoint.x - _initPoint.x;
				int dy = _endPoint.y - _initPoint.y;
				setPosition(_x + dx, _y + dy);
				repaint();
            }
            // This resets even if the press missed the graphic.
            _draggingIsActive = false;
            _initPoint = null;
            _clickOriginOffset = null;
            _endPoint = null;
		}
    }

    public void mouseEntered(MouseEvent e)
    {
    }
    public void mouseExited(MouseEvent e)
    {
    }

	public void mouseDragged(MouseEvent e)
	{
		if (! isVisible())
			return;

        // No button is checked here. Dragging counts only after a BUTTON1 press inside the
        // graphic.
        if (_draggingIsActive && _drawWhileDragging)
		{
            Point p = e.getPoint();
            // Keep the offset between the mouse and the graphic's origin
            setPosition(p.x - _clickOriginOffset.x, p.y - _clickOriginOffset.y);
            repaint();
		}
	}

	public void mouseMoved(MouseEvent e)
    {
    }


	/**
	 * Let a toggle button show or hide this gadget.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Sources other than toggle buttons are ignored.
		if (! (e.getSource() instanceof JToggleButton))
			return;
			
		JToggleButton button = (JToggleButton) e.getSource();
		setVisible(button.isSelected());
	}


    public String getXMLElementName()
    {
        return "DraggablePostRenderer";
    }


    /**
     * Resolves the "dlcViewId" reference and parses the following attributes:
     * <ul>
     * <li> "x", "y" IFF x and y are both specified
     * <li> "width", "height" IFF width and height are both specified
     * <li> "drawWhileDragging"
     * </ul>
     */
    public void resolveXMLObjectRefs(Element e, Map bucket) throws Exception
    {
        super.resolveXMLObjectRefs(e, bucket);

	    // The view is set before x/y are read because setPosition clamps against its size.
	    // Position is applied before size, so it is clamped with the previous size, which is 1x1
	    // by default.
	    DLContainerView dlcView = (DLContainerView) ReferencedObjectUtils.resolveReferencedObject(e, "dlcViewId", bucket);
	    if (null == dlcView)
		throw new InvalidXMLException("No DLContainerView available for " + getClass().getName() + ": " + getId());
	    setDLContainerView(dlcView);

        try
        {
            // Each pair is applied only when both of its attributes are present.
            if (e.getAttribute(ATTRIBUTE_X) != null &&
                e.getAttribute(ATTRIBUTE_Y) != null)
            {
                int x = Integer.parseInt(e.getAttributeValue(ATTRIBUTE_X));
                int y = Integer.parseInt(e.getAttributeValue(ATTRIBUTE_Y));
                setPosition(x, y);
            }
            if (e.getAttribute(ATTRIBUTE_WIDTH) != null &&
                e.getAttribute(ATTRIBUTE_HEIGHT) != null)
            {
                int w = Integer.parseInt(e.getAttributeValue(ATTRIBUTE_WIDTH));
                int h = Integer.parseInt(e.getAttributeValue(ATTRIBUTE_HEIGHT));
                setSize(w,h);
            }
            if (e.getAttribute(ATTRIBUTE_DRAW_WHILE_DRAGGING) != null)
            {
            	// Any value other than "true" (ignoring case) gives false.
            	boolean drawWhileDragging = Boolean.valueOf(e.getAttributeValue(ATTRIBUTE_DRAW_WHILE_DRAGGING));
                setDrawWhileDragging(drawWhileDragging);
            }
        }
        catch (NumberFormatException nfx)
        {
            // Malformed numbers reach the caller. Only a NullPointerException is swallowed, and
            // settings applied before it are kept.
            throw nfx;
        }
        catch (NullPointerException npx)
        {
            // Missing values are ignored.
        }
    }
    
}
