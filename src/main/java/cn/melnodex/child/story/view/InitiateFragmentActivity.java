/*
 * Main activity, started in two steps. onCreate shows the initiate layout, keeps savedState,
 * publishes itself as AppState.MainActivity and builds the tab adapter, then posts
 * DelayedRestoreTask; 500 ms later that task calls setupMainView to load main_activity, attach the
 * pager and tab strip, show the init page and run startup setup. HideInitPageTask later hides the
 * init page by posting to mHandler. mController stays null until setupMainView runs, so the menu
 * and key handlers check for null or catch. Night mode is a translucent overlay whose alpha
 * follows system brightness, toggled from the options menu.
 */
package cn.melnodex.child.story.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.controller.BackNavigator;
import cn.melnodex.child.story.controller.MainPlayController;
import cn.melnodex.child.story.favorite.HistoryFavoriteManager;
import cn.melnodex.child.story.favorite.NightModeManager;
import cn.melnodex.child.story.fragment.ChapterListFragment;
import cn.melnodex.child.story.fragment.SearchController;
import cn.melnodex.child.story.media.CapabilityChecker;
import cn.melnodex.child.story.util.AppConfig;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.AppState;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.Logger;
import cn.melnodex.child.story.util.NetworkUtil;
import cn.melnodex.child.story.util.PagerSlidingTabStrip;
import cn.melnodex.child.story.util.PreferenceUtil;
import cn.melnodex.child.story.util.ReportUtil;

import app.util.LaunchHelper;

import com.umeng.analytics.MobclickAgent;

public class InitiateFragmentActivity extends FragmentActivity {
    private InitiateFragmentActivity.TabPagerAdapter mPagerAdapter;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private BackNavigator mController;
    
    private LinearLayout mNightOverlay;
    private int mScreenBrightness;
    
    /**
     * Kept from onCreate so DelayedRestoreTask can hand it to setupMainView after the delay.
     */
    Bundle savedState;

	/**
	 * Returns the system SCREEN_BRIGHTNESS value (0–255 on Android), or 0 when the setting is
	 * absent; in that case setNightMode gives the overlay alpha 0.
	 */
	public static int getScreenBrightness(final FragmentActivity context){
        int nowBrightnessValue=0;
        ContentResolver resolver = context.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return nowBrightnessValue;
    }
    
	/**
	 * Built along with the activity, so it is bound to the main thread's looper, and messages sent
	 * from the Timer thread are handled there.
	 */
	Handler mHandler = new InitPageHideHandler(this);

    /**
     * Supplies the pager's fragments and the tab strip's icons and titles. getCount follows
     * tabIcons, so there are five pages (positions 0–4) and only the first five titles are
     * requested.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        private final int[] tabIcons = {
                R.drawable.icon_tab_search_normal,
                R.drawable.icon_tab_search_normal,
                R.drawable.icon_favourite_normal,
                R.drawable.icon_favourite_normal,
                R.drawable.icon_favourite_checked
        };
        private final String[] tabTitles = {"搜索", "收藏屋", "儿歌榜", "故事榜", "分类", "收藏"};
     
        public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call builds a new fragment with AppState.MainActivity as context, so that field
         * must be set before this runs. Positions 1–4 all open ChapterListFragment and differ only
         * by the "method" action, plus a title except at 1. Position 0 gets no arguments, and any
         * other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment framgent = null;
            Bundle data = new Bundle();
            data.putInt("position", position);
            switch (position) {
            case 0:
                framgent = Fragment.instantiate(AppState.MainActivity, SearchController.class.getName(), null);
                break;
            case 1:
                data.putInt("method", AppConstants.ACTION_MINE_GROUP);
                framgent = Fragment.instantiate(AppState.MainActivity, ChapterListFragment.class.getName(), data);
                break;
            case 2:
                data.putInt("method", AppConstants.ACTION_GET_HOTSONG);
                data.putString("title", "儿歌榜");
                framgent = Fragment.instantiate(AppState.MainActivity, ChapterListFragment.class.getName(), data);
                break;
            case 3:
                data.putInt("method", AppConstants.ACTION_GET_HOTSTORY);
                data.putString("title", "故事榜");
                framgent = Fragment.instantiate(AppState.MainActivity, ChapterListFragment.class.getName(), data);
                break;
            case 4:
                data.putInt("method", AppConstants.ACTION_GET_ROOT_CATES);
                data.putString("title", "分类");
                framgent = Fragment.instantiate(AppState.MainActivity, ChapterListFragment.class.getName(), data);
                break;                               
            }
            return framgent;
          }

        @Override
        public int getCount() {
            return tabIcons.length;
        }

        @Override
        public int getPageIconResId(int position) {
            return tabIcons[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
    
    /**
     * Swaps the initiate layout for main_activity, so later findViewById calls (init_page,
     * night_model) search this layout. The pager starts on position 2, the 儿歌榜 tab. The back
     * navigator and play controller are created only after the layout and startup settings are in
     * place.
     */
    void setupMainView(Bundle savedState) {
    	HistoryFavoriteManager.getInstance();
		Logger.logWarn(getClass().getSimpleName(), "onCreate(Bundle savedInstanceState)");
        setContentView(R.layout.main_activity);
        // 初始化横向滑动切换TAB
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabStrip.setShouldExpand(true);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        mTabStrip.setViewPager(mViewPager);
        mViewPager.setCurrentItem(2);
       
        showInitPage();
        
        // Analytics setup, including ReportUtil's context, happens only while Logger is disabled.
        if (!Logger.isEnabled()) {
            ReportUtil.setContext(this);
            MobclickAgent.b(true);
            MobclickAgent.a(false);
            MobclickAgent.c(this);
            
            // A non-empty value stored under "DNS" replaces AppConstants.URL_PREFIX; an empty one
            // leaves the prefix as it was.
            String domain = MobclickAgent.b(this, "DNS");
            if (!domain.equals("")){
            	AppConstants.URL_PREFIX = domain;
            }
        }
        AppConfig.initialize(this);
        reserved();
        
        if (!CommonUtil.isExternalStorageMounted()) {
            CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_PLAY);
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            // network not available now
            CommonUtil.showToast(AppConstants.TIP_NO_NETWORD);
        }
        // The capability check runs only while sp_support_media holds no value (the default -1).
        // The bitrate and format below are read from preferences either way.
        int support = PreferenceUtil.getInt("sp_support_media", -1);
        if (support == -1) {
            CapabilityChecker.checkCapabilities(this);
        }
        AppConstants.SUPPORT_BITRATE = PreferenceUtil.getString("sp_support_bitrate");
        AppConstants.SUPPORT_FORMAT = PreferenceUtil.getString("sp_support_format");
        
