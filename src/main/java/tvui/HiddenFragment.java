package tvui;

import androidx.fragment.app.Fragment;

/** The fragment a HiddenFragmentHost puts over its screen: an empty one. */
public final class HiddenFragment extends Fragment {
}
