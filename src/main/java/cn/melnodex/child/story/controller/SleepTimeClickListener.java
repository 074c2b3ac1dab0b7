package cn.melnodex.child.story.controller;

import android.view.View;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.util.CommonUtil;

/**
 * Records the pending sleep choice and shows the custom field only for the custom option.
 */
class SleepTimeClickListener implements View.OnClickListener {
	final SleepTimeController controller;

	SleepTimeClickListener(SleepTimeController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_sleep_none:
			// Clearing focus triggers CustomFocusListener, which hides the keyboard.
			this.controller.customInput.clearFocus();
			this.controller.selected = -1;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_10min:
			this.controller.customInput.clearFocus();
			this.controller.selected = 10;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_20min:
			this.controller.customInput.clearFocus();
			this.controller.selected = 20;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_30min:
			this.controller.customInput.clearFocus();
			this.controller.selected = 30;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_60min:
			this.controller.customInput.clearFocus();
			this.controller.selected = 60;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_90min:
			this.controller.customInput.clearFocus();
			this.controller.selected = 90;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_custom:
			// Focuses the input and toggles the keyboard so the custom minutes can be typed at
			// once.
			this.controller.customInput.requestFocus();
			CommonUtil.toggleKeyboard(this.controller.activity, this.controller.customInput);
			// custom time mode
			this.controller.selected = 134217872;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout)
					.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
