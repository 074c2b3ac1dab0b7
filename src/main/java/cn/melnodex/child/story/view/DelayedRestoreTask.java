/*
 * Posted by onCreate with a 500 ms delay; it builds the activity's main view from the saved state.
 */
package cn.melnodex.child.story.view;

class DelayedRestoreTask implements Runnable {
	final InitiateFragmentActivity activity;
	
	DelayedRestoreTask(InitiateFragmentActivity context) {
		activity = context;
	}

	@Override
	public void run() {
		activity.setupMainView(activity.savedState);
	}    
}
