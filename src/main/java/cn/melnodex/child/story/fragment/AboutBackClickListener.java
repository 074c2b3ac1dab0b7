package cn.melnodex.child.story.fragment;

import android.support.v4.app.i;
import android.view.View;

/**
 * Pops the back stack up to and including its topmost entry; with an empty stack the click does
 * nothing.
 */
class AboutBackClickListener implements View.OnClickListener {
	final AboutFragment fragment;

	AboutBackClickListener(AboutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		i manager = fragment.c()
				.e();
		// Guards the lookup of index count minus one, which would be -1 on an empty stack.
		if (manager.c() > 0) {
			// flag 1: the topmost entry itself is popped as well
			manager.a(manager.a(manager.c() - 1).a(), 1);
		}
	}
}
