/*
 * Covers the union token's lifetime: issue through login, verification, expiry, single-use refresh
 * tokens and the one-time token. Each test logs in a different account, then flips UnionServer's
 * expiry switch or reuses a token to check how the SDK reacts. UnionTokenManager's held user is
 * checked to see when the session is kept or ended.
 */
package com.nd.union.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.nd.union.model.UnionUserInfo;
import com.nd.union.server.UnionServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionTokenTest extends UnionRequestTestBase {

    @Test
    public void requestUnionTokenGivesAServerTokenTheManagerKeeps() {
        UnionUserInfo user = login("alice");
        // The server token written back into the user is 32 characters with a 7200 expiry,
        // replacing the account-session token that login put there.
        assertEquals(32, user.token.length());
        assertEquals("7200", user.expireIn);
        // assertSame: the manager holds the very user object passed in.
        assertSame(user, UnionTokenManager.getInstance().getUser());
        assertEquals(0, this.<String>await(cb -> UnionRequest.verifyUnionToken(app, user, cb)).code);
    }

    @Test
    public void verifyOfAnExpiredTokenIsLoginExpiredAndEndsTheUnionSession() {
        UnionUserInfo user = login("carol");
        // After expireTokens(false), verify answers -11 with union error 4801 and the manager no
        // longer holds a user.
        UnionServer.expireTokens(false);
        Result<String> r = await(cb -> UnionRequest.verifyUnionToken(app, user, cb));
        assertEquals(-11, r.code);
        assertEquals(4801, r.unionErrorCode);
        assertNull(UnionTokenManager.getInstance().getUser());
    }

    @Test
    public void aRefreshTokenWorksOnce() throws Exception {
        UnionUserInfo user = login("dave");
        Result<String> r = await(cb -> UnionRequestV3.doRefreshToken(app, user.refreshToken, cb));
        assertEquals(0, r.code);
        assertEquals(32, new JSONObject(r.data).getString("token").length());
        // A second use of the same refresh token is refused with -11.
        assertEquals(-11, this.<String>await(cb -> UnionRequestV3.doRefreshToken(app, user.refreshToken, cb)).code);
    }

    @Test
    public void oneTimeTokenIsIssuedAndAnExpiredTokenIsRefreshedForIt() throws Exception {
        UnionUserInfo user = login("erin");
        String expired = user.token;
        // Tokens are expired before the call, yet the one-time token request succeeds and
        // user.token ends up different, so the expired token was replaced during the call.
        UnionServer.expireTokens(false);
        Intent intent = new Intent().putExtra("asAccountId", "frank").putExtra("accountSign", "as").putExtra("gameSign", "gs")
                .putExtra("extra", "x1").putExtra("roleId", "r1").putExtra("serverId", "1").putExtra("zoneId", "2");
        Result<String> r = await(cb -> UnionRequest.getOneTimeToken(app, intent, user, cb));
        assertEquals(r.message, 0, r.code);
        JSONObject json = new JSONObject(r.data);
        assertEquals(32, json.getString("oneTimeToken").length());
        assertEquals("x1", json.getString("extra"));
        // isApiV3 is the string 1, matching the V3 flag set by the channel config.
        assertEquals("1", json.getString("isApiV3"));
        assertNotEquals(expired, user.token);
    }
}
