/*
 * Keeps the clear button in step with the search text by updating it from all three TextWatcher
 * callbacks. beforeTextChanged sees the old text, but the two later callbacks set the final state.
 */
package cn.melnodex.child.story.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final SearchController controller;

    SearchTextWatcher(SearchController searchController) {
        controller = searchController;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        controller.updateClearButton(editable);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int j,
                                  int k) {
        controller.updateClearButton(charSequence);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
        controller.updateClearButton(charSequence);
    }
}
