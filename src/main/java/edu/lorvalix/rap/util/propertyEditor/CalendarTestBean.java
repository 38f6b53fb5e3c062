package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Class CalendarTestBean to test CalendarWrapperEditor.
 *
 */
public class CalendarTestBean implements PropertyChangeListener {

    /**
     *  A calendar
     */
    private CalendarWrapper time = new CalendarWrapper();

    /**
     * ctor
     */
    public CalendarTestBean() {
    }

    /**
     * set the tiem
     *
     * @param   cw  Calendar
     */
    public void setTime(CalendarWrapper cw) {
        time = cw;
    }

    /**
     * Get the calendar
     *
     * @return  the calendar
     */
    public CalendarWrapper getTime() {
        return time;
    }

    /**
     * listen for a time property change.
     * @param pce  The Property Change event
     */
    public void propertyChange(PropertyChangeEvent pce) {

        // The source is cast to PropertyEditor, so this listener works only when registered on an
        // editor, as main does.
        PropertyEditor ed =
            (PropertyEditor)pce.getSource();
        time = (CalendarWrapper) ed.getValue();
        System.out.println("Time property changed : " + time);
    }

    /**
     * This is the entry point for this test bean; just make the CalendarWrapperEditor .
     * @param args   The command line arguments.
     */
    public static void main(final String[] args) {
        try {

            final CalendarTestBean test = new CalendarTestBean();
            CalendarWrapperEditor ed = new CalendarWrapperEditor();
            ed.addPropertyChangeListener(test);
            Component cused = ed.getCustomEditor();
            // The cast requires the editor's custom component to be a JPanel.
            JPanel edpanel = (JPanel)cused;
            final JFrame applicationFrame = new JFrame("Calendar Bean");
            applicationFrame.setName("Calendar Bean");
            applicationFrame.setContentPane(edpanel);
            applicationFrame.setLocation(10, 10);
            // setBounds overrides the location set just before, and pack() then resizes the frame
            // to its preferred size.
            applicationFrame.setBounds(0, 0, 100, 100);
            applicationFrame.setDefaultCloseOperation(javax.swing.WindowConstants
                    .DISPOSE_ON_CLOSE);
            applicationFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    System.out.println(event);
                    event.getWindow().dispose();
                    // Prints the final value before the process ends; System.exit stops the JVM
                    // even though the frame itself only disposes.
                    test.exit();
                    System.exit(0);
                }
            });
            applicationFrame.pack();
            applicationFrame.setVisible(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }


    /**
     * Handle closing the window
     */
    public void exit() {
        System.out.println("Time property = " + time);
    }
}
