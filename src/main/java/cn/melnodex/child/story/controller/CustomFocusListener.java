/*
 * Hides the soft keyboard when the watched view loses focus, using the owning
 * SleepTimeController's activity; that controller attaches it to its custom-minutes field.
 */
package cn.melnodex.child.story.controller;

import android.view.View;

import cn.melnodex.child.story.util.CommonUtil;

class CustomFocusListener implements View.OnFocusChangeListener {
	final SleepTimeController controller;
	CustomFocusListener(SleepTimeController controller) {
		this.controller = controller;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus)
			CommonUtil.hideKeyboard(this.controller.activity, v);
	}
}
