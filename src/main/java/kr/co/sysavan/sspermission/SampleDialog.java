/*
 * Demo activity that loads the permission lists and shows PermissionDialog by itself; its close
 * button only dismisses the dialog and requests nothing.
 */
package kr.co.sysavan.sspermission;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class SampleDialog extends Activity {

    private PermissionDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.permissionActivity);

        PermissionHelper.getInstance().setActivity(this);
        // Must run before show, because the dialog's onCreate reads the helper's lists.
        PermissionHelper.getInstance().loadPermissions();

        dialog = new PermissionDialog( this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
