/*
 * Draws a vertical altitude slider into an off-screen image and turns bead drags into
 * current-altitude commands on an AltitudeController. The altitude-to-pixel factor y_to_alt, the
 * bead position and the sliding flag are shared by the paint, mouse and controller-event paths, so
 * each path recomputes or reuses them in a fixed order. A press on the bead starts a slide, drags
 * move the bead and redraw the image, and a release or exit snaps the bead to the nearest interval
 * and runs a CurrentAltitudeCommand through the JAM wrapped in an HourGlassCommand. Controller
 * events and resizes move the bead back to the controller's current range start.
 */
package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.command.CurrentAltitudeCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.util.JadeDoubleRange;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * This is how we show the user the altitude range.  It creates a small
 * vertical panel displaying a slider object that can be used to select
 * the altitude.
 */
public class AltitudeControllerGUI extends JPanel {
	
	private static Logger log = Logger.getLogger( AltitudeControllerGUI.class.getName() );
	private AltitudeController _altitudeController;
	Image _imageBuffer;
    	private boolean _imageBufferCreated = false;
    	private Dimension bead;              // size of the bead
    	private Dimension axis;               // size of the axis, in pixels
    	private int bead_y;                   // y-position of bead, in pixels
    	private int bead_x;                   // x-position of bead, in pixels
    	private int y_start;                  // stores the start position of the mouse, between frames
    	private Color bead_color;              // color of the bead
    	private Color textColor;               // color of the selected altitude label
    	/**
    	 * Set to 1 only by a press that lands on the bead; createBuffer, drag and release act on
    	 * it only while it is non-zero.
    	 */
    	private int sliding_object = 0;       // are we sliding
    	private Font _font;                    // font used for labeling the ruler
    	/**
    	 * Altitude units per pixel, (max - min) / (height - 2 * bead height); it stays 0 until
    	 * createBuffer, calculateBeadHeight or a release computes it, and setCurrentMinAlt and
    	 * setCurrentMaxAlt reuse whatever value was last stored.
    	 */
    	private float y_to_alt;             // conversion factor between bead position and altitude
    	/**
    	 * Labels are drawn on every second interval, so with the default 1000 a label appears at
    	 * every 2000, and a slide snaps to multiples of 1000.
    	 */
    	private int _interval = 1000;
    	private int _scale = 100;
    	private boolean _showColors;
	
    public AltitudeControllerGUI(AltitudeController altContrlr, boolean _showColors){
    	_altitudeController = altContrlr;
    	_altitudeController.getMinMaxAltitudeRange();
    	Dimension size = new Dimension(100, 100);// 100, 100 is the initial size creation of the axis.
    	bead = new Dimension(14,10);
    	
    	// With the 100x100 start size and a 14x10 bead this puts the bead at x = 18, centred on
    	// the axis at a quarter of the width, and at y = 90, the bottom.
    	bead_x = (int)((size.getWidth() / 4.) - (bead.getWidth() / 2));
    	bead_y = (int)(size.getHeight() - bead.getHeight() );
        
    	setSize(size);
    	setPreferredSize(size);
    	
    	bead_color = new Color(255, 170, 0); //Orange
    	textColor = new Color(204, 0, 0); //Red
    	_font = new Font("Dialog", Font.PLAIN, 10);
    
    	y_to_alt = 0f;
    
    	this._showColors = _showColors;
    	
    //registers one listener for mouse, mouse motion, component and
    //altitude controller events.
    	MyListener listener = new MyListener();  	
    	addMouseListener(listener);
    	addMouseMotionListener(listener);
    	addComponentListener(listener);
    	// The same inner listener takes mouse, motion, resize and controller events, so all of
    	// them work on this panel's one bead state.
    	_altitudeController.addAltitudeControllerListener(listener);
    	try{
    		// Both the state manager and the cursor manager of the controller's JAM take this
    		// panel; a failure there is printed and construction still completes.
    		JAMLocator.getJAMLocator().getJAM( altContrlr.getJAMId() ).getStateManager().addManagedComponent( this );
    		JAMLocator.getJAMLocator().getJAM( altContrlr.getJAMId() ).getCursorManager().addManagedComponent( this );
    	} catch( Exception ex ){
    		ex.printStackTrace();
    	}
    }

