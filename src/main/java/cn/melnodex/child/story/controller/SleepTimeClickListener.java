/*
 * Handles taps on the sleep-time radio buttons by storing the chosen AppConstants value in the
 * controller's selected field and toggling the custom-minutes row. Each preset clears focus from
 * the custom input and hides the row; if the input was focused, CustomFocusListener then hides the
 * keyboard. The custom choice focuses the input, toggles the keyboard and shows the row. Nothing
 * takes effect until SleepTimeController.apply runs.
 */
package cn.melnodex.child.story.controller;

import android.view.View;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;

class SleepTimeClickListener implements View.OnClickListener {
	final SleepTimeController controller;

	SleepTimeClickListener(SleepTimeController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		// customInput must already be set by initViews, since every listed case touches it;
		// unlisted ids leave the selection as it was.
		switch (view.getId()) {
		case R.id.menu_sleep_none:
			this.controller.customInput.clearFocus();
			this.controller.selected = AppConstants.SLEEP_NONE;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_10min:
			this.controller.customInput.clearFocus();
			this.controller.selected = AppConstants.SLEEP_10;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_20min:
			this.controller.customInput.clearFocus();
			this.controller.selected = AppConstants.SLEEP_20;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_30min:
			this.controller.customInput.clearFocus();
			this.controller.selected = AppConstants.SLEEP_30;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_60min:
			this.controller.customInput.clearFocus();
			this.controller.selected = AppConstants.SLEEP_60;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_90min:
			this.controller.customInput.clearFocus();
			this.controller.selected = AppConstants.SLEEP_90;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
			break;
		case R.id.menu_sleep_custom:
			this.controller.customInput.requestFocus();
			CommonUtil.toggleKeyboard(this.controller.activity, this.controller.customInput);
			// custom time mode
			this.controller.selected = AppConstants.SLEEP_CUSTOM;
			this.controller.view.findViewById(R.id.menu_sleep_custom_layout)
					.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
