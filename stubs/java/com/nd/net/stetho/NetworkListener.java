// Stand-in for the vendor network library's OkHttp event listener: records the timings of one
// call in IDataPoolHandleImpl under its request id.
package com.nd.net.stetho;

import com.nd.net.data.IDataPoolHandleImpl;
import com.nd.net.data.NetworkTraceModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Response;

public class NetworkListener extends EventListener {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final NetworkTraceModel trace;
    private long dnsStart;
    private long connectStart;

    private NetworkListener(String requestId) {
        trace = IDataPoolHandleImpl.getInstance().obtainNetworkTraceModel(requestId);
    }

    public static int getNextRequestId() {
        return NEXT_ID.incrementAndGet();
    }

    public static EventListener.Factory get(final String requestId) {
        return call -> new NetworkListener(requestId);
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    @Override
    public void callStart(Call call) {
        trace.url = call.request().url().toString();
        trace.startMs = now();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = now();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<java.net.InetAddress> inetAddressList) {
        trace.dnsMs = now() - dnsStart;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStart = now();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        trace.connectMs = now() - connectStart;
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        trace.firstByteMs = now() - trace.startMs;
    }

    @Override
    public void callEnd(Call call) {
        trace.totalMs = now() - trace.startMs;
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        trace.totalMs = now() - trace.startMs;
        trace.error = String.valueOf(ioe);
    }
}
