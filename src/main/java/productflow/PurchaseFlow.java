package productflow;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import interactiveui.ProductViewModel;
import kr.co.sysavan.cocos2dx.common.AuthState;
import kr.co.sysavan.pinkfongid.membership.data.Product;
import kr.co.sysavan.pinkfongid.membership.data.ProductKt;
import kr.co.sysavan.pinkfongid.membership.data.ProductPage;
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams;

/**
 * The buys of the product page: a buy tapped becomes a Google purchase (a subscription for a total-subs
 * product, else a non-consumable) built with the attached activity, or first the Pinkfong ID sign-in when the
 * product requires it and nobody is signed in.
 */
public final class PurchaseFlow {
    private final ProductViewModel viewModel;
    private Activity activity;

    public PurchaseFlow(ProductViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void attach(AppCompatActivity activity) {
        this.activity = activity;
        // The observer is tied to the activity's lifecycle, so values are delivered only while it
        // is at least started.
        viewModel.purchaseRequest.observe(activity, productId -> {
            if (productId != null) {
                // The request is cleared before buying, so a redelivered value cannot buy twice.
                // The null this posts comes back and is ignored by the check above.
                viewModel.purchaseRequest.setValue(null);
                purchase(productId, true);
            }
        });
    }

    /** buys the product of this market id on the page (after the sign-in, without asking for it again) */
    @SuppressWarnings("unchecked")
    public void purchase(String productId, boolean checkLogin) {
        ProductPage.Interactive page = viewModel.productData.getValue();
        Product.Interactive product = (Product.Interactive) ProductKt.findProductById(productId, page != null ? (List<Product>) page.getProducts() : null);
        // An unknown id, or no page loaded yet, does nothing.
        if (product == null) {
            return;
        }
        // The sign-in request carries productId, so the buy can be run again after sign-in with
        // checkLogin false.
        if (checkLogin && (product.isLoginRequiredWhenPurchasingTotalSubs() || product.isUnsubscribedSubsRequiringLogin()) && !AuthState.isAuthorized()) {
            viewModel.loginRequest.setValue(productId);
            return;
        }
        PurchaseParams params;
        if (product.isTotalSubs()) {
            // attach must have been called first. Before that, the builders get a null activity.
            PurchaseParams.Google.Subs.Builder builder = new PurchaseParams.Google.Subs.Builder(activity);
            builder.setProduct(productId);
            params = new PurchaseParams.Google.Subs(builder);
        } else {
            PurchaseParams.Google.NonConsume.Builder builder = new PurchaseParams.Google.NonConsume.Builder(activity);
            builder.setProduct(productId);
            params = new PurchaseParams.Google.NonConsume(builder);
        }
        viewModel.purchase(params);
    }
}
