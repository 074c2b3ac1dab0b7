/*
 * Handles the back key, the exit dialog and the two header buttons for a FragmentActivity. Each
 * back press first hides one visible overlay dialog, checked in a fixed order. With no dialog
 * visible, it pops the fragment back stack, and only an empty stack shows the exit dialog. The
 * exit dialog's buttons either stop playback through MainPlayController or open the home screen.
 * The playlist button toggles a ChapterListFragment using the shared flag
 * AppConstants.VIEW_CHAPTER_SHOWED, and AppState.SUB_FILE_COUNT decides how many back-stack
 * entries one press removes. The constructor looks up views at once, so it must run after the
 * activity's layout is set, or findViewById returns null.
 */
package cn.melnodex.child.story.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.fragment.ChapterListFragment;
import cn.melnodex.child.story.fragment.MenuFragment;
import cn.melnodex.child.story.media.PlaybackState;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.AppState;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.PreferenceUtil;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

public class BackNavigator implements android.view.View.OnClickListener {
	private FragmentActivity activity;
	/**
	 * Time of the click being handled; only togglePlaylist reads it.
	 */
	private long now;
	/**
	 * Time of the last accepted playlist toggle; it starts at 0, so the first click always passes
	 * the 500 ms check.
	 */
	private long lastClickTime;
	/**
	 * Resolved once in the constructor from a MAIN/HOME intent; exitToHome launches the activity
	 * it names.
	 */
	private ResolveInfo homeResolveInfo;

	/**
	 * Resolves the home activity before initViews, so exitToHome can use it on any later click.
	 */
	public BackNavigator(FragmentActivity fragmentActivity, Bundle bundle){
		super();
		lastClickTime = 0L;
		activity = fragmentActivity;
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		homeResolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
		initViews();
	}

