// Stand-in for the account service's database, kept on the device (SharedPreferences): accounts
// (name, uid, password hash, email, password-protect flag, third-party bindings), the current
// session token of each account, the device's guest account and the third-id -> account index.
package com.nd.overseas.request;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class AccountStore {
    private final SharedPreferences prefs;

    AccountStore(Context ctx) {
        prefs = ctx.getSharedPreferences("nd_overseas_accounts", Context.MODE_PRIVATE);
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject get(String name) {
        String s = name == null ? null : prefs.getString("acc_" + name.toLowerCase(), null);
        try {
            return s == null ? null : new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    void put(JSONObject acc) {
        prefs.edit().putString("acc_" + acc.optString("name").toLowerCase(), acc.toString()).apply();
    }

    /** Creates an account with the next uid; password may be null (guest and third-party). */
    JSONObject create(String name, String password) throws Exception {
        long uid = prefs.getLong("uid_seq", 100000L) + 1;
        prefs.edit().putLong("uid_seq", uid).apply();
        JSONObject acc = new JSONObject();
        acc.put("name", name);
        acc.put("uid", String.valueOf(uid));
        acc.put("pwd", password == null ? "" : sha256(name.toLowerCase() + ":" + password));
        acc.put("email", "");
        acc.put("pwdProtect", 0);
        acc.put("binds", new JSONObject());
        put(acc);
        return acc;
    }

    boolean checkPassword(JSONObject acc, String password) {
        String pwd = acc.optString("pwd");
        return !pwd.isEmpty() && pwd.equals(sha256(acc.optString("name").toLowerCase() + ":" + password));
    }

    long nextSeq() {
        long n = prefs.getLong("reg_seq", 0) + 1;
        prefs.edit().putLong("reg_seq", n).apply();
        return n;
    }

    String getString(String key) {
        return prefs.getString(key, null);
    }

    void putString(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }
}
