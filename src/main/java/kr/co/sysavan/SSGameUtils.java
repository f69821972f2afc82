/*
 * Static helpers a game layer calls for device facts, time stamps, app info, web links, support
 * mail and shutdown. Most methods read the Activity or Application kept in two static fields.
 * setApplication or setActivity, or the instance setters, which write the same fields, must run
 * first; until then those methods fall back to empty strings or "0.0", or do nothing. Time helpers
 * share one 14-digit yyyyMMddHHmmss text form in the default time zone. Network and support-mail
 * details come from the patcher and web log singletons.
 */
package kr.co.sysavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kr.co.sysavan.context.AppHolder;
import kr.co.sysavan.sspatcher.SmartPatcher;
import kr.co.sysavan.sspatcher.UdidManager;
import kr.co.sysavan.sspatcher.WebLogClient;

/**
 * The lint suppression covers holding an Activity in a static field; that strong reference keeps
 * the Activity reachable until it is replaced.
 */
@SuppressLint("StaticFieldLeak")
public final class SSGameUtils {
    /**
     * getNetworkState returns the ordinal, so the order is the contract: None=0, Airplane=1,
     * Wifi=2, 3G=3, and reordering changes the numbers callers receive.
     */
    public enum SSGameNetworkState {
        SSGameNetworkStateNone, SSGameNetworkStateAirplane, SSGameNetworkStateWifi, SSGameNetworkState3G
    }

    /**
     * All state is static, so callers using this instance's getters and setters share the same act
     * and app as the static setters.
     */
    public static final SSGameUtils INSTANCE = new SSGameUtils();

    private SSGameUtils() {

    }

    private static Activity act;
    private static Application app;

    public final Activity getAct() {
        return act;
    }

    public final void setAct(final Activity activity) {
        act = activity;
    }

    public final Application getApp() {
        return app;
    }

    public final void setApp(final Application application) {
        app = application;
    }


    public static final void setApplication (final Application application) {
        app = application;
    }

    public static final void setActivity (final Activity activity) {
        act = activity;
    }

    public static final String getCountryCode () {
        final Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static final String getDevice() {
        return android.os.Build.DEVICE;
    }

    /**
     * Returns an empty string until an Application is set; otherwise UdidManager supplies the id
     * from the application context.
     */
    public static final String getUniqueDeviceId() {
        String udid = "";
        Application app = SSGameUtils.app;
        if (app != null) {
            final UdidManager udidMgr = UdidManager.INSTANCE;
            Context ctx = app.getApplicationContext();
            udid = udidMgr.getUdid(ctx);
        }
        return udid;
    }


    public static final String getOSVersion() {
        return android.os.Build.VERSION.RELEASE.toString();
    }

    /**
     * This reads the Application stored in AppHolder, which is set separately from the app field
     * here, so it stays false until AppHolder.setApp runs.
     */
    public static final boolean getIsTVMode () {
        return AppHolder.isTvDevice();
    }

    /**
     * Shifts the current time by delta seconds. delta * 1000L widens to long so large deltas can't
     * overflow int; for example, delta 90 adds 90000 ms.
     */
    public static final String  getLocalTimeWithDelta(int delta) {
        long currentTime = System.currentTimeMillis();
        currentTime = currentTime + delta * 1000L;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        final String result = sdf.format(new Date(currentTime));
        return result;
    }

    /**
     * Parses origin in the 14-digit form, adds delta seconds and formats the result back. Text
     * that fails to parse gives an empty string. Parsing is lenient by default, so out-of-range
     * fields roll over instead of failing.
     */
    public static final String getTimeWithDelta(String origin, int delta) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        try {
            final Date originDate = sdf.parse(origin);
            long originTime = originDate.getTime();
            originTime += (delta * 1000L);
            final String result = sdf.format(new Date(originTime));
            return result;
        } catch (final ParseException ex) {

        }
        return "";
    }

    /**
     * Integer division drops the milliseconds before the value widens to double, so the result
     * never has a fractional part.
     */
    public static final double timeFrom1970() {
        long ts = System.currentTimeMillis() / 1000;
        return ts;
    }


    /**
     * Seconds are scaled to milliseconds and cast to long, which drops any fraction below one
     * millisecond; the result is then formatted in the default zone.
     */
    public static final String convertTimeFrom1970Time (final double currentTime) {
        double nt = currentTime * 1000;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        final String result = sdf.format(new Date((long)nt));
        return result;
    }

    /**
     * Returns curr minus prev in seconds; the result is negative when curr is earlier and 0 if
     * either string fails to parse. For example, stamps ending 120000 and 120130 on the same day
     * give 90. The long-to-int cast keeps only the low 32 bits for gaps beyond about 68 years.
     */
    public static final int getElapsedTimeInSec (final String prev, final String curr) {
        int elapsedTime = 0;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        try {
            final Date prevDate = sdf.parse(prev);
            long prevT = prevDate.getTime();
            final Date currDate = sdf.parse(curr);
            long currT = currDate.getTime();
            elapsedTime = (int)((currT - prevT) / 1000);
        } catch (final ParseException ex) {

        }
        return elapsedTime;
    }

