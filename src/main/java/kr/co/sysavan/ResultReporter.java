package kr.co.sysavan;

final class ResultReporter implements Runnable {
    final int resultCode;

    public final void run() {
        String path;
        // -1 is Activity.RESULT_OK
        if (this.resultCode == -1) {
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
