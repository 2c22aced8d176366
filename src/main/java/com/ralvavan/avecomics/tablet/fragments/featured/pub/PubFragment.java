/*
 * Hosts one PubView inside a centred LinearLayout root and forwards the start, resume and pause
 * lifecycle calls, as well as refresh, to it. A listener set before the view exists is held in
 * _listener and applied in onCreateView; one set afterwards goes straight to the view and is also
 * stored. refresh and the lifecycle callbacks call view directly, so they need onCreateView to
 * have run first.
 */
package com.ralvavan.avecomics.tablet.fragments.featured.pub;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.component.pub.PubView;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.fragments.HeaderFragment;

public class PubFragment extends HeaderFragment {
	private LinearLayout _rootLayout;

	private String name = "pub";

	PubView view = null;
	PubView.AFPubManagerListener _listener = null;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootLayout = new LinearLayout(this.getActivity());
		_rootLayout.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_rootLayout.setGravity(Gravity.CENTER);

		view = new PubView(this.getActivity());
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Applies a listener registered through setPubManagerListener before this view was
		// created.
		if (_listener != null)
			view.setListener(_listener);
		_rootLayout.addView(view);

		return _rootLayout;
	}

	@Override
	public void updateUI(AFItemTagged item) {

	}

	@Override
	public void bindAllResources() {

	}

	@Override
	public void unbindAllResources() {

	}

	@Override
	public void refresh() {
		// Refreshing re-runs the view's start routine, the same call that onStart makes.
		view.onStart();
	}

	public void setPubManagerListener(PubView.AFPubManagerListener listener) {
		if (view != null) {
			view.setListener(listener);
		}
		// The listener is stored even when the view exists, so a view rebuilt by onCreateView
		// receives it again.
		_listener = listener;

	}

	@Override
	public void onStart() {
		view.onStart();
		super.onStart();
	}

	@Override
	public void onResume() {
		view.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		view.onPause();
		super.onPause();
	}

}
