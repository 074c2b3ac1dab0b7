/*
 * Launches the main activity and checks where it settles: five tabs, the pager on its third page,
 * and a start-up page that is visible at first and later hidden, while the exit dialog stays
 * hidden.
 */
package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melnodex.child.story.view.InitiateFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
    }

    @Test
    public void launchEndsOnTheMainScreen() throws Exception {
        InitiateFragmentActivity a = Host.launch().get();
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.tabs)).getChildCount());
        // Index 2 is the third of the five tab pages.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.init_page).getVisibility());
        Host.await(() -> a.findViewById(R.id.init_page).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.play_exit_dialog).getVisibility());
    }
}
