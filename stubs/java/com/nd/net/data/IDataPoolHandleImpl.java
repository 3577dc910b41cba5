// Stand-in for the vendor network library's trace store: one NetworkTraceModel per request id.
package com.nd.net.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IDataPoolHandleImpl {
    private static final IDataPoolHandleImpl INSTANCE = new IDataPoolHandleImpl();
    private final Map<String, NetworkTraceModel> traces = new ConcurrentHashMap<>();

    public static IDataPoolHandleImpl getInstance() {
        return INSTANCE;
    }

    /** The trace of the request, created on first use. */
    public NetworkTraceModel obtainNetworkTraceModel(String key) {
        return traces.computeIfAbsent(key, k -> new NetworkTraceModel());
    }

    public NetworkTraceModel getNetworkTraceModel(String key) {
        return traces.get(key);
    }

    public void removeNetworkTraceModel(String key) {
        traces.remove(key);
    }
}
