package edu.lorvalix.rap.util.propertyEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** UpDownTextPanel provides a text box with up and down arrows. */

public class UpDownTextPanel extends JPanel { 
    private JButton up;
    private JButton down;
    private JTextField text;
    private int max = Integer.MAX_VALUE;
    private int min = Integer.MIN_VALUE;
    /**
     * The method is called on ownerObject with a single Integer argument, so it must accept one
     * int or Integer.
     */
    private Method setIntMethod;
    private Object ownerObject;
    private int interval = 1;

    /** Constructor */
    public UpDownTextPanel(Method setIntMethod, Object owner, Font font, int width, int arrowSize) {
 	this(setIntMethod, owner, font, Integer.MIN_VALUE, Integer.MAX_VALUE, width, arrowSize);
    }
    
    /** Constructor */
    public UpDownTextPanel(Method setIntMethod, Object owner, Font font, int min, int max, int width, int arrowSize) {
    	this(setIntMethod, owner, font, min, max, width, arrowSize, true);
    }

    /** Constructor 
     * 
     * @param setIntMethod The method to update the underlying object
     * @param owner The owning object
     * @param font The text font of the text box
     * @param min The min
     * @param max The max
     * @param width The width of the text box
     * @param arrowSize The size of the arrows for the buttons
     * @param allowsEdits True to allow edits in the text field
     */ 
    public UpDownTextPanel(Method setIntMethod, 
    					   Object owner, 
    					   Font font, 
    					   int min, 
    					   int max, 
    					   int width, 
    					   int arrowSize,
    					   boolean allowsEdits) {
    	
    	
    	this.setIntMethod = setIntMethod;
    	this.ownerObject = owner;
    	this.min = min;
    	this.max = max;

    	setLayout(new BorderLayout(0,0));
    	
    	text = new JTextField(width);

    	text.setFont(font);
    	add(text, BorderLayout.CENTER);

    	// The field is editable only when allowsEdits is true; otherwise the listeners are left
    	// off as well.
    	text.setEditable(allowsEdits);
    	if (allowsEdits) {
    		text.addActionListener(new EnterListener());
    		text.addFocusListener(new TextFocusListener());
    	}
    	
    	JPanel updown = new JPanel();
    	updown.setLayout(new BorderLayout(0,0));
    	this.add(updown, BorderLayout.EAST);
    	
    	Icon upIcon = new ArrowIcon(arrowSize, arrowSize, ArrowIcon.UP);
    	up = new JButton(upIcon);
    	if (allowsEdits) {
    		up.addActionListener(new UpListener());
    	}
    	updown.add(up, BorderLayout.NORTH);

    	Icon downIcon = new ArrowIcon(arrowSize, arrowSize, ArrowIcon.DOWN);
    	down = new JButton(downIcon);
    	if (allowsEdits) {
    		down.addActionListener(new DownListener());
    	}
    	updown.add(down, BorderLayout.SOUTH);
   }

    /** Return the text box contents as an int 
     *
     * @return The value in the text box as an int.
     */
    public int getTextAsInt() {
    	try {
	    	Integer integer = new Integer(text.getText());
	    	return integer.intValue();
    	} catch (Throwable e) {
    		// Text that does not parse gives Integer.MIN_VALUE. With a normal range, an up click
    		// then yields min, and a down click overflows past max and yields max.
    		return Integer.MIN_VALUE;
    	}
    }
    
    /**
     * Only the child components are toggled; the panel's own enabled flag is not changed.
     */
    public void setEnabled(boolean enable) {
    	text.setEnabled(enable);
    	up.setEnabled(enable);
    	down.setEnabled(enable);
    }
    
    /** Set the font for the text field and components.
     *
     * Note: the font must be set AFTER all components have been added.
     *
     * @param f The font
     */
    public void setFont(Font f) {
    	// Only the text field takes the font; this may be called
    	// before the text field has been created.
    	if (text != null) {
    		text.setFont(f);
    	}
    }
    
    /** Set the contents of the text box from an int */
    public void setTextAsInt(int y) {
    	text.setText("" + y);
    }
    
    /** Set the interval */ 
    public void setInterval(int interval) {
    	this.interval = interval;
    	// max is trimmed down so that max - min is a multiple of interval. For example, min 0, max
    	// 59 and interval 5 give max 55. An interval of 0 throws; max - min is computed as a long
    	// so the full int range does not overflow.
    	max = (int) (min + (((long) max - min) / interval) * interval);
    }

    //
    // Local Classes to handle events
    //
    
    /** Listener of the up arrow button */ 
    class UpListener implements ActionListener {
  		public void actionPerformed(ActionEvent e) {
  			String oldText = text.getText();
  			try {
	    		int intPlus = getTextAsInt() + interval;		
	    		
	            // Up wraps past max to min; down wraps past min to max.
	            if(intPlus > max) {
	            	intPlus = min;
	            }
	            
	    		// This catches a start below min, such as the MIN_VALUE returned for text that
	    		// does not parse.
	    		if(intPlus < min ) {
	    			intPlus = min;
	    		}

	    		setTextAsInt(intPlus);
		    	// The text is updated before the owner is called, so a setter that rewrites the
		    	// field has the last word. If invoke throws, the previous text is put back.
		    	setIntMethod.invoke(ownerObject, new Object[]{new Integer(intPlus)});
		    	
		    	// Don't paint the focus indicator on the button
		    	((JButton)e.getSource()).setFocusPainted(false);
  			} catch (Throwable e1) {
  				text.setText(oldText);
  			}
   		}
    }

