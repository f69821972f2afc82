/*
 * Routes market requests for Google Play billing into a BillingRepository. Each public method
 * checks that it got the Google variant of its parameters, picks the matching task and launches it
 * as a coroutine on the repository's scope. The method returns before that work finishes and hands
 * no result back. All instances share one BillingClientLifecycle, which the first construction
 * creates and registers with the process lifecycle. Each instance wraps that shared lifecycle in a
 * BillingRepository of its own.
 */
package kr.co.sysavan.pinkfongid.membership_google;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams;
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams;
import kr.co.sysavan.pinkfongid.membership.data.param.ProductDetailParams;
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams;

import billing.BillingRepository;
import billing.ConsumeTask;
import billing.FullRestoreTask;
import billing.NonConsumePurchaseTask;
import billing.PartialRestoreTask;
import billing.ProductDetailsTask;
import billing.SubsPurchaseTask;

import kotlin.jvm.internal.Intrinsics;

import market.MarketManager;

public final class GoogleBillingManager implements MarketManager {
    public final BillingRepository billingRepository;

    public GoogleBillingManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object lock = BillingClientLifecycle.LOCK;
        // The context is cast straight to Application, so passing an Activity or other
        // non-Application context throws ClassCastException.
        Application application = (Application) context;
        BillingClientLifecycle billingClientLifecycle = BillingClientLifecycle.instance;
        // create the shared lifecycle only once
        if (billingClientLifecycle == null) {
            synchronized (lock) {
                // The second read inside the lock stops two threads that both saw null from each
                // creating a lifecycle.
                billingClientLifecycle = BillingClientLifecycle.instance;
                if (billingClientLifecycle == null) {
                    billingClientLifecycle = new BillingClientLifecycle(application);
                    BillingClientLifecycle.instance = billingClientLifecycle;
                    // Lifecycle.addObserver must be called on the main thread, so the first
                    // construction has to happen there.
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(billingClientLifecycle);
                }
            }
        }
        // Each manager gets a separate repository, while all of them share the single lifecycle
        // instance.
        this.billingRepository = new BillingRepository(billingClientLifecycle);
    }

    /**
     * Takes the Google variant directly, so there is no type check; it returns as soon as the
     * ConsumeTask is launched.
     */
    public final void consume(ConsumeParams.Google google) {
        BillingRepository repository = this.billingRepository;
        repository.getClass();
        BuildersKt.launch(repository.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ConsumeTask(repository, google, null));
    }

    public final void queryProductDetails(ProductDetailParams productDetailParams) {
        // Parameters for any other market throw IllegalArgumentException before anything is
        // launched.
        if (!(productDetailParams instanceof ProductDetailParams.Google)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        ProductDetailParams.Google google = (ProductDetailParams.Google) productDetailParams;
        BillingRepository repository = this.billingRepository;
        repository.getClass();
        BuildersKt.launch(repository.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProductDetailsTask(null, google, repository));
    }

    public final void purchase(MarketPurchaseParams marketPurchaseParams) {
        if (!(marketPurchaseParams instanceof MarketPurchaseParams.Google)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        MarketPurchaseParams.Google google = (MarketPurchaseParams.Google) marketPurchaseParams;
        BillingRepository repository = this.billingRepository;
        repository.getClass();
        // Subs launches SubsPurchaseTask, NonConsume launches NonConsumePurchaseTask, and any
        // other Google subtype throws NoWhenBranchMatchedException.
        boolean isSubs = google instanceof MarketPurchaseParams.Google.Subs;
        CoroutineScope scope = repository.scope;
        if (isSubs) {
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubsPurchaseTask(repository, (MarketPurchaseParams.Google.Subs) google, null));
        } else {
            if (!(google instanceof MarketPurchaseParams.Google.NonConsume)) {
                throw new NoWhenBranchMatchedException();
            }
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NonConsumePurchaseTask(repository, (MarketPurchaseParams.Google.NonConsume) google, null));
        }
    }

    public final void restore(RestoreParams restoreParams) {
        if (!(restoreParams instanceof RestoreParams.Google)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        RestoreParams.Google google = (RestoreParams.Google) restoreParams;
        // True selects FullRestoreTask and false selects PartialRestoreTask, so the two branches
        // cover every value.
        boolean isFullRestore = google.isFullRestore();
        BillingRepository repository = this.billingRepository;
        if (isFullRestore) {
            repository.getClass();
            BuildersKt.launch(repository.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FullRestoreTask(repository, google, null));
        } else if (!isFullRestore) {
            repository.getClass();
            BuildersKt.launch(repository.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PartialRestoreTask(repository, google, null));
        }
    }
}
