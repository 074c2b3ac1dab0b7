/*
 * Inflates menu_setset_fragment and lets a SleepSetsController drive it; when the view is
 * destroyed, after the superclass teardown, the controller's apply runs, so the choices take
 * effect as the screen closes.
 */
package cn.melnodex.child.story.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.controller.SleepSetsController;

public class SettingsFragment extends BaseFragment {
	private SleepSetsController sleepSetsController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_setset_fragment, container,
				false);
		sleepSetsController = new SleepSetsController(view, this.getActivity());
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		sleepSetsController.apply();
	}

}
