package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/* ------------------------------------------------------------ */ 
/** TextAreaEditPanel.
 *
 * This is a PropertyEditPanel that holds a text area.
 * 
 * 
 */
public class TextAreaEditPanel  extends PropertyEditPanel{
	
	  /** The text area to hold data  */  
	    private JTextArea textarea;
	    
	  /** The space or %% marker that a line break in the text area replaced */
	    private String lineBreak = "";
	    
   ///////////////////////////////////////////////////////////////////////////
   // Constructors
   ///////////////////////////////////////////////////////////////////////////

    /** Constructor.  Creates an empty text area. */
    public TextAreaEditPanel() {
    	this(new String(""));
    }
    
    /** Constructor.  Creates a text area holding the given text.
     * 
     * @param text The text to display in the form
     */
    public TextAreaEditPanel(String text) {
    	// A null text throws here; the exception is logged and the panel is left empty.
    	try
    	{
    		int pos;
    		int pos2 = text.indexOf("%%");
    		String textOutput="";
    		String subText=null;
    		String leftText;
    		String copy_text=null;
    		String partial_text=null;
    		int st=0;
    		int rep=0;
    		
    		//	Check to see if the text is too long for one line
    		if(text.length() > 85 && pos2 < 0)
    		{
    			//	Set text to copy_text so that the orignal text is unchanged
    			//	Added an extra 3 spaces - this makes it easier to go through the loop
    			//	but is checked for later.
    			copy_text = text;
    			copy_text = copy_text.concat("   ");
    			lineBreak = " ";
    			// Long text without %% is broken at the first space at or after each step of 85
    			// characters. Words are never split, so a line can be longer than 85. The three
    			// padding spaces ensure indexOf always finds a space for the last piece.
    			pos=85; st=0; rep=0;
    			
    			//	Break up text into line
    			while (pos < copy_text.length())
    			{
    				//	Does not break up words
    				pos = copy_text.indexOf(" ", pos);
    				partial_text = copy_text.substring(st, pos);
    				st=pos+1; pos = pos + 85;
    				// When the next step passes the end, pos is pulled back to the last character
    				// once (rep), so the loop runs one more time and emits the remaining tail.
    				if(pos >= copy_text.length() && rep == 0 && st < copy_text.length())
    				{
    					pos=copy_text.length()-1;
    					rep=1;
    				}
    				textOutput=textOutput + partial_text + System.getProperty("line.separator");	
    			}
    		}  
    		//	Replace each %% with a line break
    		else if(pos2 >= 0)
    		{
    	    	leftText = text;
    	    	lineBreak = "%%";
         	
    	    	// Each %% becomes a line separator, and no length wrapping is done. For example,
    	    	// "a%%b" gives "a", a line break, then "b".
    	    	while(pos2 >= 0)
    	    	{
    	    		subText=leftText.substring(0,pos2);
    	    		leftText=leftText.substring(pos2+2, leftText.length());
    	    		textOutput=textOutput+subText+System.getProperty("line.separator");
    	    		pos2=leftText.indexOf("%%");
    	    	}	
    			textOutput=textOutput+leftText;
    		}
    		//	Just display text without changing it
    		else
    			textOutput=text;
    		
    		//Add an empty line to have a \n at the end
    		textOutput+=System.getProperty("line.separator");
    		setValue(textOutput);
    		
    	    // Create the panel an set the layout
    		JPanel textPanel = new JPanel (new BorderLayout(5,5));
    	    JScrollPane textScrollPane = new JScrollPane ();
    	    
    	    // Create a new text area for user interaction
    	    textarea = new JTextArea(textOutput);
    	    textarea.setWrapStyleWord(true);
    	    textarea.setFont(new Font("Dialog", Font.BOLD, 12));
    	    
    	    // Add the text area to the text panel;
    	    textPanel.add(textarea);
    	    textScrollPane.setViewportView (textPanel);
    	    
    	    this.setLayout(new GridLayout(1 ,1));
    	    this.add (textScrollPane);
    		    
       		//Add the listener
    	    textarea.addCaretListener(new TextAreaListener());
    		
    	} catch (Throwable t) {
			Log.error("TextAreaPanel: " , t);
		}
    }
        
    /**
     * TextAreaListener extends from CaretListener so that it knows when there has been a change
     */
    class TextAreaListener implements CaretListener
    {
	/**
	 * This runs on every caret move, including clicks that do not edit the text.
	 */
	public void caretUpdate(CaretEvent e)
	{
	    String out = textarea.getText();
	    //	Strip the line break added at the end, then put back the space or %% that each
	    //	other line break replaced
	    out = out.replaceAll(System.getProperty("line.separator") + "\\z", "");
	    out = out.replaceAll(System.getProperty("line.separator"),lineBreak);
	    setValue(out);
	}
    }
        
}
