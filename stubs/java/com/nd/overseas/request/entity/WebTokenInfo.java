// Stand-in for the account service's web token (query params + token).
package com.nd.overseas.request.entity;

public class WebTokenInfo {
    private final String params;
    private final String token;

    public WebTokenInfo(String params, String token) {
        this.params = params;
        this.token = token;
    }

    public String getParams() {
        return params;
    }

    public String getToken() {
        return token;
    }
}