    /** Listener of the down arrow button */ 
    class DownListener implements ActionListener {
      	public void actionPerformed(ActionEvent e) {
      		String oldText = text.getText();
      		try {
	      		int intMinus = getTextAsInt() - interval;
	            
	    		if(intMinus < min ) {
	            	intMinus = max;
	            }

	    		if(intMinus > max ) {
	    			intMinus = max;
	    		}

	    		setTextAsInt(intMinus);    		
		    	setIntMethod.invoke(ownerObject, new Object[]{new Integer(intMinus)});
		    	
		    	// Don't paint the focus indicator on the button
		    	((JButton)e.getSource()).setFocusPainted(false);
      		} catch (Throwable e1) {
      			text.setText(oldText);
      		}
     	}
    }
    
    /** Listener of the Enter key. */
    class EnterListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		try {

        		// Always work with the given value.  Ensure it is within range.
        		int intTemp = getTextAsInt();
                // The value is snapped to the interval grid measured from min. For example, min 0
                // and interval 5 turn 23 into 20. Division truncates toward zero, so a value below
                // min snaps up before the clamps run.
                intTemp = (min + (((intTemp - min) / interval) * interval));
       		
                
	    		// Ensure the range
	    		if(intTemp > max) {
	    			intTemp = max;
	    		}
	    		if(intTemp < min ) {
	    			intTemp = min;
	    		}
	    		
	    		// Set it back to the text field
	    		setTextAsInt(intTemp);
	    		
	    		// Call the method of the owner to update it as well.
	          	setIntMethod.invoke(ownerObject, new Object[]{new Integer(intTemp)});
       		} catch (Throwable e1) {
       		}
    
      	}
    }
    
    /** TextField FocusListener allows input without hitting Enter. */
    class TextFocusListener implements FocusListener {
    	
    	public void focusLost(FocusEvent e) {
    		try {
	    		// Always work with the given value.  Ensure it is within range.
	    		int intTemp = getTextAsInt();
	    		intTemp = (min + (((intTemp - min) / interval) * interval));
	       		
	    		// Ensure the range
	    		if(intTemp > max) {
	    			intTemp = max;
	    		}
	    		if(intTemp < min ) {
	    			intTemp = min;
	    		}	    		
	   		
	          	// As with Enter, the snapped value is written back to the text field.
	          	setTextAsInt(intTemp);
	          	setIntMethod.invoke(ownerObject, new Object[]{new Integer(intTemp)});
    		} catch (Throwable e1) {
    		}
    	}

    	public void focusGained(FocusEvent e) {    		
    	}
    	
    }

	/**
	 * The triangle fits within a width by height box anchored at the icon origin.
	 */
	class ArrowIcon implements Icon {
		private int width;
		private int height;
		private Polygon triangle = null;
		public static final int UP = 1;
		public static final int DOWN = 2;
		private Color color = Color.black;

		public ArrowIcon(int w, int h, int style) {
		    width = w;
		    height = h;
		    createTriangle(style);
		}

		public ArrowIcon(int w, int h, int style, Color color) {
		    width = w;
		    height = h;
		    this.color = color;
		    createTriangle(style);
		}

		private void createTriangle(int style) {
		    int x[] = new int[3],
		    y[] = new int[3];

		    switch(style) {
		        case UP:
		            x[0] = width/2;
		            y[0] = 0;

		            x[1] = 0;
		            y[1] = height;

		            // This is a tricky way to get the pixel slanted correctly
		            x[2] = width + 1;
		            y[2] = height + 1;
		            break;
		        case DOWN:
		            x[0] = width/2;
		            y[0] = height;

		            x[1] = 0;
		            y[1] = 0;

		            x[2] = width;
		            y[2] = 0;
		            break;
		        // An unknown style leaves all three points at 0, so nothing is drawn.
		        default:
		            break;
		    }

		    triangle = new Polygon(x, y, 3);
		}

		public void paintIcon(Component c, Graphics g, int xo, int yo) {
		    int xx[] = new int[3],
		    yy[] = new int[3];

		    for(int i = 0; i < 3; i++) {
		        // Points are shifted by the paint offset on every paint; the stored triangle stays
		        // relative to 0,0.
		        xx[i] = triangle.xpoints[i] + xo;
		        yy[i] = triangle.ypoints[i] + yo;
		    }

		    g.setColor(color);
		    g.fillPolygon(xx, yy, 3);
		}

		public int getIconWidth() {
		    return width;
		}

		public int getIconHeight() {
		    return height;
		}
	}

}
