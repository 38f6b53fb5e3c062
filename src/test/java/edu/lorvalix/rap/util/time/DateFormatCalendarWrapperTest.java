/*
 * Checks that DateFormatCalendarWrapper.valueOf(String) can still parse its default text form
 * after another pattern has been used and after setDateStyle has been called on an unrelated
 * instance.
 */
package edu.lorvalix.rap.util.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateFormatCalendarWrapperTest
{
    @Test
    public void setDateStyleLeavesOneArgumentParsePatternAlone()
    {
        // A time in this pattern, written in GMT, is the text that the one-argument valueOf must
        // parse.
        SimpleDateFormat df = new SimpleDateFormat("HHmm z dd MMM yy");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date(1577880000000L); // 2020-01-01 12:00 GMT
        String text = df.format(date);

        // Parses once with an explicit pattern and zone first, so any state that call leaves
        // behind is in place for the later parse.
        assertNotNull(DateFormatCalendarWrapper.valueOf("01/02/2020", "MM/dd/yyyy", "GMT"));
        // Sets a style on an instance that is then thrown away; this must not change what the
        // one-argument valueOf accepts.
        new DateFormatCalendarWrapper().setDateStyle("yyyy");

        DateFormatCalendarWrapper parsed = DateFormatCalendarWrapper.valueOf(text);
        assertNotNull(parsed);
        // getTime is compared in seconds, so the milliseconds are divided by 1000.
        assertEquals(date.getTime() / 1000, parsed.getTime());
    }
}
