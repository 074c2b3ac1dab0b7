package cn.melnodex.child.story.controller;

import android.view.View;

import cn.melnodex.child.story.R;

/**
 * Turns a radio click into the pending episode count; the change takes effect only when
 * SleepSetsController.apply runs.
 */
class SleepSetsClickListener implements View.OnClickListener {
	final SleepSetsController controller;

	SleepSetsClickListener(SleepSetsController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_sets_none:
			this.controller.selected = -1;
			break;
		case R.id.menu_sets_1:
			this.controller.selected = 1;
			break;
		case R.id.menu_sets_2:
			this.controller.selected = 2;
			break;
		case R.id.menu_sets_3:
			this.controller.selected = 3;
			break;
		case R.id.menu_sets_5:
			this.controller.selected = 5;
			break;
		case R.id.menu_sets_10:
			this.controller.selected = 10;
			break;
		case R.id.menu_sets_15:
			this.controller.selected = 15;
			break;
		default:
			break;
		}
	}
}
