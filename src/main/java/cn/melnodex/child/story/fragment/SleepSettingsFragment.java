/*
 * Inflates menu_sleepset_fragment and gives the view and activity to a SleepTimeController; when
 * the view is destroyed, after the superclass teardown, the controller's apply runs, so the chosen
 * time takes effect as the screen closes.
 */
package cn.melnodex.child.story.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.controller.SleepTimeController;

public class SleepSettingsFragment extends BaseFragment{
    private SleepTimeController sleepTimeController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_sleepset_fragment, container, false);
        sleepTimeController = new SleepTimeController(view, this.getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
		sleepTimeController.apply();
    }

}
