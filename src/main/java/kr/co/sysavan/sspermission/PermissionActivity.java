/*
 * Runs the app's runtime-permission flow. onCreate calls initPermissions, which has
 * PermissionHelper load the required and optional permissions and keeps only the denied ones. A
 * subclass then calls recheckPermissions or showPermissionDialog. checkPermissions builds
 * pendingPermissions and requests them one at a time, using the list index as the request code, so
 * onRequestPermissionsResult can move on to the next entry. After the last entry, or on return
 * from the app settings screen, retryCount rises and the check repeats; once retryCount reaches 3,
 * the lists are only refreshed. When nothing is requested, updateResult maps the still-denied
 * lists to a ResultCode for onResult.
 */
package kr.co.sysavan.sspermission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 기본 퍼미션 처리를 해주는 Activity
 * - 커스터마이징 필요할 시, 이 activity를 상속받아 구현
 * - 한국 사용자가 아닌 경우, PermissionDialog를 보여주지 않으며 퍼미션 처리만 함
 * - 한국 사용자일 경우 PermissionDialog 보여줌
 */


public class PermissionActivity extends Activity {

    /**
     * Set only when showPermissionDialog shows the intro dialog and null otherwise, so every
     * dismissal first checks for null.
     */
    private PermissionDialog permissionDialog;

    /**
     * SUCCESS_ALL means nothing is denied, SUCCESS_REQUIRED means only optional permissions are
     * denied, and FAIL means a required one is denied. FAIL_FINISH comes only from the settings
     * dialog's cancel button when the helper's dialogFlag is true.
     */
    public enum ResultCode {
        SUCCESS_ALL,
        SUCCESS_REQUIRED,
        FAIL,
        FAIL_FINISH
    }

    // 퍼미션 처리 결과 콜백 (상속받는 클래스에서 override 가능)
    public void onResult( ResultCode resultCode) {

        // Both success codes store SHOW_PERMISSION_DIALOG as false, so showPermissionDialog skips
        // the intro dialog on later launches. Storing false also clears SKIP_OPTIONAL_REQUEST.
        if(ResultCode.SUCCESS_ALL == resultCode) {
            PermissionHelper.getInstance().setShowPermissionDialog(false);
            if(null != permissionDialog) {
                if( permissionDialog.isShowing() ) {
                    permissionDialog.dismiss();
                }
            }
        } else if(ResultCode.SUCCESS_REQUIRED == resultCode) {
            PermissionHelper.getInstance().setShowPermissionDialog(false);
            if(null != permissionDialog) {
                if( permissionDialog.isShowing() ) {
                    permissionDialog.dismiss();
                }
            }
        } else if(ResultCode.FAIL_FINISH == resultCode) {
            if(null != permissionDialog) {
                if( permissionDialog.isShowing() ) {
                    permissionDialog.dismiss();
                }
            }
            // Closes this activity after the intro dialog is gone; FAIL does nothing here and is
            // left to subclasses.
            finish();
        } else if(ResultCode.FAIL == resultCode) {

        }
    }

    /**
     * Hold only denied permissions and are refiltered before each round; pendingPermissions is the
     * batch being requested, indexed by the request code in onRequestPermissionsResult.
     */
    private List<String> requiredPermissions;
    private List<String> optionalPermissions;
    private List<String> pendingPermissions;

    /**
     * Counts finished request rounds and returns from settings. It is reset to 0 by updateResult
     * and when checkPermissions dismisses the intro dialog.
     */
    private int retryCount = 0;
    /**
     * Set when the settings dialog opens the settings screen, so onResume knows to recheck on
     * return.
     */
    private boolean inSettings = false;

    /**
     * Example: required empty and optional holding one denied permission gives SUCCESS_REQUIRED;
     * any denied required permission gives FAIL, whatever the optional list holds.
     */
    private void updateResult() {
        retryCount = 0;

        ResultCode resultCode;
        if(requiredPermissions.size() == 0 && optionalPermissions.size() == 0) {
            resultCode = ResultCode.SUCCESS_ALL;
        } else if(requiredPermissions.size() == 0) {
            resultCode = ResultCode.SUCCESS_REQUIRED;
        } else {
            resultCode = ResultCode.FAIL;
        }
        onResult(resultCode);
    }

