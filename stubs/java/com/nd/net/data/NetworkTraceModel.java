// Stand-in for the vendor network library's per-request trace: timings in milliseconds.
package com.nd.net.data;

public class NetworkTraceModel {
    public String url;
    public long startMs;
    public long dnsMs = -1;
    public long connectMs = -1;
    public long firstByteMs = -1;
    public long totalMs = -1;
    public String error;
}
