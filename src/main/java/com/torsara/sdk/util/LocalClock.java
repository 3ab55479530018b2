/*
 * Static source of local date-time through a replaceable Provider; today() takes the provider's
 * time and sets it to midnight.
 */
package com.torsara.sdk.util;

import org.joda.time.LocalDateTime;

public final class LocalClock
{
    public static LocalTimeProvider Provider = new LocalTimeProvider();

    public static LocalDateTime now()
    {
        return Provider.getTime();
    }

    public static LocalDateTime today()
    {
        return Provider.getTime().withTime(0, 0, 0, 0);
    }
}
