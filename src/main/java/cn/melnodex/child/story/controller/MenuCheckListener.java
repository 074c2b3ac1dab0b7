/*
 * Applies the menu's checkbox toggles: the night box switches the hosting activity's night mode,
 * and the other two store booleans under the same preference keys MenuController seeds them from.
 */
package cn.melnodex.child.story.controller;

import android.widget.CompoundButton;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.util.PreferenceUtil;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

class MenuCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MenuController controller;

	MenuCheckListener(MenuController controller) {
		this.controller = controller;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Assumes the controller's activity is an InitiateFragmentActivity; with any other
		// activity this cast throws.
		case R.id.menu_night_check:
			((InitiateFragmentActivity) this.controller.activity).setNightMode(isChecked);
			break;
		case R.id.menu_earphone_pull_check:
			PreferenceUtil.putBoolean("sp_headphone_pause",isChecked);
			break;
		case R.id.menu_delete_download_check:
			PreferenceUtil.putBoolean("sp_del_download_with_file",isChecked);
			break;
		default:
			break;
		}
	}
}
