package cn.melnodex.child.story.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melnodex.child.story.Host;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

/** The rules playback rests on: the error listener's retry window and give-up, and resuming. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    PlayController controller;

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
    }

    void playFirstSong() throws Exception {
        InitiateFragmentActivity a = Host.launch().get();
        ListView songs = Host.list(Host.page(a, 2));
        Host.await(() -> songs.getCount() > 1);
        Host.click(songs, 0);
        controller = Host.service.get().player;
        Host.await(() -> controller.player != null && controller.player.isPlaying());
    }

    void error(int what, int extra) throws Exception {
        controller.errorListener.onError(controller.player, what, extra);
        Host.await(() -> controller.player != null && controller.player.isPlaying());
    }

    @Test
    public void error31RestartsUntilSixComeWithinFiveSeconds() throws Exception {
        playFirstSong();
        for (int i = 0; i < 5; i++)
            error(31, 0);
        assertEquals(0, PlaybackState.mIndex);
        controller.firstErrorTime -= 6000; // the next one comes after the window: a new count
        error(31, 0);
        assertEquals(1, controller.recentErrors);
        for (int i = 0; i < 4; i++)
            error(31, 0);
        assertEquals(0, PlaybackState.mIndex);
        error(31, 0);
        assertEquals(1, PlaybackState.mIndex);
        assertEquals(0, controller.recentErrors);
    }

    @Test
    public void otherErrorsRestartTwiceThenSkipTheEntry() throws Exception {
        playFirstSong();
        error(1, -1010);
        error(1, -1010);
        assertEquals(0, PlaybackState.mIndex);
        error(1, -1010);
        assertEquals(1, PlaybackState.mIndex);
        assertTrue(PlaybackState.mErrorList.contains(1001));
    }

    @Test
    public void downloadResumesAPartialFileWithARange() throws Exception {
        Host.launch();
        byte[] whole = Files.readAllBytes(new File("stubs/catalogue/audio/story.aac").toPath());
        File part = File.createTempFile("story", ".aac");
        part.deleteOnExit();
        Files.write(part.toPath(), Arrays.copyOf(whole, 40000));
        PlayDownloader d = new PlayDownloader(Host.server.url() + "/audio/story.aac", part.getPath(), 0,
                whole.length, new Handler(Looper.getMainLooper()));
        assertEquals(40000, d.startOffset);
        d.start2();
        Host.await(() -> !d.running && part.length() == whole.length);
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
    }
}
