/*
 * Static access to the current zoned time through the public, replaceable Provider; today()
 * truncates now() to its day's start.
 */
package com.torsara.sdk.util;

import org.joda.time.DateTime;

public final class Clock
{
    public static TimeProvider Provider = new TimeProvider();

    public static DateTime now()
    {
        return Provider.getTime();
    }

    public static DateTime today()
    {
        return now().withTimeAtStartOfDay();
    }
}
