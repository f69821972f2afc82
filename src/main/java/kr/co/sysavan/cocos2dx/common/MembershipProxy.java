/*
 * Bridges the native game layer to the membership and login services. Static entry points start
 * sign-in, sign-out, purchases, owned-item syncs, info pages and web pages, and results go back to
 * native code through nativeSendMembershipResult or nativeSendOwnedItems, queued on SharedGLQueue.
 * Login and page work runs as coroutines on the shared main scope. Purchases and syncs run on the
 * scope of SSHelpers.helper, so they throw if the helper is unset. Request kinds cross the
 * boundary as RequestType ordinals. registerMembershipProxyLaunchers fills the weak launcher
 * fields on the hosting activity, and until it runs they hold null.
 */
package kr.co.sysavan.cocos2dx.common;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultRegistry;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import kr.co.sysavan.pinkfongid.PinkfongIDActivityResultLauncher;
import kr.co.sysavan.pinkfongid.membership.MembershipActivityResultLauncher$MembershipPage;
import kr.co.sysavan.pinkfongid.membership.data.Market;
import kr.co.sysavan.pinkfongid.membership.data.OwnedItemKt;
import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams;
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams;
import kr.co.sysavan.sscore.ActivityProvider;
import kr.co.sysavan.sscore.SSHelpers;
import kr.co.sysavan.ssgamelib.SharedGLQueue;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class MembershipProxy {
    private static final String OpenSourceLicenseURL = "https://files.studio.example/notices/studio_cocosopensourcelicenses_android_googlemarket";
    private static final String PrivacyEnURL = "https://www.studio.example/en/privacy/";
    private static final String PrivacyKoURL = "https://www.studio.example/ko/privacy/";
    private static final String ServiceURL1 = "https://link.shortener.example/9403/";
    private static final String ServiceURL2 = "https://link.shortener.example/9401/";
    private static final String ServiceURL3 = "https://link.shortener.example/9397/";
    private static final String TermsAndConditionsURL = "https://id.studio.example/terms?type=terms-and-conditions";
    public static final MembershipProxy INSTANCE = new MembershipProxy();
    /**
     * MainScope runs on the Android main dispatcher, so the sign-in, sign-out, info and page tasks
     * launched here may touch views.
     */
    public static final CoroutineScope mainScope = CoroutineScopeKt.MainScope();
    /**
     * Held weakly: get() yields null until registerMembershipProxyLaunchers runs, and may yield
     * null again once the launcher is no longer strongly reachable.
     */
    public static WeakReference<PinkfongIDActivityResultLauncher.Login> pidLoginLauncher = new WeakReference<>(null);
    public static WeakReference<PinkfongIDActivityResultLauncher.ShowProfile> pidShowProfileLauncher = new WeakReference<>(null);
    public static WeakReference<MembershipActivityResultLauncher$MembershipPage> membershipPageLauncher = new WeakReference<>(null);

    /**
     * Implemented in native code, and requestType is a RequestType ordinal. Callers here reach it
     * through SharedGLQueue rather than calling it directly.
     */
    public final native void nativeSendMembershipResult(int requestType, String result, boolean success);

    public final native void nativeSendOwnedItems(int requestType, ArrayList<String> items, boolean success);

    private final native void nativeSetServiceAvailable(boolean available);

    /**
     * The constructor is private, so INSTANCE is the only object, and the static fields hold all
     * shared state.
     */
    private MembershipProxy() {
    }

    /**
     * Builds each of the three launchers on the activity's result registry and calls its onCreate
     * with the activity before publishing it to its weak field. Calling this again for a new
     * activity replaces all three fields.
     */
    public final void registerMembershipProxyLaunchers(AppCompatActivity activity) {
        ActivityResultRegistry registry = activity.getActivityResultRegistry();
        PinkfongIDActivityResultLauncher.Login login = new PinkfongIDActivityResultLauncher.Login(registry);
        login.onCreate(activity);
        pidLoginLauncher = new WeakReference<>(login);
        ActivityResultRegistry registry2 = activity.getActivityResultRegistry();
        PinkfongIDActivityResultLauncher.ShowProfile showProfile = new PinkfongIDActivityResultLauncher.ShowProfile(registry2);
        showProfile.onCreate(activity);
        pidShowProfileLauncher = new WeakReference<>(showProfile);
        ActivityResultRegistry registry3 = activity.getActivityResultRegistry();
        MembershipActivityResultLauncher$MembershipPage page = new MembershipActivityResultLauncher$MembershipPage(registry3);
        page.onCreate(activity);
        membershipPageLauncher = new WeakReference<>(page);
    }

    /**
     * Reports the outcome of an authentication. The current access token is passed whether or not
     * authResult.authorized is true, and that flag becomes the success value. ensureInitialized
     * comes before each AuthState read.
     */
    public final void authenticationResult(AuthResult authResult) {
        SSHelpers.ensureInitialized();
        AuthState.isAuthorized();
        SSHelpers.ensureInitialized();
        String accessToken = AuthState.accessToken;
        sendMembershipResult(RequestType.CHECK_AUTHORIZED.ordinal(), accessToken, authResult.authorized);
    }

    /**
     * Ordinals are sent to native code as request codes (CHECK_AUTHORIZED = 1 through GET_OWNED =
     * 10), so inserting or reordering constants changes what the native side receives.
     */
    public enum RequestType {
        UNKNOWN,
        CHECK_AUTHORIZED,
        SIGN_UP,
        SIGN_IN,
        SIGN_OUT,
        MY_INFO,
        PURCHASE_INAPP,
        PURCHASE_SUBSCRIPTION,
        RESTORE,
        SYNC_OWNED,
        GET_OWNED;

        private static final EnumEntries<RequestType> $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<RequestType> getEntries() {
            return $ENTRIES;
        }
    }

    /**
     * Ordinals match the integer that purchase takes: 0 is non-consumable, 1 is consumable and 2
     * is subscription.
     */
    public enum ItemType {
        NONCONSUMABLE,
        CONSUMABLE,
        SUBSCRIPTION;

        private static final EnumEntries<ItemType> $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<ItemType> getEntries() {
            return $ENTRIES;
        }
    }

    /**
     * Always reports success. The result string is the access token when authorized and ""
     * otherwise, so native code tells the two cases apart by the string, not the flag.
     */
    public static final void checkAuthorized() {
        SSHelpers.ensureInitialized();
        boolean authorized = AuthState.isAuthorized();
        SSHelpers.ensureInitialized();
        String accessToken = AuthState.accessToken;
        INSTANCE.sendMembershipResult(RequestType.CHECK_AUTHORIZED.ordinal(), authorized ? accessToken : "", true);
    }

    public static final void signUp() {
        INSTANCE._signInOrUp(true);
    }

    public static final void signIn() {
        INSTANCE._signInOrUp(false);
    }

    /**
     * Sign-in and sign-up share one task on the main scope, and the flag is passed through to
     * SignInOrUpTask.
     */
    private final void _signInOrUp(boolean signUp) {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SignInOrUpTask(signUp, null));
    }

    public static final void signOut() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SignOutTask(null));
    }

    /**
     * Results go through SharedGLQueue instead of a direct native call. sendOwnedItems builds the
     * same task with a list and 2 in place of a string and 1.
     */
    private final void sendMembershipResult(int requestType, String result, boolean success) {
        SharedGLQueue.INSTANCE.enqueue(new SendResultTask(requestType, result, success, 1));
    }

    /**
     * On success the list is copied into a new ArrayList, the type the native method takes. An
     * Error sends an empty list with success false, and any other Result subtype sends nothing.
     */
    final void handleOwnedItem(RequestType requestType, Result<? extends List<String>> result) {
        if (result instanceof Result.Success) {
            sendOwnedItems(requestType.ordinal(), new ArrayList<>((Collection) ((Result.Success) result).getData()), true);
        } else if (result instanceof Result.Error) {
            sendOwnedItems(requestType.ordinal(), new ArrayList<>(), false);
        }
    }

    final void sendOwnedItems(int requestType, ArrayList<String> items, boolean success) {
        SharedGLQueue.INSTANCE.enqueue(new SendResultTask(requestType, items, success, 2));
    }

    /**
     * Maps i to an ItemType: 0 and 1 pick the in-app types, and every other value, for example 5
     * or -1, becomes SUBSCRIPTION. With no current activity the call returns without sending any
     * result.
     */
    public static final void purchase(int i, String productId) {
        ItemType itemType = ItemType.NONCONSUMABLE;
        if (i != itemType.ordinal()) {
            itemType = ItemType.CONSUMABLE;
            if (i != itemType.ordinal()) {
                itemType = ItemType.SUBSCRIPTION;
            }
        }
        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity != null) {
            PurchaseParams google;
            PurchaseCallback purchaseCallback = new PurchaseCallback(itemType);
            // On Google Play, subscriptions use the Subs builder and both in-app types use the
            // NonConsume builder. Amazon takes the product and callback directly. Any other market
            // throws IllegalStateException before anything is launched.
            switch (Market.getCurrent()) {
                case GOOGLE_PLAY:
                    if (itemType != ItemType.NONCONSUMABLE && itemType != ItemType.CONSUMABLE) {
                        PurchaseParams.Google.Subs.Builder subsBuilder = new PurchaseParams.Google.Subs.Builder(activity);
                        subsBuilder.setProduct(productId);
                        subsBuilder.setCallback(purchaseCallback);
                        google = new PurchaseParams.Google.Subs(subsBuilder);
                        break;
                    }
                    PurchaseParams.Google.NonConsume.Builder nonConsumeBuilder = new PurchaseParams.Google.NonConsume.Builder(activity);
                    nonConsumeBuilder.setProduct(productId);
                    nonConsumeBuilder.setCallback(purchaseCallback);
                    google = new PurchaseParams.Google.NonConsume(nonConsumeBuilder);
                    break;
                case AMAZON:
                    google = new PurchaseParams.Amazon(productId, purchaseCallback);
                    break;
                default:
                    throw new IllegalStateException("Market not found when initialize membership remote");
            }
            // The purchase runs on the helper's own coroutine scope, and PurchaseCallback later
            // reports it through sendMembershipResult. An unset helper throws
            // UninitializedPropertyAccessException.
            MembershipHelper membershipHelper = SSHelpers.helper;
            if (membershipHelper != null) {
                BuildersKt.launch(membershipHelper, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PurchaseTask(membershipHelper, google, null));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("helper");
                throw null;
            }
        }
    }

    /**
     * Follows the same flow as syncOwnedItems, except that the callback reports RESTORE instead of
     * SYNC_OWNED.
     */
    private static final void restore(boolean showProgress) {
        ProgressDlg progressDlg;
        // A dialog is built whenever a game activity exists, but it is shown only when
        // showProgress is true. The callback dismisses it under the same test.
        Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
        if (activity != null) {
            progressDlg = new ProgressDlg(activity);
        } else {
            progressDlg = null;
        }
        SyncParams.Builder builder = new SyncParams.Builder();
        builder.setCallback(new RestoreCallback(showProgress, progressDlg));
        SyncParams params = new SyncParams(builder);
        if (showProgress && progressDlg != null) {
            progressDlg.show();
        }
        MembershipHelper membershipHelper = SSHelpers.helper;
        if (membershipHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("helper");
            throw null;
        }
        BuildersKt.launch(membershipHelper, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SyncTask(membershipHelper, params, null));
    }

    /**
     * Starts an owned-items sync on the helper's scope, and SyncOwnedCallback delivers the result
     * to native code as SYNC_OWNED. An unset helper throws UninitializedPropertyAccessException.
     */
    public static final void syncOwnedItems(boolean showProgress) {
        ProgressDlg progressDlg;
        Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
        if (activity != null) {
            progressDlg = new ProgressDlg(activity);
        } else {
            progressDlg = null;
        }
        SyncParams.Builder builder = new SyncParams.Builder();
        builder.setCallback(new SyncOwnedCallback(showProgress, progressDlg));
        SyncParams params = new SyncParams(builder);
        if (showProgress && progressDlg != null) {
            progressDlg.show();
        }
        MembershipHelper membershipHelper = SSHelpers.helper;
        if (membershipHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("helper");
            throw null;
        }
        BuildersKt.launch(membershipHelper, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SyncTask(membershipHelper, params, null));
    }

    /**
     * Reads the owned SKUs straight from the helper's client without a sync, groups them with
     * toSkuGroups and reports them as GET_OWNED through handleOwnedItem.
     */
    private static final void getOwnedItems() {
        MembershipHelper membershipHelper = SSHelpers.helper;
        if (membershipHelper != null) {
            INSTANCE.handleOwnedItem(RequestType.GET_OWNED, ((Result.Companion) null).createSuccess(Result.Companion, OwnedItemKt.toSkuGroups(membershipHelper.client.getOwnedSkus())));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("helper");
            throw null;
        }
    }

    public static final void myInfo() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MyInfoTask(null));
    }

    /**
     * Each page entry point from here down does nothing but pass its fixed URL constant to
     * openWebPage.
     */
    public static final void termsAndConditions() {
        openWebPage(TermsAndConditionsURL);
    }

    public static final void privacyKo() {
        openWebPage(PrivacyKoURL);
    }

    public static final void privacyEn() {
        openWebPage(PrivacyEnURL);
    }

    public static final void openServiceAgree1() {
        openWebPage(ServiceURL1);
    }

    public static final void openServiceAgree2() {
        openWebPage(ServiceURL2);
    }

    public static final void openServiceAgree3() {
        openWebPage(ServiceURL3);
    }

    public static final void openSourceLicense() {
        openWebPage(OpenSourceLicenseURL);
    }

    public static final void membershipPage() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MembershipPageTask(null));
    }

    private static final void moreApps() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MoreAppsTask(null));
    }

    /**
     * A null URL is ignored; otherwise the string is parsed and handed to UriOpener.
     */
    private static final void openWebPage(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            UriOpener.openUri(uri, null, false, 7);
        }
    }

    /**
     * Overlay spinner for one activity. relLayout is non-null exactly while the overlay is
     * attached. show and dismiss each launch on the dialog's own main scope, so the view work runs
     * on the main thread whichever thread calls them.
     */
    public static final class ProgressDlg {
        final Activity activity;
        private final CoroutineScope mainScope;
        RelativeLayout relLayout;

        /**
         * The no-argument form uses the current activity and fails with a NullPointerException
         * when there is none.
         */
        public ProgressDlg() {
            this(null, 1, null);
        }

        public ProgressDlg(Activity activity, int i, DefaultConstructorMarker constructorMarker) {
            this(defaultActivity(activity, i));
        }

        public ProgressDlg(Activity activity) {
            this.activity = activity;
            this.mainScope = CoroutineScopeKt.MainScope();
        }

        // Falls back to the current activity when bit 0 of the mask marks the argument as omitted.
        private static Activity defaultActivity(Activity activity, int i) {
            if ((i & 1) != 0) {
                activity = ActivityProvider.getCurrentActivity();
                Intrinsics.checkNotNull(activity);
            }
            return activity;
        }

        public final Job show() {
            return BuildersKt.launch(this.mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ShowTask(this, null));
        }

        public final Job dismiss() {
            return BuildersKt.launch(this.mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DismissTask(this, null));
        }

        /** A spinner over the whole activity that takes the touches until it is dismissed. */
        static final class ShowTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
            private final ProgressDlg dlg;

            ShowTask(ProgressDlg dlg, Continuation<?> completion) {
                this.dlg = dlg;
            }

            @Override
            public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
                // A second show while the overlay is visible finds relLayout set and adds nothing,
                // so overlays never stack.
                if (dlg.relLayout == null) {
                    RelativeLayout layout = new RelativeLayout(dlg.activity);
                    layout.setClickable(true);
                    // The spinner keeps its own size and is centred, while the layout around it
                    // fills the content area.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.addView(new ProgressBar(dlg.activity), params);
                    dlg.activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    dlg.relLayout = layout;
                }
                return Unit.INSTANCE;
            }
        }

        static final class DismissTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
            private final ProgressDlg dlg;

            DismissTask(ProgressDlg dlg, Continuation<?> completion) {
                this.dlg = dlg;
            }

            @Override
            public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
                // Removes the overlay from the parent that addContentView attached it to. Clearing
                // relLayout lets a later show build a fresh overlay, and dismiss with nothing
                // shown does nothing.
                if (dlg.relLayout != null) {
                    ((ViewGroup) dlg.relLayout.getParent()).removeView(dlg.relLayout);
                    dlg.relLayout = null;
                }
                return Unit.INSTANCE;
            }
        }
    }

    /** A purchase's end: (6 in-app | 7 subscription, the product bought or "", ok). */
    static final class PurchaseCallback implements Function1<Result<?>, Unit> {
        private final ItemType itemType;

        PurchaseCallback(ItemType itemType) {
            this.itemType = itemType;
        }

        @Override
        public Unit invoke(Result<?> result) {
            // Only SUBSCRIPTION maps to PURCHASE_SUBSCRIPTION; CONSUMABLE and NONCONSUMABLE both
            // report PURCHASE_INAPP.
            RequestType type = itemType == ItemType.SUBSCRIPTION ? RequestType.PURCHASE_SUBSCRIPTION : RequestType.PURCHASE_INAPP;
            boolean ok = result instanceof Result.Success;
            // On success the result's data is cast to String.
            INSTANCE.sendMembershipResult(type.ordinal(), ok ? (String) ((Result.Success<?>) result).getData() : "", ok);
            return Unit.INSTANCE;
        }
    }

    /** The owned items' end (sync 9 | restore 8, the skus, ok), once the spinner is gone. */
    static class SyncOwnedCallback implements Function1<Result<?>, Unit> {
        private final RequestType requestType;
        private final boolean showProgress;
        private final ProgressDlg progressDlg;

        /**
         * Defaults the request type to SYNC_OWNED; RestoreCallback uses the three-argument
         * constructor instead.
         */
        SyncOwnedCallback(boolean showProgress, ProgressDlg progressDlg) {
            this(RequestType.SYNC_OWNED, showProgress, progressDlg);
        }

        SyncOwnedCallback(RequestType requestType, boolean showProgress, ProgressDlg progressDlg) {
            this.requestType = requestType;
            this.showProgress = showProgress;
            this.progressDlg = progressDlg;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Unit invoke(Result<?> result) {
            // The spinner is removed before the result is passed on, for both success and error.
            if (showProgress && progressDlg != null) {
                progressDlg.dismiss();
            }
            INSTANCE.handleOwnedItem(requestType, (Result<? extends List<String>>) result);
            return Unit.INSTANCE;
        }
    }

    /**
     * Differs from its parent only in reporting RESTORE.
     */
    static final class RestoreCallback extends SyncOwnedCallback {
        RestoreCallback(boolean showProgress, ProgressDlg progressDlg) {
            super(RequestType.RESTORE, showProgress, progressDlg);
        }
    }
}
