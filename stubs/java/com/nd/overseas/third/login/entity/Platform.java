// Stand-in for the vendor account SDK's third-party platform list; getCode() is the number
// exchanged with the game and the account service (0 and 1 are the account and guest logins).
package com.nd.overseas.third.login.entity;

public enum Platform {
    FACEBOOK(3), GOOGLE(7), VK(8), VTC(10);

    private final int code;

    Platform(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static Platform fromCode(int code) {
        for (Platform p : values()) {
            if (p.code == code) {
                return p;
            }
        }
        return null;
    }
}
