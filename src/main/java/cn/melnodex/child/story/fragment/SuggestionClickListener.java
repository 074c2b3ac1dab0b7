/*
 * Handles taps in the search-history dropdown. Tapping the last row clears the history and the
 * text box. Tapping any other row, when the network is available, puts that keyword in the box,
 * saves it again and opens its results.
 */
package cn.melnodex.child.story.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.NetworkUtil;

class SuggestionClickListener implements AdapterView.OnItemClickListener {
    final SearchController controller;

    SuggestionClickListener(SearchController searchController) {
        controller = searchController;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view,
                            int i, long l) {
        CommonUtil.hideKeyboard(controller.getActivity(), controller.searchInput);
        // The last row is the clear-history entry added by loadHistory. This assumes
        // historyList is not null, which holds whenever the adapter has rows.
        if (i == controller.historyList.size() - 1) {
            controller.repository.clearSearchHistory(controller.historyCallback);
            controller.searchInput.setText("");
        } else if (!NetworkUtil.isNetworkAvailable())
            CommonUtil.showToast(AppConstants.TIP_SEARCH_NONETWORK);
        else {
            // The row text is read from android.R.id.text1 in the item view; if that view is
            // missing, the tap does nothing.
            TextView textview = (TextView) view
                    .findViewById(android.R.id.text1);
            if (textview != null) {
                String text = (String) textview.getText();
                controller.searchInput.setText(text);
                // Taking focus away also lets FocusChangeListener run its focus-lost branch.
                controller.searchInput.clearFocus();
                // An empty row is not saved and does not start a search.
                if (text != null && !text.equals("")) {
                    controller.repository
                            .addSearchKeyword(text, controller.historyCallback);
                    controller.showSearchResult(text);
                }
            }
        }
    }
}
