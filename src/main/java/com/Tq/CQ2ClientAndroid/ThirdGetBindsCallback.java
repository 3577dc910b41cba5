/*
 * Converts the SDK's list of bound third platforms, a JSON array, into a comma-separated string of
 * thirdType numbers for the native side. A failed query is only logged.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.Tq.CQ2ClientAndroid.BaseCode.LogMsg;

class ThirdGetBindsCallback extends UnionCallback<String> {
    @Override
    public void callback(int channelProtocol, String extension) {
        //0代表成功
        if(channelProtocol == 0) {
            LogMsg(String.format("doThirdGetBinds success:%s", extension));

            String strBinds = "";
            try {
                JSONArray jArray = new JSONArray(extension);

                // An empty array sends an empty string and returns before the loop.
                if(jArray.length() == 0){
                    RelayNative.nativeChannelCommonSdkBinds(strBinds);
                    return;
                }

                // Each entry adds its thirdType and a comma, so [{"thirdType":3},{"thirdType":5}]
                // becomes "3,5," with a trailing comma.
                for (int i = 0; i < jArray.length() ; i++) {
                    JSONObject jsonObj = jArray.getJSONObject(i);
                    // An entry without thirdType reads as 0.
                    int nThirdType = jsonObj.optInt("thirdType");
                    LogMsg(String.format("doThirdGetBinds substring:%d", nThirdType));
                    String substring = String.valueOf(nThirdType);
                    substring = substring + ",";

                    strBinds = strBinds + substring;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogMsg(String.format("doThirdGetBinds strBinds:%s", strBinds));
            RelayNative.nativeChannelCommonSdkBinds(strBinds);
        } else {
            LogMsg(String.format("doThirdGetBinds faild:%d", channelProtocol));
        }
    }
}
