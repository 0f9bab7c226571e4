// Stand-in for the video decoder SDK's date helper (com.decoder.util.DateUtil), which no registry
// serves: the time format used in its logs.
package com.decoder.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** A time in ms as "yyyy-MM-dd HH:mm:ss" in the phone's time zone. */
    public static String formatToNormalStyle(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs));
    }
}
