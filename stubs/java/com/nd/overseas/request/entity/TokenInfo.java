// Stand-in for the account service's page token (page url + token).
package com.nd.overseas.request.entity;

public class TokenInfo {
    private final String url;
    private final String token;

    public TokenInfo(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
