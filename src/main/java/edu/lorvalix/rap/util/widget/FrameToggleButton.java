/*
 * Keeps a toggle button's selected state matched to whether a frame is showing. Pressing the
 * button shows or hides the frame, and closing the window through its own controls clears the
 * selection. The button holds one frame at a time, with an action listener on itself and a window
 * listener on that frame.
 */
package edu.lorvalix.rap.util.widget;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JToggleButton;

public class FrameToggleButton extends JToggleButton
{
	private Frame _frame = null;
    private ButtonListener _buttonListener = new ButtonListener();
    private FrameListener _frameListener = new FrameListener();
	
	public FrameToggleButton(Frame f)
	{
	    super();
	    
		setFrame(f);
		addActionListener(_buttonListener);
	}
	
	public Frame getFrame()
	{
		return _frame;
	}
	
	/**
	 * Moves the window listener from the previous frame, if any, to the new one, so only the
	 * current frame can clear the selection; a null frame throws NullPointerException.
	 */
	public void setFrame(Frame frame)
	{
        if (_frame != null)
        {
            _frame.removeWindowListener(_frameListener);
        }
        
		_frame = frame;
        _frame.addWindowListener(_frameListener);
	}
	
	private class ButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) 
		{ 
			// Example: a hidden frame gives false here, so the button becomes selected and the
			// frame is shown.
			boolean frameVisible = _frame.isVisible();
		    
			setSelected(!frameVisible);
    		
            if (frameVisible == false)
            {
                _frame.setVisible(true);
            }
            else
            {
                // The window listener is detached around the hide, so window events raised while
                // hiding do not reach FrameListener.
                _frame.removeWindowListener(_frameListener);
                _frame.setVisible(false);
                _frame.addWindowListener(_frameListener);
            }
            
			// Sets the selection again after setVisible, which can run listeners that change it.
			setSelected(!frameVisible);
		}
	}
	
	private class FrameListener implements WindowListener
	{
	    /**
	     * Closing and closed both clear the selection, so the button reads unselected whether the
	     * frame was hidden or disposed.
	     */
	    public void windowClosing(WindowEvent we)
	    {
	        setSelected(false);
	    }

	    public void windowClosed(WindowEvent we)
	    {
            setSelected(false);
	    }

	    public void windowOpened(WindowEvent we){}
	    public void windowIconified(WindowEvent we){}
	    public void windowDeiconified(WindowEvent we){}
	    public void windowDeactivated(WindowEvent we){}
	    public void windowActivated(WindowEvent we){}
	}
}
