package interactiveui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import kr.co.sysavan.ssgamelib.R;

/** The product page's introduce popup (its image a plain shape, drawable/product_introduce) with a close button; enabled: it may be cancelled. */
public final class PopupFragment extends DialogFragment {
    /**
     * The fragment manager needs this no-argument constructor to recreate the dialog. This path is
     * always cancellable.
     */
    public PopupFragment() {
        this(true);
    }

    public PopupFragment(boolean enabled) {
        setCancelable(enabled);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView image = new ImageView(requireContext());
        image.setImageResource(R.drawable.product_introduce);
        // The OK button has no listener, so pressing it only dismisses the popup.
        return new AlertDialog.Builder(requireContext()).setView(image)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
