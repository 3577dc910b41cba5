// Stand-in for the vendor account SDK's tap debounce used by the login screen.
package com.nd.overseas.util;

import android.os.SystemClock;

public final class ClickGuard {
    static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime = -1;

    private ClickGuard() {
    }

    /**
     * True when this tap comes within MIN_INTERVAL_MS after the last accepted tap; such a tap is
     * refused and does not move the interval. A clock that has not moved forward since the last
     * tap (a host clock started afresh) starts a new interval.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long since = now - lastClickTime;
        if (lastClickTime >= 0 && since > 0 && since < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
