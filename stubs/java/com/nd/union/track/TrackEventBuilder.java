// Stand-in for the vendor union SDK's tracking events (role-list sync): each report is written to
// the log under the tag UnionTrack as JSON.
package com.nd.union.track;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class TrackEventBuilder {
    private final JSONObject event = new JSONObject();

    public static TrackEventBuilder create(Context context) {
        return new TrackEventBuilder();
    }

    private TrackEventBuilder put(String key, Object value) {
        try {
            event.put(key, value);
        } catch (Exception ignore) {
        }
        return this;
    }

    public TrackEventBuilder accountId(String accountId) {
        return put("accountId", accountId);
    }

    public TrackEventBuilder platform(int platform) {
        return put("platform", platform);
    }

    public TrackEventBuilder message(String message) {
        return put("message", message);
    }

    public TrackEventBuilder resultCode(int code) {
        return put("resultCode", code);
    }

    public TrackEventBuilder callbackCode(int code) {
        return put("callbackCode", code);
    }

    public TrackEventBuilder gameId(int gameId) {
        return put("gameId", gameId);
    }

    public void reportStart() {
        Log.i("UnionTrack", "roleSync start " + event);
    }

    public void reportFailure() {
        Log.i("UnionTrack", "roleSync failure " + event);
    }

    public void reportSuccess(boolean isEmpty) {
        put("empty", isEmpty);
        Log.i("UnionTrack", "roleSync success " + event);
    }
}
