package com.zeus.sdk.param;

/**
 * Stand-in: the session that an Ares login gives.
 */
public class AresToken {
    private final String userID;
    private final String token;

    public AresToken(String userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}
