// Stand-in for the analytics SDK's init settings (environment, API version and host, values that
// override the manifest meta-data).
package com.nd.analytics.sdk.config;

public class AnalyConfig {

    private String apiVersion;
    private int env;
    private int aliYun;
    private String apiDomain;
    private String appId;
    private String appKey;
    private String channel;
    private String adChannel;
    private String deviceType;

    public String getApiVersion() { return apiVersion; }
    public void setApiVersion(String apiVersion) { this.apiVersion = apiVersion; }
    public int getEnv() { return env; }
    public void setEnv(int env) { this.env = env; }
    public int getAliYun() { return aliYun; }
    public void setAliYun(int aliYun) { this.aliYun = aliYun; }
    public String getApiDomain() { return apiDomain; }
    public void setApiDomain(String apiDomain) { this.apiDomain = apiDomain; }
    public String getAppId() { return appId; }
    public String getAppKey() { return appKey; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getAdChannel() { return adChannel; }
    public String getDeviceType() { return deviceType; }
}
