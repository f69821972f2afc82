/*
 * Shows the interactive product page's list and sends taps to the hosting activity's
 * ProductViewModel. showProducts keeps the latest list and draws it only once the view exists, so
 * a list that arrives before onViewCreated is drawn there. Buy taps set purchaseRequest to the
 * product's market id, restore calls the view model's restore, and close sets close to true.
 */
package interactiveui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import kr.co.sysavan.pinkfongid.membership.data.InApp;
import kr.co.sysavan.pinkfongid.membership.data.Product;
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail;
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity;
import kr.co.sysavan.ssgamelib.R;

/** The product list (title, the market's price, a buy button each), the restore and the close buttons. */
public final class ProductFragment extends Fragment {
    /**
     * The last list handed in, kept so that onViewCreated can draw it.
     */
    private List<Product.Interactive> products;

    public ProductFragment() {
        super(R.layout.fragment_product);
    }

    private ProductViewModel viewModel() {
        // The view model belongs to the hosting ProductActivity; under any other activity this
        // cast throws ClassCastException.
        return ((ProductActivity) requireActivity()).getViewModel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.restore).setOnClickListener(v -> viewModel().restore());
        view.findViewById(R.id.close).setOnClickListener(v -> viewModel().close.setValue(true));
        showProducts(products);
    }

    public void showProducts(List<Product.Interactive> products) {
        this.products = products;
        View view = getView();
        if (view == null || products == null) {
            return;
        }
        LinearLayout list = view.findViewById(R.id.products);
        // Old rows are cleared first, so a second call replaces the list instead of appending to
        // it.
        list.removeAllViews();
        for (Product.Interactive product : products) {
            View row = getLayoutInflater().inflate(R.layout.item_product, list, false);
            ((TextView) row.findViewById(R.id.title)).setText(product.getTitle());
            ProductDetail detail = product.getSaleDetail();
            ((TextView) row.findViewById(R.id.price)).setText(detail != null ? detail.getPrice() : "");
            InApp inApp = product.getInApp();
            Button buy = row.findViewById(R.id.buy);
            // Enabled only for a purchasable product with an InApp, so the click handler reads
            // inApp only through an enabled button.
            buy.setEnabled(product.isPurchasable() && inApp != null);
            buy.setOnClickListener(v -> viewModel().purchaseRequest.setValue(inApp.getProductId()));
            list.addView(row);
        }
    }

    /** the restore button waits while the page waits for the repository */
    public void setBusy(boolean busy) {
        View view = getView();
        // Before the view exists, or after it is gone, there is nothing to change.
        if (view != null) {
            view.findViewById(R.id.restore).setEnabled(!busy);
        }
    }
}
