// Stand-in for the vendor union SDK's plug-in component manager. A component is present when its
// class is on the class path; none of the optional components (Adjust, AppsFlyer id, Metrix) ships
// in this game, so messages to them answer -1 at once (callers wait for every answer).
package com.nd.union.component;

import android.content.Context;
import android.os.Bundle;

import com.nd.union.UnionCallback;

public class ComponentManager {
    private static final ComponentManager INSTANCE = new ComponentManager();

    public static ComponentManager getInstance() {
        return INSTANCE;
    }

    public boolean checkComponent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public void sendComponentMessage(Context context, String action, Bundle bundle, UnionCallback<String> callback) {
        if (callback != null) {
            callback.setMessage("no component handles " + action);
            callback.callback(-1, null);
        }
    }
}
