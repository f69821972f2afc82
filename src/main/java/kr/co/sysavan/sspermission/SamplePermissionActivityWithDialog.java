/*
 * Example subclass that starts with showPermissionDialog, so Korean users see the intro dialog
 * first; its result branches are empty.
 */
package kr.co.sysavan.sspermission;

import android.os.Bundle;

public class SamplePermissionActivityWithDialog extends PermissionActivity {
    @Override
    public void onResult(ResultCode resultCode) {
        // The parent runs first so dialog dismissal and finishing happen before subclass code.
        super.onResult(resultCode);
        if(ResultCode.SUCCESS_ALL == resultCode) {

        } else if(ResultCode.SUCCESS_REQUIRED == resultCode) {

        } else if(ResultCode.FAIL_FINISH == resultCode) {

        } else if(ResultCode.FAIL == resultCode) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.permissionActivity);
        showPermissionDialog();
    }
}
