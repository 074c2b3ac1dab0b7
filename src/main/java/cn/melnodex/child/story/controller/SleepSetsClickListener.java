/*
 * Records which stop-after-N-episodes option was tapped by writing its AppConstants value into the
 * controller's selected field; nothing takes effect until SleepSetsController.apply compares it
 * with the global mode.
 */
package cn.melnodex.child.story.controller;

import android.view.View;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.util.AppConstants;

class SleepSetsClickListener implements View.OnClickListener {
	final SleepSetsController controller;

	SleepSetsClickListener(SleepSetsController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		// Taps on ids not listed here keep the previous selection; the options run none, 1, 2, 3,
		// 5, 10 and 15, with no 4.
		switch (view.getId()) {
		case R.id.menu_sets_none:
			this.controller.selected = AppConstants.SETS_NONE;
			break;
		case R.id.menu_sets_1:
			this.controller.selected = AppConstants.SETS_1;
			break;
		case R.id.menu_sets_2:
			this.controller.selected = AppConstants.SETS_2;
			break;
		case R.id.menu_sets_3:
			this.controller.selected = AppConstants.SETS_3;
			break;
		case R.id.menu_sets_5:
			this.controller.selected = AppConstants.SETS_5;
			break;
		case R.id.menu_sets_10:
			this.controller.selected = AppConstants.SETS_10;
			break;
		case R.id.menu_sets_15:
			this.controller.selected = AppConstants.SETS_15;
			break;
		default:
			break;
		}
	}
}
