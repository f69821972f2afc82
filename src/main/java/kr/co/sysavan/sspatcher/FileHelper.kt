package kr.co.sysavan.sspatcher

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.security.DigestInputStream
import java.security.MessageDigest
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * 파일과 관련된 도우미 함수 모음
 */
object FileHelper {

    private const val LOG_TAG = "sspatcher_ssfilehelper"

    private val appContext = AppContextWrapper.getSharedInstance()
    private var externalDirCache: File? = null
    private var internalDirCache: File? = null

    /**
     * 외부 저장소에 접근 가능한지 여부
     *
     * 저장소 권한이 없거나 외부 저장소가 마운트되지 않은 경우 false 를 리턴한다.
     *
     * @return 외부 저장소에 접근 가능하면 true 값
     */
    @JvmStatic
    fun canUseExternalStorage(): Boolean {
        // Both the permission and a mounted medium are needed.
        return hasStoragePermission() && isExternalStorageMounted()
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * AndroidManifest.xml에 권한 추가 필수
     * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
     * 마쉬멜로 부터는 런타임 권한 요청해야 함
     */
    @JvmStatic
    fun hasStoragePermission(): Boolean {

        // 6.0 이상에서는 런타임 권한 체크
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            var write = 0
            var read = 0
            try {
                write = appContext.checkPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    Process.myPid(),
                    Process.myUid()
                )
                read = appContext.checkPermission(
                    "android.permission.READ_EXTERNAL_STORAGE",
                    Process.myPid(),
                    Process.myUid()
                )
            } catch (e: Exception) {
                Logger.log(LOG_TAG, "", e)
            }

            if (write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        } else {
            // From 6.0 on, only the write permission is checked.
            if (appContext.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }

        return false
    }

    /**
     * srcFile 의 데이터를 dstFile 로 복사한다. 복사 후 두 채널을 닫는다.
     * @param dstFile 대상 경로 (복사 결과 파일)
     * @param srcFile 원본 경로
     * @return 결과 값
     */
    @JvmStatic
    fun copyFile(dstFile: File, srcFile: File): Boolean {
        if (!srcFile.exists()) {
            return false
        }

        // A path with no parent fails. Unlike writeBytes, this does not create the directory.
        val dstDir = dstFile.parentFile ?: return false
        if (!dstDir.exists()) {
            Log.e(LOG_TAG, "coptFile : not exist parent directory : ${dstDir.path}")
            return false
        }

        var srcChannel: FileChannel? = null
        var dstChannel: FileChannel? = null
        var result: Boolean
        try {
            srcChannel = FileInputStream(srcFile).channel
            dstChannel = FileOutputStream(dstFile).channel
            srcChannel.transferTo(0, srcChannel.size(), dstChannel)
            result = true
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
            result = false
        } finally {
            // Each channel is closed separately, so a failure closing one still closes the other.
            // Close errors don't change the result.
            try {
                srcChannel?.close()
            } catch (nothing: Exception) {
            }
            try {
                dstChannel?.close()
            } catch (nothing: Exception) {
            }
        }
        return result
    }

    @JvmStatic
    @SuppressLint("UsableSpace")
    fun getUsableSpace(file: File?): Long {
        // -1 for a null file, which is never a real size.
        return if (file == null) -1 else file.usableSpace
    }

    @JvmStatic
    fun getMD5(file: File): String {
        var ret = ""
        // runBlocking waits for the hash, so the caller's thread is blocked until the whole file
        // has been read.
        runBlocking {
            val deferred = async {
                try {
                    var result = ""

                    if (file.exists()) {
                        val inStream = file.inputStream()

                        val digest = MessageDigest.getInstance("MD5")
                        val inputStreamDigest = DigestInputStream(inStream, digest)
                        val buf = ByteArray(8192)
                        while (inputStreamDigest.read(buf) != -1);
                        inStream.close()
                        val md5Hash = digest.digest()
                        // %032x pads with leading zeros, so a digest that starts with zero bytes
                        // still gives 32 hex digits.
                        result = String.format("%032x", BigInteger(1, md5Hash))
                    }
                    // A missing file gives an empty result, as does a read error.
                    result
                } catch (e: Exception) {
                    Log.e(LOG_TAG, "", e)
                    ""
                }
            }
            ret = deferred.await()
        }

        return ret
    }

    @JvmStatic
    fun getMimeType(path: String): String? {
        if (path.isEmpty()) return null

        // 확장자 추출
        // TODO 이렇게 하게되면 .tar.gz 같은 두중 확장자는 제대로 처리가 되지 않는 단점이 있다.
        var fileExt = path
        // A path with no dot is looked up whole, and "dir.v2/file" gives "v2/file".
        val idx = path.lastIndexOf('.')
        if (idx >= 0) {
            fileExt = path.substring(idx + 1)
        }

        // 공식 API 로만 MimeType 체크해야 할 듯
        val mimeTypeMap = MimeTypeMap.getSingleton()
        return mimeTypeMap.getMimeTypeFromExtension(fileExt)
    }

    /**
     * 하나 이상의 외부 저장소를 제공하는 경우, 이 함수는 첫 번째 외부 저장소를 사용합니다.
     * 따라서 이 함수가 리턴한 상대 경로는 저장소가 바뀔 경우에 일관된 결과 제공을 보장하지 않습니다.
     * 만약 여러개의 외부 저장소를 지원하는 기기에서 저장소가 바뀔 경우에도 일관되게 특정 저장소나 기기의 절대경로가 필요한 경우는
     * [getInternalFile] 함수를 사용해야 하며 지원하지 않는 기기도 있을 수 있으므로 대비가 필요할 수 있습니다.
     *
     * @param relPath 상대 경로
     * @return 절대 경로
     */
    @JvmStatic
    fun getExternalFile(relPath: String): File {
        // Cached after the first non-null lookup. When getExternalFilesDir gives null, an
        // empty-path File is returned and the lookup is tried again on the next call.
        return if (externalDirCache == null) {
            externalDirCache = appContext.getExternalFilesDir(null)
            if (externalDirCache != null) resolveFile(externalDirCache!!, relPath) else File("")
        } else {
            resolveFile(externalDirCache!!, relPath)
        }
    }

    /**
     * 하나 이상의 내부 저장소가 있는 경우를 가정한다. 내부 저장소가 저장 공간이 부족하거나 다른 원인으로 사용하지 못하는 상태가 될 경우에도
     * 일관된 결과를 리턴하기 위해 사용. [getExternalFile]
     *
     * @param file 상대 경로
     * @return 절대 경로
     */
    @JvmStatic
    fun getInternalFile(file: String): File {
        if (internalDirCache == null) {
            // Cached on first use.
            internalDirCache = appContext.filesDir
        }

        return resolveFile(internalDirCache!!, file)
    }

    /**
     * 현재 외부 저장소가 하나 이상 존재하는 환경을 가정한다. 만약 두개 이상의 외부 저장소가 있는 경우 이 함수는
     * 예측 불가능한 결과를 리턴할 수 있다. [getExternalFile]
     * @param relPath 상대 경로
     * @return 절대 경로
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getExternalStorageFile(relPath: String): File {
        return resolveFile(Environment.getExternalStorageDirectory(), relPath)
    }

    @JvmStatic
    fun getTotalSpace(file: File?): Long {
        return if (file == null) -1 else file.totalSpace
    }

    /** Free space the app may use where file lives (the about screen's device info). */
    @JvmStatic
    fun getAvailableSize(file: File?): Long = getUsableSpace(file)

    @JvmStatic
    fun getTotalSize(file: File?): Long = getTotalSpace(file)

    /**
     * 파일에 담긴 내용을 읽어온다.
     * @param file 읽을 파일
     * @return 데이터가 없거나 읽기에 실패할 경우 null 을 리턴한다.
     */
    private fun readBytes(file: File): ByteArray? {
        val length = file.length().toInt()
        // A missing or empty file has length 0 and gives null.
        if (length <= 0) {
            return null
        }

        var result: ByteArray? = ByteArray(length)
        var stream: FileInputStream? = null

        try {
            stream = file.inputStream()
            stream.read(result)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
            result = null
        } finally {
            try {
                stream?.close()
            } catch (e: IOException) {
            }
        }
        return result
    }

    /**
     * 텍스트 파일로 읽는다.
     * @param file 읽을 파일
     * @return 데이터가 없거나 읽기에 실패할 경우 null 리턴
     */
    @JvmStatic
    fun readText(file: File): String? {
        return readTextWithCharset(file, "UTF-8")
    }

    /**
     * 텍스트 파일로 읽는다.
     * @param file 읽을 파일
     * @param charsetName 캐릭터셋 이름
     * @return 데이터가 없거나 읽기에 실패할 경우 null 리턴
     */
    @JvmStatic
    fun readTextWithCharset(file: File, charsetName: String): String? {
        val bytes = readBytes(file) ?: return null

        return try {
            String(bytes, Charset.forName(charsetName))
        } catch (e: Exception) {
            // An unknown charset name throws IllegalStateException rather than returning null.
            throw IllegalStateException(e)
        }
    }

    /** The patch files and the list file live here, under the app's files directory. */
    @JvmStatic
    fun getPrivateLocalFile(file: String): File = getInternalFile(file)

    @JvmStatic
    fun readTextFile(file: File): String? = readText(file)

    /**
     * Collapses doubled slashes, so joinPath("a/", "b") gives "a/b".
     */
    @JvmStatic
    fun joinPath(base: String, path: String) = "$base/$path".replace("//", "/")

    private fun resolveFile(base: File, file: String): File {
        // 절대 경로를 넣을 수 없다.
        var file_ = file
        // A leading slash is dropped, so "/a.txt" resolves to a.txt under base.
        if (file_.startsWith("/")) {
            file_ = file_.substring(1)
        }
        return File(base, file_)
    }

    /**
     * 바이트 배열을 파일로 기록한다.
     *
     * 만들어지는 java.io.OutputStream 은 구체적으로 java.io.FileOutputStream 이다. 하위 디렉토리가 없다면 자동으로 만든다. 성공/실패 여부를 리턴한다.
     * @param file  만들 파일
     * @param bytes 쓸 바이트 데이터
     * @return 작업 성공이면 true, 아니면 false
     */
    @JvmStatic
    fun writeBytes(file: File, bytes: ByteArray): Boolean {
        val dir = file.parentFile
        if (dir != null) {
            // mkdirs also returns false when the directory already exists, so isDirectory tells a
            // real failure. Writing goes on either way and fails at the open below.
            if (!dir.mkdirs() && !dir.isDirectory) {
                Log.e(LOG_TAG, "Failed to create the directory : " + dir.absolutePath)
            }
        }

        var stream: FileOutputStream
        try {
            stream = FileOutputStream(file)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
            return false
        }

        var result: Boolean
        try {
            stream.write(bytes)
            // close sits inside the try, so a failed flush on close counts as a failed write.
            stream.close()
            result = true
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
            result = false
            try {
                stream.close()
            } catch (e: IOException) {
            }
        }
        return result
    }

    /**
     * 텍스트 파일로 쓴다.
     * @param file 쓸 파일
     * @param text 쓸 텍스트
     * @param charsetName 캐릭터셋 이름
     * @return 작업 성공이면 true, 아니면 false
     */
    @JvmStatic
    @JvmOverloads
    fun writeText(file: File, text: String, charsetName: String = "UTF-8"): Boolean {
        return try {
            writeBytes(file, text.toByteArray(Charset.forName(charsetName)))
        } catch (e: Exception) {
            // An unknown charset name throws IllegalStateException. A failed write still returns
            // false.
            throw IllegalStateException(e)
        }
    }
}
