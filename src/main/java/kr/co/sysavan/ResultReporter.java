/*
 * Carries an activity result code and, when run, passes the picked image's destination path to
 * native code for RESULT_OK, or an empty string for any other code.
 */
package kr.co.sysavan;

import android.app.Activity;

final class ResultReporter implements Runnable {
    final int resultCode;

    public final void run() {
        String path;
        if (this.resultCode == Activity.RESULT_OK) {
            path = SSGameImagePicker.dstFilePath;
        } else {
            path = "";
        }

        SSGameImagePicker.onSSGameImagePickerResult(path);
    }

    ResultReporter(int resultCode) {
        this.resultCode = resultCode;
    }
}
