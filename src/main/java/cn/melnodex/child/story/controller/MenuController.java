/*
 * Runs the settings menu panel. The two-argument constructor stores the activity and menu view,
 * raises the menu-shown flag and calls initViews. initViews wires click handlers, fills the
 * download directory label and checkboxes from preferences, and subscribes to night-mode changes
 * so the night box follows switches made elsewhere. Clicks open sub-screens by replacing
 * app_set_layout in back-stacked transactions, show or hide the clear-cache overlay, launch
 * outside intents, or end playback. hideMenu undoes the shown flag and the menu-button lock set on
 * that path, so each showing needs a matching hideMenu.
 */
package cn.melnodex.child.story.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.favorite.NightModeListener;
import cn.melnodex.child.story.favorite.NightModeManager;
import cn.melnodex.child.story.fragment.AboutFragment;
import cn.melnodex.child.story.fragment.SettingsFragment;
import cn.melnodex.child.story.fragment.SleepSettingsFragment;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CacheCleaner;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.Logger;
import cn.melnodex.child.story.util.PreferenceUtil;

import com.umeng.fb.a_2;

public class MenuController implements View.OnClickListener, NightModeListener  {
	FragmentActivity activity;
	/**
	 * Static, so every instance, including older night-mode listeners, works on the view given to
	 * the latest two-argument constructor.
	 */
	public static View mView;
	private final String tag = "MenuController";
	a_2 feedback;
	/**
	 * Leaves activity and feedback null and wires nothing, so onClick and hideMenu need the
	 * two-argument constructor instead.
	 */
	public MenuController(){
		
	}
	public MenuController(View mView, FragmentActivity a) {
		Logger.logDebug(tag, "MenuController()");
		this.activity = a;
		MenuController.mView = mView;
		AppConstants.VIEW_MENU_SHOWED = true;
		initViews();
	}
	
