/*
 * Typed get and put helpers over one private preferences file, reached through the Application
 * held by AppHolder. When AppHolder has no Application, getters return the given default and
 * setters do nothing. Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background. Setters swallow any exception. dumpPreferences writes every stored entry
 * to the debug log.
 */
package kr.co.sysavan.context;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public final class SharedPreferenceHelper {
    /**
     * Every method opens this same file name, so keys of all types share one namespace.
     */
    private static final String prefsName;

    static {
        prefsName = "SSPreferrence";
    }

    /**
     * A key stored under another type makes getBoolean throw ClassCastException, which is not
     * caught here; the same holds for the other getters.
     */
    public static final boolean getBoolean2(final String key, boolean defVal) {
        final Application currentApp = AppHolder.getApp();
        if (currentApp != null) {
            final SharedPreferences prefs = currentApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return prefs.getBoolean(key, defVal);
        }
        return defVal;
    }

    /**
     * apply returns before the disk write, but a read right after it sees the new value because
     * the in-memory copy is updated first.
     */
    public static final void putBoolean(final String key, boolean value) {
        final Application currentApp = AppHolder.getApp();
        if (currentApp != null) {
            final SharedPreferences prefs = currentApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            try {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key,value);
                editor.apply();
            } catch (final Exception ex) {
            }
        }
    }

    public static final float getFloat2(final String key, float defVal) {
        final Application currentApp = AppHolder.getApp();
        if (currentApp != null) {
            final SharedPreferences prefs = currentApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return prefs.getFloat(key, defVal);
        }
        return defVal;
    }

    public static final void putFloat(final String key, float value) {
        final Application currentApp = AppHolder.getApp();
        if (currentApp != null) {
            final SharedPreferences prefs = currentApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            try {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat(key,value);
                editor.apply();
            } catch (final Exception ex) {
            }
        }
    }

    /**
     * Values are not converted between types, so reading a key saved with putFloat throws here.
     */
    public static final int getInt2(final String key, int defVal) {
        final Application currentApp = AppHolder.getApp();
        if (currentApp != null) {
            final SharedPreferences prefs = currentApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return prefs.getInt(key, defVal);
        }
        return defVal;
    }

    public static final void putInt(final String key, int value) {
        final Application currentApp = AppHolder.getApp();
        if (currentApp != null) {
            final SharedPreferences prefs = currentApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            try {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key,value);
                editor.apply();
            } catch (final Exception ex) {
            }
        }
    }

    /**
     * With an Application, a missing key and a null default give an empty string rather than null;
     * without one, defVal comes back unchanged, null included.
     */
    public static final String getString2(final String key, String defVal) {
        final Application currentApp = AppHolder.getApp();
        if (currentApp != null) {
            final SharedPreferences prefs = currentApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
           final String v = prefs.getString(key, defVal);
           if (v == null) {
               return "";
           }
           return v;
        }
        return defVal;
    }


    /**
     * A null value removes the key, per the SharedPreferences editor contract.
     */
    public static final void putString(final String key, String value) {
        final Application currentApp = AppHolder.getApp();
        if (currentApp != null) {
            final SharedPreferences prefs = currentApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            try {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key,value);
                editor.apply();
            } catch (final Exception ex) {

            }
        }
    }


    /**
     * Each line reads (key)=(value)(type), e.g. (count)=(3)(Integer), or (key)=(null). The whole
     * text goes out as one debug entry under the SSPreference tag, and any exception silently
     * stops the dump.
     */
    public static final void dumpPreferences() {
        final Application currentApp = AppHolder.getApp();
        if (currentApp != null) {
            final SharedPreferences prefs = currentApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            try {
                final StringBuilder sb = new StringBuilder();
                sb.append("Dumping shared preferences...\n");
                final Map<String, ?> allEntries = prefs.getAll();
                for (final Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    String ds = null;
                    if (entry.getValue() == null) {
                        ds = String.format("(%s)=(null)%n", entry.getKey());
                    } else {
                        ds = String.format("(%s)=(%s)(%s)%n", entry.getKey(), entry.getValue().toString(), entry.getValue().getClass().getSimpleName());
                    }
                    sb.append(ds);
                }
                sb.append("Dump complete\n");
                Log.d("SSPreference", sb.toString());
            } catch (final Exception ex) {

            }
        }
    }

}
