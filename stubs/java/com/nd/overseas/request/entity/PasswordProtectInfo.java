// Stand-in for the account service's password-protect page info.
package com.nd.overseas.request.entity;

public class PasswordProtectInfo {
    private final String url;
    private final String clientGuid;

    public PasswordProtectInfo(String url, String clientGuid) {
        this.url = url;
        this.clientGuid = clientGuid;
    }

    public String getUrl() {
        return url;
    }

    public String getClientGuid() {
        return clientGuid;
    }
}
