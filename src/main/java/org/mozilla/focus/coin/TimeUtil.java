/*
 * Returns the current Unix time in whole seconds, dropping the milliseconds: 1700999 ms gives
 * 1700.
 */
package org.mozilla.focus.coin;

public class TimeUtil {
    public static long getTimestamp() {
        long time = System.currentTimeMillis();
        return time / 1000L;
    }
}
