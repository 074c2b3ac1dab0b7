package cn.melnodex.child.story.fragment;

import java.util.List;

import cn.melnodex.child.story.service.Callbacks;

class ChaptersLoadListener implements Callbacks.ListCallback {

	final ChapterListFragment fragment;

	ChaptersLoadListener(ChapterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onList(List list, Boolean hasMore,Boolean noresult) {
	    fragment.loading = false;
	    fragment.noResult =noresult;
		// endReached is set only when a list arrives and nothing more is to come, so a null list
		// leaves paging open.
		if (!hasMore && list != null) {
			fragment.endReached = true;
		}

		fragment.newChapters = list;

		// Hands the result to the handler because this callback may run off the UI thread.
		fragment.sendLoadResult(list, fragment.handler);
	}
}
