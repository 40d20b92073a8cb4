/*
 * Checks where MyUtils.getTimeAgo switches between its wordings, and that getLongDate parses a
 * server timestamp.
 */
package calrivo.hungkimminhcorp.chat_function.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    @Test
    public void timeAgoOfTheServersDate() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // 59 seconds still reads "just now", and exactly 60 seconds becomes "1 minutes ago".
        assertEquals("just now", MyUtils.getTimeAgo(now - 59 * 1000L, context));
        assertEquals("1 minutes ago", MyUtils.getTimeAgo(now - 60 * 1000L, context));
        // One minute short of 24 hours still counts in hours (23), and exactly 24 hours reads "1
        // days ago".
        assertEquals("23 hours ago", MyUtils.getTimeAgo(now - 24 * 3600 * 1000L + 60 * 1000L, context));
        assertEquals("1 days ago", MyUtils.getTimeAgo(now - 24 * 3600 * 1000L, context));
        // GregorianCalendar months start at zero, so 4 is May. The calendar uses the default time
        // zone, so getLongDate must parse the text as local time.
        assertEquals(new GregorianCalendar(2024, 4, 1, 8, 30).getTimeInMillis(), MyUtils.getLongDate("2024-05-01T08:30:00"));
    }
}
