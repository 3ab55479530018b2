/*
 * Default provider that returns the current time in the default time zone.
 */
package com.torsara.sdk.util;

import org.joda.time.DateTime;

public class TimeProvider
{
    public DateTime getTime()
    {
        return DateTime.now();
    }
}