    public void paintComponent(Graphics g){
    	super.paintComponent(g);        
    	
    	// If we need to create the image buffer, do it now!
    	if ((_imageBuffer == null) || (_imageBuffer.getWidth(null) != getWidth()) ||
    			(_imageBuffer.getHeight(null) != getHeight())) {
    		createBuffer();
    	}
    	
    	g.drawImage(_imageBuffer, 0, 0, this);
    }

    public void createBuffer() {       
    	float alt = 0f;
    	Dimension size = getSize();
    	// Outside a slide the red label marks the controller's current range start.
    	int selectedAlt = (int)(_altitudeController.getCurrentAltitudeRange().getStart());
    	_imageBuffer = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);        
    	Graphics g = _imageBuffer.getGraphics();
    	
    	// paint in background color
    	g.setColor (getBackground());
    	g.fillRect (0, 0, size.width, size.height);
    	
    	String text = "";
    	g.setFont(_font);
   	
    	/*
    	 * Depending on the position of the bead, the prevailing altitudes are 
    	 * determined.
    	 */
    	
    	bead_x = (int)((size.getWidth() / 4.) - (bead.getWidth() / 2)); 
   		
   		//====================================================================
    	//Painting the axis
    	
    	g.setColor (getForeground());
   		// The axis is a 2-pixel bar centred at a quarter of the width; labels are centred at three
   		// quarters of it.
   		g.fillRect(size.width / 4 - 1, 0, 2, size.height);
   		 
   		// The bead is orange only when the controller is enabled and the min and max altitudes
   		// differ; otherwise it is dark grey.
   		if((_altitudeController.isEnabled())
   				&&(getMinAlt() != getMaxAlt() )){
   			g.setColor(bead_color);
   		} else {
   			g.setColor(Color.DARK_GRAY);
   		}
   		
    	/*Draw The Bead*/
    	g.fillRect(bead_x, bead_y, bead.width, bead.height);
    	g.setColor(Color.black);
    	g.drawRect(bead_x, bead_y, bead.width, bead.height);
   		g.drawLine(bead_x, bead_y + (bead.height / 2), bead_x + bead.width, bead_y + (bead.height / 2));
    	
    	if (sliding_object == 1){
    		// Uses the y_to_alt from the previous rebuild, since it is recomputed only below.
    		// Example: height 120, bead height 10, range 0 to 10000 gives y_to_alt 100; bead_y 57
    		// gives (110 - 57) * 100 = 5300, and (5300 + 500) / 1000 truncates to 5, so 5000 is
    		// marked.
    		alt = (((size.height - bead.height) - bead_y ) * y_to_alt) + getMinAlt();
    		selectedAlt = (((int)((alt + (Math.abs(_interval) / 2)) / _interval)) * _interval);
    	}
    	
    	// Recalculate the y to alt conversion factor
    	y_to_alt = ((float)getMaxAlt() - (float)getMinAlt()) / (float)(size.height - (2 * bead.height));
    	
    	// Gives 1 or -1 so the loop also runs for a negative interval, comparing altitudes in the
    	// reversed order.
    	int sign = _interval / Math.abs(_interval);
    	for (int altitude=getMinAlt(); sign*altitude<=sign*getMaxAlt(); altitude+=(_interval * 2)) {
    		int level = altitude / _scale;
    		text = ""+altitude;
    		Color tColor = getForeground();
    		if (altitude == selectedAlt) {
    			tColor = textColor;
    		}
    		int fontAscent = g.getFontMetrics(_font).getAscent();
    		// Altitude is measured up from the bottom, offset by half a bead; with the numbers
    		// above, 2000 sits at 120 - 5 - 20 = 95.
    		int height = size.height - (bead.height / 2) - (int) ((altitude - getMinAlt()) / y_to_alt);
    		if(height < (fontAscent / 2))
    			height = (fontAscent / 2);  // keep the top label inside the panel
    		
    		Formatter.drawCleanString( 
    			text, 
    			g, 
    			_font, 
    			(size.width * 3) / 4, 
    			height + (fontAscent / 3),
    			0.5, tColor, Color.white);
    	}// end for
    	