    // 헬퍼 초기화
    private void initPermissions() {
        // setActivity must come first because loadPermissions reads the host activity's package
        // manager and resources.
        PermissionHelper.getInstance().setActivity(this);
        PermissionHelper.getInstance().loadPermissions();

        // Created before the version check, so below Android M they stay empty rather than null,
        // and updateResult reports SUCCESS_ALL.
        requiredPermissions = new ArrayList<>();
        optionalPermissions = new ArrayList<>();

        // 마시멜로 미만은 리스트를 채울 필요 없음
        if(PermissionHelper.getInstance().isMarshmallowOrLater() == false) {
            return;
        }

        // paramters initialize.
        requiredPermissions.addAll(PermissionHelper.getInstance().getRequiredPermissions());
        // Copies into new lists, so filtering here never shrinks the helper's lists, which
        // PermissionDialog reads to show every permission.
        optionalPermissions.addAll(PermissionHelper.getInstance().getOptionalPermissions());

        filterDenied(requiredPermissions);
        filterDenied(optionalPermissions);
    }

    // 퍼미션 요청
    private void requestPermission( List<String> permissions, int index)
    {
        // rationale을 보여줄 필요가 없는 경우 : 처음 요청하거나 "다시 묻지 않기"로 거부된 경우
        if( false == ActivityCompat.shouldShowRequestPermissionRationale(this, permissions.get(index)) ) {
            // 사용자가 이 퍼미션에 대해 "다시 묻지 않기"를 사용해서 거부를 선택한 적이 있는지 확인
            if (PermissionHelper.getInstance().getBooleanPref(permissions.get(index), false) == true) {
                // 거부 다이얼로그 보여줌
                showSettingsDialog();
                // The pref keyed by the permission name is set the first time a request finds no
                // rationale due. A later request that again finds no rationale with the pref
                // already true is treated as "don't ask again". No system request is made then, so
                // onRequestPermissionsResult won't fire, and the flow continues only through the
                // settings dialog's buttons.
                return;
            } else {
                // 그 기록을 저장해둠
                PermissionHelper.getInstance().setBooleanPref(permissions.get(index), true);
            }
        }
        // shouldShowRequestPermissionRationale() 이 true를 리턴하는 경우는
        // 사용자가 한번 거부 후 "다시 묻지 않기" 버튼을 클릭하지 않은 경우
        ActivityCompat.requestPermissions(this, new String[] {permissions.get(index)}, index);
    }

    // 퍼미션 체크
    // 거부된 퍼미션만 남긴 뒤, 요청할 퍼미션이 있으면 요청하고 없으면 결과를 업데이트
    private void checkPermissions(boolean isAfterPermissionDialogShown) {
        // Below Android M permissions come with the install, so the result is reported at once.
        if(PermissionHelper.getInstance().isMarshmallowOrLater() == false) {
            updateResult();
            return;
        }
        // 최대 3번까지 거부된 퍼미션을 다시 요청한다.
        if (retryCount < 3) {

            // A fresh batch each round; refiltering first drops anything granted in the previous
            // round.
            pendingPermissions = new ArrayList<>();
            filterDenied(requiredPermissions);
            filterDenied(optionalPermissions);

            // Optional permissions ride along with required ones only after the intro dialog's
            // close button, and only when the
            // REQUEST_OPTIONAL_PERMISSIONS_ONCE_AFTER_PERMISSION_DIALOG pref is true.
            boolean shouldRequestOptionalPermission = isAfterPermissionDialogShown && PermissionHelper.getInstance().isOptionalRequestOnce();
            if (requiredPermissions.size() > 0) {
                pendingPermissions.addAll(requiredPermissions);
                if (shouldRequestOptionalPermission) {
                    pendingPermissions.addAll(optionalPermissions);
                }
            } else {
                // Once every required permission is granted, the intro dialog is closed and the
                // counter reset, so optional permissions get their own full set of rounds.
                if ((null != permissionDialog) && (permissionDialog.isShowing() == true)) {
                    permissionDialog.dismiss();
                    retryCount = 0;
                }
                // SKIP_OPTIONAL_REQUEST defaults to true. Example: with default prefs and a call
                // from recheckPermissions, skip is true and shouldRequest false, so no optional
                // permission is asked for and a denied one yields SUCCESS_REQUIRED.
                boolean isSkipOptionalRequest = PermissionHelper.getInstance().shouldSkipOptionalRequest();
                if (!isSkipOptionalRequest || shouldRequestOptionalPermission) {
                    pendingPermissions.addAll(optionalPermissions);
                }
            }

            // Starts the chain at index 0 and returns, so the result waits until
            // onRequestPermissionsResult finishes the batch.
            if (pendingPermissions.size() > 0) {
                requestPermission(pendingPermissions, 0);
                return;
            }
        } else {
            // Past the retry limit nothing is requested; the lists are only refreshed so the
            // result reflects current grants.
            filterDenied(requiredPermissions);
            filterDenied(optionalPermissions);
        }
        updateResult();
    }

