/*
 * Edits one CalendarWrapper value and shows it in a property sheet as a centered string on a
 * cyan-framed blue box. setValue stores the value and notifies listeners, while setAsText only
 * replaces it by parsing with CalendarWrapper.valueOf. getCustomEditor builds a CalendarEditPanel
 * seeded with the current date and registers this editor as its listener. Any PropertyChangeEvent
 * it then receives is passed to setValue, so its new value becomes the editor's value and
 * listeners are notified again.
 */
package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;

/**
   Property editor for a CalendarWrapper
 */
public class CalendarWrapperEditor
    extends PropertyEditorSupport
    implements PropertyChangeListener

{
    
    private CalendarWrapper theDate = new CalendarWrapper();
    
    public void setValue(Object o) {
        // The cast throws ClassCastException for anything that is not a CalendarWrapper; null is
        // stored as is.
        theDate = (CalendarWrapper)o;
        firePropertyChange();
    }
    
    public Object getValue() {
        return theDate;
    }
    
    public void setAsText(String s) {
        // Unlike setValue, this fires no property change, so listeners are not told about a value
        // set from text.
        theDate = CalendarWrapper.valueOf(s);
    }
    
    public String getAsText() {
        // String concatenation gives "null" for a null date instead of throwing.
        return "" + theDate;
    }
    
    public boolean isPaintable() {
        return true;
    }
    
    public void paintValue(Graphics g, Rectangle box) {
        Color oldColor = g.getColor();
        
        g.setColor(Color.cyan);
        // The cyan fill stays visible only as a 2-pixel border once the blue rectangle is drawn
        // inset by 2 on each side.
        g.fillRect(box.x, box.y, box.width, box.height);
        g.setColor(Color.blue);
        g.fillRect(box.x + 2,
                box.y + 2,
                box.width - 4,
                box.height - 4);
        g.setColor(Color.white);
        
        String text = "" + theDate;
        g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
        FontMetrics fm = g.getFontMetrics();
        int textX = box.x + (box.width - fm.stringWidth(text)) / 2;
        // Puts the baseline so the text is centered vertically; for example, y 0, height 20,
        // ascent 10 and descent 3 give (20 - 3 + 10) / 2 = 13.
        int textY = box.y + (box.height - fm.getDescent() + fm.getAscent()) / 2;
        g.drawString(text, textX, textY);
        
        // Restores the caller's drawing color.
        g.setColor(oldColor);
    }
    
    public boolean supportsCustomEditor() {
        return true;
    }
    
    public Component getCustomEditor() {
        // Each call makes a new panel, started from the current date.
        CalendarEditPanel cwp = new CalendarEditPanel(theDate);
        cwp.addListener(this);
        return cwp;
    }
    
    public void propertyChange(PropertyChangeEvent pce) {
        // The event's new value must be a CalendarWrapper or null, because setValue casts it.
        setValue(pce.getNewValue());
    }
    
    
}
