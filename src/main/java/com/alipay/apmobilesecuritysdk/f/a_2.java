package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.crypto.CryptoUtils;
import storage.LocalStore;
import storage.PreferenceStore;
import util.TextUtil;

public class a_2 {
    public static String a(Context context, String key, String menthod) {
        if (context == null || TextUtil.isEmpty(key) || TextUtil.isEmpty(menthod)) {
            return null;
        }
        try {
            String stored = PreferenceStore.getString(context, key, menthod, "");
            if (TextUtil.isEmpty(stored)) {
                return null;
            }
            return CryptoUtils.decrypt(CryptoUtils.getKey(), stored);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String a(String key, String menthod) {
        synchronized (a_2.class) {
            if (TextUtil.isEmpty(key) || TextUtil.isEmpty(menthod)) {
                return null;
            }
            try {
                String stored = LocalStore.read(key);
                if (TextUtil.isEmpty(stored)) {
                    return null;
                }
                String value = new JSONObject(stored).getString(menthod);
                if (TextUtil.isEmpty(value)) {
                    return null;
                }
                return CryptoUtils.decrypt(CryptoUtils.getKey(), value);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static void a(Context context, String key, String menthod, String value) {
        if (TextUtil.isEmpty(key) || TextUtil.isEmpty(menthod) || context == null) {
            return;
        }
        try {
            Map<String, String> map = new HashMap<>();
            map.put(menthod, CryptoUtils.encrypt(CryptoUtils.getKey(), value));
            PreferenceStore.putAll(context, key, map);
        } catch (Throwable e) {
        }
    }

    public static void a(String key, String menthod, String value) {
        synchronized (a_2.class) {
            if (!TextUtil.isEmpty(key) && !TextUtil.isEmpty(menthod)) {
                try {
                    String stored = LocalStore.read(key);
                    JSONObject json = new JSONObject();
                    if (TextUtil.isNotEmpty(stored)) {
                        try {
                            json = new JSONObject(stored);
                        } catch (Exception e) {
                            json = new JSONObject();
                        }
                    }
                    json.put(menthod, CryptoUtils.encrypt(CryptoUtils.getKey(), value));
                    LocalStore.write(key, json.toString());
                } catch (Throwable e) {
                }
            }
        }
    }
}
