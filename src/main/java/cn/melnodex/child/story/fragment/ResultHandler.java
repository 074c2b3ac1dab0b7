/*
 * Receives load-result messages for ChapterListFragment: LIST_NEW appends the page held in
 * newChapters to chapters and reports success, and any other code reports failure.
 */
package cn.melnodex.child.story.fragment;

import android.os.Handler;
import android.os.Message;

import cn.melnodex.child.story.util.AppConstants;

class ResultHandler extends Handler {
	final ChapterListFragment fragment;

	ResultHandler(ChapterListFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(final Message message) {
		if (message.what == AppConstants.LIST_NEW) {
			if (fragment.newChapters != null) {
				fragment.chapters.addAll(fragment.newChapters);
			}
			fragment.showLoadResult(true);
		} else {
			fragment.showLoadResult(false);
		}
	}
}
