// Stand-in for the vendor union SDK's channel config reader: the channel settings (union hosts,
// uni app id, V3 switch) come from the asset nd_union_channel.json.
package com.nd.union.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import org.json.JSONObject;

public class ChannelConfigManager {
    static final String ASSET = "nd_union_channel.json";
    private static final ChannelConfigManager INSTANCE = new ChannelConfigManager();
    private JSONObject json;

    public static ChannelConfigManager getInstance() {
        return INSTANCE;
    }

    /** The whole channel config; an empty object when the asset cannot be read (never null). */
    public synchronized JSONObject getJson(Context context) {
        if (json == null) {
            try (InputStream in = context.getAssets().open(ASSET)) {
                json = new JSONObject(DataUtils.parseResponse(in));
            } catch (Exception e) {
                LogUtils.d("channel config " + ASSET + " unreadable: " + e);
                return new JSONObject();
            }
        }
        return json;
    }

    /** The uni app id; with debug, uniAppId_inner when the config names one. */
    public String getUniAppId(Context context, boolean debug) {
        JSONObject config = getJson(context);
        String inner = debug ? config.optString("uniAppId_inner") : "";
        return TextUtils.isEmpty(inner) ? config.optString("uniAppId") : inner;
    }

    public String optString(Context context, String key, String def) {
        return getJson(context).optString(key, def);
    }
}