        mController = new BackNavigator(InitiateFragmentActivity.this, savedState);
        MainPlayController.getInstance().bindViews();
        createShortcut();
        Logger.logWarn("InitiateFragmentActivity", "DEVICE_ID = " + AppConfig.DEVICE_ID
                + "; VERSION_CODE = " + AppConfig.VERSION_CODE + "; VERSION_NAME = " + AppConfig.VERSION_NAME
                + "; INSTALL_SOURCE = " + AppConfig.INSTALL_SOURCE);
    }  
    
    /**
     * AppConstants.INIT_SHOWED is static, so the one-second init page appears only on the first
     * call in the process; a later call, for example after the activity is recreated, hides it at
     * once. Any exception, such as init_page missing from the layout, is swallowed.
     */
    private void showInitPage() {
    	try {
    		if (!AppConstants.INIT_SHOWED) {
		    	AppConstants.INIT_SHOWED = true;
		    	findViewById(R.id.init_page).setVisibility(View.VISIBLE);
		    	Timer mTimer = new Timer();
		    	TimerTask task = new HideInitPageTask(this); 
		    	mTimer.schedule(task, 1000);
	    	} else {
	    		findViewById(R.id.init_page).setVisibility(View.GONE);
	    	}
    	} catch (Exception e) {
    		
    	}
    }
    
    private void reserved() {
    }
    
    /**
     * Broadcasts the launcher's install-shortcut intent, which opens this activity, only while
     * created_shortcut is unset and the launcher lists no shortcut with the app name. The flag is
     * set after sending. A failure before that leaves it unset, so the next setupMainView tries
     * again.
     */
    private void createShortcut() {
        try {
            if (!PreferenceUtil.getBoolean("created_shortcut", false) && !hasLauncherShortcut()) {
                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                shortcut.putExtra("duplicate", false);
                Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.app_logo);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                Intent intent = new Intent(getApplicationContext(), InitiateFragmentActivity.class);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                sendBroadcast(shortcut);
                PreferenceUtil.putBoolean("created_shortcut", true);
            }
        } catch (Exception e) {
            // ignore
        }
    }
    
    /**
     * Queries the launcher2 favorites provider for rows titled with the app name; any row gives
     * true. A null cursor or no rows gives false, and the cursor is closed on both paths.
     */
    private boolean hasLauncherShortcut() {
        try {
            final Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
            Cursor cursor = getContentResolver().query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?", new String[] { getString(R.string.app_name) }, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            // when the launcher cannot be queried, treat the shortcut as present
            return true;
        }
        return false;
    }
    
    /**
     * Turning night mode on sets the overlay background's alpha to brightness minus 60, so 200
     * gives 140. Below 60 the brightness itself is used (40 gives 40), so the alpha is never
     * negative. Turning it off only hides the overlay. Either way NightModeManager receives the
     * new mode.
     */
    public void setNightMode(boolean night) {
        mNightOverlay = (LinearLayout) findViewById(R.id.night_model);
        if (night) {
            mScreenBrightness = getScreenBrightness(this);
            int screentBrightness = mScreenBrightness - 60;
            if (mScreenBrightness < 60)
            	screentBrightness = mScreenBrightness;
            findViewById(R.id.night_model).setVisibility(View.VISIBLE);
            mNightOverlay.getBackground().setAlpha(screentBrightness);
            NightModeManager.getInstance().setNightMode(true);
        } else {
            findViewById(R.id.night_model).setVisibility(View.GONE);
            NightModeManager.getInstance().setNightMode(false);
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * AppState.MainActivity is set before the adapter's getItem calls run, since each fragment is
     * created with it as context. The main view is built 500 ms later by DelayedRestoreTask rather
     * than here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchHelper.resetAndNotify(this);

        // 初始化分类tab布局 
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        setContentView(R.layout.initiate_activity);
        savedState = savedInstanceState;
        AppState.MainActivity = this;
        
        mPagerAdapter = new TabPagerAdapter(fm); 
        mPagerAdapter.getItem(1);
        mPagerAdapter.getItem(2);
        new Handler().postDelayed(new DelayedRestoreTask(this), 500);
    }

    /**
     * Item ids read by onOptionsItemSelected are 3 for settings, 1 for the day/night toggle and 4
     * for exit. The toggle is labelled with the mode it switches to, based on sp_night_model.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, 3, 0, R.string.opt_menu_settings)
                .setIcon(R.drawable.opt_menu_settings);
        if (PreferenceUtil.getBoolean("sp_night_model", false)) {
            menu.add(Menu.NONE, 1, 0, R.string.opt_menu_daymode).setIcon(
                    R.drawable.opt_menu_daymode);
        } else {
            menu.add(Menu.NONE, 1, 0, R.string.opt_menu_nightmode).setIcon(
                    R.drawable.opt_menu_nightmode);
        }
        menu.add(Menu.NONE, 4, 0, R.string.opt_menu_exit).setIcon(R.drawable.opt_menu_exit);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!Logger.isEnabled()) {
            MainPlayController.getInstance().disconnectAndExit();
        }
    }

    /**
     * Volume keys adjust the music stream with the system volume UI shown, and search is consumed.
     * Back goes to mController; if that is still null because setupMainView has not run, the
     * exception is caught and the key falls through to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            case KeyEvent.KEYCODE_BACK:
                mController.onBackPressed();
                return true;
            }
        } catch (Exception e) {
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Id 2 is accepted and does nothing; onCreateOptionsMenu never adds it. The toggle reads
     * sp_night_model and switches to the opposite mode. Unknown ids return the result of
     * onContextItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 3:
            if(mController != null){
            	mController.showMenu();
            }
            break;
        case 1:
            if (PreferenceUtil.getBoolean("sp_night_model", false)) {
                setNightMode(false);
            } else {
                setNightMode(true);
            }
            break;
        case 2:
            break;
        case 4:
            MainPlayController.getInstance().disconnect(true);
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!Logger.isEnabled()) {
            MobclickAgent.b("Main");
            MobclickAgent.a(this);
        }
    }

    /**
     * This runs before each menu display, so the toggle's title and icon are refreshed here rather
     * than only when the menu is first created. Returning false while the navigator shows a dialog
     * keeps the menu from opening.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mController != null && mController.hasDialogShowing()) {
            return false;
        }

        MenuItem menuItem = menu.findItem(1);
        if (PreferenceUtil.getBoolean("sp_night_model", false)) {
            menuItem.setTitle(R.string.opt_menu_daymode);
            menuItem.setIcon(R.drawable.opt_menu_daymode);
        } else {
            menuItem.setTitle(R.string.opt_menu_nightmode);
            menuItem.setIcon(R.drawable.opt_menu_nightmode); 
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.b(this);
        MobclickAgent.a("Main");
    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
    	com.umeng.a.c.a(true);
    	com.umeng.a.c.b(true);
        com.umeng.a.c.a((com.umeng.a.d)null);
        com.umeng.a.c.a((com.umeng.a.b)null);
        com.umeng.a.c.a((com.umeng.a.a)null);
        super.onStop();
    }
    
    com.umeng.a.d mUmengCallback = new UmengResultCallback(this);
}
