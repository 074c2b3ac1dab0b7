/*
 * On each click, moves tabStrip.pager to the stored position, the same way TabClickListener does;
 * the pager field is read when the click happens.
 */
package cn.melnodex.child.story.util;

import android.view.View;

class TabSelectListener implements View.OnClickListener {

    private final int position;

    final PagerSlidingTabStrip tabStrip;

    TabSelectListener(PagerSlidingTabStrip tabStrip, int position) {
        this.tabStrip = tabStrip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        tabStrip.pager.setCurrentItem(position);
    }
}
