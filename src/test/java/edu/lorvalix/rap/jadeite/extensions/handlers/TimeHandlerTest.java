package edu.lorvalix.rap.jadeite.extensions.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Date;

import org.junit.Test;

public class TimeHandlerTest
{
    private static Date parse(String text) throws Exception
    {
        Method m = TimeHandler.class.getDeclaredMethod("parseRelativeOrAbsoluteTime", String.class);
        m.setAccessible(true);
        return (Date) m.invoke(new TimeHandler(), text);
    }

    @Test
    public void readsW3CTimesAndFallsBackToRelative() throws Exception
    {
        // 2008-05-01T05:41:00Z
        long utc = 1209620460000L;
        assertEquals(utc, parse("2008-04-30T23:41-06:00").getTime());
        assertEquals(utc + 30250, parse("2008-05-01T05:41:30.25Z").getTime());
        assertEquals(1209600000000L, parse("2008-05-01").getTime());
        assertEquals(1199145600000L, parse("2008").getTime());

        // not a W3C time, so it is read as relative to now
        long expected = System.currentTimeMillis() - 2 * 3600 * 1000L;
        long got = parse("-2hrs").getTime();
        assertTrue(Math.abs(got - expected) < 60000);
    }
}
