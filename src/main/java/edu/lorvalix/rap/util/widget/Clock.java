/*
 * Shows the current date and time as label text, padded by a space on each side, and refreshes it
 * once a second from a Swing timer, so each update runs on the event dispatch thread. The timer
 * runs while the label is displayable: addNotify starts it and removeNotify stops it.
 */
package edu.lorvalix.rap.util.widget;

import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

public class Clock extends JLabel implements ActionListener {
    private String _timeZone = "GMT";
    private boolean _useSeconds = false;
    private Timer _timer;

    public Clock() {
        this("GMT", false);
    }

    public Clock(String timeZone, boolean useSeconds) {
        // The first text is built before the zone and seconds fields are assigned, and the first
        // tick, about a second later, replaces it.
        super(" " + CalendarWrapper.now().toYYYYMMDDHHMMString() + " ");
        _timeZone = timeZone;
        _useSeconds = useSeconds;
        _timer = new Timer(1000, this);
        _timer.start();
    }

    public void actionPerformed(ActionEvent event) {
        CalendarWrapper now = CalendarWrapper.now(_timeZone);
        now.setShowTimeZone(true);
        if (_useSeconds)
            setText(" " + now.toYYYYMMDDHHMMSSString() + " ");
        else
            setText(" " + now.toYYYYMMDDHHMMString() + " ");
    }

    public void addNotify() {
        super.addNotify();
        _timer.start();
    }

    public void removeNotify() {
        _timer.stop();
        super.removeNotify();
    }

    /**
     * New settings are used from the next tick on; the text is not changed here.
     */
    public void configure(String timeZone, boolean useSeconds) {
        _timeZone = timeZone;
        _useSeconds = useSeconds;
    }
}
