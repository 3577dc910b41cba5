/*
 * Exercises the customer-centre, OSS token and role-list requests of UnionRequest and
 * UnionRequestV3 against UnionServer, each on a session opened by the base class. Answers come
 * back through await, which runs the main looper until the callback fires. Role sync has no
 * callback, so that test polls shared preferences instead.
 */
package com.nd.union.request;

import static local.conquer.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.nd.union.model.UnionUserInfo;
import com.nd.union.server.UnionServer;
import com.nd.union.util.ChannelConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionCustomerTest extends UnionRequestTestBase {

    @Test
    public void customerCentreDataWithAndWithoutLogin() throws Exception {
        // The roleId put in the intent for rita is expected back in the JSON data.
        UnionUserInfo user = login("rita");
        Intent intent = new Intent().putExtra("roleId", "r7").putExtra("serverCode", "3").putExtra("accountId", "rita");
        Result<String> r = await(cb -> UnionRequest.getCustomerCenterData(app, user, intent, cb));
        assertEquals(r.message, 0, r.code);
        assertEquals("r7", new JSONObject(r.data).getString("roleId"));
        r = await(cb -> UnionRequest.getCustomerCenterDataWithoutLogin(app, cb));
        assertEquals(0, r.code);
        // The guest link is built on the local server address and carries a ticket query
        // parameter.
        assertTrue(r.data, r.data.startsWith("http://localhost:19960/customer/guest?ticket="));
    }

    @Test
    public void ossTokenNeedsTheUniAppId() throws Exception {
        // With the configured uniAppId, the token's dir is that id followed by /guest.
        Result<String> r = await(cb -> UnionRequest.getOSSToken(app, cb));
        assertEquals(0, r.code);
        assertEquals("uni302001/guest", new JSONObject(r.data).getString("dir"));
        // The channel config JSON is changed in place, so the blank uniAppId reaches the next
        // getOSSToken call. The finally puts the id back so later tests in the same process still
        // get a token.
        JSONObject config = ChannelConfigManager.getInstance().getJson(app);
        config.put("uniAppId", "");
        try {
            // A blank uniAppId makes the request fail with code -2.
            assertEquals(-2, this.<String>await(cb -> UnionRequest.getOSSToken(app, cb)).code);
        } finally {
            config.put("uniAppId", "uni302001");
        }
    }

    @Test
    public void roleListIsSyncedPageByPage() throws Exception {
        UnionUserInfo user = login("sam");
        UnionServer.addRoles("sam", 5);
        // The server holds five roles and the call gets 1 and 2. All five must still be stored, so
        // the sync has to go on past the first answer.
        UnionRequestV3.syncUserRoleList(app, 1, 2, user);
        String key = "role_list_" + user.platform + "_sam";
        // The sync reports no result, so the test polls until the key built from platform and
        // account appears.
        until(() -> app.getSharedPreferences("nd_union_sdk", Context.MODE_PRIVATE).contains(key));
        JSONArray roles = new JSONArray(app.getSharedPreferences("nd_union_sdk", Context.MODE_PRIVATE).getString(key, null));
        assertEquals(5, roles.length());
        // Index 4 holds r5, which shows the roles are stored in server order.
        assertEquals("r5", roles.getJSONObject(4).getString("roleId"));
    }
}
