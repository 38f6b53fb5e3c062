/*
 * Text field and "..." button for editing a CalendarWrapper, shown as wall-clock time in a display
 * time zone that defaults to UTC. A 19-character entry that parses, or the value left in the
 * calendar dialog, is converted from that zone to an absolute instant and stored through setDate,
 * which refreshes the text and sends a "dateChanged" ActionEvent to each registered listener.
 * setDateWithoutListenerNotify updates the value without notifying anyone. main shows the panel in
 * a dialog that prints a line on each change.
 */
package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DateEditPanel extends JPanel 
{
    private CalendarWrapper _date = null;
    /**
     * A copy taken at construction; the button falls back to it when the field's text cannot be
     * parsed. It stays null when the constructor gets null.
     */
    private CalendarWrapper _originalDate = null;
    private JTextField _dateTF = new JTextField( 8 );
    private JButton _editButton = new JButton( "..." );
    private String _title = null;
    private List _listeners = new ArrayList();
    private String _displayTZ = "UTC";

    public DateEditPanel( CalendarWrapper date, String title )
    {
        _date = date;
        _title = title;
        _originalDate = date;
        if( _title == null ) _title = "";
        if( date != null ) _originalDate = new CalendarWrapper(date);
        updateText(_date);
        initView();
    }

    private void initView()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints textFieldGBC =
            new GridBagConstraints(0,0,3,1,1.0,1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0,0,0,0),1,1);
        GridBagConstraints buttonGBC =
            new GridBagConstraints(3,0,1,1,1.0,1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(0,0,0,0),1,1);
        add(_dateTF,textFieldGBC);
        add(_editButton,buttonGBC);

        _editButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // Opens the calendar on the date currently typed, or on the original date if
                // parsing fails.
                CalendarEditPanel cep = null;
                try
                {
                    cep = new CalendarEditPanel(
                        CalendarWrapper.valueOf(_dateTF.getText()));
                   
                }
                catch( Throwable t )
                {
                    cep = new CalendarEditPanel( _originalDate );
                }
                PropertyEditDialog ped = new PropertyEditDialog(null,cep,_title,cep.getValue());
                cep.setDisplayTimeZone(_displayTZ);
                ped.show();
                // getTime is in seconds, hence the factor of 1000. The dialog value is read as
                // wall-clock time in the display zone: with a zone at UTC+2 (offset 7,200,000 ms),
                // an entry of 12:00 first means 12:00 UTC, and subtracting the offset gives 10:00
                // UTC, which is 12:00 in that zone.
                long localMillis = ((CalendarWrapper)cep.getValue()).getTime()*1000L;
                int gmtOffset = TimeZone.getTimeZone(_displayTZ).getOffset( localMillis);
                setDate( new CalendarWrapper( new Date(localMillis-gmtOffset),_displayTZ) );
            }
        });

        _dateTF.addKeyListener( new KeyListener()
        {
            public void keyPressed(KeyEvent e){}
            public void keyTyped(KeyEvent e){}
            public void keyReleased(KeyEvent e)
            {
                JTextField dateTF = ( JTextField )e.getSource();
                String dateStr = dateTF.getText();
                // Text of any other length is marked red without being parsed; a 19-character
                // string that fails to parse is also marked red.
                if( dateStr.length() != 19 )
                {
                    dateTF.setForeground( Color.red );
                }
                else
                {
                    try
                    {
                        CalendarWrapper date =
                            CalendarWrapper.valueOf(dateStr);
                        dateTF.setForeground( Color.black );
                        // Same wall-clock-to-instant conversion as the button handler, applied
                        // after each key release that leaves a parseable value.
                        long localMillis = date.getTime()*1000L;
                        int gmtOffset = TimeZone.getTimeZone(_displayTZ).getOffset( localMillis);
                        setDate( new CalendarWrapper( new Date(localMillis-gmtOffset),_displayTZ) );
                    }
                    catch( Throwable t )
                    {
                        dateTF.setForeground( Color.red );
                    }
                }
            }
        });
    }

    /**
     * A null date clears the field; otherwise the date is rendered in the display zone.
     */
    protected void updateText(CalendarWrapper date)
    {
        String text;
        if( date == null )
        {
            text = "";
        }
        else
        {
            text = new CalendarWrapper(date.getDate(),_displayTZ).toString();
        }
        _dateTF.setText(text);
    }

    public void setDate( CalendarWrapper date)
    {
        _date = date;
        updateText(date);
        notifyListeners();
    }

    /**
     * Enabling or disabling cascades to the text field and the button.
     */
    public void setEnabled( boolean enabled)
    {
        super.setEnabled(enabled);
        Component[] children = getComponents();
        for( Component child : children )
        {
            child.setEnabled(enabled);
        }
    }

    public void setDisplayTimeZone( String timeZoneString)
    {
        _displayTZ = timeZoneString;
        // Re-renders the stored date in the new zone; _date must be non-null here.
        _dateTF.setText(new CalendarWrapper(_date.getDate(),_displayTZ).toString());
    }

    public void setDateWithoutListenerNotify(CalendarWrapper date)
    {
        _date = date;
        _dateTF.setText(new CalendarWrapper(date.getDate(),_displayTZ).toString());
    }

    public CalendarWrapper getDate()
    {
        return _date;
    }

    public void addListener( ActionListener listener)
    {
        _listeners.add(listener);
    }

    public boolean removeListener( ActionListener listener)
    {
        return _listeners.remove(listener);
    }

    /**
     * Each registered listener receives a fresh ActionEvent with id 0 and command "dateChanged",
     * in the order of registration; a listener added twice is called twice.
     */
    private void notifyListeners()
    {
        _listeners.iterator();
        for( Object _listener : _listeners )
        {
            ((ActionListener)_listener).
                actionPerformed(
                    new ActionEvent(this, 0,
                        "dateChanged") );
        }
    }

    public static void main( String[] args)
    {
        JDialog f = new JDialog();
        DateEditPanel dep = new DateEditPanel(CalendarWrapper.now(), "Date");
        dep.addListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                System.out.println("Date changed [reset slider]");
            }
         });
        f.getContentPane().
            add(dep);
        f.setSize(f.getPreferredSize().width + 30,f.getPreferredSize().height + 50 );
        f.show();
    }
}
