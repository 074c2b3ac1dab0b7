package cn.melnodex.child.story.controller;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Checks the custom minutes field after each edit; parseCustomInput keeps the accepted minutes
 * and clears a rejected input.
 */
class CustomInputWatcher implements TextWatcher {
	final SleepTimeController controller;

	CustomInputWatcher(SleepTimeController controller) {
		this.controller = controller;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Only this hook acts. It reads the field once the edit is in, and a rejected value is cleared
	 * straight away.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		controller.parseCustomInput();
	}
}
