/*
 * Test activity that creates the permission delegate in its constructor, so the delegate registers
 * with the activity result registry before onCreate. onCreate then publishes the delegate to
 * SSGamePermission. The check_permission message starts CheckPermissionTask on the lifecycle scope
 * and keeps its Job so tests can wait for it.
 */
package kr.co.sysavan;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwnerKt;

import java.lang.ref.WeakReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import kr.co.sysavan.cocos2dx.common.CheckPermissionTask;
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game's activity in the tests until SSGameLibActivity lands: it registers the permission delegate as that one does. */
public class PermissionGameActivity extends Cocos2dxActivity {
    public final SSPermissionActivityResultDelegate permissionDelegate;
    public Job checkPermission;

    public PermissionGameActivity() {
        SSPermissionActivityResultDelegate delegate = new SSPermissionActivityResultDelegate(getActivityResultRegistry());
        delegate.onCreate(this);
        permissionDelegate = delegate;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only a weak reference is published, so SSGamePermission finds no launcher once this
        // delegate is collected.
        SSGamePermission.INSTANCE.setPermissionDelegate(new WeakReference<>(permissionDelegate));
    }

    /** SSGameLibActivity's answer to the client's "check_permission" message. */
    public void onCheckPermissionMessage() {
        // The job is cancelled together with the activity's lifecycle scope.
        checkPermission = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new CheckPermissionTask(this, null));
    }
}
