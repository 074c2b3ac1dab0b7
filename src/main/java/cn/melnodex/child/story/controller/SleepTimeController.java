/*
 * Backs the sleep-timer screen. The constructor starts from the global SLEEP_MODE, and initViews
 * checks the matching radio button; in custom mode it also reveals the minutes row, prefilled from
 * SLEEP_CUSTOM_MINS or 10. SleepTimeClickListener changes selected, the minutes field carries
 * CustomFocusListener and CustomInputWatcher, and parseCustomInput turns its text into
 * customMinutes. apply writes the result into the globals and restarts or cancels the SleepTimer
 * only when the mode changed or, in custom mode, the minute count changed.
 */
package cn.melnodex.child.story.controller;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;

public class SleepTimeController implements View.OnClickListener {
	FragmentActivity activity;
	public View view;
	int selected;
	EditText customInput;
	private View.OnClickListener radioListener = new SleepTimeClickListener(this);
	
	public SleepTimeController(View view, FragmentActivity activity) {
		this.activity = activity;
		this.view = view;
		// Starts from the global SLEEP_MODE, which may be SLEEP_CUSTOM for the custom mode.
		this.selected = AppConstants.SLEEP_MODE;
		initViews();
	}
	
	/**
	 * Empty text, the literal string "null" and any failure while reading all count as empty.
	 */
	private boolean isCustomInputEmpty(){
		try {
			String customInputText = customInput.getText().toString();
			if (customInputText == null || customInputText.equals("") || customInputText.equals("null"))
				return true;
		} catch (Exception e) {
			return true;
		}
		return false;
	}
	
