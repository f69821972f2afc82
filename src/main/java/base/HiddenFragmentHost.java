package base;

/** An activity that can put its hidden fragment over its screen (on the back stack). */
public interface HiddenFragmentHost {
    void addHiddenFragment();
}
