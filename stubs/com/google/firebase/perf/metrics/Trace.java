// Stand-in for a Firebase Performance Monitoring trace (remote timing telemetry; not served by the
// registries): stop() writes the elapsed time to android.util.Log.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {

    private static final String TAG = "Performance";

    private final String mName;
    private long mStartMillis = -1;

    public Trace(String name) {
        mName = name;
    }

    public void start() {
        mStartMillis = SystemClock.elapsedRealtime();
    }

    /**
     * A stop without a start is logged without a duration.
     */
    public void stop() {
        if (mStartMillis < 0) {
            Log.i(TAG, mName + " stopped without start");
            return;
        }
        Log.i(TAG, mName + ": " + (SystemClock.elapsedRealtime() - mStartMillis) + " ms");
        mStartMillis = -1;
    }
}