    // 권한 거부 다이얼로그를 표시
    // 확인 시 앱 설정 화면으로 이동됨
    // 필수 퍼미션이 남아있는 경우에만 취소 버튼을 표시
    private void showSettingsDialog() {
        String message = getString(StringRes.dialogMessage);
        AlertDialog.Builder builder = new AlertDialog.Builder (this, StyleRes.dialogTheme);
        builder.setMessage(message);

        builder.setPositiveButton(StringRes.positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before leaving, so onResume triggers a recheck when the user comes back.
                inSettings = true;
                try {
                    Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName()));
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // Falls back to the general application list when no activity handles the
                    // app-details screen.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        } );
        // A cancel button is offered only while required permissions remain denied.
        if( requiredPermissions.size() > 0 ) {
            builder.setNegativeButton(StringRes.negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResultCode resultCode = ResultCode.FAIL;
                    // dialogFlag picks FAIL_FINISH, which makes onResult finish this activity.
                    if(PermissionHelper.getInstance().getDialogFlag() == true ) {
                        resultCode = ResultCode.FAIL_FINISH;
                    }
                    onResult(resultCode);
                }
            });
        }
        builder.create().show();
    }

    // 허용되지 않은 퍼미션만 남기는 필터
    private void filterDenied( List<String> permissions) {

        // Collects into a new list, then replaces the contents in place, so the fields keep the
        // same list objects and the loop never edits the list it walks.
        final List<String> filter = new ArrayList<>();

        for (String elem : permissions) {
            if (ContextCompat.checkSelfPermission( this, elem) != PackageManager.PERMISSION_GRANTED) {
                filter.add(elem);
            }
        }
        permissions.clear();
        permissions.addAll(filter);
    }

    // 퍼미션을 다시 체크
    public void recheckPermissions() {
        // false keeps optional permissions from being bundled with required ones.
        checkPermissions(false);
    }

    public void showPermissionDialog() {
        // Non-Korean users skip the dialog and go straight to the check. Korean users see it until
        // a success result turns the pref off; after that, updateResult reports the lists as
        // filtered at init, without requesting anything.
        if(PermissionHelper.getInstance().isKorean() == true) {
            if(PermissionHelper.getInstance().shouldShowPermissionDialog() == true) {
                permissionDialog = new PermissionDialog( this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button requests required permissions, or only optional ones
                        // when the once-pref is set. With nothing to request it just reports the
                        // result.
                        if( PermissionHelper.getInstance().isMarshmallowOrLater() == false ) {
                            updateResult();
                        } else if(PermissionHelper.getInstance().getRequiredPermissions().size() > 0) {
                            checkPermissions(true);
                        } else if(PermissionHelper.getInstance().isOptionalRequestOnce() && PermissionHelper.getInstance().getOptionalPermissions().size() > 0) {
                            checkPermissions(true);
                        } else {
                            updateResult();
                        }
                    }
                } );
                // Not cancelable, so the close button is the only way out.
                permissionDialog.setCancelable(false);
                permissionDialog.show();
            } else {
                updateResult();
            }
        } else {
            recheckPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.permissionActivity);
        // Runs in onCreate, so subclasses that call recheckPermissions or showPermissionDialog
        // after super.onCreate find the lists ready.
        initPermissions();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back sends the task to the background, finishes, and kills the whole process instead
            // of returning to a previous screen.
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        // Applies the two animation resources to the transition away from this activity.
        overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        super.onPause();
        // Keep-screen-on is held only while in the foreground; onResume adds it again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {

        // requestCode는 pendingPermissions의 index
        int current = requestCode + 1;
        // The request code is the index in pendingPermissions. Example with pending [A, B]: the
        // result for code 0 gives current 1 < 2, so B is requested; code 1 gives current 2, so the
        // round ends.
        if( current < pendingPermissions.size() ) {
            requestPermission(pendingPermissions, current);
        } else {
            // A finished round counts toward the limit of 3 checked in checkPermissions.
            retryCount++;
            recheckPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 설정 화면에서 돌아오면 다시 확인한다
        if (inSettings) {
            inSettings = false;
            // A return from settings also counts as a round.
            retryCount++;
            recheckPermissions();
        }
    }
}
