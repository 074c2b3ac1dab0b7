/*
 * On each click, sets the tab strip's pager to the page index fixed at construction, reading the
 * pager field at click time.
 */
package cn.melnodex.child.story.util;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    private final int position;

    final PagerSlidingTabStrip tabStrip;

    TabClickListener(PagerSlidingTabStrip tabStrip, int position) {
        this.tabStrip = tabStrip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        tabStrip.pager.setCurrentItem(position);
    }
}
