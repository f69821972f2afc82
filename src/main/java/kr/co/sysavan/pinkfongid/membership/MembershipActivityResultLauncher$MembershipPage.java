/*
 * Registers an activity-result launcher for the product screen when its lifecycle owner is
 * created, and later uses it to start that screen. The constructor stores the registry. onCreate
 * registers a StartActivityForResult contract under the key "MembershipPage", with a
 * ScreenCallback built around this object. launchProductActivity then builds the intent and
 * launches it through that launcher. onCreate must run before launchProductActivity; until then
 * the launcher field is null and the launch throws. The other lifecycle callbacks do nothing.
 */
package kr.co.sysavan.pinkfongid.membership;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import shared.SharedState;

import callbacks.ScreenCallback;

import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity;
import kr.co.sysavan.sscore.AppConfigHolder;
import kr.co.sysavan.sscore.GameContext;

import sharedstates.SharedStates;

import kotlin.jvm.internal.Intrinsics;

import configs.Config;
import configs.MarketConfig;

public final class MembershipActivityResultLauncher$MembershipPage implements DefaultLifecycleObserver {
	/**
	 * Null until onCreate assigns it; launchProductActivity throws an uninitialized-property error
	 * if it is still unset.
	 */
	public ActivityResultLauncher launcher;
	public final ActivityResultRegistry activityResultRegistry;
	public final SharedState sharedState;

	public MembershipActivityResultLauncher$MembershipPage(ActivityResultRegistry activityResultRegistry) {
		this.activityResultRegistry = activityResultRegistry;
		this.sharedState = SharedStates.INSTANCE;
	}

	@Override
    public final void onStart(LifecycleOwner owner) {
    }

	@Override
    public final void onStop(LifecycleOwner owner) {
    }

	@Override
    public final void onPause(LifecycleOwner owner) {
    }

	@Override
    public final void onDestroy(LifecycleOwner owner) {
    }

	@Override
    public final void onResume(LifecycleOwner owner) {
    }

	@Override
    public final void onCreate(LifecycleOwner owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
      StartActivityForResult contract = new StartActivityForResult();
      ScreenCallback callback = new ScreenCallback(7, this);
      // A registry registration tied to a LifecycleOwner must happen before the owner reaches
      // STARTED, which is why it is done in onCreate. The registry removes it again when the owner
      // is destroyed.
      this.launcher = this.activityResultRegistry.register("MembershipPage", owner, contract, callback);
    }

	/**
	 * Requires a loaded app config whose market is a MarketConfig; otherwise it throws before any
	 * intent is built. A non-null options bundle is copied into the intent's extras.
	 */
	public final void launchProductActivity(Bundle options) {
      Application application = GameContext.getApplication();
      Config config = AppConfigHolder.config;
      if (config == null) {
         Intrinsics.throwUninitializedPropertyAccessException("config");
         return;
      }

      // only a MarketConfig market can open the product screen
      if (!(config.market instanceof MarketConfig)) {
         throw new IllegalArgumentException();
      }

      Intent intent = new Intent(application, ProductActivity.class);
      if (options != null) {
         intent.putExtras(options);
      }

      if (AppConfigHolder.config == null) {
         Intrinsics.throwUninitializedPropertyAccessException("config");
         return;
      }

      // This is written after the caller's options, so it replaces any screen_orientation value
      // they carried. The launched intent always holds false for this key.
      intent.putExtra("screen_orientation", false);
      ActivityResultLauncher resultLauncher = this.launcher;
      if (resultLauncher == null) {
         Intrinsics.throwUninitializedPropertyAccessException("launcher");
         return;
      }

      resultLauncher.launch(intent);
    }
}
