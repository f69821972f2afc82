/*
 * TV variant of the product activity. It lazily builds a TvProductViewModel through a factory
 * backed by the membership repository and a TvViewModelCreator. It can also stack a HiddenFragment
 * in R.id.frame, and it builds that transaction by hand on a BackStackRecord.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv;

import injection.MembershipInjector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;
import base.HiddenFragmentHost;
import base.ViewModelFactory;

import checks.Preconditions;

import data.MembershipRepository;

import errors.CastErrors;

import interactiveui.ActivityProducer;
import interactiveui.ExtrasProducer;

import reflect.ClassReference;

import tvui.HiddenFragment;
import tvui.TvProductViewModel;
import tvui.TvViewModelCreator;

import kr.co.sysavan.ssgamelib.R;

public final class ProductActivity extends BaseActivity implements HiddenFragmentHost {
    public ViewModelFactory viewModelFactory;
    /**
     * Per the ViewModelLazy constructor order, the producers supply the ViewModelStore, the
     * factory and the creation extras; the model is created on the first getValue call.
     */
    public final ViewModelLazy viewModel = new ViewModelLazy(ClassReference.forClass(TvProductViewModel.class), new ActivityProducer(this, 3), new ActivityProducer(this, 2), new ExtrasProducer(this, 1));
    public final int layoutId = R.layout.activity_product;

    @Override
    public final void addHiddenFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager.getClass();
        // Doing the steps by hand has the same effect as
        // beginTransaction().replace(...).addToBackStack(null).commit(); opcode 2 is the fragment
        // replace operation.
        BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
        transaction.doAddOp(R.id.frame, new HiddenFragment(), "hidden_fragment", 2);
        // add to the back stack without a name
        if (!transaction.mAllowAddToBackStack) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.mAddToBackStack = true;
        transaction.mName = null;
        // Passing false means state loss is not allowed, as with commit(), so this throws if the
        // activity's state has already been saved.
        transaction.commitInternal(false);
    }

    @Override
    public final int getLayoutResId() {
        return this.layoutId;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View findViewById = findViewById(R.id.progress);
        // Throws if the layout has no R.id.progress view.
        Preconditions.checkExpressionNotNull(findViewById, "findViewById(R.id.progress)");
        ProgressBar progressBar = (ProgressBar) findViewById;
        CastErrors.fail(this.viewModel.getValue());
        throw null;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Built from the application context on the first request and reused on later calls.
        if (this.viewModelFactory == null) {
            Context applicationContext = getApplicationContext();
            Preconditions.checkExpressionNotNull(applicationContext, "applicationContext");
            MembershipRepository repository = MembershipInjector.provideRepository(applicationContext);
            this.viewModelFactory = new ViewModelFactory(repository, new TvViewModelCreator());
        }
        ViewModelFactory factory = this.viewModelFactory;
        if (factory != null) {
            return factory;
        }
        Preconditions.throwUninitialized("viewModelFactory");
        throw null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Preconditions.throwUninitialized("activityResultDelegate");
        throw null;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Preconditions.checkParameterNotNull(bundle, "outState");
        super.onSaveInstanceState(bundle);
        Preconditions.throwUninitialized("activityResultDelegate");
        throw null;
    }
}
