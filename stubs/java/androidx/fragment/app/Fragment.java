package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment, on the platform android.app.Fragment. The shrunk
 * names are joined to the platform's: R() is onPause, S() onResume, a(LayoutInflater, ViewGroup,
 * Bundle) onCreateView, f() getActivity and a(int) getString. A subclass may override either form;
 * each step runs once, and the shrunk form's super call reaches the platform.
 */
public class Fragment extends android.app.Fragment {

	@Override
	public void onPause() {
		R();
	}

	public void R() {
		super.onPause();
	}

	@Override
	public void onResume() {
		S();
	}

	public void S() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public final Activity f() {
		return getActivity();
	}

	public final String a(int resId) {
		return getString(resId);
	}
}
