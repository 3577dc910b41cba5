// Stand-in for the vendor union SDK's checksum helper: the canonical "k=v&k=v" string of a JSON
// object with the keys in ASCII order (values as they are, nested values as JSON text).
package com.nd.union.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SortUtils {
    /** The field a message template travels in; left out of the checksum when filtering. */
    public static final String MSG_TEMP = "msgTemp";

    /** skipEmpty leaves out keys whose value is empty text. */
    public static String getParamsAsciiAsc(JSONObject json, boolean skipEmpty) {
        return join(json, skipEmpty, null);
    }

    public static String getParamsAsciiAscFilterMsgTemp(JSONObject json, boolean isNeedFilter) {
        return join(json, false, isNeedFilter ? MSG_TEMP : null);
    }

    private static String join(JSONObject json, boolean skipEmpty, String leaveOut) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = String.valueOf(json.opt(key));
            if (key.equals(leaveOut) || (skipEmpty && value.isEmpty())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }
}
