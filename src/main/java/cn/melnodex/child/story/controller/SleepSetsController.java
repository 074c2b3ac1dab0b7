/*
 * Backs the stop-after-N-episodes screen. The constructor preselects the radio button for the
 * choice last applied in this process, SleepSetsClickListener updates selected as the user taps,
 * and apply copies a changed choice into the shared AppConstants.SLEEP_MODE, which
 * SleepTimeController also writes. SETS_NONE cancels the SleepTimer; any other count only updates
 * the globals and shows a toast. The back button pops the top back-stack entry.
 */
package cn.melnodex.child.story.controller;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;

public class SleepSetsController implements View.OnClickListener {
	private FragmentActivity activity;
	public View view;
	/**
	 * Pending choice shown on screen; it reaches the globals only through apply.
	 */
	int selected;
	private View.OnClickListener radioListener = new SleepSetsClickListener(this);

	public SleepSetsController(View view, FragmentActivity activity) {
		this.activity = activity;
		this.view = view;
		// Starts from the last choice applied in this process, not from SLEEP_MODE.
		this.selected = lastSleepSets;
		initViews();
	}

	public void initViews() {
		this.view.findViewById(R.id.menu_sets_back_btn)
				.setOnClickListener(this);
		// No case checks menu_sets_none, so for SETS_NONE or any unknown value this code checks no
		// button.
		switch (this.selected) {
		case AppConstants.SETS_1:
			((RadioButton) this.view.findViewById(R.id.menu_sets_1))
					.setChecked(true);
			break;
		case AppConstants.SETS_2:
			((RadioButton) this.view.findViewById(R.id.menu_sets_2))
					.setChecked(true);
			break;
		case AppConstants.SETS_3:
			((RadioButton) this.view.findViewById(R.id.menu_sets_3))
					.setChecked(true);
			break;
		case AppConstants.SETS_5:
			((RadioButton) this.view.findViewById(R.id.menu_sets_5))
					.setChecked(true);
			break;
		case AppConstants.SETS_10:
			((RadioButton) this.view.findViewById(R.id.menu_sets_10))
					.setChecked(true);
			break;
		case AppConstants.SETS_15:
			((RadioButton) this.view.findViewById(R.id.menu_sets_15))
					.setChecked(true);
			break;
		default:
			break;
		}

		((RadioButton) this.view.findViewById(R.id.menu_sets_none))
				.setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sets_1))
				.setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sets_2))
				.setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sets_3))
				.setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sets_5))
				.setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sets_10))
				.setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sets_15))
				.setOnClickListener(this.radioListener);
	}

	/**
	 * Static so it survives new controller instances; only apply updates it, -1 included.
	 */
	private static int lastSleepSets = AppConstants.SETS_NONE;
	
	/**
	 * Does nothing when selected already equals SLEEP_MODE, so applying an unchanged screen
	 * neither cancels again nor repeats the toast.
	 */
	public void apply() {
		
		if (AppConstants.SLEEP_MODE != this.selected) {
			AppConstants.SLEEP_MODE = this.selected;
			lastSleepSets = this.selected;
			// Only the none choice touches the SleepTimer here.
			if (AppConstants.SLEEP_MODE == AppConstants.SETS_NONE)
				SleepTimer.getInstance(activity)
						.cancelSleep();
			else {
				// The toast is the chosen count followed by the episodes-then-exit suffix.
				CommonUtil.showToast(this.selected + "集后退出");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_sets_back_btn:
			android.support.v4.app.FragmentManager manager = this.activity.getSupportFragmentManager();
			// Guards against getBackStackEntryAt(-1) when nothing is stacked.
			if (manager.getBackStackEntryCount() > 0)
				manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		default:
			break;
		}
	}

}
