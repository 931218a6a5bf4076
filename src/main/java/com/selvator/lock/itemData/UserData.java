/*
 * Wraps one Android SharedPreferences file named UserData, opened in private mode, with typed put
 * and get methods. The preferences handle is static, so the first instance opens it and every
 * later instance shares it, whatever Context it was given. Each put commits, so the write finishes
 * before the call returns, and every method swallows exceptions.
 */
package com.selvator.lock.itemData;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {

    /**
     * Stays null until a constructor runs; while it is null, puts do nothing and getters return
     * their fallbacks.
     */
    private static SharedPreferences sharedPreferences;


    public UserData(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("UserData",
                    Context.MODE_PRIVATE);
        }

    }

    /**
     * Opens a fresh editor and commits one key per call, so several puts mean several synchronous
     * writes.
     */
    public void put(String key, String value) {
        try {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, value);
                editor.commit();
            }
        } catch (Exception ex) {

        }
    }

    public void put(String key, Boolean value) {
        try {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(key, value);
                editor.commit();
            }
        } catch (Exception ex) {

        }
    }

    public void put(String key, int value) {
        try {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(key, value);
                editor.commit();
            }
        } catch (Exception ex) {

        }
    }

    public void put(String key, long value) {
        try {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(key, value);
                editor.commit();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Yields "" for a missing key, but null if no store was opened or the read threw.
     */
    public String getString(String key) {
        try {
            if (sharedPreferences != null) {
                return sharedPreferences.getString(key, "");
            }
        } catch (Exception ex) {

        }
        return null;
    }

    public Boolean getBoolean(String key) {
        try {
            if (sharedPreferences != null) {
                return sharedPreferences.getBoolean(key, false);
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Uses -1 for a missing key, so a stored -1 cannot be told apart from no entry.
     */
    public int getInt(String key) {
        try {
            if (sharedPreferences != null) {
                return sharedPreferences.getInt(key, -1);
            }
        } catch (Exception ex) {

        }
        return -1;
    }


    /**
     * A missing key reads as -1, but when no store exists or the read fails the result is 0.
     */
    public long getLong(String key) {
        try {
            if (sharedPreferences != null) {
                return sharedPreferences.getLong(key, -1);
            }
        } catch (Exception ex) {

        }
        return 0;
    }
}
