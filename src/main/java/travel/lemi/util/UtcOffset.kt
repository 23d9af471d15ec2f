package travel.lemi.util

import java.util.TimeZone

/**
 * The device time zone's current offset from UTC in minutes, e.g. 480 in Hong Kong.
 */
val utcOffsetInMinutes: Int
    get() = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
