/*
 * Back button handler for AboutFragment: it pops only the top entry of the activity's fragment
 * back stack, looked up by id and popped inclusively, and does nothing when the stack is empty.
 */
package cn.melnodex.child.story.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;

class AboutBackClickListener implements View.OnClickListener {
	final AboutFragment fragment;

	AboutBackClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		FragmentManager manager = fragment.getActivity()
				.getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
}
