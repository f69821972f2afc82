/*
 * Process-wide singleton shared by PermissionActivity and PermissionDialog. It holds the host
 * activity, the permissions the manifest requests split into required and optional by two
 * string-array resources, the device-language check, and boolean flags kept in SharedPreferences.
 * setActivity must come before loadPermissions and isKorean, which use the host directly. The
 * permission getters return null until loadPermissions has run.
 */
package kr.co.sysavan.sspermission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PermissionHelper {

    /**
     * Created on the first getInstance and shared by every caller in the process.
     */
    private static PermissionHelper instance = null;
    private List<String> requiredPermissions;
    private List<String> optionalPermissions;
    /**
     * Replaced by each setActivity call; the latest activity serves all later lookups.
     */
    private Activity hostActivity = null;

    /**
     * Read through getDialogFlag to choose FAIL_FINISH; defaults to false and is public for
     * callers to set.
     */
    public boolean dialogFlag = false;
    /**
     * Language codes for which isKorean is true, matched against the lowercased device language.
     */
    public static String[] supportedLanguages = {"ko"};

    private String getLanguage() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // From API 24 the first entry of the locale list is used; earlier versions read the
            // single locale field.
            final Locale defaultLocale = hostActivity.getResources().getConfiguration().getLocales().get(0);
            return defaultLocale.getLanguage().toLowerCase(Locale.US);

        }
        else
        {
            return hostActivity
                    .getResources()
                    .getConfiguration().locale
                    .getLanguage()
                    .toLowerCase(Locale.US);
        }
    }

    public static PermissionHelper getInstance() {
        if( instance == null ) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public boolean isMarshmallowOrLater() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            return true;
        }
        return false;
    }

    /**
     * Exact match: "ko" gives true, "en" gives false.
     */
    public boolean isKorean() {
        String lang = getLanguage();
        if (Arrays.asList(supportedLanguages).contains(lang)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getDialogFlag() {
        return dialogFlag;
    }

    public List<String> getOptionalPermissions() {
        return optionalPermissions;
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        if(hostActivity == null) {
            return defaultValue;
        }
        // Each key gets its own preferences file named after the key, holding one boolean under
        // that same key.
        SharedPreferences prefs = hostActivity.getSharedPreferences( key, Activity.MODE_PRIVATE );
        if(prefs == null) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public List<String> getRequiredPermissions() {
        return requiredPermissions;
    }

    /**
     * Keeps manifest order. A permission in both arrays goes to required only; ones in neither
     * array are ignored. On NameNotFoundException the lists keep their earlier values.
     */
    public void loadPermissions() {

        PackageManager pm = hostActivity.getPackageManager();
        String[] requestedPermissions = null;
        try {
            PackageInfo info = pm.getPackageInfo(
                    hostActivity.getPackageName(),
                    PackageManager.GET_PERMISSIONS
            );
            if( info != null ) {
                requestedPermissions = info.requestedPermissions;
            }
            String[] requiredPermissionsArr = hostActivity.getResources().getStringArray(ArrayRes.requiredPermissions);
            String[] optionalPermissionsArr = hostActivity.getResources().getStringArray(ArrayRes.optionalPermissions);

            // Recreated on each call, so reloading replaces the lists instead of appending.
            requiredPermissions = new ArrayList<>();
            optionalPermissions = new ArrayList<>();

            // 앱이 요청하는 퍼미션이 없으면 null
            if (requestedPermissions == null) {
                // An app that requests no permissions leaves both lists empty.
                return;
            }

            for (String permission : requestedPermissions) {
                if(Arrays.asList(requiredPermissionsArr).contains(permission)) {
                    requiredPermissions.add(permission);
                } else if(Arrays.asList(optionalPermissionsArr).contains(permission)) {
                    optionalPermissions.add(permission);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setActivity(Activity act) {
        hostActivity = act;
    }

    public void setBooleanPref(String key, boolean value) {
        if(hostActivity == null) {
            return;
        }
        final SharedPreferences sp = hostActivity.getSharedPreferences( key, Context.MODE_PRIVATE );
        if(sp == null) return;
        final SharedPreferences.Editor ed = sp.edit();
        if(ed == null) return;
        ed.putBoolean( key, value );
        ed.apply();
    }


    /**
     * Hiding the dialog also clears SKIP_OPTIONAL_REQUEST, so checkPermissions will ask for
     * optional permissions once the required ones are granted.
     */
    public void setShowPermissionDialog(boolean show) {
        PermissionHelper.getInstance().setBooleanPref("SHOW_PERMISSION_DIALOG", show);
        if(!show) {
            PermissionHelper.getInstance().setBooleanPref("SKIP_OPTIONAL_REQUEST", false);
        }
    }

    /**
     * Defaults to false when the pref was never written.
     */
    public boolean isOptionalRequestOnce() {
        return PermissionHelper.getInstance().getBooleanPref("REQUEST_OPTIONAL_PERMISSIONS_ONCE_AFTER_PERMISSION_DIALOG", false);
    }

    public boolean shouldShowPermissionDialog() {
        // Defaults to true, so the intro dialog shows until a success result turns it off.
        return PermissionHelper.getInstance().getBooleanPref("SHOW_PERMISSION_DIALOG", true);
    }

    public boolean shouldSkipOptionalRequest() {
        // Defaults to true: optional permissions are skipped until setShowPermissionDialog(false)
        // clears it.
        return PermissionHelper.getInstance().getBooleanPref("SKIP_OPTIONAL_REQUEST", true);
    }

}
