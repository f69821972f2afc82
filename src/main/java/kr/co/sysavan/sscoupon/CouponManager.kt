/*
 * Stores coupon records (normalized code, item id, added time) in a process-wide singleton,
 * keeping each one encrypted in private SharedPreferences and mirroring it as a file in an
 * external-storage folder. init must run first: it sets the preferences, the folder and the key
 * from UdidManager, then loads. loadCoupons rebuilds the in-memory cache from preferences, adds
 * coupons found only in external files, and passes any preference coupon that had no file to
 * saveCoupon. Saves, lookups and the dialog call loadCoupons first, and every key is the prefix
 * plus the normalized code.
 */
package kr.co.sysavan.sscoupon

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kr.co.sysavan.sspatcher.AppContextWrapper
import kr.co.sysavan.sspatcher.FileHelper
import kr.co.sysavan.sspatcher.Logger
import kr.co.sysavan.sspatcher.PasswordCipher
import kr.co.sysavan.sspatcher.UdidManager
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object CouponManager {
    // UDID를 암호화에 사용 하도록 하자.
    private var secretKey = ""
    private var enabled = false
    /**
     * Starts true so the first loadCoupons reads storage; after that, reloads happen only while
     * pendingExternalScan is set.
     */
    private var needsReload = true
    private lateinit var preferences: SharedPreferences
    private var externalCouponFolder: File? = null

    /**
     * Set by init and cleared once the folder is scanned, so a later load retries when external
     * storage was unusable earlier.
     */
    private var pendingExternalScan = false

    /**
     * Keys are the same strings used as preference keys and as external file names.
     */
    private val couponCache = ConcurrentHashMap<String, Coupon>()

    private var appId: String? = null
    // 쿠폰 번호에서 "-"와 공백을 무시하도록 한다.
    // 방법은 번호에서 미리 - , 공백을 제거한다.
    // 영문자 대소문자를 구분하지 않도록 한다.
    private fun normalizeCouponNumber(number: String?): String {
        // Example: " ab-12 cd " becomes "AB12CD"; null gives an empty string.
        var safeNumber = ""
        if (number != null) {
            safeNumber = number.replace(Regex("\\s"), "")
            safeNumber = safeNumber.replace("-", "")
            // 쿠폰번호 체크할 때 대소문자 상관없더록 쿠폰번호를 uppercase로 바꾼다.
            safeNumber = safeNumber.uppercase(Locale.US)
        }
        return safeNumber
    }


    // SHAREDPREFERENCE 항목에 저장되는 키는 앞에 쿠폰키를 붙인다.
    private const val ssCouponKeyPrefix = "sscpn1_"
    private val appContext: AppContextWrapper get() = AppContextWrapper.getSharedInstance()
    private val crypto = PasswordCipher()

    /**
     * On failure the error is logged and the input comes back unchanged, so the JSON parse in
     * loadCoupons then rejects that entry.
     */
    private fun decrypt(base64Text:String) :String {
        var  result = base64Text
        if (secretKey.isNotEmpty()) {
            try {
                result = crypto.decrypt(secretKey,base64Text)
            } catch (ex:Exception) {
                // 그냥 로그만 남기고 계속 한다.
                Log.e("sscoupon", "", ex)
            }
        }
        return result
    }
    /**
     * On failure the plain JSON is stored as it is.
     */
    private fun encrypt(plainText:String) :String {
        var  result = plainText
        // 키가 없다면 그냥 그대로 한다.
        if (secretKey.isNotEmpty()) {
            try {
                result = crypto.encrypt(secretKey,plainText)
            } catch (ex:Exception) {
                // 그냥 로그만 남기고 계속 한다.
                Log.e("sscoupon", "", ex)
            }
        }
        return result
    }


    @JvmStatic
    fun saveCoupon(coupon: Coupon) {
        // Locks the class object; loading first means the cache clear inside loadCoupons happens
        // before this coupon is cached, not after.
        synchronized(CouponManager::class.java) {
            loadCoupons()

            val saveDataKey = ssCouponKeyPrefix + normalizeCouponNumber(coupon.getCouponCode())
            couponCache[saveDataKey] = coupon

            // The same encrypted text goes to preferences and to the file named by the key.
            val saveData = encrypt(coupon.toString())
            // SharedPrefence에 저장한다.
            val editor = preferences.edit()
            editor.putString(saveDataKey, saveData)
            // apply writes to disk in the background, but later reads of preferences already see
            // the new value.
            editor.apply()

            // When the folder is null or external storage is unusable, the file copy is skipped
            // and the coupon stays only in preferences.
            if (externalCouponFolder != null) {
                val folder = externalCouponFolder
                if (FileHelper.canUseExternalStorage()) {
                    if (folder != null) {
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        val file = File(folder, saveDataKey)
                        try {
                            FileHelper.writeText(file, saveData)
                        } catch (ex: Exception) {
                            Log.e("sscoupon", "", ex)
                        }
                    }
                }

            }
        }
    }

    @JvmStatic
    fun getCoupon(cpnnum: String): Coupon? {

        loadCoupons()

        // Normalizing here lets "ab-12" find a coupon saved as "AB12".
        val key = ssCouponKeyPrefix + normalizeCouponNumber(cpnnum)
        return couponCache[key]
    }
    @Synchronized
    @JvmStatic
    fun hasCoupon(couponNum: String): Boolean {
        return getCoupon(couponNum) != null
    }
    @JvmStatic
    fun init(context: Context, appId: String, externalFolderName: String) {
        AppContextWrapper.updateContexts(context)
        preferences = appContext.getSharedPreferences("sscoupondb", Context.MODE_PRIVATE)
        val externalCouponBasePath = FileHelper.joinPath("examplesoft/.sscoupon", externalFolderName)
        val folder = FileHelper.getExternalStorageFile(externalCouponBasePath)
        externalCouponFolder = folder
        // 외부 디렉토리 동기화가 필요하다.
        pendingExternalScan = true

        this.appId = appId
        secretKey = UdidManager.getUdid(context)
        loadCoupons()
    }

    @JvmStatic
    fun showCouponDialog(context: Context, config: CouponParams): CouponDialog {
        loadCoupons()
        val theDialog = CouponDialog(context, config)
        theDialog.show()
        return theDialog
    }

    fun getAppId(): String? {
        return appId
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun loadCoupons() {
        // Returns early when no reload is pending and either no scan is pending or storage is
        // unusable. Example: if storage is unusable at init, the first call reads preferences only
        // and leaves the scan pending; a later call once storage is usable clears the cache,
        // rereads preferences and scans the folder.
        if (!needsReload && (!pendingExternalScan || !FileHelper.canUseExternalStorage())) {
            return
        }
        needsReload = false
        couponCache.clear()
        val leftUpdateCoupons = HashMap<String, Coupon>()

        run {
            // 먼저 SharedPrefence parsing
            val entryKeys = HashSet<String>(preferences.all.keys)
            for (prefKey in entryKeys) {
                if (prefKey.startsWith(ssCouponKeyPrefix)) {

                    val encryptedCouponString = preferences.getString(prefKey, null)
                    if (encryptedCouponString != null) {
                        try {
                            val decryptedCouponString = decrypt(encryptedCouponString)
                            val couponObject = JSONObject(decryptedCouponString)
                            val coupon = Coupon(couponObject)
                            // Entries with an empty item id or code are dropped.
                            if (!coupon.itemId.isEmpty() && !coupon.getCouponCode().isEmpty()) {
                                val loadCouponKey = ssCouponKeyPrefix + normalizeCouponNumber(coupon.getCouponCode())
                                couponCache[loadCouponKey] = coupon

                                // 아직 external folder에 백업되지 않았음을 의미한다.
                                leftUpdateCoupons[loadCouponKey] = coupon
                            }
                        } catch (ex: Exception) {
                            Logger.error("sscoupon","", ex)
                            // 혹시 예외가 났더라도 그냥 무시하고 다른 쿠폰들로 진행하자.
                        }

                    }

                }
            }
        }


        if (externalCouponFolder != null && FileHelper.canUseExternalStorage()) {
            // Cleared before the scan, so the nested saveCoupon calls at the end find nothing
            // pending and return without reloading.
            pendingExternalScan = false
            val folder = externalCouponFolder
            val externalFiles = folder!!.listFiles()
            if (externalFiles != null) {
                for (file in externalFiles) {
                    if (file.canRead()) {
                        if (file.isFile()) {

                            // 쿠폰 파일명은 SharedPrefences에 쿠폰을 저장할 떄 사용하는 키와 같다.
                            try {

                                // Files of 1 MiB or more are skipped.
                                if (file.length() < 1024 * 1024) {
                                    val encryptedCouponText = FileHelper.readText(file) ?: ""
                                    val decryptedCouponText = decrypt(encryptedCouponText)
                                    val couponObject = JSONObject(decryptedCouponText)

                                    val coupon = Coupon(couponObject)

                                    // 이렇게 유효한 쿠폰 정보가 있다면 해당 쿠폰을 등록한다.
                                    // 파일을 올바르게 로드했지만 특정 키가 빠졌다면 그냥 무시한다.
                                    if (!coupon.itemId.isEmpty() && !coupon.getCouponCode().isEmpty()) {
                                        val loadCouponKey = ssCouponKeyPrefix + normalizeCouponNumber(coupon.getCouponCode())
                                        // The preferences copy wins when both exist; a coupon
                                        // found only in a file enters the cache but is not written
                                        // back to preferences here.
                                        if (!couponCache.containsKey(loadCouponKey)) {
                                            couponCache[loadCouponKey] = coupon
                                        }

                                        // Any file whose coupon has the same normalized code
                                        // counts as a backup, even if its other fields differ.
                                        leftUpdateCoupons.remove(loadCouponKey)
                                    }

                                }

                            } catch (ex: Exception) {
                                Logger.error("sscoupon","", ex)
                            }



                        }
                    }
                }
            }

            // 남아있는 쿠폰을 파일로 백업시키자.
            for (restoreCouponValue in leftUpdateCoupons.values) {
                // Writes the missing file and rewrites the preference entry with the same data.
                saveCoupon(restoreCouponValue)
            }

        }
    }

    /**
     * toString gives the JSON that is stored, and the JSON constructor reads it back; both
     * constructors normalize the code.
     */
    class Coupon {
        private val couponCodeKey = "coupon_code"
        private val itemIdKey = "item_id"
        private val addedTimeKey = "addedtime"
        private val couponCode: String
        @JvmField
        val itemId: String
        private val addedTime: Long

        constructor(aCouponCode: String?, itemID: String, anAddeTime: Long) {
            couponCode = normalizeCouponNumber(aCouponCode)
            itemId = itemID
            addedTime = anAddeTime
        }

        /**
         * getString and getLong throw JSONException when a key is missing or has the wrong type;
         * loadCoupons catches this and skips the entry.
         */
        constructor(obj: JSONObject) {
            // 못찾으면 그냥 예외를 던지자.
            couponCode = normalizeCouponNumber(obj.getString(couponCodeKey))
            itemId = obj.getString(itemIdKey)
            addedTime = obj.getLong(addedTimeKey)
        }

        fun getCouponCode(): String {
            return couponCode
        }

        override fun toString(): String {
            val jsonResult = JSONObject()
            try {
                // 쿠폰 코드가 대,소를 구분하지 않는다.
                jsonResult.put(couponCodeKey, normalizeCouponNumber(couponCode))
                jsonResult.put(itemIdKey, itemId)
                jsonResult.put(addedTimeKey, addedTime)
            } catch (ex: JSONException) {

            }

            return jsonResult.toString()

        }
    }
}
