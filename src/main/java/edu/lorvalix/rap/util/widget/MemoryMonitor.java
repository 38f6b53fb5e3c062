package edu.lorvalix.rap.util.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * MemoryMonitor is a class that periodically checks and
 * displays the current used memory percentage of the system.
 */
public class MemoryMonitor extends JLabel implements ActionListener
{
    private Timer timer;

	/**
	 * Default constructor. Creates a timer that checks the
	 * memory percentage every second.
	 */
    public MemoryMonitor()
    {
        timer = new Timer(1000, this);
        timer.start();
    }

    public void addNotify()
    {
        super.addNotify();
        timer.start();
    }

    public void removeNotify()
    {
        timer.stop();
        super.removeNotify();
    }
 
    /**
     * Event handler for when data gets updated
     */
    public void actionPerformed(ActionEvent event)
    {
        Runtime rt = Runtime.getRuntime();
        
        double free = rt.freeMemory();
        double tot = rt.totalMemory();
        // The ratio is taken over the heap allocated so far (totalMemory), not the maximum, so the
        // figure can fall when the heap grows. For example, 200 MB total with 50 MB free gives
        // 0.75.
        double usage = (tot - free)/tot;
        
		// The cast truncates, so 0.759 shows as 75%.
		setText("Memory Usage: " + (int)(usage*100.0) + "%"); 
    }
    
    /**
     * Test.
     * @param args
     */
    public static void main(String args[])
    {
        MemoryMonitor mm = new MemoryMonitor();
        JFrame frame = new JFrame("Memory Test");
        frame.getContentPane().add(mm);
        frame.pack();
        frame.show();
        
        List list = new ArrayList();
        
        // The list grows without bound until the heap runs out, pushing the displayed percentage
        // upward.
        while (true)
        {
            list.add(new Double(1.0));
        }
    }
}
