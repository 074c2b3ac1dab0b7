/*
 * Hides the activity's init_page view on any message. HideInitPageTask sends to it from a Timer
 * thread, so the view change runs on the handler's thread, and any exception is swallowed.
 */
package cn.melnodex.child.story.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melnodex.child.story.R;

class InitPageHideHandler extends Handler {
	private final InitiateFragmentActivity activity;

    InitPageHideHandler(InitiateFragmentActivity context) {
		super();
		activity = context;
	}

	@Override
    public void handleMessage(Message msg) {
    	try {
			activity.findViewById(R.id.init_page).setVisibility(View.GONE);
    	} catch (Exception e) {
    		
    	}
	}
}