	/**
	 * Initialized before the constructor body runs, so it already exists when initViews calls
	 * bindCheckBox.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new MenuCheckListener(this);
	/**
	 * The listener is attached before setChecked, so a stored value that differs from the box's
	 * current state fires MenuCheckListener during setup; for the night box that calls
	 * setNightMode.
	 */
	private void bindCheckBox(int viewId,String spKey,boolean spDefaultVal){
		CheckBox cb = (CheckBox)mView.findViewById(viewId);
		cb.setOnCheckedChangeListener(checkListener);
		boolean val = PreferenceUtil.getBoolean(spKey,spDefaultVal);
		cb.setChecked(val);
	}
	private TextView downloadDirView;
	public void initViews(){
		NightModeManager.getInstance().addListener(this);
		downloadDirView = (TextView)mView.findViewById(R.id.menu_download_dir);
		// Shows /mnt/sdcard when no save_dir preference is stored.
		downloadDirView.setText(PreferenceUtil.getStringWithDefault("save_dir", "/mnt/sdcard"));
		// Locks the main menu button while the menu is open; hideMenu unlocks it.
		activity.findViewById(R.id.go_menu_btn).setClickable(false);
		mView.findViewById(R.id.menu_back).setOnClickListener(this);
		mView.findViewById(R.id.menu_sleep_time_set).setOnClickListener(this);
		mView.findViewById(R.id.menu_sleep_sets_set).setOnClickListener(this);
		mView.findViewById(R.id.menu_feedback).setOnClickListener(this);
		mView.findViewById(R.id.menu_download_dir_layout).setOnClickListener(this);
		mView.findViewById(R.id.menu_praise).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.menu_praise).setOnClickListener(this);
		mView.findViewById(R.id.menu_about).setOnClickListener(this);
		mView.findViewById(R.id.menu_download_kwmusic).setOnClickListener(this);
		mView.findViewById(R.id.menu_exit).setOnClickListener(this);
		mView.findViewById(R.id.menu_clear_cache).setOnClickListener(this);
		// These confirmation buttons, like the overlay they close, are looked up on the activity
		// rather than on mView.
		activity.findViewById(R.id.clear_cache_sure).setOnClickListener(this);
		activity.findViewById(R.id.clear_cache_cancel).setOnClickListener(this);
		// Defaults are night off, headphone pause on and delete-with-file off; the keys match the
		// ones MenuCheckListener writes.
		bindCheckBox(R.id.menu_night_check, "sp_night_model", false);
		bindCheckBox(R.id.menu_earphone_pull_check, "sp_headphone_pause", true);
		bindCheckBox(R.id.menu_delete_download_check, "sp_del_download_with_file", false);
		feedback = new a_2(activity);
	}
	@Override
	public void onNightModeChanged(boolean val){
		if(mView==null)
			return;
		// If the box actually changes state, MenuCheckListener fires and passes the same value
		// back to setNightMode.
		if(val){
			CheckBox cb = (CheckBox)mView.findViewById(R.id.menu_night_check);
			cb.setChecked(true);
		}else{
			CheckBox cb = (CheckBox)mView.findViewById(R.id.menu_night_check);
			cb.setChecked(false);
		}
		
	}
	public void hideMenu(){
		AppConstants.VIEW_MENU_SHOWED = false;
		activity.findViewById(R.id.go_menu_btn).setClickable(true);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The overlay is hidden before the clear runs on the UI thread; the toast shows whatever
		// message CacheCleaner returns.
		case R.id.clear_cache_sure:
			activity.findViewById(R.id.clear_cache_dialog).setVisibility(View.GONE);
			String msg = CacheCleaner.clearCache(activity);
			CommonUtil.showToast(msg);
			break;
		case R.id.clear_cache_cancel:
			activity.findViewById(R.id.clear_cache_dialog).setVisibility(View.GONE);
			break;
		case R.id.menu_back:
			android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
			// The guard keeps getBackStackEntryAt from being called with -1 when no sub-screen is
			// open.
			if(manager.getBackStackEntryCount() > 0) {  
				// pop up to and including the topmost back stack entry
	            manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);  
	        }
			break;
		case R.id.menu_sleep_time_set:
			// addToBackStack lets menu_back or the system back key return from this sub-screen to
			// the menu.
			android.support.v4.app.FragmentTransaction ft1= activity.getSupportFragmentManager().beginTransaction();
			ft1.replace(R.id.app_set_layout, new SleepSettingsFragment());
			ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    ft1.addToBackStack(null);
			ft1.commit();	
			break;
		case R.id.menu_sleep_sets_set:
			android.support.v4.app.FragmentTransaction ft2= activity.getSupportFragmentManager().beginTransaction();
			ft2.replace(R.id.app_set_layout, new SettingsFragment());
			ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    ft2.addToBackStack(null);
			ft2.commit();
			break;
		case R.id.menu_download_dir_layout:
			// Without mounted external storage, only the TIP_NO_SDCARD toast is shown.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				android.support.v4.app.FragmentTransaction ft3= activity.getSupportFragmentManager().beginTransaction();
				ft3.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			    ft3.addToBackStack(null);
				ft3.commit();
			}else{
				CommonUtil.showToast(AppConstants.TIP_NO_SDCARD);
			}
			break;
		case R.id.menu_clear_cache:
			activity.findViewById(R.id.clear_cache_dialog).setVisibility(View.VISIBLE);
			break;
		case R.id.menu_feedback:
			feedback.e();
			break;
		case R.id.menu_praise:
			// startActivity throws when no app handles market URIs; the catch logs it and shows a
			// toast saying no suitable app store was found.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.example.tingshu")));
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.showToast("未找到合适的应用商店");
			}
			break;
		case R.id.menu_about:
			android.support.v4.app.FragmentTransaction ft4= activity.getSupportFragmentManager().beginTransaction();
			ft4.replace(R.id.app_set_layout, new AboutFragment());
			ft4.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    ft4.addToBackStack(null);
			ft4.commit();
			break;
		case R.id.menu_download_kwmusic:
			Uri uri = Uri.parse("http://www.music-vendor.example/pa_mbox/shouji/android/ruanjian/neibuapp.apk");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it);
			break;
		case R.id.menu_exit:
			// Exit only calls disconnect(true) on the shared MainPlayController; nothing in the
			// menu is reset here.
			MainPlayController.getInstance().disconnect(true);
			break;
		default:
			break;
		}
	}
}