    	//Mark the selected altitude when it falls on an unlabelled tick.
    	if((selectedAlt - getMinAlt()) % (_interval * 2) == _interval){
	    		// A selected altitude one interval past a labelled tick has no label of its own,
	    		// so a short red line at the right edge marks its height instead.
	    		int height = -1 + (size.height)- (bead.height / 2) - (int)((selectedAlt - getMinAlt()) / y_to_alt);
	    		g.setColor(textColor);
	    		g.drawLine(size.width - 20, height, size.width, height);
    	}	 
    	g.dispose();
    }
    
    public void handleMousePressed(MouseEvent event) {
    	int x = event.getX();
    	int y = event.getY();
    	Dimension size = getSize();
    
    	// The hit box is the bead width centred on the axis at a quarter of the width, and the
    	// vertical span from bead_y to bead_y plus the bead height.
    	if ((x >= (size.width / 4 - (bead.width / 2))) &&
    			(x <= (size.width / 4 + (bead.width / 2)))) {
    		if ((y >= bead_y) && (y <= bead_y + bead.height)) {
    			sliding_object = 1;
    			y_start = y;
    		}     
    	} else {
    		sliding_object = 0;
    	}
    	
    }
    public void handleMouseClicked(MouseEvent e) {}
    
    /**
     * Also reached from mouseExited, so leaving the panel during a slide commits the altitude as a
     * release would.
     */
    public void handleMouseReleased(MouseEvent event) {
    	JadeDoubleRange curRange = new JadeDoubleRange( 0.0, 0.0 );
   	
    	if (sliding_object != 0) {
    		processMouseMotionEvent(event);
    		sliding_object = 0;
    		Dimension size = getSize();
    		// Recalculate the y to alt conversion factor
    		y_to_alt = ((float)getMaxAlt() - (float)getMinAlt()) / (float)(size.height - (2 * bead.height));
    		float amin = (((size.height - bead.height) - bead_y ) * y_to_alt) + getMinAlt();
    		int aminScaled = Math.round(amin / _scale);
    		curRange.setStart( (float) (aminScaled * _scale));
    		// This second setStart replaces the scale-rounded value from the line above, so the
    		// start is the nearest multiple of the interval: with y_to_alt 100, min 0 and bead_y
    		// 57, amin is 5300 and the start becomes 5000.
    		curRange.setStart( (float) (((int)((amin + (Math.abs(_interval) / 2)) / _interval)) * _interval));
    		curRange.setEnd( curRange.getStart() );
 
    		// Moves the bead onto the snapped altitude: 120 - 10 - 5000 / 100 = 60 in the example,
    		// so the bead jumps to the tick it was snapped to.
    		bead_y = size.height - bead.height - (int)((curRange.getStart() - getMinAlt())/ y_to_alt);
    		  
    		// Start and end are equal, so the command sets a single altitude rather than a band.
    		JadeCommand command = new CurrentAltitudeCommand(  _altitudeController, curRange );
    		try {
    			JAMLocator.getJAMLocator().getJAM( _altitudeController.getJAMId() ).executeCommand(new HourGlassCommand( command ));
    		}
    		catch ( Exception ex ) {
    			log.warning( "Exception while getting JAM from JAMLocator:" + ex );
    			log.throwing( AltitudeControllerGUI.class.getName(), "handleMouseReleased", ex );
    		}
    	}
    }
    
    public void handleMouseDragged(MouseEvent event) {
    	int x = event.getX();
    	int y = event.getY();
    	
    	if (sliding_object != 0) {
    		// dy is measured from the previous drag event, not from the press, because y_start is
    		// reset after each event.
    		int dy = y - y_start;
    		
    		if (sliding_object == 1) {
    			bead_move(dy);
    		}      
    	}
    	y_start = y; // reset for next event
    	// Re-Create buffer since something moved.
    	createBuffer();
    	validate();
    	repaint();
    }
    
    /**
     * These 2 middle functions determine whether or not we can move
     * AND do move.
     */
    
    public boolean can_move_bead(int dy) {
    	if (dy < 0) {
    		if ((bead_y + dy) >= bead.height) {
    			return(true);
    		}
    		return(false);
    	}
    	Dimension size = getSize();
    	if (dy > 0) {
    		if ((bead_y + dy) <= (size.height - bead.height)) {
    			return(true);
    		}
    		return(false);
    	}
    	return(false);
    }
    
    public void bead_move(int dy) {
    	bead_y += dy;   // move bead
    	
    	Dimension size = getSize();
    	// check limits
    	if (bead_y < bead.height) { 
    		bead_y = bead.height; 
    	} else if (bead_y > size.height - bead.height ){ 
    		bead_y = size.height - bead.height; 
    	}
    }
    
    /**
     * Maps the controller's current start altitude to a bead position using a fresh y_to_alt, and
     * clamps only at 0, so the bead can rest above the bead-height limit that dragging keeps.
     */
    private void calculateBeadHeight() {
		y_to_alt = ((float)getMaxAlt() - (float)getMinAlt()) / (float)(getSize().height - (2 * bead.height));
		// Example: height 120, range 0 to 10000, current start 3000 gives 120 - 10 - 30 = 80.
		bead_y = getSize().height - bead.height - (int)((getCurrentMinAlt() - getMinAlt())/ y_to_alt);
		int minimumY = 0;
		if( bead_y < minimumY){
			bead_y = minimumY;
		}
    }
    
    /**
     * Does nothing.
     */
    public void bead_adjust(){
    	//not yet implemented.
    }
    
    
    public void setShowColors(boolean _showColors) {
    	this._showColors = _showColors;
    }
    
    public void setInterval(int interval) {
    	this._interval = interval;
    }
    
    public void setScale(int scale) {
    	this._scale = scale;
    }
   
    private int getCurrentMinAlt()
    {
		return (int)_altitudeController.getCurrentAltitudeRange().getStart();		
	}
	
	private int getCurrentMaxAlt()
	{
		return (int)_altitudeController.getCurrentAltitudeRange().getEnd();
	}
	
	private int getMinAlt()
	{
		return (int)_altitudeController.getMinMaxAltitudeRange().getStart();		
	}
	
	private int getMaxAlt()
	{
		return (int)_altitudeController.getMinMaxAltitudeRange().getEnd();		
	}
	
	/**
	 * Writes straight into the range object returned by the controller; no command is issued, and
	 * the bead is placed with the stored y_to_alt.
	 */
	private void setCurrentMinAlt(int alt)
	{
		_altitudeController.getCurrentAltitudeRange().setStart( alt );
		bead_y = getSize().height - bead.height - (int)((alt - getMinAlt())/ y_to_alt);
	}
	
	private void setCurrentMaxAlt(int alt)
	{
		_altitudeController.getCurrentAltitudeRange().setEnd( alt );
		bead_y = getSize().height - bead.height - (int)((alt - getMinAlt())/ y_to_alt);
	}

	public AltitudeController getAltitudeController() {
		return _altitudeController;
	}
	
    
    private class MyListener 
    implements	AltitudeControllerListener, 
    			MouseListener, 
    			MouseMotionListener, 
    			ComponentListener {
   
    /**
     * Called from the controller when the current 
     * altitude range changes.
     *
     * @param evt describes the event that occurred.
     */
    	public void currentAltitudeRangeChanged(ControllerEvent evt) {
    		calculateBeadHeight();
    		createBuffer();
    		repaint();
    	}
    	
    	public void altitudeIntervalsChanged(ControllerEvent evt) {
    		calculateBeadHeight();
    		createBuffer();
    		repaint();
    	}
    	
    	/* LISTENER EVENTS
         * 
         * The following methods are the listener events. 
         */ 
        public void mouseEntered(MouseEvent event) {}
        public void mouseMoved(MouseEvent event) {}
        
    	 public void mousePressed(MouseEvent event) {
    		 handleMousePressed(event);
    	 }
    	
    	public void mouseClicked(MouseEvent event) {
    		handleMouseClicked(event);
    	}
    	public void mouseReleased(MouseEvent event) {
    		handleMouseReleased(event);
    	}
    	public void mouseExited(MouseEvent event) {
    		handleMouseReleased(event);
    	}
    	public void mouseDragged(MouseEvent event) {
    		handleMouseDragged(event);
    	}
    	
    	public void componentHidden(ComponentEvent e) {}
    	public void componentShown(ComponentEvent e) {}
    	public void componentMoved(ComponentEvent e) {}
    	/**
    	 * Only the bead is re-placed here; the image is rebuilt on the next paint once
    	 * paintComponent sees the new size.
    	 */
    	public void componentResized(ComponentEvent e) {
    		calculateBeadHeight();
    	}
    }	
}
