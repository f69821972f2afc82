/*
 * Each observe method subscribes the activity, as lifecycle owner, to one observable value of the
 * view model. The one-shot values (purchase, restore, sign-in request, error) are reset to null
 * inside their observer once read, so each is acted on once and the null that follows is skipped.
 * observeLogin works with ActivityResultDelegate: it stores the product and then starts the
 * sign-in with request code REQUEST_LOGIN, so that the delegate can resume the purchase.
 */
package productflow;

import android.widget.Toast;

import interactiveui.ProductViewModel;
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity;
import kr.co.sysavan.ssgamelib.R;
import pid.AuthManager;

/** Binds the product page's view model to its screen: the list, the answers as toasts, the sign-in, closing. */
public final class ProductObserverBinder {
    private final ProductActivity activity;
    private final ProductViewModel viewModel;

    public ProductObserverBinder(ProductActivity activity, ProductViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
    }

    public void observeProducts() {
        // A null page still calls showProducts, passing null instead of skipping the call.
        viewModel.productData.observe(activity, page -> activity.productFragment.showProducts(page != null ? page.getProducts() : null));
    }

    public void observePurchase() {
        viewModel.purchased.observe(activity, productId -> {
            if (productId != null) {
                viewModel.purchased.setValue(null);
                toast(activity.getString(R.string.product_purchased, productId));
            }
        });
    }

    public void observeRestore() {
        viewModel.restored.observe(activity, skus -> {
            if (skus != null) {
                viewModel.restored.setValue(null);
                toast(activity.getString(R.string.product_restored, String.join(", ", skus)));
            }
        });
    }

    /** a buy that needs the sign-in: the sign-in, then (ActivityResultDelegate) the buy */
    public void observeLogin() {
        viewModel.loginRequest.observe(activity, productId -> {
            if (productId != null) {
                viewModel.loginRequest.setValue(null);
                // The product is stored before the sign-in starts, so it is in place when the
                // result reaches the delegate.
                activity.activityResultDelegate.setProductForLoginAfterPurchase(productId);
                activity.startActivityForResult(AuthManager.createLoginIntent(activity, AuthManager.createAuthRequest(false)), ActivityResultDelegate.REQUEST_LOGIN);
            }
        });
    }

    public void observeErrors() {
        viewModel.error.observe(activity, state -> {
            if (state != null) {
                viewModel.error.setValue(null);
                toast(activity.getString(R.string.product_error, state.name()));
            }
        });
    }

    public void observeProgress() {
        // A null busy value counts as not busy.
        viewModel.viewState.observe(activity, busy -> activity.productFragment.setBusy(Boolean.TRUE.equals(busy)));
    }

    public void observeNavigation() {
        viewModel.close.observe(activity, close -> {
            if (Boolean.TRUE.equals(close)) {
                activity.finish();
            }
        });
    }

    private void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
