/*
 * Repository callback that reloads the search-history suggestions only on success; on failure the
 * current suggestions stay as they are.
 */
package cn.melnodex.child.story.fragment;

import cn.melnodex.child.story.service.Callbacks;

class HistoryListener implements Callbacks.BoolCallback {
    final SearchController controller;

    HistoryListener(SearchController searchController) {
        controller = searchController;
    }

    @Override
    public void onResult(boolean succ) {
        if (succ)
            controller.loadHistory();
    }
}
