/*
 * Encrypts each value with CryptoUtils.getKey() before storing it, and decrypts it on read. A
 * value is kept either as one entry in the preference file named by key, or as one field of a JSON
 * object in the LocalStore entry named by key. Every failure, from bad arguments to a crypto or
 * storage error, becomes null on read and a silent no-op on write, so callers can't tell a missing
 * value from a broken one.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.crypto.CryptoUtils;
import storage.LocalStore;
import storage.PreferenceStore;
import util.TextUtil;

/** Encrypted values by name, kept in a SharedPreferences file or in a JSON text file. */
public class SecureStore {
    public static String readPreference(Context context, String key, String name) {
        // A null context or an empty key or name returns null before any storage is touched.
        if (context == null || TextUtil.isEmpty(key) || TextUtil.isEmpty(name)) {
            return null;
        }
        try {
            String stored = PreferenceStore.getString(context, key, name, "");
            if (TextUtil.isEmpty(stored)) {
                return null;
            }
            return CryptoUtils.decrypt(CryptoUtils.getKey(), stored);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String readFile(String key, String name) {
        // The file methods lock on the class so that one writeFile's read-modify-write can't
        // interleave with another. The preference methods take no lock.
        synchronized (SecureStore.class) {
            if (TextUtil.isEmpty(key) || TextUtil.isEmpty(name)) {
                return null;
            }
            try {
                String stored = LocalStore.read(key);
                if (TextUtil.isEmpty(stored)) {
                    return null;
                }
                // getString throws when the name is absent, and the catch turns that into null.
                String value = new JSONObject(stored).getString(name);
                if (TextUtil.isEmpty(value)) {
                    return null;
                }
                return CryptoUtils.decrypt(CryptoUtils.getKey(), value);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static void writePreference(Context context, String key, String name, String value) {
        if (TextUtil.isEmpty(key) || TextUtil.isEmpty(name) || context == null) {
            return;
        }
        try {
            Map<String, String> map = new HashMap<>();
            // Only this one name is passed to PreferenceStore.putAll.
            map.put(name, CryptoUtils.encrypt(CryptoUtils.getKey(), value));
            PreferenceStore.putAll(context, key, map);
        } catch (Throwable e) {
        }
    }

    public static void writeFile(String key, String name, String value) {
        synchronized (SecureStore.class) {
            if (!TextUtil.isEmpty(key) && !TextUtil.isEmpty(name)) {
                try {
                    String stored = LocalStore.read(key);
                    JSONObject json = new JSONObject();
                    if (TextUtil.isNotEmpty(stored)) {
                        try {
                            // Existing text that can't be parsed is replaced by an empty object,
                            // so every name stored there before is lost on this write.
                            json = new JSONObject(stored);
                        } catch (Exception e) {
                            json = new JSONObject();
                        }
                    }
                    json.put(name, CryptoUtils.encrypt(CryptoUtils.getKey(), value));
                    LocalStore.write(key, json.toString());
                } catch (Throwable e) {
                }
            }
        }
    }
}
