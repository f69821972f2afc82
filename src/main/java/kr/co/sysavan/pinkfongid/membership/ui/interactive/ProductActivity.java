/*
 * Hosts the interactive product screen. It builds its ProductViewModel through a factory backed by
 * the membership repository and places a ProductFragment in R.id.frame. It then wires observers
 * for view state, product data and the binder's purchase, restore, login, error, progress and
 * navigation streams. Activity results go to an ActivityResultDelegate that wraps a PurchaseFlow,
 * and the delegate's pending product for login-after-purchase is carried across recreation in the
 * saved-instance bundle. The delegate is only set in onCreate, so onSaveInstanceState and
 * onActivityResult need onCreate to have run.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;
import base.BaseViewModel;
import base.HiddenFragmentHost;
import base.ViewModelFactory;

import callbacks.ActivityCallback;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import data.MembershipRepository;

import injection.MembershipInjector;

import interactiveui.ActivityProducer;
import interactiveui.InteractiveViewModelCreator;
import interactiveui.PopupFragment;
import interactiveui.ProductFragment;
import interactiveui.ProductViewModel;

import kr.co.sysavan.ssgamelib.R;

import observers.ActivityObserver;

import productflow.ActivityResultDelegate;
import productflow.ObserverAdapter;
import productflow.ProductObserverBinder;
import productflow.PurchaseFlow;

import tvui.HiddenFragment;

public final class ProductActivity extends BaseActivity implements HiddenFragmentHost {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Assigned near the end of onCreate; onSaveInstanceState and onActivityResult throw
     * UninitializedPropertyAccessException while it is still null.
     */
    public ActivityResultDelegate activityResultDelegate;
    public ProgressBar progressBar;
    /**
     * Built on the first call to getDefaultViewModelProviderFactory and reused after that.
     */
    public ViewModelFactory viewModelFactory;
    /**
     * Per the ViewModelLazy constructor order, the second argument supplies the ViewModelStore and
     * the third the factory; the model is created on the first getViewModel call and then cached.
     */
    public final ViewModelLazy viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(ProductViewModel.class), new ActivityProducer(this, 1), new ActivityProducer(this, 0));
    public final ProductFragment productFragment = new ProductFragment();
    /**
     * Created on the first addHiddenFragment call, so repeated calls reuse the same HiddenFragment
     * instance.
     */
    public final Lazy<Fragment> hiddenFragment = LazyKt.lazy(HiddenFragment::new);
    public final int layoutId = R.layout.activity_product;

    @Override
    public final void addHiddenFragment() {
        // Replaces whatever is in R.id.frame, normally the product fragment, and records the
        // change on the back stack, so Back pops the hidden fragment and brings the earlier
        // fragment back.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, this.hiddenFragment.getValue(), "hidden_fragment").addToBackStack(null).commit();
    }

    @Override
    public final int getLayoutResId() {
        return this.layoutId;
    }

    public final ProductViewModel getViewModel() {
        return (ProductViewModel) this.viewModel.getValue();
    }

    public final void showPopup(boolean enabled) {
        // A new PopupFragment is shown on every call; nothing checks for a dialog already showing
        // under the same tag.
        new PopupFragment(enabled).show(getSupportFragmentManager(), "popup_fragment");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        String userGroup;
        super.onCreate(bundle);
        View progressView = findViewById(R.id.progress);
        // Throws if the layout has no R.id.progress view.
        Intrinsics.checkNotNullExpressionValue(progressView, "findViewById(R.id.progress)");
        this.progressBar = (ProgressBar) progressView;
        BaseViewModel viewModel = getViewModel();
        ActivityObserver observer = new ActivityObserver(8, this);
        viewModel.viewState.observe(this, observer);
        LiveData productData = getViewModel().productData;
        ActivityCallback callback = new ActivityCallback(10, this);
        productData.observe(this, new ObserverAdapter(callback, 5));
        // Committed without a back-stack entry, so the product fragment is the base of the frame
        // and Back does not remove it.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, this.productFragment, "product_fragment").commit();
        ProductObserverBinder binder = new ProductObserverBinder(this, getViewModel());
        binder.observeProducts();
        binder.observePurchase();
        binder.observeRestore();
        binder.observeLogin();
        binder.observeErrors();
        binder.observeProgress();
        binder.observeNavigation();
        PurchaseFlow purchaseFlow = new PurchaseFlow(getViewModel());
        ActivityResultDelegate delegate = new ActivityResultDelegate(purchaseFlow);
        // Restores the pending product that onSaveInstanceState stored under this key; on a fresh
        // start the bundle is null, so the value is null.
        delegate.setProductForLoginAfterPurchase(bundle != null ? bundle.getString("productForLoginAfterPurchase") : null);
        purchaseFlow.attach(this);
        this.activityResultDelegate = delegate;
        Intent intent = getIntent();
        // The user group is optional: a missing intent, extras or string leaves the view model's
        // userGroup unchanged, and returning early skips nothing because this is the last step.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null || (userGroup = extras.getString("user_group")) == null) {
                return;
            }
            getViewModel().userGroup.setValue(userGroup);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        super.onSaveInstanceState(bundle);
        ActivityResultDelegate delegate = this.activityResultDelegate;
        if (delegate != null) {
            // The key must match the one read in onCreate, otherwise the pending product is lost
            // when the activity is recreated.
            bundle.putString("productForLoginAfterPurchase", delegate.getProductForLoginAfterPurchase());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("activityResultDelegate");
            throw null;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Built from the application context rather than the activity, then kept for later calls.
        if (this.viewModelFactory == null) {
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            MembershipRepository repository = MembershipInjector.provideRepository(applicationContext);
            this.viewModelFactory = new ViewModelFactory(repository, new InteractiveViewModelCreator());
        }
        ViewModelFactory factory = this.viewModelFactory;
        if (factory != null) {
            return factory;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        throw null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ActivityResultDelegate delegate = this.activityResultDelegate;
        if (delegate != null) {
            delegate.handleActivityResult(this, requestCode, resultCode, intent);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("activityResultDelegate");
            throw null;
        }
    }
}
