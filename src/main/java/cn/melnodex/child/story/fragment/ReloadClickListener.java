/*
 * Footer retry button: it shows the progress bar, hides itself and reloads the fragment's current
 * page without changing page.
 */
package cn.melnodex.child.story.fragment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

	final ChapterListFragment fragment;

	ReloadClickListener(ChapterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		 fragment.loadingBar.setVisibility(View.VISIBLE);
                fragment.loadMoreButton.setVisibility(View.GONE);


		fragment.loadChapters();
	}
}
