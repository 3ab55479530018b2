/*
 * Default provider that returns the system's current local date-time, with no zone.
 */
package com.torsara.sdk.util;

import org.joda.time.LocalDateTime;

public class LocalTimeProvider
{
    public LocalDateTime getTime()
    {
        return LocalDateTime.now();
    }
}