	/**
	 * NEW_TASK lets the launched activity open in its own task. Any exception from startActivity
	 * is printed and swallowed, so a failed launch leaves the app where it is.
	 */
	private void launchIntent(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Casts the activity to InitiateFragmentActivity, so any other activity type throws
	 * ClassCastException here. Applies the saved night-mode setting, which defaults to false.
	 */
	private void initViews() {
		((InitiateFragmentActivity)activity).setNightMode(PreferenceUtil.getBoolean("sp_night_model", false));
		// The exit dialog starts hidden.
		activity.findViewById(R.id.play_exit_dialog).setVisibility(View.GONE);
		activity.findViewById(R.id.go_playlist_btn).setOnClickListener(this);
		activity.findViewById(R.id.go_menu_btn).setOnClickListener(this);
		activity.findViewById(R.id.dialog_exit).setOnClickListener(this);
		activity.findViewById(R.id.dialog_hide).setOnClickListener(this);
		activity.findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	/**
	 * Hides the exit dialog, then starts the resolved home activity, sending this app to the
	 * background without calling disconnect.
	 */
	private void exitToHome() {
		activity.findViewById(R.id.play_exit_dialog).setVisibility(View.GONE);
		android.content.pm.ActivityInfo activityInfo = homeResolveInfo.activityInfo;
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setComponent(new ComponentName(
				activityInfo.packageName, activityInfo.name));
		launchIntent(intent);
	}

	/**
	 * Each call adds an unnamed back-stack entry, which is what lets onBackPressed and
	 * togglePlaylist pop the fragment again.
	 */
	public void replaceFragment(int id, Fragment fragment) {
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(id, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Checks seven of the overlay dialogs; the three download_* dialogs that onBackPressed also
	 * closes are not part of this test.
	 */
	public boolean hasDialogShowing() {
		return activity.findViewById(R.id.play_exit_dialog).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.clear_recent_dialog).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.clear_cache_dialog).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.download_all_dialog).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.delete_recent_dialog).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.clear_load_dialog).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.scan_dialog).getVisibility() == View.VISIBLE;
	}

	/**
	 * Only one thing happens per press: the first visible dialog in this order is hidden and the
	 * method returns. Fragments are popped only when all ten dialogs are hidden.
	 */
	public void onBackPressed() {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if(activity.findViewById(R.id.play_exit_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.play_exit_dialog).setVisibility(View.GONE);
			return;
		}
		if(activity.findViewById(R.id.clear_recent_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.clear_recent_dialog).setVisibility(View.GONE);
			return;
		}
		if(activity.findViewById(R.id.clear_cache_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.clear_cache_dialog).setVisibility(View.GONE);
			return;
		}
		if(activity.findViewById(R.id.download_all_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.download_all_dialog).setVisibility(View.GONE);
			return;
		}
		if(activity.findViewById(R.id.delete_recent_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.delete_recent_dialog).setVisibility(View.GONE);
			return;
		}
		if(activity.findViewById(R.id.clear_load_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.clear_load_dialog).setVisibility(View.GONE);
			return;
		}
		if(activity.findViewById(R.id.scan_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.scan_dialog).setVisibility(View.GONE);
			return;
		}
		if(activity.findViewById(R.id.download_delete_list_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.download_delete_list_dialog).setVisibility(View.GONE);
			return;
		}
		if(activity.findViewById(R.id.download_delete_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.download_delete_dialog).setVisibility(View.GONE);
			return;
		}
		if(activity.findViewById(R.id.download_domain_dialog).getVisibility()
				== View.VISIBLE){
			activity.findViewById(R.id.download_domain_dialog).setVisibility(View.GONE);
			return;
		} 
		
		// popBackStack is asynchronous, so the entry count read again below still includes the top
		// entry just queued for removal. Example: with stack A,B,C and SUB_FILE_COUNT 2, the first
		// pop removes C and the second targets index 3-2=1, which is B. Both go, and the count is
		// reset to 0. With SUB_FILE_COUNT 3, only C goes and the count drops to 2.
		if(fragmentManager.getBackStackEntryCount() > 0){
			fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			if (AppState.SUB_FILE_COUNT > 2)
				AppState.SUB_FILE_COUNT--;
			else if (AppState.SUB_FILE_COUNT == 2) {
				AppState.SUB_FILE_COUNT = 0;
				fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			return;
		} else{
			// An empty back stack does not finish the activity; it shows the exit dialog, and the
			// user chooses there.
			activity.findViewById(R.id.play_exit_dialog).setVisibility(View.VISIBLE);
			return;
		}
	}

	/**
	 * Debounced to one action per 500 ms: clicks at 1000 and 1300 ms give a gap of 300, so the
	 * second is ignored. With nothing playing, only a toast is shown. Otherwise the shared flag
	 * decides whether to push the playing list or pop the top back-stack entry.
	 */
	public void togglePlaylist() {
		now = System.currentTimeMillis();
		if (now - lastClickTime > 500L) {
			lastClickTime = now;
			if (!PlaybackState.mPlaying) {
				CommonUtil.showToast(AppConstants.TIP_PLAYING_NONE);
			} else if (!AppConstants.VIEW_CHAPTER_SHOWED) {
				Bundle bundle = new Bundle();
				bundle.putInt("method", AppConstants.ACTION_GET_PLAYINGLIST);
				bundle.putString("title", "正在播放");
				ChapterListFragment chapterListFragment = new ChapterListFragment();
				chapterListFragment.setArguments(bundle);
				replaceFragment(R.id.app_child_layout, chapterListFragment);
				AppConstants.VIEW_CHAPTER_SHOWED = true;
			} else {
				AppConstants.VIEW_CHAPTER_SHOWED = false;
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				if(fragmentManager.getBackStackEntryCount() > 0)
					fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(
							fragmentManager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	/**
	 * Opens the menu only when none of the six dialogs checked here is visible and
	 * VIEW_MENU_SHOWED is false; this method does not set that flag.
	 */
	public void showMenu() {
		if (activity.findViewById(R.id.play_exit_dialog).getVisibility()
				!= View.VISIBLE
				&& activity.findViewById(R.id.clear_recent_dialog).getVisibility()
				!= View.VISIBLE
				&& activity.findViewById(R.id.clear_cache_dialog).getVisibility()
				!= View.VISIBLE
				&& activity.findViewById(R.id.download_all_dialog).getVisibility()
				!= View.VISIBLE
				&& activity.findViewById(R.id.delete_recent_dialog).getVisibility()
				!= View.VISIBLE
				&& activity.findViewById(R.id.clear_load_dialog).getVisibility()
				!= View.VISIBLE) {
			if (!AppConstants.VIEW_MENU_SHOWED)
				replaceFragment(R.id.app_set_layout, new MenuFragment());
		}
	}

	/**
	 * dialog_exit calls disconnect(true), which unbinds the service and broadcasts the exit
	 * action. dialog_hide only moves to the home screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_exit:
			MainPlayController.getInstance().disconnect(true);
			break;
		case R.id.dialog_hide:
			exitToHome();
			break;
		case R.id.dialog_cancel:
			activity.findViewById(R.id.play_exit_dialog).setVisibility(View.GONE);
			break;
		case R.id.go_playlist_btn:
			togglePlaylist();
			break;
		case R.id.go_menu_btn:
			showMenu();
			break;
		}
	}

}
