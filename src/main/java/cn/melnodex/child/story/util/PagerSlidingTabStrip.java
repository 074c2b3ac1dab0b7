package cn.melnodex.child.story.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip over the main ViewPager: one tab per page, titled with the page title. A tab
 * click selects its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

	/**
	 * Implemented by adapters whose tabs show an icon above the title.
	 */
	public interface IconTabProvider {
		int getPageIconResId(int position);
	}

	ViewPager pager;
	private boolean shouldExpand = false;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Old tabs are removed first, so a second call does not duplicate them.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// The pager needs its adapter before this call. The tab count is taken now, so later
		// changes to the adapter do not show.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			if (adapter instanceof IconTabProvider) {
				// The icon is set as the top drawable, above the title. Icon tabs get
				// TabClickListener, the others TabSelectListener.
				tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IconTabProvider) adapter).getPageIconResId(i), 0, 0);
				tab.setOnClickListener(new TabClickListener(this, i));
			} else {
				tab.setOnClickListener(new TabSelectListener(this, i));
			}
			// shouldExpand is read only here, so set it before this call. Expanded tabs share the
			// width equally, with width 0 and weight 1.
			addView(tab, shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}
}
