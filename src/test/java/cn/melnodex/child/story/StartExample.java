/*
 * Launches the main activity under Robolectric against the catalogue server that Host starts, then
 * waits until the init page is hidden and the chapter list holds more than one row. It prints the
 * tab titles with the current one in brackets, and the player bar's song name and played time.
 * Finally it draws the window's decor view into a bitmap and saves it as a PNG under target.
 */
package cn.melnodex.child.story;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.melnodex.child.story.view.InitiateFragmentActivity;

/**
 * The start: launches the app on its host against the catalogue server, prints what the main
 * screen shows and saves a picture of it to target/start-screen.png. Run by the README's start
 * command; left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.start(3000);
        System.out.println("catalogue server: " + Host.server.url());
        InitiateFragmentActivity a = Host.launch().get();
        // The pager, tabs and player bar are read only after this, so the output reflects the
        // loaded screen rather than the init page.
        Host.await(() -> a.findViewById(R.id.init_page).getVisibility() == View.GONE);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        Host.await(() -> ((ListView) a.findViewById(R.id.chapter_lv)).getCount() > 1);
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        // Each title is padded by one character on each side, and the current page gets brackets
        // instead of spaces: with three tabs and current item 1 this prints " A [B] C ".
        for (int i = 0; i < tabs.getChildCount(); i++)
            titles.append(i == pager.getCurrentItem() ? "[" : " ")
                    .append(((TextView) tabs.getChildAt(i)).getText())
                    .append(i == pager.getCurrentItem() ? "]" : " ");
        System.out.println("tabs: " + titles);
        System.out.println("player bar: '" + ((TextView) a.findViewById(R.id.player_songName)).getText()
                + "' " + ((TextView) a.findViewById(R.id.player_played_time)).getText());
        View root = a.getWindow().getDecorView();
        // The w360dp-h640dp-xhdpi qualifiers give a density of 2, so the decor view should measure
        // 720 by 1280 pixels. Native graphics mode is what lets draw() put real pixels into the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws. PNG is lossless, so
        // the quality of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start-screen.png");
    }
}
