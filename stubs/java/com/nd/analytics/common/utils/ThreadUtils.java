// Stand-in for the analytics SDK's thread helper: one background worker, so tasks run in the order
// they were handed in (init before the config load it starts).
package com.nd.analytics.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "nd-analytics");
        t.setDaemon(true);
        return t;
    });

    public static void runOnSubThread(Runnable task) {
        WORKER.execute(task);
    }
}
