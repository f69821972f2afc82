/*
 * Shares string key-value pairs and files between cooperating apps through a content provider
 * whose authority is the package name plus ".ssipdp", and reads the same data back from other
 * installed apps. Local values live in a private SharedPreferences file, and the nested provider
 * class serves them as two-column rows of key and value. On the reading side, peer packages are
 * found by resolving activities for a fixed intent action, and this app is skipped. When the
 * ss_check_signature resource is true, each peer must also share this app's single signing
 * certificate or have a certificate whose MD5 fingerprint is in a fixed set. Each accepted peer is
 * then queried by content URI, and its rows are collected or scanned for the UDID or test-mode
 * key.
 */
package kr.co.sysavan.sspatcher

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.util.Locale

object SSInterProcessDataProvider {

    /**
     * Column names of every cursor the provider returns; readers take column 0 as the key and
     * column 1 as the value, so the order matters.
     */
    private val columns = arrayOf("k", "v")
    /**
     * Uppercased, colon-separated MD5 fingerprints that isTrustedPackage compares against; filled
     * once by the init block and not changed afterwards.
     */
    private val trustedFingerprints: MutableSet<String> = HashSet()

    init {
        addFingerprint("BD:6F:05:2B:92:93:B4:A6:9B:CA:60:52:C6:FE:28:B8")
        addFingerprint("A4:F6:2D:07:59:F2:D8:F0:CE:8E:65:83:49:30:9E:75")
        addFingerprint("2F:19:DE:2A:41:EE:19:A8:21:CB:CA:6E:40:7E:F4:E3")
        addFingerprint("54:2F:DE:0E:E2:DE:42:84:FB:18:7D:10:1E:34:EF:D5")
        addFingerprint("81:AE:6B:46:CF:5E:97:E0:9A:35:B9:F8:6A:06:6C:B3")
        addFingerprint("6D:36:FC:04:4B:9F:D3:0D:48:16:65:1F:7B:DD:C0:A8")
        addFingerprint("EA:53:0E:2F:58:09:78:05:78:CC:BC:E4:AF:A1:34:24")
        addFingerprint("7C:73:73:3B:1E:7F:A4:10:F9:D8:EE:C2:2A:C9:DC:FD")
        addFingerprint("CF:66:FB:C7:34:EC:40:95:E3:B9:9E:3B:B9:08:4C:8D")
        addFingerprint("82:1D:E9:E9:2E:56:29:13:61:C7:28:BA:1F:9D:5B:2B")
        addFingerprint("19:F8:12:95:DE:1F:BC:2E:05:6A:12:83:AE:CC:BF:6D")
        addFingerprint("0B:D6:BB:38:ED:59:8A:95:0B:CC:8C:AC:03:33:65:57")
    }

    /**
     * Uppercasing with Locale.US keeps the stored form equal to the uppercase hex built in
     * isTrustedPackage, whatever the device locale.
     */
    private fun addFingerprint(fingerprint: String) {
        trustedFingerprints.add(fingerprint.uppercase(Locale.US))
    }

    val allColumns: Array<String>
        get() = columns

    /**
     * For example, package "a.b" gives authority "a.b.ssipdp"; the provider here and queryProvider
     * on peers both build it this way, so the two must stay in step.
     */
    fun getAuthority(pkgName: String): String {
        return "$pkgName.ssipdp"
    }

    @Synchronized
    fun getValue(c: Context, key: String): String {
        return getValueOrDefault(c, key, "")
    }

