package androidx.fragment.app;

/**
 * Stand-in for the support library's Fragment, on the platform android.app.Fragment, which does
 * the real work under the same names (onCreateView, onResume, onPause, getActivity, getString).
 */
public class Fragment extends android.app.Fragment {
}
