/*
 * Lets native game code pick a gallery image, cropped square, into a file. pickImageToFile(String,
 * int) packs the destination name and crop size into a Message for a main-looper handler, which
 * calls pickImageToFile(Bundle) to prepare a temporary file and start the pick activity. The host
 * activity must forward its result to onSSGameImagePickerActivityResult, which copies the
 * temporary file to the destination and posts a ResultReporter through the queue message. Without
 * an activity set, no pick starts; without a queue message, no result is reported.
 */
package kr.co.sysavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.FileHelper;

@SuppressLint("StaticFieldLeak")
public final class SSGameImagePicker {

    public static final SSGameImagePicker INSTANCE = new SSGameImagePicker();

    public interface SSGameImagePickerQueueMessage extends CommonGLQueueMessage {
    }

    public enum Msg {
        ShowMsgBox,
        MsgBoxMessage,
    }

    /**
     * Implemented in native code; ResultReporter calls it with the destination path after a
     * successful pick, or an empty string otherwise.
     */
    public static final native void onSSGameImagePickerResult(String path);

    private static CommonGLQueueMessage queueMessage;

    private static Activity act;

    private static final int tag = -1;
    private static final java.lang.String prevData = "";

    /**
     * A result is recognised only when its request code equals the current value, so change it
     * only between picks.
     */
    private static int REQCODE_IMAGEPICKER = 1682023;

    private SSGameImagePicker() {
    }

    public final int getREQCODE_IMAGEPICKER() {
        return REQCODE_IMAGEPICKER;
    }

    public final void setREQCODE_IMAGEPICKER(int v) {
        REQCODE_IMAGEPICKER = v;
    }

    private static final ArrayList<String> arrBtns = new ArrayList<String>();

    /**
     * Runs on the main thread whatever thread posted the message; msg.what is not checked, so
     * every message is treated as a pick request.
     */
    private static Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        INSTANCE.pickImageToFile(msg.getData());
        return true;
    });

    public final Handler getHandler() {
        return handler;
    }

    public final void setHandler(Handler handler) {
        SSGameImagePicker.handler = handler;
    }

    /**
     * tempPath is the directory from setTemporaryPath. tempFilePath and dstFilePath are filled in
     * by pickImageToFile(Bundle) and read when the result arrives, so a second pick before the
     * first result overwrites them.
     */
    private static String tempPath = "";
    private static String tempFilePath = "";
    static String dstFilePath = "";

    public final void setTemporaryPath(String path) {
        tempPath = path;
        // Creates the directory, with any parents, that FileHelper maps the path to, so the
        // temporary image can later be created inside it.
        FileHelper.getInternalFile(path).mkdirs();
    }

    public final void setActivity(Activity activity) {
        act = activity;
    }

    /**
     * Only builds and posts the message; the real work happens later on the main thread.
     */
    public final void pickImageToFile(String dstFilename, int size) {
        Message msg = new Message();
        msg.what = 0;
        Bundle data = new Bundle();
        data.putString("dstFilename", dstFilename);
        data.putInt("cropSize", size);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Copies 1024 bytes at a time. Both streams close even when a read or write throws, and the
     * IOException reaches the caller.
     */
    private void copy(File srcFile, File destFile) throws IOException {
        try (InputStream  in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int len;

            while((len = in.read(buffer)) > 0){
                out.write(buffer, 0, len);
            }
        }
    }

    public final void setQueueMessage(CommonGLQueueMessage q) {
        queueMessage = q;
    }

    public final boolean onSSGameImagePickerActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes so the host can handle them itself.
        if(requestCode == REQCODE_IMAGEPICKER) {
            try {
                File srcFile = new File(tempFilePath);
                File destFile = new File(dstFilePath);

                if(resultCode == Activity.RESULT_OK) {
                    // Any old destination is removed before the copy; a cancelled pick copies
                    // nothing.
                    if(destFile.exists()){
                        destFile.delete();
                    }

                    copy(srcFile, destFile);
                }

                // The temporary file is removed after a copy or a cancel, but stays if copy
                // throws, because the catch skips this line.
                srcFile.delete();
            } catch(IOException e) {
                // the copy failed: the game gets no path, as for a cancelled pick
                resultCode = Activity.RESULT_CANCELED;
            }

            CommonGLQueueMessage commonGLQueueMessage = SSGameImagePicker.queueMessage;
            if(commonGLQueueMessage != null) {
                commonGLQueueMessage.run(new ResultReporter(resultCode));
            }

            return true;
        }
        else {
            return false;
        }
    }

    public final void pickImageToFile(Bundle data) {
        // Each pick uses the same temporary file name inside tempPath, clearing any earlier file
        // first.
        tempFilePath = FileHelper.getInternalFile(FileHelper.joinPath(tempPath, "__temp__image__.jpg")).getAbsolutePath();

        // Bundle.getInt gives 0 if the key is missing, and that 0 becomes the requested crop width
        // and height.
        int cropSize = data.getInt("cropSize");

        File tempFile = new File(tempFilePath);
        if(tempFile.exists()) {
            tempFile.delete();
        }

        try {
            tempFile.createNewFile();
        } catch(IOException ex) {
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);

        intent.setType("image/*");
        intent.putExtra("crop", "true");
        // The picker writes its output to the temporary file through a file URI. outputX and
        // outputY equal to cropSize, with a 1:1 aspect, ask for a square crop, for example 256 by
        // 256.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        Activity activity = SSGameImagePicker.act;
        // With no activity set, nothing is started and no result arrives, yet dstFilePath is still
        // updated below.
        if(activity != null) {
            activity.startActivityForResult(intent, REQCODE_IMAGEPICKER);
        }

        String dstFilename = data.getString("dstFilename");
        // dstFilePath is set after the activity starts and is read only when the result comes
        // back; a null name becomes an empty string.
        dstFilePath = (dstFilename == null ? "" : dstFilename);
    }
}
