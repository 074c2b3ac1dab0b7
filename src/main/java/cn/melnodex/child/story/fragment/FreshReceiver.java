/*
 * Broadcast receiver for the "SearchFresh" action: it hides the search result layout and clears
 * the controller's resultShown flag. Any other action is ignored.
 */
package cn.melnodex.child.story.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.melnodex.child.story.R;

class FreshReceiver extends BroadcastReceiver {
    final SearchController controller;

    FreshReceiver(SearchController searchController) {
        super();
        controller = searchController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("SearchFresh")) {
            controller.rootView.findViewById(R.id.search_result_layout)
                    .setVisibility(View.GONE);
            controller.resultShown = false;
        }
    }
}
