package kr.co.sysavan.pinkfongid.membership_google;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import kotlinx.coroutines.internal.ContextScope;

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

import concurrency.CoroutineLauncher;

import runtime.NoBranchMatchedException;

import checks.Preconditions;

import market.MarketManager;

import logging.LoggerFactory;

public final class GoogleBillingManager implements MarketManager {
    public final BillingRepository billingRepository;

    public GoogleBillingManager(Context context) {
        Preconditions.checkParameterNotNull(context, "context");
        LoggerFactory lock = BillingClientLifecycle.LOCK;
        Application application = (Application) context;
        BillingClientLifecycle billingClientLifecycle = BillingClientLifecycle.instance;
        // create the shared lifecycle only once
        if (billingClientLifecycle == null) {
            synchronized (lock) {
                billingClientLifecycle = BillingClientLifecycle.instance;
                if (billingClientLifecycle == null) {
                    billingClientLifecycle = new BillingClientLifecycle(application);
                    BillingClientLifecycle.instance = billingClientLifecycle;
                    ProcessLifecycleOwner.I.F.addObserver(billingClientLifecycle);
                }
            }
        }
        this.billingRepository = new BillingRepository(billingClientLifecycle);
    }

    public final void consume(ConsumeParams.Google google) {
        BillingRepository repository = this.billingRepository;
        repository.getClass();
        CoroutineLauncher.launch(repository.scope, null, new ConsumeTask(repository, google, null), 3);
    }

    public final void queryProductDetails(ProductDetailParams productDetailParams) {
        if (!(productDetailParams instanceof ProductDetailParams.Google)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        ProductDetailParams.Google google = (ProductDetailParams.Google) productDetailParams;
        BillingRepository repository = this.billingRepository;
        repository.getClass();
        CoroutineLauncher.launch(repository.scope, null, new ProductDetailsTask(null, google, repository), 3);
    }

    public final void purchase(MarketPurchaseParams marketPurchaseParams) {
        if (!(marketPurchaseParams instanceof MarketPurchaseParams.Google)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        MarketPurchaseParams.Google google = (MarketPurchaseParams.Google) marketPurchaseParams;
        BillingRepository repository = this.billingRepository;
        repository.getClass();
        boolean isSubs = google instanceof MarketPurchaseParams.Google.Subs;
        ContextScope scope = repository.scope;
        if (isSubs) {
            CoroutineLauncher.launch(scope, null, new SubsPurchaseTask(repository, (MarketPurchaseParams.Google.Subs) google, null), 3);
        } else {
            if (!(google instanceof MarketPurchaseParams.Google.NonConsume)) {
                throw new NoBranchMatchedException(0);
            }
            CoroutineLauncher.launch(scope, null, new NonConsumePurchaseTask(repository, (MarketPurchaseParams.Google.NonConsume) google, null), 3);
        }
    }

    public final void restore(RestoreParams restoreParams) {
        if (!(restoreParams instanceof RestoreParams.Google)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        RestoreParams.Google google = (RestoreParams.Google) restoreParams;
        boolean isFullRestore = google.isFullRestore();
        BillingRepository repository = this.billingRepository;
        if (isFullRestore) {
            repository.getClass();
            CoroutineLauncher.launch(repository.scope, null, new FullRestoreTask(repository, google, null), 3);
        } else if (!isFullRestore) {
            repository.getClass();
            CoroutineLauncher.launch(repository.scope, null, new PartialRestoreTask(repository, google, null), 3);
        }
    }
}
