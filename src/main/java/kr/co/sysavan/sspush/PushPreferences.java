/*
 * Thin wrapper over one private SharedPreferences file used by the push code. Every accessor is
 * static synchronized, so calls through this class are serialized on the class lock, and the put
 * methods report whether they wrote anything.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.content.SharedPreferences;

class PushPreferences {
    static synchronized String getString(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences("kr.co.sysavan.sspush", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
    static synchronized boolean getBoolean(Context context, String key, boolean def){
        SharedPreferences prefs = context.getSharedPreferences("kr.co.sysavan.sspush", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, def);
    }

    static synchronized int getInt(Context context, String key, int def){
        SharedPreferences prefs = context.getSharedPreferences("kr.co.sysavan.sspush", Context.MODE_PRIVATE);
        return prefs.getInt(key, def);
    }

    /**
     * Writes only when the value differs and returns true in that case. The default "NOT" + value
     * always differs from value, so a missing key counts as changed; apply() saves asynchronously.
     */
    static synchronized boolean putString(Context context, String key, String value){
        final SharedPreferences prefs = context.getSharedPreferences("kr.co.sysavan.sspush", Context.MODE_PRIVATE);
        String current = prefs.getString(key, "NOT" + value);
        if(!current.equals(value)){
            SharedPreferences.Editor e = prefs.edit();
            e.putString(key, value);
            e.apply();
            return true;
        }
        return false;
    }

    static synchronized boolean putBoolean(Context context, String key, boolean value){
        final SharedPreferences prefs = context.getSharedPreferences("kr.co.sysavan.sspush", Context.MODE_PRIVATE);
        // Using !value as the default makes a missing key count as a change.
        boolean current = prefs.getBoolean(key, !value);
        if(current != value){
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean(key, value);
            e.apply();
            return true;
        }
        return false;
    }

    static synchronized boolean putInt(Context context, String key, int value){
        final SharedPreferences prefs = context.getSharedPreferences("kr.co.sysavan.sspush", Context.MODE_PRIVATE);
        // value + 1 as the default always differs from value, even at Integer.MAX_VALUE, where it
        // wraps to Integer.MIN_VALUE.
        int current = prefs.getInt(key, value + 1);
        if(current != value){
            SharedPreferences.Editor e = prefs.edit();
            e.putInt(key, value);
            e.apply();
            return true;
        }
        return false;
    }
}
