package edu.lorvalix.rap.jade.extensions.swing.menu;

import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** 
 * A <code>DataLayerStatusMenuGenerator</code> offers a command that shows
 * the status messages of a DataLayer whose status is not OK.
 **/
public class DataLayerStatusMenuGenerator extends MenuGenerator
{
	/**
	 * The Logger for this class.
	 */
	private static final Logger _log =
        Logger.getLogger( DataLayerStatusMenuGenerator.class.getName() );
	
    /** Returns the MenuCommands for the specified target Object.
     *  @param targets The Object whose available commands are being queried.  
     *         The first object in this array is what is tested by this generator.
     *         In this case, we require that the only object passed in is a DataLayer,
     *         or null, which is a valid test case.
     *         If the number of targets is not exactly 1, a warning is logged
     *         and an empty MenuCommand array is returned.
     *         If the target is not a DataLayer, we log a warning and return an empty
     *         MenuCommand array.
     *  @return An array of MenuCommands corresponding to the Object; empty if
     *                the target has no commands from this generator.
     **/
	public MenuCommand[] getCommands(Object[] targets) 
	{
		// An array of any other length logs a warning and yields no commands.
		if (targets.length != 1) {
	        _log.warning("DataLayerStatusMenuGenerator.getCommands: must submit one" +
	        		" target.");
	        return EMPTY_ARRAY;
	    }

		// A null target passes this check and yields no commands, without a warning.
		if (targets[0] != null && ((targets[0] instanceof DataLayer) == false)) {
	        _log.warning("DataLayerStatusMenuGenerator.getCommands: target must be " +
	        		"a DataLayer.");
	        return EMPTY_ARRAY;
	    }

		DataLayer dataLayer = (DataLayer) targets[0];
		if (dataLayer == null) {
			return EMPTY_ARRAY;
		}
		
		// if there is no error, return empty
		if (dataLayer.getStatus().getStatusCode() == StatusCode.OK) {
			return EMPTY_ARRAY;
		}

        return new MenuCommand[] { 
                new LayerStatusMenuCommand( dataLayer )};
	}
	
    /**
     * The frame is built on the first execute and then reused, and each execute refreshes its
     * text, title, location and size. Closing disposes the frame, and a later execute shows it
     * again.
     */
    private class LayerStatusMenuCommand extends MenuCommand {
        public static final String FRAME_TITLE = "Status for ";
        private JFrame _frame;
        private JTextArea _textArea;
        
        /**
         * The defaults are the top-left corner of the screen and 700 by 400 pixels.
         */
        private Point _frameLocation = new Point(0, 0);
        private Dimension _frameSize = new Dimension(700, 400);  // default size
        
        public LayerStatusMenuCommand(DataLayer layer) {
            super("View Status");
            addTarget(layer);
            setIsEnabled(true);
        }
        
        public void execute() {
        	
            if (getTargets().isEmpty()) {
                return;
            }
            
            DataLayer dataLayer = (DataLayer) getTargets().get(0);
            
            // if no frame, create the frame, with the text area
            if (_frame == null) {
            	_frame = new JFrame();
                _frame.getContentPane().setLayout(new BorderLayout());
                
                _frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                _textArea = new JTextArea();
                _textArea.setEditable(false);
                _frame.getContentPane().add(new JScrollPane(_textArea), BorderLayout.CENTER);

            }
              
            // Update the frame based on the text which is valid for this menu command
            String statusText = getStatusText(dataLayer);
            // This replaces the text from any earlier execute.
            _textArea.setText(statusText);
            
           
            // A layer named "Radar" gets the title "Status for Radar".
            _frame.setTitle(FRAME_TITLE + dataLayer.getDisplayName());
            
            // set the position and size of the frame
            _frame.setLocation(_frameLocation);
            _frame.setSize(_frameSize);
            	
            // show that frame now
            _frame.setVisible(true);
                
        
        }
        
        /** Get the status text about this data layer, for this menu command */
        protected String getStatusText(DataLayer layer) {
            // Writes one line per non-OK message: the type, then ": " and the user message, then
            // ": " and the details, with each part skipped when null or empty. A type of "Read"
            // with no user message and details "timeout" gives "Read: timeout". A null or empty
            // type is replaced by the status code. If all messages are OK, the result is an empty
            // string.
            StringBuffer textBuf = new StringBuffer();

            for (int i = 0; i < layer.getStatus().getStatusMessages().length; i++) {
                StatusMessage curMessage = layer.getStatus().getStatusMessages()[i];
                // only bother writing out if the message indicates 
                // something is wrong.
                if (curMessage.getStatusCode() != StatusCode.OK) {
                    String msgType = curMessage.getMessageType();
                    if (msgType == null || msgType.equals("")) {
                        msgType = curMessage.getStatusCode().getCode().toString();
                    }
                    textBuf.append(msgType);
                    String userMessage = curMessage.getUserMessage();
                    if (userMessage == null) {
                        userMessage = "";
                    }
                    if (!userMessage.equals("")) {
                        textBuf.append(": " + userMessage);
                    }
                    String detailMessage = curMessage.getDetails();
                    if (detailMessage != null && !detailMessage.equals("")) {
                        textBuf.append(": " + detailMessage);
                    }
                    textBuf.append("\n");
                }
            }
            
            return textBuf.toString();
        }
        
        /**
         * Set the location where the status viewer should appear on the screen.
         * 
         * Note: does not move a window that is currently on the screen, but
         * useful to use before calling execute 
         * 
         * @param x the upper left corner x position
         * @param y the upper left corner y position
         */
        public void setFrameLocation(int x, int y) {
            // Takes effect on the next execute. A new Point is stored, so callers keep no handle
            // on the stored value.
            _frameLocation = new Point(x, y);
        }

		public Point getFrameLocation() {
			// Returns a copy, so changing it does not change the stored location.
			return new Point(_frameLocation);
		}
		
        /**
         * Set the size of the window for this the status viewer.
         * 
         * Note: does not resize a window that is currently on the screen, but
         * useful to use before calling execute 
         * 
         * @param width the width of the window
         * @param height the height of the window
         */		
		public void setFrameSize(int width, int height) {
			_frameSize = new Dimension(width, height);
		}
		
		public Dimension getFrameSize() {
			return new Dimension(_frameSize);
		}
    }
    
}