    /**
     * Reads the shared "ssipdataprovider" preferences through the application context; a missing
     * key or a stored null yields defaultValue.
     */
    @Synchronized
    fun getValueOrDefault(c: Context, key: String, defaultValue: String): String {
        val prefs = c.applicationContext.getSharedPreferences("ssipdataprovider", Activity.MODE_PRIVATE)
        return prefs.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so a
     * following getValue in this process sees the new value.
     */
    @Synchronized
    fun putValue(c: Context, key: String, value: String) {
        val prefs = c.applicationContext.getSharedPreferences("ssipdataprovider", Activity.MODE_PRIVATE)
        prefs.edit().putString(key, value).apply()
    }

    /**
     * Copies all stored entries as strings for the provider's bulk query; an entry whose value is
     * not a String is logged and left out rather than aborting the copy.
     */
    @Synchronized
    fun getAllValues(c: Context): Map<String, String> {
        val result = HashMap<String, String>()
        val prefs = c.applicationContext.getSharedPreferences("ssipdataprovider", Activity.MODE_PRIVATE)
        try {
            for ((key, value) in prefs.all) {
                try {
                    result[key] = value as String
                } catch (e: Exception) {
                    Logger.e("sspatcher_ssipdp", "", e)
                }
            }
        } catch (e: Exception) {
            Log.e("sspatcher_ssipdp", "", e)
        }
        return result
    }

    /**
     * Asks each accepted peer for one key and gathers every returned row, tagged with the peer's
     * package name; a peer that returns no cursor adds nothing, and a key found at several peers
     * appears several times.
     */
    fun getEntriesForKey(context: Context, key: String): EntryList {
        val ors = queryProviders(context)
        val keyValueList = EntryList()
        var mI = 0
        while (mI < ors.size) {
            val ri = ors[mI]
            val pkgName = ri.activityInfo.packageName
            val cursor = queryProvider(context, pkgName, "ss_keyvalue_v1/$key", null, null, null, null)
            readRows(cursor, pkgName, keyValueList)
            mI++
        }
        return keyValueList
    }

    /**
     * Walks peers in resolve order and stops at the first one whose row for the UDID key passes
     * UdidManager.isValidUdid; if no peer supplies one, or a query throws, the initial value is
     * returned.
     */
    fun getUdid(context: Context): String {
        var udid = ""
        try {
            val ors = queryProviders(context)
            var mI = 0
            while (mI < ors.size) {
                val ri = ors[mI]
                val pkgName = ri.activityInfo.packageName
                val cursor = queryProvider(context, pkgName, "ss_keyvalue_v1/SSUDID.ssudid", null, null, null, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        try {
                            val k = cursor.getString(0)
                            val v = cursor.getString(1)
                            if ("SSUDID.ssudid" == k) {
                                // An invalid value is skipped, so the next row or the next peer is
                                // still tried.
                                if (UdidManager.isValidUdid(v)) {
                                    udid = v
                                    break
                                }
                            }
                        } catch (e: Exception) {
                            Logger.e("sspatcher_ssipdp", "", e)
                            break
                        }
                    }
                    cursor.close()
                }
                // Leaves the outer loop once a value is found, so later peers are not queried.
                if (!TextUtils.isEmpty(udid)) {
                    break
                }
                mI++
            }
        } catch (e: Exception) {
            Logger.e("sspatcher_ssipdp", "", e)
        }
        return udid
    }

