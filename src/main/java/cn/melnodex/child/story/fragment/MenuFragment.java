/*
 * Inflates menu_fragment and hands the view and activity to a MenuController, which handles the
 * menu; when the view is destroyed the controller's hideMenu runs first, before the superclass
 * teardown.
 */
package cn.melnodex.child.story.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.controller.MenuController;

public class MenuFragment extends Fragment {
	private MenuController menuController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_fragment, container, false);

		menuController = new MenuController(view, this.getActivity());

		return view;
	}

	@Override
	public void onDestroyView() {
		menuController.hideMenu();
		super.onDestroyView();
	}

}
