/*
 * Focus handler for the search box. When the box gains focus and history exists, it opens the
 * history dropdown; when the box loses focus, it hides the soft keyboard.
 */
package cn.melnodex.child.story.fragment;

import android.view.View;

import cn.melnodex.child.story.util.CommonUtil;

class FocusChangeListener implements View.OnFocusChangeListener {
    final SearchController controller;

    FocusChangeListener(SearchController searchController) {
        controller = searchController;
    }

    @Override
    public void onFocusChange(View view, boolean flag) {
        if (flag && null != controller.historyList
                && controller.historyList.size() != 0) {
            // Exceptions from showDropDown are ignored, so a focus change cannot crash the screen.
            try {
                controller.searchInput.showDropDown();
            } catch (Exception e) {

            }
        }
        if (!flag)
            CommonUtil.hideKeyboard(controller.getActivity(), view);
    }
}