    /**
     * Uses its own intent action, so only apps resolving that action are asked. The loop does not
     * stop on a hit, so the last peer that returns the key decides the result, and an exception
     * ends the scan while keeping what was found so far.
     */
    fun isTestMode(context: Context): Boolean {
        var testMode = false
        try {
            val ors = queryProvidersByAction(context, "kr.co.sysavan.action.SSTESTMODE")
            var mI = 0
            while (mI < ors.size) {
                val ri = ors[mI]
                val pkgName = ri.activityInfo.packageName
                val cursor = queryProvider(context, pkgName, "ss_keyvalue_v1/TESTMODE.testmode", null, null, null, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val k = cursor.getString(0)
                        // toBoolean() is true only for "true" in any letter case; every other
                        // string gives false.
                        val v = cursor.getString(1).toBoolean()
                        if ("TESTMODE.testmode" == k) {
                            testMode = v
                            break
                        }
                    }
                    cursor.close()
                }
                mI++
            }
        } catch (e: Exception) {
            Logger.e("sspatcher_ssipdp", "", e)
        }
        return testMode
    }

    /**
     * Converts every row to a ProviderEntry and closes the cursor once it is drained; a null
     * cursor, as query returns for an unavailable provider, adds nothing.
     */
    private fun readRows(cursor: Cursor?, pkgName: String, list: EntryList) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val k = cursor.getString(0)
                val v = cursor.getString(1)
                val entry = ProviderEntry(pkgName, k, v)
                list.add(entry)
            }
            cursor.close()
        }
    }

    private fun queryProviders(context: Context): List<ResolveInfo> {
        return queryProvidersByAction(context, "kr.co.sysavan.action.SSIPDP")
    }

    /**
     * Resolves activities for the action rather than providers, so a peer is found only if it
     * declares an activity for that action; its provider is then reached through the authority
     * derived from the same package name.
     */
    private fun queryProvidersByAction(context: Context, action: String): List<ResolveInfo> {
        val ors = mutableListOf<ResolveInfo>()
        val intent = Intent(action)
        val pm = context.applicationContext.packageManager
        val activities = pm.queryIntentActivities(intent, 0)
        // When this resource is false, every resolving package other than this one is accepted
        // without looking at certificates.
        val checkSignature = context.resources.getBoolean(R.bool.ss_check_signature)
        Logger.d("sspatcher_ssipdp", "Use check signature : $checkSignature")
        for (ri in activities) {
            val pkgName = ri.activityInfo.packageName
            val currentPkgName = context.packageName
            // Skipping this package keeps the app from querying its own provider as if it were a
            // peer.
            if (currentPkgName.equals(pkgName, ignoreCase = true)) {
                continue
            }
            if (checkSignature) {
                if (!isTrustedPackage(context, pkgName)) {
                    Logger.w("sspatcher_ssipdp", "Not certificated unknown package : $pkgName")
                    continue
                }
            }
            ors.add(ri)
        }
        return ors
    }

    /**
     * Reads signing certificates on API 28 and later and the older signatures field before that;
     * any failure, such as an unknown package, is logged and yields an empty array.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private fun getSignatures(context: Context, packageName: String): Array<Signature?> {
        try {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val pm = context.packageManager
                val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                packageInfo.signingInfo!!.apkContentsSigners
            } else {
                val pm = context.packageManager
                val info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                info.signatures!!
            }
        } catch (e: Exception) {
            Log.e("sspatcher_ssipdp", "", e)
        }
        return arrayOf()
    }

    /**
     * Accepts a package in two ways: it has exactly one certificate equal to this app's first
     * certificate, or any of its certificates hashes to a fingerprint in trustedFingerprints. An
     * exception while checking counts as not accepted.
     */
    private fun isTrustedPackage(context: Context, pkg: String): Boolean {
        try {
            val signatures = getSignatures(context, pkg)
            val pkgSignatures = getSignatures(context, context.packageName)
            // signed with the same single certificate as this app
            if (signatures.size == 1 && signatures[0] == pkgSignatures[0]) {
                return true
            }
            for (signature in signatures) {
                if (signature == null) {
                    continue
                }
                // A fresh digest is created per certificate, so bytes from one certificate never
                // mix into the next.
                val digest = MessageDigest.getInstance("MD5")
                digest.update(signature.toByteArray())
                val bytes = digest.digest()
                val sb = StringBuilder()
                for (i in bytes.indices) {
                    if (i != 0) {
                        sb.append(':')
                    }
                    // Masking with 0xFF maps a negative byte into 0..255, and a single hex digit
                    // is zero-padded; for example, byte 0x0B becomes "b", then "0b", then "0B"
                    // after uppercasing, matching the stored format.
                    var text = Integer.toHexString(bytes[i].toInt() and 0xFF)
                    if (text.length == 1) {
                        sb.append('0')
                    }
                    sb.append(text)
                }
                val fingerprint = sb.toString().uppercase(Locale.US)
                val builder = StringBuilder(fingerprint)
                if (trustedFingerprints.contains(builder.toString())) {
                    return true
                }
            }
        } catch (e: Exception) {
            Log.e("sspatcher_ssipdp", "", e)
        }
        return false
    }

    private fun queryProvider(context: Context, pkg: String, path: String?, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val authority = getAuthority(pkg)
        val providerUri = "content://$authority" + if (TextUtils.isEmpty(path)) "" else "/$path"
        val uri = Uri.parse(providerUri)
        return context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    /**
     * One row read from a peer, remembering which package supplied it.
     */
    class ProviderEntry(val pkgName: String, val key: String, private val value: String) {
        fun getValue(): String {
            return value
        }
    }

    /**
     * Named list type returned by getEntriesForKey.
     */
    class EntryList : ArrayList<ProviderEntry>()

    // ContentProvider for host shared resources
    class SSContentProviderImpl : ContentProvider() {
        /**
         * Providers are created during app start-up, so the UDID migration runs before this
         * provider serves any query.
         */
        override fun onCreate(): Boolean {
            val context = context!!
            UdidManager.migrateLegacyUdid(context)
            return true
        }

        /**
         * Type 1 returns every stored pair, and type 2 returns one row for the last path segment
         * with getValue's default if the key is absent. Any other URI, or a missing context, gives
         * null.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
            val context = context
            if (context != null) {
                val uriType = getUriType(uri)
                if (uriType == 1) {
                    val cursor = MatrixCursor(allColumns)
                    val map = getAllValues(context)
                    for (key in map.keys) {
                        cursor.addRow(arrayOf(key, map[key]))
                    }
                    return cursor
                } else if (uriType == 2) {
                    val k = uri.lastPathSegment
                    val cursor = MatrixCursor(allColumns)
                    if (k != null) {
                        cursor.addRow(arrayOf(k, getValue(context, k)))
                        return cursor
                    }
                }
            }
            return null
        }

        /**
         * Only shared-file URIs get a MIME type, guessed by FileHelper from the path and falling
         * back to a generic binary type.
         */
        override fun getType(uri: Uri): String? {
            val uriType = getUriType(uri)
            if (uriType == 3) {
                val filePath = uri.path!!
                return FileHelper.getMimeType(filePath) ?: "application/octet-stream"
            }
            return null
        }

        /**
         * Writes from other apps change nothing: insert, delete and update return null or zero
         * without touching storage.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            return null
        }

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
            return 0
        }

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
            return 0
        }

        /**
         * The part of the path after the "/ss_sharedfile_v1/" prefix is treated as an absolute
         * device path, and the file is opened read-only whatever mode was requested.
         */
        @Throws(FileNotFoundException::class)
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
            val uriType = getUriType(uri)
            if (uriType == 3) {
                val filePath = uri.path!!
                val prefixLength = "/ss_sharedfile_v1/".length
                // minOf keeps substring in range for short paths: "/ss_sharedfile_v1" has 17
                // characters against a prefix length of 18, so the remainder is empty, becomes
                // "/", and fails the check below.
                var relPath = filePath.substring(minOf(prefixLength, filePath.length))
                if (!relPath.startsWith("/")) {
                    relPath = "/$relPath"
                }
                // only the app's own files are shared
                val file = File(relPath).canonicalFile
                // Canonicalizing first resolves ".." and symbolic links before the prefix test,
                // and the appended separator stops a sibling directory whose name merely begins
                // with the files directory's name from matching.
                if (!file.path.startsWith(context!!.filesDir.canonicalPath + File.separator)) {
                    throw FileNotFoundException(relPath)
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            }
            return super.openFile(uri, mode)
        }

        /**
         * Falls back to an empty string when the provider has no context yet.
         */
        private fun getAuthority(): String {
            val context = context
            if (context != null) {
                val pkgName = context.packageName
                return SSInterProcessDataProvider.getAuthority(pkgName)
            }
            return ""
        }

        // 1: all key-values, 2: single key, 3: shared file, -1: not handled
        private fun getUriType(uri: Uri): Int {
            val authority = getAuthority()
            var uriType = -1
            // URIs for another authority stay at -1; the authority match ignores case.
            if (authority.equals(uri.authority, ignoreCase = true)) {
                var path = uri.path!!
                if (!path.isEmpty() && path[0] == '/') {
                    path = path.substring(1)
                }
                // For example, "/ss_keyvalue_v1/foo" loses its leading slash, is longer than
                // "ss_keyvalue_v1/", and gives 2, while "/ss_keyvalue_v1/" alone falls through and
                // gives 1. These are prefix tests, so "ss_keyvalue_v1x" also gives 1.
                if (path.startsWith("ss_keyvalue_v1/") && path.length > "ss_keyvalue_v1/".length) {
                    uriType = 2
                } else if (path.startsWith("ss_keyvalue_v1")) {
                    uriType = 1
                } else if (path.startsWith("ss_sharedfile_v1")) {
                    uriType = 3
                }
            }
            return uriType
        }
    }

    class FilterActivity : Activity()
}
