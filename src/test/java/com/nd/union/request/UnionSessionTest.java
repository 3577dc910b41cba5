/*
 * Checks the session state that UnionGameSDK.init leaves behind, and the config load with its
 * checksum check. The base class has already run init, so each test reads values it stored: the V3
 * flag, the session id, the access secret, the device id and the loaded config.
 */
package com.nd.union.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.UnionCallback;
import com.nd.union.config.SdkConfig;
import com.nd.union.server.UnionServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnionSessionTest extends UnionRequestTestBase {

    @Test
    public void initKeepsTheServerSessionAndASecondInitAnswersFromMemory() {
        // Setting the flag to false is overridden: isV3Api still reports true, taken from the
        // channel config.
        UnionRequest.setIsV3Api(false);
        assertTrue("the channel config's isV3 wins", UnionRequest.isV3Api());
        String dsid = UnionRequest.getUniSessionId();
        assertTrue(dsid, dsid.startsWith("ds"));
        assertEquals(16, UnionRequestV3.getAccessSecret().length());
        assertEquals(16, UnionRequest.getDeviceIdentifier().length());
        final int[] code = {-99};
        // The callback is checked right after the call without await, so this second
        // initDeviceToken must answer synchronously with the code passed in, 7, and keep the
        // session id.
        UnionRequest.initDeviceToken(app, null, new UnionCallback<Void>() {
            @Override
            public void callback(int c, Void data) {
                code[0] = c;
            }
        }, 7, null, "");
        assertEquals(7, code[0]);
        assertEquals(dsid, UnionRequest.getUniSessionId());
    }

    @Test
    public void loadConfigKeepsTheCheckedConfig() throws Exception {
        Result<String> r = await(cb -> UnionRequest.loadConfig(app, cb));
        assertEquals(0, r.code);
        assertEquals("uni302001", new JSONObject(r.data).getString("appId"));
        assertTrue(SdkConfig.isOrderV3());
    }

    @Test
    public void loadConfigWithABadChecksumFailsWithTheChecksumMessage() {
        // breakNextChecksum spoils only the next answer. loadConfig must then fail with -2 and
        // show the same checksum string as both its message and a toast.
        UnionServer.breakNextChecksum();
        Result<String> r = await(cb -> UnionRequest.loadConfig(app, cb));
        String text = app.getString(R.string.nd_union_load_config_checksum_invalid);
        assertEquals(-2, r.code);
        assertEquals(text, r.message);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
