package interactiveui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

/** The product page's introduce popup (its image a blank placeholder) with a close button; enabled: it may be cancelled. */
public final class PopupFragment extends DialogFragment {
    public PopupFragment() {
        this(true);
    }

    public PopupFragment(boolean enabled) {
        setCancelable(enabled);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setView(new ImageView(requireContext()))
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
