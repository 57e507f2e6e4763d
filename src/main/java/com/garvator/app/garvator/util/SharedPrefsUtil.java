/*
 * Reads and writes values in one private SharedPreferences file, reached by every method through
 * prefs. Strings and booleans are stored directly. Objects are Java-serialised and kept as Base64
 * text, and string lists are kept as JSON array text, so each must be read back with the matching
 * get method on the same key. Writes use apply: they reach memory at once and disk later.
 */
package com.garvator.app.garvator.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储
 */
public class SharedPrefsUtil {
    private static final String NAME = "garvator";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; the lookup repeats on each call, and the
        // platform returns a cached instance.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putStringValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** 保存可序列化对象，null 清除该项 */
    public static void putObject(Context context, String key, Object object) {
        // A null object removes the key, so getObject then returns null for it.
        if (object == null) {
            remove(context, key);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // The cast needs a Serializable object. A non-serialisable field inside it raises
            // NotSerializableException, an IOException that is printed and leaves the old stored
            // value in place.
            oos.writeObject((Serializable) object);
            oos.close();
            // Closing first flushes the object stream into bos, so toByteArray holds the whole
            // object.
            putStringValue(context, key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Object getObject(Context context, String key) {
        String value = getStringValue(context, key, null);
        if (value == null) {
            return null;
        }
        try {
            // Reverses putObject, from Base64 text to bytes to object. Corrupt text or a class
            // that no longer matches the stored form yields null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void putList(Context context, String key, List<String> list) {
        // The list is stored as JSON array text, so ["a", "b"] is saved as the string ["a","b"].
        putStringValue(context, key, new JSONArray(list).toString());
    }

    public static List<String> getList(Context context, String key) {
        String value = getStringValue(context, key, null);
        if (value == null) {
            // A missing key gives null rather than an empty list, so callers can tell an absent
            // list from an empty one.
            return null;
        }
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // On malformed text, the returned list keeps whatever elements were read before the
            // error.
            e.printStackTrace();
        }
        return list;
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
