package edu.lorvalix.rap.util.time;

import java.util.Calendar;

/**
 * CalendarWrapper sometimes needs to track "Now", corrected for the
 * application's notion of time. This class provides a notion of "now"
 * which is ahead/behind "real time" by some offset.
 */

public class NowCalendarWrapper extends CalendarWrapper {
 
    /**
     * Offset in seconds. getCalendar and toString rebuild from a fresh CalendarWrapper on every
     * call, so results move with the clock.
     */
    private int offset = 0;
    
    /** Date set to "now", offset 0 secs ahead/behind
     */
    public NowCalendarWrapper(){
	this(0);
    }

    /** Date set to "now", offset seconds ahead/behind
     * @param offset offset of Now time ahead/behind Now, expressed in seconds
     */
    public NowCalendarWrapper(int offset){
	this.offset = offset;
    }

    /** @see CalendarWrapper#getTime */
    @Override
    public long getTime() { 
	CalendarWrapper now = new CalendarWrapper();
	long time = now.getTime() + offset;
	return time;
     }

    /** @see CalendarWrapper#equals(Object) */
    @Override
    public boolean equals(Object o) {
	// Only the offset is compared, so instances made at different moments with equal offsets are
	// equal.
	boolean b = ( o instanceof NowCalendarWrapper ) &&
	    offset == ((NowCalendarWrapper)o).getOffset();
	return b;
    }

    /** @see CalendarWrapper#getCalendar() */
    @Override
    public Calendar getCalendar() { 
	CalendarWrapper now = new CalendarWrapper();
	Calendar cal = now.getCalendar();
	cal.add(Calendar.SECOND, offset);
	return cal;
    }


    /** @see Calendar#add(int, int) */
    @Override
    public void add(int field, int amount) {
	CalendarWrapper now = new CalendarWrapper();
	Calendar cal = now.getCalendar();
	long now_time  = cal.getTime().getTime()/1000;
	cal.add(field, amount);
	long then_time = cal.getTime().getTime()/1000;
	// This replaces the previous offset rather than adding to it. The new offset is the
	// whole-second distance from the fresh calendar to that calendar shifted by field and amount.
	// add(Calendar.HOUR, -1) gives -3600. Month and year shifts depend on the current date's
	// calendar lengths.
	offset = (int)(then_time - now_time);
    }
    

    /** Return the offset in seconds that keeps "Now" ahead/behind real time */
    public int getOffset() {
	return offset;
    }

    @Override
    public boolean isNow() {
	// An add that nets zero seconds also makes this true.
	return offset == 0;
    }
    

    @Override
    public String toString() {
	Calendar cal = getCalendar();
	int year = cal.get(Calendar.YEAR);
	int month = cal.get(Calendar.MONTH) + 1;
	int day = cal.get(Calendar.DAY_OF_MONTH);
	int hour = cal.get(Calendar.HOUR_OF_DAY);
	int min = cal.get(Calendar.MINUTE);
	int sec = cal.get(Calendar.SECOND);

	// Each field below the year is zero-padded to two digits, giving yyyy-MM-dd HH:mm:ss in the
	// calendar's zone.
	String dateString =
	    Integer.toString(year) + "-" +
	    (month < 10 ? "0" : "") + Integer.toString(month) + "-" +
	    (day < 10 ? "0" : "") + Integer.toString(day) + " " +
	    (hour < 10 ? "0" : "") +  Integer.toString(hour) + ":" +
	    (min < 10 ? "0" : "") + Integer.toString(min) + ":" +
	    (sec < 10 ? "0" : "") + Integer.toString(sec);

	if(showTimeZone) 
	    dateString += " " + ( getCalendar().getTimeZone() ).getID();

	this.debuggableString = dateString;
	return dateString;
    }

    public static void main(String[] args) {
	NowCalendarWrapper now = new NowCalendarWrapper();
	System.out.println("now: " + now);

	NowCalendarWrapper then = new NowCalendarWrapper(-3600);
	System.out.println("then: " + then);

	// This sets the offset to -3600, so it prints the same moment as "then", apart from the time
	// that has passed since.
	now.add(Calendar.HOUR, -1);
	System.out.println("then again: " + now);
    }

}