    /**
     * Reads this package's versionName; "0.0" comes back when no Application is set or the lookup
     * throws.
     */
    public static final String getAppVersion () {
        Application app = SSGameUtils.app;
        if (app != null) {
            try {
                final PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                return info.versionName;
            } catch (final Exception ex) {
            }
        }
        return "0.0";
    }

    /**
     * Uses the offset of the default zone at this instant, so daylight saving is included; UTC+9
     * gives 32400, and zones west of UTC give negative values.
     */
    public static final int getTimeZoneOffsetInSec () {
        final TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * Does nothing when no Activity is set. An exception from startActivity, such as when no app
     * handles the link, is not caught here.
     */
    public static final void openWebPage (final String url) {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        Activity act = SSGameUtils.act;
        if (act != null) {
            act.startActivity(i);
        }
    }

    /**
     * Arguments must be non-null because length() runs before the try. An empty email falls back
     * to a fixed address and an empty title to the app label. With addSystemInfo, the device block
     * follows a dashed separator, after a blank line when there is body text. Returns false only
     * if the intent throws, so it is still true when no Activity is set and nothing opens.
     */
    public static final boolean sendCSEmail(final String email, final String title, final String description, boolean addSystemInfo) {
        String to = email;
        if (to.length() == 0) {
            to = "support@mail.example";
        }
        String subject = title;
        if (subject.length() == 0) {
            subject = appNameForEmail();
        }
        String body = description;
        if (addSystemInfo) {
            if (body.length() == 0) { body = String.format("\n--------\n%s", deviceInfoForEmail()); }
            else { body = String.format("%s\n\n--------\n%s", body, deviceInfoForEmail()); }
        }
        boolean success = true;
        try {
            final Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks for apps that handle mail messages.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);

            Activity act = SSGameUtils.act;
            if (act != null) {
                act.startActivity(i);
            }
        } catch (final Exception ex) {
            success = false;
        }
        return success;
    }

    /**
     * Maps the network mode to a short label: Airplane and None both become NoNetwork, and any
     * other mode leaves it empty. Device fields come from the web log client and free space from
     * the content proxy.
     */
    public static final String deviceInfoForEmail() {
        final SmartPatcher patcher = SmartPatcher.Companion.getInstance();
        SmartPatcher.NetworkMode nm = patcher.getCurrentNetworkMode();
        String networkInfo = "";
        if (nm == SmartPatcher.NetworkMode.Airplane || nm == SmartPatcher.NetworkMode.None)
            networkInfo = "NoNetwork";
        else if (nm == SmartPatcher.NetworkMode.ThreeG)
            networkInfo = "3G/LTE";
        else if (nm == SmartPatcher.NetworkMode.Wifi)
            networkInfo = "WiFi";

        final WebLogClient wlc = WebLogClient.Companion.getInstance();
        final WebLogClient.DeviceInfo info = wlc.getInfo();
        final long freeSpace = SSGameContentProxy.getFreeSpace();

        // Locale.US keeps the %d digits in ASCII whatever the device locale is.
        final String contentsInfo = String.format(Locale.US,
                "AppName: %s\nVersion: %s\nStore: %s\nDevice: %s\nOS: %s\nOS Version: %s\nCountry: %s\nNetworkState: %s\nAvailableStorage: %d",
                appNameForEmail(), info.getAppVersion(), "googlemarket", info.getDevice(), info.getOs(), info.getOsVersion(), info.getCountry(), networkInfo, freeSpace
        );
        return contentsInfo;
    }

    /**
     * Uses the application label resource. A labelRes of 0 or a missing resource makes getString
     * throw; the catch then keeps the fixed fallback name, the same result as an unset
     * Application.
     */
    public static final String appNameForEmail() {
        String appName = "Example C/S";
        try {
            final Application app = SSGameUtils.app;
            if (app != null) {
                int stringId = app.getApplicationInfo().labelRes;
                appName = app.getString(stringId);
            }
        } catch (final Exception ex) {
        }
        return appName;
    }

    /**
     * Airplane counts only when no network is available. After that check, ThreeG wins, and then a
     * Wifi mode or any available network maps to Wifi, so Airplane with a live connection returns
     * 2. Everything else, including None with no network, returns 0.
     */
    public static final int getNetworkState () {
        final SmartPatcher p = SmartPatcher.Companion.getInstance();
        SmartPatcher.NetworkMode nm = p.getCurrentNetworkMode();
        SSGameNetworkState state = SSGameNetworkState.SSGameNetworkStateNone;
        if (nm == SmartPatcher.NetworkMode.Airplane && !p.isNetworkAvailable()) {
            state = SSGameNetworkState.SSGameNetworkStateAirplane;
        } else if (nm == SmartPatcher.NetworkMode.ThreeG) {
            state = SSGameNetworkState.SSGameNetworkState3G;
        } else if (nm == SmartPatcher.NetworkMode.Wifi || p.isNetworkAvailable()) {
            state = SSGameNetworkState.SSGameNetworkStateWifi;
        }
        return state.ordinal();
    }

    /**
     * Sends the task to the back and finishes the Activity if one is set, then kills this process
     * in every case, so code after this call does not get to run.
     */
    public static final void terminateApp () {
        final Activity act = SSGameUtils.act;
        if (act != null) {
            act.moveTaskToBack(true);
            act.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
