/*
 * GregorianCalendar that exposes getTimeInMillis() under the name getMillis().
 */
package app.core;

import java.util.GregorianCalendar;

public class TimestampCalendar extends GregorianCalendar {

    public long getMillis() {
        return getTimeInMillis();
    }
}
