package kr.co.sysavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import kr.co.sysavan.ssiap.GoogleStoreActivity;
import stubs.NativeCalls;

/** The game's side of an in-app purchase test: its activity, the app's licence key pair (Google signs with the private
 *  half), and Android's part: starting the store activity the game's activity asks for and ending the one that finishes. */
final class IapHost {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final String publicKey;
    private ActivityController<GoogleStoreActivity> store;

    IapHost() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The public half is Base64 of its X.509 encoding, the form the game's config takes. The
        // fake store signs purchases with the private half.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        PlayBillingService.setSigningKey(pair.getPrivate());
        // Native-call counts start at zero for each host, so nativeCall's n is counted from 1 from
        // here on.
        NativeCalls.clear();
        SSGameIAP.setApplication(RuntimeEnvironment.getApplication());
        SSGameIAP.setActivity(activity);
        // Messages to the game run at once on the posting thread instead of being queued.
        SSGameIAP.setQueueMessage(Runnable::run);
    }

    void until(BooleanSupplier done) throws InterruptedException {
        Idle.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // PurchaseManager retries every 200 ms while busy
            // Each started activity is taken as a store request and launched with its intent. A
            // store that finishes is taken through pause, stop and destroy, so the next request
            // gets a fresh one.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                store = Robolectric.buildActivity(GoogleStoreActivity.class, next).setup();
            }
            if (store != null && store.get().isFinishing()) {
                store.pause().stop().destroy();
                store = null;
            }
            return done.getAsBoolean();
        });
    }

    /** Waits for the n-th call of a native callback and returns its arguments. */
    java.util.List<Object> nativeCall(String method, int n) throws InterruptedException {
        until(() -> Idle.count(method) >= n);
        return Idle.nativeCall(method, n).args;
    }
}