	/**
	 * Clears the field and returns false for a leading 0 (with a toast) or for any non-digit (no
	 * toast). Otherwise it parses the digits: "45" sets customMinutes to 45, while "1500" reaches
	 * the 1440-minute (24-hour) limit, so the field is cleared, a toast is shown and customMinutes
	 * resets to 10, yet true is still returned. Empty text skips the loop, and a digit run too
	 * long for an int makes parseInt throw; both return false and leave the field and
	 * customMinutes as they were.
	 */
	final boolean parseCustomInput() {
		int digitIndex;
		try {
			String customInputText = customInput.getText().toString();
			for (int i = 0; i < customInputText.length(); i++) {
				if (i == 0) {
					String zero = "0";
					String firstChar = "" + customInputText.substring(i, i + 1);
					if (zero.indexOf(firstChar) == 0) {
						customInput.setText("");
						CommonUtil.showToast(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
						return false;
					}
				}
				String digits = "0123456789";
				digitIndex = digits.indexOf("" + customInputText.substring(i, i + 1));
				if (digitIndex == -1) {
					customInput.setText("");
					return false;
				}
			}
			customMinutes = Integer.parseInt(customInputText);
			if (customMinutes >= 1440) {
				customInput.setText("");
				CommonUtil.showToast(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_24);
				customMinutes = 10;
			}
			if (customMinutes == 0) {
				customInput.setText("");
				CommonUtil.showToast(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
				customMinutes = 10;
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Field initializers run before the constructor body wherever they are declared, so initViews
	 * can still overwrite this default of 10.
	 */
	private int customMinutes = 10;
	public void initViews() {
		view.findViewById(R.id.menu_sleep_back_btn).setOnClickListener(this);
		// Hidden up front; only the SLEEP_CUSTOM case reveals it.
		view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
		switch (selected) {
		default:
			break;
		case AppConstants.SLEEP_10:
			((RadioButton) view.findViewById(R.id.menu_sleep_10min)).setChecked(true);
			break;
		case AppConstants.SLEEP_20:
			((RadioButton) view.findViewById(R.id.menu_sleep_20min)).setChecked(true);
			break;
		case AppConstants.SLEEP_30:
			((RadioButton) view.findViewById(R.id.menu_sleep_30min)).setChecked(true);
			break;
		case AppConstants.SLEEP_60:
			((RadioButton) view.findViewById(R.id.menu_sleep_60min)).setChecked(true);
			break;
		case AppConstants.SLEEP_90:
			((RadioButton) view.findViewById(R.id.menu_sleep_90min)).setChecked(true);
			break;
		case AppConstants.SLEEP_CUSTOM: // custom time mode
			((RadioButton) view.findViewById(R.id.menu_sleep_custom)).setChecked(true);
			view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);
			// SLEEP_NONE here means no custom value is stored, which is what apply writes for
			// presets; the field then shows "10", matching customMinutes' default.
			if(AppConstants.SLEEP_CUSTOM_MINS != AppConstants.SLEEP_NONE){
				customMinutes = AppConstants.SLEEP_CUSTOM_MINS;
				((EditText)view.findViewById(R.id.menu_sleep_custom_input)).setText(""+AppConstants.SLEEP_CUSTOM_MINS);
			}else{
			((EditText)view.findViewById(R.id.menu_sleep_custom_input)).setText("10");
			}
			break;
		}
		((RadioButton) this.view.findViewById(R.id.menu_sleep_none)).setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sleep_10min)).setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sleep_20min)).setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sleep_30min)).setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sleep_60min)).setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sleep_90min)).setOnClickListener(this.radioListener);
		((RadioButton) this.view.findViewById(R.id.menu_sleep_custom)).setOnClickListener(this.radioListener);
		// Assigned after the switch, which therefore reads the input by id; the click listener
		// needs this field set before any tap.
		customInput = (EditText) view.findViewById(R.id.menu_sleep_custom_input);
		customInput.setOnFocusChangeListener(new CustomFocusListener(this));
		customInput.addTextChangedListener(new CustomInputWatcher(this));
	}

	/**
	 * Empty input is reset to "10" on screen, but customMinutes is not re-read, so the value last
	 * stored in it is used. Example: SLEEP_MODE is SLEEP_30 and the user applies custom with
	 * customMinutes 45, so SLEEP_CUSTOM_MINS becomes 45 and the timer restarts with 45. Applying
	 * again in custom mode with 50 takes the else branch and restarts with 50.
	 */
	public void apply() {
		if(isCustomInputEmpty()){
			customInput.setText("10");
		}
		if (AppConstants.SLEEP_MODE != this.selected) {
			AppConstants.SLEEP_MODE = this.selected;
			if (AppConstants.SLEEP_MODE == AppConstants.SLEEP_NONE) {// none
				SleepTimer.getInstance(activity).cancelSleep();
			}else if (AppConstants.SLEEP_MODE != AppConstants.SLEEP_NONE) {//10,20,30,60,90 or custom
				if(AppConstants.SLEEP_MODE == AppConstants.SLEEP_CUSTOM){//custom time
					AppConstants.SLEEP_CUSTOM_MINS = customMinutes;
					SleepTimer.getInstance(activity).restartSleep(AppConstants.SLEEP_CUSTOM_MINS);
				}else{
					// Clearing the stored custom minutes makes a later custom visit show 10; the
					// preset constant itself is passed to restartSleep.
					AppConstants.SLEEP_CUSTOM_MINS = AppConstants.SLEEP_NONE;
					SleepTimer.getInstance(activity).restartSleep(AppConstants.SLEEP_MODE);
				}
			}
		}else{
			if(AppConstants.SLEEP_MODE == AppConstants.SLEEP_CUSTOM &&
					AppConstants.SLEEP_CUSTOM_MINS != customMinutes){//may be minutes modified
				AppConstants.SLEEP_CUSTOM_MINS = customMinutes;
				SleepTimer.getInstance(activity).restartSleep(AppConstants.SLEEP_CUSTOM_MINS);
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_sleep_back_btn:
			android.support.v4.app.FragmentManager manager = this.activity.getSupportFragmentManager();
			// Guards against getBackStackEntryAt(-1) on an empty stack.
			if (manager.getBackStackEntryCount() > 0)
				manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		default:
			break;
		}
	}

}
